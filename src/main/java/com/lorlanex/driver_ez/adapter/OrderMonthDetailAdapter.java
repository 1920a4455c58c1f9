/*
 * Adapter for one month's order details: each row shows the order number, time and income. Its
 * index field holds the row position so a tap handler can find the entry. The list is kept by
 * reference, and changes need notifyDataSetChanged from the owner.
 */
package com.lorlanex.driver_ez.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorlanex.driver_ez.R;
import com.lorlanex.driver_ez.data.OrderMonthDetailList;

import java.util.List;

/**
 * 月订单明细：订单号、时间、收入；index保存行号供order(View)使用
 */
public class OrderMonthDetailAdapter extends BaseAdapter {
    private Context context;
    private List<OrderMonthDetailList> details;

    public OrderMonthDetailAdapter(Context context, List<OrderMonthDetailList> details) {
        this.context = context;
        this.details = details;
    }

    @Override
    public int getCount() {
        return details.size();
    }

    @Override
    public Object getItem(int position) {
        return details.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused, and all four texts are rewritten each time.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.main_tab_account_order_month_detail_list_item, parent, false);
        }
        OrderMonthDetailList detail = details.get(position);
        ((TextView) convertView.findViewById(R.id.index)).setText(String.valueOf(position));
        ((TextView) convertView.findViewById(R.id.order_no)).setText(detail.getOn());
        ((TextView) convertView.findViewById(R.id.order_time)).setText(detail.getOt());
        ((TextView) convertView.findViewById(R.id.income_money)).setText(detail.getIn());
        return convertView;
    }
}
