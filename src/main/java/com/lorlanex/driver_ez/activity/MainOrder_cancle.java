/*
 * Screen for cancelling one order. The order arrives as the serializable "order" extra and its
 * number is shown. cancle() sends that number with the typed reason on a background thread, behind
 * a non-cancelable progress dialog. The answer comes back through response() to a main-thread
 * Handler. The handler closes the dialog and either finishes with result 10 or shows a failure
 * toast and stays.
 */
package com.lorlanex.driver_ez.activity;

import android.app.Activity;
import android.app.ProgressDialog;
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
import com.lorlanex.driver_ez.data.Order;
import com.lorlanex.driver_ez.thread.NetThread;

import java.util.HashMap;
import java.util.Map;

/**
 * 取消订单：订单号on与原因cr以请求19提交，成功后以结果码10返回，订单列表据此刷新。
 */
public class MainOrder_cancle extends Activity implements Request.ReceiveDataListener {
    /**
     * Read once in onCreate; both the header text and the request use its on value.
     */
    private Order order;
    private EditText reason_ed;
    private ProgressDialog processBar;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Dismissed first, so a failed cancel can be retried with a changed reason.
            processBar.dismiss();
            ResultData rs = (ResultData) msg.obj;
            if (rs.ismSuccess()) {
                Toast.makeText(MainOrder_cancle.this, "订单已取消", Toast.LENGTH_SHORT).show();
                // Result code 10 tells the launching list to reload.
                setResult(10);
                finish();
            } else {
                Toast.makeText(MainOrder_cancle.this, "取消订单失败", Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_tab_order_cancle);
        processBar = new ProgressDialog(this);
        // Not cancelable, so the form stays blocked until the handler runs.
        processBar.setCancelable(false);
        // The launcher must supply this extra, because the next line reads it without a check.
        order = (Order) getIntent().getSerializableExtra("order");
        ((TextView) findViewById(R.id.order_no)).setText(order.getOn());
        reason_ed = (EditText) findViewById(R.id.reason_edit);
    }

    public void back(View v) {
        finish();
    }

    /**
     * 提交取消
     */
    public void cancle(View v) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("on", order.getOn());
        // The reason is sent exactly as typed, possibly empty.
        params.put("cr", reason_ed.getText().toString());
        processBar.show();
        Request req = RequestFactory.createRequest(RequestFactory.REQ_CANCEL_ORDER, this, this, params);
        new NetThread(req, this).start();
    }

    @Override
    public void response(Request req, Object result) {
        Log.i("handler..", "服务器发来的消息--：" + result);
        if (result == null) {
            Log.i("handler..", "data == null");
        } else {
            Message m = handler.obtainMessage(0);
            m.what = req.getRequestType();
            m.obj = result;
            handler.sendMessage(m);
        }
    }
}
