/*
 * ListView adapter for withdrawal choices: each row shows a ChargeItem's image, name, price in rmb
 * and gold cost. setItems only stores the list, and getItem and getItemId return null and 0 for
 * every position, so only getView reads the items.
 */
package com.renvalor.gjdj.betting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordenex.hpdj.R;
import com.renvalor.gjdj.bean.ChargeItem;
import com.renvalor.gjdj.util.FormatUtils;
import com.renvalor.gjdj.util.GlideUtils;

import java.util.List;

public class WithdrawAdapter extends BaseAdapter{

    private Context context;
    private List<ChargeItem> items;

    /**
     * Scratch reference reused by each getView call.
     */
    private WithdrawHolder holder;

    public WithdrawAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<ChargeItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // New rows get a holder kept in the view tag; recycled rows read it back instead of
        // looking up views again.
        if (convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_withdraw,null);
            holder = new WithdrawHolder(convertView);
            convertView.setTag(holder);
        }else {
            holder = (WithdrawHolder) convertView.getTag();
        }
        holder.priceText.setText(FormatUtils.getFormattedString(R.string.rmb,items.get(position).getItemPrice()));
        holder.nameText.setText(items.get(position).getItemName());
        // Concatenation makes the gold value text; an int passed to setText would be read as a
        // resource id.
        holder.goldText.setText(""+items.get(position).getGold());
        // Loads the item image into this row's ImageView through GlideUtils on every bind.
        GlideUtils.loadImageWithOptionalError(context,items.get(position).getItemImg(),true,holder.withdrawImg);
        return convertView;
    }

    private class WithdrawHolder{

        ImageView withdrawImg;
        TextView priceText;
        TextView nameText;
        TextView goldText;

        public WithdrawHolder(View view) {
            withdrawImg = (ImageView) view.findViewById(R.id.withdraw_img);
            priceText = (TextView) view.findViewById(R.id.price_txt);
            nameText = (TextView) view.findViewById(R.id.name_txt);
            goldText = (TextView) view.findViewById(R.id.gold_txt);
        }

    }

}
