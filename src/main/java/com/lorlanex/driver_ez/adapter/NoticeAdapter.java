/*
 * List adapter for notices. It keeps the caller's list by reference and, for each row, reuses or
 * inflates the notice row layout and writes the title, type, date and publisher fields. Changes to
 * the list show only after the owner calls notifyDataSetChanged.
 */
package com.lorlanex.driver_ez.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorlanex.driver_ez.R;
import com.lorlanex.driver_ez.data.Notice;

import java.util.List;

/**
 * 首页公告列表：标题、类型、日期、发布人
 */
public class NoticeAdapter extends BaseAdapter {
    private Context context;
    private List<Notice> notices;

    public NoticeAdapter(Context context, List<Notice> notices) {
        this.context = context;
        this.notices = notices;
    }

    @Override
    public int getCount() {
        return notices.size();
    }

    @Override
    public Object getItem(int position) {
        return notices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused, and every text is rewritten, so no stale content remains.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.main_tab_index_list_item, parent, false);
        }
        Notice notice = notices.get(position);
        ((TextView) convertView.findViewById(R.id.notice_title)).setText(notice.getTi());
        ((TextView) convertView.findViewById(R.id.notice_type)).setText(notice.getAt());
        ((TextView) convertView.findViewById(R.id.notice_time)).setText(notice.getCd());
        ((TextView) convertView.findViewById(R.id.notice_platform)).setText(notice.getCr());
        return convertView;
    }
}
