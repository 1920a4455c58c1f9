/*
 * Home tab screen that shows the driver's current work status and a pull-to-refresh list of
 * notices, with buttons that ask the server to change the status. onCreate runs initUI to find the
 * views and set the list listeners, then initData attaches the adapter and sends the status and
 * notice requests on separate NetThreads. Every reply passes through response() into handler.
 * Depending on the request, handler fills the notice list, recolours and enables the status
 * buttons, or asks for the status again after a successful change. offWork and spare show
 * processBar, which is dismissed when a reply comes back.
 */
package com.lorlanex.driver_ez.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.lorlanex.driver_ez.R;
import com.lorlanex.driver_ez.adapter.NoticeAdapter;
import com.lorlanex.driver_ez.componet.PullListView;
import com.lorlanex.driver_ez.core.Request;
import com.lorlanex.driver_ez.core.RequestFactory;
import com.lorlanex.driver_ez.core.ResultData;
import com.lorlanex.driver_ez.data.Notice;
import com.lorlanex.driver_ez.thread.NetThread;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页Activity
 *
 */
public class MainIndex extends Activity implements Request.ReceiveDataListener, PullListView.IListViewListener {
    /**
     * Set in initUI to the newest instance and cleared in onDestroy only while it still points at
     * this one, so an older instance being destroyed never clears a newer one.
     */
    public static MainIndex instance = null;

    private TextView statusView;
    private PullListView listView;

    private NoticeAdapter adapter;

    private Button space_btn;
    private Button offwork_btn;

    private ProgressDialog processBar;

    private TextView driver_title;

    private List<Notice> notices = new ArrayList<Notice>();

    /**
     * Created in initData and used only to delay the refresh and load-more callbacks by 2000 ms.
     */
    private Handler mHandler;

    /**
     * Ends both pull indicators on the PullListView and labels the last refresh time with a fixed
     * "just now" text.
     */
    private void onLoad() {
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime("刚刚");
    }

    /**
     * 获取服务器数据
     */
    public void initData() {
        // Each run builds a new adapter over the same notices list, including runs started from
        // onRefresh.
        mHandler = new Handler();
        adapter = new NoticeAdapter(this, notices);
        listView.setAdapter(adapter);

        // The "cn" extra, when present, becomes the title text.
        if(getIntent().hasExtra("cn")){
            driver_title.setText(getIntent().getStringExtra("cn"));
        }
        initStatus();
        initNotice();
    }

    public void initNotice(){
        Map<String, Object> p = new HashMap<String, Object>();
        // Always sends the same fixed pg and ps strings, so each refresh reloads the same notices
        // page.
        p.put("pg", "10");
        p.put("ps", "1");
        Request request = RequestFactory.createRequest(RequestFactory.REQ_NOTIFY, this, this, p);
        NetThread thread = new NetThread(request, this);
        thread.start();
    }

