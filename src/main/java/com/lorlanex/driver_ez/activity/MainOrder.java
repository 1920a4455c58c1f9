/*
 * Shows the order list with pull-to-refresh and a load-more footer, and starts actions on single
 * orders. Every network call is built by RequestFactory and run on a NetThread; replies return
 * through response, which posts them to handler keyed by request type. There the list is merged or
 * replaced, an order's detail leads to the execute screen, or a confirmation triggers a reload.
 * The shared fields page and addOrder decide what initData asks for and whether the next list
 * reply replaces or extends orders. ListView touches are fed into onTouchEvent, which moves the
 * header through its pull states.
 */
package com.lorlanex.driver_ez.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlanex.driver_ez.R;
import com.lorlanex.driver_ez.adapter.OrderAdapter;
import com.lorlanex.driver_ez.core.Request;
import com.lorlanex.driver_ez.core.RequestFactory;
import com.lorlanex.driver_ez.core.ResultData;
import com.lorlanex.driver_ez.data.Order;
import com.lorlanex.driver_ez.inferface.OnTabActivityResultListener;
import com.lorlanex.driver_ez.service.DriverUpdateServ;
import com.lorlanex.driver_ez.thread.NetThread;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainOrder extends Activity implements Request.ReceiveDataListener, OnTabActivityResultListener {
    private static final String TAG = "MainOrder";
    /**
     * Header states for the pull-to-refresh gesture, held in state and rendered by
     * changeHeaderViewByState.
     */
    private static final int RELEASE_To_REFRESH = 0;
    private static final int PULL_To_REFRESH = 1;
    private static final int REFRESHING = 2;
    private static final int DONE = 3;
    private static final int LOADING = 4;
    /**
     * Finger travel is divided by this before it is compared with or added to the header padding,
     * so with a 60 px header the finger must move 180 px to reach RELEASE_To_REFRESH.
     */
    private static final int RATIO = 3;

    /**
     * Static handle set in initUI to the most recently created MainOrder.
     */
    public static MainOrder instance = null;
    private int visibleLastIndex = 0;   //最后的可视项索引
    private int visibleFirsIndex = 0;   //首个可视项索引
    /**
     * These three are refreshed by onScroll; onTouchEvent reads visibleFirsIndex to start a pull
     * only at the top, and the list handler reads the others to keep the scroll position.
     */
    private int visibleItemCount;       // 当前窗口可见项总数
    private ListView listView;
    private OrderAdapter orderAdapter;
    private List<Order> orders = new ArrayList<Order>();
    /**
     * Sent as "pg" by initData; it stays 3 in this class.
     */
    private Integer count = 3;
    /**
     * Sent as "ps"; starts at 1, goes up after each successful list reply and is reset to 1 before
     * each full reload.
     */
    private Integer page = 1;
    private Button loadMoreButton;
    private View footerView;
    private View headerView;
    /**
     * True once startY has been captured for the current gesture; cleared on ACTION_UP.
     */
    private boolean isRecored;
    private int startY;
    private int state;
    /**
     * Set on entering RELEASE_To_REFRESH so that a drop back to PULL_To_REFRESH plays the reverse
     * arrow animation.
     */
    private boolean isBack;
    private ImageView headArrowImageView;
    private ProgressBar headProgressBarView;
    private TextView tishiStatusView;
    private RotateAnimation animation;
    private RotateAnimation reverseAnimation;
    /**
     * Measured once in initUI; the header is hidden by a top padding of minus this height.
     */
    private int headerHeight;
    public static boolean canRefleash = true;
    /**
     * Cleared when a replacing list reply is empty; after that loadMore does nothing.
     */
    private boolean isMoreDate = true;
    /**
     * True makes the next list reply append to orders, false makes it clear orders first.
     */
    private boolean addOrder = true;
    private ProgressDialog processBar;
    private LocationManager lm;
    /**
     * Order picked by excute, replaced by the detail reply, and read again when the GPS settings
     * screen returns.
     */
    private Order currentOrder;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ResultData rs = (ResultData) msg.obj;
            // Dismissed on every reply, including confirm and detail replies for which no dialog
            // was shown here.
            processBar.dismiss();
            if (rs.ismSuccess()) {

                switch (msg.what) {
                    case RequestFactory.REQ_GET_ORDER_LIST:
                        List<Order> netOrders = (List<Order>) rs.getResult();
                        System.out.println("loadMore netOrders.size:" + netOrders.size());
                        boolean isRepect = false;
                        loadMoreButton.setText(getResources().getString(R.string.more));
                        // Replace mode: the list is cleared before the reply is merged.
                        if (!addOrder) {
                            orders.clear();// 清空原有订单，添加新获取的
                            if (netOrders.size() > 0) { //当有新的订单需显示时，使适配器适配listView，并显示listView，以保存当前定位置
                                // Keeps the scroll position; for example, with visibleLastIndex 9
                                // and 5 rows visible, position 5 is selected, the first row that
                                // was visible.
                                listView.setSelection(visibleLastIndex - visibleItemCount + 1);
                            } else {
                                // An empty replacing reply also stops any further loadMore.
                                loadMoreButton.setText("无更多需显示的数据");
                                isMoreDate = false;
                            }
                        }
                        // Adds each reply order whose getOn value is not already in orders; for
                        // example, with A and B held and a reply of A and C, only C is added, and
                        // duplicates inside the reply itself are dropped too.
                        for (int i = 0; i < netOrders.size(); i++) {
                            Order neto = netOrders.get(i);
                            isRepect = false;		                                 //订单是否重复标志
                            for (int j = 0; j < orders.size(); j++) {  	             //判断订单是否重复保存
                                Order o = orders.get(j);
                                if (neto.getOn().equals(o.getOn())) {
                                    isRepect = true;
                                    break;
                                }
                            }
                            if (!isRepect)
                                orders.add(neto);
                        }
                        orderAdapter.notifyDataSetChanged();
                        // Raised in both append and replace mode, so after a page-1 reload the
                        // next loadMore asks for page 2.
                        page++;
                        break;
                    case RequestFactory.REQ_ORDER_DETAIL:
                        // A null detail does nothing, leaving the list as it is.
                        currentOrder = (Order) rs.getResult();
                        if (currentOrder != null) {
                            //判断GPS是否正常启动
                            if (!lm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
                                // The order stays in currentOrder, so onActivityResult with code 0
                                // can open the execute screen once GPS is on.
                                openGPSSettings();
                                return;
                            }
                            //执行订单
                            Intent intent = new Intent(MainOrder.this, MainOrder_excute.class);
                            // The extras this activity was started with are passed on, with the
                            // order added under "order".
                            Bundle data = MainOrder.this.getIntent().getExtras();
                            data.putSerializable("order", currentOrder);
                            intent.putExtras(data);
                            // Started through the parent with code 10; that code is handled in
                            // onActivityResult, which onTabActivityResult forwards to.
                            getParent().startActivityForResult(intent, 10);
                        }
                        break;
                    case RequestFactory.REQ_CONFIRM_ORDER:
                        JSONObject json = (JSONObject) rs.getResult();
                        try {
                            String rds = "";
                            if (json.has("rs")) {
                                rds = json.getString("rs");
                            }
                            if ("01".equals(rds)) {
                                //若确认订单成功，则取消提示音
                                DriverUpdateServ.mediaStop();
                                // Called only when another MainIndex has registered itself in its
                                // static field.
                                if (MainIndex.instance != null) {
                                    MainIndex.instance.work(null);
                                }
                                //确定订单成功，刷新订单列表
                                Toast.makeText(MainOrder.this, "订单确认成功", Toast.LENGTH_SHORT).show();
                                // page 1 is sent on this reload, and the reply replaces the list
                                // because addOrder is false.
                                page = 1;
                                // Without this, an earlier loadMore would leave append mode on and
                                // the page-1 reply would be merged into the old list.
                                addOrder = false;
                                initData();
                            } else {
                                // If the reply has no "cmd", getString throws and the catch below
                                // only prints the trace, so no toast appears.
                                Toast.makeText(MainOrder.this, "订单确认失败，cmd:" + json.getString("cmd") + ",rs=" + rds, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            } else {
                // Only a failed list request gets a message and has its footer text restored;
                // other failures just close the dialog.
                switch (msg.what) {
                    case RequestFactory.REQ_GET_ORDER_LIST:
                        loadMoreButton.setText(getResources().getString(R.string.more));
                        Toast.makeText(MainOrder.this, "网络连接失败", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }
    };

    @Override
    public void response(Request req, Object result) {
        Log.i("handler..", "服务器发来的消息--：" + result);
        // A null result posts no message to handleMessage; it only closes a dialog shown by
        // onActivityResult.
        if (result == null) {
            Log.i("handler..", "data == null");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    processBar.dismiss();
                }
            });
        } else {
            // The request type goes into what so handleMessage can switch on it.
            Message m = handler.obtainMessage(0);  //在handleMessage中获得该消息
            m.obj = result;
            m.what = req.getRequestType();
            handler.sendMessage(m);
        }
    }

    /**
     * 命令执行：关闭GPS设置后，若GPS可用，跳转至订单执行页面
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 0 comes from the GPS settings screen opened by openGPSSettings; the order is
        // started only if GPS is now on.
        if (requestCode == 0) {
            if (lm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
                Intent i = new Intent(MainOrder.this, MainOrder_excute.class);
                Bundle d = MainOrder.this.getIntent().getExtras();
                d.putSerializable("order", currentOrder);
                i.putExtras(d);
                getParent().startActivityForResult(i, 10);
            }
        }
        //订单执行成后刷新页面
        if (requestCode == 10) {
            // The list is emptied at once and the dialog shown until the reload's reply dismisses
            // it; addOrder is left as it was, so that reply appends or replaces by the last mode
            // set.
            page = 1;
            orders.clear();
            orderAdapter.notifyDataSetChanged();
            processBar.show();
            initData();
        }
        // Runs for every request code, including 100 from detail, which has no branch of its own.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back is handled by the parent tab activity.
        getParent().onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        System.out.println("loadMore in MainOrder onCreate()");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_tab_order);
        // initUI must come first: the handler and initData use processBar, orderAdapter and
        // loadMoreButton, which it creates.
        initUI();
        initData();
    }

    /**
     * 弹出GPS设置页面
     */
    private void openGPSSettings() {
        // Returns without a dialog if GPS came on in the meantime.
        if (lm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("提示").setMessage("请开启GPS！");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // Started on this activity, not the parent, so the result reaches onActivityResult
                // directly with code 0.
                startActivityForResult(intent, 0);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onTabActivityResult(int requestCode, int resultCode, Intent data) {
        // Lets the parent hand results for requests it started back to onActivityResult.
        onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 请求订单列表
     */
    public void initData() {
        // Only sends the request; it shows no dialog, and the reply is handled in handleMessage
        // under REQ_GET_ORDER_LIST.
        System.out.println("loadMore... exception count:" + count + " page:" + page);
        Map<String, Object> params = new HashMap<>();
        // count goes under "pg" and page under "ps"; with count 3 and page 2 the request carries
        // pg "3" and ps "2".
        params.put("pg", String.valueOf(count));
        params.put("ps", String.valueOf(page));
        Request req = RequestFactory.createRequest(RequestFactory.REQ_GET_ORDER_LIST, this, this, params);
        new NetThread(req, this).start();
    }

    public void initUI() {
        // instance is set before any view work, so other classes can reach this activity once
        // onCreate starts.
        instance = this;
        processBar = new ProgressDialog(this);
        processBar.setCancelable(false);
        lm = (LocationManager) getSystemService(LOCATION_SERVICE);
        listView = (ListView) findViewById(R.id.list);
        orderAdapter = new OrderAdapter(this, orders);
        footerView = getLayoutInflater().inflate(R.layout.main_tab_order_list_footerview, null);
        headerView = getLayoutInflater().inflate(R.layout.main_tab_order_list_headview, null);
        loadMoreButton = (Button) footerView.findViewById(R.id.loadMoreButton);
        // The header is measured before it is attached, so its height is known before the first
        // layout and can be used to hide it.
        measureView(headerView); // 测量headerView的尺寸
        headerHeight = headerView.getMeasuredHeight();
        listView.addFooterView(footerView);
        // Added as a non-selectable header, so list positions are one higher than indexes in
        // orders.
        listView.addHeaderView(headerView, null, false);
        listView.setAdapter(orderAdapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Qualified with MainOrder.this because the parameter has the same name as the
                // field.
                MainOrder.this.visibleItemCount = visibleItemCount;
                // For example, firstVisibleItem 4 and 6 visible items give a last index of 9.
                visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
                visibleFirsIndex = firstVisibleItem;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleFirsIndex == 0) {
                }
            }
        });
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returns false so the ListView still scrolls after the gesture has been tracked
                // here.
                onTouchEvent(event);
                return false;
            }
        });
        // Negative padding equal to the header height hides the header above the first row.
        headerView.setPadding(0, -1 * headerHeight, 0, 0);
        headerView.invalidate();
        headArrowImageView = (ImageView) headerView.findViewById(R.id.head_arrowImageView);
        headProgressBarView = (ProgressBar) headerView.findViewById(R.id.head_progressBar);
        tishiStatusView = (TextView) headerView.findViewById(R.id.head_tishi_TextView);
        // Arrow turns 0 to -180 degrees about its centre in 250 ms; reverseAnimation undoes it in
        // 200 ms, and both keep their end angle.
        animation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(250);
        animation.setFillAfter(true);//动画执行完毕后是否停在结束时的角度上
        reverseAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        reverseAnimation.setInterpolator(new LinearInterpolator());
        reverseAnimation.setDuration(200);
        reverseAnimation.setFillAfter(true);
        // Starts in DONE, matching the hidden header set above.
        state = DONE;
    }

    /**
     * 加载更多订单
     */
    public void loadMore(View v) {
        // Once a replacing reply came back empty, the button no longer sends requests.
        if (isMoreDate) {
            if (loadMoreButton != null) {
                loadMoreButton.setText("Loading...");
            }
            // Append mode, so the reply is merged onto the orders already shown.
            addOrder = true;
            initData();
        }
    }

    /**
     * Reloads page 1 after clearing the list; the reply appends or replaces depending on addOrder
     * as left by the last call.
     */
    public void refresh(ListView listView) {
        page = 1;
        orders.clear();
        orderAdapter.notifyDataSetChanged();
        initData();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Called on every event so a pull or drag never ends in a long press on a row.
        listView.cancelLongPress();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // The start point is recorded only when the list is at its top row, so a pull
                // cannot start mid-list.
                if (visibleFirsIndex == 0 && !isRecored) {
                    isRecored = true;
                    startY = (int) event.getY();
                    Log.v(TAG, "在down时候记录当前位置‘");
                }
                break;

            case MotionEvent.ACTION_UP:
                if (state != REFRESHING && state != LOADING) {
                    if (state == DONE) {
                        // 什么都不干

                    }
                    if (state == PULL_To_REFRESH) {
                        state = DONE;
                        changeHeaderViewByState();
                        Log.v(TAG, "由下拉刷新状态，到done状态");
                    }
                    if (state == RELEASE_To_REFRESH) {
                        // The reload is started and the state goes straight back to DONE, so the
                        // header hides before the reply arrives.
                        state = REFRESHING;
                        changeHeaderViewByState();
                        refresh(listView); //加载最新数据
                        state = DONE;
                        changeHeaderViewByState();
                        canRefleash = true;
                        Log.v(TAG, "由松开刷新状态，到done状态");
                    }
                }

                // Clearing these makes the next gesture record a fresh start point.
                isRecored = false;
                isBack = false;
                break;
            case MotionEvent.ACTION_MOVE:
                int temp = (int) event.getY();
                // Records the start on MOVE when the list reached its top row during the gesture
                // rather than at ACTION_DOWN.
                if (visibleFirsIndex == 0 && !isRecored) {
                    Log.v(TAG, "在move时候记录下位置");
                    isRecored = true;
                    startY = temp;
                }
                if (state != REFRESHING && isRecored && state != LOADING) {
                    //保证在设置padding的过程中，当前的位置一直是在head，否则如果当列表超出屏幕的话，当在上推的时候，列表会同时进行滚动
                    // 可以松手去刷新了
                    if (state == RELEASE_To_REFRESH) {
                        listView.setSelection(0);
                        // 往上推了，推到了屏幕足够掩盖head的程度，但是还没有推到全部掩盖的地步
                        if (((temp - startY) / RATIO < headerHeight) && (temp - startY) > 0) {
                            state = PULL_To_REFRESH;
                            changeHeaderViewByState();
                        }
                        // 一下子推到顶了
                        else if (temp - startY <= 0) {
                            state = DONE;
                            changeHeaderViewByState();
                            Log.v(TAG, "由松开刷新状态转变到done状态");
                        }
                    }
                    if (state == PULL_To_REFRESH) {
                        listView.setSelection(0);
                        // 下拉到可以进入RELEASE_TO_REFRESH的状态
                        if ((temp - startY) / RATIO >= headerHeight) {
                            state = RELEASE_To_REFRESH;
                            isBack = true;
                            changeHeaderViewByState();
                            Log.v(TAG, "由done或者下拉刷新状态转变到松开刷新");
                        }
                        // 上推到顶了
                        else if (temp - startY <= 0) {
                            state = DONE;
                            changeHeaderViewByState();
                            Log.v(TAG, "由DOne或者下拉刷新状态转变到done状态");
                        }
                    }
                    // done状态下
                    if (state == DONE) {
                        // Any downward move from the start point begins a pull.
                        if (temp - startY > 0) {
                            state = PULL_To_REFRESH;
                            changeHeaderViewByState();
                        }
                    }
                    // 更新headView的size
                    if (state == PULL_To_REFRESH) {
                        // The header is pulled into view at a third of the finger speed; a 90 px
                        // drag on a 60 px header gives -60 + 30 = -30, half the header shown.
                        headerView.setPadding(0, -1 * headerHeight + (temp - startY)
                                / RATIO, 0, 0);

                    }
                    // 更新headView的paddingTop
                    if (state == RELEASE_To_REFRESH) {
                        // Past the threshold the padding turns positive; a 240 px drag gives 80 -
                        // 60 = 20 px of space above the header.
                        headerView.setPadding(0, (temp - startY) / RATIO - headerHeight, 0, 0);
                    }
                }
                // With no rows laid out, the event is passed on at once.
                if (listView.getChildCount() == 0) {
                    return super.onTouchEvent(event);
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 显示更新状态header tag动画
     */
    private void changeHeaderViewByState() {
        // Only updates the header views; REFRESHING and DONE also set the padding, the drag states
        // leave that to onTouchEvent.
        switch (state) {
            case RELEASE_To_REFRESH:
                headArrowImageView.setVisibility(View.VISIBLE);
                headProgressBarView.setVisibility(View.GONE);
                tishiStatusView.setVisibility(View.VISIBLE);
                headArrowImageView.clearAnimation();
                headArrowImageView.startAnimation(animation);
                tishiStatusView.setText("松开刷新");
                Log.v(TAG, "当前状态，松开刷新");
                break;
            // Shows the arrow without a spinner; the reverse turn plays only when coming back from
            // RELEASE_To_REFRESH.
            case PULL_To_REFRESH: {
                headProgressBarView.setVisibility(View.GONE);
                tishiStatusView.setVisibility(View.VISIBLE);
                headArrowImageView.clearAnimation();
                headArrowImageView.setVisibility(View.VISIBLE);
                // 是由RELEASE_To_REFRESH状态转变来的
                if (isBack) {
                    isBack = false;
                    headArrowImageView.clearAnimation();
                    headArrowImageView.startAnimation(reverseAnimation);
                    tishiStatusView.setText("下拉刷新");
                } else {
                    tishiStatusView.setText("下拉刷新");
                }
                Log.v(TAG, "当前状态，下拉刷新");
                break;
            }
            case REFRESHING:
                // Zero padding shows the whole header while the spinner runs.
                headerView.setPadding(0, 0, 0, 0);
                headProgressBarView.setVisibility(View.VISIBLE);
                headArrowImageView.clearAnimation();
                headArrowImageView.setVisibility(View.GONE);
                tishiStatusView.setText("正在刷新...");
                Log.v(TAG, "当前状态,正在刷新...");
                break;
            case DONE:
                // Hides the header again and resets the arrow image.
                headerView.setPadding(0, -1 * headerHeight, 0, 0);
                headProgressBarView.setVisibility(View.GONE);
                headArrowImageView.clearAnimation();
                headArrowImageView.setImageResource(R.drawable.pull_down_arrow);
                tishiStatusView.setText("下拉刷新");
                Log.v(TAG, "当前状态，done");
                break;
        }
    }

    /**
     * Measures a view that is not yet laid out: the height is exact if its layout params give a
     * positive height, otherwise unspecified, so the view reports its natural height.
     */
    private void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            // Inflated with a null parent, the view may have no layout params; full width and
            // wrapped height are assumed then.
            p = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0,
                0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight,
                    View.MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * 订单取消
     *
     * @param view
     */
    public void cancle(View view) {
        // Climbs three parents from the tapped button to the row's RelativeLayout and reads the
        // number in its index view; that number is used as a position in orders, and text that is
        // not a number throws NumberFormatException.
        RelativeLayout content = (RelativeLayout) view.getParent().getParent().getParent();  //第四级
        TextView order_index = (TextView) content.findViewById(R.id.index);
        int i = Integer.parseInt(order_index.getText().toString());
        Order o = orders.get(i);
        Intent intent = new Intent(this, MainOrder_cancle.class);
        Bundle d = this.getIntent().getExtras();
        d.putSerializable("order", o);
        intent.putExtras(d);
        // Code 10 makes onActivityResult reload the list when the cancel screen returns.
        getParent().startActivityForResult(intent, 10);
    }

    /**
     * 订单确认
     *
     * @param view
     */
    public void confirm(View view) {
        RelativeLayout content = (RelativeLayout) view.getParent().getParent().getParent();  //第四级
        TextView order_index = (TextView) content.findViewById(R.id.index);
        int i = Integer.parseInt(order_index.getText().toString());
        Order o = orders.get(i);
        Map<String, Object> params = new HashMap<>();
        params.put("on", o.getOn());
        Request req = RequestFactory.createRequest(RequestFactory.REQ_CONFIRM_ORDER, this, this, params);
        // No dialog is shown for the confirmation; the reply is handled under REQ_CONFIRM_ORDER.
        new NetThread(req, this).start();
    }

    /**
     * 订单明细
     *
     * @param view
     */
    public void detail(View view) {
        RelativeLayout content = (RelativeLayout) view.getParent().getParent().getParent();  //第四级
        TextView order_index = (TextView) content.findViewById(R.id.index);
        int i = Integer.parseInt(order_index.getText().toString());
        Order o = orders.get(i);
        Intent intent = new Intent(this, MainOrder_detail.class);
        Bundle data = this.getIntent().getExtras();
        data.putSerializable("order", o);
        intent.putExtras(data);
        // Started on this activity with code 100, which onActivityResult does not reload for.
        this.startActivityForResult(intent, 100); //详细订单
    }

    /**
     * 执行订单
     *
     * @param view
     */
    public void excute(View view) {
        RelativeLayout content = (RelativeLayout) view.getParent().getParent().getParent();  //第四级
        TextView order_index = (TextView) content.findViewById(R.id.index);
        int i = Integer.parseInt(order_index.getText().toString());
        // Kept in currentOrder before the request; the detail reply replaces it if it is not null.
        currentOrder = orders.get(i);
        Map<String, Object> params = new HashMap<>();
        params.put("on", currentOrder.getOn());
        Request req = RequestFactory.createRequest(RequestFactory.REQ_ORDER_DETAIL, this, this, params);
        new NetThread(req, this).start();
    }

    /**
     * 新添订单
     *
     * @param view
     */
    public void add(View view) {
        Intent intent = new Intent(this, MainOrder_add.class);
        Bundle data = this.getIntent().getExtras();
        intent.putExtras(data);
        // Code 10, so the list reloads when the add screen returns.
        getParent().startActivityForResult(intent, 10);
    }
}
