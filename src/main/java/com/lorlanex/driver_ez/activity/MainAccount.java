/*
 * Account tab that runs inside MainMenu's tab host. On creation it fires two background requests,
 * one for the account summary and one for per-month order totals. Each answer comes back through
 * response(), which hands it to a Handler so the views are touched on the main thread. The handler
 * either fills the three summary fields or replaces the month list behind the adapter. Tapping a
 * month opens its detail screen with that month object attached.
 */
package com.lorlanex.driver_ez.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlanex.driver_ez.R;
import com.lorlanex.driver_ez.core.Request;
import com.lorlanex.driver_ez.core.RequestFactory;
import com.lorlanex.driver_ez.core.ResultData;
import com.lorlanex.driver_ez.data.AccountBase;
import com.lorlanex.driver_ez.data.OrderMonthList;
import com.lorlanex.driver_ez.thread.NetThread;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 账户标签页：账户信息（请求21）和按月的订单统计（请求22），点击某月进入该月订单明细
 */
public class MainAccount extends Activity implements Request.ReceiveDataListener {
	private TextView orderNumView;
	private TextView incomeView;
	private TextView integralView;
	/**
	 * Backing list shared with the adapter. It is only ever changed in place, so the adapter keeps
	 * seeing the same object.
	 */
	private List<OrderMonthList> months = new ArrayList<OrderMonthList>();
	private ArrayAdapter<OrderMonthList> adapter;

	/**
	 * This activity runs as a child of MainMenu, so getParent() is the tab host, whose back
	 * handling opens the exit screen.
	 */
	@Override
	public void onBackPressed() {
		// 返回键交给父Activity处理
		getParent().onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_account);
		initUI();
		initData();
	}

	public void initUI() {
		orderNumView = (TextView) findViewById(R.id.order_num);
		incomeView = (TextView) findViewById(R.id.income_money);
		integralView = (TextView) findViewById(R.id.integral);
		ListView listView = (ListView) findViewById(R.id.list);
		// The resource id 0 is never used because getView inflates its own row layout.
		adapter = new ArrayAdapter<OrderMonthList>(this, 0, months) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Recycled rows keep their inflated layout, and only the three texts are
				// rewritten.
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.main_tab_account_order_month_list_item, parent, false);
				}
				OrderMonthList month = months.get(position);
				((TextView) convertView.findViewById(R.id.year_month)).setText(month.getYe());
				((TextView) convertView.findViewById(R.id.order_num)).setText("订单数: " + month.getOc());
				((TextView) convertView.findViewById(R.id.income_money)).setText("收入: " + month.getIn());
				return convertView;
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// 月订单明细
				Intent intent = new Intent(MainAccount.this, MainAccountOrderMonthDetail.class);
				// The list has no header rows, so the click position i indexes months directly.
				intent.putExtra("orderMonth", months.get(i));
				startActivity(intent);
			}
		});
	}

	public void initData() {
		// The two requests run on separate threads with empty parameter maps. Their answers may
		// arrive in either order, which is why the handler dispatches on request type.
		new NetThread(RequestFactory.createRequest(RequestFactory.REQ_MY_ACCOUNT_MSG, this, this, new HashMap<String, Object>()), this).start();
		new NetThread(RequestFactory.createRequest(RequestFactory.REQ_MONTH_ORDER_LIST, this, this, new HashMap<String, Object>()), this).start();
	}

	@Override
	public void response(Request request, Object data) {
		Log.i("handler..", "服务器发来的消息--：" + data);
		if (data != null) {
			Message msg = handler.obtainMessage(request.getRequestType());
			msg.obj = data;
			handler.sendMessage(msg);
		} else {
			Log.i("handler..", "data == null");
		}
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs there and may update
	 * views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ResultData resultData = (ResultData) msg.obj;
			// Unsuccessful results and unknown request types are dropped without any feedback.
			if (resultData.ismSuccess()) {
				switch (msg.what) {
				case RequestFactory.REQ_MY_ACCOUNT_MSG:
					AccountBase account = (AccountBase) resultData.getResult();
					orderNumView.setText("订单数: " + account.getOc());
					incomeView.setText("收入: " + account.getIe());
					integralView.setText("积分: " + account.getJf());
					break;
				case RequestFactory.REQ_MONTH_ORDER_LIST:
					// Clear plus addAll swaps the contents in place. Assigning a new list to
					// months would leave the adapter bound to the old one.
					months.clear();
					months.addAll((List<OrderMonthList>) resultData.getResult());
					adapter.notifyDataSetChanged();
					break;
				}
			}
		}
	};
}
