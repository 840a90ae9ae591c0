/*
 * Binds the entries of a DrawLeftMenu into RecyclerView rows, each with a name, an icon and a
 * pressed or normal background. The single index selectedPosition decides which row is drawn with
 * black text on the pressed background. The caller moves that index through setSelectedPosition
 * and uses the returned flag to decide whether to redraw, since nothing here calls notify. Clicks
 * reach the listener handed to each MenuHolder when the holder is built.
 */
package com.renvalor.gjdj.betting;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordenex.hpdj.R;
import com.renvalor.gjdj.bean.DrawLeftMenu;
import com.renvalor.gjdj.util.GlideUtils;
import com.renvalor.gjdj.views.BaseRecycleView;

public class DrawerMenuAdapter extends RecyclerView.Adapter {

    private DrawLeftMenu menu;
    private Context context;

    private MenuHolder holder;
    /**
     * Starts at 0, so the first entry is drawn selected until another index is set.
     */
    private int selectedPosition = 0;

    private BaseRecycleView.OnItemClickListener listener;

    public DrawerMenuAdapter(Context context) {
        this.context = context;
    }

    public void setMenu(DrawLeftMenu menu) {
        this.menu = menu;
    }

    public void setOnItemClickListener(BaseRecycleView.OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each holder receives the listener that is current at this moment, so
        // setOnItemClickListener must run before rows are created.
        return new MenuHolder(LayoutInflater.from(context).inflate(R.layout.view_home_menu_item, null));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder h, int position) {
        holder = (MenuHolder) h;
        holder.position = position;

        holder.nameTxt.setText(menu.getMenus().get(position).getMenuName());
        // Text colour and background are both set on every bind, because a recycled holder may
        // still show the selected look of another row.
        holder.nameTxt.setTextColor(position == selectedPosition ? context.getResources().getColor(R.color.black) : context.getResources().getColor(R.color.white));
        holder.layout.setBackgroundResource(position == selectedPosition ? R.mipmap.bg_top_menu_item_press : R.mipmap.bg_top_menu_item_normal);

        // Row 0 always gets the fixed all-menus icon in place of its own image.
        GlideUtils.loadImageWithOptionalError(context, position == 0 ? R.mipmap.ic_home_menu_all : menu.getMenus().get(position).getMenuImg(), true, holder.iconImg);
    }

    @Override
    public int getItemCount() {
        return menu == null ? 0 : menu.getMenus().size();
    }

    private class MenuHolder extends BaseRecycleView.BaseViewHolder {

        private LinearLayout layout;
        private ImageView iconImg;
        private TextView nameTxt;

        public MenuHolder(View convertView) {
            super(convertView, listener);

            layout = (LinearLayout) convertView.findViewById(R.id.layout);
            iconImg = (ImageView) convertView.findViewById(R.id.icon_img);
            nameTxt = (TextView) convertView.findViewById(R.id.name_txt);
        }
    }

    /**
     * Returns true only when the index changes: selecting 2 while 2 is already selected returns
     * false, so the caller can skip a refresh.
     */
    public boolean setSelectedPosition(int position) {
        if (selectedPosition != position) {
            selectedPosition = position;
            return true;
        }
        return false;
    }
}
