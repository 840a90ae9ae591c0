package com.renvalor.gjdj.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.nordenex.hpdj.R;
import com.renvalor.gjdj.AppTestBase;
import com.renvalor.gjdj.activity.HomeActivity;
import com.renvalor.gjdj.base.AppPreferences;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/** Steps shared by the guess board tests: Home on the guess tab, its rows and odds cells. */
public abstract class GuessBoardTestBase extends AppTestBase {
    protected ActivityController<HomeActivity> controller;
    protected HomeActivity home;
    protected RecyclerView strip;
    protected ListView board;

    /** Opens Home and waits for the menus and the games of "all" (and the user when logged in). */
    protected HomeActivity openBoard() {
        // setup() drives the activity through create, start and resume.
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        strip = home.findViewById(R.id.menu_list);
        board = home.findViewById(R.id.detail_list);
        // The user is waited for only when logged in, because logged out no user ever arrives.
        waitFor(() -> strip.getChildCount() == 4 && board.getCount() == 7   // 6 games and the footer
                && (!AppPreferences.getInstance().isLoggedIn(false) || AppPreferences.getInstance().getUser() != null));
        return home;
    }

    /** Scrolls the list to the row as a user would and returns its view. */
    protected View row(ListView list, int position) {
        // The selection only takes effect after a layout pass, so settle() runs first. The child
        // index is relative to the first visible row, and the result is null if the row is not on
        // screen.
        list.setSelection(position);
        settle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    protected View row(int position) {
        return row(board, position);
    }

    /** The odds button of a detail in the play type list of an expanded game row. */
    protected View cell(View gameRow, int playType, int detail) {
        ListView playTypes = gameRow.findViewById(R.id.list_view);
        // playType picks a row of the nested play type list, and detail picks a cell of that row's
        // grid. Both exist only once the game row is expanded and laid out.
        return ((ViewGroup) playTypes.getChildAt(playType).findViewById(R.id.bet_grid)).getChildAt(detail)
                .findViewById(R.id.bet_btn);
    }

    /** Places a bet on the server as another device of the logged-in user would. */
    protected void betOnServer(long detailId, long amount) {
        try {
            // The header is built as "type token", the same way the app sends it. This needs a
            // login; without one getAuthToken is null and the test fails.
            Request request = new Request.Builder().url(server().url() + "api/bet/place")
                    .header("Authorization", AppPreferences.getInstance().getAuthToken().getTokenType() + " "
                            + AppPreferences.getInstance().getAuthToken().getToken())
                    .post(RequestBody.create(MediaType.parse("application/json"),
                            "{\"detailId\":" + detailId + ",\"betAmount\":" + amount + "}")).build();
            // execute() is synchronous, so the bet is on the server when this returns. The reply's
            // status is not checked.
            new OkHttpClient().newCall(request).execute().close();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
