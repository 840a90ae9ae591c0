/*
 * Shows short toasts from a string or a string resource, always with the context held by
 * ActivityStackManager; every other method funnels into show(String).
 */
package com.renvalor.gjdj.util;

import android.widget.Toast;

import com.renvalor.gjdj.base.ActivityStackManager;

public class ToastUtils {

    public static void show(String message) {
        // Null or empty messages show nothing, including a resource that resolves to an empty
        // string.
        if (StringUtils.isEmpty(message)) {
            return;
        }
        Toast.makeText(ActivityStackManager.getInstance().getContext(), message, Toast.LENGTH_SHORT).show();
    }

    public static void show(int resId) {
        show(ActivityStackManager.getInstance().getContext().getString(resId));
    }

    public static void showToast(String message) {
        show(message);
    }

    public static void showToast(int resId) {
        show(resId);
    }

    public static void showMessage(String message) {
        show(message);
    }

    public static void showMessageRes(int resId) {
        show(resId);
    }
}
