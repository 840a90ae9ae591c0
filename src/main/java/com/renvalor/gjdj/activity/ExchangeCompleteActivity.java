/*
 * Confirmation screen that shows the customer-service work time and QQ taken from the stored
 * system params. Its one bound button posts an ExchangeCompleteEvent, which makes ExchangeActivity
 * finish, and then closes this screen. onBackPressed is empty, so the back key does nothing and
 * the button is the only way out.
 */
package com.renvalor.gjdj.activity;

import android.view.View;
import android.widget.TextView;

import com.nordenex.hpdj.R;
import com.renvalor.gjdj.base.AppPreferences;
import com.renvalor.gjdj.base.BaseActivity;
import com.renvalor.gjdj.base.EventBusHelper;
import com.renvalor.gjdj.model.ExchangeCompleteEvent;
import com.renvalor.gjdj.util.FormatUtils;

public class ExchangeCompleteActivity extends BaseActivity {
	
	private TextView workTimeText;
	private TextView qqText;
	
	@Override
	protected void initParams() {
		setContentView(R.layout.activity_exchange_complete);
	}

	@Override
	protected void initViews() {
		bindView(R.id.complite_btn, true);
		workTimeText = (TextView) findView(R.id.work_time_txt);
		qqText = (TextView) findView(R.id.qq_txt);
		
	}

	@Override
	protected void initListeners() {
		workTimeText.setText(FormatUtils.getFormattedString(R.string.work_time, AppPreferences.getInstance().getSystemParams().getCustomerWorkTime()));
		qqText.setText(FormatUtils.getFormattedString(R.string.work_qq, AppPreferences.getInstance().getSystemParams().getCustomerQq()));
	}

	@Override
	protected void onViewClick(View v) {
		// The event is posted before finish so that the exchange screen below closes as well.
		EventBusHelper.post(new ExchangeCompleteEvent());
		finish();
	}

	@Override
	public void onBackPressed() {
		
	}
}
