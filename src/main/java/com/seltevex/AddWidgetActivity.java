/*
 * Opens a screen that holds only SelectWidgetFragment, placed in the content frame. Its action bar
 * is tinted for the current part of the day and gets an up arrow that behaves like the back key.
 * The settings come from ServiceLocator under WeatherController's class name, so they must be
 * registered before this screen is created.
 */
package com.seltevex;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.apps.util.PeriodUtils;
import com.apps.util.ServiceLocator;
import com.apps.weather.AppSettings;
import com.apps.weather.DayPart;
import com.apps.weather.WeatherController;
import com.seltevex.weather.romania.R;

/**
 * Hosts SelectWidgetFragment, where the user picks the kind of tile to add to the main page.
 */
public class AddWidgetActivity extends AppCompatActivity {

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow reports the home id, and handling it as a back press closes this screen the
        // same way the device's back key does.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addwidgetactivitylayout);

        AppSettings settings = (AppSettings) ServiceLocator.getService(WeatherController.class.getName());
        // The day part comes from the settings' current hour compared with their morning, noon and
        // evening hours, and PeriodUtils maps it to the drawable used as the bar's background.
        DayPart timeOfDay = PeriodUtils.getDayPart(settings.getHour(), settings.getMorningHour(), settings.getNoonHour(), settings.getEveningHour());

        // The action bar colour follows the current day part, as in UpdateWidgetActivity.
        if (getSupportActionBar() != null && settings.getMainActivity() != null) {
            getSupportActionBar().setBackgroundDrawable(settings.getMainActivity().getDrawableCompat(PeriodUtils.colorForPeriod(timeOfDay)));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // replace removes any fragment already in the frame, so only one SelectWidgetFragment is
        // shown even when onCreate runs again.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new SelectWidgetFragment()).commit();
    }
}
