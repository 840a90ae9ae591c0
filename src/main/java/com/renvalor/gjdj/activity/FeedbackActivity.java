/*
 * Collects free-text feedback and submits it when the top bar's right button is pressed, while the
 * left button just closes the screen. Input that is blank after trimming is ignored without any
 * message. On success it shows a toast and finishes, and on failure it shows the server's message.
 * Pending requests tagged with this activity are cancelled in onDestroy.
 */
package com.renvalor.gjdj.activity;

import android.view.View;
import android.widget.EditText;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.base.Request;
import com.google.gson.JsonObject;
import com.nordenex.hpdj.R;
import com.renvalor.gjdj.constant.ApiUrls;
import com.renvalor.gjdj.base.BaseActivity;
import com.renvalor.gjdj.base.BaseHttpWork;
import com.renvalor.gjdj.util.StringUtils;
import com.renvalor.gjdj.util.ToastUtils;
import com.renvalor.gjdj.views.TopBar;

public class FeedbackActivity extends BaseActivity implements TopBar.TopbarButtonListener {

	private TopBar topBar;
	private EditText inputText;
	@Override
	protected void initParams() {
		setContentView(R.layout.activity_feedback);
	}

	@Override
	protected void initViews() {
		topBar = (TopBar) findView(R.id.topbar);
		inputText = (EditText) findView(R.id.input_txt);
		
	}

	@Override
	protected void initListeners() {
		topBar.setTopbarButtonOnClickListener(this);
	}

	/**
	 * Empty because all clicks come through the TopBar listener methods below.
	 */
	@Override
	protected void onViewClick(View v) {
		
	}

	@Override
	public void onLeftClick() {
		finish();
	}

	@Override
	public void onRightClick() {
		if (StringUtils.isEmpty(inputText.getText().toString().trim())) {
			return;
		}
		sendRequestWithLoading(new FeedbackCallback());
	}
	
	private class FeedbackCallback extends BaseHttpWork {

		@Override
		public Request createRequest(JsonObject params) {
			// The content is sent as typed, untrimmed; whitespace-only input has already been
			// stopped in onRightClick.
			params.addProperty("content", inputText.getText().toString());
			
			return buildRequest(ApiUrls.feedbackUrl, FeedbackActivity.this, params);
		}

		@Override
		public void onDataReceived(String json) {
			ToastUtils.show(R.string.commit_suc);
			FeedbackActivity.this.finish();
		}

		@Override
		public void onFailure(int errorCode, String errorMsg) {
			ToastUtils.show(errorMsg);
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		OkGo.getInstance().cancelTag(this);
	}
}
