/*
 * RecyclerView adapter for the redeem order list: each row shows the order number, formatted time,
 * description, gold cost, count and a status label whose color and background depend on the order
 * status. Click handling lives in BaseRecycleView.BaseViewHolder, which each holder receives
 * together with the listener field at construction, so setListener must be called before rows are
 * created. setOrders only stores the list; the caller notifies the view.
 */
package com.renvalor.gjdj.betting;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordenex.hpdj.R;
import com.renvalor.gjdj.constant.CodeEnums;
import com.renvalor.gjdj.bean.RedeemOrder;
import com.renvalor.gjdj.util.FormatUtils;
import com.renvalor.gjdj.views.BaseRecycleView;

import java.util.List;

public class RedeemOrderAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<RedeemOrder> orders;
    private BaseRecycleView.OnItemClickListener listener;

    /**
     * Scratch reference reused by each onBindViewHolder call.
     */
    private RedeemOrderHolder holder;

    public RedeemOrderAdapter(Context context) {
        this.context = context;
    }

    public void setOrders(List<RedeemOrder> orders) {
        this.orders = orders;
    }

    public void setListener(BaseRecycleView.OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RedeemOrderHolder(LayoutInflater.from(context).inflate(R.layout.item_redeem_orders, null));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        holder = (RedeemOrderHolder) viewHolder;
        // Rewritten on every bind because a holder is reused for different rows.
        holder.position = position;
        holder.orderNumText.setText(orders.get(position).getOrderNum());
        holder.timeText.setText(FormatUtils.formatDateTime(orders.get(position).getTime()));
        holder.nameText.setText(orders.get(position).getDesc());
        // Example: a cost of 200 and a count of 2 show as -200 and ×2.
        holder.goldText.setText("-" + orders.get(position).getCostGold());
        holder.numText.setText("×" + orders.get(position).getNum());
        // The label and the styling below both come from OrderStatus.fromCode applied to the same
        // state value.
        holder.stateText.setText(CodeEnums.OrderStatus.fromCode(orders.get(position).getState()).getLabel());
        CodeEnums.OrderStatus orderStatus = CodeEnums.OrderStatus.fromCode(orders.get(position).getState());
        // Each case sets both color and background, because a recycled row would otherwise keep
        // the previous order's styling; NOT_USED is the only state shown on the shape_state_txt
        // background.
        switch (orderStatus) {
            case CLOSED:
                holder.stateText.setTextColor(context.getResources().getColor(R.color.login_find_pwd_txt));
                holder.stateText.setBackground(null);
                break;
            case NOT_USED:
                holder.stateText.setTextColor(context.getResources().getColor(R.color.white));
                holder.stateText.setBackgroundResource(R.drawable.shape_state_txt);
                break;
            case WAIT_SEND:
                holder.stateText.setTextColor(context.getResources().getColor(R.color.c_4cb208));
                holder.stateText.setBackground(null);
                break;
            case GET_CARD:
                holder.stateText.setTextColor(context.getResources().getColor(R.color.login_btn_bg));
                holder.stateText.setBackground(null);
                break;
            case SELL:
                holder.stateText.setTextColor(context.getResources().getColor(R.color.c_ff3e0e));
                holder.stateText.setBackground(null);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // A list that was never set counts as empty.
        return orders == null ? 0 : orders.size();
    }

    private class RedeemOrderHolder extends BaseRecycleView.BaseViewHolder {

        private TextView orderNumText;
        private TextView timeText;
        private TextView nameText;
        private TextView goldText;
        private TextView numText;
        private TextView stateText;

        public RedeemOrderHolder(View view) {
            // The current listener value is passed here, once per holder; a later setListener call
            // does not change what existing holders received.
            super(view, listener);
            orderNumText = (TextView) view.findViewById(R.id.order_number_txt);
            timeText = (TextView) view.findViewById(R.id.time_txt);
            nameText = (TextView) view.findViewById(R.id.name_txt);
            goldText = (TextView) view.findViewById(R.id.gold_txt);
            stateText = (TextView) view.findViewById(R.id.state_txt);
            numText = (TextView) view.findViewById(R.id.num_txt);
        }

    }

}
