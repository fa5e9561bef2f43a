/*
 * Receives FCM data messages and branches on their "type" field: configuration messages store the
 * main and fallback server addresses in the default shared preferences, and all other messages
 * become a notification unless their date and id match the last one shown. isDuplicateMessage and
 * saveMessageInfo share the "message_date" and "message_id" keys, and the check has to run before
 * the save, since saving first would make every message look like a duplicate. showNotification
 * turns the "actionname" value into the intent action that SplashActivity is started with.
 */
package com.seltevex;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.seltevex.weather.romania.R;

import java.util.Map;

/**
 * Listens for push notifications and saves the configuration settings on the
 * application
 * 
 */
public class MyFcmListenerService extends FirebaseMessagingService
{

	private NotificationManager notificationManager;

	/**
	 * Creates the notification with all the information received from
	 * server through push and shows it to the UI
	 */
	private void showNotification(String message, String title, String action, String imageurl) 
	{
		notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		// The big-text style lets long messages expand beyond the single collapsed line of content
		// text.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
				.setContentTitle(title)
				.setSmallIcon(R.drawable.logo_icon)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(message))
				.setContentText(message);
		Intent notificationIntent = new Intent(this, SplashActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
		builder.setAutoCancel(true);
		Intent backIntent = new Intent(this, SplashActivity.class);
		// Only these four action strings are passed through unchanged; any other value, including
		// a null action, becomes DEFAULT_NOTIFICATION_INTENT, so SplashActivity always receives an
		// action.
		if ("OPEN_ALERT_FRAGMENT_ACTION".equals(action)) 
		{
			backIntent.setAction("OPEN_ALERT_FRAGMENT_ACTION");
		} 
		else if ("OPEN_DETAILED_FORECAST_FRAGMENT_ACTION".equals(action)) 
		{
			backIntent.setAction("OPEN_DETAILED_FORECAST_FRAGMENT_ACTION");
		} 
		else if ("OPEN_LOCAL_NEWS_FRAGMENT_ACTION".equals(action)) 
		{
			backIntent.setAction("OPEN_LOCAL_NEWS_FRAGMENT_ACTION");
		} 
		else if ("OPEN_MAIN_ACTION".equals(action)) 
		{
			backIntent.setAction("OPEN_MAIN_ACTION");
		} 
		else 
		{
			backIntent.setAction("DEFAULT_NOTIFICATION_INTENT");
		}
		// Opening the notification goes through SplashActivity's declared parent stack, so back
		// navigation follows that stack and does not drop straight out of the app.
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
		stackBuilder.addParentStack(SplashActivity.class);
		stackBuilder.addNextIntent(backIntent);
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0,
               PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(resultPendingIntent);
		NotificationManager mNotifyMgr = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		// The fixed id 1 makes each new notification replace the one still showing instead of
		// adding another.
		mNotifyMgr.notify(1, builder.build());    
	}

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage)
	{
		remoteMessage.getFrom();
		// Every field comes from the data payload; a key the server did not send reads as null.
		Map<String, String> data = remoteMessage.getData();
		String message = data.get("message");
		String actionname = data.get("actionname");
		String title = data.get("title");
		String id = data.get("id");
		String date = data.get("date");
		String imageurl = data.get("imageurl");
		String type = data.get("type");
		String mainserver = data.get("mainserver");
		String fallbackserver = data.get("fallbackserver");

		// The comparison ignores case, so "Configuration" also matches, and a null type falls
		// through to the notification branch.
		if ("configuration".equalsIgnoreCase(type)) 
		{
			//save configuration in shared preferences 
			System.err.println("Notification :Configuration ");
			SharedPreferences globalPrefs = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext());
			SharedPreferences.Editor globalPrefsEditor = globalPrefs.edit();
			globalPrefsEditor.putString("fallbackserver", fallbackserver);
			globalPrefsEditor.putString("mainserver", mainserver);
			// commit writes synchronously, so the server addresses are stored before this handler
			// returns.
			globalPrefsEditor.commit();
		} 
		else 
		{
			//show notification in the phone
			if (!isDuplicateMessage(this, date, id)) 
			{
				// The id and date are recorded before showing, so a redelivery of the same message
				// is skipped.
				saveMessageInfo(this, id, date);
				showNotification(message, title, actionname, imageurl);
			}
		}

	}

	/**
	 * Returns true if the date and id of a message received are the same as a
	 * message processed recently
	 */
	private boolean isDuplicateMessage(Context context, String date, String id) 
	{
		boolean isDuplicate = false;
		SharedPreferences globalPrefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		String currentDate = globalPrefs.getString("message_date", "");
		String currentId = globalPrefs.getString("message_id", "");
		// Only the single most recent message is remembered: for messages A, B, A, all three are
		// shown, because B overwrites A's stored pair.
		if (currentDate.equals(date) && currentId.equals(id)) {
			isDuplicate = true;
		}

		return isDuplicate;
	}

	/**
	 * Saves the date and id of a new notification received
	 */
	private void saveMessageInfo(Context context, String id, String date) 
	{
		SharedPreferences globalPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor globalPrefsEditor = globalPrefs.edit();
		// Overwrites the previous pair, keeping exactly one remembered message.
		globalPrefsEditor.putString("message_date", date);
		globalPrefsEditor.putString("message_id", id);
		globalPrefsEditor.commit();
	}
}