    public void initStatus(){
        // The status request is sent with an empty parameter map.
        Request request = RequestFactory.createRequest(RequestFactory.REQ_DRIVER_STATUS, this, this, new HashMap<String, Object>());
        NetThread thread = new NetThread(request, this);
        thread.start();
    }
    /**
     * 初始化UI
     */
    public void initUI() {
        instance = this;
        this.processBar = new ProgressDialog(this);
        processBar.setCancelable(false);
        space_btn = (Button) findViewById(R.id.space_btn);
        offwork_btn = (Button) findViewById(R.id.offwork_btn);
        listView = (PullListView) findViewById(R.id.list);
        driver_title = (TextView) findViewById(R.id.driver_title);
        statusView = (TextView) findViewById(R.id.driver_status);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(MainIndex.this, Browser.class);
                // Positions are shifted down by one before indexing notices, so position 1 opens
                // notices[0].
                intent.putExtra("title", notices.get(i-1).getTi());
                intent.putExtra("url", notices.get(i-1).getUrl());
                MainIndex.this.startActivity(intent);
            }
        });
        // Loading more is turned off, so only a pull-down refresh reloads the list.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
    }

    /**
     * 地图
     *
     * @param view
     */
    public void map(View view) {
        startActivity(new Intent(this, MainIndexMap.class));
    }

    /**
     * 下班
     *
     * @param view
     */
    public void offWork(View view) {
        Map<String, Object> p = new HashMap<String, Object>();
        // Requests the off-work (下班) status and shows the non-cancelable dialog until a reply or a
        // null result arrives.
        p.put("ss", "下班");
        processBar.show();
        Request request = RequestFactory.createRequest(RequestFactory.REQ_MODIFY_DRIVER_STATUS, this, this, p);
        NetThread thread = new NetThread(request, this);
        thread.start();
    }


    @Override
    public void onBackPressed() {
        // Back is forwarded to the parent activity that hosts this tab.
        this.getParent().onBackPressed();
    }


    /**
     * 工作
     *
     * @param view
     */
    public void work(View view) {
        Map<String, Object> p = new HashMap<String, Object>();
        // Sends the on-task (任务中) status without showing the progress dialog, unlike offWork and
        // spare.
        p.put("ss", "任务中");
        Request request = RequestFactory.createRequest(RequestFactory.REQ_MODIFY_DRIVER_STATUS, this, this, p);
        NetThread thread = new NetThread(request, this);
        thread.start();
    }


    /**
     * 空闲
     *
     * @param view
     */
    public void spare(View view) {
        Map<String, Object> p = new HashMap<String, Object>();
        // Requests the idle (空闲) status and shows the dialog until a reply arrives.
        p.put("ss", "空闲");
        processBar.show();
        Request request = RequestFactory.createRequest(RequestFactory.REQ_MODIFY_DRIVER_STATUS, this, this, p);
        NetThread thread = new NetThread(request, this);
        thread.start();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_tab_index);
        System.out.println("setContentView:1.5 before initUI");
        initUI();
        System.out.println("setContentView:1.5 after initUI");
        initData();
        System.out.println("setContentView:1.5 after initData");
    }

    @Override
    protected void onDestroy() {
        // 销毁后不再由静态字段引用
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        // After 2 s this sends both requests again and stops the indicators at once, without
        // waiting for the replies.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initData();
                onLoad();
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Only redraws the existing rows; no new data is requested.
                adapter.notifyDataSetChanged();
                onLoad();
            }
        }, 2000);
    }

    @Override
    public void response(Request request, Object data) {
        Log.i("handler..", "服务器发来的消息--：" + data);
        if(data != null){
            // The result is posted to handler so that the UI changes run on the handler's thread,
            // and the request type goes in what.
            Message message = handler.obtainMessage(0);
            message.what = request.getRequestType();
            message.obj = data;
            handler.sendMessage(message);
        }else {
            Log.i("handler..", "data == null");
            // 没有结果也要关闭进度框（dismiss 可在任意线程调用）
            processBar.dismiss();
        }
    }

    /**
     * Created as a field initializer, so it is bound to the looper of the thread that constructs
     * the activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ResultData data = (ResultData) msg.obj;
            // The dialog is dismissed on every response that reaches the handler, including
            // failures. A null response never gets here; response() dismisses it then.
            MainIndex.this.processBar.dismiss();
            // A failed reply stops here once the dialog is closed, and nothing else changes.
            if(data.ismSuccess()){
                switch (msg.what) {
                    //相应后刷新界面
                    case RequestFactory.REQ_NOTIFY:
                        List<Notice> notices = (List<Notice>) data.getResult();
                        // The reply replaces all notices instead of being appended.
                        MainIndex.this.notices.clear();
                        MainIndex.this.notices.addAll(notices);
                        adapter.notifyDataSetChanged();
                        break;
                    case RequestFactory.REQ_DRIVER_STATUS:
                        try{
                            JSONObject jsonObj = (JSONObject)data.getResult();
                            System.out.println("jsonobj:"+jsonObj);
                            String rs = "";
                            // A reply without "rs" leaves rs empty, which fails the "01" check and
                            // changes nothing.
                            if(jsonObj.has("rs")){
                                rs = jsonObj.getString("rs");
                            }
                            if("01".equals(rs)){
                                JSONObject fs = jsonObj.getJSONObject("fs");
                                String ss = fs.getString("ss");
                                statusView.setText(ss);
                                // The status text decides the buttons. On task (任务) greys out both
                                // buttons and makes them unclickable, idle (空闲) enables only the
                                // off-work button, off work (下班) enables only the idle button, and
                                // any other text enables both.
                                if(ss.contains("任务")){
                                    space_btn.setClickable(false);
                                    offwork_btn.setClickable(false);
                                    space_btn.setBackgroundResource(R.drawable.btn_style_gray);
                                    offwork_btn.setBackgroundResource(R.drawable.btn_style_gray);
                                    space_btn.setTextColor(getResources()
                                            .getColor(R.color.gray));
                                    offwork_btn.setTextColor(getResources()
                                            .getColor(R.color.gray));
                                }else if(ss.contains("空闲")){
                                    space_btn.setClickable(false);
                                    space_btn.setBackgroundResource(R.drawable.btn_style_gray);
                                    space_btn.setTextColor(getResources()
                                            .getColor(R.color.gray));
                                    offwork_btn.setClickable(true);
                                    offwork_btn.setBackgroundResource(R.drawable.btn_style_blue);
                                    offwork_btn.setTextColor(getResources()
                                            .getColor(R.color.white));
                                }else if(ss.contains("下班")){
                                    space_btn.setClickable(true);
                                    space_btn.setBackgroundResource(R.drawable.btn_style_blue);
                                    space_btn.setTextColor(getResources()
                                            .getColor(R.color.white));
                                    offwork_btn.setClickable(false);
                                    offwork_btn.setBackgroundResource(R.drawable.btn_style_gray);
                                    offwork_btn.setTextColor(getResources()
                                            .getColor(R.color.gray));
                                }else{
                                    space_btn.setClickable(true);
                                    offwork_btn.setClickable(true);
                                    space_btn.setBackgroundResource(R.drawable.btn_style_blue);
                                    offwork_btn.setBackgroundResource(R.drawable.btn_style_blue);
                                    space_btn.setTextColor(getResources()
                                            .getColor(R.color.white));
                                    offwork_btn.setTextColor(getResources()
                                            .getColor(R.color.white));
                                }
                            }
                        }catch (JSONException e){
                            // A malformed status payload is only printed; the labels and buttons
                            // keep their previous state.
                            e.printStackTrace();
                        }

                        break;
                    case RequestFactory.REQ_MODIFY_DRIVER_STATUS:
                        try{
                            JSONObject jsonObj = (JSONObject)data.getResult();
                            String rs = "";
                            if(jsonObj.has("rs")){
                                rs = jsonObj.getString("rs");
                            }
                            if("01".equals(rs)){
                                // After a successful change the status is fetched again, so the
                                // buttons are redrawn from the server's new value rather than from
                                // the requested one.
                                initStatus();
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                        break;
                }
            }

        }
    };
}
