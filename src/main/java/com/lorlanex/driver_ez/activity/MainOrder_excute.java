/*
 * Walks one driver order through its execution steps on screen. The order arrives as the "order"
 * intent extra, is shown, and is then refreshed from the server. Each button handler puts the
 * order number "on" (plus any extra fields) into a parameter map, builds a Request through
 * RequestFactory with this activity as listener, and runs it on a NetThread. Replies come back
 * through response(), which hands them to a main-thread Handler that switches on the request type,
 * reacts, and usually calls updateOrder so that initData redraws the screen from the new status
 * code. A bound ExcutePriceServ runs a timer while the status is "06", and a GPS broadcast
 * receiver, active between onResume and onPause, keeps the last location for partner and route
 * queries.
 */
package com.lorlanex.driver_ez.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlanex.driver_ez.R;
import com.lorlanex.driver_ez.core.Request;
import com.lorlanex.driver_ez.core.RequestFactory;
import com.lorlanex.driver_ez.core.ResultData;
import com.lorlanex.driver_ez.data.AccountBase;
import com.lorlanex.driver_ez.data.Order;
import com.lorlanex.driver_ez.data.Partner;
import com.lorlanex.driver_ez.service.DriverUpdateServ;
import com.lorlanex.driver_ez.service.ExcutePriceServ;
import com.lorlanex.driver_ez.thread.NetThread;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 司机订单执行页面
 */
public class MainOrder_excute extends Activity implements Request.ReceiveDataListener {
    /**
     * Passed as the "operate" extra to MainOrder_excute_map; beginRoad sends OPERATE_BEGINROAD and
     * endRoad sends OPERATE_ENDROAD.
     */
    public static final int OPERATE_PARTNER = 1;
    public static final int OPERATE_BEGINROAD = 2; //出发线路
    public static final int OPERATE_ENDROAD = 3; //目的线路
    public static String TAG = "MainIndexMap";
    /**
     * Current order: first read from the launching intent in initUI, then replaced by each
     * REQ_ORDER_DETAIL reply. Its ss field decides which buttons initData enables.
     */
    private Order order;
    TextView orderNo_tv;
    TextView orderStatus_tv;
    TextView orderTime_tv;
    TextView beginAddress_tv;
    TextView beginDrive_detail_tv;
    TextView endDrive_detail_tv;
    TextView clientName_tv;
    TextView clientCall_tv;
    TextView cm_tv;//公里数
    TextView cw_tv;//时间
    TextView ch_tv;
    TextView ce_tv;
    Button look_btn;
    Button call_btn;//呼叫客户
    Button sign_btn;//标记到达
    Button begin_btn;//开始代驾
    Button show_driver_btn;
    Button end_btn;//结束代驾
    Button confirm_btn;//报单
    private ProgressDialog processBar;
    /**
     * Partner list from the last REQ_FIND_PARTNER reply, with a null entry appended by the
     * handler; callPartner compares row indexes against its size.
     */
    List<Partner> partners;
    /**
     * Last location from the "com.new.gps" broadcast; stays null until a broadcast arrives while
     * the page is resumed, and partner() sends nothing until then.
     */
    private Location clocation;// 定位数据
    /**
     * Set once the bind requested in initData connects; null before that, so each use is
     * null-checked.
     */
    private ExcutePriceServ excuteServ;
    /**
     * Set back to true by updateStatus when there is no usable location or order.
     */
    private boolean taskFinish = true;
    AlertDialog dlg = null;
    MainOrder_excute_partner menuWindow;

    /**
     * 退出按钮
     *
     * @param v
     */
    public void back(View v) {
        // Stops the bound service's fee timer before the page is left.
        if (excuteServ != null) {
            excuteServ.stopTimer();
        }
        // Hands the launching extras back with the latest order under "order" and result code 10,
        // so the caller receives the refreshed status rather than the copy it passed in.
        Intent data = new Intent();
        Bundle bd = getIntent().getExtras();
        if (order != null) {
            bd.putSerializable("order", order);
        }
        data.putExtras(bd);
        setResult(10, data);
        finish();
    }

