/*
 * Adapter for the partner pop-up list. Each row shows its position in the index field. A real
 * partner shows name with dn and phone beside a call button, while a null entry becomes a blank
 * row whose button says close. The list is held by reference.
 */
package com.lorlanex.driver_ez.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.lorlanex.driver_ez.R;
import com.lorlanex.driver_ez.data.Partner;

import java.util.List;

/**
 * 同伴列表。最后一项为null，显示为“关闭”行：callPartner见到最后的行号只关闭弹窗。
 */
public class PartnerAdapter extends BaseAdapter {
    private Context context;
    private List<Partner> partners;

    public PartnerAdapter(Context context, List<Partner> partners) {
        this.context = context;
        this.partners = partners;
    }

    @Override
    public int getCount() {
        return partners.size();
    }

    @Override
    public Object getItem(int position) {
        return partners.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.main_tab_order_excute_partner_listitem, parent, false);
        }
        Partner partner = partners.get(position);
        TextView name = (TextView) convertView.findViewById(R.id.driver_name_tv);
        TextView telephone = (TextView) convertView.findViewById(R.id.telephone_tv);
        Button call = (Button) convertView.findViewById(R.id.driver_call_btn);
        ((TextView) convertView.findViewById(R.id.index_tv)).setText(String.valueOf(position));
        // Both branches set all three views, so a recycled row never keeps another row's text. A
        // null entry at any position renders as a close row.
        if (partner == null) {
            name.setText("");
            telephone.setText("");
            call.setText("关闭");
        } else {
            // Built as na followed by dn in parentheses, for example na "A" and dn "7" give A(7).
            name.setText(partner.getNa() + "(" + partner.getDn() + ")");
            telephone.setText(partner.getPn());
            call.setText("呼叫");
        }
        return convertView;
    }
}
