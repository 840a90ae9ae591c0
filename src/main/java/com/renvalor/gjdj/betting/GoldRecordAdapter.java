/*
 * Lists GoldRecord entries in a RecyclerView, one row each showing the type text, the time and the
 * change amount. setData stores the list. onBindViewHolder gives the amount a sign prefix and a
 * color based on whether the change is a gain or a loss.
 */
package com.renvalor.gjdj.betting;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordenex.hpdj.R;
import com.renvalor.gjdj.bean.GoldRecord;
import com.renvalor.gjdj.util.FormatUtils;
import com.renvalor.gjdj.views.BaseRecycleView;

import java.util.List;

public class GoldRecordAdapter extends RecyclerView.Adapter {

    private List<GoldRecord> records;
    private Context context;
    private BaseRecycleView.OnItemClickListener itemClickListener;
    /**
     * Only the holder bound most recently; each bind replaces it.
     */
    private GoldViewHolder currentHolder;

    public GoldRecordAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<GoldRecord> records) {
        this.records = records;
    }

    public void setOnItemClickListener(BaseRecycleView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new GoldViewHolder(LayoutInflater.from(context).inflate(R.layout.item_gold_record, null));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        currentHolder = (GoldViewHolder) holder;
        currentHolder.typeText.setText(records.get(position).getTypeDesc());
        currentHolder.timeText.setText(FormatUtils.formatRelativeDay(records.get(position).getTime()));
        // Zero and positive values get "+" in front of formatInteger's output, and negatives get
        // no added prefix. For example, 50 becomes "+" plus formatInteger(50), while -20 is just
        // formatInteger(-20).
        currentHolder.goldText.setText((records.get(position).getChangeValue()>=0?"+":"") + FormatUtils.formatInteger(records.get(position).getChangeValue()));
        // The same >= 0 test picks the color: gains and zero are red, losses are green. Both
        // branches set a color, so a recycled row never keeps its previous one.
        if (records.get(position).getChangeValue() >= 0) {
            currentHolder.goldText.setTextColor(Color.RED);
        } else {
            currentHolder.goldText.setTextColor(Color.GREEN);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no bind is attempted before setData.
        return records == null ? 0 : records.size();
    }

    private class GoldViewHolder extends BaseRecycleView.BaseViewHolder {

        private TextView typeText;
        private TextView timeText;
        private TextView goldText;

        public GoldViewHolder(View itemView) {
            // Takes the listener current at creation time, so set it before rows are first built.
            super(itemView, itemClickListener);
            typeText = (TextView) itemView.findViewById(R.id.type_txt);
            timeText = (TextView) itemView.findViewById(R.id.time_txt);
            goldText = (TextView) itemView.findViewById(R.id.gold_txt);
        }
    }

}
