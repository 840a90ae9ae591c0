/*
 * Process-wide singleton that holds the application Context and a list of live activities, plus
 * helpers for version and device info. Activities add and remove themselves. findActivity returns
 * the first entry of an exact class, and finishAllExceptClass calls finish on every entry of any
 * other class. getInstance creates the instance lazily on first call.
 */
package com.renvalor.gjdj.base;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.renvalor.gjdj.config.AppConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 打开的Activity栈（BaseActivity创建时加入、销毁时移除），以及应用的Context、版本、设备信息
 */
public class ActivityStackManager {
    private static ActivityStackManager instance;

    public static ActivityStackManager getInstance() {
        if (instance == null) {
            instance = new ActivityStackManager();
        }
        return instance;
    }

    private Context context;
    private List<Activity> activityStack = new ArrayList<>();

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    public Activity findActivity(Class<?> cls) {
        for (Activity activity : activityStack) {
            // Compares with equals on the runtime class, so a subclass of cls does not match.
            if (activity.getClass().equals(cls)) {
                return activity;
            }
        }
        return null;
    }

    public void finishAllExceptClass(Class<?> cls) {
        // Loops over a copy so the stored list can change, for example through removeActivity,
        // without a ConcurrentModificationException.
        for (Activity activity : new ArrayList<>(activityStack)) {
            if (!activity.getClass().equals(cls)) {
                activity.finish();
            }
        }
    }

    public VersionInfo getVersion() {
        // Built fresh from the AppConfig constants on every call.
        return new VersionInfo(AppConfig.VERSION_CODE, AppConfig.VERSION_NAME);
    }

    public String getDeviceSerial() {
        return Build.SERIAL;
    }

    public static class VersionInfo {
        private int versionCode;
        private String versionName;

        public VersionInfo(int versionCode, String versionName) {
            this.versionCode = versionCode;
            this.versionName = versionName;
        }

        public int getVersionCode() {
            return versionCode;
        }

        public String getVersionName() {
            return versionName;
        }
    }
}
