/*
 * Runs the withdraw screen: a grid of exchangeable items fetched once when the screen sets up, and
 * the user's winGold, refreshed on every resume. Tapping an item opens ExchangeActivity with that
 * item as JSON. When an ExchangeCompleteEvent arrives over the event bus, this screen closes. The
 * top bar's left button closes the screen and its right button opens the account details. The
 * activity registers on the bus in initViews and unregisters in onDestroy, which also cancels
 * requests tagged with this activity.
 */
package com.renvalor.gjdj.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.base.Request;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nordenex.hpdj.R;
import com.renvalor.gjdj.constant.ApiUrls;
import com.renvalor.gjdj.base.AppPreferences;
import com.renvalor.gjdj.base.BaseActivity;
import com.renvalor.gjdj.base.BaseHttpWork;
import com.renvalor.gjdj.base.EventBusHelper;
import com.renvalor.gjdj.betting.WithdrawAdapter;
import com.renvalor.gjdj.bean.ChargeItem;
import com.renvalor.gjdj.dialog.RuleDialog;
import com.renvalor.gjdj.model.ExchangeCompleteEvent;
import com.renvalor.gjdj.util.FormatUtils;
import com.renvalor.gjdj.util.JsonUtils;
import com.renvalor.gjdj.util.ToastUtils;
import com.renvalor.gjdj.views.TopBar;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * Withdraw screen: lists exchangeable items in a grid, shows the user's winGold, and closes itself
 * when an ExchangeCompleteEvent is posted.
 */
public class WithdrawActivity extends BaseActivity implements AdapterView.OnItemClickListener, TopBar.TopbarButtonListener {
    private final String TAG = WithdrawActivity.class.getSimpleName();

    private TopBar topBar;
    private TextView goldTxt, ruleBtn, activityTimeTxt;
    private GridView withdrawGrid;

    private WithdrawAdapter chargeAdapter;
    private List<ChargeItem> chargeItems;
    private RuleDialog ruleDialog;

    @Override
    protected void initParams() {
        setContentView(R.layout.activity_withdraw);
    }

    @Override
    protected void initViews() {
        // Registration is paired with the unregister in onDestroy; skipping that would leave the
        // bus holding this activity.
        EventBusHelper.register(this);
        topBar = (TopBar) findView(R.id.topbar);
        goldTxt = (TextView) findView(R.id.gold_txt);
        withdrawGrid = (GridView) findView(R.id.withdraw_grid);
        activityTimeTxt = (TextView) findView(R.id.activity_time_txt);
        ruleBtn = (TextView) bindView(R.id.rule_btn, true);
        ruleDialog = new RuleDialog(this);
    }

    @Override
    protected void initListeners() {
        topBar.setTopbarButtonOnClickListener(this);
        activityTimeTxt.setText(FormatUtils.getFormattedString(R.string.activity_time, "2018年12月31日"));
        // The list must exist before ChargeListCallback fills it. The adapter is handed this same
        // list, so grid positions match indexes here.
        chargeItems = new ArrayList<>();
        chargeAdapter = new WithdrawAdapter(this);
        withdrawGrid.setAdapter(chargeAdapter);
        withdrawGrid.setOnItemClickListener(this);
        // The item list is fetched only once, at setup.
        sendRequestWithLoading(new ChargeListCallback());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the balance on each resume, for example after returning from an exchange.
        sendRequest(new UserInfoCallback(), false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
        OkGo.getInstance().cancelTag(this);
    }

    @Override
    protected void onViewClick(View view) {
        if (view.getId() == R.id.rule_btn) {
            ruleDialog.show();
        }
    }

    @Override
    public void onLeftClick() {
        finish();
    }

    @Override
    public void onRightClick() {
        Intent intent = new Intent(this, AccountDetailActivity.class);
        startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, ExchangeActivity.class);
        // Position indexes chargeItems directly, which holds because the adapter shows this same
        // list.
        intent.putExtra("charge", chargeItems.get(position).toJsonString());
        startActivity(intent);
    }

    @Subscribe
    public void onEvent(ExchangeCompleteEvent event) {
        // Closes the screen when the event arrives.
        finish();
    }

    private class ChargeListCallback extends BaseHttpWork {
        @Override
        public Request createRequest(JsonObject outParams) {
            return buildRequest(ApiUrls.changeItemUrl, WithdrawActivity.this, outParams);
        }

        @Override
        public void onDataReceived(String data) {
            // Expects a JSON array of objects and turns each one into a ChargeItem. Items are
            // appended without clearing the list, which is only safe because the request runs
            // once.
            for (JsonElement element : JsonUtils.parseJsonArray(data)) {
                chargeItems.add(ChargeItem.parseFromJson(element.getAsJsonObject().toString()));
            }
            // The adapter must be told the data changed before the grid redraws.
            chargeAdapter.setItems(chargeItems);
            chargeAdapter.notifyDataSetChanged();
        }

        @Override
        public void onFailure(int code, String msg) {
            ToastUtils.show(msg);
        }
    }


    /**
     * Reads gold and winGold from the economy endpoint and shows winGold.
     */
    private class UserInfoCallback extends BaseHttpWork {
        @Override
        public Request createRequest(JsonObject outParams) {
            return buildRequest(ApiUrls.selfEconomyInfoUrl, WithdrawActivity.this, outParams);
        }

        @Override
        public void onDataReceived(String data) {
            JsonObject jsonObject = JsonUtils.parseJsonObject(data);
            // The cached user, when there is one, is updated too.
            if (AppPreferences.getInstance().getUser() != null) {
                // Both fields are required in the response; getAsLong would fail if either one
                // were missing.
                AppPreferences.getInstance().getUser().setGold(jsonObject.get("gold").getAsLong());
                AppPreferences.getInstance().getUser().setWinGold(jsonObject.get("winGold").getAsLong());
            }
            // The label shows winGold, not gold; concatenating with an empty string turns the
            // number into text.
            goldTxt.setText("" + jsonObject.get("winGold").getAsLong());
        }

        @Override
        public void onFailure(int code, String msg) {
            ToastUtils.show(msg);
        }
    }
}
