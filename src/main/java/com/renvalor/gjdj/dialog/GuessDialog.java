/*
 * A bottom-sheet betting dialog for one play option: it shows the option and its odds, takes an
 * amount, and shows the expected profit. The amount comes from preset buttons, a bet-all button or
 * typed text. showGuess copies the option, fills the views and starts a five-second poll. Each
 * poll goes through the host activity's sendRequest with GuessCallback, and a changed odds value
 * puts the dialog into a state where the new odds must be acknowledged. The amount to submit is
 * read from inputText's tag and passed to HomeActivity.sendOdds; the host then reports back
 * through setBetFinished.
 */
package com.renvalor.gjdj.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lzy.okgo.request.base.Request;
import com.nordenex.hpdj.R;
import com.renvalor.gjdj.activity.HomeActivity;
import com.renvalor.gjdj.base.AppPreferences;
import com.renvalor.gjdj.base.BaseActivity;
import com.renvalor.gjdj.base.BaseHttpWork;
import com.renvalor.gjdj.base.EventBusHelper;
import com.renvalor.gjdj.bean.game.PlayTypeDetailModel;
import com.renvalor.gjdj.constant.ApiUrls;
import com.renvalor.gjdj.model.ClearChooseEvent;
import com.renvalor.gjdj.util.DensityUtil;
import com.renvalor.gjdj.util.FormatUtils;
import com.renvalor.gjdj.util.JsonUtils;
import com.renvalor.gjdj.util.Logger;
import com.renvalor.gjdj.util.StringUtils;
import com.renvalor.gjdj.util.ToastUtils;
import com.renvalor.gjdj.views.TranslateButton;

import java.util.ArrayList;
import java.util.List;

public class GuessDialog extends Dialog implements View.OnClickListener {

    /**
     * 提示文字
     */
    private TextView promptText;
    /**
     * 玩法详情名称
     */
    private TextView resultText;
    /**
     * 投注文字
     */
    private TextView betText;
    /**
     * 标题文字
     */
    private TextView titleText;
    /**
     * 副标题文字
     */
    private TextView titleSubText;
    /**
     * 一千金币按钮
     */
    private LinearLayout btn1000;
    /**
     * 五千金币按钮
     */
    private LinearLayout btn5000;
    /**
     * 一万金币按钮
     */
    private LinearLayout btn10000;
    /**
     * 五万金币按钮
     */
    private LinearLayout btn50000;
    /**
     * 十万金币按钮
     */
    private LinearLayout btn100000;
    /**
     * 全押按钮
     */
    private LinearLayout btnAll;
    /**
     * 投注按钮列表
     */
    private List<LinearLayout> betButtons;
    /**
     * 赔率文字
     */
    private TextView oddsText;
    /**
     * 预期盈利文字
     */
    private TextView profitText;
    /**
     * 关闭投注按钮
     */
    private TranslateButton cancelBtn;
    /**
     * 确认投注按钮
     */
    private LinearLayout betBtn;
    /**
     * 输入金额
     */
    private EditText inputText;
    /**
     * 成功投注后确定按钮
     */
    private TranslateButton betSuccessBtn;

    /**
     * A private copy of the chosen option, so odds updates from polling never change the caller's
     * object.
     */
    private PlayTypeDetailModel detail;
    /**
     * One callback is reused for every poll; it reads menuId, menuType and detail each time it
     * builds a request.
     */
    private GuessCallback callback = new GuessCallback();
    private BaseActivity activity;
    private int menuType;
    private int menuId = -1;
    /**
     * Odds rounded to oddsDecimalDigits. Every profit figure is computed from this rounded value,
     * while the bet itself is sent with detail's unrounded odds.
     */
    private double odds;
    private int oddsDecimalDigits;

    public GuessDialog(@NonNull Context context) {
        super(context, R.style.bottom_dialog);
        initView(context);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_guess, null);
        setContentView(view);

