/*
 * Shows a web page whose address comes from the "url" intent extra, with an optional title from
 * "title". ProgressChromeClient feeds load progress to the progress bar, and PageClient shows the
 * bar when a page starts and hides it when the page finishes or fails. Back presses walk the
 * WebView's history before leaving the screen. onDestroy blanks the page, detaches the WebView and
 * destroys it before calling the base class.
 */
package com.renvalor.gjdj.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.nordenex.hpdj.R;
import com.renvalor.gjdj.base.BaseActivity;
import com.renvalor.gjdj.util.Logger;
import com.renvalor.gjdj.views.TopBar;

public class WebActivity extends BaseActivity {
    private TopBar topBar;
    private WebView webView;
    private ProgressBar progressBar;

    @Override
    protected void initParams() {
        setContentView(R.layout.activity_protocol);
    }

    @Override
    protected void initViews() {
        topBar = (TopBar) findView(R.id.topbar);
        webView = (WebView) findView(R.id.webview);
        progressBar = (ProgressBar) findView(R.id.web_loading);
        // A max of 100 matches the 0–100 progress that onProgressChanged reports.
        progressBar.setMax(100);

        // A marquee title only scrolls while its view is selected, so the title scrolls when it is
        // too long.
        topBar.getTitleTxt().setEllipsize(TextUtils.TruncateAt.MARQUEE);
        topBar.getTitleTxt().setSelected(true);
        webView.setBackgroundColor(Color.TRANSPARENT);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        // Cached resources are used whenever present, even expired ones, and the network is used
        // only for misses.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // Pages cannot read local files through file URLs.
        settings.setAllowFileAccess(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setDefaultTextEncodingName("utf-8");
        webView.setWebViewClient(new PageClient());
        webView.setWebChromeClient(new ProgressChromeClient());
    }

    @Override
    protected void initListeners() {
        topBar.setAttachActiviy(this);
        // Loads the "url" extra as it is, with no check.
        webView.loadUrl(getIntent().getStringExtra("url"));

        // Without a "title" extra, the top bar keeps the title from its layout, because
        // onReceivedTitle does nothing.
        if (getIntent().hasExtra("title")) {
            topBar.setTitleTxt(getIntent().getStringExtra("title"));
        }
    }

    @Override
    protected void onViewClick(View view) {
    }

    @Override
    public void onBackPressed() {
        // Back steps through the page's own history first; the activity closes only once there is
        // nothing to go back to.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Loads a blank page and clears the history before tearing the WebView down.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();

            ((ViewGroup) webView.getParent()).removeView(webView);
            // The WebView is removed from its parent before destroy, as WebView requires that it
            // be detached first.
            webView.destroy();
            webView = null;
        }
        // The base class is called last, after the WebView is gone.
        super.onDestroy();
    }

    private class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progressBar.setProgress(newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
        }

    }

    private class PageClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            // The older error callback; it logs the error and hides the bar.
            Logger.log("error", errorCode + " " + description);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // The request-based overload exists only from API 23, so the check guards the calls on
            // error. Older devices report errors through the other overload. This overload also
            // fires for failed subresources, so one broken image hides the bar too.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Logger.log("error", error.getErrorCode() + " " + error.getDescription());
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }
    }
}
