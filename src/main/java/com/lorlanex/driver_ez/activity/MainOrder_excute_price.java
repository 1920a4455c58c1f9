/*
 * Full-screen, always-on screen that shows an order's cm, ce, cw and ch values, the GPS state, the
 * network status and a clock. initUI binds the views, reads the order extra and starts TimeThread;
 * its one-second ticks go to handler, so the clock is drawn on the main thread, and onDestroy
 * interrupts the thread. While the screen is resumed, broadcasts update the stored fix, the
 * satellite count and the network status. A fresh order from "com.driver.order" is redrawn through
 * setDriver, which onCreate also calls once.
 */
package com.lorlanex.driver_ez.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lorlanex.driver_ez.R;
import com.lorlanex.driver_ez.data.Order;
import com.lorlanex.driver_ez.util.StringUtil;

import java.text.SimpleDateFormat;

public class MainOrder_excute_price extends Activity{
	private TextView network_status,gps_tv,gps_count_tv;
	private TextView cm_tv,ce_tv,cw_tv,ch_tv,gp_tv;
	private TextView time_tv;
	private Order order;
	/**
	 * Last fix from the broadcasts; it appears only when setDriver next runs, not when it arrives.
	 */
	private Location clocation;
	private TimeThread timeThread;
	public void back(View v){
		finish();
	}
	public void initUI(){
		gp_tv=(TextView) findViewById(R.id.gp_tv);
		gps_tv=(TextView) findViewById(R.id.gps_tv);
		gps_count_tv=(TextView) findViewById(R.id.gps_count_tv);
		cm_tv=(TextView) findViewById(R.id.cm_tv);
		cw_tv=(TextView) findViewById(R.id.cw_tv);
		ch_tv=(TextView) findViewById(R.id.ch_tv);
		ce_tv=(TextView) findViewById(R.id.ce_tv);
		time_tv=(TextView) findViewById(R.id.time_tv);
		network_status = (TextView) findViewById(R.id.network_status);
		order=(Order)this.getIntent().getSerializableExtra("order");
		timeThread=new TimeThread();
		timeThread.start();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);    
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,   
                                     WindowManager.LayoutParams.FLAG_FULLSCREEN);  
        setContentView(R.layout.main_tab_order_excute_price);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initUI();
        // Runs after initUI because it needs both the views and the order read there; clocation is
        // still null at this point, so no position is shown yet.
        setDriver(order);
    }
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The interrupt wakes TimeThread from its sleep, and its catch returns, which ends the
		// loop.
		timeThread.interrupt();
	}
	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(broadcastReceiver);
	}
	@Override
	public void onResume() {
		super.onResume();
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction("com.new.gps");
		intentFilter.addAction("com.new.gps.count");
		intentFilter.addAction("com.driver.order");
		registerReceiver(broadcastReceiver, intentFilter);
	}
	/**
	 * 创建定位监听器
	 */
	protected BroadcastReceiver broadcastReceiver=new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			if("com.new.gps".equals(intent.getAction())){
				clocation=intent.getParcelableExtra("location");
			}
			if ("com.new.gps.count".equals(intent.getAction())) {
				int count=intent.getIntExtra("count", 0);
				gps_count_tv.setText(count+"颗");
			}
			if ("com.driver.order".equals(intent.getAction())) {
				boolean isNetwork=intent.getBooleanExtra("network", false);
				// When the network fails, the previous order stays on screen and only the status
				// text changes.
				if (!isNetwork) {
					network_status.setText("失败");
				}else{
					order=(Order)intent.getSerializableExtra("order");
					network_status.setText("正常");
					setDriver(order);
				}
			}
		}
	};
	public void setDriver(Order order){
		if(order!=null){
			String cm=order.getCm();
			// cm and ce fall back to "0.00" when missing, while cw and ch are updated only when
			// numeric and otherwise keep their previous text.
			if (cm!=null) {
				cm_tv.setText(cm);	
			}else{
				cm_tv.setText("0.00");
			}
			
			String cw=order.getCw();
			if (cw!=null&&StringUtil.isNum(cw)) {
				cw_tv.setText(cw+"分");	
			}
			
			String ch=order.getCh();
			if(ch!=null&&StringUtil.isNum(ch)){
				ch_tv.setText(ch+"分");	
			}
			
			
			String ce=order.getCe();
			if (ce!=null) {
				ce_tv.setText(ce);	
			}else{
				ce_tv.setText("0.00");
			}
			if (clocation!=null) {
				// Shows six decimals plus the provider name, e.g. "31.230416,121.473701(gps)".
				gps_tv.setText(String.format("%.6f",clocation.getLatitude())+","+String.format("%.6f",clocation.getLongitude())+"("+clocation.getProvider()+")");	
			}
		}
	}
	class TimeThread extends Thread{
		public void run(){
			while(true){
				try {
					Thread.sleep(1000);
					// The tick carries no time; the handler reads the clock itself, so a late tick
					// still shows the current time.
					Message msg=new Message();
					msg.what=1;
					handler.sendMessage(msg);
				} catch (InterruptedException e) {
					return;//页面销毁
				}
			}
		}
	}
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				long time=System.currentTimeMillis();
				// HH gives 24-hour time, e.g. 14:05:09.
				SimpleDateFormat format=new SimpleDateFormat("HH:mm:ss");
				String date=format.format(time);
				time_tv.setText(date);
				break;
			}
		}
	};
}
