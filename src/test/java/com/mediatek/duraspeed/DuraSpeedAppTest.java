/*
 * Robolectric tests of the app's flows, run end to end. They cover boot handing the database
 * whitelist to the service, the restrict notification opening the history screen, the filtering
 * and order of history rows, the lift-restrictions button, and the main screen's switches. Each
 * test starts with two non-system apps installed: com.z labelled Zeta and com.a labelled Alpha.
 * DuraSpeedRun's helpers send the broadcasts, read the rows and wait for the service.
 */
package com.mediatek.duraspeed;

import static com.mediatek.duraspeed.DuraSpeedRun.installApp;
import static com.mediatek.duraspeed.DuraSpeedRun.rows;
import static com.mediatek.duraspeed.DuraSpeedRun.screen;
import static com.mediatek.duraspeed.DuraSpeedRun.sendAndAwaitWhitelist;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DuraSpeedAppTest {
    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // Static state outlives each test's application.
        Utils.sDatabaseManager = null;
        // The service is one static instance, so its restrict list must be emptied here; otherwise
        // entries from one test would show in the next.
        Utils.getDuraSpeedManager().getRestrictList().clear();
        installApp(mApp, "com.z", "Zeta", 0);
        installApp(mApp, "com.a", "Alpha", 0);
    }

    @Test
    public void bootHandsDatabaseWhitelistToService() throws Exception {
        // Only com.a has status 1, so the expected whitelist leaves out com.z even though com.z
        // has a row.
        Utils.createDatabaseManager(mApp);
        Utils.sDatabaseManager.saveAppRecord(new AppRecord("com.a", 1));
        Utils.sDatabaseManager.saveAppRecord(new AppRecord("com.z", 0));
        assertEquals(Arrays.asList("com.a"),
                sendAndAwaitWhitelist(mApp, Intent.ACTION_BOOT_COMPLETED));
    }

    @Test
    public void restrictBroadcastPostsNotificationOpeningHistory() throws Exception {
        mApp.sendBroadcast(new Intent(DuraSpeedRun.ACTION_NOTIFY));
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> posted = shadowOf((NotificationManager) mApp
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("Background apps restricted",
                notification.extras.get(Notification.EXTRA_TITLE));
        assertEquals(R.drawable.ic_settings_rb, notification.getSmallIcon().getResId());
        notification.contentIntent.send();
        assertEquals(RestrictHistoryActivity.class.getName(),
                shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void historyShowsValidInstalledEntriesSortedByLabel() {
        // Entries read as package&&count&&time&&state. The expected rows require several things.
        // com.gone, which is not installed, is dropped. The three-field com.a entry is dropped.
        // The padded state " restricted " still reads restricted, and any other state reads
        // unrestricted. Rows sort by label after a fixed header row.
        Utils.getDuraSpeedManager().getRestrictList().addAll(Arrays.asList(
                "com.z&&2&&t2&&other",
                "com.a&&1&&t1",
                "com.gone&&4&&t4&&restricted",
                "com.a&&5&&t5&& restricted "));
        Activity history = Robolectric.buildActivity(RestrictHistoryActivity.class).setup().get();
        assertEquals(Arrays.asList(
                mApp.getString(R.string.restrict_desc) + " | Lift restrictions",
                "Alpha restricted | Count: 5 | Time: t5",
                "Zeta unrestricted | Count: 2 | Time: t2"), rows(history));
    }

    @Test
    public void liftRestrictionsOpensMainScreenAndFinishesHistory() {
        Activity history = Robolectric.buildActivity(RestrictHistoryActivity.class).setup().get();
        // The header row's view is inflated outside any list, so its lift_restrictions button can
        // be clicked directly.
        screen(history).getPreference(0).getView(null, new FrameLayout(history))
                .findViewById(R.id.lift_restrictions).performClick();
        assertEquals(DuraSpeedMainActivity.class.getName(),
                shadowOf(history).getNextStartedActivity().getComponent().getClassName());
        assertTrue(history.isFinishing());
    }

    @Test
    public void mainScreenSwitchSavesWhitelist() throws Exception {
        // The system app checks that FLAG_SYSTEM apps get no switch. The DuraSpeed row comes from
        // the app under test, which is itself installed as a non-system app.
        installApp(mApp, "com.system", "System", ApplicationInfo.FLAG_SYSTEM);
        Activity main = Robolectric.buildActivity(DuraSpeedMainActivity.class).setup().get();
        assertNull(screen(main).findPreference("com.system"));
        assertEquals(Arrays.asList("Alpha: off", "DuraSpeed: off", "Zeta: off"), rows(main));

        // performClick toggles the switch, which calls onPreferenceChange; that writes both the
        // database and the service.
        screen(main).findPreference("com.z").performClick(screen(main));
        assertEquals(Arrays.asList("com.z"), Utils.sDatabaseManager.getAppWhitelist());
        assertEquals(Arrays.asList("com.z"), Utils.getDuraSpeedManager().getAppWhitelist());
        // A fresh activity rebuilds the screen from the database, so Zeta, third by label, now
        // reads on.
        main = Robolectric.buildActivity(DuraSpeedMainActivity.class).setup().get();
        assertEquals("Zeta: on", rows(main).get(2));
        assertEquals(Arrays.asList("com.z"),
                sendAndAwaitWhitelist(mApp, DuraSpeedRun.ACTION_START));

        // Clicking again saves status 0, which empties the whitelist in both places.
        screen(main).findPreference("com.z").performClick(screen(main));
        assertEquals(Arrays.asList(), Utils.sDatabaseManager.getAppWhitelist());
        assertEquals(Arrays.asList(), Utils.getDuraSpeedManager().getAppWhitelist());
    }
}
