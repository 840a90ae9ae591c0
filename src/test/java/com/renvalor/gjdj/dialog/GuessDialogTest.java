/*
 * Exercises the bet dialog opened from the RNG odds button of board row 1. It covers the login
 * check, amount entry from presets, typed text or all-in, the server's refusals, and odds that
 * change while the dialog is open. Each test logs in a server account, opens Home through
 * GuessBoardTestBase and drives the dialog by clicks. Texts are read from the dialog's decor view,
 * and gold is read from both the Home label and the server. Refusals arrive as a BetErrorDialog,
 * which refusal reads and, where it has no cancel button, closes.
 */
package com.renvalor.gjdj.dialog;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.nordenex.hpdj.R;
import com.renvalor.gjdj.activity.LoginActivity;
import com.renvalor.gjdj.activity.RechargeActivity;
import com.renvalor.gjdj.base.AppPreferences;
import com.renvalor.gjdj.fragment.GuessBoardTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GuessDialogTest extends GuessBoardTestBase {

    /**
     * Logged out, the odds button only toasts and starts LoginActivity; after login, a pause and
     * resume comes first, and the test waits for the stored user before tapping again.
     */
    @Test
    public void oddsButtonChecksLoginThenBetIsPlacedAndGoldRefreshed() {
        openBoard();
        openBetOnRng();
        assertEquals("请先登录", lastToast());
        assertEquals(LoginActivity.class.getName(), nextStarted(home).getComponent().getClassName());

        login(PHONE);
        controller.pause().resume();
        waitFor(() -> AppPreferences.getInstance().getUser() != null);
        Dialog dialog = openBetOnRng();
        assertTrue(dialog instanceof GuessDialog && dialog.isShowing());
        View decor = dialog.getWindow().getDecorView();
        assertEquals("全场胜负", text(decor, R.id.title_txt));
        assertEquals("RNG VS EDG", text(decor, R.id.title_sub_txt));
        assertEquals("RNG", text(decor, R.id.result_txt));
        // @1.85 is the RNG odds of the main play type, so a 1000 bet shows 1000 × 1.85 = 1850 as
        // the expected profit.
        assertEquals("@1.85", text(decor, R.id.odds_txt));
        // While the dialog is open, the tapped odds button keeps its pressed background; it
        // returns to the selector once the dialog closes.
        assertEquals(R.mipmap.bg_prob_press, shadowOf(row(1).findViewById(R.id.bet_a_btn).getBackground()).getCreatedFromResId());

        dialog.findViewById(R.id.bet_btn).performClick();
        assertEquals("请选择或输入投注金额", lastToast());
        dialog.findViewById(R.id.btn_1000).performClick();
        assertEquals("预计收益：1850", text(decor, R.id.profit_txt));
        dialog.findViewById(R.id.bet_btn).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof BetErrorDialog);
        assertEquals("投注成功", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.content_txt));
        // 50000 starting gold less the 1000 bet gives 49000, on both the Home label and the
        // server.
        waitFor(() -> text(home, R.id.gold_txt).equals("49000"));
        assertEquals(49000, server().gold(PHONE));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.bet_suc_btn).getVisibility());

        ShadowDialog.getLatestDialog().dismiss();
        // With the success dialog gone, the success button closes the bet dialog itself.
        dialog.findViewById(R.id.bet_suc_btn).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(R.drawable.selector_top_prob_btn, shadowOf(row(1).findViewById(R.id.bet_a_btn).getBackground()).getCreatedFromResId());
    }

    /**
     * POOR_PHONE has 1000 gold, so a 100000 preset exceeds the single-bet maximum, 5 falls below
     * the minimum, and 5000 exceeds the balance; each is refused with its own dialog.
     */
    @Test
    public void amountComesFromPresetTypedOrAllInAndRefusalsShowTheirDialogs() {
        login(POOR_PHONE);   // 1000 gold
        openBoard();
        Dialog dialog = openBetOnRng();
        View decor = dialog.getWindow().getDecorView();
        dialog.findViewById(R.id.btn_100000).performClick();
        assertEquals("预计收益：185000", text(decor, R.id.profit_txt));
        assertEquals("超出单注最高限额", refusal(dialog, R.id.title_txt));

        ((EditText) dialog.findViewById(R.id.input_txt)).setText("5");
        // 5 × 1.85 = 9.25: the profit keeps its decimals when the result is not whole, as 10 gives
        // 18.5 in the next test.
        assertEquals("预计收益：9.25", text(decor, R.id.profit_txt));
        assertEquals("低于单注最低限额", refusal(dialog, R.id.title_txt));
        ((EditText) dialog.findViewById(R.id.input_txt)).setText("");
        // Empty input hides the profit line rather than showing zero.
        assertEquals(View.GONE, dialog.findViewById(R.id.profit_txt).getVisibility());
        ((EditText) dialog.findViewById(R.id.input_txt)).setText("5a");   // not a number
        dialog.findViewById(R.id.bet_btn).performClick();
        assertEquals("请选择或输入投注金额", lastToast());

        dialog.findViewById(R.id.btn_5000).performClick();
        // A preset press clears the typed amount.
        assertEquals("", text(decor, R.id.input_txt));
        // Unlike the limit refusals, this one shows a cancel button, so refusal leaves it open and
        // the test presses sure to reach RechargeActivity.
        assertEquals("金币不足，是否前往充值？", refusal(dialog, R.id.content_txt));
        Dialog refusal = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, refusal.findViewById(R.id.cancel_btn).getVisibility());
        refusal.findViewById(R.id.sure_btn).performClick();
        assertEquals(RechargeActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        refusal.dismiss();

        // All-in fills the typed field with the whole balance of 1000, and the bet then takes
        // server and screen gold to 0.
        dialog.findViewById(R.id.btn_all).performClick();
        assertEquals("1000", text(decor, R.id.input_txt));
        assertEquals("预计收益：1850", text(decor, R.id.profit_txt));
        dialog.findViewById(R.id.bet_btn).performClick();
        waitFor(() -> server().gold(POOR_PHONE) == 0 && text(home, R.id.gold_txt).equals("0"));
    }

    /**
     * A 5000 ms time pass triggers an odds poll. A change shows the new odds, a prompt and a new
     * button label and hides the profit, and the first bet press only acknowledges it.
     */
    @Test
    public void changedOddsMustBeAcknowledgedAndThenSetTheProfit() {
        login(PHONE);
        openBoard();
        Dialog dialog = openBetOnRng();
        View decor = dialog.getWindow().getDecorView();
        ((EditText) dialog.findViewById(R.id.input_txt)).setText("10");
        assertEquals("预计收益：18.5", text(decor, R.id.profit_txt));
        passTime(5000);   // polled, unchanged
        settle();
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.prompt_txt).getVisibility());

        // 100111 is the detail id of the RNG outcome in this game's main play type.
        server().changeOdds(100111, 2.05);
        passTime(5000);
        waitFor(() -> dialog.findViewById(R.id.prompt_txt).getVisibility() == View.VISIBLE);
        assertEquals("@2.05", text(decor, R.id.odds_txt));
        assertEquals("赔率已变化，确认并投注", text(decor, R.id.bet_txt));
        assertEquals(View.GONE, dialog.findViewById(R.id.profit_txt).getVisibility());

        dialog.findViewById(R.id.bet_btn).performClick();   // only acknowledges
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.prompt_txt).getVisibility());
        assertEquals("确认投注", text(decor, R.id.bet_txt));
        // After the acknowledgement, the profit is recomputed at the new odds, 10 × 2.05 = 20.5,
        // and the unchanged 50000 gold shows no bet was sent.
        assertEquals("预计收益：20.5", text(decor, R.id.profit_txt));
        settle();
        assertEquals(50000, server().gold(PHONE));

        dialog.findViewById(R.id.bet_btn).performClick();   // accepted only at the new odds
        // The server takes 10 at 2.05, leaving 50000 − 10 = 49990.
        waitFor(() -> server().gold(PHONE) == 49990 && dialog.findViewById(R.id.bet_suc_btn).getVisibility() == View.VISIBLE);
        server().changeOdds(100111, 1.5);   // no longer shown once the bet is placed
        passTime(5000);
        waitFor(() -> text(row(1), R.id.bet_a_btn).equals("1.50"));   // the board polled meanwhile
        // Once the bet is placed, the dialog stops following the odds: it keeps @2.05 while the
        // board row shows 1.50, and no prompt returns.
        assertEquals("@2.05", text(decor, R.id.odds_txt));
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.prompt_txt).getVisibility());
    }

    /**
     * Returns whatever dialog Robolectric saw last, which is not a new one when the tap is
     * refused, as in the logged-out case.
     */
    private Dialog openBetOnRng() {
        row(1).findViewById(R.id.bet_a_btn).performClick();   // all: PSG-Tundra first, then RNG-EDG
        return ShadowDialog.getLatestDialog();
    }

    /** Presses bet, waits for the refusal dialog and returns one of its texts. */
    private String refusal(Dialog dialog, int id) {
        // Clearing the shadow's record first means the wait below sees only a dialog opened by
        // this press, not an earlier BetErrorDialog.
        ShadowDialog.reset();
        dialog.findViewById(R.id.bet_btn).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof BetErrorDialog);
        String text = text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), id);
        // A refusal without a cancel button is closed through its sure button; the one with cancel
        // is left open for the caller.
        if (ShadowDialog.getLatestDialog().findViewById(R.id.cancel_btn).getVisibility() != View.VISIBLE) {
            ShadowDialog.getLatestDialog().findViewById(R.id.sure_btn).performClick();
        }
        return text;
    }
}
