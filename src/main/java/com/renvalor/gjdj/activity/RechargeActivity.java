/*
 * Shows the user's gold balance and a grid of recharge items, and turns a chosen item into a
 * payment through one of four channels. initListeners sends the balance and item-list requests.
 * ItemListCallback preselects the first item, and grid taps replace the choice in selectedItem.
 * requestPayment places an order for selectedItem with the given pay type, and PaymentCallback
 * routes the response to native Alipay, native WeChat, or PayActivity for the two H5 flows. Native
 * results reach messageHandler, directly from the Alipay worker thread or through the ToggleState
 * event for WeChat, and each success reloads the balance.
 */
package com.renvalor.gjdj.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.base.Request;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nordenex.hpdj.R;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.renvalor.gjdj.base.AppPreferences;
import com.renvalor.gjdj.base.BaseActivity;
import com.renvalor.gjdj.base.BaseApplication;
import com.renvalor.gjdj.base.BaseHttpWork;
import com.renvalor.gjdj.base.EventBusHelper;
import com.renvalor.gjdj.bean.PayItem;
import com.renvalor.gjdj.bean.tencent.WXPayInfo;
import com.renvalor.gjdj.betting.PayItemAdapter;
import com.renvalor.gjdj.constant.ApiUrls;
import com.renvalor.gjdj.constant.CodeEnums;
import com.renvalor.gjdj.dialog.BetErrorDialog;
import com.renvalor.gjdj.dialog.PayDialog;
import com.renvalor.gjdj.model.ToggleState;
import com.renvalor.gjdj.util.JsonUtils;
import com.renvalor.gjdj.util.Logger;
import com.renvalor.gjdj.util.StringUtils;
import com.renvalor.gjdj.util.ToastUtils;
import com.renvalor.gjdj.views.NoScrollGridView;
import com.renvalor.gjdj.views.TopBar;
import com.renvalor.gjdj.views.TranslateButton;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RechargeActivity extends BaseActivity implements TopBar.TopbarButtonListener {

    private TopBar topBar;
    private TranslateButton rechargeBtn;
    private TextView goldText;
    private NoScrollGridView payList;
    private TranslateButton customerServiceBtn;

    private BetErrorDialog errorDialog;
    private PayDialog rechargeDialog;

    /**
     * The same list instance goes to the adapter in initViews and is filled in place by
     * ItemListCallback, so grid positions index straight into it.
     */
    private List<PayItem> items;
    private PayItemAdapter itemAdapter;
    /**
     * The item the next order is placed for. It stays null until the item list returns at least
     * one entry or the user taps an item.
     */
    private PayItem selectedItem;

    private final String logTag = "RechargeActivity";
    /**
     * Message codes for messageHandler: one success and one failure code for each native channel.
     */
    private final int alipaySuccessWhat = 1;
    private final int alipayFailWhat = 2;
    private final int wxpaySuccessWhat = 3;
    private final int wxpayFailWhat = 4;

    @Override
    protected void initParams() {
        setContentView(R.layout.activity_recharge);
    }

    @Override
    protected void initViews() {
        // Registered here and unregistered in onDestroy; while registered, onEvent receives the
        // WeChat pay outcome.
        EventBusHelper.register(this);
        topBar = (TopBar) findView(R.id.topbar);
        rechargeBtn = (TranslateButton) bindView(R.id.recharge_btn, true);
        goldText = (TextView) findView(R.id.gold_txt);
        payList = (NoScrollGridView) findView(R.id.pay_list);
        customerServiceBtn = (TranslateButton) bindView(R.id.customer_service_btn, true);

        items = new ArrayList<>();
        itemAdapter = new PayItemAdapter(RechargeActivity.this);
        itemAdapter.setItems(items);
        payList.setAdapter(itemAdapter);
        payList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's highlight and selectedItem are updated together, so the
                // highlighted item is the one ordered.
                itemAdapter.setSelectedIndex(position);
                itemAdapter.notifyDataSetChanged();
                selectedItem = items.get(position);
            }
        });

        // Created once and reused for every tap on the recharge button.
        rechargeDialog = new PayDialog(this);
    }

    @Override
    protected void initListeners() {
        topBar.setTopbarButtonOnClickListener(this);
        // Both requests start at once, and neither response depends on the other.
        sendRequest(new GoldCallback(), false);
        sendRequestWithLoading(new ItemListCallback());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
        // Drops pending pay results and cancels requests tagged with this activity, so callbacks
        // do not touch views after destroy.
        messageHandler.removeCallbacksAndMessages(null);
        OkGo.getInstance().cancelTag(this);
    }

    @Override
    protected void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.recharge_btn:
                rechargeDialog.show();
                break;
            case R.id.customer_service_btn:
                // Three checks run in order: a QQ number is configured, a QQ app is installed, and
                // some activity resolves the chat URI. Each failed check shows its own toast.
                if (StringUtils.isNotEmpty(AppPreferences.getInstance().getSystemParams().getCustomerQq())) {
                    if (isQqInstalled(RechargeActivity.this)) {
                        String str = "mqqwpa://im/chat?chat_type=wpa&uin="
                                + AppPreferences.getInstance().getSystemParams().getCustomerQq();
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(str));
                        if (canHandleIntent(intent)) {
                            startActivity(intent);
                        } else {
                            ToastUtils.show("跳转QQ应用失败");
                        }
                    } else {
                        ToastUtils.show("未安装QQ应用");
                    }
                } else {
                    ToastUtils.show("未获取到客服QQ账号");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onLeftClick() {
        finish();
    }

    @Override
    public void onRightClick() {
        // The right top-bar button opens the account detail screen.
        startActivity(new Intent(this, AccountDetailActivity.class));
    }

    @Subscribe
    public void onEvent(ToggleState state) {
        // An enabled state counts as success and is posted 500 ms later, matching the Alipay
        // success path; any other state posts failure at once.
        if (state.isEnabled()) {
            messageHandler.sendEmptyMessageDelayed(wxpaySuccessWhat, 500);
        } else {
            messageHandler.sendEmptyMessage(wxpayFailWhat);
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Both success codes show the same wxpay_suc text and refetch the balance with a
            // loading indicator. Both failure codes only show wxpay_fail.
            switch (msg.what) {
                //支付宝支付成功
                case alipaySuccessWhat:
                    ToastUtils.show(R.string.wxpay_suc);
                    sendRequestWithLoading(new GoldCallback());
                    break;

                //支付宝支付失败
                case alipayFailWhat:
                    ToastUtils.show(R.string.wxpay_fail);
                    break;

                // 微信支付成功
                case wxpaySuccessWhat:
                    ToastUtils.show(R.string.wxpay_suc);
                    sendRequestWithLoading(new GoldCallback());
                    break;

                // 微信支付失败
                case wxpayFailWhat:
                    ToastUtils.show(R.string.wxpay_fail);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * payV2 blocks until the Alipay flow returns, so it runs on a new thread and reports back only
     * through messageHandler.
     */
    private void startAlipay(final String orderInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(RechargeActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);

                String resultStatus = result.get("resultStatus");
                // Only resultStatus "9000" counts as success. Any other status, including a
                // missing key, which TextUtils.equals treats as unequal, is reported as failure.
                if (TextUtils.equals(resultStatus, "9000")) {
                    messageHandler.sendEmptyMessageDelayed(alipaySuccessWhat, 500);
                } else {
                    messageHandler.sendEmptyMessage(alipayFailWhat);
                }
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }


    /**
     * Copies the server-provided order fields into a PayReq and hands it to the application's
     * WeChat API. The outcome is handled here only through onEvent.
     */
    private void startWxPay(WXPayInfo info) {
        PayReq req = new PayReq();
        req.appId = info.getAppId();
        req.partnerId = info.getPartnerId();
        req.prepayId = info.getPrepayId();
        req.nonceStr = info.getNonceStr();
        req.timeStamp = info.getTimeStamp();
        req.packageValue = info.getPackageValue();
        req.sign = info.getSign();
        req.extData = "app data";

        BaseApplication application = (BaseApplication) getApplication();
        application.getWxApi().sendReq(req);
    }

    /**
     * The raw order response is passed unchanged as alipay_data; PayActivity later injects it into
     * its bundled page.
     */
    private void startAlipayH5(String data) {
        Intent intent = new Intent(this, PayActivity.class);
        intent.putExtra("pay_type", CodeEnums.PayType.H5_WEB_ALIPAY.getCode());
        intent.putExtra("alipay_data", data);
        startActivity(intent);
    }

    /**
     * 微信h5支付，在应用内网页中打开支付链接
     */
    private void startWxH5Pay(String url) {
        Intent intent = new Intent(this, PayActivity.class);
        intent.putExtra("pay_type", CodeEnums.PayType.H5_WEB_WECHAT_PAY.getCode());
        intent.putExtra("wxpay_url", url);
        startActivity(intent);
    }

    /**
     * Requires selectedItem to be set when the request is built, because
     * PaymentCallback.createRequest reads its itemId.
     */
    public void requestPayment(final int payType) {
        sendRequestWithLoading(new PaymentCallback(payType));
    }

    /**
     * Scans the full installed-package list for either QQ package name, ignoring case; a null list
     * gives false.
     */
    public boolean isQqInstalled(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // 获取所有已安装程序的包信息
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equalsIgnoreCase("com.tencent.qqlite") || pn
                        .equalsIgnoreCase("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns true when at least one activity resolves the intent, which is checked before
     * startActivity is called with it.
     */
    public boolean canHandleIntent(Intent aIntent) {
        PackageManager packageManager = getPackageManager();
        List<ResolveInfo> list = packageManager
                .queryIntentActivities(aIntent, 0);
        return !list.isEmpty();
    }

    private class GoldCallback extends BaseHttpWork {

        @Override
        public Request createRequest(JsonObject params) {
            // Passes this activity into buildRequest; by the onDestroy comment, this is the tag
            // that onDestroy cancels by.
            return buildRequest(ApiUrls.selfEconomyInfoUrl, RechargeActivity.this, params);
        }

        @Override
        public void onDataReceived(String data) {
            Logger.log(logTag, data);
            JsonObject obj = JsonUtils.parseJsonObject(data);
            // The response must hold numeric gold and winGold fields; a missing field throws here.
            // The cached user info, when there is one, is updated before the label.
            if (AppPreferences.getInstance().getUser() != null) {
                AppPreferences.getInstance().getUser().setGold(obj.get("gold").getAsLong());
                AppPreferences.getInstance().getUser().setWinGold(obj.get("winGold").getAsLong());
            }

            // The label shows gold only; winGold goes to the cached user alone.
            goldText.setText(obj.get("gold").getAsLong() + "");
        }

        @Override
        public void onFailure(int code, String message) {
            ToastUtils.show(message);
        }
    }

    private class ItemListCallback extends BaseHttpWork {

        @Override
        public Request createRequest(JsonObject params) {
            return buildRequest(ApiUrls.payItemUrl, RechargeActivity.this, params);
        }

        @Override
        public void onDataReceived(String data) {
            // Each array element must be a JSON object. New entries are appended to items and do
            // not replace earlier ones.
            JsonArray array = JsonUtils.parseJsonArray(data);
            for (JsonElement obj : array) {
                items.add(PayItem.parseFromJson(obj.getAsJsonObject().toString()));
            }
            itemAdapter.setItems(items);
            itemAdapter.notifyDataSetChanged();

            // Preselects the first item; an empty response leaves selectedItem as it was.
            if (items.size() > 0) {
                selectedItem = items.get(0);
            }
        }

        @Override
        public void onFailure(int code, String message) {
            ToastUtils.show(message);
        }
    }

    private class PaymentCallback extends BaseHttpWork {

        /**
         * The -1 default is always replaced, because the only constructor sets payType.
         */
        private int payType = -1;

        public PaymentCallback(int payType) {
            this.payType = payType;
        }

        @Override
        public Request createRequest(JsonObject params) {
            // selectedItem is read when the request is built, so a null selection fails here
            // before anything is sent.
            params.addProperty("itemId", selectedItem.getItemId());
            params.addProperty("payType", payType);
            return buildRequest(ApiUrls.placeOrderUrl, RechargeActivity.this, params);
        }

        @Override
        public void onDataReceived(String data) {
            Logger.log(logTag, data);
            // The response is read differently for each type. H5 Alipay and native Alipay pass it
            // on as raw text, H5 WeChat needs an mwebUrl string field, and native WeChat is parsed
            // into WXPayInfo. Other payType values are only logged.
            if (payType == CodeEnums.PayType.H5_WEB_ALIPAY.getCode()) {
                //支付宝 H5 支付
                startAlipayH5(data);
            } else if (payType == CodeEnums.PayType.H5_WEB_WECHAT_PAY.getCode()) {
                //微信 H5 跳转微信支付
                JsonObject obj = JsonUtils.parseJsonObject(data);
                startWxH5Pay(obj.get("mwebUrl").getAsString());
            } else if (payType == CodeEnums.PayType.ANDROID_NATIVE_ALIPAY.getCode()) {
                //支付宝 app
                startAlipay(data);
            } else if (payType == CodeEnums.PayType.ANDROID_NATIVE_WECHAT_PAY.getCode()) {
                //微信 app
                WXPayInfo info = WXPayInfo.parseFromJson(data);
                startWxPay(info);
            }
        }

        @Override
        public void onFailure(int code, String message) {
            ToastUtils.show(message);
        }
    }
}
