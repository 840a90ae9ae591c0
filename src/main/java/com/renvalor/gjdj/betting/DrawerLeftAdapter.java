/*
 * Feeds a two-level drawer menu from a DrawLeftMenu to ExpandableAdapter: top-level rows come from
 * getMenus(), and their children come from each entry's getSubMenu(). The count methods return 0
 * or false when no menu is set or when the group index is past the end. The view methods index the
 * menu directly, so they depend on being asked only for positions the counts allowed. Rows reuse
 * convertView through view tags, and both holders implement ExpandStateListener so that
 * setExpanded can restyle a row as it opens or closes.
 */
package com.renvalor.gjdj.betting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordenex.hpdj.R;
import com.renvalor.gjdj.bean.DrawLeftMenu;
import com.renvalor.gjdj.util.GlideUtils;
import com.renvalor.gjdj.views.expandlistview.ExpandableAdapter;

public class DrawerLeftAdapter extends ExpandableAdapter {

    private DrawLeftMenu menu;
    /**
     * Holder of the parent row built or reused last; each getParentView call overwrites it.
     */
    private ParentViewHolder parentHolder;
    private ChildViewHolder childHolder;
    /**
     * Kept alongside the base class context for the Glide load and the color lookups in the
     * holders.
     */
    private Context context;

    public DrawerLeftAdapter(Context context) {
        super(context);
        this.context = context;
    }

    public void setMenu(DrawLeftMenu menu) {
        this.menu = menu;
    }

    @Override
    public int getParentCount() {
        return menu == null ? 0 : menu.getMenus().size();
    }

    @Override
    public int getChildCount(int groupPosition) {
        if (menu == null) return 0;
        // An index at or beyond the menu size yields 0 instead of throwing; negative indexes are
        // not checked.
        if (groupPosition >= menu.getMenus().size()) {
            return 0;
        }
        return menu.getMenus().get(groupPosition).getSubMenu().size();
    }

    @Override
    public boolean hasChildren(int groupPosition) {
        if (menu == null) return false;
        if (groupPosition >= menu.getMenus().size()) {
            return false;
        }
        return menu.getMenus().get(groupPosition).getSubMenu().size() > 0;
    }

    @Override
    public View getParentView(int groupPosition, View convertView, ViewGroup parent) {
        // On first use the layout is inflated and its holder is stored as the tag; a recycled view
        // gets its holder back from the tag, which skips the findViewById calls.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_drawer_left_parent, null);
            parentHolder = new ParentViewHolder(convertView);
            convertView.setTag(parentHolder);
        } else {
            parentHolder = (ParentViewHolder) convertView.getTag();
        }

        parentHolder.nameText.setText(menu.getMenus().get(groupPosition).getMenuName());
        // Appending "" makes the match count a String, so it is not taken as a resource id.
        parentHolder.countText.setText(menu.getMenus().get(groupPosition).getMatchNum() + "");

        // Group 0 always gets the local ic_home_menu_all icon; every other group loads its own
        // getMenuImg through GlideUtils with the flag true.
        GlideUtils.loadImageWithOptionalError(context, groupPosition == 0 ? R.mipmap.ic_home_menu_all
                : menu.getMenus().get(groupPosition).getMenuImg(), true, parentHolder.iconImg);

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_drawer_left_child, null);
            childHolder = new ChildViewHolder(convertView);
            convertView.setTag(childHolder);
        } else {
            childHolder = (ChildViewHolder) convertView.getTag();
        }
        // Both index lookups must be in range; unlike the count methods, this method has no guard.
        childHolder.nameText.setText(menu.getMenus().get(groupPosition).getSubMenu().get(childPosition).getMenuName());
        childHolder.countText.setText(menu.getMenus().get(groupPosition).getSubMenu().get(childPosition).getMatchNum() + "");
        return convertView;
    }

    public class ParentViewHolder implements ExpandStateListener {

        public RelativeLayout bgLayout;
        public TextView nameText;
        public TextView countText;
        public ImageView iconImg;

        public ParentViewHolder(View view) {
            bgLayout = (RelativeLayout) view.findViewById(R.id.bg);
            nameText = (TextView) view.findViewById(R.id.name_txt);
            countText = (TextView) view.findViewById(R.id.count_txt);
            iconImg = (ImageView) view.findViewById(R.id.icon_img);
        }

        @Override
        public void setExpanded(boolean expand) {
            if (expand) {
                bgLayout.setBackgroundResource(R.mipmap.bg_drawer_left_click);
            } else {
                bgLayout.setBackgroundResource(R.color.transparent);
            }
        }
    }

    public class ChildViewHolder implements ExpandStateListener {

        public TextView nameText;
        public TextView countText;
        public ImageView arrowImg;

        public ChildViewHolder(View view) {
            arrowImg = (ImageView) view.findViewById(R.id.arrow);
            nameText = (TextView) view.findViewById(R.id.name_txt);
            countText = (TextView) view.findViewById(R.id.count_txt);
        }

        @Override
        public void setExpanded(boolean expand) {
            if (expand) {
                arrowImg.setVisibility(View.VISIBLE);
                nameText.setTextColor(context.getResources().getColor(R.color.drawer_left_sub_choose_txt));
                countText.setTextColor(context.getResources().getColor(R.color.drawer_left_sub_choose_txt));
            } else {
                arrowImg.setVisibility(View.INVISIBLE);
                nameText.setTextColor(context.getResources().getColor(R.color.white));
                countText.setTextColor(context.getResources().getColor(R.color.white));
            }
        }
    }
}
