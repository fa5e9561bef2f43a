/*
 * Sends a like for one article on a background thread: doInBackground posts the article id and the
 * user name from app settings as a UTF-8 form to the like URL. The answer's status line becomes
 * the task's result, and onPostExecute then tells the article's listeners.
 */
package com.apps.articles;

import android.os.AsyncTask;

import com.apps.util.ServiceLocator;
import com.apps.weather.AppSettings;
import com.apps.weather.WeatherController;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class ArticleSubmitTask extends
		AsyncTask<String, String, String> {
	private Article article;
	private String statusLine;

	// can use UI thread here
	protected void onPreExecute() {
	}

	// automatically done on worker thread (separate from UI thread)
	protected String doInBackground(final String... args) {
		// The string arguments given to execute are passed on, but the posted values come from the
		// article and app settings.
		return postStatus(args);
	}

	// can use UI thread here
	protected void onPostExecute(final String result) {
		onPostResult(result);
	}

	// can use UI thread here
	protected void onProgressUpdate(final String... text) {
		onProgressUpdated(text);
	}

	protected void onProgressUpdated(String... text) {
	}

	public ArticleSubmitTask(Article article) {
		this.article = article;
	}

	protected String postStatus(String... strings) {

		// An empty progress value goes to onProgressUpdated, which does nothing here unless a
		// subclass overrides it.
		this.publishProgress("");
		try {
			HttpClient httpclient = new DefaultHttpClient();
			
			  final ServiceLocator serviceLocator = ServiceLocator.INSTANCE;
		        AppSettings appSettings = (AppSettings)serviceLocator.get(WeatherController.class.getName());
		            HttpPost httppost = new HttpPost(((WeatherController) appSettings).addLikeUrl);
			// Post Data
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
					2);
			nameValuePairs.add(new BasicNameValuePair("articleid", String
					.valueOf(article.getId())));
			nameValuePairs.add(new BasicNameValuePair("userid", appSettings.getUserName()));
			
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
			final HttpResponse response = httpclient.execute(httppost);

			// The result is the status line as text, such as "HTTP/1.1 200 OK".
			statusLine = response.getStatusLine().toString();
			// The answer is read to its end and the client's connections are released.
			EntityUtils.consume(response.getEntity());
			httpclient.getConnectionManager().shutdown();

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Stays null when the request fails before a status is read, because the field is set
		// nowhere else.
		return statusLine;

	}

	protected void onPostResult(String result) {
		// Listeners are told whether or not the post succeeded; the result is not checked.
		article.notifyListeners();
	}

}
