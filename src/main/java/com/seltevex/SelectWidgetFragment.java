/*
 * Builds a picker screen from which the user adds a tile, and does all of its work in
 * onCreateView. It queues three Volley JSON array requests whose callbacks later fill preview
 * images for the satellite, local news and radar options in the inflated layout, which is why the
 * root view is kept in a field. It then wires one click listener per option: the city, one-day,
 * one-period and additional-map options swap the content frame for a city or region chooser
 * carrying a fresh WidgetConfig, while the news, satellite and radar options append a serialized
 * config to the default shared preferences and close the activity. Saved widgets are stored as a
 * count under widgetnumber plus JSON entries widget1 to widgetN, and the same entries are read to
 * hide the additional map option once one exists.
 */
package com.seltevex;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.apps.articles.ArticlesApplication;
import com.apps.cities.SelectCityFragment;
import com.apps.cities.SelectRegionFragment;
import com.apps.util.ServiceLocator;
import com.apps.mainpage.TileType;
import com.apps.mainpage.WidgetConfig;
import com.apps.weather.AppSettings;
import com.apps.weather.MessageType;
import com.apps.weather.WeatherController;
import com.google.gson.Gson;
import com.seltevex.weather.romania.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that holds no state beyond the image loader and the inflated root view; everything else
 * is set up per call of onCreateView.
 */
public class SelectWidgetFragment extends Fragment {

   /**
    * Taken from the application singleton when the fragment instance is created; every
    * NetworkImageView preview here loads through it.
    */
   ImageLoader imageLoader = ArticlesApplication.getInstance().getImageLoader();


