/*
 * Shows one order passed in through the launching Intent, loads its price, paid amount and group
 * balance from the server, and lets the driver file the order form. onCreate runs initUI and then
 * initData, and then asks for the group balance. Each request runs on a NetThread and reports back
 * through response, which forwards the reply to the Handler keyed by request type. The Handler
 * writes the results into the shared views and into jituanyueDouble, which the fee-type spinner
 * and the price reply read when they compute the refund field. save validates three fields, sends
 * the whole form, and closes the screen with result code 10 on success.
 */
package com.lorlanex.driver_ez.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页：查看订单详细
 */
public class MainOrder_confirm extends Activity implements Request.ReceiveDataListener {
    /**
     * Display-only views filled from the order or from server replies; paidTv and payTv start
     * empty until the account reply arrives.
     */
    private TextView statusTv, startOdometerTv, endOdometerTv, ratingTv, waitTimeTv, timeTv, paidTv,
            fromAddressTv, endAddressTv, deductionTv, usedBalanceTv, payTv, costTv, mileageTv, startAddressTv,
            overtimeTv, noteTv;
    /**
     * Editable form fields; save reads every one of them except mileageEd, feeEd and refundEd into
     * both the order and the request map, and reads those three only into the request map.
     */
    private EditText mileageEd, feeEd, refundEd, carTypeEd, carNoEd, receiverCodeEd,
            receiptNoEd, costStatusEd, ratingEd, refundRateEd;
    /**
     * Shown only by save and hidden by the Handler on any reply, so it also hides when an
     * unrelated reply arrives first.
     */
    private ProgressDialog processBar;
    private Spinner feeTypeSpinner; // 费用类型

    private ArrayAdapter<String> ftAdapter; // 费用类型适配器
    /**
     * Spinner labels from R.array.ft; positions 0, 1 and 2 matter to save, the spinner listener
     * and the price reply, so their order must stay fixed.
     */
    private String[] ftItem;
    /**
     * Read once from the Intent extra "order" in initUI; every request uses its getOn() value.
     */
    private Order order;
    private TextView jituanyue = null;
    /**
     * Stays 0 until a REQ_JITUANYUE reply sets it, so choosing the group balance earlier treats
     * the balance as zero and the refund becomes the whole fee.
     */
    private double jituanyueDouble = 0;//集团余额

    public void back(View v) {
        this.finish();
    }

