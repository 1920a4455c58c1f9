/*
 * Shows the full record of one work order and asks the server for its current price. onCreate
 * binds every label in initUI, then initData reads the order passed in the "order" intent extra
 * and starts a NetThread for REQ_ORDER_DETAIL. Replies come back through response, which forwards
 * them to a Handler keyed by request type. When the detail reply arrives, the handler fills the
 * labels and starts a second request, REQ_ORDER_PRICE, whose reply overwrites the fee labels. The
 * order field is shared with prices and route, which read whichever order was stored last.
 */
package com.lorlanex.driver_ez.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工单模块->工单详细信息
 */
public class MainOrder_detail extends Activity implements Request.ReceiveDataListener {
	/**
	 * Set first from the intent extra, then replaced by the detail reply; the route button's URL
	 * check and the price screen read it.
	 */
	private Order order;// 订单信息

	//头部标签
	private TextView order_no_tv,order_status_tv,client_name_tv,client_mobile_tv;
	//时间标签
	private TextView nt_tv,book_time_tv,arrive_time_tv,begin_time_tv,publish_time_tv;
	//地址标签 
	private TextView sa_tv,fa_tv;	
	//费用标签 
	private TextView eh_tv,de_tv,ee_tv,ea_tv,ce_tv,re_tv,py_tv;	
	//详情标签
	private TextView cn_tv,cw_tv,ch_tv,cm_tv,
		mc_tv,cs_tv,pc_tv,pt_tv,rn_tv,rr_tv,ue_tv;	
	//里程标签
	private TextView tm_tv,pm_tv;	

