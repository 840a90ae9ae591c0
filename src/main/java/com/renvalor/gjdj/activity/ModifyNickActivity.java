/*
 * Edits the user's nickname. The field is prefilled from the cached user. The top bar's left
 * button closes the screen, and the right button checks that the field is not empty before sending
 * it through NickUpdateCallback. On success the cached user object is updated and the screen
 * closes.
 */
package com.renvalor.gjdj.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.base.Request;
import com.google.gson.JsonObject;
import com.nordenex.hpdj.R;
import com.renvalor.gjdj.base.AppPreferences;
import com.renvalor.gjdj.base.BaseActivity;
import com.renvalor.gjdj.base.BaseHttpWork;
import com.renvalor.gjdj.constant.ApiUrls;
import com.renvalor.gjdj.util.StringUtils;
import com.renvalor.gjdj.util.ToastUtils;
import com.renvalor.gjdj.views.TopBar;

public class ModifyNickActivity extends BaseActivity implements TopBar.TopbarButtonListener {

    private TopBar topBar;
    private EditText nickEdit;
    private ImageButton clearInputButton;

    @Override
    protected void initParams() {
        setContentView(R.layout.activity_modify_nick);
    }

    @Override
    protected void initViews() {
        topBar = (TopBar) findView(R.id.topbar);
        nickEdit = findView(R.id.nick_txt);
        clearInputButton = bindView(R.id.clear_input_btn, true);
    }

    @Override
    protected void initListeners() {
        topBar.setTopbarButtonOnClickListener(this);
        // With no cached user the field starts empty.
        if (AppPreferences.getInstance().getUser() != null) {
            nickEdit.setText(AppPreferences.getInstance().getUser().getNickName());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OkGo.getInstance().cancelTag(this);
    }

    @Override
    protected void onViewClick(View v) {
        // The clear button is the only view bound here through bindView, so this click simply
        // empties the field.
        nickEdit.setText("");
    }

    @Override
    public void onLeftClick() {
        finish();
    }

    @Override
    public void onRightClick() {
        // An empty field stops the request and shows a toast instead.
        if (StringUtils.isEmpty(nickEdit.getText().toString())) {
            ToastUtils.showToast(R.string.nick_empty);
            return;
        }
        sendRequestWithLoading(new NickUpdateCallback());
    }

    private class NickUpdateCallback extends BaseHttpWork {

        @Override public Request createRequest(JsonObject params) {
            // The text is sent untrimmed, and the same text is later written into the cached user.
            params.addProperty("nickName", nickEdit.getText().toString());
            return buildRequest(ApiUrls.updateInfoUrl, ModifyNickActivity.this, params);
        }

        @Override public void onDataReceived(String resultData) {
            // With no cached user, success only shows the toast and closes the screen.
            if (AppPreferences.getInstance().getUser() != null) {
                AppPreferences.getInstance().getUser().setNickName(nickEdit.getText().toString());
            }
            ToastUtils.showToast(R.string.modify_nick_suc);
            finish();
        }

        @Override public void onFailure(int code, String message) {
            ToastUtils.showToast(message);
        }
    }
}
