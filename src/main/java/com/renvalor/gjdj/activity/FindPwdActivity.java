/*
 * Resets the password through an SMS check code, and serves as the modify-password screen when the
 * "modify" extra is true, which only changes the title. The get-code button sends the trimmed
 * phone to checkCodeUrl, and on success it is disabled while a countdown relabels it each second
 * until onFinish enables it again. Commit requires phone, code and password to be non-blank after
 * trimming, then posts all three. On success the account is saved through
 * AppPreferences.saveAccount and the screen finishes. onDestroy stops the timer and cancels
 * pending requests.
 */
package com.renvalor.gjdj.activity;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.base.Request;
import com.google.gson.JsonObject;
import com.nordenex.hpdj.R;
import com.renvalor.gjdj.constant.ApiUrls;
import com.renvalor.gjdj.base.AppPreferences;
import com.renvalor.gjdj.base.BaseActivity;
import com.renvalor.gjdj.base.BaseHttpWork;
import com.renvalor.gjdj.util.FormatUtils;
import com.renvalor.gjdj.util.Logger;
import com.renvalor.gjdj.util.StringUtils;
import com.renvalor.gjdj.util.ToastUtils;
import com.renvalor.gjdj.views.TopBar;
import com.renvalor.gjdj.views.TranslateButton;

public class FindPwdActivity extends BaseActivity {
	
	private final String tag = "FindPwdActivity";
	
	private TopBar topBar;
	private EditText phoneInput;
	private EditText codeInput;
	private EditText pwdInput;
	private TranslateButton commitButton;
	private TranslateButton getCodeButton;
	private CodeCountDownTimer countDownTimer;
	private boolean modifyMode;
	
	@Override
	protected void initParams() {
		setContentView(R.layout.activity_find_pwd);
	}

	@Override
	protected void initViews() {
		topBar = (TopBar) findView(R.id.topbar);
		getCodeButton = (TranslateButton) bindView(R.id.get_code_btn, true);
		phoneInput = (EditText) findView(R.id.phone_txt);
		codeInput = (EditText) findView(R.id.code_txt);
		pwdInput = (EditText) findView(R.id.pwd_txt);
		commitButton = (TranslateButton) bindView(R.id.commit_btn, true);
		
		// Read in initViews so that initListeners can already pick the title.
		modifyMode = getIntent().getBooleanExtra("modify", false);
	}

	@Override
	protected void initListeners() {
		topBar.setAttachActiviy(this);
		if (modifyMode) {
			topBar.setTitleTxt(R.string.modify_pwd);
		}
	}

	@Override
	protected void onViewClick(View v) {
		switch (v.getId()) {
		case R.id.get_code_btn:
			if (StringUtils.isEmpty(phoneInput.getText().toString().trim())) {
				ToastUtils.show(R.string.prompt_phone_empty);
				return;
			}
			sendRequestWithLoading(new SendCodeCallback());
			break;
		case R.id.commit_btn:
			if (StringUtils.isEmpty(phoneInput.getText().toString().trim())) {
				ToastUtils.show(R.string.prompt_phone_empty);
				return;
			}
			if (StringUtils.isEmpty(codeInput.getText().toString().trim())) {
				ToastUtils.show(R.string.prompt_code_empty);
				return;
			}
			if (StringUtils.isEmpty(pwdInput.getText().toString().trim())) {
				ToastUtils.show(R.string.prompt_pwd_empty);
				return;
			}
			sendRequestWithLoading(new ResetPwdCallback());
			break;
		}
	}
	
	private class SendCodeCallback extends BaseHttpWork {

		@Override
		public Request createRequest(JsonObject jsObject) {
			jsObject.addProperty("type", 2);
			jsObject.addProperty("phone", phoneInput.getText().toString().trim());
			return buildRequest(ApiUrls.checkCodeUrl, FindPwdActivity.this, jsObject);
		}

		@Override
		public void onDataReceived(String json) {
			// The button is disabled only after the server accepts, so a failed send leaves it
			// usable for a retry.
			getCodeButton.setEnabled(false);
			// Any earlier timer is cancelled first so two timers never relabel the button at once.
			if (countDownTimer != null) {
				countDownTimer.cancel();
				countDownTimer = null;
			}
			// The first tick at about 61050 ms shows 61050/1000 - 1 = 60, and a tick at about 1050
			// ms shows 0.
			countDownTimer = new CodeCountDownTimer(61050, 1000);
			countDownTimer.start();
		}

		@Override
		public void onFailure(int errorCode, String errorMsg) {
			ToastUtils.show(errorMsg);
		}
		
	}
	
	private class ResetPwdCallback extends BaseHttpWork {

		@Override
		public Request createRequest(JsonObject jsObject) {
			jsObject.addProperty("phone", phoneInput.getText().toString().trim());
			// The phone and code are trimmed but the password is sent exactly as typed, even
			// though the blank check trims it.
			jsObject.addProperty("password", pwdInput.getText().toString());
			jsObject.addProperty("checkCode", codeInput.getText().toString().trim());
			return buildRequest(ApiUrls.resetPwdUrl, FindPwdActivity.this, jsObject);
		}

		@Override
		public void onDataReceived(String json) {
			Logger.log(tag, json);
			ToastUtils.show(R.string.reset_pwd_suc);
			// Saves the phone and password field text as typed.
			AppPreferences.getInstance().saveAccount(phoneInput.getText().toString(), pwdInput.getText().toString());
			FindPwdActivity.this.finish();
		}

		@Override
		public void onFailure(int errorCode, String errorMsg) {
			ToastUtils.show(errorMsg);
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops onTick and onFinish from touching the button after destruction.
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
		OkGo.getInstance().cancelTag(this);
	}

	private class CodeCountDownTimer extends CountDownTimer {

        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        	getCodeButton.setString(FormatUtils.getFormattedString(R.string.get_code_timer, 
        			(millisUntilFinished / 1000 - 1) >= 0 ? millisUntilFinished / 1000 - 1 : 0));
        }

        @Override
        public void onFinish() {
        	getCodeButton.setString(R.string.get_code);
        	getCodeButton.setEnabled(true);
        }
    }
}
