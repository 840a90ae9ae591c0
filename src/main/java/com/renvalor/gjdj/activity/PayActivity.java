/*
 * Hosts an in-app WebView that completes an H5 payment chosen by the pay_type extra. An Alipay
 * payload goes to a bundled local page, while a WeChat pay URL is loaded directly with a Referer
 * header. initListeners reads the extras and starts the load, so it relies on initViews having
 * configured the WebView and installed both clients first. PayWebViewClient sends alipay schemes
 * to an external app and keeps http(s) pages inside the view. After the first finished page of the
 * Alipay flow, it injects the escaped payload into the page's Callback function. Back presses only
 * show a confirmation dialog, and onDestroy tears the WebView down.
 */
package com.renvalor.gjdj.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.v7.app.AlertDialog;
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
import com.renvalor.gjdj.constant.CodeEnums;
import com.renvalor.gjdj.dialog.DialogUtils;
import com.renvalor.gjdj.util.Logger;
import com.renvalor.gjdj.util.StringUtils;
import com.renvalor.gjdj.util.ToastUtils;
import com.renvalor.gjdj.views.TopBar;

import java.util.HashMap;
import java.util.Map;

/**
 * h5方式支付
 */
public class PayActivity extends BaseActivity {

    /**
     * Set in initViews and cleared in onDestroy; the null check there depends on this field being
     * nulled.
     */
    private WebView webView;
    private ProgressBar progressBar;
    private TopBar topBar;

    private int payType;
    private String alipayData;
    private String wxpayUrl;

    private Dialog cancelDialog;
    /**
     * Becomes true once the Alipay payload has been injected, so a later onPageFinished for any
     * other page loaded in this view does not inject it again.
     */
    boolean pageLoaded;

    @Override
    protected void initParams() {
        setContentView(R.layout.activity_pay);
    }

    @Override
    protected void initViews() {
        topBar = (TopBar) findView(R.id.topbar);
        webView = (WebView) findView(R.id.webview);
        progressBar = (ProgressBar) findView(R.id.web_loading);
        // The range matches the 0–100 values that WebChromeClient.onProgressChanged reports, so
        // ProgressChromeClient can pass them through unchanged.
        progressBar.setMax(100);
        webView.setBackgroundColor(Color.TRANSPARENT);
        WebSettings webSettings = webView.getSettings();
        //启用JavaScript
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setLoadWithOverviewMode(true);
        //支持缩放
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        // Cached copies are used even when they have expired, and the network is used only when
        // nothing is cached.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);//设置加载缓存的方式
        webSettings.setAllowFileAccess(false);  //禁用文件访问
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        // Navigation and page start, finish and error go through PayWebViewClient, and load
        // progress goes through ProgressChromeClient; both update the same progressBar.
        webView.setWebViewClient(new PayWebViewClient());
        webView.setWebChromeClient(new ProgressChromeClient());
    }

    @Override
    protected void initListeners() {
        topBar.setAttachActiviy(this);

        // A missing extra yields the NOT_FOUND code, which matches neither H5 type and falls to
        // the final else branch.
        payType = getIntent().getIntExtra("pay_type", CodeEnums.PayType.NOT_FOUND.getCode());
        if (payType == CodeEnums.PayType.H5_WEB_ALIPAY.getCode()) {
            alipayData = getIntent().getStringExtra("alipay_data");
            // A null or empty payload loads nothing; the user is told to place the order again and
            // the activity closes.
            if (StringUtils.isNotEmpty(alipayData)) {
                ToastUtils.show(alipayData);
                // The payload is not passed in the URL; onPageFinished hands it to this page's
                // Callback function once the page is ready.
                webView.loadUrl("file:///android_asset/web/alipay.html");
            } else {
                ToastUtils.show("支付数据解析错误，请重新下单");
                finish();
            }
        } else if (payType == CodeEnums.PayType.H5_WEB_WECHAT_PAY.getCode()) {
            wxpayUrl = getIntent().getStringExtra("wxpay_url");
            if (StringUtils.isNotEmpty(wxpayUrl)) {
                // Headers given to loadUrl apply to this request only; pages reached later through
                // shouldOverrideUrlLoading are loaded with plain view.loadUrl(url).
                Map<String, String> headers = new HashMap<>();
                headers.put("Referer", "http://www.shop.example");
                webView.loadUrl(wxpayUrl, headers);
            } else {
                ToastUtils.show("支付数据解析错误，请重新下单");
                finish();
            }
        } else {
            // Any other pay type value ends the activity at once with the same error toast.
            ToastUtils.show("支付数据解析错误，请重新下单");
            finish();
        }
    }