	@Override
	public void response(Request request, Object data) {
		Log.i("handler..", "服务器发来的消息--：" + data);
		if(data == null) {
			Log.i("handler..", "data == null");
			return;
		}
		//使用handler通知页面业务逻辑执行结果
		Message msg = handler.obtainMessage(request.getRequestType());
		msg.obj = data;
		handler.sendMessage(msg);
		
	}
	/**
	 * Handler负责接收来自响应器的消息并通知页面UI做出变化
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Created as a field, so it is bound to the thread that builds the activity; view
			// updates therefore happen there rather than on the network thread.
			ResultData result = (ResultData) msg.obj;
			Object data = result.getResult();
			if (result.ismSuccess()) {
				switch (msg.what) {
				case RequestFactory.REQ_ORDER_DETAIL: {
					Order re = (Order) data;
					order = re;
					order_no_tv.setText(re.getOn());
					//工单状态
					String orderSS = "已销单";
					if("01".equals(re.getSs())) {
						orderSS = "已受理，待分派";
					} if("02".equals(re.getSs())) {
						orderSS = "已分派，待接单";
					} if("03".equals(re.getSs())) {
						orderSS = "已接单，正在前往";
					} if("04".equals(re.getSs())) {
						orderSS = "已呼叫到达";
					} if("05".equals(re.getSs())) {
						orderSS = "已到达，等待开始";
					} if("06".equals(re.getSs())) {
						orderSS = "已开始，行驶中";
					} if("07".equals(re.getSs())) {
						orderSS = "已结束，等待报单";
					} if("08".equals(re.getSs())) {
						orderSS = "已报单，等待结算";
					} if("09".equals(re.getSs())) {
						orderSS = "已完成，已结算";
					} if("10".equals(re.getSs())) {
						orderSS = "已销单";
					}
					order_status_tv.setText(orderSS);
					//乘车人信息
					client_name_tv.setText(re.getMr());
					client_mobile_tv.setText(re.getMt());
					//时间信息
					book_time_tv.setText(re.getTi());
					arrive_time_tv.setText(re.getCl());
					begin_time_tv.setText(re.getSt());
					publish_time_tv.setText(re.getBt());
					nt_tv.setText(re.getNt());
					//地址标签 
					sa_tv.setText(re.getSa());
					fa_tv.setText(re.getFa());
					//支付方式
					if("01".equals(re.getPy())) {
						py_tv.setText("现金");
					} if("02".equals(re.getPy())) {
						py_tv.setText("个人余额支付");
					} if("03".equals(re.getPy())) {
						py_tv.setText("集团余额支付");
					}
					//费用
					eh_tv.setText(re.getJm()+"公里");
					ee_tv.setText(re.getEe()+"元");
					re_tv.setText(re.getRe()+"元");
					//详情
					cw_tv.setText(re.getCw()+"分钟");
					ch_tv.setText(re.getCh()+"分钟");
					cn_tv.setText(re.getCn());
					cm_tv.setText(re.getJm()+"公里");
					// A null Oe would otherwise print as "null元", so it is shown as "0.00元"
					// instead; Ue below is handled the same way.
					if(re.getOe() != null) {
						de_tv.setText(re.getOe()+"元");
					}else {
						de_tv.setText("0.00元");
					}
					if(re.getUe() != null) {
						ue_tv.setText(re.getUe()+"元");
					}else {
						ue_tv.setText("0.00元");
					}
					ea_tv.setText(re.getEa());
					mc_tv.setText(re.getMc());
					cs_tv.setText(re.getCs());
					pc_tv.setText(re.getPc());
					pt_tv.setText(re.getPt());
					rn_tv.setText(re.getRn());
					rr_tv.setText(re.getRr());
					//里程，超过三位时只显示末三位
					tm_tv.setText(order.getTm() + "公里");
					if(order.getTm().length() > 3) {
						tm_tv.setText(re.getTm().substring(re.getTm().length() -3) + "公里");
					}
					pm_tv.setText(order.getPm() + "公里");
					if(order.getPm().length() > 3) {
						pm_tv.setText(re.getPm().substring(re.getPm().length() -3) + "公里");
					}
					//费用价格
					Map<String, Object> param2 = new HashMap<String, Object>();
					param2.put("on", order.getOn());
					param2.put("km", re.getJm());
					Request request2 = RequestFactory.createRequest(RequestFactory.REQ_ORDER_PRICE,MainOrder_detail.this,MainOrder_detail.this, param2);
					NetThread th2 = new NetThread(request2, MainOrder_detail.this);
					th2.start();
					break;
				}
				case RequestFactory.REQ_ORDER_PRICE: {
					//实时计价
					JSONObject re = (JSONObject) data;
					try {
						String rs = "";
						if(re.has("rs")) {
							rs = re.getString("rs");
						}if("01".equals(rs)) {
							if(re.has("fs")) {
								JSONObject fs = re.getJSONObject("fs");
								if(fs.has("fe")) {
									String fe = fs.getString("fe");
									ce_tv.setText(fe + "元");
									// This replaces the Ee value written by the detail reply, so
									// the estimate label ends up showing the computed price "fe".
									ee_tv.setText(fe + "元");
								}
							}
						}						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				}
				case RequestFactory.REQ_FIND_DRIVER_ROAD: {
					//实时轨迹
					JSONObject re = (JSONObject) data;
					try {
						Intent intent = new Intent(MainOrder_detail.this,MainOrder_detail_route.class);
						intent.putExtra("fs", re.getString("fs"));
						startActivity(intent);
					} catch (JSONException e) {
						e.printStackTrace();
					}					
					break;
				}
				default:
					break;
				}
			} else {
				// Any failed reply, whatever the request type, becomes a short toast of the
				// result's string form.
				String errorInfo = result.toString();				
				Toast.makeText(MainOrder_detail.this, errorInfo,
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * 返回上一页
	 * 
	 * @param v
	 */
	public void back(View v) {
		finish();
	}
	
