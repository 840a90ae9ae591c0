/*
 * Checks the bet slip page of Home: its empty state, the list of open bets read ten per page plus
 * a footer row, and the reload after a bet is placed from the guess tab. It also covers a
 * load-more that fails once and is retried, and refreshes that restart from page one. Bets are
 * placed on the server directly through betOnServer, plus one through the dialog so the newest row
 * has known values.
 */
package com.renvalor.gjdj.fragment;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.nordenex.hpdj.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;

public class BettingFragmentTest extends GuessBoardTestBase {

    @Test
    public void betSlipShowsOpenBetsPagedAndReloadsAfterABet() {
        login(PHONE);
        openBoard();
        home.findViewById(R.id.bet_btn).performClick();
        View page = betSlip().getView();
        RecyclerView list = page.findViewById(R.id.bet_list);
        waitFor(() -> page.findViewById(R.id.no_content_layout).getVisibility() == View.VISIBLE);
        assertEquals(1, list.getAdapter().getItemCount());   // the footer only

        // Eleven server bets plus the dialog bet make twelve: ten fill page 1 and two are left for
        // page 2.
        for (int i = 0; i < 11; i++) {
            betOnServer(100211, 10);
        }
        home.findViewById(R.id.guess_btn).performClick();
        settle();
        row(1).findViewById(R.id.bet_a_btn).performClick();   // all: PSG-Tundra first, then RNG-EDG
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_1000).performClick();
        dialog.findViewById(R.id.bet_btn).performClick();
        waitFor(() -> dialog.findViewById(R.id.bet_suc_btn).getVisibility() == View.VISIBLE);
        dialog.findViewById(R.id.bet_suc_btn).performClick();

        home.findViewById(R.id.bet_btn).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 11);   // 10 bets and the footer
        settle();
        assertEquals(View.GONE, page.findViewById(R.id.no_content_layout).getVisibility());
        // The dialog bet, placed last, is listed first, so the slip orders bets newest first.
        View newest = list.getChildAt(0);
        assertEquals("RNG VS EDG", text(newest, R.id.vs_txt));
        assertEquals("全场胜负", text(newest, R.id.title_txt));
        assertEquals("@1.85", text(newest, R.id.odds_txt));
        assertEquals("1000", text(newest, R.id.gold_txt));

        server().failNext("api/bet/list");   // page 2 fails once; the next load-more asks for it again
        list.scrollBy(0, 20000);
        settle();
        // After the failed request, the list still holds page 1 and the footer.
        assertEquals(11, list.getAdapter().getItemCount());
        // Scrolling back up and down again triggers another load-more, which now adds the two
        // remaining bets: 12 bets plus the footer make 13.
        list.scrollBy(0, -500);
        list.scrollBy(0, 20000);
        waitFor(() -> list.getAdapter().getItemCount() == 13);
        list.scrollToPosition(12);
        settle();
        assertEquals(View.VISIBLE, page.findViewById(R.id.already_all_txt).getVisibility());

        // a refresh while page 2 is on its way starts again from page 1 alone
        betSlip().onRefresh();
        waitFor(() -> list.getAdapter().getItemCount() == 11);
        list.scrollBy(0, -500);
        list.scrollBy(0, 20000);
        // This refresh is sent while the load-more started just above may still be running; the
        // list must end at page 1 alone, 11 items, even after settle lets that reply arrive.
        betSlip().onRefresh();
        waitFor(() -> list.getAdapter().getItemCount() == 11);
        settle();
        assertEquals(11, list.getAdapter().getItemCount());
    }

    /**
     * Looks up the bet slip among Home's fragments and fails the test if the page was never added.
     */
    private BettingFragment betSlip() {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof BettingFragment) {
                return (BettingFragment) f;
            }
        }
        throw new AssertionError("no bet slip page");
    }
}
