/*
 * Checks that the message center loads messages a page at a time and starts paging over on
 * refresh. Bets on two details, with only game 1001 settled, give messages beyond those sent to
 * everyone. The first page shows ten rows plus a load-more footer, and scrolling fetches the rest
 * and shows an end footer. Settling the second game and refreshing then puts its message on top
 * with a fresh first page.
 */
package com.renvalor.gjdj.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.nordenex.hpdj.R;
import com.renvalor.gjdj.AppTestBase;

import org.junit.Test;

import static com.renvalor.gjdj.fragment.HotFragmentTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MsgCenterActivityTest extends AppTestBase {

    @Test
    public void messagesArePagedAndRefreshed() {
        login(PHONE);
        // eight settled bets leave eight messages besides the three for everyone: two pages of ten
        for (int i = 0; i < 8; i++) {
            post("api/bet/place", "{\"detailId\":100111,\"betAmount\":10}");
        }
        // This bet stays open until game 2001 is settled later, which gives the refresh a new
        // message to bring to the top.
        post("api/bet/place", "{\"detailId\":200111,\"betAmount\":10}");
        server().settleGame(1001, 100111);

        MsgCenterActivity activity = start(MsgCenterActivity.class);
        RecyclerView list = activity.findViewById(R.id.msg_list);
        // Eleven items are ten messages and one footer row, which is why the load-more layout is
        // looked for at position 10.
        waitFor(() -> list.getAdapter().getItemCount() == 11);
        View first = row(list, 0);
        assertEquals("竞猜结算", text(first, R.id.msg_title));
        assertEquals("RNG VS EDG 全场胜负：RNG 猜中，赢取 18 金豆", text(first, R.id.msg_content));
        assertTrue(text(first, R.id.msg_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals(View.VISIBLE, row(list, 10).findViewById(R.id.load_more_layout).getVisibility());

        row(list, 0);
        list.scrollBy(0, 5000);
        // Twelve items are all eleven messages, from eight bets plus three for everyone, with the
        // end footer at position 11.
        waitFor(() -> list.getAdapter().getItemCount() == 12);
        assertEquals("欢迎使用", text(row(list, 10), R.id.msg_title));
        assertEquals(View.VISIBLE, row(list, 11).findViewById(R.id.already_all_txt).getVisibility());

        // a new message shows on top after pulling to refresh, and paging starts over
        server().settleGame(2001);
        activity.onRefresh();
        // The count drops back to eleven, one page plus its footer, which shows the refresh
        // replaced the list rather than adding to it.
        waitFor(() -> list.getAdapter().getItemCount() == 11
                && text(row(list, 0), R.id.msg_content).startsWith("LGD VS Spirit"));
        assertEquals(View.VISIBLE, row(list, 10).findViewById(R.id.load_more_layout).getVisibility());
    }
}
