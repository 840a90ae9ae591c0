/*
 * Plays a live stream in full screen from a Video that arrives as JSON in the "video" extra.
 * initViews picks the stream's HLS URL from the saved clarity, offers sd, hd and bd to the player
 * and starts playback. onSwitchClarity stores the user's pick in AppPreferences for the next
 * opening. A no-network prompt shows over the player when no connection is detected.
 */
package com.renvalor.gjdj.activity;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.nordenex.hpdj.R;
import com.renvalor.gjdj.base.AppPreferences;
import com.renvalor.gjdj.base.BaseActivity;
import com.renvalor.gjdj.bean.Video;
import com.renvalor.gjdj.util.NetworkUtil;

import tcking.github.com.giraffeplayer2.Clarity;
import tcking.github.com.giraffeplayer2.DefaultMediaController;
import tcking.github.com.giraffeplayer2.VideoInfo;
import tcking.github.com.giraffeplayer2.VideoView;

public class LiveActivity extends BaseActivity implements DefaultMediaController.OnSwitchClarityListener {

    private LinearLayout netPromptLayout;
    private ImageButton closeBtn;

    private Video video;

    @SuppressLint("NewApi")
    @Override
    protected void initParams() {
        // SDK above JELLY_BEAN and below KITKAT means API 17 and 18, which get only the fullscreen
        // flag. KITKAT and later also hide the navigation bar with sticky immersive mode, and
        // older versions set no flags.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
        setContentView(R.layout.activity_live);
    }

    @Override
    protected void initViews() {
        netPromptLayout = (LinearLayout) bindView(R.id.net_prompt_layout, true);
        closeBtn = (ImageButton) bindView(R.id.close_btn, true);
        String videoString = getIntent().getStringExtra("video");
        // The stream list must hold at least one entry; every URL below comes from the first one.
        video = Video.parseFromJson(videoString);

        int clarity = AppPreferences.getInstance().getLiveClarity();
        // sd is the default. A stored clarity of 2 selects hd, 3 selects bd, and any other value
        // keeps sd. Example: a stored 3 starts the bd URL, and all three options stay selectable.
        String videoUrl = video.getSteam().get(0).getDetails().getHls().getSd();
        if (clarity == 2)
            videoUrl = video.getSteam().get(0).getDetails().getHls().getHd();
        else if (clarity == 3)
            videoUrl = video.getSteam().get(0).getDetails().getHls().getBd();

        // The three Clarity entries are added in sd, hd, bd order, and setFullScreenOnly keeps the
        // player in full screen.
        VideoInfo option = new VideoInfo(Uri.parse(videoUrl))
                .setTitle(video.getRoom_info().getName())
                .setBgColor(getResources().getColor(R.color.black))
                .setShowTopBar(true)
                .setFullScreenOnly(true)
                .setClarity(clarity)
                .addClarity(new Clarity(getString(R.string.clarity_sd), video.getSteam().get(0).getDetails().getHls().getSd()))
                .addClarity(new Clarity(getString(R.string.clarity_hd), video.getSteam().get(0).getDetails().getHls().getHd()))
                .addClarity(new Clarity(getString(R.string.clarity_bd), video.getSteam().get(0).getDetails().getHls().getBd()));

        VideoView videoView = (VideoView) findViewById(R.id.video_view);
        videoView.videoInfo(option).setVideoPath(videoUrl).getPlayer().start();
        videoView.setSwitchClarityListener(this);
        // The fullscreen toggle is hidden because playback is full-screen only; the null check
        // covers a container that lacks that view.
        if (videoView.getContainer().findViewById(R.id.app_video_fullscreen) != null)
            videoView.getContainer().findViewById(R.id.app_video_fullscreen).setVisibility(View.INVISIBLE);
    }

    @Override
    protected void initListeners() {
        // With no network the no-network prompt shows. Either the close button or the prompt
        // itself dismisses it.
        if (NetworkUtil.getNetworkType(this) == NetworkUtil.NETWORK_NONE) netPromptLayout.setVisibility(View.VISIBLE);
        else netPromptLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.close_btn: {
                netPromptLayout.setVisibility(View.GONE);
                break;
            }
            case R.id.net_prompt_layout: {
                netPromptLayout.setVisibility(View.GONE);
                break;
            }
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onSwitchClarity(int index) {
        // The player's index is stored unchanged, and initViews reads it back as the clarity on
        // the next opening.
        AppPreferences.getInstance().setLiveClarity(index);
    }
}
