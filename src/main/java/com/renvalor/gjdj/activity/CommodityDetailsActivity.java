/*
 * Reads the order from the JSON string in the redeem intent extra, fills every field from it in
 * initListeners and keeps it in detail for later requests. The clipboard, dialog and browser
 * actions are dispatched by view id in onViewClick. submitExchange sends a qq number and phone
 * together with the order number through ExchangeCallback, and a successful reply starts
 * ExchangeCompleteActivity.
 */
package com.renvalor.gjdj.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.base.Request;
import com.google.gson.JsonObject;
import com.nordenex.hpdj.R;
import com.renvalor.gjdj.constant.ApiUrls;
import com.renvalor.gjdj.constant.CodeEnums;
import com.renvalor.gjdj.base.AppPreferences;
import com.renvalor.gjdj.base.BaseActivity;
import com.renvalor.gjdj.base.BaseHttpWork;
import com.renvalor.gjdj.base.EventBusHelper;
import com.renvalor.gjdj.bean.RedeemDetail;
import com.renvalor.gjdj.dialog.ContactInputDialog;
import com.renvalor.gjdj.model.ExchangeCompleteEvent;
import com.renvalor.gjdj.util.FormatUtils;
import com.renvalor.gjdj.util.GlideUtils;
import com.renvalor.gjdj.util.ToastUtils;
import com.renvalor.gjdj.views.TopBar;
import com.renvalor.gjdj.views.TranslateButton;

import org.greenrobot.eventbus.Subscribe;

/**
 * Shows one redeemed order, with copy-code, extract-by-contact and resale actions. Closes on an
 * ExchangeCompleteEvent.
 */
public class CommodityDetailsActivity extends BaseActivity {

    private TopBar topBar;
    private ImageView shopImg;
    private TextView orderNumText;
    private TextView timeText;
    private TextView priceText;
    private TextView totalNumText;
    private TextView totalPriceText;
    private TextView stateText;
    private TextView codeText;
    private TranslateButton copyButton, extractButton, resaleButton;

    /**
     * Set in initListeners; submitExchange reads its order number, so it must not run before that.
     */
    private RedeemDetail detail;
    private ContactInputDialog contactDialog;

    @Override
    protected void initParams() {
        setContentView(R.layout.activity_commodity_details);
    }

    @Override
    protected void initViews() {
        // Registered in initViews and unregistered in onDestroy so ExchangeCompleteEvent can finish
        // this screen.
        EventBusHelper.register(this);
        topBar = (TopBar) findView(R.id.topbar);
        shopImg = (ImageView) findView(R.id.shop_img);
        orderNumText = (TextView) findView(R.id.order_number_txt);
        timeText = (TextView) findView(R.id.time_txt);
        priceText = (TextView) findView(R.id.price_txt);
        totalNumText = (TextView) findView(R.id.total_num_txt);
        totalPriceText = (TextView) findView(R.id.total_price_txt);
        stateText = (TextView) findView(R.id.state_txt);
        codeText = (TextView) findView(R.id.code_txt);
        copyButton = (TranslateButton) bindView(R.id.copy_btn, true);
        extractButton = (TranslateButton) bindView(R.id.extract_btn, true);
        resaleButton = (TranslateButton) bindView(R.id.resale_btn, true);

        contactDialog = new ContactInputDialog(this);
    }

    @Override
    protected void initListeners() {
        // The intent must carry the redeem extra; it is parsed once, and every field below is
        // taken from it.
        detail = RedeemDetail.parseFromJson(getIntent().getStringExtra("redeem"));

        topBar.setAttachActiviy(this);

        GlideUtils.loadImageWithOptionalError(this, detail.getItemImg(), true, shopImg);
        orderNumText.setText(detail.getOrderNum());
        timeText.setText(FormatUtils.formatDateTime(detail.getTime()));
        priceText.setText(FormatUtils.getFormattedString(R.string.rmb, detail.getItemPrice()));
        // Concatenation turns the count into text; an int passed to setText would be taken as a
        // resource id.
        totalNumText.setText("" + detail.getNum());
        // The total is unit price times count; for example, a price of 5 and a count of 3 shows
        // 15.
        totalPriceText.setText(FormatUtils.getFormattedString(R.string.rmb, detail.getItemPrice() * detail.getNum()));
        // The numeric status is mapped to an OrderStatus constant whose label is shown.
        stateText.setText(CodeEnums.OrderStatus.fromCode(detail.getStatus()).getLabel());
        codeText.setText(detail.getChangeCode());
    }

    @Override
    protected void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.copy_btn:
                // getSystemService may return null here, and then only the failure toast is shown.
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (cm != null) {
                    // The copied text is what codeText shows, which is the order's change code.
                    ClipData clipData = ClipData.newPlainText("charge_code", codeText.getText().toString());
                    cm.setPrimaryClip(clipData);
                    ToastUtils.show(R.string.copy_suc);
                } else {
                    ToastUtils.show(R.string.copy_fail);
                }
                break;
            case R.id.extract_btn:
                contactDialog.showFor(this);
                break;
            case R.id.resale_btn:
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                // The URL comes from the stored system params, so they must be loaded before this
                // button is used.
                Uri content_url = Uri.parse(AppPreferences.getInstance().getSystemParams().getTaobaoUrl());
                intent.setData(content_url);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
        // Pending OkGo requests tagged with this activity are cancelled, so ExchangeCallback does
        // not start a screen from a destroyed one.
        OkGo.getInstance().cancelTag(this);
    }

    public void submitExchange(String qq, String phone) {
        // The order number is taken from detail and captured in the callback when the request is
        // queued.
        sendRequestWithLoading(new ExchangeCallback(qq, phone, detail.getOrderNum()));
    }

    private class ExchangeCallback extends BaseHttpWork {

        /**
         * The three values are fixed when the callback is made, and createRequest sends them as
         * qq, phone and orderNum.
         */
        private String qq;
        private String phone;
        private String orderNum;

        public ExchangeCallback(String qq, String phone, String orderNum) {
            this.qq = qq;
            this.phone = phone;
            this.orderNum = orderNum;
        }

        @Override
        public Request createRequest(JsonObject paramsJson) {
            paramsJson.addProperty("qq", qq);
            paramsJson.addProperty("phone", phone);
            paramsJson.addProperty("orderNum", orderNum);
            return buildRequest(ApiUrls.placeQqPhoneUrl, CommodityDetailsActivity.this, paramsJson);
        }

        @Override
        public void onDataReceived(String data) {
            // On success this screen stays open; it finishes when an ExchangeCompleteEvent is posted.
            Intent intent = new Intent(CommodityDetailsActivity.this, ExchangeCompleteActivity.class);
            startActivity(intent);
        }

        @Override
        public void onFailure(int errorCode, String errorMessage) {
            // A failed exchange only shows the server's message and leaves the screen open.
            ToastUtils.show(errorMessage);
        }
    }

    @Subscribe
    public void onEvent(ExchangeCompleteEvent event) {
        finish();
    }

}
