/*
 * Bottom popup that lists partners in a ListView; it inflates alert_dialog and puts its own copy
 * of the given list behind PartnerAdapter. callPartner handles a tap inside a row: it reads the
 * row's index and phone number from sibling TextViews, asks for confirmation and places a call
 * through the stored context. Both dialog buttons also close the popup.
 */
package com.lorlanex.driver_ez.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlanex.driver_ez.R;
import com.lorlanex.driver_ez.adapter.PartnerAdapter;
import com.lorlanex.driver_ez.data.Partner;

import java.util.ArrayList;
import java.util.List;

public class MainOrder_excute_partner extends PopupWindow {
	private View mMenuView;
	/**
	 * Filled by copying in the constructor; a null argument leaves it empty, and later changes to
	 * the caller's list never reach the adapter.
	 */
	private List<Partner> partners=new ArrayList<Partner>();
	public static String TAG="MainOrder_excute_partner";
	private ListView listView;
	private PartnerAdapter adapter;
	private Context context;
	protected MainOrder_excute_partner(Activity context,List<Partner> partners) {
		super(context);
		this.context=context;
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = mInflater.inflate(R.layout.alert_dialog, null);
		if (partners!=null) {
			this.partners.clear();
			this.partners.addAll(partners);
		}
		listView=(ListView)mMenuView.findViewById(R.id.listView);
		adapter=new PartnerAdapter(context, this.partners);
		listView.setAdapter(adapter);
	
		//设置弹出窗体的View
		this.setContentView(mMenuView);
		//设置弹出窗体的宽
		this.setWidth(LayoutParams.FILL_PARENT);
		//设置弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		//设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		//实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xB0000000);
		//设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
	}
	public void callPartner(View source){
		// The tapped view must sit directly inside the row's RelativeLayout, which holds
		// telephone_tv and index_tv; index_tv must contain a plain integer, or parseInt throws.
		RelativeLayout rl=(RelativeLayout)source.getParent();
		final TextView telephoneView=(TextView)rl.findViewById(R.id.telephone_tv);
		TextView indexView=(TextView)rl.findViewById(R.id.index_tv);
		// A row whose index equals the last position, partners.size()-1, only closes the popup;
		// any other row, e.g. index 0 of three, shows the call dialog.
		if(Integer.parseInt(indexView.getText().toString())!=partners.size()-1){
			AlertDialog.Builder builder = 
		    		 new AlertDialog.Builder(this.context).setMessage("电话: "+telephoneView.getText());
				builder.setTitle("拨打电话");
				builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss(); 
				dismiss();
				// ACTION_CALL dials at once without the system dialer's confirmation, so the app
				// needs the CALL_PHONE permission for this to start.
				Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+telephoneView.getText()));
				MainOrder_excute_partner.this.context.startActivity(callIntent);
				}
				});
				builder.setNeutralButton("取消",
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss(); 
					dismiss();
				}
			    });
				builder.show();
		}else{
			dismiss();
		}
	}
}