        promptText = view.findViewById(R.id.prompt_txt);
        resultText = view.findViewById(R.id.result_txt);
        betText = view.findViewById(R.id.bet_txt);
        titleText = view.findViewById(R.id.title_txt);
        titleSubText = view.findViewById(R.id.title_sub_txt);
        btn1000 = view.findViewById(R.id.btn_1000);
        btn5000 = view.findViewById(R.id.btn_5000);
        btn10000 = view.findViewById(R.id.btn_10000);
        btn50000 = view.findViewById(R.id.btn_50000);
        btn100000 = view.findViewById(R.id.btn_100000);
        btnAll = view.findViewById(R.id.btn_all);
        oddsText = view.findViewById(R.id.odds_txt);
        profitText = view.findViewById(R.id.profit_txt);
        cancelBtn = view.findViewById(R.id.cancel_btn);
        betBtn = view.findViewById(R.id.bet_btn);
        inputText = view.findViewById(R.id.input_txt);
        betSuccessBtn = view.findViewById(R.id.bet_suc_btn);

        betButtons = new ArrayList<>();
        betButtons.add(btn1000);
        betButtons.add(btn5000);
        betButtons.add(btn10000);
        betButtons.add(btn50000);
        betButtons.add(btn100000);
        // Gathering the six amount buttons in one list lets highlightBetButton reset all of them
        // in a single loop.
        betButtons.add(btnAll);

