/*
 * Handles broadcasts by first setting up the shared database manager and then branching on the
 * action. A start action or boot completion launches a background thread. That thread copies the
 * whitelist from the database into Utils and, on a low-RAM device where Utils.sStarted is false,
 * then kills this app's own process. A restrict-notification action creates a channel and posts a
 * notification that opens the restrict history activity.
 */
package com.mediatek.duraspeed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;

import java.util.List;

public class DuraSpeedAppReceiver extends BroadcastReceiver {
    private static final String TAG = "DuraSpeedAppReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Runs for every broadcast, before the action check, so it comes ahead of DSThread's use
        // of Utils.sDatabaseManager.
        Utils.createDatabaseManager(context);
        if (intent != null) {
            String action = intent.getAction();
            Log.d(TAG, "onReceive, action: " + action);
            if ("mediatek.intent.action.ACTION_START_DURASPEED_APP".equals(action)
                    || Intent.ACTION_BOOT_COMPLETED.equals(action)) {
                // The database read happens on this thread instead of inside onReceive, which runs
                // on the main thread.
                new DSThread(context).start();
            } else if ("mediatek.intent.action.ACTION_SEND_RESTRICT_NOTIFICATION".equals(action)) {
                String title = context.getString(R.string.notification_title);
                String content = context.getString(R.string.notification_content);
                sendNotification(context, title, content);
            }
        }
    }

    class DSThread extends Thread {
        private Context mContext;

        public DSThread(Context context) {
            mContext = context;
        }

        @Override
        public void run() {
            /* get whitelist from the database manager */
            List<String> whitelistApps = Utils.sDatabaseManager.getAppWhitelist();
            Utils.setAppWhitelist(whitelistApps);

            // The kill happens only after the whitelist is stored, and only when both conditions
            // hold; otherwise the process stays alive.
            if (Utils.sLowRamDevice && !Utils.sStarted) {
                android.os.Process.killProcessQuiet(android.os.Process.myPid());
            }
        }
    }

    private void sendNotification(Context context, String title, String text) {
        NotificationManager manager
        = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String id = "channel_01";
        String channelName = "channel_01";
        NotificationChannel notificationChannel = new NotificationChannel(
        id, channelName, NotificationManager.IMPORTANCE_DEFAULT);

        notificationChannel.setLightColor(Color.GREEN);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        // Creating a channel whose id already exists is allowed, so every notification reuses
        // channel_01.
        manager.createNotificationChannel(notificationChannel);

        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.mediatek.duraspeed",
                "com.mediatek.duraspeed.RestrictHistoryActivity"));
        intent.setAction(Intent.ACTION_VIEW);

        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0,
        // FLAG_ONE_SHOT lets it fire once, and FLAG_IMMUTABLE stops senders from filling in the
        // intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                intent, PendingIntent.FLAG_ONE_SHOT
                        | PendingIntent.FLAG_CANCEL_CURRENT
                        | PendingIntent.FLAG_IMMUTABLE);

        Notification notification = new Notification.Builder(context, id)
                .setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(R.drawable.ic_settings_rb)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();
        // The fixed tag and id 0 make each new notification replace the previous one instead of
        // stacking.
        manager.notify(DuraSpeedAppReceiver.class.getName(), 0, notification);
    }
}
