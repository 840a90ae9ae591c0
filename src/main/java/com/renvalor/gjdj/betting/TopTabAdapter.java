/*
 * Shows tabs from a Gson JsonArray whose elements are objects with a string "name", and makes the
 * flag of the tab at selectedPosition visible. setTabs and setSelectedPosition only store values,
 * so the caller must refresh the view for a change to show.
 */
package com.renvalor.gjdj.betting;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.nordenex.hpdj.R;
import com.renvalor.gjdj.views.BaseRecycleView;
import com.renvalor.gjdj.views.RoundLayout;

public class TopTabAdapter extends RecyclerView.Adapter {

    private JsonArray tabs;
    private Context context;
    private int selectedPosition = 0;

    private TabHolder holder;
    private BaseRecycleView.OnItemClickListener listener;

    public TopTabAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(BaseRecycleView.OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with the parent and false keeps the layout parameters of item_topbar_hot
        // without attaching the view to the parent.
        return new TabHolder(LayoutInflater.from(context).inflate(R.layout.item_topbar_hot, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        holder = (TabHolder) viewHolder;
        holder.position = position;

        // Each element must be an object with a "name" member; otherwise the Gson accessors or the
        // lookup fail here.
        holder.nameTxt.setText(tabs.get(position).getAsJsonObject().get("name").getAsString());

        if (position == selectedPosition) {
            holder.flag.setVisibility(View.VISIBLE);
        }else {
            // INVISIBLE keeps the flag's space, so tab sizes do not change with the selection.
            holder.flag.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        return tabs == null ? 0 : tabs.size();
    }

    private class TabHolder extends BaseRecycleView.BaseViewHolder {

        private TextView nameTxt;
        private RoundLayout flag;

        public TabHolder(View convertView) {

            // The listener current at creation is passed in, so setOnItemClickListener must run
            // before rows are built.
            super(convertView, listener);

            nameTxt = (TextView) convertView.findViewById(R.id.name_txt);
            flag = (RoundLayout) convertView.findViewById(R.id.flag);
        }
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    public void setTabs(JsonArray tabs) {
        this.tabs = tabs;
    }
}
