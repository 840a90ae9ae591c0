/*
 * Checks that WebActivity takes its title and URL from the intent extras, and that the loading
 * view shows between page start and page finish. Back first steps one page back in the WebView's
 * history and only then closes the screen.
 */
package com.renvalor.gjdj.activity;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.nordenex.hpdj.R;
import com.renvalor.gjdj.AppTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebActivityTest extends AppTestBase {

    @Test
    public void pageLoadsAndBackWalksItsHistoryBeforeClosing() {
        String url = server().url() + "resale";
        WebActivity activity = start(WebActivity.class,
                new Intent().putExtra("url", url).putExtra("title", "奖品转售"));
        assertEquals("奖品转售", text(activity, R.id.title_txt));
        WebView web = activity.findViewById(R.id.webview);
        ShadowWebView page = shadowOf(web);
        assertEquals(url, page.getLastLoadedUrl());
        // The shadow WebView does not call its client itself, so the test fires the page callbacks
        // by hand.
        page.getWebViewClient().onPageStarted(web, url, null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.web_loading).getVisibility());
        page.getWebViewClient().onPageFinished(web, url);
        assertEquals(View.GONE, activity.findViewById(R.id.web_loading).getVisibility());

        // the user followed a link on the page: back returns to the first page, then leaves
        page.pushEntryToHistory(url);
        // Two history entries allow exactly one goBack. After it one entry is left, so the second
        // back press finishes the activity and makes no further goBack call.
        page.pushEntryToHistory(server().url() + "img/item_1.png");
        activity.onBackPressed();
        assertEquals(1, page.getGoBackInvocations());
        assertEquals(url, web.getOriginalUrl());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertEquals(1, page.getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }
}
