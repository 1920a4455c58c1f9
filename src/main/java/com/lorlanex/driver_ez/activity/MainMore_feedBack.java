/*
 * Sends the text typed into the feedback box to the server and closes the screen once the server
 * accepts it. feedback shows a non-cancellable progress dialog, builds a REQ_FEEDBACK request with
 * the text under "tr" and runs it on a NetThread. The reply comes back through response, which
 * forwards a non-null result to the handler as a Message whose what is the request type. The
 * handler dismisses the dialog and, for a successful reply whose "rs" field equals "01", shows a
 * toast and finishes the activity.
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
import android.widget.Toast;

import com.lorlanex.driver_ez.R;
import com.lorlanex.driver_ez.core.Request;
import com.lorlanex.driver_ez.core.RequestFactory;
import com.lorlanex.driver_ez.core.ResultData;
import com.lorlanex.driver_ez.thread.NetThread;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainMore_feedBack extends Activity implements Request.ReceiveDataListener {
    private ProgressDialog processBar;
    private EditText tr_ed;

    /**
     * Built without a Looper argument, so it binds to the thread that constructs the activity, and
     * the toast and finish run there rather than on the network thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // processBar is only assigned in feedback, so this relies on feedback having run
            // before any reply arrives.
            processBar.dismiss();
            ResultData resultData = (ResultData) msg.obj;
            if (resultData.ismSuccess()) {
                switch (msg.what) {
                    case RequestFactory.REQ_FEEDBACK:
                        JSONObject json = (JSONObject) resultData.getResult();
                        try {
                            // Defaults to empty so that a reply without "rs" matches nothing,
                            // shows no toast and leaves the screen open for another try.
                            String rs = "";
                            if (json.has("rs")) {
                                rs = json.getString("rs");
                            }
                            if ("01".equals(rs)) {
                                Toast.makeText(MainMore_feedBack.this, "谢谢您的反馈", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(MainMore_feedBack.this, "网络异常", Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            }
        }
    };

    public void back(View view) {
        this.finish();
    }

    public void feedback(View view) {
        // A new dialog is made on each tap; being non-cancellable, it stays up until a reply or a
        // null result dismisses it.
        processBar = new ProgressDialog(this);
        processBar.setCancelable(false);
        processBar.show();
        // An empty box is still sent, as an empty "tr" value.
        String content = tr_ed.getText().toString();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("tr", content);
        Request req = RequestFactory.createRequest(RequestFactory.REQ_FEEDBACK, this, this, params);
        new NetThread(req, this).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_tab_more_feedback);

        tr_ed = (EditText) findViewById(R.id.tr_edit);
    }

    @Override
    public void response(Request req, Object result) {
        Log.i("handler..", "服务器发来的消息--：" + result);
        // On a null result nothing is posted, so the handler never runs for this request; the
        // dialog is dismissed here instead (dismiss may be called from any thread).
        if (result == null) {
            Log.i("handler..", "data == null");
            processBar.dismiss();
        } else {
            Message m = handler.obtainMessage(0);
            m.what = req.getRequestType();
            m.obj = result;
            handler.sendMessage(m);
        }
    }
}
