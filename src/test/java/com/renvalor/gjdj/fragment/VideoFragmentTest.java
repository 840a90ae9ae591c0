package com.renvalor.gjdj.fragment;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.nordenex.hpdj.R;
import com.renvalor.gjdj.AppTestBase;
import com.renvalor.gjdj.activity.HomeActivity;
import com.renvalor.gjdj.activity.LiveActivity;

import org.junit.Test;

import static com.renvalor.gjdj.fragment.HotFragmentTest.fragment;
import static com.renvalor.gjdj.fragment.HotFragmentTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class VideoFragmentTest extends AppTestBase {

    @Test
    public void roomsOfTheChosenGameShowInTwoColumnsAndOpenTheirStream() {
        HomeActivity home = openHome();
        home.findViewById(R.id.video_btn).performClick();
        View video = fragment(home, VideoFragment.class).getView();
        RecyclerView list = video.findViewById(R.id.video_list);
        // The count includes the load-more footer: three rooms plus the footer.
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        View first = row(list, 0);
        assertEquals("LPL春季赛 RNG vs EDG", text(first, R.id.title_txt));
        assertEquals("官方直播间", text(first, R.id.author_txt));
        // Watch counts show as the plain number, not shortened.
        assertEquals("128000", text(first, R.id.watch_txt));
        View second = row(list, 1);
        assertEquals("高端排位教学", text(second, R.id.title_txt));
        // The same top with the second row further right proves two columns.
        assertEquals(first.getTop(), second.getTop());
        assertTrue(second.getLeft() > first.getLeft());

        // a room that is off the air has no stream and opens nothing
        row(list, 2).performClick();
        assertNull(nextStarted(home));
        row(list, 0).performClick();
        Intent live = nextStarted(home);
        assertEquals(LiveActivity.class.getName(), live.getComponent().getClassName());
        assertTrue(live.getStringExtra("video").contains("live/101/sd.m3u8"));

        // the end of the grid asks for page 2, which is empty
        list.scrollBy(0, 2000);
        // Scrolling past the end asks for page 2. An empty page adds no rows and only turns the
        // footer to all loaded.
        waitFor(() -> row(list, 3).findViewById(R.id.already_all_txt).getVisibility() == View.VISIBLE);
        assertEquals(4, list.getAdapter().getItemCount());

        // another game replaces the rooms
        row(video.findViewById(R.id.news_menu_list), 2).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 3
                && "KPL春季赛 官方直播".equals(text(row(list, 0), R.id.title_txt)));
        assertEquals("巅峰赛上分", text(row(list, 1), R.id.title_txt));

        // a game whose rooms fail to load shows none of the old game's rooms
        server().failNext("api/live/list");
        row(video.findViewById(R.id.news_menu_list), 1).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 1);   // the footer only
        // a refresh still on its way when another game is chosen adds nothing to that game's rooms
        ((VideoFragment) fragment(home, VideoFragment.class)).onRefresh();
        row(video.findViewById(R.id.news_menu_list), 2).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 3
                && "KPL春季赛 官方直播".equals(text(row(list, 0), R.id.title_txt)));
        // Lets the stale refresh answer arrive. It must not be appended, so the count stays 3.
        settle();
        assertEquals(3, list.getAdapter().getItemCount());
    }
}
