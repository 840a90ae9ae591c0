/*
 * Lets the user bind an inviter's code and shows the user's own code from the stored user. On
 * start, InviteCodeCallback asks the server for a code that is already bound; if one comes back,
 * it fills the field and locks it. The top bar's right button sends the typed code through
 * BindCallback, and the screen closes once the server accepts it.
 */
package com.renvalor.gjdj.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.base.Request;
import com.google.gson.JsonObject;
import com.nordenex.hpdj.R;
import com.renvalor.gjdj.constant.ApiUrls;
import com.renvalor.gjdj.base.AppPreferences;
import com.renvalor.gjdj.base.BaseActivity;
import com.renvalor.gjdj.base.BaseHttpWork;
import com.renvalor.gjdj.util.StringUtils;
import com.renvalor.gjdj.util.ToastUtils;
import com.renvalor.gjdj.views.TopBar;

public class BindInviteActivity extends BaseActivity implements TopBar.TopbarButtonListener {

    private TopBar topBar;
    private EditText inviteEdit;
    private TextView myInviteText;
    private ImageButton clearButton;

    @Override
    protected void initParams() {
        setContentView(R.layout.activity_bing_invite);
    }

    @Override
    protected void initViews() {
        topBar = (TopBar) findView(R.id.topbar);
        inviteEdit = (EditText) findView(R.id.invite_txt);
        myInviteText = (TextView) findView(R.id.my_invite_txt);
        // The clear button is the only view bound for clicks in this class, so onViewClick clears
        // the field without checking which view was tapped.
        clearButton = (ImageButton) bindView(R.id.clear_input_btn, true);
    }

    @Override
    protected void initListeners() {
        topBar.setTopbarButtonOnClickListener(this);
        // With no stored user, the own-code text keeps its layout default.
        if (AppPreferences.getInstance().getUser() != null){
            myInviteText.setText(AppPreferences.getInstance().getUser().getInviteCode());
        }
        // Sent without extra parameters; the reply body is treated as the bound code, if any.
        sendRequestWithLoading(new InviteCodeCallback());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OkGo.getInstance().cancelTag(this);
    }

    @Override
    protected void onViewClick(View view) {
        inviteEdit.setText("");
    }

    @Override
    public void onLeftClick() {
        finish();
    }

    @Override
    public void onRightClick() {
        // An empty field is rejected locally with a toast, and no request is made.
        if (StringUtils.isEmpty(inviteEdit.getText().toString())) {
            ToastUtils.show(R.string.invite_empty);
            return;
        }
        sendRequestWithLoading(new BindCallback());
    }

    private class InviteCodeCallback extends BaseHttpWork {
        @Override
        public Request createRequest(JsonObject paramsJson) {
            return buildRequest(ApiUrls.bindInviteCodeUrl, BindInviteActivity.this, paramsJson);
        }

        @Override
        public void onDataReceived(String data) {
            // An empty body or the literal text null means nothing is bound yet, and the field
            // stays editable.
            if (StringUtils.isNotEmpty(data) && !data.equals("null")) {
                clearButton.setVisibility(View.INVISIBLE);
                inviteEdit.setText(data);
                // Turning off clicks and focus keeps the user from editing a code that is already
                // bound.
                inviteEdit.setClickable(false);
                inviteEdit.setFocusable(false);
            }
        }

        @Override
        public void onFailure(int errorCode, String errorMessage) {
            ToastUtils.show(errorMessage);
        }
    }

    private class BindCallback extends BaseHttpWork {

        @Override
        public Request createRequest(JsonObject paramsJson) {
            // The field is read when the request is built, so it carries the text present at send
            // time.
            paramsJson.addProperty("inviteCode", inviteEdit.getText().toString());
            return buildRequest(ApiUrls.bindInviteUrl, BindInviteActivity.this, paramsJson);
        }

        @Override
        public void onDataReceived(String data) {
            ToastUtils.show(R.string.bind_invite_suc);
            finish();
        }

        @Override
        public void onFailure(int errorCode, String errorMessage) {
            ToastUtils.show(errorMessage);
        }
    }

}
