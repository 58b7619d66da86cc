// Stand-in for the Easemob helper library's HXNotifier: posts a new chat message as an Android
// notification whose title, texts, small icon and content intent come from the app's
// HXNotificationInfoProvider (the defaults below apply where the provider gives none).
package com.easemob.applib.model;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import java.util.HashSet;
import java.util.Set;

public class HXNotifier {
    /** The texts, icon and intent of a message's notification. */
    public interface HXNotificationInfoProvider {
        /** Ticker text; null for the default. */
        String getDisplayedText(EMMessage message);

        /** Content text; null for the default. */
        String getLatestText(EMMessage message, int fromUsersNum, int messageNum);

        /** Content title; null for the app's name. */
        String getTitle(EMMessage message);

        /** Small icon; 0 for the app's icon. */
        int getSmallIcon(EMMessage message);

        /** Opened when the notification is tapped; null for the app's launcher screen. */
        Intent getLaunchIntent(EMMessage message);

        /** Sender's name for the default texts; empty for the sender's id. */
        String getUserName(EMMessage message);
    }

    public static final int NOTIFY_ID = 341;
    private static final String CHANNEL_ID = "chat";

    protected Context appContext;
    protected NotificationManager notificationManager;
    protected HXNotificationInfoProvider notificationInfoProvider;
    /** Senders and count of the messages notified since the last reset. */
    private final Set<String> fromUsers = new HashSet<String>();
    private int notifyNum;

    public void init(Context context) {
        appContext = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void setNotificationInfoProvider(HXNotificationInfoProvider provider) {
        notificationInfoProvider = provider;
    }

    /** Forgets the notified messages and removes the notification. */
    public void reset() {
        fromUsers.clear();
        notifyNum = 0;
        notificationManager.cancel(NOTIFY_ID);
    }

    /** The app's notifier (CarHXSDKHelper.createNotifier) overrides it. */
    public synchronized void onNewMsg(EMMessage message) {
    }

    /** Posts the same notification in the foreground and in the background. */
    protected void sendNotification(EMMessage message, boolean isForeground) {
        HXNotificationInfoProvider provider = notificationInfoProvider;
        fromUsers.add(message.getFrom());
        notifyNum++;

        String userName = provider == null ? null : provider.getUserName(message);
        if (TextUtils.isEmpty(userName)) {
            userName = message.getFrom();
        }
        String ticker = provider == null ? null : provider.getDisplayedText(message);
        if (ticker == null) {
            ticker = userName + ": " + (message.getBody() instanceof TextMessageBody
                    ? ((TextMessageBody) message.getBody()).getMessage() : "[新消息]");
        }
        String text = provider == null ? null : provider.getLatestText(message, fromUsers.size(), notifyNum);
        if (text == null) {
            text = fromUsers.size() + "个联系人发来" + notifyNum + "条消息";
        }
        String title = provider == null ? null : provider.getTitle(message);
        if (title == null) {
            title = appContext.getPackageManager().getApplicationLabel(appContext.getApplicationInfo()).toString();
        }
        int icon = provider == null ? 0 : provider.getSmallIcon(message);
        if (icon == 0) {
            icon = appContext.getApplicationInfo().icon;
        }
        Intent intent = provider == null ? null : provider.getLaunchIntent(message);
        if (intent == null) {
            intent = appContext.getPackageManager().getLaunchIntentForPackage(appContext.getPackageName());
        }

        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "消息", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(appContext, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(appContext);
        }
        builder.setSmallIcon(icon).setContentTitle(title).setContentText(text).setTicker(ticker)
                .setWhen(System.currentTimeMillis()).setAutoCancel(true);
        if (intent != null) {
            builder.setContentIntent(PendingIntent.getActivity(appContext, NOTIFY_ID, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        notificationManager.notify(NOTIFY_ID, builder.build());
    }

    /** The stand-in makes no sound and no vibration. */
    protected void viberateAndPlayTone(EMMessage message) {
    }
}