    @Override
    protected void onViewClick(View v) {
        super.onViewClick(v);
    }

    @Override
    public void onBackPressed() {
        // Built lazily on the first back press and reused on every later one.
        if (cancelDialog == null) {
            // Only the "取消支付" button finishes the activity, and the "继续支付" button has no listener.
            // Since super.onBackPressed is never called, the back key alone never closes the
            // screen.
            cancelDialog = DialogUtils
                    .createDialog(this, "取消支付", "是否取消本次支付？", "取消支付", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }, null, "继续支付", null, null, false);
        }

        cancelDialog.show();
    }

    private class ProgressChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The bar's value is updated here, but its visibility is controlled only by
            // PayWebViewClient's page start, finish and error callbacks.
            progressBar.setProgress(newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
        }
    }

    private class PayWebViewClient extends WebViewClient {

        /**
         * Every branch returns true, so the WebView never follows a link on its own. Alipay
         * schemes go to an external app, http and https pages are loaded again in this same view,
         * and any other scheme is dropped.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            final Activity activity = PayActivity.this;
            // The "alipay" prefix already covers "alipays:", so both kinds of Alipay scheme take
            // this branch.
            if (url.startsWith("alipays:") || url.startsWith("alipay")) {
                try {
                    // startActivity throws when no installed app handles the scheme; the catch
                    // then offers to open the Alipay download page in a browser instead.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    new AlertDialog.Builder(activity)
                            .setMessage("未检测到支付宝客户端，请安装后重试。").setPositiveButton("立即安装",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    Uri alipayUrl = Uri.parse("https://d.alipay.com");
                                    activity.startActivity(
                                            new Intent(Intent.ACTION_VIEW, alipayUrl));
                                }
                            }).setNegativeButton("取消", null).show();
                }

                return true;
            } else if (url.startsWith("http") || url.startsWith("https")) {
                view.loadUrl(url);
                return true;
            }

            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final WebResourceRequest request) {
            // On API 21 and later, the request's URL is forwarded to the string overload, so both
            // callbacks share one routing rule.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap icon) {
            // Shown at each page start and hidden on finish or error, so a redirect chain keeps it
            // visible until the last page ends.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
            // The first finished page in the Alipay flow is alipay.html from initListeners, so the
            // payload reaches that page and never a later one.
            if (!pageLoaded && payType == CodeEnums.PayType.H5_WEB_ALIPAY.getCode()) {
                pageLoaded = true;
                Logger.log(alipayData);
                // The payload sits inside a single-quoted JavaScript string literal, so it is
                // escaped by toJsString first and cannot end the literal early.
                webView.loadUrl("javascript:Callback('" + toJsString(alipayData) + "')");
            }
        }

        private String toJsString(String value) {
            // The 16 extra chars give room for a few six-char escapes before the builder grows.
            StringBuilder sb = new StringBuilder(value.length() + 16);
            for (int i = 0; i < value.length(); i++) {
                char c = value.charAt(i);
                // The c < 128 test limits isLetterOrDigit to ASCII, so non-ASCII letters are
                // escaped as well.
                if (c < 128 && (Character.isLetterOrDigit(c) || " .,-_=&:/;+*!()[]{}|~".indexOf(c) >= 0)) {
                    sb.append(c);
                } else {
                    sb.append(String.format("\\u%04x", (int) c));
                }
            }
            return sb.toString();
        }


        @Override
        public void onLoadResource(WebView webView, String s) {
        }

        /**
         * This older overload only logs the error and hides the bar; the page stays as the WebView
         * left it.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Logger.log("error", errorCode + " " + description);

            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request,
                                    WebResourceError error) {
            // The getErrorCode and getDescription methods of WebResourceError exist from API 23,
            // so below that this overload does nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Logger.log("error", error.getErrorCode() + " " + error.getDescription());

                progressBar.setVisibility(View.GONE);
            }
        }
    }


    @Override
    protected void onDestroy() {
        if (webView != null) {
            // The blank page and cleared history stop the current page before teardown. The view
            // is detached from its parent before destroy(), and the field is nulled so the null
            // check skips a second teardown.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();

            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

}
