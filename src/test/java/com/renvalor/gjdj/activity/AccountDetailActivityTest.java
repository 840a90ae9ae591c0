/*
 * Checks the gold record list reached from the recharge screen. The test first builds the
 * account's history with direct API posts: eleven bets, then one recharge whose payment the server
 * confirms. It then opens the list and checks the first two rows' text and colour. Last, it makes
 * one load-more fail and expects a second scroll to fetch the same page again.
 */
package com.renvalor.gjdj.activity;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.nordenex.hpdj.R;
import com.renvalor.gjdj.AppTestBase;
import com.renvalor.gjdj.base.AppPreferences;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class AccountDetailActivityTest extends AppTestBase {

    private TextView gold(RecyclerView list, int row) {
        return list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.gold_txt);
    }

    @Test
    public void goldRecordsArePagedGainsRedLossesGreen() {
        login(PHONE);
        // Eleven bets plus the recharge make twelve records, more than the ten that fit on the
        // first page, so a second page exists.
        for (int i = 0; i < 11; i++) {
            post("api/bet/place", "{\"detailId\":100111,\"betAmount\":10}");
        }
        post("api/pay/order", "{\"itemId\":1,\"payType\":3}");
        server().confirmPayment(server().lastOrderNo());
        // Re-reads the user from the server and stores it, so the screens opened next start from
        // the state these posts left.
        AppPreferences.getInstance().setUser(new JsonParser().parse(post("api/user/info", "{}"))
                .getAsJsonObject().get("data").toString());

        RechargeActivity recharge = start(RechargeActivity.class);
        recharge.findViewById(R.id.right_view).performClick();
        AccountDetailActivity details = start(AccountDetailActivity.class, nextStarted(recharge));
        RecyclerView list = details.findViewById(R.id.record_list);
        // Ten records and the load-more footer.
        waitFor(() -> list.getAdapter().getItemCount() == 11);
        settle();
        // The recharge, made last, is row 0 and is shown as a 600 gain in red; row 1 is one of the
        // 10-gold bets, shown as a loss in green.
        assertEquals("+600", gold(list, 0).getText().toString());
        assertEquals(Color.RED, gold(list, 0).getCurrentTextColor());
        assertEquals("-10", gold(list, 1).getText().toString());
        assertEquals(Color.GREEN, gold(list, 1).getCurrentTextColor());

        // A failed load-more asks for the same page again.
        server().failNext("api/gold/records");
        list.scrollBy(0, 100000);
        waitFor(() -> "服务器繁忙".equals(lastToast()));
        settle();
        // Scrolling back up and down again triggers load-more a second time; 13 items are all 12
        // records plus the footer, so the retried page brought the last two.
        list.scrollBy(0, -100000);
        list.scrollBy(0, 100000);
        waitFor(() -> list.getAdapter().getItemCount() == 13);
    }
}
