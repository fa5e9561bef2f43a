/*
 * Shows a satellite image tile, using the same technical maps URL, country and language parameters
 * as the radar tile but reading each element's "sattelite" field. The JSON array comes from Ion
 * and each image loads with Picasso. A failed request is dropped, and image load failures reach
 * onLoadFailed, which does nothing. When the tap animation ends, the main activity shows the
 * technical map screen.
 */
package com.apps.mainpage.fragments;

import android.content.Context;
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
import com.apps.util.ServiceLocator;
import com.apps.mainpage.BaseWidgetFragment;
import com.apps.weather.AdEvent;
import com.apps.weather.AppSettings;
import com.apps.weather.WeatherController;
import com.seltevex.MainActivity;
import com.seltevex.MeteoMaroc;
import com.seltevex.weather.romania.R;

import java.util.Locale;

public class SatelliteFragment2 extends BaseWidgetFragment {
    String satelliteUrl;
    private View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.widget_fragment_satelite, container, false);

        AppSettings settings = ServiceLocator.getService(WeatherController.class.getName());
        satelliteUrl = ((WeatherController)settings).technicalMapsUrl+"&count=Romania&phonelang="+ Locale.getDefault().getDisplayLanguage();
        // Ion is started with the fragment's own context, which is available while onCreateView
        // runs.
        Builders.Any.B client = Ion.with(getContext()).load(satelliteUrl);
        client.asJsonArray().setCallback(new com.koushikdutta.async.future.FutureCallback<com.google.gson.JsonArray>() {
            @Override
            public void onCompleted(Exception e, com.google.gson.JsonArray result) {
                // A failed request leaves the image hidden and offers no retry.
                if (e != null) {
                    return;
                }

                if (result != null){
                    // All elements load into the same image view, so the last one loaded stays.
                    for (int i = 0; i < result.size(); i++){
                        com.google.gson.JsonObject jsonObject = result.get(i).getAsJsonObject();
                        ImageView imageView = (ImageView) rootView.findViewById(android.support.design.R.id.image);
                        imageView.setVisibility(View.VISIBLE);
                        // The lookup uses the key exactly as spelled here; a missing field makes
                        // get return null and this call throws inside the callback.
                        String imageUrl = jsonObject.get("sattelite").getAsString();
                        loadSatelliteImage(imageView, imageUrl,getContext());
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

    private void loadSatelliteImage(ImageView imageView, String imageUrl, Context context){
        com.squareup.picasso.Picasso.Builder picassoBuilder = new com.squareup.picasso.Picasso.Builder(MeteoMaroc.getAppContext());
        picassoBuilder.listener(new com.squareup.picasso.Picasso.Listener() {
            @Override
            public void onImageLoadFailed(com.squareup.picasso.Picasso picasso, Uri uri, Exception exception) {
                onLoadFailed();
            }
        });

        // Null or empty URLs load nothing.
        if (imageUrl != null && !"".equals(imageUrl)) {
            picasso(picassoBuilder).load(imageUrl).into(imageView);
        }
    }

    @Override
    public String getSubtitle() {
        return "";
    }

    /**
     * Called by the Picasso listener when an image fails to load; it has no effect here.
     */
    public void onLoadFailed(){

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }
}
