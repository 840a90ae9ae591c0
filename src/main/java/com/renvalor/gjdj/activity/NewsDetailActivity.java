/*
 * Shows a news article by loading a bundled HTML template into a WebView and pushing data into it
 * through JavaScript. When useApiData is true, initListeners and the top bar's right button
 * request the detail for the "id" extra. On success the NewsDetail is stored and the template is
 * loaded, and when the page finishes NewsWebViewClient calls the page's callback with the escaped
 * title and content. In the other mode the template loads directly and postData receives the id
 * and the detail URL. Back steps through web history first, and onDestroy tears the WebView down
 * and cancels pending requests.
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

import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.base.Request;
import com.google.gson.JsonObject;
import com.nordenex.hpdj.R;
import com.renvalor.gjdj.base.BaseActivity;
import com.renvalor.gjdj.base.BaseHttpWork;
import com.renvalor.gjdj.bean.NewsDetail;
import com.renvalor.gjdj.constant.ApiUrls;
import com.renvalor.gjdj.util.FormatUtils;
import com.renvalor.gjdj.util.Logger;
import com.renvalor.gjdj.util.ToastUtils;
import com.renvalor.gjdj.views.TopBar;

/**
 * 资讯详情
 */
public class NewsDetailActivity extends BaseActivity implements TopBar.TopbarButtonListener {

    private TopBar topBar;
    private WebView webView;
    /**
     * Stays null until the first successful response, and onPageFinished skips the callback while
     * it is null.
     */
    private NewsDetail newsDetail;//文章详情
    private ProgressBar loadingBar;
    /**
     * Chooses between the server data and the template's own mode; it is read in initListeners,
     * onRightClick and onPageFinished.
     */
    private boolean useApiData=true;//使用后台返回的数据

    @Override
    protected void initParams() {
        setContentView(R.layout.activity_news_detail);
    }

    @Override
    protected void initViews() {
        topBar = findView(R.id.topbar);
        webView = findView(R.id.webview);
        loadingBar = findView(R.id.web_loading);
        // Matches the 0–100 range that onProgressChanged reports.
        loadingBar.setMax(100);
        topBar.getTitleTxt().setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // A marquee only scrolls while the TextView is selected, so long titles need this to move.
        topBar.getTitleTxt().setSelected(true);
        webView.setBackgroundColor(Color.TRANSPARENT);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        // Cached resources are used whenever present, even if stale, and the network is used only
        // when nothing is cached.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setAllowFileAccess(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webView.setWebViewClient(new NewsWebViewClient());
        webView.setWebChromeClient(new ProgressChromeClient());
    }

    @Override
    protected void initListeners() {
        topBar.setTopbarButtonOnClickListener(this);
        topBar.setTitleTxt(getIntent().getStringExtra("title"));
        if (useApiData){
            //加载后台返回的数据
            sendRequestWithLoading(new NewsDetailCallback());
        }else{
            //加载本地的模拟数据
            webView.loadUrl("file:///android_asset/web/newsDetail.html");
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through WebView history before leaving the activity.
        if (webView.canGoBack()){
            webView.goBack();
        }else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // The page is blanked and history cleared before the view is detached and destroyed.
            // Setting webView to null makes the null checks in onDataReceived and onPageFinished
            // skip late callbacks.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        OkGo.getInstance().cancelTag(this);
        super.onDestroy();
    }

    @Override
    protected void onViewClick(View v) {

    }

    @Override
    public void onLeftClick() {
        finish();
    }

    @Override
    public void onRightClick() {
        // Repeats the initial load, so the right button acts as a reload.
        if (useApiData){
            //加载后台返回的数据
            sendRequestWithLoading(new NewsDetailCallback());
        }else{
            //加载本地的模拟数据
            webView.loadUrl("file:///android_asset/web/newsDetail.html");
        }
    }

    /**
     * 文章详情
     */
    private class NewsDetailCallback extends BaseHttpWork {

        @Override public Request createRequest(JsonObject object) {
            // If the intent carries no "id" extra, -1 is sent.
            object.addProperty("newsId", getIntent().getIntExtra("id", -1));
            return buildRequest(ApiUrls.newsDetailUrl, NewsDetailActivity.this, object);
        }

        @Override public void onDataReceived(String resultData) {
            newsDetail = NewsDetail.parseFromJson(resultData);
            // The response can arrive after onDestroy has set webView to null.
            if (webView!=null){
                webView.loadUrl("file:///android_asset/web/newsDetail.html");
            }
        }

        @Override public void onFailure(int code, String message) {
            ToastUtils.showToast(message);
        }
    }

    private class NewsWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The bar is hidden again in onPageFinished or onReceivedError.
            loadingBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            loadingBar.setVisibility(View.GONE);
            if (webView!=null){
                if (useApiData){//加载后台返回的数据
                    if (newsDetail!=null){
                        // Both values are escaped for single-quoted JS strings. For example, the
                        // title A'B becomes javascript:callback('A\'B','...').
                        String Url = FormatUtils.formatPlaceholders("javascript:callback('{0}','{1}')",
                                escapeJsString(newsDetail.getData().getTitle()),
                                escapeJsString(newsDetail.getData().getContent()));
                        webView.loadUrl(Url);
                    }
                }else{//加载本地的模拟数据
                    // Passes the article id and the detail endpoint so that the template can fetch
                    // the data itself.
                    String Url = FormatUtils.formatPlaceholders("javascript:postData('{0}','{1}')",
                            getIntent().getIntExtra("id", -1), ApiUrls.newsDetailUrl);
                    webView.loadUrl(Url);
                }
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true cancels every navigation the page starts, so only loadUrl calls made
            // from Java change the page.
            return true;
        }

        // 网页加载错误时会回调这个函数
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The pre-23 overload; it logs the error and hides the progress bar.
            Logger.log("error", errorCode + " " + description);
            loadingBar.setVisibility(View.GONE);
        }

        // 网页加载错误时会回调这个函数  sdk >= 23 使用
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // The WebResourceError getters need API 23, so older devices skip this branch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Logger.log("error", error.getErrorCode() + " " + error.getDescription());
                loadingBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 转义为单引号JavaScript字符串字面量中的内容
     */
    private static String escapeJsString(String value) {
        if (value == null) {
            // A null input is returned unchanged rather than becoming an empty string.
            return null;
        }
        // The extra 16 chars leave room for a few escapes; the builder grows if more are needed.
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                // In a javascript: URL a raw % can be read as a percent-escape, and \x25 keeps it
                // literal inside the JS string.
                case '%': sb.append("\\x25"); break;
                case '<': sb.append("\\x3c"); break;
                case '>': sb.append("\\x3e"); break;
                case '{': sb.append("\\x7b"); break;
                case '}': sb.append("\\x7d"); break;
                // U+2028 and U+2029 end a line in older JavaScript string literals, so they are
                // written as escapes.
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default:
                    if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
                    break;
            }
        }
        return sb.toString();
    }

    private class ProgressChromeClient extends WebChromeClient {

        @Override
        public void onReceivedTitle(WebView view, String title) {
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Drives the bar with the 0–100 load progress.
            loadingBar.setProgress(newProgress);
        }
    }
}
