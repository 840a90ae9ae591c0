/*
 * Takes a prize from the withdraw screen through exchange, details, extraction and completion, and
 * checks that balances show before the user is loaded. The first test checks the rule dialog and
 * the account link, and that zero and empty quantities are refused with one toast each and no
 * request. It then exchanges two items, checks the code, the copy and the resale link on the
 * details screen, needs both QQ and phone to extract, and expects completing to close every screen
 * in the chain.
 */
package com.renvalor.gjdj.activity;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.nordenex.hpdj.R;
import com.renvalor.gjdj.AppTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class WithdrawActivityTest extends AppTestBase {

    @Test
    public void exchangeAPrizeExtractItAndCloseTheScreens() {
        login(PHONE);
        HomeActivity home = openHome();
        WithdrawActivity withdraw = start(WithdrawActivity.class, tapOnTab(home, R.id.self_btn, R.id.withdraw_btn));
        GridView grid = withdraw.findViewById(R.id.withdraw_grid);
        // PHONE's account lists three prizes and a win balance of 5000.
        waitFor(() -> grid.getAdapter().getCount() == 3 && text(withdraw, R.id.gold_txt).equals("5000"));
        assertEquals("10元话费充值卡", text(grid.getAdapter().getView(0, null, grid), R.id.name_txt));

        withdraw.findViewById(R.id.rule_btn).performClick();
        Dialog rule = ShadowDialog.getLatestDialog();
        assertTrue(rule.isShowing());
        rule.findViewById(R.id.close_btn).performClick();
        assertFalse(rule.isShowing());
        withdraw.findViewById(R.id.right_view).performClick();
        assertEquals(AccountDetailActivity.class.getName(), nextStarted(withdraw).getComponent().getClassName());

        grid.performItemClick(null, 0, 0);
        ExchangeActivity exchange = start(ExchangeActivity.class, nextStarted(withdraw));
        // The first prize costs 1000, so exchanging two takes the win balance from 5000 to 3000.
        assertEquals("1000", text(exchange, R.id.gold_txt));
        // Zero is refused before anything is sent.
        exchange.findViewById(R.id.minus_btn).performClick();
        exchange.findViewById(R.id.minus_btn).performClick();
        assertEquals("0", text(exchange, R.id.num_txt));
        // The toast count is taken here so the steps below can prove one toast per refused tap and
        // none arriving later from a reply.
        int toasts = ShadowToast.shownToastCount();
        exchange.findViewById(R.id.exchange_btn).performClick();
        assertEquals("兑换数量必须大于0", lastToast());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        settle();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertNull(nextStarted(exchange));
        // An emptied field counts as zero.
        ((EditText) exchange.findViewById(R.id.num_txt)).setText("");
        // An emptied field is refused the same way and adds exactly one more toast.
        exchange.findViewById(R.id.exchange_btn).performClick();
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        // Tapping add on the emptied field gives 1, so the empty text is read as 0 before one is
        // added.
        exchange.findViewById(R.id.add_btn).performClick();
        assertEquals("1", text(exchange, R.id.num_txt));
        exchange.findViewById(R.id.add_btn).performClick();
        exchange.findViewById(R.id.exchange_btn).performClick();
        // The one-element array lets the waiting lambda store the started intent, since captured
        // locals must be effectively final.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted(exchange)) != null);
        assertEquals(3000, server().winGold(PHONE));

        CommodityDetailsActivity details = start(CommodityDetailsActivity.class, next[0]);
        assertEquals("2", text(details, R.id.total_num_txt));
        assertEquals("¥20", text(details, R.id.total_price_txt));
        assertEquals("未使用", text(details, R.id.state_txt));
        String code = text(details, R.id.code_txt);
        // The code is four groups of four digits, and the copy button puts that same text on the
        // clipboard.
        assertTrue(code.matches("\\d{4}-\\d{4}-\\d{4}-\\d{4}"));
        details.findViewById(R.id.copy_btn).performClick();
        assertEquals(code, ((ClipboardManager) details.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString());
        details.findViewById(R.id.resale_btn).performClick();
        Intent resale = nextStarted(details);
        // Resale hands the server's resale page to an outside viewer through ACTION_VIEW instead
        // of opening it inside the app.
        assertEquals(Intent.ACTION_VIEW, resale.getAction());
        assertEquals(server().url() + "resale", resale.getDataString());

        // Extract by QQ and phone: both are needed.
        details.findViewById(R.id.extract_btn).performClick();
        Dialog contact = ShadowDialog.getLatestDialog();
        ((EditText) contact.findViewById(R.id.qq_txt)).setText("12345678");
        // With only QQ filled, the dialog stays open and nothing is sent.
        contact.findViewById(R.id.sure_btn).performClick();
        assertTrue(contact.isShowing());
        ((EditText) contact.findViewById(R.id.phone_txt)).setText("13900000000");
        contact.findViewById(R.id.sure_btn).performClick();
        waitFor(() -> (next[0] = nextStarted(details)) != null);
        // After extraction the server's order list reports state 2.
        assertTrue(post("api/exchange/orders", "{}").contains("\"state\":2"));

        ExchangeCompleteActivity complete = start(ExchangeCompleteActivity.class, next[0]);
        // One tap on the complete button finishes this screen and the three screens opened before
        // it.
        complete.findViewById(R.id.complite_btn).performClick();
        assertTrue(complete.isFinishing());
        assertTrue(details.isFinishing());
        assertTrue(exchange.isFinishing());
        assertTrue(withdraw.isFinishing());
    }

    @Test
    public void balancesShowBeforeTheUserIsLoaded() {
        // As when the app is started again on one of these screens: a token, no user loaded yet.
        login(PHONE);
        // Both screens start directly, with only a token stored; PHONE's balances are 5000 on the
        // withdraw screen and 50000 on the recharge screen.
        WithdrawActivity withdraw = start(WithdrawActivity.class);
        RechargeActivity recharge = start(RechargeActivity.class);
        waitFor(() -> text(withdraw, R.id.gold_txt).equals("5000") && text(recharge, R.id.gold_txt).equals("50000"));
    }
}
