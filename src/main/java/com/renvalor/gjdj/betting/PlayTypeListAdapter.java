/*
 * Lists the play types of one game, each row showing a title, a description and a NoScrollGridView
 * of its odds cells. Each row view owns one PlayTypeGridAdapter, created when the row is inflated
 * and fed again on every bind, so a recycled row shows the play type at its new position. setData
 * stores the match title that is passed down to the grids, and the caller must refresh the list
 * after calling it.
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
import com.renvalor.gjdj.bean.game.GamePlayTypeModel;
import com.renvalor.gjdj.util.StringUtils;
import com.renvalor.gjdj.views.NoScrollGridView;

import java.util.List;

public class PlayTypeListAdapter extends BaseAdapter {

    private List<GamePlayTypeModel> typeList;
    private Context context;
    /**
     * Match title shared by every row and handed to each grid, which passes it to placeBet.
     */
    private String title;

    private ListItemHolder holder;

    public PlayTypeListAdapter(Context context) {
        this.context = context;
    }

    public void setData(String title, List<GamePlayTypeModel> typeList) {
        this.title = title;
        this.typeList = typeList;
    }


    @Override
    public int getCount() {
        return typeList == null ? 0 : typeList.size();
    }

    @Override
    public Object getItem(int position) {
        return typeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_home_detail_sub_list, null);

            holder = new ListItemHolder(convertView);
            // Each newly inflated row builds a grid adapter, and each of those registers itself
            // with the event bus in its constructor.
            holder.grid.setAdapter(new PlayTypeGridAdapter(context));
            convertView.setTag(holder);

        }else {
            holder = (ListItemHolder) convertView.getTag();
        }

        holder.nameTxt.setText(typeList.get(position).getTypeTitle());
        holder.detailTxt.setText(typeList.get(position).getTypeDesc());
        // INVISIBLE rather than GONE keeps the dot's space, so the title does not shift when there
        // is no description.
        holder.dotImg.setVisibility(StringUtils.isEmpty(typeList.get(position).getTypeDesc()) ? View.INVISIBLE : View.VISIBLE);

        PlayTypeGridAdapter adapter = (PlayTypeGridAdapter) holder.grid.getAdapter();

        if (typeList.get(position).getPlayTypeDetailList().size() > 0) {

            // Top play types get three columns, which matches the three cells PlayTypeGridAdapter
            // reorders for them.
            if (typeList.get(position).getIsTop() == 1) {
                holder.grid.setNumColumns(3);

            }else {
                // A displayCol of 0 or less falls back to two columns: 0 gives 2, while 4 gives 4.
                if (typeList.get(position).getDisplayCol() <= 0)
                    holder.grid.setNumColumns(2);
                else
                    holder.grid.setNumColumns(typeList.get(position).getDisplayCol());

            }

            adapter.setData(title, typeList.get(position));

        }else {
            // Passing null clears the grid, so a recycled row shows no cells of the previous play
            // type.
            adapter.setData(title, null);
        }

        // The grid adapter does not refresh itself in setData, so it is redrawn here on every
        // bind.
        adapter.notifyDataSetChanged();

        return convertView;
    }

    private class ListItemHolder {

        NoScrollGridView grid;
        TextView nameTxt;
        ImageView dotImg;
        TextView detailTxt;

        public ListItemHolder(View convertView) {

            grid = (NoScrollGridView) convertView.findViewById(R.id.bet_grid);
            nameTxt = (TextView) convertView.findViewById(R.id.name_txt);
            dotImg = (ImageView) convertView.findViewById(R.id.dian_img);
            detailTxt = (TextView) convertView.findViewById(R.id.detail_txt);
        }
    }
}
