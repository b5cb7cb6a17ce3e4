/*
 * Holds process-wide static state shared by the screens: the database manager, the low-RAM flag
 * and the started flag. It also looks up an app's label and icon and passes a whitelist to the
 * DuraSpeed service. createDatabaseManager must run before anything reads sDatabaseManager.
 */
package com.mediatek.duraspeed;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.mediatek.duraspeed.service.DuraSpeedManager;

import java.util.List;

public class Utils {
    public static DatabaseManager sDatabaseManager;
    public static boolean sLowRamDevice;
    // Set once any screen of the app has been created in this process.
    public static boolean sStarted;

    /**
     * synchronized together with the null check means the manager and the low-RAM flag are set
     * once per process, even when callers race. Keeping the application context stops the static
     * field from holding an activity.
     */
    public static synchronized void createDatabaseManager(Context context) {
        if (sDatabaseManager == null) {
            sDatabaseManager = new DatabaseManager(context.getApplicationContext());
            sLowRamDevice = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                    .isLowRamDevice();
        }
    }

    public static DuraSpeedManager getDuraSpeedManager() {
        return DuraSpeedManager.getInstance();
    }

    public static void setAppWhitelist(List<String> whitelist) {
        getDuraSpeedManager().setAppWhitelist(whitelist);
    }

    /** The app's label, or "" when the package isn't installed. */
    public static String getAppLabel(Context context, String pkgName) {
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getApplicationInfo(pkgName, 0).loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static Drawable getAppDrawable(Context context, String pkgName) {
        try {
            return context.getPackageManager().getApplicationIcon(pkgName);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
