/*
 * Shows one weather alert: onCreateView inflates the layout, applies the bold typeface and the
 * stored font size, then requests a JSON array of alerts through the shared Volley queue and
 * returns at once, filling the views later when the response arrives. Each array element is
 * written into the same views, so what stays on screen is the last element that parsed. If the
 * first request fails, its error listener sends the same request once more. From onCreateView
 * until onDestroyView the fragment listens to the default shared preferences, so font size changes
 * apply while it is shown.
 */
package com.apps.alerts;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.apps.articles.ArticlesApplication;
import com.apps.articles.ImageActivity;
import com.apps.util.ServiceLocator;
import com.apps.util.WeatherUtils;
import com.apps.weather.AppSettings;
import com.apps.weather.WeatherController;
import com.google.android.gms.ads.AdView;
import com.seltevex.MainActivity;
import com.seltevex.weather.romania.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlertFragment extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Set when the fragment is constructed; onCreateView fetches it again if it is still null at
	 * that point.
	 */
	ImageLoader imageLoader = ArticlesApplication
			.getInstance().getImageLoader();
	private AdView adView;
	private TextView articleText;
	private View levelLayout;
	private View categoryLayout;
	private TextView validityText;
	private TextView levelText;
	private TextView categoryText;
	/**
	 * Shared with the click listeners below, which read these fields only when tapped, so a tap
	 * opens the URL and caption of the last alert that had an image.
	 */
	private String imageUrl = "";
	private String imageText = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		final View view = inflater.inflate(R.layout.alert_layout, container,
				false);
		// Turned off only by a successfully parsed alert element or by the retry's error listener.
		getActivity().setProgressBarIndeterminateVisibility(true);

		adView = (AdView) view.findViewById(R.id.adarticle);
		// The object stored under WeatherController's class name is later cast to
		// WeatherController to read alertDetailUrl, so it must be of that type and not just an
		// AppSettings.
		AppSettings settings = (AppSettings) ServiceLocator.instance
				.get(WeatherController.class.getName());
		// Until the tutorial has been shown no ad is requested and the ad view takes no layout
		// space.
		if (!settings.isTutorialShown()) {
			adView.setVisibility(View.GONE);
		} else {
			adView.loadAd(settings.getAdRequest());
		}

		if (imageLoader == null)
			imageLoader = ArticlesApplication.getInstance().getImageLoader();

		final NetworkImageView imageView = (NetworkImageView) view
				.findViewById(R.id.articleimage);
		levelLayout = view.findViewById(R.id.alert_level_layout);
		categoryLayout = view.findViewById(R.id.alert_category_layout);
		articleText = (TextView) view.findViewById(android.support.v4.R.id.text);

		Typeface tf = ((MainActivity) getActivity()).getBoldTypeface();
		articleText.setTypeface(tf);

		tf = ((MainActivity) getActivity()).getBoldTypeface();
		((TextView) view.findViewById(R.id.alert_category_title))
				.setTypeface(tf);
		((TextView) view.findViewById(R.id.alert_level_title)).setTypeface(tf);
		validityText = (TextView) view.findViewById(R.id.alert_validity);
		validityText.setTypeface(tf);
		categoryText = (TextView) view.findViewById(R.id.alert_category);
		categoryText.setTypeface(tf);
		levelText = (TextView) view.findViewById(R.id.alert_level);
		levelText.setTypeface(tf);

		// Hidden before any data arrives, so no empty panels show while the request is pending.
		levelLayout.setVisibility(View.GONE);
		categoryLayout.setVisibility(View.GONE);
		view.findViewById(R.id.alert_validity_panel)
				.setVisibility(View.GONE);

		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		// Paired with the unregister call in onDestroyView.
		preferences.registerOnSharedPreferenceChangeListener(this);

		// Falls back to 16 sp when the key has never been stored.
		int articlefontSize = preferences.getInt("moobilesoftarticlefontsize",
				16);

		articleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, articlefontSize);

		// The URL ends with the country and the display name of the device language, for example
		// "&count=Romania&phonelang=English" on an English locale.
		JsonArrayRequest request = new JsonArrayRequest(
				((WeatherController)settings).alertDetailUrl + "&count=Romania&phonelang="+java.util.Locale.getDefault().getDisplayLanguage(),
				new Response.Listener() {
					@Override
					public void onResponse(final Object response) {
						// The raw Listener hands over an Object, which is cast to the JSONArray
						// that JsonArrayRequest delivers.
						final org.json.JSONArray alerts = (org.json.JSONArray) response;

						showAlerts(alerts);

					}

					public void showAlerts(
							final org.json.JSONArray alerts) {
						org.json.JSONObject alert;
						// Every element overwrites the same views. With an empty array nothing is
						// set and the progress indicator stays on.
						for (int i = 0; i < alerts.length(); i++) {
							// A JSONException stops only the current element, leaving any fields
							// it already set, and the loop moves on to the next one.
							try {
								alert = alerts.getJSONObject(i);
								articleText.setText(Html.fromHtml(alert
										.getString("text")));
								// org.json's getString throws on a missing key, so an alert
								// without "smallimage" goes to the catch block. An empty value
								// hides the image instead.
								if (alert.getString("smallimage") == null
										|| "".equals(alert
												.getString("smallimage"))) {
									imageView.setVisibility(View.GONE);
								} else {
									imageView.setVisibility(View.VISIBLE);
									imageUrl = alert
											.getString("smallimage");
									imageText = alert
											.getString("imagetext");
									imageView.setImageUrl(
											imageUrl, imageLoader);
									// Opens ImageActivity with the image URL and caption as
									// extras.
									imageView
											.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(
														final View v) {
													final Intent intent = new Intent(
															getActivity(),
															ImageActivity.class);
													intent.putExtra(
															"ARTICLE_IMAGE",
															imageUrl);
													intent.putExtra(
															"ARTICLE_IMAGE_TEXT",
															imageText);
													startActivity(intent);
												}
											});
								}
								validityText.setText(alert
										.getString("validity"));
								levelText.setText(alert
										.getString("leveltext"));
								categoryText.setText(alert
										.getString("categorytext"));
								// WeatherUtils maps the numeric level to a background drawable and
								// the category string to another. getInt also accepts a numeric
								// string.
								levelLayout
										.setBackgroundResource(WeatherUtils
												.getAlertBackground(alert.getInt(
														"level")));
								categoryLayout
										.setBackgroundResource(WeatherUtils
												.getCategoryBackground(alert
														.getString("category")));
								// The response can arrive after the fragment has left its
								// activity, when getActivity returns null.
								if(getActivity()!=null)
									getActivity()
											.setProgressBarIndeterminateVisibility(
													false);
							} catch (final JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(final VolleyError error) {

						// One retry only: the request is built as before, and its own error
						// listener just clears the progress indicator without retrying again.
						final AppSettings settings = (AppSettings) ServiceLocator.instance
								.get(WeatherController.class.getName());
						JsonArrayRequest request = new JsonArrayRequest(
								((WeatherController)settings).alertDetailUrl + "&count=Romania&phonelang="+java.util.Locale.getDefault().getDisplayLanguage(),
								new Response.Listener() {
									@Override
									public void onResponse(
											final Object response) {
										final org.json.JSONArray alerts = (org.json.JSONArray) response;

										showAlerts(alerts);

									}

									// Same per-element parsing and view updates as the first
									// listener.
									public void showAlerts(
											final org.json.JSONArray alerts) {
										org.json.JSONObject alert;
										for (int i = 0; i < alerts.length(); i++) {
											try {
												alert = alerts.getJSONObject(i);
												articleText.setText(Html.fromHtml(alert.getString("text")));
												if (alert
														.getString("smallimage") == null
														|| "".equals(alert
																.getString("smallimage"))) {
													imageView
															.setVisibility(View.GONE);
												} else {
													imageView
															.setVisibility(View.VISIBLE);
													imageUrl = alert
															.getString("smallimage");
													imageText = alert
															.getString("imagetext");
													imageView
															.setImageUrl(imageUrl,
																	imageLoader);
													imageView
															.setOnClickListener(new View.OnClickListener() {
																@Override
																public void onClick(
																		final View v) {
																	final Intent intent = new Intent(
																			getActivity(),
																			ImageActivity.class);
																	intent.putExtra(
																			"ARTICLE_IMAGE",
																			imageUrl);
																	intent.putExtra(
																			"ARTICLE_IMAGE_TEXT",
																			imageText);
																	startActivity(intent);
																}
															});
												}
												validityText.setText(alert.getString("validity"));
												levelText.setText(alert.getString("leveltext"));
												categoryText.setText(alert.getString("categorytext"));
												levelLayout.setBackgroundResource(WeatherUtils.getAlertBackground(alert.getInt("level")));
												categoryLayout.setBackgroundResource(WeatherUtils.getCategoryBackground(alert.getString("category")));
												if(getActivity()!=null)
													getActivity().setProgressBarIndeterminateVisibility(false);
											} catch (final JSONException e) {
												e.printStackTrace();
											}
										}
									}
								}, new Response.ErrorListener() {
									@Override
									public void onErrorResponse(final VolleyError error) {
										// Final failure path; the views keep their initial, hidden
										// state.
										if(getActivity()!=null)
											getActivity().setProgressBarIndeterminateVisibility(false);
									}
								}) {
							// Same parameters as the first request.
							@Override
							protected Map<String, String> getParams() {
								final Map<String, String> params = new HashMap<String, String>();
								params.put("p", "articles58descpt");
								params.put("country", "Romania");
								return params;
							}
						};
						ArticlesApplication.getInstance().addToRequestQueue(request);
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				final Map<String, String> params = new HashMap<String, String>();
				params.put("p", "articles58descpt");
				params.put("country", "Romania");
				return params;
			}
		};
		// Queued on the application-wide request queue; the view is returned before any response,
		// so all field updates happen on the callbacks.
		ArticlesApplication.getInstance().addToRequestQueue(request);
		return view;

	}

	@Override
	public void onDestroyView() {
		// Unregisters before the view is torn down, so no further preference callback touches
		// articleText.
		PreferenceManager.getDefaultSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroyView();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Only the font size key is handled, and the new size is applied in sp with the same 16
		// default.
		if (key.equals("moobilesoftarticlefontsize")) {
			int articlefontSize = sharedPreferences.getInt("moobilesoftarticlefontsize", 16);
			articleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, articlefontSize);
		}
	}

}
