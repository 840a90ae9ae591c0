/*
 * RecyclerView adapter for live video rooms: each card shows the room name, host name, online
 * count and room cover. Two Glide corner transformations are built once in the constructor and
 * reused on every bind, rounding the cover's top corners and the background image's bottom
 * corners. The listener is handed to each holder when it is created, so setListener must come
 * first.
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
import com.renvalor.gjdj.bean.Video;
import com.renvalor.gjdj.util.DensityUtil;
import com.renvalor.gjdj.views.BaseRecycleView;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import java.util.List;

public class VideoAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<Video> videos;
    private BaseRecycleView.OnItemClickListener listener;

    private RoundedCornersTransformation topCorners, bottomCorners;
    private VideoHolder holder;

    public VideoAdapter(Context context) {
        this.context = context;
        // Uses a radius of 5 dp converted to pixels through DensityUtil and a margin of 0, applied
        // to the top corners only; bottomCorners below mirrors it for the bottom.
        topCorners = new RoundedCornersTransformation(DensityUtil.dp2px(context, 5.0F), 0, RoundedCornersTransformation.CornerType.TOP);
        bottomCorners = new RoundedCornersTransformation(DensityUtil.dp2px(context, 5.0F), 0, RoundedCornersTransformation.CornerType.BOTTOM);
    }

    public void setVideos(List<Video> videos) {
        this.videos = videos;
    }

    public void setListener(BaseRecycleView.OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating against the parent with attach set to false gives the row RecyclerView layout
        // params without adding it to the parent.
        return new VideoHolder(LayoutInflater.from(context).inflate(R.layout.item_video, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        holder = (VideoHolder) viewHolder;
        // Rewritten on every bind because holders are reused across rows.
        holder.position = position;
        holder.titleText.setText(videos.get(position).getRoom_info().getName());
        holder.authorText.setText(videos.get(position).getHost_info().getName());
        // Concatenation turns the count into text, since an int given to setText is read as a
        // resource id.
        holder.watchText.setText("" + videos.get(position).getOnline());
        // The fixed background drawable is loaded on each bind with rounded bottom corners.
        Glide.with(context).load(R.mipmap.bg_video).apply(RequestOptions.bitmapTransform(bottomCorners)).into(holder.bgImg);
        // The placeholder shows while the cover loads; Glide ties both loads to the adapter's
        // context.
        Glide.with(context).load(videos.get(position).getRoom_info().getCover()).apply(RequestOptions.bitmapTransform(topCorners).placeholder(R.mipmap.ic_img_fail)).into(holder.videoImg);
    }

    @Override
    public int getItemCount() {
        return videos == null ? 0 : videos.size();
    }

    private class VideoHolder extends BaseRecycleView.BaseViewHolder {

        private ImageView bgImg;
        private ImageView videoImg;
        private TextView titleText;
        private TextView watchText;
        private TextView authorText;

        public VideoHolder(View view) {
            super(view, listener);
            bgImg = (ImageView) view.findViewById(R.id.bg_img);
            videoImg = (ImageView) view.findViewById(R.id.video_img);
            titleText = (TextView) view.findViewById(R.id.title_txt);
            authorText = (TextView) view.findViewById(R.id.author_txt);
            watchText = (TextView) view.findViewById(R.id.watch_txt);
        }

    }

}
