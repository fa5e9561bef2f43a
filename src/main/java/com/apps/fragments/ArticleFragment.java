/*
 * Shows up to four text-and-image article sections, fetched as a JSON array from the shared
 * controller's URL, and keeps their text size in step with a stored preference. onCreateView
 * inflates the layout, decides whether the ad is shown, binds the views and applies the font size.
 * It then queues a Volley request whose listener fills the views. On a network error one identical
 * request is queued, and that request's own error only hides the progress indicator. The image URL
 * fields are shared by both response handlers and by the click handlers, which read them when
 * tapped.
 */
package com.apps.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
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
import com.apps.weather.AppSettings;
import com.apps.weather.WeatherController;
import com.google.android.gms.ads.AdView;
import com.seltevex.weather.romania.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself on the default shared preferences, so a font-size change made elsewhere reaches
 * the four text views while this fragment is registered.
 */
public class ArticleFragment extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Set in onCreateView before the preference handler first runs; onSharedPreferenceChanged
	 * resizes all four together and dereferences each one.
	 */
	private TextView firstText;
	private TextView secondText;
	private TextView thirdText;
	private TextView fourthText;
	/**
	 * Written by the response handlers just before each image's click listener is attached. A
	 * click opens whatever the field holds at tap time, so a later array element or a later
	 * response changes which image opens.
	 */
	private String firstImageUrl;
	private String secondImageUrl;
	private String thirdImageUrl;
	private String fourthImageUrl;
	/**
	 * Kept in a field but only used in onCreateView: it is either removed from layout or asked to
	 * load an ad.
	 */
	private AdView adView;
	/**
	 * Taken from the application object when the fragment is constructed. onCreateView fetches it
	 * again if it is still null, because every image view needs it to load a URL.
	 */
	ImageLoader imageLoader = ArticlesApplication.getInstance().getImageLoader();

	public ArticleFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View rootView = inflater.inflate(R.layout.technical_maps_layout, container, false);
		// The spinner stays on until a parsed element has filled all four sections, or until the
		// retry also fails.
		getActivity().setProgressBarIndeterminateVisibility(true);
		adView = (AdView) rootView.findViewById(R.id.adarticle);
		ServiceLocator serviceLocator = ServiceLocator.instance;
		// One service object, looked up by the controller's class name, is used through two types:
		// AppSettings for the tutorial flag and the ad request, and WeatherController for the base
		// URL.
		AppSettings appSettings = (AppSettings) serviceLocator.getService(WeatherController.class.getName());
		WeatherController controller = (WeatherController) appSettings;
		// Until the tutorial flag is set the banner is GONE and no ad is requested. Afterwards the
		// settings object supplies the AdRequest to load.
		if (!appSettings.isTutorialShown()) {
			adView.setVisibility(View.GONE);
		} else {
			adView.loadAd(appSettings.getAdRequest());
		}
		if (imageLoader == null)
			imageLoader = ArticlesApplication.getInstance().getImageLoader();
        // The image views are final locals so the anonymous listeners below can use them. Unlike
        // the text views, they are not kept in fields.
        final NetworkImageView imageView1 = (NetworkImageView) rootView.findViewById(R.id.image1);
        firstText = (TextView) rootView.findViewById(R.id.text1);
		final NetworkImageView imageView2 = (NetworkImageView) rootView.findViewById(R.id.image2);
		secondText = (TextView) rootView.findViewById(R.id.text2);
		final NetworkImageView imageView3 = (NetworkImageView) rootView.findViewById(R.id.image3);
		thirdText = (TextView) rootView.findViewById(R.id.text3);
		final NetworkImageView imageView4 = (NetworkImageView) rootView.findViewById(R.id.image4);
		fourthText = (TextView) rootView.findViewById(R.id.text4);
		// The four texts take the stored size now and follow later changes.
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		preferences.registerOnSharedPreferenceChangeListener(this);
		// This call must come after the four findViewById calls above, because the handler sets
		// the size on each text view. Passing the key by hand applies the stored value, or the
		// default of 16 sp, right away.
		onSharedPreferenceChanged(preferences, "moobilesoftarticlefontsize");
        // The URL is the controller's base plus fixed query pieces. count is always Romania, and
        // phonelang is the language name as the default locale writes it, for example English on
        // an English device, so the server gets a name rather than a code.
        JsonArrayRequest jsonObjReq = new JsonArrayRequest( controller.technicalMapsUrl + "&count=" + "Romania" + "&phonelang=" + Locale.getDefault().getDisplayLanguage(),
                new Response.Listener() {

					@Override
					public void onResponse(Object response) {
                        // Volley hands the raw listener an Object. The cast holds because
                        // JsonArrayRequest parses the response body into a JSONArray.
                        renderArticles((JSONArray) response);
                    }

					// Each array element is an object with keys text1 to text4 and image1 to
					// image4. Every element writes to the same four sections, so with several
					// elements the last one that parses is what stays on screen.
					public void renderArticles(JSONArray docs) {
						for(int i = 0; i < docs.length(); i++) {
							try {
                                // getJSONObject and getString throw JSONException on a missing key
                                // or a wrong type. The catch then skips the rest of that element,
                                // so the sections after the failing key keep their earlier content
                                // and that element does not hide the spinner.
                                JSONObject object = docs.getJSONObject(i);
                                // Html.fromHtml renders the server's markup, so a tag such as b
                                // shows as bold styling rather than as raw text.
                                firstText.setText(Html.fromHtml(object.getString("text1")));
								// An empty value hides the image view. A non-empty one is stored,
								// loaded through the shared ImageLoader and made clickable.
								if (object.getString("image1") != null && !"".equals(object.getString("image1"))) {
	                                imageView1
	                                        .setVisibility(View.VISIBLE);
	                                // It is stored in the field rather than a local because the
	                                // click listener reads it later, at tap time.
	                                firstImageUrl = object.getString("image1");
	                                imageView1.setImageUrl(firstImageUrl,
	                                        imageLoader);
	                                // Each response attaches a new listener that replaces the
	                                // previous one. It opens ImageActivity with the URL under
	                                // ARTICLE_IMAGE and an empty ARTICLE_IMAGE_TEXT.
	                                imageView1
	                                        .setOnClickListener(new View.OnClickListener() {
	                                            @Override
	                                            public void onClick(View v) {
	                                                // image clicked
	                                                Intent intent = new Intent(
	                                                        getActivity(),
	                                                        ImageActivity.class);
	                                                intent.putExtra(
	                                                        "ARTICLE_IMAGE",
	                                                        firstImageUrl);
	                                                intent.putExtra(
	                                                        "ARTICLE_IMAGE_TEXT",
	                                                        "");
	                                                startActivity(intent);
	                                            }
	                                        });
	                            } else {
	                                // GONE rather than INVISIBLE, so the section takes no space
	                                // and the text below moves up.
	                                imageView1
	                                        .setVisibility(View.GONE);
								}
                                // Sections two to four repeat the same steps, each with its own
                                // keys, image view and URL field.
                                secondText.setText(Html.fromHtml(object.getString("text2")));
								if (object.getString("image2") != null && !"".equals(object.getString("image2"))) {
	                                imageView2
	                                        .setVisibility(View.VISIBLE);
	                                secondImageUrl = object.getString("image2");
	                                imageView2
	                                        .setImageUrl(secondImageUrl,
	                                                imageLoader);
	                                imageView2
	                                        .setOnClickListener(new View.OnClickListener() {
	                                            @Override
	                                            public void onClick(View v) {
	                                                // image clicked
	                                                Intent intent = new Intent(
	                                                        getActivity(),
	                                                        ImageActivity.class);
	                                                intent.putExtra(
	                                                        "ARTICLE_IMAGE",
	                                                        secondImageUrl);
	                                                intent.putExtra(
	                                                        "ARTICLE_IMAGE_TEXT",
	                                                        "");
	                                                startActivity(intent);
	                                            }
	                                        });
	                            } else {
	                                imageView2
	                                        .setVisibility(View.GONE);
								}
                                thirdText.setText(Html.fromHtml(object.getString("text3")));
								if (object.getString("image3") != null && !"".equals(object.getString("image3"))) {
	                                imageView3.setVisibility(View.VISIBLE);
	                                thirdImageUrl = object.getString("image3");
	                                imageView3.setImageUrl(thirdImageUrl,
	                                        imageLoader);
	                                imageView3.setOnClickListener(new View.OnClickListener() {
	                                    @Override
	                                    public void onClick(View v) {
	                                        // image clicked
	                                        Intent intent = new Intent(getActivity(), ImageActivity.class);
	                                        intent.putExtra("ARTICLE_IMAGE", thirdImageUrl);
	                                        intent.putExtra("ARTICLE_IMAGE_TEXT", "");
	                                        startActivity(intent);
	                                    }
	                                });
	                            } else {
	                                imageView3.setVisibility(View.GONE);
								}
                                fourthText.setText(Html.fromHtml(object.getString("text4")));
								if (object.getString("image4") != null && !"".equals(object.getString("image4"))) {
	                                imageView4.setVisibility(View.VISIBLE);
	                                fourthImageUrl = object.getString("image4");
	                                imageView4.setImageUrl(fourthImageUrl, imageLoader);
	                                imageView4.setOnClickListener(new View.OnClickListener() {
	                                    @Override
	                                    public void onClick(View v) {
	                                        // image clicked
	                                        Intent intent = new Intent(getActivity(),
	                                                ImageActivity.class);
	                                        intent.putExtra("ARTICLE_IMAGE", fourthImageUrl);
	                                        intent.putExtra("ARTICLE_IMAGE_TEXT", "");
	                                        startActivity(intent);
	                                    }
	                                });
	                            } else {
	                                imageView4.setVisibility(View.GONE);
	                            }
                                // This runs inside the loop, after all four sections of one
                                // element are set. getActivity returns null once the fragment is
                                // detached, which can happen before the reply arrives.
                                if (getActivity() != null) {
                                    getActivity().setProgressBarIndeterminateVisibility(false);
                                }
                            } catch (JSONException e) {
                                // Parse failures are only printed. No retry follows them; only
                                // network errors lead to the second request.
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {

					// Called on a network or server error. It queues one new request with the same
					// URL pieces, the same rendering and the same parameters.
					@Override
					public void onErrorResponse(VolleyError error) {
                        // retry request
                        ServiceLocator serviceLocator = ServiceLocator.instance;
                        // The service is looked up again here rather than reusing the controller
                        // local from onCreateView.
                        AppSettings appSettings = (AppSettings) serviceLocator.getService(WeatherController.class.getName());
                        final WeatherController controller = (WeatherController) appSettings;
                        // technicalMapsUrl is read at the time of the error, so the retry uses
                        // whatever value the controller holds then.
                        JsonArrayRequest retryRequest = new JsonArrayRequest( controller.technicalMapsUrl + "&count=" + "Romania" + "&phonelang=" + Locale.getDefault().getDisplayLanguage(),
                                new Response.Listener() {

							@Override
							public void onResponse(Object response) {
                                        // Same rendering as the first request, writing to the same
                                        // views and the same URL fields.
                                        renderArticles((JSONArray) response);
                                    }

							// A copy of the first renderArticles. Any change to how sections are
							// filled has to be made in both copies, or first and retried responses
							// will look different.
							public void renderArticles(JSONArray docs) {
								for(int i = 0; i < docs.length(); i++) {
									try {
                                                JSONObject object = docs.getJSONObject(i);
                                                firstText.setText(Html.fromHtml(object.getString("text1")));
										if (object.getString("image1") != null && !"".equals(object.getString("image1"))) {
                                                    imageView1
                                                            .setVisibility(View.VISIBLE);
                                                    firstImageUrl = object.getString("image1");
                                                    imageView1.setImageUrl(firstImageUrl,
                                                            imageLoader);
                                                    imageView1
                                                            .setOnClickListener(new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {
                                                                    // image clicked
                                                                    Intent intent = new Intent(
                                                                            getActivity(),
                                                                            ImageActivity.class);
                                                                    intent.putExtra(
                                                                            "ARTICLE_IMAGE",
                                                                            firstImageUrl);
                                                                    intent.putExtra(
                                                                            "ARTICLE_IMAGE_TEXT",
                                                                            "");
                                                                    startActivity(intent);
                                                                }
                                                            });
                                                } else {
                                                    imageView1
                                                            .setVisibility(View.GONE);
												}
                                                secondText.setText(Html.fromHtml(object.getString("text2")));
												if (object.getString("image2") != null && !"".equals(object.getString("image2"))) {
                                                    imageView2
                                                            .setVisibility(View.VISIBLE);
                                                    secondImageUrl = object.getString("image2");
                                                    imageView2
                                                            .setImageUrl(secondImageUrl,
                                                                    imageLoader);
                                                    imageView2
                                                            .setOnClickListener(new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {
                                                                    // image clicked
                                                                    Intent intent = new Intent(
                                                                            getActivity(),
                                                                            ImageActivity.class);
                                                                    intent.putExtra(
                                                                            "ARTICLE_IMAGE",
                                                                            secondImageUrl);
                                                                    intent.putExtra(
                                                                            "ARTICLE_IMAGE_TEXT",
                                                                            "");
                                                                    startActivity(intent);
                                                                }
                                                            });
                                                } else {
                                                    imageView2
                                                            .setVisibility(View.GONE);
												}
                                                thirdText.setText(Html.fromHtml(object.getString("text3")));
												if (object.getString("image3") != null && !"".equals(object.getString("image3"))) {
                                                    imageView3.setVisibility(View.VISIBLE);
                                                    thirdImageUrl = object.getString("image3");
                                                    imageView3.setImageUrl(thirdImageUrl,
                                                            imageLoader);
                                                    imageView3.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            // image clicked
                                                            Intent intent = new Intent(getActivity(), ImageActivity.class);
                                                            intent.putExtra("ARTICLE_IMAGE", thirdImageUrl);
                                                            intent.putExtra("ARTICLE_IMAGE_TEXT", "");
                                                            startActivity(intent);
                                                        }
                                                    });
                                                } else {
                                                    imageView3.setVisibility(View.GONE);
												}
                                                fourthText.setText(Html.fromHtml(object.getString("text4")));
												if (object.getString("image4") != null && !"".equals(object.getString("image4"))) {
                                                    imageView4.setVisibility(View.VISIBLE);
                                                    fourthImageUrl = object.getString("image4");
                                                    imageView4.setImageUrl(fourthImageUrl, imageLoader);
                                                    imageView4.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            // image clicked
                                                            Intent intent = new Intent(getActivity(),
                                                                    ImageActivity.class);
                                                            intent.putExtra("ARTICLE_IMAGE", fourthImageUrl);
                                                            intent.putExtra("ARTICLE_IMAGE_TEXT", "");
                                                            startActivity(intent);
                                                        }
                                                    });
                                                } else {
                                                    imageView4.setVisibility(View.GONE);
                                                }
                                                if (getActivity() != null) {
                                                    getActivity().setProgressBarIndeterminateVisibility(false);
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
										}
									}
                                }, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
                                        // The retry's error handler makes no further attempt; it
                                        // only turns the spinner off. So each onCreateView sends
                                        // at most two requests.
                                        if (getActivity() != null) {
                                            getActivity().setProgressBarIndeterminateVisibility(false);
                                        }
                                    }
                                }) {
							// Same parameter map as the first request: p and country.
							@Override
							protected Map<String, String> getParams() {
                                    Map<String, String> params = new HashMap<String, String>();
                                    params.put("p","articles58descpt");
                                    params.put("country","Romania");
                                    return params;
                                }
                            };
                        // Adding request to request queue
                        ArticlesApplication.getInstance().addToRequestQueue(
                                retryRequest);
                    }
                }) {

			@Override
			protected Map<String, String> getParams() {
                // A fresh map is built on every call, holding two fixed entries. Its country value
                // matches the count value placed in the URL.
                Map<String, String> params = new HashMap<String, String>();
                params.put("p","articles58descpt");
                params.put("country","Romania");
                return params;
            }
        };
        // Adding request to request queue
        ArticlesApplication.getInstance().addToRequestQueue(jsonObjReq);
		// The view is returned before the request completes. Volley delivers the response or error
		// later on the main thread, which then fills or updates this view.
		return rootView;
	}

    /**
     * Called for every changed key in the default preferences while registered, and once directly
     * from onCreateView.
     */
    @Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		// Any other key is ignored.
		if (key.equals("moobilesoftarticlefontsize")) {
			// A missing value falls back to 16. For example, a stored 20 makes all four texts 20
			// sp, and sp units also scale with the system font-size setting.
			int fontSize = prefs.getInt("moobilesoftarticlefontsize", 16);
			firstText.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
			secondText.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
			thirdText.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
			fourthText.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
		}

	}
}
