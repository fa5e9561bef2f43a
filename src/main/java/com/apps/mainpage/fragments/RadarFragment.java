/*
 * Shows a radar image tile. onCreateView builds a request URL from the controller's technical maps
 * URL plus country and display-language parameters, fetches a JSON array with Ion, and loads each
 * element's radar URL into one image view with Picasso. A failed first request, failed image load
 * or failed retry calls setupRefreshButton. That shows a refresh icon whose click retries through
 * a Volley request on the application's queue. When the tap animation ends, the main activity
 * shows the technical map screen.
 */
package com.apps.mainpage.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.android.volley.VolleyError;
import com.apps.articles.ArticlesApplication;
import com.apps.util.ServiceLocator;
import com.apps.mainpage.BaseWidgetFragment;
import com.apps.weather.AdEvent;
import com.apps.weather.AppSettings;
import com.apps.weather.WeatherController;
import com.seltevex.MainActivity;
import com.seltevex.MeteoMaroc;
import com.seltevex.weather.romania.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RadarFragment extends BaseWidgetFragment {

    /**
     * Built once in onCreateView and reused by the refresh retry.
     */
    String radarUrl;

    private View rootView;
    com.android.volley.toolbox.ImageLoader imageLoader = ArticlesApplication.getInstance().getImageLoader();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.widget_fragment_satelite, container, false);

        AppSettings settings = ServiceLocator.getService(WeatherController.class.getName());
        // The language is the default locale's display name, e.g. on an English device the query
        // ends with "phonelang=English".
        radarUrl = ((WeatherController)settings).technicalMapsUrl+"&count=Romania&phonelang="+Locale.getDefault().getDisplayLanguage();
        Builders.Any.B client = Ion.with(MeteoMaroc.getAppContext()).load(radarUrl);
        client.asJsonArray().setCallback(new com.koushikdutta.async.future.FutureCallback<com.google.gson.JsonArray>() {
            @Override
            public void onCompleted(Exception e, com.google.gson.JsonArray result) {
                // A failed first request shows the refresh button for a retry.
                if (e != null) {
                    setupRefreshButton();
                    return;
                }

                if (result != null){
                    // Every element targets the same image view, so with several entries the last
                    // URL loaded is the one that stays.
                    for (int i = 0; i < result.size(); i++){
                        com.google.gson.JsonObject jsonObject = result.get(i).getAsJsonObject();
                        ImageView imageView = (ImageView) rootView.findViewById(android.support.design.R.id.image);
                        imageView.setVisibility(View.VISIBLE);
                        // Each element needs a "radar" string field; if it is missing, get returns
                        // null and this call throws inside the callback.
                        String imageUrl = jsonObject.get("radar").getAsString();
                        loadRadarImage(imageView,imageUrl);

                    }
                }
            }
        });
        return rootView;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        AppSettings settings = ServiceLocator.getService(WeatherController.class.getName());
        settings.getOrder(AdEvent.MAP_MODE_SELECTION);
        MainActivity activity = settings.getMainActivity();
        activity.showFragmentForTitle(activity.getString(R.string.drawer_technical_map_title), null);
    }

    /**
     * Can run many times; each call replaces the click listener and makes the button visible
     * again.
     */
    public void setupRefreshButton(){
        ImageView refreshButton = (ImageView) rootView.findViewById(R.id.refreshimage);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry uses Volley rather than Ion; its success listener is raw-typed, so the
                // response is cast to JSONArray.
                com.android.volley.toolbox.JsonArrayRequest jsonObjReq = new com.android.volley.toolbox.JsonArrayRequest(radarUrl,
                        new com.android.volley.Response.Listener() {

                            @Override
                            public void onResponse(Object response) {
                                showRadarImages((JSONArray) response);
                            }

                            public void showRadarImages(JSONArray response) {
                                // Each element loads into the shared image view and hides the
                                // refresh button; an element that fails to parse is skipped
                                // without retrying.
                                for (int i = 0; i < response.length(); i++) {
                                    try {

                                        JSONObject jsonObject = response.getJSONObject(i);

                                        ImageView radarImage = (ImageView) rootView.findViewById(android.support.design.R.id.image);
                                        radarImage.setVisibility(View.VISIBLE);
                                        String imageUrl = jsonObject.getString("radar");
                                        loadRadarImage(radarImage,imageUrl);

                                        ImageView refreshButton = (ImageView) rootView.findViewById(R.id.refreshimage);
                                        refreshButton.setVisibility(View.GONE);

                                    } catch (JSONException e) {
                                    }
                                }
                            }
                        }, new com.android.volley.Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed retry re-arms the button, so the user can tap again.
                        setupRefreshButton();
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        // getParams hands these two key-value pairs to Volley for this request.
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("p", "articles58descpt");
                        params.put("country", "Romania");
                        return params;
                    }
                };
                // Access the RequestQueue through the singleton class
                ArticlesApplication.getInstance().addToRequestQueue(jsonObjReq);


            }
        });
        refreshButton.setVisibility(View.VISIBLE);
    }

    private void loadRadarImage(ImageView imageView,String radarUrl){
        // A new builder is made for each image so its failure listener can show the refresh
        // button; the base class's picasso helper then receives it.
        com.squareup.picasso.Picasso.Builder picassoBuilder = new com.squareup.picasso.Picasso.Builder(MeteoMaroc.getAppContext());
        picassoBuilder.listener(new com.squareup.picasso.Picasso.Listener() {
            @Override
            public void onImageLoadFailed(com.squareup.picasso.Picasso picasso, Uri uri, Exception exception) {
                setupRefreshButton();
            }
        });

        // Null or empty URLs load nothing and do not show the refresh button.
        if (radarUrl != null && !"".equals(radarUrl)) {
            picasso(picassoBuilder).load(radarUrl).into(imageView);
        }
    }

    @Override
    public String getSubtitle() {
        return "";
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }
}
