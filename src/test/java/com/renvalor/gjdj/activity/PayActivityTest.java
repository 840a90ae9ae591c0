package com.renvalor.gjdj.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;

import com.google.gson.JsonParser;
import com.nordenex.hpdj.R;
import com.renvalor.gjdj.AppTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PayActivityTest extends AppTestBase {
    private static final String PAGE = "file:///android_asset/web/alipay.html";

    @Test
    public void alipayOrderReachesTheLocalPageOnce() {
        login(PHONE);
        String order = data(post("api/pay/order", "{\"itemId\":1,\"payType\":1}")).getAsString();
        PayActivity activity = start(PayActivity.class, alipay(order));
        WebView web = activity.findViewById(R.id.webview);
        ShadowWebView page = shadowOf(web);
        assertEquals(PAGE, page.getLastLoadedUrl());
        page.getWebViewClient().onPageFinished(web, PAGE);
        String call = page.getLastLoadedUrl();
        assertTrue(call, call.startsWith("javascript:Callback('") && call.endsWith("')"));
        assertEquals(order, unescape(call.substring(21, call.length() - 2)));

        // the page's form goes to the pay page, which stays in this view; Callback is not sent again
        String h5 = server().url() + "pay/h5?orderNo=" + server().lastOrderNo();
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(web, h5));
        assertEquals(h5, page.getLastLoadedUrl());
        page.getWebViewClient().onPageFinished(web, h5);
        assertEquals(h5, page.getLastLoadedUrl());
    }

    @Test
    public void wechatPageLoadsWithItsRefererAndBackAsksBeforeCancelling() {
        login(PHONE);
        String url = data(post("api/pay/order", "{\"itemId\":2,\"payType\":2}")).getAsJsonObject()
                .get("mwebUrl").getAsString();
        PayActivity activity = start(PayActivity.class, new Intent().putExtra("pay_type", 2).putExtra("wxpay_url", url));
        ShadowWebView page = shadowOf((WebView) activity.findViewById(R.id.webview));
        assertEquals(url, page.getLastLoadedUrl());
        assertEquals("http://www.shop.example", page.getLastAdditionalHttpHeaders().get("Referer"));

        activity.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ask.isShowing());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void missingOrderToastsAndCloses() {
        PayActivity activity = start(PayActivity.class, alipay(null));
        assertEquals("支付数据解析错误，请重新下单", lastToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void orderIsEscapedForASingleQuotedScriptString() {
        PayActivity activity = start(PayActivity.class, alipay("it's \"q\" \\ <b> 50% 中文\n\u2028{ok}"));
        WebView web = activity.findViewById(R.id.webview);
        shadowOf(web).getWebViewClient().onPageFinished(web, PAGE);
        assertEquals("javascript:Callback('it\\u0027s \\u0022q\\u0022 \\u005c \\u003cb\\u003e 50\\u0025 "
                + "\\u4e2d\\u6587\\u000a\\u2028{ok}')", shadowOf(web).getLastLoadedUrl());
    }

    private static Intent alipay(String order) {
        return new Intent().putExtra("pay_type", 1).putExtra("alipay_data", order);
    }

    private static com.google.gson.JsonElement data(String reply) {
        return JsonParser.parseString(reply).getAsJsonObject().get("data");
    }

    /** Reads back the \\uXXXX escapes of the script string. */
    private static String unescape(String script) {
        Matcher m = Pattern.compile("\\\\u([0-9a-f]{4})").matcher(script);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(m.group(1), 16))));
        }
        return m.appendTail(sb).toString();
    }
}
