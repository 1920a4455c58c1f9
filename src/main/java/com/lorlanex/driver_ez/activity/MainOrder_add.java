/*
 * Form for creating an order. onCreate prefills the booking time with the current minute, and
 * time() lets DateActivity change it. save() gathers the five fields into a parameter map and
 * sends them on a background thread while a non-cancelable progress dialog blocks the form. The
 * answer returns through response() to a Handler on the main thread. The handler closes the dialog
 * and then either reports success and finishes with result 10, or stays open for another try.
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
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlanex.driver_ez.R;
import com.lorlanex.driver_ez.core.Request;
import com.lorlanex.driver_ez.core.RequestFactory;
import com.lorlanex.driver_ez.core.ResultData;
import com.lorlanex.driver_ez.thread.NetThread;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 新增订单：客户姓名mr、电话mt、预约时间ti、出发地sa、目的地ea，以请求6提交。
 * 成功后以结果码10返回，订单列表据此刷新。
 */
public class MainOrder_add extends Activity implements Request.ReceiveDataListener {
    private EditText name_ed;
    private EditText mobile_ed;
    private TextView time_tv;
    private EditText begin_ed;
    private EditText arrive_ed;
    /**
     * Shown by save() and dismissed only in the handler.
     */
    private ProgressDialog processBar;

    /**
     * msg.what is not checked because this screen sends only one kind of request.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Dismissed before the outcome is checked, so a failure leaves the form editable for a
            // retry.
            processBar.dismiss();
            ResultData rs = (ResultData) msg.obj;
            if (rs.ismSuccess()) {
                Toast.makeText(MainOrder_add.this, "订单添加成功", Toast.LENGTH_SHORT).show();
                // Result code 10 is what the caller checks to reload its order list.
                setResult(10);
                finish();
            } else {
                Toast.makeText(MainOrder_add.this, "订单添加失败", Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_tab_order_add);
        processBar = new ProgressDialog(this);
        // Not cancelable by the user. Since response() drops null answers, the dialog closes only
        // when a non-null result arrives.
        processBar.setCancelable(false);
        name_ed = (EditText) findViewById(R.id.client_name);
        mobile_ed = (EditText) findViewById(R.id.client_mobile);
        time_tv = (TextView) findViewById(R.id.book_time);
        begin_ed = (EditText) findViewById(R.id.begin_address);
        arrive_ed = (EditText) findViewById(R.id.address_arrive);
        // DateActivity按此格式解析传入的时间
        time_tv.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
    }

    public void back(View v) {
        finish();
    }

    /**
     * 选择预约时间
     */
    public void time(View v) {
        Intent intent = new Intent(this, DateActivity.class);
        intent.putExtra("time", time_tv.getText().toString());
        // Request code 20. The reply is recognised by its result code, not by this one.
        startActivityForResult(intent, 20);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result code of 20 updates the time. Backing out of DateActivity keeps the old
        // value, and a null data intent is never read.
        if (resultCode == 20) {
            time_tv.setText(data.getStringExtra("time"));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 提交订单
     */
    public void save(View v) {
        // Every field is sent as typed, with empty fields going as empty strings; nothing is
        // validated here.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("mr", name_ed.getText().toString());
        params.put("mt", mobile_ed.getText().toString());
        params.put("ti", time_tv.getText().toString());
        params.put("sa", begin_ed.getText().toString());
        params.put("ea", arrive_ed.getText().toString());
        processBar.show();
        Request req = RequestFactory.createRequest(RequestFactory.REQ_ADD_ORDER, this, this, params);
        new NetThread(req, this).start();
    }

    @Override
    public void response(Request req, Object result) {
        Log.i("handler..", "服务器发来的消息--：" + result);
        if (result == null) {
            Log.i("handler..", "data == null");
        } else {
            // what starts as 0 and is then replaced by the request type.
            Message m = handler.obtainMessage(0);
            m.what = req.getRequestType();
            m.obj = result;
            handler.sendMessage(m);
        }
    }
}