        btn1000.setOnClickListener(this);
        btn5000.setOnClickListener(this);
        btn10000.setOnClickListener(this);
        btn50000.setOnClickListener(this);
        btn100000.setOnClickListener(this);
        btnAll.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        betBtn.setOnClickListener(this);
        betSuccessBtn.setOnClickListener(this);
        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing clears any preset highlight. The tag, not the text, is the amount that is
                // submitted; text that is not a number counts as 0.
                highlightBetButton(-1);
                if (s.length() > 0) {
                    // Typed numbers are stored as a String tag, whereas preset buttons store
                    // Integers, so every reader converts the tag through toString.
                    inputText.setTag(StringUtils.isNumeric(s.toString()) ? s.toString() : "0");
                    profitText.setVisibility(View.VISIBLE);
                } else {
                    // Emptying the field, as showGuess and the preset buttons do, resets the tag
                    // to 0 and hides the profit line.
                    inputText.setTag(0);
                    profitText.setVisibility(View.GONE);
                }
                if (StringUtils.isNumeric(s.toString())) {
                    // For example, text "200" at odds 1.95 passes 390.0 to updateProfit.
                    updateProfit(Double.parseDouble(s.toString()) * odds);
                } else {
                    profitText.setText(FormatUtils.getFormattedString(R.string.expected_profit, 0));
                }
            }
        });

        Window window = getWindow();
        if (window != null) {
            // The sheet sits at the bottom, is as wide as the screen and is 271 dp tall.
            window.setGravity(Gravity.BOTTOM);

            WindowManager.LayoutParams params = window.getAttributes();
            params.width = DensityUtil.getScreenWidth(getContext());
            params.height = DensityUtil.dpToPx(getContext(), 271);
            params.y = 0;
            window.setAttributes(params);
        }
    }

    /**
     * 显示押注框
     *
     * @param context         Activity
     * @param menuId          游戏id
     * @param menuType        游戏二级菜单类型
     * @param guessResult     投注结果
     * @param guessName       投注项名称
     * @param oddsDecimalDigit 赔率小数点后有效位数
     * @param detail          选中的一项玩法详情，用做请求新赔率
     */
    public void showGuess(BaseActivity context, int menuId, int menuType, String guessResult, String guessName, int oddsDecimalDigit, PlayTypeDetailModel detail) {
        // The activity is kept for resource lookups, for the poll requests and for sending the
        // bet.
        activity = context;
        this.menuId = menuId;
        this.menuType = menuType;
        oddsDecimalDigits = oddsDecimalDigit;
        // Copied through a JSON round trip, so later setDetailOdds calls touch only this dialog's
        // copy.
        this.detail = PlayTypeDetailModel.parseFromJson(detail.toJsonString());
        // The odds are formatted and parsed back, so later products use the value as displayed
        // rather than the raw one.
        odds = Double.parseDouble(FormatUtils.formatDecimal(this.detail.getDetailOdds(), oddsDecimalDigits));

        titleText.setText(guessName);
        titleSubText.setText(guessResult);
        oddsText.setText("@" + FormatUtils.formatDecimal(this.detail.getDetailOdds(), oddsDecimalDigits));
        oddsText.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        resultText.setText(detail.getDetailName());
        betText.setText(R.string.guess);
        // This resets anything left from a previous showing. The prompt is hidden but keeps its
        // space, and the success button goes away. Clearing the amount also resets the tag to 0
        // through the text watcher, and the submit flag is turned off.
        promptText.setVisibility(View.INVISIBLE);
        betSuccessBtn.setVisibility(View.GONE);
        inputText.setText("");
        isSubmitting = false;

        show();

        // 每5秒轮询一次服务器获取最新赔率
        handler.postDelayed(pollRunnable, 5 * 1000);
    }

    /**
     * The same formatted profit text is reused inside the success button's label, so that label is
     * refreshed whenever the amount or odds change.
     */
    private void updateProfit(double profit) {
        profitText.setVisibility(View.VISIBLE);
        profitText.setText(FormatUtils.getFormattedString(R.string.expected_profit, trimZeros(FormatUtils.formatDecimal(profit, oddsDecimalDigits))));
        betSuccessBtn.setString(FormatUtils.getFormattedString(R.string.betted_and_expected_profit, profitText.getText().toString()));
    }

    /**
     * For example, "12.500" becomes "12.5", and "12.00" becomes "12." and then "12". Values with
     * no dot, or with a dot at index 0, are returned unchanged.
     */
    private String trimZeros(String value) {
        if (value.indexOf(".") > 0) {
            // 去掉多余的0
            value = value.replaceAll("0+?$", "");
            // 如最后一位是.则去掉
            value = value.replaceAll("[.]$", "");
        }
        return value;
    }

    /**
     * 高亮选中投注金额的按钮
     *
     * @param selectId 选中的按钮id，如果是0或者-1，则将所有的都取消高亮
     */
    private void highlightBetButton(int selectId) {
        // Every button not matching selectId gets the selector background back, so at most one
        // button shows the pressed background.
        for (LinearLayout btn : betButtons) {
            if (btn.getId() == selectId) {
                btn.setBackgroundResource(R.mipmap.bg_bet_num_press);
            } else {
                btn.setBackgroundResource(R.drawable.selector_guess_dialog_bet_btn);
            }
        }
    }

    /**
     * Called by the host once a send completes. On success the confirm button appears, which also
     * makes polled odds be ignored. The flag is cleared either way, so a failed bet can be
     * submitted again.
     */
    public void setBetFinished(boolean success) {
        if (success) {
            betSuccessBtn.setVisibility(View.VISIBLE);
        }
        isSubmitting = false;
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.btn_1000) {
            // Clearing the text fires the watcher, which resets the tag to 0 and removes the
            // highlight. For that reason the preset tag, the profit and the highlight are set
            // after it; in the other order they would be overwritten.
            inputText.setText("");
            inputText.setTag(1000);
            updateProfit(odds * 1000);
            highlightBetButton(v.getId());
        } else if (id == R.id.btn_5000) {
            inputText.setText("");
            inputText.setTag(5000);
            updateProfit(odds * 5000);
            highlightBetButton(v.getId());
        } else if (id == R.id.btn_10000) {
            inputText.setText("");
            inputText.setTag(10000);
            updateProfit(odds * 10000);
            highlightBetButton(v.getId());
        } else if (id == R.id.btn_50000) {
            inputText.setText("");
            inputText.setTag(50000);
            updateProfit(odds * 50000);
            highlightBetButton(v.getId());
        } else if (id == R.id.btn_100000) {
            inputText.setText("");
            inputText.setTag(100000);
            updateProfit(odds * 100000);
            highlightBetButton(v.getId());
        } else if (id == R.id.btn_all) {
            // Bet-all uses the user's whole gold balance, both as the text and as the tag; before
            // the user is loaded there is no balance to use.
            if (AppPreferences.getInstance().getUser() == null) return;
            // Setting the text also runs the watcher; the tag is then overwritten with the gold
            // value itself.
            inputText.setText(AppPreferences.getInstance().getUser().getGold() + "");
            inputText.setTag(AppPreferences.getInstance().getUser().getGold());
            updateProfit(AppPreferences.getInstance().getUser().getGold() * odds);
            highlightBetButton(v.getId());
        } else if (id == R.id.cancel_btn) {
            // Cancelling clears the highlight and the amount before closing, so the next showing
            // starts empty.
            highlightBetButton(-1);
            inputText.setText("");
            dismiss();
        } else if (id == R.id.bet_btn) {
            // When an odds change is pending, the first press only acknowledges it: the prompt and
            // odds highlight are cleared and the profit line reappears. A second press then
            // submits.
            if (promptText.getVisibility() == View.VISIBLE) {
                promptText.setVisibility(View.INVISIBLE);
                oddsText.setBackgroundColor(activity.getResources().getColor(R.color.transparent));
                betText.setText(R.string.guess);
                profitText.setVisibility(View.VISIBLE);
            } else {
                // The tag may be an Integer, a String or a gold value, so it is parsed from its
                // string form; typed text that is not a number was stored as 0.
                if (Double.parseDouble(inputText.getTag().toString()) <= 0) {
                    ToastUtils.showToast(R.string.selector_or_input_guess_amount);
                    return;
                }
                // The flag is raised before sending, so poll results arriving meanwhile are
                // ignored until setBetFinished. The bet carries the option id, the tag amount and
                // the unrounded odds.
                isSubmitting = true;
                ((HomeActivity) activity).sendOdds(detail.getDetailId(), Double.parseDouble(inputText.getTag().toString()), detail.getDetailOdds());
            }
        } else if (id == R.id.bet_suc_btn) {
            // The success button only closes the dialog; onStop then stops polling.
            dismiss();
        }
    }

    /**
     * True from sending a bet until setBetFinished is called; while it is true, polled odds
     * changes are ignored.
     */
    private boolean isSubmitting;
    /**
     * Each run queues one message, which triggers one odds request, and then reposts itself five
     * seconds later, so the loop continues until its callbacks are removed.
     */
    private Runnable pollRunnable = new Runnable() {
        public void run() {
            handler.sendEmptyMessage(0);
            handler.postDelayed(this, 5 * 1000);
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // activity is assigned in showGuess before polling starts, so it is set by the time
            // the first message arrives.
            activity.sendRequest(callback, false);
        }
    };

    @Override
    protected void onStop() {
        // Dialog.onStop runs on dismissal. ClearChooseEvent is posted on every close, and removing
        // callbacks and messages with a null token ends the poll loop.
        super.onStop();
        EventBusHelper.post(new ClearChooseEvent());
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 查询赔率 请求回调
     */
    private class GuessCallback extends BaseHttpWork {
        @Override
        public Request createRequest(JsonObject jsonObject) {
            // The request body carries the game id, the submenu type and the option id, and is
            // sent to ApiUrls.oddUrl.
            jsonObject.addProperty("menuId", menuId);
            jsonObject.addProperty("menuType", menuType);
            jsonObject.addProperty("detailId", detail.getDetailId());
            return buildRequest(ApiUrls.oddUrl, activity, jsonObject);
        }

        @Override
        public void onDataReceived(String result) {
            Logger.log(result);
            JsonObject jsonObject = JsonUtils.parseJsonObject(result);

            // Updates are dropped while a bet is in flight or after it succeeded, so the odds and
            // profit shown stay those of the bet just placed.
            if (isSubmitting || betSuccessBtn.getVisibility() == View.VISIBLE) {
                return;
            }

            // This is an exact double comparison on the response's detailOdds; only a different
            // value goes on.
            if (jsonObject.get("detailOdds").getAsDouble() == detail.getDetailOdds()) {
                return;
            }

            // The stored odds are updated and the new-odds prompt, button label and highlighted
            // odds are shown. The profit is recomputed from the tag (for example, tag 1000 at new
            // odds 2.1 gives 2100) but stays hidden until the user acknowledges the new odds.
            detail.setDetailOdds(jsonObject.get("detailOdds").getAsDouble());
            odds = Double.parseDouble(FormatUtils.formatDecimal(detail.getDetailOdds(), oddsDecimalDigits));
            promptText.setVisibility(View.VISIBLE);
            betText.setText(R.string.change_and_guess);
            oddsText.setText("@" + FormatUtils.formatDecimal(detail.getDetailOdds(), oddsDecimalDigits));
            oddsText.setBackgroundColor(activity.getResources().getColor(R.color.login_btn_bg));
            updateProfit(Double.parseDouble(inputText.getTag().toString()) * odds);
            profitText.setVisibility(View.GONE);
        }

        @Override
        public void onFailure(int code, String msg) {
            // A failed poll only shows a toast; the runnable keeps polling on its own schedule.
            ToastUtils.showToast(msg);
        }
    }
}
