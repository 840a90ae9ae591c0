/*
 * Checks the settled-bets history opened from the self tab. The list is empty at first. Bets are
 * then placed and game 1001 is settled, and a refresh shows the first page with win and lose
 * icons, profits and team names. A load-more made to fail once is retried by scrolling again and
 * brings the last record.
 */
package com.renvalor.gjdj.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.nordenex.hpdj.R;
import com.renvalor.gjdj.AppTestBase;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class GuessHistroyActivityTest extends AppTestBase {

    /**
     * Returns the mipmap id the row's result icon was created from, as recorded by Robolectric's
     * drawable shadow.
     */
    private int resultIcon(RecyclerView list, int position) {
        ImageView icon = list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.result_img);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void settledBetsArePagedWithWinOrLoseIcon() {
        login(PHONE);
        HomeActivity home = openHome();
        GuessHistroyActivity history = start(GuessHistroyActivity.class, tapOnTab(home, R.id.self_btn, R.id.histroy_btn));
        View empty = history.findViewById(R.id.no_content_layout);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);

        // Ten losing bets, then one winning bet; the game is settled and the list pulled again.
        for (int i = 0; i < 11; i++) {
            // The first ten bets go on 100112 and the eleventh on 100111, which wins when the game
            // is settled with 100111 below.
            post("api/bet/place", "{\"detailId\":" + (i < 10 ? 100112 : 100111) + ",\"betAmount\":100}");
        }
        // This twelfth bet is not among the 11 that the settle call below reports, so it stays out
        // of the history.
        post("api/bet/place", "{\"detailId\":100211,\"betAmount\":100}");
        assertEquals(11, server().settleGame(1001, 100111));
        RecyclerView list = history.findViewById(R.id.histroy_list);
        history.onRefresh();
        // 11 items are the first ten records plus the load-more footer.
        waitFor(() -> list.getAdapter().getItemCount() == 11);
        settle();
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(R.mipmap.ic_histroy_win, resultIcon(list, 0));
        // Row 0 is the winning bet of 100, with a profit of 185; row 1 is a lost bet, shown with
        // profit 0.
        assertEquals("185", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.profit_txt));
        assertEquals("RNG VS EDG", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.vs_txt));
        assertEquals(R.mipmap.ic_histroy_lose, resultIcon(list, 1));
        assertEquals("0", text(list.findViewHolderForAdapterPosition(1).itemView, R.id.profit_txt));

        // A failed load-more asks for the same page again.
        server().failNext("api/bet/history");
        list.scrollBy(0, 100000);
        waitFor(() -> "服务器繁忙".equals(lastToast()));
        settle();
        list.scrollBy(0, -100000);
        list.scrollBy(0, 100000);
        // 12 items are all 11 settled records plus the footer.
        waitFor(() -> list.getAdapter().getItemCount() == 12);
    }
}
