/*
 * Static helpers for the activity. One builds the ongoing playback notification. makeCall places a
 * phone call after checking SIM state and the CALL_PHONE permission, and requests the permission
 * when it is missing. Callers pass the shared notification ID to both notify and cancel, so
 * posting and removal line up.
 */
package com.quanevan.radioapp;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.telephony.TelephonyManager;
import android.widget.Toast;

public class Utils {

	/**
	 * getNotificationBuilder cancels any notification under this ID before building a new one.
	 */
	public static final int NOTIFICATION_ID = 555;

	/**
	 * Method to build the playback notification
	 * @param context Activity Context
	 * @return built notification
	 */
	public static Notification getNotificationBuilder(Context context) {
		String title = context.getResources().getString(R.string.app_name);
		String body = context.getString(R.string.notification_body);

		NotificationManagerCompat mNotificationManager = NotificationManagerCompat.from(context);
		// Tapping the notification launches BBSActivityAAC with a launcher-style MAIN intent.
		// Because the request code and flags are 0, PendingIntent.getActivity reuses a matching
		// existing PendingIntent.
		Intent intent = new Intent(context, BBSActivityAAC.class);
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, 0);
		mNotificationManager.cancel(Utils.NOTIFICATION_ID);
		// On Android O and later a notification needs a channel. Calling createNotificationChannel
		// again with the same ID does not create a second channel, and the builder below uses the
		// same PRIMARY_CHANNEL_ID string.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String CHANNEL_ID = "PRIMARY_CHANNEL_ID";
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, "PRIMARY", NotificationManager.IMPORTANCE_LOW);
			mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
			if (notificationManager != null)
				notificationManager.createNotificationChannel(mChannel);
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "PRIMARY_CHANNEL_ID")
				.setAutoCancel(false)
				.setContentTitle(title)
				.setContentText(body)
				.setTicker(context.getString(R.string.notification_text))
				.setContentIntent(pIntent)
				.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
				.setSmallIcon(R.drawable.ic_launcher)
				.setPriority(NotificationCompat.PRIORITY_HIGH)
				.setWhen(System.currentTimeMillis());
		return builder.build();
	}

	/**
	 * There are three outcomes. Without a READY SIM, a toast is shown. With the permission, an
	 * ACTION_CALL intent dials at once. Otherwise CALL_PHONE is requested with request code 101
	 * and a toast asks for it; the call itself is not placed in that path.
	 */
	public static void makeCall(Activity activity, String phoneNumber) {
		if (!isTelephonyEnabled(activity)) {
			Toast.makeText(activity, "There is no network to call", Toast.LENGTH_LONG).show();
		} else if (isCallPermissionGranted(activity)) {
			Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
			activity.startActivity(callIntent);
		} else {
			ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, 101);
			Toast.makeText(activity, "Please grant permission to call", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Method to check if the telephony of the device is enabled.
	 *
	 * @param activity calling activity
	 * @return true if it is enabled, otherwise false
	 */
	private static boolean isTelephonyEnabled(Activity activity) {
		TelephonyManager mTelephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		// Requires SIM_STATE_READY, so devices with no SIM or a locked one count as having no
		// network to call.
		return mTelephony != null && mTelephony.getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	/**
	 * Method to check if the call permission is granted
	 *
	 * @param context calling activity
	 * @return true if it is granted, otherwise false
	 */
	private static boolean isCallPermissionGranted(Context context) {
		// Below Android M, permissions are granted at install time, so the runtime check is
		// skipped.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return true;
		} else {
			return context.checkSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
		}
	}

	/**
	 * Logging hook; does nothing.
	 *
	 * @param tag   {@link String} tag name
	 * @param error {@link String} message
	 */
	public static void logging(String tag, String error) {
	}
}
