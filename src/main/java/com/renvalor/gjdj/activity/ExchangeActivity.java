/*
 * Shows one exchangeable item and lets the user pick a quantity and submit an exchange request.
 * The item arrives as JSON in the "charge" intent extra, so the views found in initViews are
 * filled in initListeners. The add and minus buttons edit the quantity field, which getInputNum
 * reads both for validation and when the request is built. A successful response is passed on to
 * CommodityDetailsActivity, and this screen stays open until an ExchangeCompleteEvent arrives.
 * onDestroy unregisters from EventBus and cancels the pending requests tagged with this activity.
 */
package com.renvalor.gjdj.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.base.Request;
import com.google.gson.JsonObject;
import com.nordenex.hpdj.R;
import com.renvalor.gjdj.constant.ApiUrls;
import com.renvalor.gjdj.base.AppPreferences;
import com.renvalor.gjdj.base.BaseActivity;
import com.renvalor.gjdj.base.BaseHttpWork;
import com.renvalor.gjdj.base.EventBusHelper;
import com.renvalor.gjdj.bean.ChargeItem;
import com.renvalor.gjdj.model.ExchangeCompleteEvent;
import com.renvalor.gjdj.util.FormatUtils;
import com.renvalor.gjdj.util.GlideUtils;
import com.renvalor.gjdj.util.Logger;
import com.renvalor.gjdj.util.ToastUtils;
import com.renvalor.gjdj.views.TopBar;
import com.renvalor.gjdj.views.TranslateButton;

import org.greenrobot.eventbus.Subscribe;

public class ExchangeActivity extends BaseActivity {

	private final String tag = "ExchangeActivity";
	
	private TopBar topBar;
	private TextView goldText;
	private TextView nameText;
	private EditText numInput;
	private TextView ruleText;
	/**
	 * Set from the intent in initListeners; createRequest reads its id, so it must be parsed
	 * before any exchange click.
	 */
	private ChargeItem chargeItem;
	private TranslateButton exchangeButton;
	private LinearLayout addLayout;
	private LinearLayout minusLayout;
	private ImageView shopImage;
	private ImageView minusImage;
	private LinearLayout infoLayout;
	private TextView introduceText;
	@Override
	protected void initParams() {
		setContentView(R.layout.activity_exchange);
	}

	@Override
	protected void initViews() {
		// Registration lets onEvent receive ExchangeCompleteEvent; onDestroy removes it.
		EventBusHelper.register(this);
		
		topBar = (TopBar) findView(R.id.topbar);
		shopImage = (ImageView) findView(R.id.shop_img);
		goldText = (TextView) findView(R.id.gold_txt);
		nameText = (TextView) findView(R.id.name_txt);
		numInput = (EditText) findView(R.id.num_txt);
		ruleText = (TextView) findView(R.id.rule_txt);
		minusImage = (ImageView) findView(R.id.minus_img);
		// These three bound views are the ids that onViewClick switches on.
		exchangeButton = (TranslateButton) bindView(R.id.exchange_btn, true);
		addLayout = (LinearLayout) bindView(R.id.add_btn, true);
		minusLayout = (LinearLayout) bindView(R.id.minus_btn, true);
		infoLayout = (LinearLayout) findView(R.id.info_layout);
		introduceText = (TextView) findView(R.id.introduce_txt);
		
		// The rule text is filled with the customer QQ and work time from the stored system
		// params.
		ruleText.setText(FormatUtils.getFormattedString(R.string.rule, 
				AppPreferences.getInstance().getSystemParams().getCustomerQq(),
				AppPreferences.getInstance().getSystemParams().getCustomerWorkTime()));
		// Keep the measured height so the background image does not resize the layout
		infoLayout.post(new Runnable() {
			@Override
			public void run() {
				// The height is read inside post, after layout, and before the background is set,
				// so it is the height without the image.
				int height = infoLayout.getHeight();
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) infoLayout.getLayoutParams();
				infoLayout.setBackgroundResource(R.mipmap.bg_exchange_introduce);
				params.height = height;
				infoLayout.setLayoutParams(params);
			}
		});
	}

	@Override
	protected void initListeners() {
		topBar.setAttachActiviy(this);
		
		String json = getIntent().getStringExtra("charge");
		chargeItem = ChargeItem.parseFromJson(json);
		GlideUtils.loadImageWithOptionalError(this, chargeItem.getItemImg(), true, shopImage);
		// Concatenating with "" passes a String, because TextView.setText(int) would treat the
		// number as a resource id.
		goldText.setText("" + chargeItem.getGold());
		nameText.setText(chargeItem.getItemName());
		introduceText.setText(FormatUtils.getFormattedString(R.string.introduction_of_prizes, chargeItem.getItemDesc()));
	}

	@Override
	protected void onViewClick(View v) {
		switch (v.getId()) {
		case R.id.add_btn:
			// An empty quantity field counts as zero.
			int num = getInputNum() + 1;
			// An increment always leaves a value of at least 1, so the minus icon switches back to
			// its enabled look.
			minusImage.setImageResource(R.mipmap.ic_minus_num);
			numInput.setText("" + num);
			break;
		case R.id.minus_btn:
			num = getInputNum() - 1;
			// The quantity is clamped at zero. For example, "1" becomes 0 and "0" becomes -1 then
			// 0, and both show the disabled icon; non-numeric text reads as 0 and ends at 0.
			if (num <= 0) {
				minusImage.setImageResource(R.mipmap.ic_minus_num_disable);
				num = 0;
			} 
			numInput.setText("" + num);
			break;
		case R.id.exchange_btn:
			// This also rejects empty, non-numeric or negative input, since getInputNum returns 0
			// for the first two and the raw value for the last.
			if (getInputNum() <=0) {
				ToastUtils.show(R.string.exchange_num_must_greater_than_zero);
				return;
			}
			sendRequestWithLoading(new ExchangeCallback());
			break;
		}
	}
	
	/**
	 * 输入框中的数量，空的或不是数字时为 0
	 */
	private int getInputNum() {
		try {
			// Text beyond the int range also throws NumberFormatException and so reads as 0.
			return Integer.parseInt(numInput.getText().toString());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private class ExchangeCallback extends BaseHttpWork {

		@Override
		public Request createRequest(JsonObject params) {
			params.addProperty("itemId", chargeItem.getId());
			// The field is read again when the request is built, so the value sent is whatever it
			// holds at that moment.
			params.addProperty("num", getInputNum());
			return buildRequest(ApiUrls.placeChangeUrl, ExchangeActivity.this, params);
		}

		@Override
		public void onDataReceived(String json) {
			Logger.log(tag, json);
			Intent intent = new Intent(ExchangeActivity.this, CommodityDetailsActivity.class);
			// The raw response JSON is handed on unchanged under the "redeem" extra.
			intent.putExtra("redeem", json);
			ExchangeActivity.this.startActivity(intent);
		}

		@Override
		public void onFailure(int errorCode, String errorMsg) {
			ToastUtils.show(errorMsg);
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBusHelper.unregister(this);
		// Cancels the OkGo requests tagged with this activity, so no callback touches its views
		// after destruction.
		OkGo.getInstance().cancelTag(this);
	}

	@Subscribe
	public void onEvent(ExchangeCompleteEvent event) {
		finish();
	}
}