    /**
     * Assigned before any request is queued, so the response listeners, which run later on the
     * main thread, can look up the preview image views inside it.
     */
    private View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.selectwidgetfragmentlayout, container, false);
        View sevenDaysButton = rootView.findViewById(R.id.seven_days_widget);
        final View oneDayButton = rootView.findViewById(R.id.one_day_widget);
        final View onePeriodButton = rootView.findViewById(R.id.one_period_widget);

        // The same service object is cast to WeatherController below to read its URL fields, and
        // to AppSettings in the add handlers to reach the main activity.
        AppSettings settings = (AppSettings) ServiceLocator.getService(WeatherController.class.getName());

        SharedPreferences appSharedPrefs = PreferenceManager
                .getDefaultSharedPreferences(getActivity());

        String countryID = "Romania";

        // The query appends the country and the display name of the device language, e.g. a
        // default locale of en_US gives phonelang=English.
        String satelliteUrl = ((WeatherController)settings).technicalMapsUrl + "&count=" + countryID+"&phonelang=" + Locale.getDefault().getDisplayLanguage();
        JsonArrayRequest satelliteRequest = new JsonArrayRequest
                (satelliteUrl,
                        new Response.Listener() {
                            @Override
                            public void onResponse(Object response) {

                                // The listener is raw-typed, so the parsed body arrives as Object
                                // and is cast back to the JSONArray that a JsonArrayRequest
                                // produces.
                                loadSatelliteImages((JSONArray) response);

                            }

                            public void loadSatelliteImages(JSONArray res){
                                // Every element writes to the same image view, so with three
                                // elements the preview ends up requesting the sattelite URL of the
                                // last one, index 2; an element that fails to parse or lacks the
                                // key is logged and skipped, leaving any earlier URL in place, and
                                // an empty array leaves the view untouched.
                                for(int i = 0 ; i<res.length();i++){

                                    JSONObject map = null;
                                    try {
                                        map = res.getJSONObject(i);


                                        NetworkImageView networkImageView = (NetworkImageView) rootView.findViewById(R.id.addsatelitewidgetimage);
                                        networkImageView.setVisibility(View.VISIBLE);
                                        networkImageView.setImageUrl(map.getString("sattelite"), imageLoader);

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }



                                    }

                            }


                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }){

            @Override
            protected Map<String, String> getParams() {
                // Built fresh on each call with the fixed keys p and country; the radar request
                // overrides this method the same way.
                Map<String, String> params = new HashMap<String, String>();
                params.put("p", "articles58descpt");
                params.put("country", "Romania");
                return params;
            }
        };
        // Queued on the application-wide queue, so the response may arrive after this method
        // returns and after the fragment has left the screen.
        ArticlesApplication.getInstance().addToRequestQueue(satelliteRequest);

        // Asks for the LOCAL category for Romania with a fixed lang value of RM alongside the
        // device display language.
        String newsUrl  = ((WeatherController)settings).articlesListUrl + "&cat="+
                "LOCAL" +
                "&count=" + "Romania" + "&phonelang=" + Locale.getDefault().getDisplayLanguage() + "&lang=RM";

        JsonArrayRequest newsRequest = new JsonArrayRequest
                (newsUrl, new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        loadLocalNewsImage((JSONArray) response);
                    }

                    public void loadLocalNewsImage(JSONArray response){
                        // Only index 0 is read; an empty response makes getJSONObject throw, which
                        // is caught and printed, so the news preview simply stays unset.
                        for(int i = 0 ; i<1;i++){

                            JSONObject map = null;
                            try {
                                map = response.getJSONObject(i);
                                NetworkImageView networkImageView = (NetworkImageView) rootView.findViewById(R.id.addlocalewswidgetimage);
                                networkImageView.setImageUrl(map.getString("smallimage"), imageLoader);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }

                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // The error can arrive after the fragment has been detached, when
                        // getActivity returns null, so the progress indicator is only cleared
                        // while an activity is attached.
                        if(getActivity() != null) {
                            getActivity().setProgressBarIndeterminateVisibility(false);
                        }
                    }
                });

        ArticlesApplication.getInstance().addToRequestQueue(newsRequest);

        String technicalMapsUrl = ((WeatherController)settings).technicalMapsUrl;
        // Built from the same pieces as the satellite URL; only the JSON key read from each
        // element differs, radar instead of sattelite.
        String radarUrl  =  technicalMapsUrl +
               "&count=" + countryID + "&phonelang=" + Locale.getDefault().getDisplayLanguage();

        JsonArrayRequest radarRequest = new JsonArrayRequest
                (radarUrl, new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {

                        loadRadarImages((JSONArray) response);

                    }

                    public void loadRadarImages(JSONArray res){
                        JSONObject map = null;
                        // As with the satellite list, the last element that parses decides the URL
                        // of the single radar preview view.
                        for(int i = 0 ; i<res.length();i++){

                            try {
                                map = res.getJSONObject(i);
                                NetworkImageView networkImageView = (NetworkImageView) rootView.findViewById(R.id.addradarwidgetimage);
                                networkImageView.setVisibility(View.VISIBLE);
                                networkImageView.setImageUrl(map.getString("radar"), imageLoader);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                    }


                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }){

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("p", "articles58descpt");
                params.put("country", "Romania");
                return params;
            }
        };
        ArticlesApplication.getInstance().addToRequestQueue(radarRequest);


        sevenDaysButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three city handlers differ only in the tile type key; the interval starts at
                // 0 and the chooser replaces whatever sits in content_frame without adding a back
                // stack entry.
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                WidgetConfig config = new WidgetConfig();
                config.setType(TileType.CITY_IMAGE.getKey());
                config.setUpdateInterval(0);

                SelectCityFragment selectCityFragment = new SelectCityFragment(config, false);
                fragmentManager.beginTransaction()
                        .replace(R.id.content_frame, selectCityFragment).commit();

            }
        });

        oneDayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                WidgetConfig config = new WidgetConfig();
                config.setType(TileType.CITY_ONE_DAY.getKey());
                config.setUpdateInterval(0);

                SelectCityFragment selectCityFragment = new SelectCityFragment(config, false);
                fragmentManager.beginTransaction()
                        .replace(R.id.content_frame, selectCityFragment).commit();

            }
        });

        onePeriodButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                WidgetConfig config = new WidgetConfig();
                config.setType(TileType.CITY_ONE_PERIOD.getKey());
                config.setUpdateInterval(0);

                SelectCityFragment selectCityFragment = new SelectCityFragment(config, false);
                fragmentManager.beginTransaction()
                        .replace(R.id.content_frame, selectCityFragment).commit();

            }
        });

        // Hide the additional map option when such a widget is already saved
        boolean mapWidgetAdded = false;
        // Scans saved entries in order and stops at the first whose type key matches
        // MAP_ADDITIONAL; with a stored count of 0 the loop does not run and the option stays
        // visible.
        SharedPreferences savedSettings = PreferenceManager.getDefaultSharedPreferences(this.getContext());

        int noWidgets = savedSettings.getInt("widgetnumber", 0);

        Gson gson = new Gson();
        for(int i =0;i<noWidgets;i++) {
            // Keys are 1-based while i is 0-based, so i = 0 reads widget1; the null check skips
            // any entry that deserializes to nothing.
            WidgetConfig widgetConfig = gson.fromJson(savedSettings.getString("widget" + (i+1), ""), WidgetConfig.class);
            if(widgetConfig != null && TileType.MAP_ADDITIONAL.getKey().equals(widgetConfig.getType())) {
                mapWidgetAdded = true;
                break;
            }
        }

        final View mapAdditionalButton = rootView.findViewById(R.id.additional_map_widget);

        // Only visibility changes here; the click listener below is attached either way.
        if(mapWidgetAdded) {
            mapAdditionalButton.setVisibility(View.GONE);
        }
        mapAdditionalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                WidgetConfig config = new WidgetConfig();
                config.setType(TileType.MAP_ADDITIONAL.getKey());
                config.setUpdateInterval(0);
                // Unlike the city options, the map tile starts with precipitation shown, and it
                // goes to the region chooser rather than the city chooser.
                config.setShowPrecipitation(true);

                SelectRegionFragment selectRegionFragment = new SelectRegionFragment(config, false);
                fragmentManager.beginTransaction()
                        .replace(R.id.content_frame, selectRegionFragment).commit();

            }
        });



        final View newsButton = rootView.findViewById(R.id.local_news_widget);
        // Hidden at creation regardless of saved widgets; its listener is still set up and follows
        // the same direct-save path as the satellite and radar options.
        newsButton.setVisibility(View.GONE);
        newsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

                WidgetConfig widgetConfig = new WidgetConfig();
                widgetConfig.setType(TileType.NEWS.getKey());
                widgetConfig.setShowPrecipitation(false);
                widgetConfig.setShowTemperature(false);
                widgetConfig.setUpdateInterval(0);

                SharedPreferences savedSettings = PreferenceManager.getDefaultSharedPreferences(getContext());
                Gson gson = new Gson();


                SharedPreferences.Editor prefs = savedSettings.edit();

                // Appending a widget: with a stored count of 3 the count becomes 4, the JSON goes
                // under widget4, and widgetnumber is rewritten to 4 in the same edit.
                int noOfWidgets = savedSettings.getInt("widgetnumber", 0);

                noOfWidgets++;


                widgetConfig.setType(widgetConfig.getType());
                // Overwrites the 0 set above with the new widget's 1-based slot, so the stored
                // update interval equals its slot number, 4 in the example.
                widgetConfig.setUpdateInterval(noOfWidgets);
                widgetConfig.setShowPrecipitation(widgetConfig.isShowPrecipitation());
                prefs.putInt("widgetnumber", noOfWidgets);
                String widgetJSON  = gson.toJson(widgetConfig);
                prefs.putString("widget" + noOfWidgets, widgetJSON);
                // commit writes synchronously, so the new count and the new entry are both stored
                // before the activity is finished below.
                prefs.commit();

                ((AppSettings)ServiceLocator.getService(WeatherController.class.getName())).getMainActivity().
                        showTemporaryFragment(getString(R.string.widget_management), getString(R.string.widget_added), MessageType.INFORMATION);


                // Closing the host activity ends the picker flow right after the confirmation
                // message is requested from the main activity.
                getActivity().finish();


            }
        });

        final View satelliteImageButton = rootView.findViewById(R.id.satelite_image_widget);
        satelliteImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

                WidgetConfig widgetConfig = new WidgetConfig();
                widgetConfig.setType(TileType.SATELITE.getKey());
                // Unlike the news tile, satellite and radar tiles carry a localized subtitle
                // string in their saved JSON.
                widgetConfig.setSubtitle(getString(R.string.add_satelite_widget_string));
                widgetConfig.setShowPrecipitation(false);
                widgetConfig.setShowTemperature(false);
                widgetConfig.setUpdateInterval(0);

                SharedPreferences savedSettings = PreferenceManager.getDefaultSharedPreferences(getContext());
                Gson gson = new Gson();


                SharedPreferences.Editor prefs = savedSettings.edit();

                // Same append scheme as the news option: read widgetnumber, take the next slot,
                // and write both the count and the entry in one committed edit.
                int noOfWidgets = savedSettings.getInt("widgetnumber", 0);

                noOfWidgets++;


                widgetConfig.setType(widgetConfig.getType());
                widgetConfig.setUpdateInterval(noOfWidgets);
                widgetConfig.setShowPrecipitation(widgetConfig.isShowPrecipitation());
                prefs.putInt("widgetnumber", noOfWidgets);
                String widgetJSON  = gson.toJson(widgetConfig);
                prefs.putString("widget" + noOfWidgets, widgetJSON);
                prefs.commit();

                ((AppSettings)ServiceLocator.getService(WeatherController.class.getName())).getMainActivity().
                        showTemporaryFragment(getString(R.string.widget_management), getString(R.string.widget_added), MessageType.INFORMATION);


                getActivity().finish();


            }
        });

       final View radarImageButton = rootView.findViewById(R.id.radar_image_widget);
        radarImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

                WidgetConfig widgetConfig = new WidgetConfig();
                widgetConfig.setType(TileType.RADAR.getKey());
                // The radar tile is saved exactly like the satellite one, differing only in type
                // key and subtitle resource.
                widgetConfig.setSubtitle(getString(R.string.add_radar_widget_string));
                widgetConfig.setShowPrecipitation(false);
                widgetConfig.setShowTemperature(false);
                widgetConfig.setUpdateInterval(0);

                SharedPreferences savedSettings = PreferenceManager.getDefaultSharedPreferences(getContext());
                Gson gson = new Gson();


                SharedPreferences.Editor prefs = savedSettings.edit();

                // A count of 0, the default when nothing is stored, puts this first widget under
                // widget1.
                int noOfWidgets = savedSettings.getInt("widgetnumber", 0);

                noOfWidgets++;


                widgetConfig.setType(widgetConfig.getType());
                widgetConfig.setUpdateInterval(noOfWidgets);
                widgetConfig.setShowPrecipitation(widgetConfig.isShowPrecipitation());
                prefs.putInt("widgetnumber", noOfWidgets);
                String widgetJSON  = gson.toJson(widgetConfig);
                prefs.putString("widget" + noOfWidgets, widgetJSON);
                prefs.commit();

                ((AppSettings)ServiceLocator.getService(WeatherController.class.getName())).getMainActivity().
                        showTemporaryFragment(getString(R.string.widget_management), getString(R.string.widget_added), MessageType.INFORMATION);


                getActivity().finish();


            }
        });


        // The returned view is the same object the listeners and pending request callbacks reach
        // through rootView.
        return rootView;
    }

}
