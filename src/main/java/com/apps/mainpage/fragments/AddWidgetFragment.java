/*
 * Shows a single tappable tile that opens the widget-adding activity when clicked. The fragment is
 * its own click listener. When an animation ends, it fetches the settings from the service locator
 * and asks the main activity to show the screen titled with the forecast map string. The subtitle
 * is always empty, and the start and repeat animation callbacks do nothing.
 */
package com.apps.mainpage.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.apps.util.ServiceLocator;
import com.apps.mainpage.BaseWidgetFragment;
import com.apps.weather.AppSettings;
import com.apps.weather.WeatherController;
import com.seltevex.AddWidgetActivity;
import com.seltevex.MainActivity;
import com.seltevex.MeteoMaroc;
import com.seltevex.weather.romania.R;

public class AddWidgetFragment extends BaseWidgetFragment implements View.OnClickListener {

    private View widgetView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            widgetView = inflater.inflate(R.layout.item_home_widget_add_widget, container, false);
            // The whole inflated layout is the click target, so a tap anywhere on the tile reaches
            // onClick.
            widgetView.setOnClickListener(this);

        return widgetView;
    }

    @Override
    public void onClick(View v) {
        Intent i = new Intent(MeteoMaroc.getAppContext(), AddWidgetActivity.class);
        startActivity(i);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        AppSettings settings = ServiceLocator.getService(WeatherController.class.getName());
        MainActivity activity = settings.getMainActivity();
        activity.showFragmentForTitle(activity.getString(R.string.drawer_weather_forecast_map_title), null);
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
