/*
 * Shows a list of BetOrder entries in a RecyclerView. setData stores the list, onCreateViewHolder
 * inflates item_bet into a BetViewHolder, and onBindViewHolder copies one order's fields into that
 * holder's text views. setData does not notify the view itself, so any refresh after swapping data
 * has to come from the caller. getItemCount reports zero until a list is set.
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
import com.renvalor.gjdj.bean.BetOrder;
import com.renvalor.gjdj.config.AppConfig;
import com.renvalor.gjdj.util.FormatUtils;
import com.renvalor.gjdj.views.BaseRecycleView;

import java.util.List;

public class BetOrderAdapter extends RecyclerView.Adapter {

    private List<BetOrder> orders;
    private Context context;
    /**
     * Handed to each holder when it is created, so set it before the first holders are made;
     * holders built earlier keep whatever listener was current then, which may be null.
     */
    private BaseRecycleView.OnItemClickListener itemClickListener;
    /**
     * Holds only the holder bound most recently, and each bind overwrites it.
     */
    private BetViewHolder currentHolder;

    public BetOrderAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<BetOrder> orders) {
        this.orders = orders;
    }

    public void setOnItemClickListener(BaseRecycleView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BetViewHolder(LayoutInflater.from(context).inflate(R.layout.item_bet, null));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns a BetViewHolder.
        currentHolder = (BetViewHolder) holder;
        currentHolder.orderNumberText.setText(orders.get(position).getOrderNum());
        currentHolder.gameTypeText.setText(orders.get(position).getDetailName());
        currentHolder.playTimeText.setText(FormatUtils.formatWeekMonthDayTime(orders.get(position).getPlayTime()));
        currentHolder.titleText.setText(orders.get(position).getTypeDesc());
        currentHolder.vsText.setText(orders.get(position).getTeamAName() + " VS " + orders.get(position).getTeamBName());
        // Appending "" turns the amount into a String; a bare int passed to setText would be read
        // as a string resource id.
        currentHolder.goldText.setText(orders.get(position).getBetAmount() + "");
        // The odds are shown as "@" followed by betRate, formatted with the order's own dotCount,
        // so the number of decimals can differ from order to order.
        currentHolder.oddsText.setText("@" + FormatUtils.formatDecimal(
                orders.get(position).getBetRate(), orders.get(position).getDotCount()));
        currentHolder.profitText.setText(FormatUtils.formatFloorWhole(orders.get(position).getExpectedEarning()));
    }

    @Override
    public int getItemCount() {
        // A null list means nothing has been set yet, so the count is 0 and onBindViewHolder is
        // not reached.
        return orders == null ? 0 : orders.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it follows the row's place in the list and not the
        // order it shows.
        return position;
    }

    private class BetViewHolder extends BaseRecycleView.BaseViewHolder {
        private TextView orderNumberText;
        private TextView gameTypeText;
        private TextView playTimeText;
        private TextView titleText;
        private TextView vsText;
        private TextView goldText;
        private TextView oddsText;
        private TextView profitText;

        public BetViewHolder(View itemView) {
            super(itemView, itemClickListener);
            // Forces each row to be at least AppConfig.screenWidth wide, truncated to int; while
            // that static is unset it is 0 and imposes no minimum.
            itemView.setMinimumWidth((int) AppConfig.screenWidth);
            orderNumberText = (TextView) itemView.findViewById(R.id.order_number_txt);
            gameTypeText = (TextView) itemView.findViewById(R.id.game_type_txt);
            playTimeText = (TextView) itemView.findViewById(R.id.play_time_txt);
            titleText = (TextView) itemView.findViewById(R.id.title_txt);
            vsText = (TextView) itemView.findViewById(R.id.vs_txt);
            goldText = (TextView) itemView.findViewById(R.id.gold_txt);
            oddsText = (TextView) itemView.findViewById(R.id.odds_txt);
            profitText = (TextView) itemView.findViewById(R.id.profit_txt);
        }
    }


}
