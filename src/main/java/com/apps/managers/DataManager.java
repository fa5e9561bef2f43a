/*
 * Requests the map data for a whole country from the configured mapDataUrl through Volley and only
 * logs the outcome. The query adds country, method=getAll, format=json and encrypt=no. The request
 * is built with decrypt false to match encrypt=no and is queued on the application's shared queue,
 * so the callbacks run later on Volley's delivery thread. Nothing is stored or returned.
 */
package com.apps.managers;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.apps.articles.ArticlesApplication;
import com.apps.util.ServiceLocator;
import com.apps.weather.WeatherController;

public class DataManager {


    public void requestWeatherDataForCountry(String country) {
        final String weatherDataUrl = ((WeatherController) ServiceLocator.instance.getService(WeatherController.class.getName())).mapDataUrl;
        String url = weatherDataUrl + "?country=" + country + "&method=getAll" + "&format=json" + "&encrypt=no";

        // Passing null headers makes GsonRequest fall back to Volley's default headers.
        GsonRequest<MapData> mapDataGsonRequest = new GsonRequest<>(url, MapData.class, null, new Response.Listener<MapData>() {

            @Override
            public void onResponse(MapData mapData) {
                // A response with no forecasts prints nothing.
                if (mapData.getForecasts() != null && !mapData.getForecasts().isEmpty())
                    System.err.println(" GOOOOOT IT " + mapData.getForecasts().get(0).getName());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.err.println(" GOOOOOT IT " + error.getMessage());
            }
        }, false);
        ArticlesApplication.getInstance().addToRequestQueue(mapDataGsonRequest);
    }


}