	/**
	 * 计价规则
	 * 
	 * @param v
	 */
	public void prices(View v) {
		// The order is sent as a Serializable extra, so the price screen gets the detail version
		// once that reply has arrived, and the intent version before that.
		Intent intent = new Intent(MainOrder_detail.this,MainOrder_prices.class);
		Bundle mapBundle = new Bundle();
		mapBundle.putSerializable("order", order);
		intent.putExtras(mapBundle);
		startActivity(intent);
	}
	
	/**
	 * This must run before initData, because the handler writes into these fields as soon as a
	 * reply comes in.
	 */
	public void initUI() {
		//头部标签
		order_no_tv = (TextView) findViewById(R.id.order_no);
		order_status_tv = (TextView) findViewById(R.id.order_status);
		client_name_tv = (TextView) findViewById(R.id.client_name);
		client_mobile_tv = (TextView) findViewById(R.id.client_moblie);
		
		//时间标签
		nt_tv = (TextView) findViewById(R.id.nt_time);
		book_time_tv = (TextView) findViewById(R.id.book_time);	
		arrive_time_tv = (TextView) findViewById(R.id.arrive_time);
		begin_time_tv = (TextView) findViewById(R.id.begin_time);
		publish_time_tv = (TextView) findViewById(R.id.publish_time);
		
		//地址标签
		sa_tv = (TextView) findViewById(R.id.sa_tv);	
		fa_tv = (TextView) findViewById(R.id.fa_tv);
		py_tv = (TextView) findViewById(R.id.py_tv);
		
		//费用标签 
		eh_tv = (TextView) findViewById(R.id.eh_tv);	
		ee_tv = (TextView) findViewById(R.id.ee_tv);	
		ea_tv = (TextView) findViewById(R.id.ea_tv);	
		ce_tv = (TextView) findViewById(R.id.ce_tv);			
		re_tv = (TextView) findViewById(R.id.re_tv);
		
		//详情标签 
		cn_tv = (TextView) findViewById(R.id.cn_tv);	
		cw_tv = (TextView) findViewById(R.id.cw_tv);	
		ch_tv = (TextView) findViewById(R.id.ch_tv);	
		cm_tv = (TextView) findViewById(R.id.cm_tv);	
		mc_tv = (TextView) findViewById(R.id.mc_tv);
		cs_tv = (TextView) findViewById(R.id.cs_tv);
		pc_tv = (TextView) findViewById(R.id.pc_tv);
		pt_tv = (TextView) findViewById(R.id.pt_tv);
		rn_tv = (TextView) findViewById(R.id.rn_tv);
		rr_tv = (TextView) findViewById(R.id.rr_tv);
		de_tv = (TextView) findViewById(R.id.de_tv);
		ue_tv = (TextView) findViewById(R.id.ue_tv);	
		
		//里程标签
		tm_tv = (TextView) findViewById(R.id.tm_tv);	
		pm_tv = (TextView) findViewById(R.id.pm_tv);
	}
	
	
	public void initData() {
		// The "order" extra must be present, because its order number is read straight away to
		// build the detail request.
		this.order = (Order) getIntent().getSerializableExtra("order");
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("on", order.getOn());
		Request request = RequestFactory.createRequest(RequestFactory.REQ_ORDER_DETAIL,MainOrder_detail.this,MainOrder_detail.this, param);
		NetThread th = new NetThread(request, MainOrder_detail.this);
		th.start();
	}
	
	/**
	 * 订单轨迹
	 * 
	 */
	public void route(View v) {
		// A non-empty URL opens the browser screen; a null URL shows a toast; an empty string does
		// neither.
		if(order.getUl() != null && !"".equals(order.getUl())) {
			Intent intent = new Intent(MainOrder_detail.this,Browser.class);
		  	intent.putExtra("title", "订单轨迹");
		  	intent.putExtra("url", order.getUl());
		  	startActivity(intent);
		} else if(order.getUl() == null){
			Toast.makeText(MainOrder_detail.this, "该订单暂无订单轨迹", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_order_detail);	
		initUI();
		initData();
	}
}