    /**
     * 账户余额
     *
     * @param v
     */
    public void balance(View v) {
        // Only starts the account request; the REQ_MY_ACCOUNT_MSG reply then opens
        // MainOrder_confirm with request code 10.
        initAccount();
    }

    /**
     * 开始代驾
     *
     * @param v
     */
    public void beginDrive(View v) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("on", order.getOn());

        // The progress dialog stays up until handleMessage dismisses it at the end of processing
        // the reply.
        processBar.show();
        // When the server answers rs "01", the handler shows a toast, reloads the order and opens
        // MainOrder_excute_temp_prices.
        Request request = RequestFactory.createRequest(
                RequestFactory.REQ_DRIVE_START, this, this, params);
        NetThread thread = new NetThread(request, this);
        thread.start();

    }

    /**
     * 跳转到出发线路页面
     *
     * @param v
     */
    public void beginRoad(View v) {
        Intent intent = new Intent(this, MainOrder_excute_map.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("order", order);
        bundle.putString("title", "出发线路");
        bundle.putInt("operate", OPERATE_BEGINROAD);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 呼叫同伴
     *
     * @param v
     */
    public void callPartner(View v) {
        if(partners != null && menuWindow != null){
        	// The clicked button's parent row holds index_tv and telephone_tv, so the row's
        	// position and number are read from there.
        	LinearLayout linearLayout =(LinearLayout)v.getParent();
            TextView index_tv = (TextView)linearLayout.findViewById(R.id.index_tv);
            final TextView telephone_tv = (TextView)linearLayout.findViewById(R.id.telephone_tv);
            // The row whose index equals partners.size() - 1 is the position of the null the
            // handler appended. For example, two real partners give size 3, and index 2 only
            // closes the menu. Other rows ask for confirmation before dialing.
            if(Integer.parseInt(index_tv.getText().toString()) != partners.size() - 1 ){
                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage("电话: "+ telephone_tv.getText());
                builder.setTitle("拨打电话");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                     dialog.dismiss();
                     menuWindow.dismiss();
                     // Dials directly with ACTION_CALL, which needs the CALL_PHONE permission; the
                     // partner menu is closed first.
                     Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:"+telephone_tv.getText()));
                     startActivity(intent);
                  }
                });
                builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {

                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                     dialog.dismiss();
                  }
                });
                builder.show();
            }else{
            	menuWindow.dismiss();
            }
        }
    }

    /**
     * 结束代驾
     *
     * @param v
     */
    public void endDrive(View v) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("on", order.getOn());

        processBar.show();
        // Success needs rs "01". Otherwise, or when the reply reports failure, the handler tells
        // the driver to check that start and end mileage were both entered.
        Request request = RequestFactory.createRequest(
                RequestFactory.REQ_DRIVE_END, this, this, params);
        NetThread thread = new NetThread(request, this);
        thread.start();
    }

    /**
     * 跳转到目的线路页面
     *
     * @param v
     */
    public void endRoad(View v) {
        Intent intent = new Intent(this, MainOrder_excute_map.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("order", order);
        bundle.putString("title", "目的线路");
        bundle.putInt("operate", OPERATE_ENDROAD);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     *  初始化账户信息
     */
    public void initAccount() {
        // Sends no parameters; the account data in the reply is passed on to the report page
        // together with the order.
        Map<String, Object> requestData = new HashMap<String, Object>();
        Request request = RequestFactory.createRequest(RequestFactory.REQ_MY_ACCOUNT_MSG, this, this, requestData);
        NetThread thread = new NetThread(request, this);
        thread.start();
    }
    
    /**
     * 加载数据
     */
    public void initData() {
    	// Binding is asynchronous, so excuteServ may still be null here on the first call;
    	// onServiceConnected then starts the timer for status "06". initData runs again after
    	// every order-detail reply, so this bind request is repeated each time.
    	bindService(new Intent(this, ExcutePriceServ.class), servConn, BIND_AUTO_CREATE);
    	
    	// The look button is hidden for orders whose ot is "单人模式" and shown for all others.
    	if("单人模式".equals(order.getOt())){
    		look_btn.setVisibility(View.GONE);
    	}else{
    		look_btn.setVisibility(View.VISIBLE);
    	}
        orderNo_tv.setText(order.getOn());
        // The status code ss drives the screen: 03 accepted, 04 arrival called, 05 arrived, 06
        // driving, 07 ended and awaiting report. Each branch first calls setStatus to gray out the
        // action buttons, then enables only those allowed in that step, so setStatus must come
        // before the enabling lines.
        String status = "已销单";
        if ("03".equals(order.getSs())) {
            status = "已接单，正在前往";
            setStatus();
            // For 03, both calling the client and marking arrival are open. setStatus has already
            // made the call button blue, so only the arrival button actually changes here.
            call_btn.setClickable(true);
            call_btn.setBackgroundResource(R.drawable.btn_style_blue);
            call_btn.setTextColor(getResources().getColor(R.color.white));
            sign_btn.setClickable(true);
            sign_btn.setBackgroundResource(R.drawable.btn_style_blue);
            sign_btn.setTextColor(getResources().getColor(R.color.white));
        } else if ("04".equals(order.getSs())) {
            status = "已呼叫到达";
            setStatus();
            sign_btn.setClickable(true);
            sign_btn.setBackgroundResource(R.drawable.btn_style_blue);
            sign_btn.setTextColor(getResources().getColor(R.color.white));
        } else if ("05".equals(order.getSs())) {
            status = "已到达，等待开始";
            setStatus();
            begin_btn.setClickable(true);
            begin_btn.setBackgroundResource(R.drawable.btn_style_blue);
            begin_btn.setTextColor(getResources().getColor(R.color.white));
        } else if ("06".equals(order.getSs())) {
            status = "已开始，行驶中";
            setStatus();
            //开始计时
            if(excuteServ != null){
        		excuteServ.startTimer(order);
        	}
            end_btn.setClickable(true);
            end_btn.setBackgroundResource(R.drawable.btn_style_blue);
            end_btn.setTextColor(getResources().getColor(R.color.white));
            show_driver_btn.setClickable(true);
            show_driver_btn.setBackgroundResource(R.drawable.btn_style_blue);
            show_driver_btn.setTextColor(getResources().getColor(R.color.white));
        } else if ("07".equals(order.getSs())) {
            status = "已结束，等待报单";
            setStatus();
            // Driving has ended, so the fee timer is stopped and only the report button is
            // enabled.
            if(excuteServ != null){
        		excuteServ.stopTimer();
            }
            confirm_btn.setClickable(true);
            confirm_btn.setBackgroundResource(R.drawable.btn_style_blue);
            confirm_btn.setTextColor(getResources().getColor(R.color.white));
        } else {
            // Any other code, including a null ss, sends the launching extras back with result 10
            // and closes the page. The lines below still fill the fields, because finish only
            // takes effect after this method returns.
            Intent data = new Intent();
            data.putExtras(getIntent());
            setResult(10, data);
            finish();
        }
        orderStatus_tv.setText(status);
        orderTime_tv.setText(order.getTi());
        beginAddress_tv.setText(order.getSa());
        beginDrive_detail_tv.setText(order.getFa());
        endDrive_detail_tv.setText(order.getEa());
        clientName_tv.setText(order.getMr());
        clientCall_tv.setText(order.getMt());
    }

    
    /**
     * Must run before initData: it looks up every view that initData touches and reads the order
     * extra that initData and the request methods dereference.
     */
    public void initUI() {
        orderNo_tv = (TextView) findViewById(R.id.order_no);
        orderStatus_tv = (TextView) findViewById(R.id.order_status);
        orderTime_tv = (TextView) findViewById(R.id.order_time);
        beginAddress_tv = (TextView) findViewById(R.id.begin_address);
        beginDrive_detail_tv = (TextView) findViewById(R.id.beginDrive_detail);
        endDrive_detail_tv = (TextView) findViewById(R.id.endDrive);
        clientName_tv = (TextView) findViewById(R.id.client_name);
        clientCall_tv = (TextView) findViewById(R.id.client_call);
        cm_tv = (TextView)findViewById(R.id.cm_tv);
        cw_tv = (TextView)findViewById(R.id.cw_tv);
        ch_tv = (TextView)findViewById(R.id.ch_tv);
        ce_tv = (TextView)findViewById(R.id.ce_tv);
        look_btn = (Button)findViewById(R.id.look_btn);
        call_btn = (Button) findViewById(R.id.call_client_btn);
        sign_btn = (Button) findViewById(R.id.sign_arrive_btn);
        begin_btn = (Button) findViewById(R.id.begin_driver_btn);
        show_driver_btn = (Button) findViewById(R.id.show_driver_btn);
        end_btn = (Button) findViewById(R.id.end_driver_btn);
        confirm_btn = (Button) findViewById(R.id.confirm_order_btn);
        order = (Order) getIntent().getSerializableExtra("order");
        processBar = new ProgressDialog(this);
    }

    /**
     * 接收 Activity 跳转返回值事件
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 10 is the report page opened from the account reply; on return the order is
        // reloaded whatever resultCode came back.
        if (requestCode == 10) {
            processBar.show();
            updateOrder();
        }
        // Request code 50 is the phone call started in onCall. Once the dialer returns, the server
        // is told the client was called, and a successful reply reloads the order.
        if (requestCode == 50) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("on", order.getOn());

            processBar.show();
            Request request = RequestFactory.createRequest(RequestFactory.REQ_CALL_CLIENT, this, this, params);
            NetThread thread = new NetThread(request, this);
            thread.start();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 退出页面事件
     */
    @Override
    public void onBackPressed() {
       // The system back key takes the same path as the back button, so the timer stops and the
       // updated order is returned.
       back(null);
    }

    /**
     * 电话事件（呼叫客户）
     *
     * @param v
     */
    public void onCall(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage("电话: "+ order.getMt());
        builder.setPositiveButton("拨打电话", new DialogInterface.OnClickListener() {

          @Override
          public void onClick(DialogInterface dialog, int which) {
             dialog.dismiss();
             Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:"+order.getMt()));
             // Started for result with code 50 so that onActivityResult can report the call to the
             // server after the dialer returns.
             startActivityForResult(intent, 50);
          }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

          @Override
          public void onClick(DialogInterface dialog, int which) {
             dialog.dismiss();
          }
        });
        builder.create().show();
    }

    /**
     * Activity 创建事件
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.main_tab_order_excute);
        initUI();
        // initData first draws the order as received in the intent; updateOrder then fetches the
        // current details, and that reply runs initData again.
        initData();
        // 更新数据
        updateOrder();
    }

    /**
     * Activity 销毁事件
     */
    @Override
    protected void onDestroy(){
        // Pairs with the bind requested in initData.
        unbindService(servConn);//解除绑定
        super.onDestroy();
    }

    /**
     * Activity 暂停事件
     */
    @Override
    protected void onPause(){
        // The receiver is registered only between onResume and onPause, so location updates are
        // not received while the page is in the background.
        unregisterReceiver(broadcastReceiver);//解除注册
        super.onPause();
    }

    /**
     * Activity 恢复事件
     */
    @Override
    protected void onResume() {
        // 注册service 发送的广播
        IntentFilter filter = new IntentFilter();
        // Only this action is handled; the receiver reads its "location" extra.
        filter.addAction("com.new.gps");
        registerReceiver(broadcastReceiver, filter);

        super.onResume();
    }

    /**
     * 同伴事件
     *
     * @param v
     */
    public void partner(View v) {
    	// Without a location from the GPS broadcast the button does nothing. gs is
    	// "longitude,latitude": for example, longitude 113.2 and latitude 23.1 give "113.2,23.1".
    	if(clocation != null){
    		Map<String, Object> params = new HashMap<String, Object>();
            params.put("on", order.getOn());
            params.put("gs", clocation.getLongitude() + "," +clocation.getLatitude());
            params.put("gt", "l");
            params.put("ss", "");
            
            // No progress dialog is shown for this request; the reply opens either the partner
            // menu or a notice.
            Request request = RequestFactory.createRequest(RequestFactory.REQ_FIND_PARTNER, this, this, params);
            NetThread thread = new NetThread(request, this);
            thread.start();
    	}
    }

    /**
     * 费用事件
     *
     * @param v
     */
    public void prices(View v) {
        Intent intent = new Intent(this, MainOrder_prices.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("order", order);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 数据返回的处理事件
     * @param request
     * @param data
     */
    @Override
    public void response(Request request, Object data) {
        Log.i("handler..", "服务器发来的消息--：" + data);
        if (data != null) {
            // Keeps UI work on the handler's thread. The request type becomes msg.what so
            // handleMessage can switch on it, and the reply travels as msg.obj. A null reply is
            // only logged and never reaches the handler.
            Message m = handler.obtainMessage(0);
            m.what = request.getRequestType();
            m.obj = data;
            handler.sendMessage(m);
        } else {
            Log.i("handler..", "data == null");
        }
    }

    /**
     * 重置代驾按钮状态
     */
    public void setStatus() {
        // Baseline for initData: the look and call buttons stay clickable and the call button
        // blue, while every other action button is made unclickable and gray.
        look_btn.setClickable(true);
        call_btn.setClickable(true);
        call_btn.setBackgroundResource(R.drawable.btn_style_blue);
        call_btn.setTextColor(getResources().getColor(R.color.white));
        sign_btn.setClickable(false);
        sign_btn.setBackgroundResource(R.drawable.btn_style_gray);
        sign_btn.setTextColor(getResources().getColor(R.color.gray));
        begin_btn.setClickable(false);
        begin_btn.setBackgroundResource(R.drawable.btn_style_gray);
        begin_btn.setTextColor(getResources().getColor(R.color.gray));
        show_driver_btn.setClickable(false);
        show_driver_btn.setBackgroundResource(R.drawable.btn_style_gray);
        show_driver_btn.setTextColor(getResources().getColor(R.color.gray));
        end_btn.setClickable(false);
        end_btn.setBackgroundResource(R.drawable.btn_style_gray);
        end_btn.setTextColor(getResources().getColor(R.color.gray));
        confirm_btn.setClickable(false);
        confirm_btn.setBackgroundResource(R.drawable.btn_style_gray);
        confirm_btn.setTextColor(getResources().getColor(R.color.gray));
    }

    /**
     * 显示计算时时费用
     *
     * @param v
     */
    public void showPrice(View v) {
        Intent intent = new Intent(this, MainOrder_excute_temp_prices.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("order", order);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 前往起点，签到
     *
     * @param v
     */
    public void signArrive(View v) {
        // Prefilled with DriverUpdateServ.city when it is set, so the driver usually only needs to
        // confirm.
        final EditText input = new EditText(this);
        input.setHint("请输入当前城市 [必填项] ");
        if (DriverUpdateServ.city != null) {
            input.setText(DriverUpdateServ.city);
        }
        System.out.println("DriverUpdateServ.city:" + DriverUpdateServ.city);

        dlg = new AlertDialog.Builder(this).setTitle("请输入当前城市(必填)")
                .setView(input).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String city = input.getText().toString();
                        // A blank or whitespace-only city keeps the dialog open. The mShowing
                        // field inherited from the dialog's superclass is cleared through
                        // reflection before click handling finishes, and a toast asks for the
                        // city. If the field cannot be reached, the exception is only printed.
                        if (city == null || city.trim().equals("")) {
                            try {
                                Field field = dialog.getClass().getSuperclass()
                                        .getDeclaredField("mShowing");
                                field.setAccessible(true);
                                field.set(dialog, false); //设置为false不关闭dialog 设置为true则为关闭
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Toast.makeText(MainOrder_excute.this, "当前城市为必填项!",
                                    Toast.LENGTH_LONG).show();
                        } else {
                            // A non-empty city sets the flag back so the dialog closes, then sends
                            // the mark-arrival request with the order number and the entered city
                            // as ct.
                            try {
                                Field field = dialog.getClass().getSuperclass()
                                        .getDeclaredField("mShowing");
                                field.setAccessible(true);
                                field.set(dialog, true); //设置为false不关闭dialog 设置为true则为关闭
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Map<String, Object> params = new HashMap<String, Object>();
                            params.put("on", order.getOn());
                            params.put("ct", input.getText().toString());

                            processBar.show();
                            Request request = RequestFactory.createRequest(RequestFactory.REQ_MARK_ARRIVAL, MainOrder_excute.this, MainOrder_excute.this, params);
                            NetThread thread = new NetThread(request, MainOrder_excute.this);
                            thread.start();
                        }
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Cancel sets the flag back in case an earlier blank confirm cleared it,
                        // so the dialog can close.
                        try {
                            Field field = dialog.getClass().getSuperclass()
                                    .getDeclaredField("mShowing");
                            field.setAccessible(true);
                            field.set(dialog, true); //设置为false不关闭dialog 设置为true则为关闭

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).create();
        dlg.show();
    }

    /**
     * 更新订单信息
     */
    public void updateOrder() {
    	// Fetches fresh order details. The reply replaces order and reruns initData, which is how
    	// every successful action refreshes the screen.
    	Map<String, Object> params = new HashMap<String, Object>();
        params.put("on", order.getOn());
        Request request = RequestFactory.createRequest(RequestFactory.REQ_ORDER_DETAIL, this, this, params);
        NetThread thread = new NetThread(request, this);
        thread.start();
    }

    /**
     *  上传当前位置并更新线路信息
     */
    public void updateStatus() {
        Location clocation = this.clocation;
        // A longitude or latitude of exactly 0.0 counts as no fix; with no fix or no order, only
        // taskFinish is reset.
        if (clocation != null && clocation.getLongitude() != 0.0 && clocation.getLatitude() != 0.0 && order != null) {
	            Map<String, Object> params = new HashMap<String, Object>();
	            params.put("on", order.getOn());
	            params.put("gs", clocation.getLongitude() + "," +clocation.getLatitude());
	            params.put("gt", "l");
	            params.put("ss", "");
	            
	            // A successful reply copies km, wt, ct and fe from its fs object into the order
	            // and broadcasts it.
	            Request request = RequestFactory.createRequest(RequestFactory.REQ_ROUTE, this, this, params);
	            NetThread thread = new NetThread(request, this);
	            thread.start();
        } else {
            taskFinish = true;
        }
    }

    /**
     * 接收定位广播
     */
    protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("com.new.gps".equals(action)){
                // Replaces the last fix; the result is null if the intent carries no "location"
                // extra.
                clocation = intent.getParcelableExtra("location");
            }
        }
    };

    /**
     * 服务连接事件接口
     */
    private ServiceConnection servConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Keeps the service reference for back, initData and the 06 check below; the cast
            // relies on the binder being an ExcutePriceServ.MyBinder.
            excuteServ = ((ExcutePriceServ.MyBinder) service).getService();
            // Covers the case where initData ran before the binding finished and so could not
            // start the timer itself.
            if("06".equals(order.getSs())){
        		if(excuteServ != null){
        			excuteServ.startTimer(order);
            	}
        	}
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * Created on the main thread with that thread's Looper, so handleMessage runs on the UI thread
     * and may touch views and dialogs.
     */
    private Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
		public void handleMessage(Message msg) {
        	
        	// msg.obj is the non-null reply posted by response.
        	ResultData result = (ResultData) msg.obj;
        	if(result.ismSuccess()){
        		switch (msg.what) {
        		//订单详情
                case RequestFactory.REQ_ORDER_DETAIL:
                    // Replaces the order with the server copy and redraws; initData closes the
                    // page if the status is no longer between 03 and 07.
                    order = (Order) result.getResult();
                    processBar.dismiss();
                    initData();
                    break;
                case RequestFactory.REQ_DRIVE_START://开始代驾
                    try {
                        // Each action reply is read as a JSONObject whose "rs" of "01" means
                        // success. A missing rs stays empty and is treated as failure.
                        JSONObject json = (JSONObject) result.getResult();
                        String rs = "";
                        if(json.has("rs")){
                        	rs = json.getString("rs");
                        }
                        if ("01".equals(rs)) {
                            Toast.makeText(MainOrder_excute.this, "代驾开始", Toast.LENGTH_SHORT).show();
                            updateOrder();
                            // The order passed here is still the copy held before refreshing,
                            // because the updateOrder reply arrives later.
                            Intent intent = new Intent(MainOrder_excute.this, MainOrder_excute_temp_prices.class);
                            intent.putExtra("order", order);
                            startActivity(intent);
                        } else {
                            Toast.makeText(MainOrder_excute.this, "开始代驾失败，cmd:" + json.getString("cmd") + ",rs=" + rs, Toast.LENGTH_SHORT).show();
                            processBar.dismiss();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        processBar.dismiss();
                    }
                    break;
                case RequestFactory.REQ_MY_ACCOUNT_MSG: // 账户信息
                	AccountBase accountBase = (AccountBase)result.getResult();
           			// Opens the report page with request code 10, so returning from it reloads the
           			// order through onActivityResult.
           			Intent intent = new Intent(MainOrder_excute.this, MainOrder_confirm.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("order", order);
					bundle.putSerializable("accountBase", accountBase);
					intent.putExtras(bundle);
					startActivityForResult(intent, 10);
                    break;
                case RequestFactory.REQ_MARK_ARRIVAL: // 标记到达
                    try {
                        JSONObject json = (JSONObject) result.getResult();
                        String rs = "";
                        if (json.has("rs")) {
                            rs = json.getString("rs");
                        }
                        if ("01".equals(rs)) {
                            Toast.makeText(MainOrder_excute.this, "标记成功", Toast.LENGTH_SHORT).show();
                            updateOrder();
                        } else {
                            Toast.makeText(MainOrder_excute.this, "标记失败，cmd:" + json.getString("cmd") + ",rs=" + rs, Toast.LENGTH_SHORT).show();
                            processBar.dismiss();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        processBar.dismiss();
                    }
                    break;
                case RequestFactory.REQ_CALL_CLIENT://呼叫客户
                    try {
                        JSONObject json = (JSONObject) result.getResult();
                        String rs = "";
                        if (json.has("rs")) {
                            rs = json.getString("rs");
                        }
                        if ("01".equals(rs)) {
                            Toast.makeText(MainOrder_excute.this, "呼叫客户成功", Toast.LENGTH_SHORT).show();
                            updateOrder();
                        } else {
                            Toast.makeText(MainOrder_excute.this, "呼叫客户失败，cmd:" + json.getString("cmd") + ",rs=" + rs, Toast.LENGTH_SHORT).show();
                            processBar.dismiss();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        processBar.dismiss();
                    }
                    break;
                case RequestFactory.REQ_DRIVE_END: //结束代驾
                    try {
                        JSONObject json = (JSONObject) result.getResult();
                        String rs = "";
                        if (json.has("rs")) {
                            rs = json.getString("rs");
                        }
                        if ("01".equals(rs)) {
                            // On success, DriverUpdateServ.mediaStart is called on both sides of
                            // the toast, and the order is reloaded so initData moves on to status
                            // 07.
                            DriverUpdateServ.mediaStart();
                            Toast.makeText(MainOrder_excute.this, "结束代驾", Toast.LENGTH_SHORT).show();
                            DriverUpdateServ.mediaStart();
                            updateOrder();
                        } else {
                            Toast.makeText(MainOrder_excute.this, "操作失败,请检查起始公里数和结束公里数是否都已经填写！", Toast.LENGTH_SHORT).show();
                            processBar.dismiss();
                        }
                    } catch (JSONException e) {
                        // A JSON parse error gets the same mileage hint as a failed rs.
                        Toast.makeText(MainOrder_excute.this, "操作失败,请检查起始公里数和结束公里数是否都已经填写！", Toast.LENGTH_SHORT).show();
                        processBar.dismiss();
                    }
                    break;
                case RequestFactory.REQ_TAXATION_FORM: //报单
                    try {
                        JSONObject json = (JSONObject) result.getResult();
                        String rs = "";
                        if (json.has("rs")) {
                            rs = json.getString("rs");
                        }
                        // Success reloads the order; failure shows the server's cmd and rs codes.
                        if ("01".equals(rs)) {
                            Toast.makeText(MainOrder_excute.this, "成功报单", Toast.LENGTH_SHORT).show();
                            updateOrder();
                        } else {
                            Toast.makeText(MainOrder_excute.this, "报单操作失败，cmd:" + json.getString("cmd") + ",rs=" + rs, Toast.LENGTH_SHORT).show();
                            processBar.dismiss();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        processBar.dismiss();
                    }
                    break;
                case RequestFactory.REQ_ROUTE: // 线路信息更新
                    try {
                        JSONObject json = (JSONObject) result.getResult();
                        String rs = "";
                        if (json.has("rs")) {
                            rs = json.getString("rs");
                        }
                        // Only success updates the order. Each of km, wt, ct and fe is copied into
                        // cm, cw, ch and ce when present, and absent fields keep their old values.
                        if ("01".equals(rs)) {
                            JSONObject jsonFs = json.getJSONObject("fs");
                            if (jsonFs.has("km")) {
                                String km = jsonFs.getString("km");
                                order.setCm(km);
                            }
                            if (jsonFs.has("wt")) {
                                String wt = jsonFs.getString("wt");
                                order.setCw(wt);
                            }
                            if (jsonFs.has("ct")) {
                                String ct = jsonFs.getString("ct");
                                order.setCh(ct);
                            }
                            if (jsonFs.has("fe")) {
                                String fe = jsonFs.getString("fe");
                                order.setCe(fe);
                            }
                            // setPackage limits the broadcast to this app's own package, and it
                            // carries the updated order under "order".
                            Intent intent1 = new Intent();
                            intent1.setAction("com.driver.order");
                            intent1.setPackage(getPackageName());
                            intent1.putExtra("order", order);
                            sendBroadcast(intent1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        processBar.dismiss();
                    }
                    break;
                case RequestFactory.REQ_FIND_PARTNER://同伴信息
                	partners = (List<Partner>)result.getResult();
                	// A null is appended, so size > 1 means the server returned at least one
                	// partner. For example, one partner gives size 2 and opens the menu, while an
                	// empty reply gives size 1 and shows the notice.
                	partners.add(null);
                    if (partners.size() > 1) {
                    	menuWindow = new MainOrder_excute_partner(MainOrder_excute.this, partners);
                    	// The menu is anchored at the bottom centre of the root view R.id.main.
                    	menuWindow.showAtLocation((View) MainOrder_excute.this.findViewById(R.id.main),Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,0);
                    } else {
                    	AlertDialog.Builder builder = new AlertDialog.Builder(MainOrder_excute.this).setTitle("提示").setMessage("暂无相关同伴信息！");
                      builder.setNegativeButton("确定", new DialogInterface.OnClickListener(){
                          @Override
                          public void onClick(DialogInterface dialog, int which) {
                              dialog.dismiss();
                          }
                      });
                      builder.create().show();
                    }
                    break;
                default:
                    break;
        		}
            }else{
            	// When the reply reports failure, only ending the drive gets a message; other
            	// failures only close the progress dialog.
            	switch (msg.what) {
            	case RequestFactory.REQ_DRIVE_END: //结束代驾
	            	Toast.makeText(MainOrder_excute.this, "操作失败,请检查起始公里数和结束公里数是否都已经填写！", Toast.LENGTH_SHORT).show();
	                break;
            	default:
            		break;
            	}
            }
        	// Runs after every message, so the progress dialog is closed even in cases that
        	// already dismissed it or that started a follow-up updateOrder.
        	processBar.dismiss();
        }
    };
}
