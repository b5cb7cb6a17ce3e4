/*
 * Drives the whole app once on Robolectric, printing what each step shows, and supplies the
 * helpers the tests share. Three system properties shape the run. apps gives comma-separated
 * pkg=label pairs to install, history gives restrict entries separated by semicolons, and lift
 * names the package whose switch gets toggled. Each step feeds the next with the intent or
 * activity it produced. The order is boot, notification, history screen, lift restrictions, main
 * screen, toggle, then the start broadcast.
 */
package com.mediatek.duraspeed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.preference.TwoStatePreference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The start, with Robolectric as the device: see README.md. */
@RunWith(RobolectricTestRunner.class)
public class DuraSpeedRun {
    static final String ACTION_START = "mediatek.intent.action.ACTION_START_DURASPEED_APP";
    static final String ACTION_NOTIFY = "mediatek.intent.action.ACTION_SEND_RESTRICT_NOTIFICATION";

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // An unset property splits into one empty entry, which has no = and is skipped. The limit
        // of 2 keeps any later = inside the label.
        for (String entry : System.getProperty("apps", "").split(",")) {
            String[] pkgLabel = entry.split("=", 2);
            if (pkgLabel.length == 2) {
                installApp(app, pkgLabel[0], pkgLabel[1], 0);
            }
        }
        // Unlike apps, every piece is added, so an unset history property puts a single empty
        // entry in the restrict list.
        for (String entry : System.getProperty("history", "").split(";")) {
            Utils.getDuraSpeedManager().getRestrictList().add(entry);
        }
        print("boot, whitelist handed to the service", sendAndAwaitWhitelist(app,
                Intent.ACTION_BOOT_COMPLETED));

        app.sendBroadcast(new Intent(ACTION_NOTIFY));
        shadowOf(Looper.getMainLooper()).idle();
        Notification notification = shadowOf((NotificationManager) app
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        print("notification", notification.extras.get(Notification.EXTRA_TITLE) + " / "
                + notification.extras.get(Notification.EXTRA_TEXT));
        notification.contentIntent.send();
        // The history activity is built with the intent the notification actually started, so it
        // runs as that launch would.
        Activity history = Robolectric.buildActivity(RestrictHistoryActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        print("history screen", "\n  " + String.join("\n  ", rows(history)));

        screen(history).getPreference(0).getView(null, new FrameLayout(history))
                .findViewById(R.id.lift_restrictions).performClick();
        Intent started = shadowOf(history).getNextStartedActivity();
        print("lift restrictions started", started.getComponent().getClassName()
                + ", history finishing: " + history.isFinishing());
        Activity main = Robolectric.buildActivity(DuraSpeedMainActivity.class, started)
                .setup().get();
        print("main screen", "\n  " + String.join("\n  ", rows(main)));

        // When lift names no listed package, lift is null and the toggle step is skipped.
        Preference lift = screen(main).findPreference(System.getProperty("lift", ""));
        if (lift != null) {
            lift.performClick(screen(main));
        }
        print("start, whitelist handed to the service", sendAndAwaitWhitelist(app, ACTION_START));
    }

    private static void print(String what, Object shown) {
        System.out.println(what + ": " + shown);
    }

    static void installApp(Context context, String pkgName, String label, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkgName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkgName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    /** Sends the broadcast and waits for DSThread to hand a whitelist to the service. */
    static List<String> sendAndAwaitWhitelist(Context context, String action)
            throws InterruptedException {
        // A hand-off is detected by reference: the stub service's setAppWhitelist stores a new
        // list each time, so even an equal list changes the reference. Idling the main looper
        // delivers the broadcast. The loop then polls every 10 ms up to 500 times, about five
        // seconds. On timeout it returns the old list, so the caller's assertion fails.
        List<String> before = Utils.getDuraSpeedManager().getAppWhitelist();
        context.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 500 && Utils.getDuraSpeedManager().getAppWhitelist() == before; i++) {
            Thread.sleep(10);
        }
        return Utils.getDuraSpeedManager().getAppWhitelist();
    }

    static PreferenceScreen screen(Activity activity) {
        // Both screens put their fragment at android.R.id.content, so the PreferenceFragment found
        // there is the one shown.
        return ((PreferenceFragment) activity.getFragmentManager()
                .findFragmentById(android.R.id.content)).getPreferenceScreen();
    }

    /** Each row as shown: a switch's title and state, or the texts of its views. */
    static List<String> rows(Activity activity) {
        List<String> rows = new ArrayList<String>();
        PreferenceScreen screen = screen(activity);
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            Preference pref = screen.getPreference(i);
            // Switches read as "title: on" or "title: off". Any other row, such as the history
            // header, is inflated and flattened to its texts joined by " | ".
            if (pref instanceof TwoStatePreference) {
                boolean on = ((TwoStatePreference) pref).isChecked();
                rows.add(pref.getTitle() + ": " + (on ? "on" : "off"));
            } else {
                List<String> texts = new ArrayList<String>();
                addTexts(pref.getView(null, new FrameLayout(activity)), texts);
                rows.add(String.join(" | ", texts));
            }
        }
        return rows;
    }

    private static void addTexts(View view, List<String> texts) {
        // Walks depth-first, taking a parent's text before its children's, so texts come in layout
        // order. A header holding a description and a button gives "desc | Lift restrictions".
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            addTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
