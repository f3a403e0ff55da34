/*
 * Reads the app's own version name from the PackageManager.
 */
package cn.belvitia.kmoodle.tools;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用信息
 */
public class AppMsg {

    /**
     * @return 当前安装包的版本名（versionName）
     */
    public static String getVersionName(Context context) {
        // Returned unchanged if the lookup fails, so callers get an empty string instead of an
        // exception.
        String versionName = "";
        try {
            // Flags 0 asks only for the basic package info, which includes versionName.
            versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }
}
