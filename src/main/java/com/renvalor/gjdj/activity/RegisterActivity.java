/*
 * Runs the sign-up flow: the user asks for a verification code for a phone number, waits out a
 * countdown before asking again, then registers with phone, code, password and an optional invite
 * code. Clicks come into onViewClick, which checks the fields and hands a BaseHttpWork callback to
 * sendRequestWithLoading. Each callback reads the EditTexts only when it builds its request, so it
 * sends what is on screen at send time. GetCodeCallback and onDestroy share the countDownTimer
 * field. A successful registration stores the returned token and opens HomeActivity.
 */
package com.renvalor.gjdj.activity;

import android.content.Intent;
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
import com.renvalor.gjdj.util.JsonUtils;
import com.renvalor.gjdj.util.StringUtils;
import com.renvalor.gjdj.util.ToastUtils;
import com.renvalor.gjdj.views.TopBar;
import com.renvalor.gjdj.views.TranslateButton;

public class RegisterActivity extends BaseActivity {
    private final String TAG = RegisterActivity.class.getSimpleName();

    private TopBar topBar;
    private EditText phoneTxt, codeTxt, pwdTxt, inviteTxt;
    private TranslateButton getCodeBtn, registerBtn;

    /**
     * Holds at most one running countdown. It is replaced each time a code is sent and cancelled
     * when the screen is destroyed.
     */
    private CodeCountDownTimer countDownTimer;

    @Override
    protected void initParams() {
        // The layout must be set here, before initViews looks up views in it.
        setContentView(R.layout.activity_register);
    }

    @Override
    protected void initViews() {
        topBar = (TopBar) findView(R.id.topbar);
        getCodeBtn = (TranslateButton) bindView(R.id.get_code_btn, true);
        phoneTxt = (EditText) findView(R.id.phone_txt);
        codeTxt = (EditText) findView(R.id.code_txt);
        pwdTxt = (EditText) findView(R.id.pwd_txt);
        inviteTxt = (EditText) findView(R.id.invite_txt);
        registerBtn = (TranslateButton) bindView(R.id.register_btn, true);
    }

    @Override
    protected void initListeners() {
        topBar.setAttachActiviy(this);
    }

    @Override
    protected void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.get_code_btn:
                // Only checks that the trimmed phone is non-empty; the number's format is left to
                // the server.
                if (StringUtils.isEmpty(phoneTxt.getText().toString().trim())) {
                    ToastUtils.show("手机号码不能为空");
                } else {
                    sendRequestWithLoading(new GetCodeCallback());
                }
                break;
            case R.id.register_btn:
                // Fields are checked in this order (phone, code, password), and only the first
                // empty one gets a prompt. The invite code is never checked, so it may be blank.
                if (StringUtils.isEmpty(phoneTxt.getText().toString().trim())) {
                    ToastUtils.show(R.string.prompt_phone_empty);
                } else if (StringUtils.isEmpty(codeTxt.getText().toString().trim())) {
                    ToastUtils.show(R.string.prompt_code_empty);
                } else if (StringUtils.isEmpty(pwdTxt.getText().toString().trim())) {
                    ToastUtils.show(R.string.prompt_pwd_empty);
                } else {
                    sendRequestWithLoading(new RegisterCallback());
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Stopping the timer keeps onTick and onFinish from writing to the button of a destroyed
        // screen.
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // Cancels any OkGo request still running that carries this activity as its tag.
        OkGo.getInstance().cancelTag(this);
    }

    /**
     * Sends the registration form. onDataReceived saves the token and moves to the home screen;
     * onFailure shows the server's message.
     */
    private class RegisterCallback extends BaseHttpWork {
        @Override
        public Request createRequest(JsonObject outParams) {
            outParams.addProperty("phone", phoneTxt.getText().toString().trim());
            // The password is sent untrimmed, so its spaces count. A password made only of spaces
            // is still rejected, because the check at the click uses the trimmed text.
            outParams.addProperty("password", pwdTxt.getText().toString());
            outParams.addProperty("checkCode", codeTxt.getText().toString().trim());
            // The invite code is sent as typed, even when empty.
            outParams.addProperty("inviteCode", inviteTxt.getText().toString());
            return buildRequest(ApiUrls.registerUrl, RegisterActivity.this, outParams);
        }

        @Override
        public void onDataReceived(String data) {
            ToastUtils.show(R.string.register_suc);
            // Expects a JSON object holding both access_token and token_type, and saves both as
            // the login token.
            JsonObject jsonObject = JsonUtils.parseJsonObject(data);
            AppPreferences.getInstance().saveToken(jsonObject.get("access_token").getAsString(), jsonObject.get("token_type").getAsString());
            Intent intent = new Intent(RegisterActivity.this, HomeActivity.class);
            // HomeActivity is opened on top; this screen is not finished.
            startActivity(intent);
        }

        @Override
        public void onFailure(int code, String msg) {
            ToastUtils.show(msg);
        }
    }

    /**
     * Requests a code for the trimmed phone, always with type 1. On success it locks the button
     * and starts the countdown.
     */
    private class GetCodeCallback extends BaseHttpWork {
        @Override
        public Request createRequest(JsonObject outParams) {
            outParams.addProperty("type", 1);
            outParams.addProperty("phone", phoneTxt.getText().toString().trim());
            return buildRequest(ApiUrls.checkCodeUrl, RegisterActivity.this, outParams);
        }

        @Override
        public void onDataReceived(String data) {
            ToastUtils.show(R.string.get_code_suc);
            // The button stays disabled until CodeCountDownTimer.onFinish enables it again.
            getCodeBtn.setEnabled(false);
            // Any earlier countdown is stopped first, so two timers never write to the same
            // button.
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }

            // Runs for 61050 ms and ticks once a second.
            countDownTimer = new CodeCountDownTimer(61050L, 1000L);
            countDownTimer.start();
        }

        @Override
        public void onFailure(int code, String msg) {
            ToastUtils.show(msg);
        }
    }

    private class CodeCountDownTimer extends CountDownTimer {

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds minus one, never below zero. The first tick, near 61050 ms,
            // gives 61 - 1 = 60. A tick near 1050 ms gives 1 - 1 = 0, and anything under 1000 ms
            // would give -1, which is clamped to 0.
            getCodeBtn.setString(FormatUtils.getFormattedString(R.string.get_code_timer, (millisUntilFinished / 1000 - 1 >= 0) ? (millisUntilFinished / 1000 - 1) : 0));
        }

        @Override
        public void onFinish() {
            // Puts back the normal label and lets the user ask for a new code.
            getCodeBtn.setString(R.string.get_code);
            getCodeBtn.setEnabled(true);
        }
    }
}
