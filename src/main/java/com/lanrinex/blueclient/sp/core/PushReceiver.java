/*
 * Builds a notification from the alarm intent's noticeId, strTitle and noticeStr extras and posts
 * it under noticeId, so a later alarm with the same id replaces it.
 */
package com.lanrinex.blueclient.sp.core;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.lanrinex.blueclient.MainActivity;
import com.lanrinex.blueclient.Resources;

/**
 * Receives the daily alarm set by ServiceProvider.registerLocalPush and posts its notification;
 * a tap opens the game.
 */
public class PushReceiver extends BroadcastReceiver {
	private static final String CHANNEL_ID = "local_push";

	@Override
	public void onReceive(Context context, Intent intent) {
		// 0 when the extra is missing.
		int noticeId = intent.getIntExtra("noticeId", 0);
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			// From API 26 a channel must exist before posting; creating it again on later alarms
			// is allowed.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, intent.getStringExtra("strTitle"), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		Intent open = new Intent(context, MainActivity.class);
		// Needed to start an activity from a receiver's context, which isn't an activity.
		open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// noticeId is also the request code, so each id gets its own pending intent;
		// FLAG_IMMUTABLE is required from API 31.
		builder.setSmallIcon(Resources.DefaultIcon)
				.setContentTitle(intent.getStringExtra("strTitle"))
				.setContentText(intent.getStringExtra("noticeStr"))
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(context, noticeId, open, PendingIntent.FLAG_IMMUTABLE));
		manager.notify(noticeId, builder.build());
	}
}
