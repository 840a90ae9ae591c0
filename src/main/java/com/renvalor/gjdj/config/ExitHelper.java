/*
 * The press time is static, so it is shared across the process and the two presses may come from
 * different activities.
 */
package com.renvalor.gjdj.config;

import android.app.Activity;
import android.os.SystemClock;

import com.nordenex.hpdj.R;
import com.renvalor.gjdj.util.ToastUtils;

/**
 * 再按一次退出：第一次按返回键提示，2秒内再按一次关闭页面
 */
public final class ExitHelper {
    private static final long EXIT_INTERVAL = 2000;
    private static long lastPressTime;

    public static void handleBackPress(Activity activity) {
        long now = SystemClock.elapsedRealtime();
        // Zero means no pending press, and it is reset after exiting so the next press starts
        // over. Presses at 10000 and 11500 ms differ by 1500, which is under 2000, so the activity
        // finishes.
        if (lastPressTime != 0 && now - lastPressTime < EXIT_INTERVAL) {
            lastPressTime = 0;
            activity.finish();
        } else {
            lastPressTime = now;
            ToastUtils.show(R.string.press_again_exit);
        }
    }
}