    /**
     * Needs initUI to have run first, because it dereferences order and every view field. It
     * starts two requests: the account request through setAccount and the price request through
     * setPrice.
     */
    public void initData() {
        timeTv.setText(order.getTi());
        ratingTv.setText(order.getRt());
        statusTv.setText(order.getSt());
        noteTv.setText(order.getNt());
        startAddressTv.setText(order.getSa());
        fromAddressTv.setText(order.getFa());
        endAddressTv.setText(order.getEa());
        waitTimeTv.setText(order.getCw());
        mileageTv.setText(order.getJm() + "公里");
        overtimeTv.setText(order.getCh());
        mileageEd.setText(order.getJm());
        feeEd.setText(order.getCe());
        refundEd.setText(order.getCe());
        startOdometerTv.setText(order.getTm() + "公里");
        // Only the last three characters of the odometer value are shown, e.g. "123456" is shown
        // as "456公里"; values of three characters or fewer are shown whole.
        if (order.getTm().length() > 3) {
            startOdometerTv.setText(order.getTm().substring(order.getTm().length() - 3) + "公里");
        }
        endOdometerTv.setText(order.getPm() + "公里");
        if (order.getPm().length() > 3) {
            endOdometerTv.setText(order.getPm().substring(order.getPm().length() - 3) + "公里");
        }
        setAccount();
        // Only "1" unlocks the field; null or any other value makes it non-focusable and gray.
        if (order.getYm() != null && "1".equals(order.getYm())) {
            mileageEd.setFocusable(true); // 可以编辑
            mileageEd.setBackgroundResource(R.drawable.input_editbox);
            mileageEd.setTextColor(getResources().getColor(R.color.black));
        } else {
            mileageEd.setFocusable(false);
            mileageEd.setBackgroundResource(R.drawable.input_edit_normal);
            mileageEd.setTextColor(getResources().getColor(R.color.gray));
        }
        if (order.getYf() != null && "1".equals(order.getYf())) {
            feeEd.setFocusable(true); // 可以编辑
            feeEd.setBackgroundResource(R.drawable.input_editbox);
            feeEd.setTextColor(getResources().getColor(R.color.black));
        } else {
            feeEd.setFocusable(false);
            feeEd.setBackgroundResource(R.drawable.input_edit_normal);
            feeEd.setTextColor(getResources().getColor(R.color.gray));
        }
        // Called explicitly because the watcher is added after mileageEd.setText above, so that
        // setText did not fire it.
        setPrice(mileageEd.getText().toString());// 根据公里数获取价格
        mileageEd.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                // Every change, even a single keystroke, sends another REQ_ORDER_PRICE request,
                // and each reply overwrites feeEd, costTv and refundEd.
                String mileages = mileageEd.getText().toString();
                setPrice(mileages);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        feeTypeSpinner.setAdapter(ftAdapter); // 费用类型
        ftAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        feeTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {

                // Empty fields are replaced with "0.00" so the parseDouble calls below have a
                // number to read.
                if ("".equals(feeEd.getText().toString())) {
                    feeEd.setText("0.00");
                    costTv.setText("0.00元");
                }
                if ("".equals(paidTv.getText().toString())) {
                    paidTv.setText("0.00");
                }
                // Cash case: refund = fee - paid, floored at zero, e.g. fee 120 and paid 50 give
                // "70.0" (String.valueOf keeps one decimal); paid 150 gives "0.00".
                if (arg2 == 1) {//选择‘现付’

                    double fe = Double.parseDouble(feeEd.getText().toString());
                    double pr = Double.parseDouble(paidTv.getText().toString());
                    if (pr < fe) {
                        double re = fe - pr;
                        refundEd.setText(String.valueOf(re));
                    } else {
                        refundEd.setText("0.00");
                    }

                } else if (arg2 == 2) {//选择‘用集团余额’
                    // Group-balance case: refund = fee - jituanyueDouble, floored at zero, e.g.
                    // fee 100 and balance 30 give "70.0".
                    double fe = Double.parseDouble(feeEd.getText().toString());
                    if (jituanyueDouble < fe) {
                        double re = fe - jituanyueDouble;
                        refundEd.setText(String.valueOf(re));
                    } else {
                        refundEd.setText("0.00");
                    }
                } else {
                    // Position 0 and any other position copy the fee unchanged.
                    refundEd.setText(feeEd.getText());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    // 填充控件
    public void initUI() {
        // Not cancelable, so only a Handler reply or an alert button removes it.
        processBar = new ProgressDialog(this);
        processBar.setCancelable(false);
        order = (Order) getIntent().getSerializableExtra("order");
        timeTv = (TextView) findViewById(R.id.ti_tv);
        ratingTv = (TextView) findViewById(R.id.rt_tv);
        statusTv = (TextView) findViewById(R.id.st_tv);
        noteTv = (TextView) findViewById(R.id.nt_tv);
        // address
        startAddressTv = (TextView) findViewById(R.id.sa_tv);
        fromAddressTv = (TextView) findViewById(R.id.fa_tv);
        endAddressTv = (TextView) findViewById(R.id.ea_tv);
        // cost
        mileageEd = (EditText) findViewById(R.id.eh_ed);
        feeEd = (EditText) findViewById(R.id.ee_ed);
        refundEd = (EditText) findViewById(R.id.re_ed);
        feeTypeSpinner = (Spinner) findViewById(R.id.ft_spin); // 费用类型
        // The adapter is built here but attached to the spinner only in initData.
        ftItem = getResources().getStringArray(R.array.ft);
        ftAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, ftItem);
        // order detail
        carTypeEd = (EditText) findViewById(R.id.ct_ed);
        carNoEd = (EditText) findViewById(R.id.cn_ed);
        ratingEd = (EditText) findViewById(R.id.rt_ed);
        receiverCodeEd = (EditText) findViewById(R.id.rc_ed);
        receiptNoEd = (EditText) findViewById(R.id.rn_ed);
        costStatusEd = (EditText) findViewById(R.id.cs_ed);
        refundRateEd = (EditText) findViewById(R.id.rr_ed);
        // dif
        costTv = (TextView) findViewById(R.id.ce_tv);
        waitTimeTv = (TextView) findViewById(R.id.cw_tv);
        mileageTv = (TextView) findViewById(R.id.cm_tv);
        overtimeTv = (TextView) findViewById(R.id.ch_tv);
        deductionTv = (TextView) findViewById(R.id.de_tv);
        usedBalanceTv = (TextView) findViewById(R.id.ue_tv);
        paidTv = (TextView) findViewById(R.id.pr_tv);
        payTv = (TextView) findViewById(R.id.py_tv);
        startOdometerTv = (TextView) findViewById(R.id.tm_tv);
        endOdometerTv = (TextView) findViewById(R.id.pm_tv);
        jituanyue = (TextView) findViewById(R.id.jituanyue);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_tab_order_confirm);
        // 软键盘默认不显示
        getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Order matters: initUI assigns order and the views that initData and the request below
        // use.
        initUI(); // 初始化界面
        initData(); // 填充数据
        // Group-balance lookup; its reply sets the jituanyue label and jituanyueDouble.
        Map<String, Object> parms = new HashMap<String, Object>();
        parms.put("on", order.getOn());
        Request rq = RequestFactory.createRequest(
                RequestFactory.REQ_JITUANYUE, this, this, parms);
        new NetThread(rq, this).start();
    }

    public void prices(View v) {
        // Passes the same order under the key "order", the key this screen reads in initUI.
        Intent intent = new Intent(MainOrder_confirm.this,
                MainOrder_prices.class);
        Bundle b = new Bundle();
        b.putSerializable("order", order);
        intent.putExtras(b);
        startActivity(intent);
    }

    // 处理服务器发来的消息
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            processBar.hide();
            ResultData rd = (ResultData) msg.obj;
            if (rd.ismSuccess()) {
                JSONObject jo = null;
                switch (msg.what) {
                    case RequestFactory.REQ_ORDER_PRICE:
                        jo = (JSONObject) rd.getResult();
                        try {
                            String result = jo.has("rs") ? jo
                                    .getString("rs") : "";
                            // Only "01" is acted on; any other rs, or a missing one, leaves the
                            // views unchanged.
                            if ("01".equals(result)) {
                                if (jo.has("fs")) {
                                    JSONObject fee = jo.getJSONObject("fs");
                                    if (fee.has("fe")) {
                                        String price = fee.getString("fe");
                                        feeEd.setText(price);
                                        costTv.setText(price + "元");

                                        // Only the cash position recalculates here, e.g. new fee
                                        // 80 and paid 20 give refund "60.0"; every other position,
                                        // including the group-balance one, takes the new fee as
                                        // the refund.
                                        if (feeTypeSpinner.getSelectedItemPosition() == 1) {//选择'现付'

                                            double estimatedEnd = Double.parseDouble(feeEd.getText().toString());//预估价格
                                            double payed = Double.parseDouble(paidTv.getText().toString());//已付金额
                                            if (payed < estimatedEnd) {
                                                double re = estimatedEnd - payed;
                                                refundEd.setText(String.valueOf(re));
                                            } else {
                                                refundEd.setText("0.00");
                                            }

                                        } else {
                                            refundEd.setText(fee.getString("fe"));
                                        }
                                    }
                                    // Chains a REQ_ORDER_DIVIDE_PRICE request once refundEd holds
                                    // its new value, so every price reply that has both fe and pe
                                    // leads to a divide reply.
                                    if (fee.has("fe") && fee.has("pe"))
                                        setDividePrice(refundEd.getText()
                                                .toString(), fee
                                                .getString("fe"), fee
                                                .getString("pe"));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case RequestFactory.REQ_TAXATION_FORM:
                        jo = (JSONObject) rd.getResult();
                        try {
                            String result = jo.has("rs") ? jo
                                    .getString("rs") : "";
                            if ("01".equals(result)) {
                                // Lets the main screen react to the filed order when that instance
                                // exists.
                                if (MainIndex.instance != null)
                                    MainIndex.instance.spare(null);
                                Toast.makeText(MainOrder_confirm.this, "报单成功", Toast.LENGTH_SHORT).show();
                                // Hands the original extras, including "order", back to the caller
                                // with result code 10.
                                Intent intent = new Intent();
                                intent.putExtras(getIntent().getExtras());
                                MainOrder_confirm.this.setResult(10, intent);
                                MainOrder_confirm.this.finish();
                            } else {
                                Toast.makeText(MainOrder_confirm.this, "报单失败", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case RequestFactory.REQ_ORDER_ACCOUNT_PRICE:
                        jo = (JSONObject) rd.getResult();
                        try {
                            String result = jo.has("rs") ? jo
                                    .getString("rs") : "";

                            if ("01".equals(result)) {
                                if (jo.has("fs")) {
                                    if (jo.getJSONArray("fs").length() > 0) {
                                        // Only the first entry of fs is read. Its pr becomes
                                        // paidTv, the paid amount the cash refund is computed
                                        // from.
                                        JSONObject fee = jo.getJSONArray("fs").getJSONObject(0);
                                        if (fee.has("py")) {
                                            String pay = fee.getString("py");
                                            payTv.setText(pay);
                                        }
                                        if (fee.has("pr")) {
                                            String price = fee.getString("pr");
                                            paidTv.setText(price);
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case RequestFactory.REQ_ORDER_DIVIDE_PRICE:
                        jo = (JSONObject) rd.getResult();
                        try {
                            String result = jo.has("rs") ? jo
                                    .getString("rs") : "";
                            if ("01".equals(result)) {
                                if (jo.has("fs")) {
                                    JSONObject fee = jo.getJSONObject("fs");
                                    // Each of de and ue updates its own view only when present, so
                                    // a partial reply leaves the other view at its old text.
                                    if (fee.has("de"))
                                        deductionTv.setText(fee
                                                .getString("de") + "元");
                                    if (fee.has("ue"))
                                        usedBalanceTv.setText(fee
                                                .getString("ue") + "元");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case RequestFactory.REQ_JITUANYUE://采购商账户查询
                        jo = (JSONObject) rd.getResult();
                        try {
                            String result = jo.has("rs") ? jo
                                    .getString("rs") : "";

                            if ("01".equals(result)) {
                                if (jo.has("fs")) {
                                    JSONArray array = jo.getJSONArray("fs");
                                    // Every entry whose py is not "个人账户" overwrites the label and
                                    // jituanyueDouble, so the last such entry wins. A missing py
                                    // or pr throws a JSONException that ends the loop and skips
                                    // the remaining entries.
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject obj_jsonObject = array.getJSONObject(i);
                                        String pay = obj_jsonObject.getString("py");
                                        String price = obj_jsonObject.getString("pr");
                                        // A blank or missing price shows as "0" and sets the
                                        // balance to 0.
                                        String amount = "0";
                                        if (price != null && !price.trim().equals("")) {
                                            amount = price.trim();
                                        }
                                        if (pay != null && !pay.trim().equals("个人账户")) {//获得集团余额
                                            jituanyue.setText("集团余额:" + amount + " 元");
                                            try {
                                                // If parsing fails, the label still shows the text
                                                // but jituanyueDouble keeps its previous value.
                                                jituanyueDouble = Double.parseDouble(amount);
                                            } catch (Exception e) {

                                                e.printStackTrace();
                                            }
                                        }

                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        }
    };

    @Override
    public void response(Request request, Object obj) {
        Log.i("handler..", "服务器发来的消息--：" + obj);
        if (obj == null) {
            Log.i("handler..", "data == null");
            // 回复无法解析时也关闭进度框，否则界面一直被挡住
            handler.post(new Runnable() {
                @Override
                public void run() {
                    processBar.hide();
                }
            });
        } else {
            // msg.what is overwritten with the request type, so the handler's switch cases are the
            // codes passed to RequestFactory.createRequest: 28 price, 15 save, 30 account, 29
            // divide, 34 purchaser account. A null reply never reaches handleMessage; it only hides
            // the dialog.
            Message msg = handler.obtainMessage(0);
            msg.obj = obj;
            msg.what = request.getRequestType();
            System.out.println("服务器py requesttype:" + request.getRequestType() + " data:" + obj);
            handler.sendMessage(msg);
        }
    }

    /**
     * Shows the progress dialog first; each validation alert dismisses it from its button, and on
     * a valid form the Handler hides it when a reply arrives.
     */
    public void save(View v) {
        processBar.show();
        // These order fields are overwritten before validation, so a rejected form still leaves
        // them changed.
        order.setCt(carTypeEd.getText().toString());
        order.setCn(carNoEd.getText().toString());
        order.setCs(costStatusEd.getText().toString());
        order.setRn(receiptNoEd.getText().toString());

        // Checks run in the order car type, car number, receipt number, and the first empty field
        // stops the save; costStatusEd is stored but never checked.
        if ("".equals(order.getCt())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainOrder_confirm.this).setTitle("提示").setMessage("请填写车型！");
            builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    processBar.dismiss();
                }
            });
            builder.create().show();
            return;
        }
        if ("".equals(order.getCn())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainOrder_confirm.this).setTitle("提示").setMessage("请填写车号！");
            builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    processBar.dismiss();
                }

            });
            builder.create().show();
            return;

        }
        if ("".equals(order.getRn())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainOrder_confirm.this).setTitle("提示").setMessage("请填写单据号！");
            builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    processBar.dismiss();
                }

            });
            builder.create().show();
            return;

        }

        // Mileage, fee and refund are sent as the text currently in the fields, not as values
        // recalculated here.
        Map<String, Object> parms = new HashMap<String, Object>();
        parms.put("on", order.getOn());
        parms.put("eh", mileageEd.getText().toString());
        parms.put("ee", feeEd.getText().toString());
        parms.put("re", refundEd.getText().toString());
        //配送信息
        parms.put("sa", order.getSa());
        parms.put("ea", order.getEa());
        // Maps spinner positions 0 and 1 to "01" and "02"; position 2 and any other position send
        // "03".
        if (feeTypeSpinner.getSelectedItemPosition() == 0) {
            parms.put("ft", "01");
        } else if (feeTypeSpinner.getSelectedItemPosition() == 1) {
            parms.put("ft", "02");
        } else {
            parms.put("ft", "03");
        }
        // pe is always sent as "0" here, whatever pe the price reply returned.
        parms.put("pe", "0");
        //运单信息
        parms.put("ct", carTypeEd.getText().toString());
        parms.put("cn", carNoEd.getText().toString());
        parms.put("cs", costStatusEd.getText().toString());
        parms.put("rt", ratingEd.getText().toString());
        parms.put("rc", receiverCodeEd.getText().toString());
        parms.put("rn", receiptNoEd.getText().toString());
        parms.put("rr", refundRateEd.getText().toString());
        Request rq = RequestFactory.createRequest(
                RequestFactory.REQ_TAXATION_FORM, this, this, parms);
        new NetThread(rq, this).start();

    }

    // describe 获得采购商账户
    public void setAccount() {
        // Fetches the account entries for this order; the Handler takes the first entry's py and
        // pr into payTv and paidTv.
        Map<String, Object> parms = new HashMap<String, Object>();
        parms.put("on", order.getOn());
        Request rq = RequestFactory.createRequest(
                RequestFactory.REQ_ORDER_ACCOUNT_PRICE, this, this, parms);
        new NetThread(rq, this).start();
    }

    // describe 获得分成
    public void setDividePrice(String rc, String fc, String pe) {
        // Called from the price reply; the refund sent is read from refundEd when the request is
        // built, and fe and pe come from the price reply.
        Map<String, Object> parms = new HashMap<String, Object>();
        parms.put("on", order.getOn());
        parms.put("re", refundEd.getText().toString());
        parms.put("fe", fc);
        parms.put("pe", pe);
        Request rq = RequestFactory.createRequest(
                RequestFactory.REQ_ORDER_DIVIDE_PRICE, this, this, parms);
        new NetThread(rq, this).start();
    }

    // describe 根据公里数获得价格
    public void setPrice(String km) {
        // km is sent as the raw mileage text, even when it is empty or not a number; the reply is
        // handled under REQ_ORDER_PRICE.
        Map<String, Object> parms = new HashMap<String, Object>();
        parms.put("on", order.getOn());
        parms.put("km", km);
        Request rq = RequestFactory.createRequest(
                RequestFactory.REQ_ORDER_PRICE, this, this, parms);
        new NetThread(rq, this).start();
    }
}
