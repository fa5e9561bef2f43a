/*
 * Posts the messaging token to the controller's register address on a background thread and saves
 * the user id from the answer in the default shared preferences. The controller is looked up in
 * ServiceLocator when the task runs, so it must be registered by then. Any failure, whether from
 * the network, the JSON answer or a missing controller, is only printed and leaves the stored id
 * unchanged.
 */
package com.seltevex;

import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.apps.util.ServiceLocator;
import com.apps.weather.WeatherController;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends the messaging token to the register address as the form field "token" and stores the
 * user id of the answer under "romaniausrid", where the article screens and likes read it.
 */
public class TokenRefreshTask extends AsyncTask<Void, Void, Void> {
    private final Context context;
    private final String token;

    public TokenRefreshTask(Context context, String token) {
        this.context = context;
        this.token = token;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            HttpClient httpclient = new DefaultHttpClient();
            WeatherController controller = (WeatherController) ServiceLocator.getService(WeatherController.class.getName());
            HttpPost httppost = new HttpPost(controller.registerUrl);
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("token", token));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
            HttpResponse response = httpclient.execute(httppost);
            // The answer body must be a JSON object with a string field named userid; without it
            // getString throws, and the catch below ends the task.
            String userId = new JSONObject(EntityUtils.toString(response.getEntity())).getString("userid");
            // commit writes synchronously, which is done here on the background thread rather than
            // on the main one.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("romaniausrid", userId).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
