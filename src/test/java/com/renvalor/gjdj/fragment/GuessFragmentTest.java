/*
 * Covers the guess board on Home: loading menus and games after an offline start, and the play
 * types a tap on a game shows. It also covers the timed polls that merge new odds, drop or close
 * games by state, and refresh the gold. A 5000 ms pass is what the tests use to trigger an odds
 * poll, and a 60000 ms pass to trigger a state and gold poll. The later tests feed edited game
 * data straight into the adapters. They check that missing odds, unknown gold and a destroyed
 * board bring no dialog, no parse-error toast and no request left running.
 */
package com.renvalor.gjdj.fragment;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.lzy.okgo.OkGo;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nordenex.hpdj.R;
import com.renvalor.gjdj.activity.HomeActivity;
import com.renvalor.gjdj.bean.game.GameModel;
import com.renvalor.gjdj.betting.GameExpandAdapter;
import com.renvalor.gjdj.betting.PlayTypeListAdapter;
import com.renvalor.gjdj.dialog.GuessDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GuessFragmentTest extends GuessBoardTestBase {

    @Test
    public void boardShowsMenusGamesOddsStatesAndGold() {
        login(PHONE);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connected network info is kept so it can be restored before the retry.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);   // the menus cannot load: the fail view shows
        home = start(HomeActivity.class);
        View failView = home.findViewById(R.id.load_fail_layout);
        waitFor(() -> failView.getVisibility() == View.VISIBLE);

        shadowOf(cm).setActiveNetworkInfo(online);
        passTime(1000);
        // Tapping the fail view retries the menu load now that the network is back.
        failView.performClick();
        strip = home.findViewById(R.id.menu_list);
        board = home.findViewById(R.id.detail_list);
        ListView drawer = home.findViewById(R.id.main_left_drawer_layout).findViewById(R.id.list_view);
        waitFor(() -> strip.getChildCount() == 4 && board.getCount() == 7);   // 6 games + footer
        assertEquals(View.GONE, failView.getVisibility());
        assertEquals("全部", text(strip.getChildAt(0), R.id.name_txt));
        assertEquals("英雄联盟", text(strip.getChildAt(1), R.id.name_txt));
        assertEquals("全部", text(row(drawer, 1), R.id.name_txt));   // after the drawer's top bar
        waitFor(() -> text(home, R.id.gold_txt).equals("50000"));

        // Choosing the second menu limits the board to its three games plus the footer.
        strip.getChildAt(1).performClick();
        waitFor(() -> board.getCount() == 4);
        View first = row(0);
        assertEquals("RNG", text(first, R.id.title_a_txt));
        assertEquals("1.85", text(first, R.id.bet_a_btn));
        // Rows start collapsed; performItemClick acts as a tap on the row and expands it.
        assertEquals(View.GONE, first.findViewById(R.id.expandlistview_children_layout).getVisibility());
        board.performItemClick(first, 0, 0);   // a tap opens the game's play types
        settle();
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.expandlistview_children_layout).getVisibility());
        ListView playTypes = row(0).findViewById(R.id.list_view);
        assertEquals("第一局一血", text(playTypes.getChildAt(1), R.id.name_txt));

        server().changeOdds(100111, 2.05);
        passTime(5000);
        // After the 5000 ms poll, the RNG row's button shows the new odds with two decimals.
        waitFor(() -> text(row(0), R.id.bet_a_btn).equals("2.05"));

        server().setGameState(1003, 3);   // settled: T1-GEN leaves the board
        betOnServer(100211, 500);         // gold spent elsewhere shows at the next gold poll
        passTime(60000);
        // The settled game leaves two games plus the footer, and the server bet made elsewhere
        // shows as 50000 − 500 = 49500 gold.
        waitFor(() -> board.getCount() == 3 && text(home, R.id.gold_txt).equals("49500"));
        // JDG moves up to row 1 once T1-GEN is gone.
        assertEquals("JDG", text(row(1), R.id.title_a_txt));
    }

    /**
     * Three odds changes on different games and play types must each land only in the cells with
     * the same detail id, while neighbouring cells keep their served odds.
     */
    @Test
    public void oddsPollMergesIntoBothListsOfTheRightGame() {
        login(PHONE);
        openBoard();
        strip.getChildAt(1).performClick();   // 英雄联盟: RNG-EDG, T1-GEN, JDG-TES
        waitFor(() -> board.getCount() == 4);
        // RNG's row is expanded so its play type cells exist for the checks below.
        board.performItemClick(row(0), 0, 0);
        server().changeOdds(100111, 2.05);   // RNG, main play type: row and first play type
        server().changeOdds(100122, 2.3);    // EDG, second play type only
        server().changeOdds(100212, 2.5);    // TES of the third row
        passTime(5000);
        waitFor(() -> text(row(0), R.id.bet_a_btn).equals("2.05"));
        View rng = row(0);
        assertEquals("1.95", text(rng, R.id.bet_b_btn));
        assertEquals("2.05", text(cell(rng, 0, 0), R.id.odds_txt));
        assertEquals("1.95", text(cell(rng, 0, 1), R.id.odds_txt));
        assertEquals("1.80", text(cell(rng, 1, 0), R.id.odds_txt));
        assertEquals("2.30", text(cell(rng, 1, 1), R.id.odds_txt));
        // T1-GEN's row keeps 1.72, so a change to another game was not applied to it.
        assertEquals("1.72", text(row(1), R.id.bet_a_btn));
        assertEquals("2.50", text(row(2), R.id.bet_b_btn));
    }

    /**
     * On the all menu, game 1001 (RNG) is set to state 2 and stays closed, 1003 is set to state 3
     * and leaves the board, and play type 10022 at state 2 closes only JDG's second play type.
     */
    @Test
    public void statePollDropsSettledGamesAndClosesTheOthers() {
        login(PHONE);
        openBoard();   // all: PSG-Tundra (closed), RNG, T1, LGD, AG, JDG
        // PSG-Tundra starts closed, so its close image already shows.
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.game_close_img).getVisibility());
        server().setGameState(1001, 2);
        server().setGameState(1003, 3);
        server().setPlayTypeState(10022, 2);
        passTime(60000);
        waitFor(() -> board.getCount() == 6);
        View rng = row(1);
        assertEquals("RNG", text(rng, R.id.title_a_txt));
        assertEquals(View.VISIBLE, rng.findViewById(R.id.game_close_img).getVisibility());
        rng.findViewById(R.id.bet_a_btn).performClick();
        // A closed game's odds button shows a toast instead of the dialog.
        assertEquals("已封盘，无法投注", lastToast());
        View jdg = row(4);
        assertEquals("JDG", text(jdg, R.id.title_a_txt));
        assertEquals(View.GONE, jdg.findViewById(R.id.game_close_img).getVisibility());
        // Position and id 4 make performItemClick expand the JDG row.
        board.performItemClick(jdg, 4, 4);
        settle();
        // Toasts are cleared so a null lastToast proves the open play type showed none.
        ShadowToast.reset();
        cell(row(4), 0, 0).performClick();   // 全场胜负 still open: the bet dialog opens
        assertEquals(null, lastToast());
        assertTrue(ShadowDialog.getLatestDialog() instanceof GuessDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        cell(row(4), 1, 0).performClick();   // 比分 closed
        assertEquals("已封盘，无法投注", lastToast());
    }

    /**
     * Fetches the served all-menu page, removes RNG's main play type and the details of its second
     * play type, and drops one of T1's main details. The result is then loaded straight into the
     * board adapter.
     */
    @Test
    public void gameWithoutMainOddsShowsZeroAndOpensNoBet() {
        login(PHONE);
        openBoard();   // all: PSG-Tundra (closed), RNG, T1, ...
        JsonObject data = new JsonParser().parse(post("api/game/list", "{\"menuId\":-1,\"menuType\":1,\"page\":1,\"size\":10}"))
                .getAsJsonObject().getAsJsonObject("data");
        String served = data.toString();
        JsonObject rng = data.getAsJsonArray("gameList").get(1).getAsJsonObject();
        JsonObject t1 = data.getAsJsonArray("gameList").get(2).getAsJsonObject();
        rng.remove("mainPlayType");
        rng.getAsJsonArray("playTypeList").get(1).getAsJsonObject().add("playTypeDetailList", new JsonArray());
        t1.getAsJsonObject("mainPlayType").getAsJsonArray("playTypeDetailList").remove(1);
        GameExpandAdapter adapter = (GameExpandAdapter) ((HeaderViewListAdapter) board.getAdapter()).getWrappedAdapter();
        adapter.setGameModel(GameModel.parseFromJson(data.toString()));
        adapter.notifyDataSetChanged();
        // T1's main play type no longer has the detail behind its B button, so the button reads 0.
        assertEquals("0", text(row(2), R.id.bet_b_btn));   // not the odds the row showed before

        row(1).findViewById(R.id.bet_a_btn).performClick();
        row(2).findViewById(R.id.bet_b_btn).performClick();
        // Neither the RNG button without a main play type nor the zero T1 button opens a dialog,
        // and the T1 button keeps its normal background.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(R.drawable.selector_top_prob_btn,
                shadowOf(row(2).findViewById(R.id.bet_b_btn).getBackground()).getCreatedFromResId());

        // a play type row reused for one without details keeps none of the old cells
        PlayTypeListAdapter playTypes = new PlayTypeListAdapter(home);
        // The second play type's view is first built with its served details, so the view passed
        // back in already holds cells.
        playTypes.setData("RNG VS EDG", GameModel.parseFromJson(served).getGameList().get(1).getPlayTypeList());
        View reused = playTypes.getView(1, null, board);
        playTypes.setData("RNG VS EDG", GameModel.parseFromJson(data.toString()).getGameList().get(1).getPlayTypeList());
        playTypes.getView(1, reused, board);
        assertEquals(0, ((GridView) reused.findViewById(R.id.bet_grid)).getAdapter().getCount());
    }

    @Test
    public void beforeTheUserIsStoredAllInAndTheGoldRefreshDoNotFail() {
        login(PHONE);
        server().failNext("api/user/info");   // tried again only a second later
        // Home is built directly instead of through openBoard, whose wait needs the stored user
        // that the failed call does not supply.
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        board = home.findViewById(R.id.detail_list);
        waitFor(() -> board.getCount() == 7);
        row(1).findViewById(R.id.bet_a_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_all).performClick();   // no gold known yet
        // All-in with no known balance leaves the field empty.
        assertEquals("", ((EditText) dialog.findViewById(R.id.input_txt)).getText().toString());

        ShadowToast.reset();
        dialog.findViewById(R.id.btn_1000).performClick();
        dialog.findViewById(R.id.bet_btn).performClick();   // a bet refreshes the gold at once
        waitFor(() -> dialog.findViewById(R.id.bet_suc_btn).getVisibility() == View.VISIBLE);
        settle();
        // The gold refresh after the bet shows no parse-error toast while no user is stored, and
        // the label keeps its loading text.
        assertFalse(ShadowToast.showedToast("数据解析错误"));
        assertEquals("获取中…", text(home, R.id.gold_txt));
    }

    @Test
    public void tickersStopWhenTheBoardIsDestroyed() {
        login(PHONE);
        openBoard();
        // The lifecycle is run down to destroy so the board's tickers reach their stop path before
        // time passes.
        controller.pause().stop().destroy();
        ShadowToast.reset();
        passTime(300000);   // menus, gold, state and odds would all be asked for again
        // Both running and queued OkGo calls must drop to zero, so any request a tick still sent
        // has finished before the toast check.
        waitFor(() -> OkGo.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0
                && OkGo.getInstance().getOkHttpClient().dispatcher().queuedCallsCount() == 0);
        settle();
        assertFalse(ShadowToast.showedToast("数据解析错误"));   // as a menu reply on the gone board
    }
}
