package com.seltevex;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyInstanceIDListenerService extends FirebaseInstanceIdService 
{

	/**
	 * Called when the InstanceID token is updated.
	 */
	@Override
	public void onTokenRefresh() 
	{
		String refreshedToken = FirebaseInstanceId.getInstance().getToken();
		// no token stored yet: first registration
		if("".equals(getSavedToken(getApplicationContext()))){
			new InitialTokenTask(getApplicationContext(), refreshedToken).execute();
		}

		saveToken(this.getApplicationContext(), refreshedToken);
		// This runs on every refresh, including the first, so a first registration starts both
		// tasks.
		new TokenRefreshTask(getApplicationContext(), refreshedToken).execute();
	}

	/**
	 * Gets the FCM token already saved
	 */
	private String getSavedToken(Context ctx) 
	{
		return getPrefs(ctx).getString("fcm_token", "");
	}

	private SharedPreferences getPrefs(Context ctx) 
	{
		// saveToken must use this same file name, or getSavedToken will not see the stored token.
		return getSharedPreferences(MainActivity.class.getSimpleName(),
				Context.MODE_PRIVATE);
	}

	/**
	 * Saves FCM token to shared preferences
	 * 
	 * @param ctx
	 *            Application context
	 * @param token
	 *            FCM token
	 */
	private void saveToken(Context ctx, String token) {
		SharedPreferences.Editor editor = ctx.getSharedPreferences(
				MainActivity.class.getSimpleName(), Context.MODE_PRIVATE)
				.edit();
		editor.putString("fcm_token", token);
		editor.commit();
	}
}
