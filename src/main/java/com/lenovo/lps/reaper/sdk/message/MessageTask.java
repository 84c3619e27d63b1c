package com.lenovo.lps.reaper.sdk.message;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.lenovo.lps.reaper.sdk.config.ReaperConfig;
import com.lenovo.lps.reaper.sdk.logging.AnalyticsLogger;

/**
 * Shows a message from the server as a notification.
 */
public final class MessageTask implements Runnable {
    private static final String CHANNEL = "reaper_message";
    private String title;
    private String body;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setBody(String body) {
        this.body = body;
    }

    @Override
    public void run() {
        Context context = ReaperConfig.getInstance().getContext();
        // Nothing is shown without a context or a title; body may be null.
        if (context == null || title == null) {
            return;
        }
        try {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder builder;
            // API 26 and up need a channel; creating one that already exists keeps the existing
            // one.
            if (Build.VERSION.SDK_INT >= 26) {
                nm.createNotificationChannel(new NotificationChannel(CHANNEL, CHANNEL, NotificationManager.IMPORTANCE_DEFAULT));
                builder = new Notification.Builder(context, CHANNEL);
            } else {
                builder = new Notification.Builder(context);
            }
            builder.setSmallIcon(android.R.drawable.ic_dialog_info).setContentTitle(title).setContentText(body);
            // The title's hash is the notification id, so a later message with the same title
            // replaces the earlier one.
            nm.notify(title.hashCode(), builder.build());
        } catch (Exception e) {
            // Failures are logged rather than thrown from run.
            AnalyticsLogger.logException(e);
        }
    }
}
