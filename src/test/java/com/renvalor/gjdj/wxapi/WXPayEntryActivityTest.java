/*
 * Runs a WeChat payment end to end against the test server. It logs in a low-balance user and
 * starts a recharge. It confirms the order on the server, then delivers WeChat's reply through the
 * SDK's own message channel. A successful reply must lead the recharge screen to toast and show
 * the new gold, and a cancelled one to toast a failure. In both cases the entry activity finishes
 * at once.
 */
package com.renvalor.gjdj.wxapi;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.widget.GridView;

import com.google.gson.JsonParser;
import com.nordenex.hpdj.R;
import com.nordenex.hpdj.wxapi.WXPayEntryActivity;
import com.renvalor.gjdj.AppTestBase;
import com.renvalor.gjdj.activity.RechargeActivity;
import com.renvalor.gjdj.base.AppPreferences;
import com.renvalor.gjdj.constant.CodeEnums;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WXPayEntryActivityTest extends AppTestBase {

    /** WeChat answers a payment the way its SDK sends replies: to the app's WXPayEntryActivity. */
    private WXPayEntryActivity wechatAnswers(int errCode) {
        // The prepay id is built from the server's last order number, so the reply refers to the
        // order just placed.
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        resp.prepayId = "wx" + server().lastOrderNo();
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // MMessageActV2.send builds the intent and starts the activity named by the target package
        // and class. Robolectric only records that start, so the recorded intent is taken and the
        // activity is launched with it.
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        Application app = RuntimeEnvironment.getApplication();
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = app.getPackageName() + ".wxapi.WXPayEntryActivity";
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        MMessageActV2.send(app, args);
        Intent fromWechat = shadowOf(app).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), fromWechat.getComponent().getClassName());
        return start(WXPayEntryActivity.class, fromWechat);
    }

    @Test
    public void payResultReachesRechargeWhichReloadsGoldOrShowsTheFailure() {
        login(POOR_PHONE);
        // The user info is fetched and stored before RechargeActivity starts, so the screen begins
        // with this user; the wait below confirms the starting 1000 gold.
        AppPreferences.getInstance().setUser(new JsonParser().parse(post("api/user/info", "{}"))
                .getAsJsonObject().get("data").toString());
        RechargeActivity recharge = start(RechargeActivity.class);
        GridView grid = recharge.findViewById(R.id.pay_list);
        waitFor(() -> grid.getAdapter().getCount() == 4 && text(recharge, R.id.gold_txt).equals("1000"));

        recharge.requestPayment(CodeEnums.PayType.ANDROID_NATIVE_WECHAT_PAY.getCode());
        waitFor(() -> server().lastOrderNo() != null);
        settle();
        // The server marks the order paid before the reply arrives, so the gold reload after
        // success returns 1600, which is 600 more.
        assertTrue(server().confirmPayment(server().lastOrderNo()));
        WXPayEntryActivity entry = wechatAnswers(BaseResp.ErrCode.ERR_OK);
        assertTrue(entry.isFinishing());
        // The clock is moved on 500 ms before the toast is read, so any delayed success report has
        // run.
        passTime(500);
        assertEquals("支付成功", lastToast());
        waitFor(() -> text(recharge, R.id.gold_txt).equals("1600"));

        // A cancel reply for the same order still finishes the entry activity, and the failure
        // toast is read once queued work has settled.
        assertTrue(wechatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL).isFinishing());
        settle();
        assertEquals("支付失败", lastToast());
    }
}
