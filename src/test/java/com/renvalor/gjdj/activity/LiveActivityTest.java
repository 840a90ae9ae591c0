/*
 * Opens the second room of the video page and checks its player. The player plays the stream for
 * the stored clarity, and the clarity button moves to the next clarity and saves it. With the
 * network reported as disconnected, a new room screen still loads the saved stream but shows the
 * network prompt, which the close button hides.
 */
package com.renvalor.gjdj.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.nordenex.hpdj.R;
import com.renvalor.gjdj.AppTestBase;
import com.renvalor.gjdj.base.AppPreferences;
import com.renvalor.gjdj.fragment.VideoFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import tcking.github.com.giraffeplayer2.VideoView;

import static com.renvalor.gjdj.fragment.HotFragmentTest.fragment;
import static com.renvalor.gjdj.fragment.HotFragmentTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LiveActivityTest extends AppTestBase {

    @Test
    public void roomPlaysTheSavedClaritySavesANewOneAndWarnsOffline() {
        // Clarity 2 is the stored choice, and the room plays its hd stream.
        AppPreferences.getInstance().setLiveClarity(2);
        HomeActivity home = openHome();
        home.findViewById(R.id.video_btn).performClick();
        // fragment and row are helpers shared from HotFragmentTest.
        RecyclerView list = fragment(home, VideoFragment.class).getView().findViewById(R.id.video_list);
        // Four rows are listed; row 1 leads to room 102, as the stream path below shows.
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        row(list, 1).performClick();
        Intent room = nextStarted(home);

        LiveActivity live = start(LiveActivity.class, room);
        VideoView player = live.findViewById(R.id.video_view);
        // The path is the server URL, then live, the room id and the file for the clarity.
        assertEquals(server().url() + "live/102/hd.m3u8", player.getVideoPath());
        assertTrue(player.getPlayer().isPlaying());
        assertEquals(View.GONE, live.findViewById(R.id.net_prompt_layout).getVisibility());
        // the clarity button turns HD to BD, which is kept for the next room
        View clarity = ((ViewGroup) player.getContainer()).getChildAt(1);
        assertEquals("高清", ((android.widget.TextView) clarity).getText().toString());
        clarity.performClick();
        // One click moves clarity 2 to 3, saves it in preferences and switches to the bd path.
        assertEquals(3, AppPreferences.getInstance().getLiveClarity());
        assertEquals(server().url() + "live/102/bd.m3u8", player.getVideoPath());

        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Robolectric's ConnectivityManager shadow now reports a disconnected Wi-Fi network as the
        // active one.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        // The same room intent is reused; the saved clarity 3 gives the bd path even offline.
        LiveActivity offline = start(LiveActivity.class, room);
        assertEquals(server().url() + "live/102/bd.m3u8", ((VideoView) offline.findViewById(R.id.video_view)).getVideoPath());
        View prompt = offline.findViewById(R.id.net_prompt_layout);
        assertEquals(View.VISIBLE, prompt.getVisibility());
        offline.findViewById(R.id.close_btn).performClick();
        assertEquals(View.GONE, prompt.getVisibility());
    }
}
