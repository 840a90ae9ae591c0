/*
 * Binds a list of News items into RecyclerView rows with a title, the number from getSort, a
 * relative publish time and a thumbnail with 5dp rounded corners. The list and the click listener
 * are both set from outside. setNewsList does not notify, so the caller must refresh the view
 * after calling it.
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.nordenex.hpdj.R;
import com.renvalor.gjdj.bean.News;
import com.renvalor.gjdj.util.DensityUtil;
import com.renvalor.gjdj.util.FormatUtils;
import com.renvalor.gjdj.views.BaseRecycleView;

import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class NewsListAdapter extends RecyclerView.Adapter {

    private List<News> newsList;
    private Context context;

    /**
     * Built once in the constructor and reused for every thumbnail load.
     */
    private RoundedCornersTransformation roundedCorners;
    private NewsHolder holder;

    private BaseRecycleView.OnItemClickListener listener;

    public NewsListAdapter(Context context) {
        this.context = context;
        roundedCorners = new RoundedCornersTransformation(DensityUtil.dip2px(context, 5.0F), 0);
    }

    /**
     * Stores the list reference only; getItemCount treats null as an empty list.
     */
    public void setNewsList(List<News> newsList) {
        this.newsList = newsList;
    }

    public void setOnItemClickListener(BaseRecycleView.OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with a null root drops the root layout parameters of item_news. The holder
        // gets the listener that is current now, so set the listener before rows are built.
        return new NewsHolder(LayoutInflater.from(context).inflate(R.layout.item_news, null));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder h, int position) {

        holder = (NewsHolder) h;
        // Keeps the bound row index on the holder, which also holds the listener it was given.
        holder.position = position;

        holder.titleTxt.setText(newsList.get(position).getTitle());
        // Concatenating with "" hands setText text; a bare int passed to setText would be looked
        // up as a string resource.
        holder.watchTxt.setText(newsList.get(position).getSort() + "");
        holder.timeTxt.setText(FormatUtils.formatRelativeTime(newsList.get(position).getPublish_date()));

        // The placeholder shows until the thumbnail loads, and the rounded corners are applied to
        // the loaded bitmap.
        Glide.with(context).load(newsList.get(position).getThumb()).apply(RequestOptions.bitmapTransform(roundedCorners).placeholder(R.mipmap.ic_img_fail)).into(holder.thumbImg);

    }

    @Override
    public int getItemCount() {
        return newsList == null ? 0 : newsList.size();
    }

    private class NewsHolder extends BaseRecycleView.BaseViewHolder {

        private ImageView thumbImg;
        private TextView titleTxt;
        private TextView watchTxt;
        private TextView timeTxt;

        public NewsHolder(View convertView) {
            super(convertView, listener);

            thumbImg = (ImageView) convertView.findViewById(R.id.news_img);
            titleTxt = (TextView) convertView.findViewById(R.id.title_txt);
            watchTxt = (TextView) convertView.findViewById(R.id.watch_txt);
            timeTxt = (TextView) convertView.findViewById(R.id.time_txt);

        }
    }
}
