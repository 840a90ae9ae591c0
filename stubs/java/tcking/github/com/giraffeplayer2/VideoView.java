/*
 * Imitates the player view. videoInfo copies the title, background colour and current clarity name
 * into plain views and keeps the uri as the path. Tapping the clarity label moves the picked index
 * through the list, wrapping back to 1, and tells the listener.
 */
package tcking.github.com.giraffeplayer2;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordenex.hpdj.R;

/**
 * Stand-in for the video player library, which no registry here serves: the video view. It
 * renders no video; it shows the title, a clarity button that turns to the next clarity when
 * tapped (telling the listener), and a fullscreen button, and keeps the url that would play.
 */
public class VideoView extends FrameLayout {
    private final FrameLayout container;
    private final TextView titleView;
    private final TextView clarityView;
    private final GiraffePlayer player = new GiraffePlayer();
    private VideoInfo videoInfo;
    private String videoPath;
    private DefaultMediaController.OnSwitchClarityListener switchClarityListener;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        container = new FrameLayout(context);
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        container.addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));
        clarityView = new TextView(context);
        clarityView.setTextColor(Color.WHITE);
        container.addView(clarityView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT));
        clarityView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoInfo != null && !videoInfo.clarities.isEmpty()) {
                    int current = videoInfo.clarities.indexOf(clarityEntry(videoInfo.clarity)) + 1;
                    switchClarity(current < videoInfo.clarities.size() ? current + 1 : 1);
                }
            }
        });
        ImageView fullscreenView = new ImageView(context);
        fullscreenView.setId(R.id.app_video_fullscreen);
        container.addView(fullscreenView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
    }

    public VideoView videoInfo(VideoInfo videoInfo) {
        this.videoInfo = videoInfo;
        setBackgroundColor(videoInfo.bgColor);
        titleView.setText(videoInfo.title);
        titleView.setVisibility(videoInfo.showTopBar ? VISIBLE : GONE);
        clarityView.setText(clarityEntry(videoInfo.clarity) != null ? clarityEntry(videoInfo.clarity).name : "");
        videoPath = videoInfo.uri != null ? videoInfo.uri.toString() : null;
        return this;
    }

    /** Sets the url to play. */
    public VideoView setVideoPath(String path) {
        videoPath = path;
        return this;
    }

    /**
     * Unlike the library, whose player plays the loaded video, the player handed out here only
     * records that start was called.
     */
    public GiraffePlayer getPlayer() {
        return player;
    }

    public void setSwitchClarityListener(DefaultMediaController.OnSwitchClarityListener listener) {
        switchClarityListener = listener;
    }

    public ViewGroup getContainer() {
        return container;
    }

    /** The url that would play. */
    public String getVideoPath() {
        return videoPath;
    }

    /** The entry of a clarity counted from 1; an unknown one is the first entry. */
    private Clarity clarityEntry(int index) {
        if (videoInfo.clarities.isEmpty()) {
            return null;
        }
        return index >= 1 && index <= videoInfo.clarities.size() ? videoInfo.clarities.get(index - 1) : videoInfo.clarities.get(0);
    }

    private void switchClarity(int index) {
        videoInfo.clarity = index;
        videoPath = clarityEntry(index).url;
        clarityView.setText(clarityEntry(index).name);
        if (switchClarityListener != null) {
            switchClarityListener.onSwitchClarity(index);
        }
    }
}
