/*
 * ListView adapter for the recharge choices: each row shows a PayItem's gold amount and its price,
 * and the row at selectedIndex gets the pressed background. setItems and setSelectedIndex only
 * store values, so the caller must refresh the list afterwards.
 */
package com.renvalor.gjdj.betting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordenex.hpdj.R;
import com.renvalor.gjdj.bean.PayItem;
import com.renvalor.gjdj.util.FormatUtils;

import java.util.List;

public class PayItemAdapter extends BaseAdapter {

    private Context context;
    private List<PayItem> items;

    /**
     * Defaults to 0, so the first row is highlighted until another index is set.
     */
    private int selectedIndex;

    /**
     * Scratch reference reused by each getView call.
     */
    private PayItemHolder holder;

    public PayItemAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<PayItem> items) {
        this.items = items;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // New rows get a holder stored in the view tag; recycled rows take it back from the
            // tag.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_pay, null);
            holder = new PayItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (PayItemHolder) convertView.getTag();
        }
        holder.descText.setText("" + items.get(position).getGold());
        // The stored price is divided by 100 before formatting, so a price of 600 is shown as 6.
        holder.priceText.setText(FormatUtils.getFormattedString(R.string.money_rmb, items.get(position).getPrice() / 100));
        // Every row sets one of the two backgrounds, so a recycled view never keeps an old
        // highlight.
        if (position == selectedIndex) {
            holder.container.setBackgroundResource(R.mipmap.bg_recharge_pay_press);
        } else {
            holder.container.setBackgroundResource(R.mipmap.bg_recharge_pay_normal);
        }
        return convertView;
    }

    private class PayItemHolder {

        ImageView icon;
        LinearLayout container;
        TextView descText;
        TextView priceText;

        public PayItemHolder(View view) {
            container = (LinearLayout) view.findViewById(R.id.container);
            descText = (TextView) view.findViewById(R.id.desc_txt);
            priceText = (TextView) view.findViewById(R.id.price_txt);
        }

    }

}
