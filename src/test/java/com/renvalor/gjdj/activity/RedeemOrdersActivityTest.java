/*
 * Checks the list of exchange orders: paging, how each state is styled, which rows open details, a
 * retry after a failed load-more, and the list after a failed refresh. One large win pays for
 * eleven exchanges. Only the last of these gets contact details, so the newest order is in a
 * different state from the rest, and the eleven orders run over two pages.
 */
package com.renvalor.gjdj.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.nordenex.hpdj.R;
import com.renvalor.gjdj.AppTestBase;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class RedeemOrdersActivityTest extends AppTestBase {

    /**
     * findViewHolderForAdapterPosition gives null for a position that has no laid-out holder, so
     * this only reaches rows that are on screen.
     */
    private View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void ordersArePagedWithStatesAndANotUsedOneOpensItsDetails() {
        login(PHONE);
        // Win enough gold for eleven prizes, exchange them, extract the last one.
        post("api/bet/place", "{\"detailId\":100111,\"betAmount\":10000}");
        server().settleGame(1001, 100111);
        String orderNum = null;
        // orderNum ends up holding the last order's number, and that order is the one given
        // contact details.
        for (int i = 0; i < 11; i++) {
            orderNum = new JsonParser().parse(post("api/exchange/place", "{\"itemId\":1,\"num\":1}"))
                    .getAsJsonObject().getAsJsonObject("data").get("orderNum").getAsString();
        }
        post("api/exchange/contact", "{\"orderNum\":\"" + orderNum + "\",\"qq\":\"12345678\",\"phone\":\"13900000000\"}");

        HomeActivity home = openHome();
        RedeemOrdersActivity orders = start(RedeemOrdersActivity.class, tapOnTab(home, R.id.self_btn, R.id.orders_btn));
        RecyclerView list = orders.findViewById(R.id.order_list);
        // Eleven items here and twelve after load-more fit ten orders plus a footer, then all
        // eleven orders plus a footer.
        waitFor(() -> list.getAdapter().getItemCount() == 11);
        settle();
        // Row 0 is the newest order, the one with contact details: plain green text with no
        // background. Row 1 is a not-used order: white text on a background.
        TextView waiting = row(list, 0).findViewById(R.id.state_txt);
        assertEquals("待发货", waiting.getText().toString());
        assertEquals(orders.getResources().getColor(R.color.c_4cb208), waiting.getCurrentTextColor());
        assertNull(waiting.getBackground());
        TextView notUsed = row(list, 1).findViewById(R.id.state_txt);
        assertEquals("未使用", notUsed.getText().toString());
        assertEquals(orders.getResources().getColor(R.color.white), notUsed.getCurrentTextColor());
        assertNotNull(notUsed.getBackground());
        // Each order is one item at 1000 gold, and the row shows it as a spend.
        assertEquals("-1000", text(row(list, 1), R.id.gold_txt));

        row(list, 0).performClick();
        // Tapping the waiting row starts nothing; only the not-used row opens its details.
        assertNull(nextStarted(orders));
        row(list, 1).performClick();
        Intent intent = nextStarted(orders);
        CommodityDetailsActivity details = start(CommodityDetailsActivity.class, intent);
        assertEquals(text(row(list, 1), R.id.order_number_txt), text(details, R.id.order_number_txt));
        assertEquals("未使用", text(details, R.id.state_txt));

        // A failed load-more asks for the same page again.
        server().failNext("api/exchange/orders");
        // Scrolling far past the end triggers load-more, and its request fails once.
        list.scrollBy(0, 100000);
        waitFor(() -> "服务器繁忙".equals(lastToast()));
        settle();
        // Scrolling away and back triggers load-more again, and the count reaching exactly twelve
        // shows that the missed page was fetched rather than one after it.
        list.scrollBy(0, -100000);
        list.scrollBy(0, 100000);
        waitFor(() -> list.getAdapter().getItemCount() == 12);

        // A refresh hands the adapter its new list at once: no row is left that a tap would look
        // up past the end of that list, even when the refresh fails.
        server().failNext("api/exchange/orders");
        orders.onRefresh();
        settle();
        // A count of one shows the old orders left the adapter even though the refresh brought
        // nothing new.
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
