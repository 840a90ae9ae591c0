/*
 * Shows past bets as BetOrder rows in a RecyclerView, adding a win or lose badge to each. setData
 * stores the list, onCreateViewHolder inflates item_guess_histroy into a HistoryViewHolder, and
 * onBindViewHolder fills its texts and image from one record. Unlike the open-bet list, the time
 * goes through formatDateTime and the earning shown is the realised one.
 */
package com.renvalor.gjdj.betting;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordenex.hpdj.R;
import com.renvalor.gjdj.bean.BetOrder;
import com.renvalor.gjdj.config.AppConfig;
import com.renvalor.gjdj.util.FormatUtils;
import com.renvalor.gjdj.views.BaseRecycleView;

import java.util.List;

public class GuessHistoryAdapter extends RecyclerView.Adapter {

    private List<BetOrder> records;
    private Context context;
    private BaseRecycleView.OnItemClickListener itemClickListener;
    /**
     * Last holder bound; overwritten by each bind.
     */
    private HistoryViewHolder currentHolder;

    public GuessHistoryAdapter(Context context) {
        this.context = context;
    }

    /**
     * Accepts a raw List, so any element type gets in; a non-BetOrder element only fails later,
     * with a ClassCastException, when onBindViewHolder reads it.
     */
    public void setData(List records) {
        this.records = records;
    }

    public void setOnItemClickListener(BaseRecycleView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new HistoryViewHolder(LayoutInflater.from(context).inflate(R.layout.item_guess_histroy, null));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        currentHolder = (HistoryViewHolder) holder;
        currentHolder.orderNumberText.setText(records.get(position).getOrderNum());
        currentHolder.gameTypeText.setText(records.get(position).getDetailName());
        // Play time is formatted with FormatUtils.formatDateTime rather than the week and month
        // format used for open bets.
        currentHolder.playTimeText.setText(FormatUtils.formatDateTime(records.get(position).getPlayTime()));
        currentHolder.titleText.setText(records.get(position).getTypeDesc());
        currentHolder.vsText.setText(records.get(position).getTeamAName() + " VS " + records.get(position).getTeamBName());
        currentHolder.goldText.setText(records.get(position).getBetAmount() + "");
        currentHolder.oddsText.setText("@" + FormatUtils.formatDecimal(
                records.get(position).getBetRate(), records.get(position).getDotCount()));
        // The real earning is shown exactly as its string form, with no formatting.
        currentHolder.profitText.setText(records.get(position).getRealEarning() + "");
        // Only winResult 1 shows the win badge; 0 and every other value show the lose badge. An
        // image is always set, so a recycled row cannot keep a stale badge.
        currentHolder.resultImg.setImageResource(records.get(position).getWinResult() == 1 ? R.mipmap.ic_histroy_win
                : R.mipmap.ic_histroy_lose);
    }

    @Override
    public int getItemCount() {
        // Returns 0 until a list is set.
        return records == null ? 0 : records.size();
    }

    private class HistoryViewHolder extends BaseRecycleView.BaseViewHolder {

        private TextView orderNumberText;
        private TextView gameTypeText;
        private TextView playTimeText;
        private TextView titleText;
        private TextView vsText;
        private TextView goldText;
        private TextView oddsText;
        private TextView profitText;
        private ImageView resultImg;

        public HistoryViewHolder(View itemView) {
            // The listener is read once here, so it must already be set when rows are created.
            super(itemView, itemClickListener);
            // Rows are at least the screen width stored in AppConfig.screenWidth; that value is 0
            // until it is assigned.
            itemView.setMinimumWidth((int) AppConfig.screenWidth);
            orderNumberText = (TextView) itemView.findViewById(R.id.order_number_txt);
            gameTypeText = (TextView) itemView.findViewById(R.id.game_type_txt);
            playTimeText = (TextView) itemView.findViewById(R.id.play_time_txt);
            titleText = (TextView) itemView.findViewById(R.id.title_txt);
            vsText = (TextView) itemView.findViewById(R.id.vs_txt);
            goldText = (TextView) itemView.findViewById(R.id.gold_txt);
            oddsText = (TextView) itemView.findViewById(R.id.odds_txt);
            profitText = (TextView) itemView.findViewById(R.id.profit_txt);
            resultImg = (ImageView) itemView.findViewById(R.id.result_img);
        }
    }

}
