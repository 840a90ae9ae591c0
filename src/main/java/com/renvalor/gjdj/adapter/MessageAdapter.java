/*
 * Binds a list of Message beans to RecyclerView rows. onCreateViewHolder inflates item_message
 * into a MessageHolder, and onBindViewHolder fills that holder's three text views from the message
 * at the bound position. The list given to setData is read at bind time, so whoever replaces or
 * edits it must notify the adapter.
 */
package com.renvalor.gjdj.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordenex.hpdj.R;
import com.renvalor.gjdj.bean.Message;
import com.renvalor.gjdj.util.FormatUtils;
import com.renvalor.gjdj.views.BaseRecycleView;

import java.util.List;

/**
 * Message center list: title, content and send time of each message. setData keeps the given
 * list without refreshing the view.
 */
public class MessageAdapter extends RecyclerView.Adapter {

    private List<Message> messages;
    private Context context;
    /**
     * Holds only the most recently bound holder; each bind overwrites it.
     */
    private MessageHolder holder;

    public MessageAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<Message> messages) {
        this.messages = messages;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself, while parent still
        // supplies the layout params.
        return new MessageHolder(LayoutInflater.from(context).inflate(R.layout.item_message, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        holder = (MessageHolder) viewHolder;
        holder.position = position;
        holder.titleText.setText(messages.get(position).getTitle());
        holder.contentText.setText(messages.get(position).getContent());
        // The raw long time goes through FormatUtils.formatDateTime for display.
        holder.timeText.setText(FormatUtils.formatDateTime(messages.get(position).getTime()));
    }

    @Override
    public int getItemCount() {
        // A null list, as before any setData call, shows zero rows instead of throwing.
        return messages == null ? 0 : messages.size();
    }

    private class MessageHolder extends BaseRecycleView.BaseViewHolder {

        private TextView titleText;
        private TextView contentText;
        private TextView timeText;

        public MessageHolder(View view) {
            // Messages are only read, so taps go nowhere.
            super(view, null);
            // These ids must exist in item_message, or findViewById returns null and the first
            // setText in onBindViewHolder throws.
            titleText = (TextView) view.findViewById(R.id.msg_title);
            contentText = (TextView) view.findViewById(R.id.msg_content);
            timeText = (TextView) view.findViewById(R.id.msg_time);
        }
    }
}
