/*
 * Lays out the odds details of one play type as grid cells, each with a name and odds. A tapped
 * cell's detail goes to HomeActivity.placeBet together with the match title, the play type's title
 * and its decimal count. setData picks the detail list and its order, getView binds the cells and
 * draws the pressed one from selectedIndex, and the click listener reads the same fields at tap
 * time, so a tap uses the data of the last setData. The adapter registers with the event bus when
 * built, clears its pressed cell on ClearChooseEvent and detaches on UnregisterBusEvent.
 */
package com.renvalor.gjdj.betting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordenex.hpdj.R;
import com.renvalor.gjdj.activity.HomeActivity;
import com.renvalor.gjdj.base.EventBusHelper;
import com.renvalor.gjdj.bean.game.GamePlayTypeModel;
import com.renvalor.gjdj.bean.game.PlayTypeDetailModel;
import com.renvalor.gjdj.util.FormatUtils;
import com.renvalor.gjdj.util.ToastUtils;
import com.renvalor.gjdj.model.ClearChooseEvent;
import com.renvalor.gjdj.model.UnregisterBusEvent;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class PlayTypeGridAdapter extends BaseAdapter {

    private String title;
    private GamePlayTypeModel playType;
    private Context context;
    private List<PlayTypeDetailModel> details;

    private GridItemHolder holder;

    /**
     * Index of the pressed cell in details, or -1. It counts positions in the reordered list, not
     * in the source list.
     */
    private int selectedIndex = -1;

    public PlayTypeGridAdapter(Context context) {

        EventBusHelper.register(this);
        
        this.context = context;
    }

    /**
     * A null playType clears the cells, so a recycled row shows nothing of its previous play type.
     */
    public void setData(String title, GamePlayTypeModel playType) {
        // The pressed cell belongs to the play type it was chosen in.
        if (this.playType != playType)
            selectedIndex = -1;
        if (playType != null) {
            // Top play types show their details in the order 0, 2, 1, so a source list [x, y, z]
            // becomes [x, z, y].
            if (playType.getIsTop() == 1) {
                details = new ArrayList<>();

                try {
                    details.add(playType.getPlayTypeDetailList().get(0));
                    details.add(playType.getPlayTypeDetailList().get(2));
                    details.add(playType.getPlayTypeDetailList().get(1));

                }catch(Exception e) {
                    e.printStackTrace();
                    details = playType.getPlayTypeDetailList();
                }
            }else {
                details = playType.getPlayTypeDetailList();

            }

            this.title = title;
            this.playType = playType;

        }else {
            // With details null, getCount is 0 and getView is not reached; title and playType keep
            // their previous values.
            details = null;
        }
    }

    @Subscribe
    public void clearChoose(ClearChooseEvent event) {
        // Redraws only when a cell was actually pressed.
        if (selectedIndex != -1) {
            selectedIndex = -1;
            notifyDataSetChanged();
        }
    }

    @Subscribe
    public void unregisterBus(UnregisterBusEvent event) {
        EventBusHelper.unregister(this);
    }

    @Override
    public int getCount() {
        return details == null ? 0 : details.size();
    }

    @Override
    public Object getItem(int position) {
        // Relies on getCount being 0 whenever details is null.
        return details.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_home_detail_sub_grid, null);

            holder = new GridItemHolder(convertView);
            convertView.setTag(holder);

            // The listener is attached once per inflated cell and finds its cell through the
            // position tag set on every bind.
            holder.betButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Only state 1 is open, as getView shows; any other state is rejected with a
                    // toast.
                    if (playType.getState() != 1) {
                        ToastUtils.show(R.string.closed_and_not_bet);
                        return;
                    }

                    boolean isLogin = ((HomeActivity)context).checkLogin(true);

                    // 已登录
                    if (isLogin) {

                        // A keyed tag is used so the position does not overwrite the holder stored
                        // with setTag.
                        int cellPosition = (Integer) v.getTag(R.id.home_detail_grid_position_tag);
                        selectedIndex = cellPosition;
                        // The background is set directly for immediate feedback; later binds
                        // repeat it from selectedIndex.
                        v.setBackgroundResource(R.mipmap.bg_sub_prob_click);

                        ((HomeActivity)context).placeBet(title, playType.getTypeTitle(), playType.getDotCount(), details.get(cellPosition));
                    }
                }
            });

        }else {
            holder = (GridItemHolder) convertView.getTag();
        }

        holder.nameTxt.setText(details.get(position).getDetailName());
        // Odds are formatted with the play type's decimal count.
        holder.oddsTxt.setText(FormatUtils.formatDecimal(details.get(position).getDetailOdds(), playType.getDotCount()));
        holder.betButton.setTag(R.id.home_detail_grid_position_tag, position);

        if (selectedIndex == position) {
            holder.betButton.setBackgroundResource(R.mipmap.bg_sub_prob_click);
        }else {
            holder.betButton.setBackgroundResource(R.drawable.selector_sub_prob_btn);
        }

        // The disabled background is applied after the selection background, so a closed play type
        // shows every cell disabled, even a pressed one.
        if (playType.getState() != 1) {
            holder.betButton.setBackgroundResource(R.color.item_home_sub_grid_bg_disable);
        }


        return convertView;
    }

    private class GridItemHolder {

        RelativeLayout betButton;
        TextView nameTxt;
        TextView oddsTxt;

        public GridItemHolder(View convertView) {

            betButton = (RelativeLayout) convertView.findViewById(R.id.bet_btn);
            nameTxt = (TextView) convertView.findViewById(R.id.name_txt);
            oddsTxt = (TextView) convertView.findViewById(R.id.odds_txt);
        }
    }
}
