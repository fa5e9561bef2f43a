/*
 * Shows the weather alert tile on the main page. onCreateView first fills the category, validity
 * and level texts from the alert already held by the WeatherController service, and colours both
 * bands from it. It then queues a Volley request for the alert detail list, and when the reply
 * arrives the same views are overwritten from it. The views are looked up again through rootView
 * inside the callback, so the reply is drawn into whatever view this fragment holds at that time.
 * When the tile's animation ends it opens the alert screen by its drawer title.
 */
package com.apps.mainpage.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.apps.articles.ArticlesApplication;
import com.apps.mainpage.BaseWidgetFragment;
import com.apps.util.ServiceLocator;
import com.apps.util.WeatherUtils;
import com.apps.weather.AdEvent;
import com.apps.weather.AppSettings;
import com.apps.weather.WeatherController;
import com.seltevex.MainActivity;
import com.seltevex.weather.romania.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlertFragment extends BaseWidgetFragment {

    /**
     * The view that this widget manages
     */
    View rootView;

    public AlertFragment() {

    }

    @Override
    public String getSubtitle() {
        return "";
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.widget_alert_fragment, container, false);

        ServiceLocator serviceLocator = ServiceLocator.instance;
        AppSettings weatherController = serviceLocator.getService(WeatherController.class.getName());

        TextView category = (TextView) rootView.findViewById(R.id.alertcategorytext);
        category.setText(weatherController.getAlertCategory());

        TextView validity = (TextView) rootView.findViewById(R.id.alertvaliditytext);
        validity.setText(weatherController.getAlertValidity());

        TextView content = (TextView) rootView.findViewById(R.id.alertleveltext);
        content.setText(weatherController.getAlertText());

        RelativeLayout categorylayout = (RelativeLayout) rootView.findViewById(R.id.alertcategorylayout);
        // WeatherUtils picks one background resource from the alert level, and it is applied to
        // both the category band and the level band so the two always match.
        int color = WeatherUtils.getAlertBackground(weatherController.getAlertLevel());
        categorylayout.setBackgroundResource(color);

        RelativeLayout levellayout = (RelativeLayout) rootView.findViewById(R.id.alertlevellayout);
        levellayout.setBackgroundResource(color);

        // The URL is the controller's alert detail URL with the country and the display name of
        // the device language appended; for example, a French device adds phonelang=français.
        String url = ((WeatherController) weatherController).alertDetailUrl + "&count=Romania" + "&phonelang=" + Locale.getDefault().getDisplayLanguage();

        JsonArrayRequest jsonRequest = new JsonArrayRequest(url, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                showAlerts((JSONArray) response);
            }

            private void showAlerts(JSONArray response) {
                // Every entry writes to the same views, so with several alerts only the last one
                // that parses is left on screen. An empty array leaves the values taken from the
                // controller.
                for (int i = 0; i < response.length(); i++) {
                    // A missing key or a wrong type throws at that read. Fields read earlier in
                    // the same entry stay updated, and the rest keep their earlier text.
                    try {
                        JSONObject alert = response.getJSONObject(i);

                        TextView category = (TextView) rootView.findViewById(R.id.alertcategorytext);
                        category.setText(alert.getString("categorytext"));

                        TextView validity = (TextView) rootView.findViewById(R.id.alertvaliditytext);
                        validity.setText(alert.getString("validity"));

                        TextView content = (TextView) rootView.findViewById(R.id.alertleveltext);
                        content.setText(alert.getString("leveltext"));

                        RelativeLayout categorylayout = (RelativeLayout) rootView.findViewById(R.id.alertcategorylayout);
                        int color = WeatherUtils.getAlertBackground(alert.getInt("level"));
                        categorylayout.setBackgroundResource(color);

                        RelativeLayout levellayout = (RelativeLayout) rootView.findViewById(R.id.alertlevellayout);
                        levellayout.setBackgroundResource(color);


                    } catch (JSONException e) {
                    }
                }
            }
        }, new Response.ErrorListener() {
            // A failed request changes nothing, so the values taken from the controller stay in
            // place.
            @Override
            public void onErrorResponse(VolleyError error) {

            }

        }) {

            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("p", "articles58descpt");
                params.put("country", "Romania");
                return params;
            }
        };

        // The request goes through the application's shared Volley queue, so its callbacks run on
        // the main thread after onCreateView has returned.
        ArticlesApplication.getInstance().addToRequestQueue(jsonRequest);


        return rootView;

    }


    @Override
    public void onAnimationEnd(Animation animation) {
        ServiceLocator serviceLocator = ServiceLocator.instance;
        AppSettings weatherController = serviceLocator.getService(WeatherController.class.getName());

        // getOrder is called with MAP_MODE_SELECTION and its result is not used before navigating.
        weatherController.getOrder(AdEvent.MAP_MODE_SELECTION);
        MainActivity mainActivity = weatherController.getMainActivity();

        // The destination is named by the drawer title string for alerts, which is passed to
        // showFragmentForTitle with no extra arguments.
        String title = mainActivity.getString(R.string.drawer_alert_title);
        mainActivity.showFragmentForTitle(title, null);
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
