/*
 * Reads the app's own version code from the package manager.
 */
package com.briladex.mypet.android.privacy;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtil {

    /**
     * 当前应用的版本号，取不到时为 0
     */
    public static long getAppVersionCode(Context context) {
        try {
            // versionCode is an int, widened here to the long return type.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // The package is this app's own name, so this branch only guards the checked
            // exception.
            return 0;
        }
    }
}
