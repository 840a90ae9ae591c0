/*
 * Overlay that shows a progress message and, in its timed variants, hides itself and shows a
 * timeout toast when the time runs out. Every timed show method goes through one CountDownTimer
 * field and replaces any timeout still running, so only the latest one can fire; hiding or
 * detaching the view cancels it. The untimed show methods only set text and visibility, and they
 * leave a running timeout as it is.
 */
package com.renvalor.gjdj.views;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordenex.hpdj.R;
import com.renvalor.gjdj.util.ToastUtils;

/**
 * 自定义加载提示信息
 * 默认加载超时为15秒,超时后自动隐藏并提示超时
 */
public class LoadingProgress extends RelativeLayout {

    private View contentView;
    private TextView messageText;

    public LoadingProgress(Context context) {
        super(context);
        initView();
    }

    public LoadingProgress(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LoadingProgress(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelled first so a pending timeout cannot hide the view or show a toast after the view
        // has left the window.
        cancelTimer();
        super.onDetachedFromWindow();
    }

    private void initView() {
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.view_progress_bar, this, true);
        messageText = (TextView) contentView.findViewById(R.id.progress_txt);
    }

    /**
     * Default timeout in milliseconds for showMessageWithTimer and showLoading; the other timed
     * methods take their own value.
     */
    private int timeoutMillis = 15000;


    /**
     * 显示具体的消息信息 使用默认超时时间
     * 到达超时时间后自动隐藏并提示超时信息给用户
     * @param message 消息信息
     */
    public void showMessageWithTimer(String message) {
        messageText.setText(message);
        setVisibility(VISIBLE);

        startDefaultTimer();
    }

    /**
     * 默认显示加载状态
     */
    public void showLoading() {
        messageText.setText(R.string.in_request);
        setVisibility(VISIBLE);
        startDefaultTimer();
    }

    public void showMessage(String message) {
        messageText.setText(message);
        setVisibility(VISIBLE);
    }

    public void showLoadingState() {
        messageText.setText(R.string.in_request);
        setVisibility(VISIBLE);
    }

    public void showLoadingText(String desc) {
        messageText.setText(R.string.in_request);
        setVisibility(VISIBLE);
    }

    /**
     * 显示加载状态并指定超时时长
     * @param millis 超时时长
     */
    public void showLoadingWithTimeout(int millis) {
        messageText.setText(R.string.in_request);
        setVisibility(VISIBLE);

        startTimer(millis);
    }

    /**
     * 显示指定文本信息并指定超时时长
     * @param message 文本信息
     * @param millis 超时时长
     */
    public void showMessageWithTimeout(String message, int millis) {
        messageText.setText(message);
        setVisibility(VISIBLE);

        startTimer(millis);
    }

    /**
     * 复位为加载状态并隐藏
     */
    public void resetAndHide() {
        messageText.setText(R.string.in_request);
        // Hiding also cancels any pending timeout, so the reset view stays hidden, with no timeout
        // toast, until a show method runs again.
        hideProgress();
    }

    public void hideProgress() {
        setVisibility(GONE);

        cancelTimer();
    }

    /**
     * Holds the latest timeout; each start path cancels the previous one first, so two timeouts
     * never run at once.
     */
    private CountDownTimer timer;

    private void startDefaultTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        // The 5000 ms interval only paces onTick, which does nothing; all the effect is in
        // onFinish, 15 seconds after start with the default timeout.
        timer = new TimeoutTimer(timeoutMillis, 5000);
        timer.start();
    }

    private void startTimer(int millis) {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        timer = new TimeoutTimer(millis, 5000);
        timer.start();
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private class TimeoutTimer extends CountDownTimer {

        public TimeoutTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long l) {

        }

        @Override
        public void onFinish() {
            // A view already hidden, by hideProgress or from outside, gets no toast; only a view
            // still visible when the time runs out is hidden and the user told.
            if (LoadingProgress.this.getVisibility() == VISIBLE) {
                LoadingProgress.this.setVisibility(GONE);
                ToastUtils.showToast(R.string.toast_req_timeout);
            }
        }
    }
}
