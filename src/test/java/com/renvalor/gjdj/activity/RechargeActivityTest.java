/*
 * Walks the recharge screen through choosing an item, each payment path and the balance update.
 * The test reaches RechargeActivity from two tabs and waits for four items and the balance. It
 * then pays with Alipay while PayTask returns status 6001, tries WeChat, pays again with status
 * 9000 once the server confirms the order, and last sends both H5 pay types to PayActivity.
 * Throughout, the server's last order number shows whether a step placed an order.
 */
package com.renvalor.gjdj.activity;

import android.app.Dialog;
import android.content.Intent;
import android.widget.GridView;

import com.alipay.sdk.app.PayTask;
import com.nordenex.hpdj.R;
import com.renvalor.gjdj.AppTestBase;
import com.renvalor.gjdj.constant.CodeEnums;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RechargeActivityTest extends AppTestBase {

    /**
     * The status set on PayTask outlives the test, so it is put back to 6001 and the next test
     * does not start with the 9000 set below.
     */
    @After
    public void unpaidAgain() {
        PayTask.setResultStatusForTest("6001");
    }

    /**
     * Each call taps the recharge button and returns the newest dialog, so every attempt works on
     * a freshly opened pay dialog.
     */
    private Dialog payDialog(RechargeActivity recharge) {
        recharge.findViewById(R.id.recharge_btn).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void chooseItemPayAndSeeBalance() {
        login(POOR_PHONE);
        HomeActivity home = openHome();
        // The guess page's top bar and the Self tab both lead here.
        assertEquals(RechargeActivity.class.getName(),
                tapOnTab(home, R.id.guess_btn, R.id.right_view).getComponent().getClassName());
        Intent intent = tapOnTab(home, R.id.self_btn, R.id.recharge_btn);
        assertEquals(RechargeActivity.class.getName(), intent.getComponent().getClassName());
        RechargeActivity recharge = start(RechargeActivity.class, intent);
        GridView grid = recharge.findViewById(R.id.pay_list);
        // The POOR_PHONE account starts at 1000; paying for the 3000-gold item takes it to 4000
        // below.
        waitFor(() -> grid.getAdapter().getCount() == 4 && text(recharge, R.id.gold_txt).equals("1000"));
        assertEquals("3000", text(grid.getAdapter().getView(1, null, grid), R.id.desc_txt));

        // The Alipay stand-in answers unpaid: an order of the chosen item is placed, the fail toast shows.
        grid.performItemClick(null, 1, 1);
        // Position 1 is the 3000-gold item whose description was just checked.
        payDialog(recharge).findViewById(R.id.alipay_btn).performClick();
        waitFor(() -> "支付失败".equals(lastToast()));
        String unpaid = server().lastOrderNo();
        // The server's H5 page for the unpaid order names 3000 gold, which shows the order was
        // placed for the chosen item.
        assertTrue(post("pay/h5?orderNo=" + unpaid, "").contains("3000金豆"));

        // WeChat is not installed: a toast, no order.
        Dialog dialog = payDialog(recharge);
        dialog.findViewById(R.id.wechat_pay_btn).performClick();
        assertEquals("您还没有安装微信", lastToast());
        assertTrue(dialog.isShowing());
        settle();
        // The order number is unchanged after settle(), so the WeChat tap sent no order request.
        assertEquals(unpaid, server().lastOrderNo());
        dialog.dismiss();

        // A paid result reloads the balance.
        PayTask.setResultStatusForTest("9000");
        payDialog(recharge).findViewById(R.id.alipay_btn).performClick();
        // A new order number means the paid attempt reached the server, and the balance changes
        // only after the server confirms that order.
        waitFor(() -> !unpaid.equals(server().lastOrderNo()));
        assertTrue(server().confirmPayment(server().lastOrderNo()));
        // Time is advanced inside the wait so that a delayed balance reload can run; 1000 plus
        // 3000 gives the expected 4000.
        waitFor(() -> {
            passTime(100);
            return text(recharge, R.id.gold_txt).equals("4000");
        });
        assertEquals("支付成功", lastToast());

        // The H5 types open the pay page with the order.
        Intent[] h5 = new Intent[1];
        recharge.requestPayment(CodeEnums.PayType.H5_WEB_ALIPAY.getCode());
        // The one-element array lets the lambda store the started intent, since a local captured
        // by a lambda must be effectively final.
        waitFor(() -> (h5[0] = nextStarted(recharge)) != null);
        assertEquals(PayActivity.class.getName(), h5[0].getComponent().getClassName());
        assertTrue(h5[0].getStringExtra("alipay_data").contains(server().lastOrderNo()));
        recharge.requestPayment(CodeEnums.PayType.H5_WEB_WECHAT_PAY.getCode());
        waitFor(() -> (h5[0] = nextStarted(recharge)) != null);
        assertEquals(PayActivity.class.getName(), h5[0].getComponent().getClassName());
        // The WeChat H5 intent carries the full pay-page URL, while the Alipay H5 intent only has
        // to contain the order number in its order data.
        assertEquals(server().url() + "pay/h5?orderNo=" + server().lastOrderNo(), h5[0].getStringExtra("wxpay_url"));

        recharge.findViewById(R.id.right_view).performClick();
        assertEquals(AccountDetailActivity.class.getName(), nextStarted(recharge).getComponent().getClassName());
    }
}
