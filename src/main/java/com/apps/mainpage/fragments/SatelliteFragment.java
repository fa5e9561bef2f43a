/*
 * Shows an image tile on the main page. onCreateView requests the same alert detail list as the
 * alert tile, with the country and device language appended. For each entry it makes the image
 * view visible and loads the entry's smallimage URL into it with Picasso. All entries target the
 * one ImageView, so later entries replace earlier ones. When the tile's animation ends it opens
 * the alert screen by its drawer title.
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
import com.apps.articles.ArticlesApplication;
import com.apps.mainpage.BaseWidgetFragment;
import com.apps.util.ServiceLocator;
import com.apps.weather.AdEvent;
import com.apps.weather.AppSettings;
import com.apps.weather.WeatherController;
import com.squareup.picasso.Picasso;
import com.seltevex.MainActivity;
import com.seltevex.MeteoMaroc;
import com.seltevex.weather.romania.R;

import java.util.Locale;

public class SatelliteFragment extends BaseWidgetFragment {

    String url;

    /**
     * The view that this widget manages
     */
    private View rootView;

    com.android.volley.toolbox.ImageLoader imageLoader;

    public SatelliteFragment() {
        // The Volley image loader is taken from the application object when the fragment is
        // constructed.
        imageLoader = ArticlesApplication.getInstance().getImageLoader();
    }

    @Override
    public String getSubtitle() {
        return "";
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.widget_fragment_satelite, container, false);

        ServiceLocator serviceLocator = ServiceLocator.instance;
        WeatherController weatherController = serviceLocator.getService(WeatherController.class.getName());

        url = weatherController.alertDetailUrl + "&count=Romania" + "&phonelang=" + Locale.getDefault().getDisplayLanguage();

        Ion.with(MeteoMaroc.getAppContext()).load(url)
                .asJsonArray()
                .setCallback(new com.koushikdutta.async.future.FutureCallback<com.google.gson.JsonArray>() {
                    @Override
                    public void onCompleted(Exception e, com.google.gson.JsonArray result) {
                        // A failed download leaves the image view as the layout set it.
                        if (e != null) {
                            return;
                        }

                        if (result != null) {


                            for (int i = 0; i < result.size(); i++) {

                                com.google.gson.JsonObject jsonObject = result.get(i).getAsJsonObject();
                                ImageView img = (ImageView) rootView.findViewById(R.id.image);
                                // The view is made visible before the URL is checked, so an empty
                                // URL still shows the view with no image loaded.
                                img.setVisibility(View.VISIBLE);
                                String smallimage = jsonObject.get("smallimage").getAsString();

                                loadImage(img, smallimage);


                            }
                        }


                    }
                });

        return rootView;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        ServiceLocator serviceLocator = ServiceLocator.instance;
        AppSettings weatherController = serviceLocator.getService(WeatherController.class.getName());

        // getOrder is called with MAP_MODE_SELECTION and its result is ignored, as in the alert
        // tile.
        weatherController.getOrder(AdEvent.MAP_MODE_SELECTION);
        MainActivity mainActivity = weatherController.getMainActivity();

        String title = mainActivity.getString(R.string.drawer_alert_title);
        mainActivity.showFragmentForTitle(title, null);
    }

    /**
     * Builds a Picasso instance whose listener calls onLoadFinished when a load fails, then loads
     * the URL into the view. A null or empty URL returns before any load starts.
     */
    private void loadImage(final ImageView img, String imageUrl) {
        // load from the internet
        Picasso.Builder builder = new Picasso.Builder(MeteoMaroc.getAppContext());
        builder.listener(new Picasso.Listener() {
            @Override
            public void onImageLoadFailed(Picasso picasso, Uri uri, Exception e) {
                onLoadFinished();
            }
        });
        if (imageUrl == null || "".equals(imageUrl)) {
            return;
        }
        picasso(builder).load(imageUrl).into(img);
    }

    public void onLoadFinished() {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
