/*
 * Runs app-wide setup when the process starts: multidex support, the analytics Tracker
 * configuration and the Facebook SDK's app-event logging. It also holds a static flag, read and
 * written through its two accessors, that records whether the app-update dialog has been shown.
 * The flag lasts only as long as the process.
 */
package com.ralbedor.thedailywheel.activity;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.kochava.base.Tracker;

public class MandalaApplication extends MultiDexApplication {

    private static boolean appUpdateDialogShown;


    @Override
    public void onCreate() {
        super.onCreate();

        MultiDex.install(this);

        Tracker.configure(new Tracker.Configuration(getApplicationContext())
                .setAppGuid("YOUR_KOCHAVA_APP_GUID")
                .setLogLevel(0));

        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
    }

    public static boolean isAppUpdateDialogShown() {
        return appUpdateDialogShown;
    }

    public static void setAppUpdateDialogShown(boolean appUpdateDialogShownNew) {
        MandalaApplication.appUpdateDialogShown = appUpdateDialogShownNew;
    }
}
