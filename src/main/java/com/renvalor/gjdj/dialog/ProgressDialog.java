/*
 * A small, centered loading dialog that ignores outside touches and closes itself after a timeout.
 * showFor starts a 15-second CountDownTimer and then shows the dialog. dismissProgress cancels the
 * timer and closes the dialog. When the timer runs out, it posts a dismiss to the activity's
 * handler.
 */
package com.renvalor.gjdj.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.nordenex.hpdj.R;
import com.renvalor.gjdj.base.BaseActivity;
import com.renvalor.gjdj.util.DensityUtil;

public class ProgressDialog extends Dialog {
    /**
     * 15 seconds, counted from each showFor call.
     */
    private int timeoutMs = 15 * 1000;
    private BaseActivity activity;
    private CountDownTimer timer;

    public ProgressDialog(@NonNull Context context) {
        super(context, R.style.center_dialog);

        initView(context);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_progress_bar, null);
        setContentView(view);
        setCanceledOnTouchOutside(false);

        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = DensityUtil.dpToPx(getContext(), 100);
            params.height = DensityUtil.dpToPx(getContext(), 100);
            window.setAttributes(params);
        }
    }

    public void showFor(BaseActivity forActivity) {
        activity = forActivity;
        // The timer starts before show, and the activity is kept because its handler carries the
        // timeout dismiss.
        startTimer();
        show();
    }

    public void dismissProgress() {
        cancelTimer();
        // The isShowing check lets dismissProgress be called more than once, or before showFor,
        // without harm.
        if (isShowing()) {
            dismiss();
        }
    }

    private void startTimer() {
        // Any running timer is cancelled first, so calling showFor again restarts the full 15
        // seconds instead of keeping the earlier deadline.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Ticks every 5 seconds, but onTick does nothing; only onFinish has an effect.
        timer = new TimeoutTimer(timeoutMs, 5 * 1000);
        timer.start();
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private class TimeoutTimer extends CountDownTimer {

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public TimeoutTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // do nothing
        }

        @Override
        public void onFinish() {
            // The dismiss is posted to the activity's handler and checks isShowing again, since
            // the dialog may already have closed before the runnable runs.
            activity.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (isShowing()) {
                        dismiss();
                    }
                }
            });
        }
    }
}
