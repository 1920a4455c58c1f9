/*
 * Adapter for the order list. Each row shows the order fields, a status text from statusName, and
 * an index field holding the row position for the buttons' handlers. The status code ss also
 * decides which action buttons show. The list is held by reference, so the owner must notify the
 * adapter after changing it.
 */
package com.lorlanex.driver_ez.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorlanex.driver_ez.R;
import com.lorlanex.driver_ez.data.Order;

import java.util.List;

/**
 * 订单列表。每行的index保存行号，MainOrder的按钮处理方法据此取订单。
 * 02待接单：确认、取消；03至07：执行；明细总是可用。
 */
public class OrderAdapter extends BaseAdapter {
    private Context context;
    private List<Order> orders;

    public OrderAdapter(Context context, List<Order> orders) {
        this.context = context;
        this.orders = orders;
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public Object getItem(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.main_tab_order_list_item, parent, false);
        }
        Order order = orders.get(position);
        // ss is the two-digit status code, compared as a string such as "03".
        String ss = order.getSs();
        ((TextView) convertView.findViewById(R.id.index)).setText(String.valueOf(position));
        ((TextView) convertView.findViewById(R.id.order_no)).setText(order.getOn());
        ((TextView) convertView.findViewById(R.id.order_status)).setText(statusName(ss));
        ((TextView) convertView.findViewById(R.id.order_uname)).setText(order.getMr());
        ((TextView) convertView.findViewById(R.id.client_mobile)).setText(order.getMt());
        ((TextView) convertView.findViewById(R.id.order_time)).setText(order.getTi());
        ((TextView) convertView.findViewById(R.id.begin_address)).setText(order.getSa());
        // 02 is the only waiting state and 03 through 07 count as running. Codes 01, 08, 09 and
        // any other code show neither set of buttons.
        boolean waiting = "02".equals(ss);
        boolean running = "03".equals(ss) || "04".equals(ss) || "05".equals(ss) || "06".equals(ss) || "07".equals(ss);
        // Visibility is set both ways on every bind. Otherwise a recycled row from a waiting order
        // would keep its confirm and cancel buttons.
        convertView.findViewById(R.id.order_confirm).setVisibility(waiting ? View.VISIBLE : View.GONE);
        convertView.findViewById(R.id.order_cancle).setVisibility(waiting ? View.VISIBLE : View.GONE);
        convertView.findViewById(R.id.order_excute).setVisibility(running ? View.VISIBLE : View.GONE);
        return convertView;
    }

    /**
     * Maps codes 01 to 09 to their texts. Anything else, including null, falls through to the
     * cancelled text, so "10" shows 已销单.
     */
    private String statusName(String ss) {
        if ("01".equals(ss)) return "已受理，待分派";
        if ("02".equals(ss)) return "已分派，待接单";
        if ("03".equals(ss)) return "已接单，正在前往";
        if ("04".equals(ss)) return "已呼叫到达";
        if ("05".equals(ss)) return "已到达，等待开始";
        if ("06".equals(ss)) return "已开始，行驶中";
        if ("07".equals(ss)) return "已结束，等待报单";
        if ("08".equals(ss)) return "已报单，等待结算";
        if ("09".equals(ss)) return "已完成，已结算";
        return "已销单";
    }
}
