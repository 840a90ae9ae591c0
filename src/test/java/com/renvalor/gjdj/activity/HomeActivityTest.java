/*
 * Exercises the home screen's five pages, which are kept as added fragments with one shown at a
 * time. One test walks the tabs, the login gate on the bet tab, the drawer that only the guess
 * page leaves unlocked, and the two-press exit. Another opens home under several combinations of
 * the guess and bet switch flags, both preloaded and fetched. A third makes user info fail
 * repeatedly and checks that repeated resumes still lead to a single retry.
 */
package com.renvalor.gjdj.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;

import com.nordenex.hpdj.R;
import com.renvalor.gjdj.AppTestBase;
import com.renvalor.gjdj.base.AppPreferences;
import com.renvalor.gjdj.base.BaseFragment;
import com.renvalor.gjdj.bean.SystemParams;
import com.renvalor.gjdj.config.ExitHelper;
import com.renvalor.gjdj.fragment.BettingFragment;
import com.renvalor.gjdj.fragment.GuessFragment;
import com.renvalor.gjdj.fragment.HotFragment;
import com.renvalor.gjdj.fragment.SelfFragment;
import com.renvalor.gjdj.fragment.VideoFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class HomeActivityTest extends AppTestBase {

    /** The one page of the five that is shown; the others are added and hidden. */
    private Class<?> shownPage(HomeActivity home) {
        Class<?> shown = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof BaseFragment && !f.isHidden()) {
                // Fails as soon as a second visible BaseFragment turns up, so at most one page may
                // be shown.
                assertEquals(null, shown);
                shown = f.getClass();
            }
        }
        // Null when every page is hidden.
        return shown;
    }

    private int lockMode(HomeActivity home) {
        // Lock mode of the start-edge drawer, which decides whether it can be swiped open.
        return ((DrawerLayout) home.findViewById(R.id.drawer_layout)).getDrawerLockMode(Gravity.START);
    }

    /** Lets the drawer's slide run to its end, as drawing the frames would. */
    private void slide(DrawerLayout drawer) {
        // Moving the clock forward and then calling computeScroll brings the drawer's scroller to
        // the end of its animation.
        passTime(1000);
        drawer.computeScroll();
        settle();
    }

    @Test
    public void tabsSwitchBetNeedsLoginDrawerAndBackToExit() throws Exception {
        HomeActivity home = start(HomeActivity.class);
        // A non-empty customer QQ shows that the system params loaded on start have arrived.
        waitFor(() -> AppPreferences.getInstance().getSystemParams().getCustomerQq().length() > 0);
        settle();
        assertEquals(GuessFragment.class, shownPage(home));
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, lockMode(home));

        // Logged out, the bet tab shows a toast and starts the login screen, and the page does not
        // change.
        home.findViewById(R.id.bet_btn).performClick();
        settle();
        assertEquals("请先登录", lastToast());
        assertEquals(LoginActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        assertEquals(GuessFragment.class, shownPage(home));

        int[] tabs = {R.id.hot_btn, R.id.video_btn, R.id.self_btn, R.id.guess_btn};
        Class<?>[] pages = {HotFragment.class, VideoFragment.class, SelfFragment.class, GuessFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            home.findViewById(tabs[i]).performClick();
            settle();
            assertEquals(pages[i], shownPage(home));
            // Hot, video and self lock the drawer closed; back on guess it is unlocked again.
            assertEquals(i < 3 ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED, lockMode(home));
        }
        login(PHONE);
        // After login the same tab shows the betting page.
        home.findViewById(R.id.bet_btn).performClick();
        settle();
        assertEquals(BettingFragment.class, shownPage(home));

        // The drawer opens from the guess page's top bar; back then only closes it.
        home.findViewById(R.id.guess_btn).performClick();
        settle();
        // Finds the guess page among the fragments and taps the left button of its top bar.
        home.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof GuessFragment)
                .findFirst().get().getView().findViewById(R.id.left_view).performClick();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        // ExitHelper keeps the last back press in a static field, which outlives earlier tests.
        Field last = ExitHelper.class.getDeclaredField("lastPressTime");
        last.setAccessible(true);
        last.set(null, 0L);
        home.onBackPressed();
        slide(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertFalse(home.isFinishing());

        // With the drawer closed, the first press only shows the exit toast. A press 2100 ms later
        // counts as a new first press, so the screen stays open. A press 1000 ms after that falls
        // within the window and finishes it.
        home.onBackPressed();
        assertEquals("再按一次退出程序", lastToast());
        passTime(2100);
        home.onBackPressed();
        assertFalse(home.isFinishing());
        passTime(1000);
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    /** Opens Home with the switch flags either loaded before (by LoadingActivity) or answered by the server. */
    private HomeActivity home(int betPage, int betOrderPage, boolean loaded) {
        // When loaded, the flags are stored as LoadingActivity would store them and the get_system
        // extra says so; otherwise they are set on the server for home to fetch.
        if (loaded) {
            AppPreferences.getInstance().setSystemParams(SystemParams.parseFromJson("{\"switchModel\":{\"betPage\":"
                    + betPage + ",\"betOrderPage\":" + betOrderPage + "}}"));
        } else {
            server().setSystemParam("betPage", betPage);
            server().setSystemParam("betOrderPage", betOrderPage);
        }
        HomeActivity home = start(HomeActivity.class, new Intent().putExtra("get_system", loaded));
        // Waits until the stored flags match in either case, so the tab layout reflects them.
        waitFor(() -> AppPreferences.getInstance().getSystemParams().getSwitchModel().getBetPage() == betPage
                && AppPreferences.getInstance().getSystemParams().getSwitchModel().getBetOrderPage() == betOrderPage);
        settle();
        return home;
    }

    private void assertTabs(HomeActivity home, int guess, int bet, Class<?> page) {
        assertEquals(guess, home.findViewById(R.id.guess_btn).getVisibility());
        assertEquals(bet, home.findViewById(R.id.bet_btn).getVisibility());
        assertEquals(page, shownPage(home));
    }

    @Test
    public void tabsFollowTheSwitchModel() {
        // Flags known at start: a start with nothing picked lands on guess, or on hot when guess is off.
        assertTabs(home(0, 0, true), View.GONE, View.GONE, HotFragment.class);
        // With both flags on, both tabs show and the default guess page stays.
        assertTabs(home(1, 1, true), View.VISIBLE, View.VISIBLE, GuessFragment.class);
        // Flags answered after guess was picked: a hidden current tab moves to hot, a visible one stays.
        assertTabs(home(0, 1, false), View.GONE, View.VISIBLE, HotFragment.class);
        assertTabs(home(1, 0, false), View.VISIBLE, View.GONE, GuessFragment.class);
    }

    @Test
    public void failedUserInfoIsRetriedOnceHoweverOftenHomeResumes() {
        login(PHONE);
        for (int i = 0; i < 10; i++) {
            // Ten queued failures cover every user-info request this test makes, so each attempt
            // fails.
            server().failNext("api/user/info");
        }
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        settle();
        // Two pause and resume cycles, each of which could schedule a retry of its own.
        controller.pause().resume();
        settle();
        controller.pause().resume();
        settle();
        // Counts the toasts before the delayed retry is due; exactly one more a second later means
        // a single retry ran and failed, not one per resume.
        int toasts = ShadowToast.shownToastCount();
        passTime(1000);
        settle();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }
}
