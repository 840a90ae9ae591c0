/*
 * Answers two yes/no questions: whether a package is known to the package manager, and whether
 * this app carries the debuggable flag, read through the context held by ActivityStackManager.
 * Each returns false instead of throwing when its lookup fails.
 */
package com.renvalor.gjdj.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.renvalor.gjdj.base.ActivityStackManager;

public class AppCheck {
    /**
     * Null or empty names return false before any lookup. GET_UNINSTALLED_PACKAGES also counts a
     * package removed with its data kept, and only NameNotFoundException means absent.
     */
    public static boolean isAppInstalled(Context context, String packageName){
        if(packageName == null || "".equals(packageName))
            return false;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isDebuggable() {
        try {
            ApplicationInfo info = ActivityStackManager.getInstance().getContext().getApplicationInfo();
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            return false;
        }
    }
}
