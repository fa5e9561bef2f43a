/*
 * Checks the start path from SplashActivity to MainActivity. One test waits for the configuration
 * answer to reach the WeatherController and then checks its URL, hour, the main page and the
 * recorded request. The other shows that Back on a second splash finishes it and starts no main
 * activity.
 */
package com.seltevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.apps.mainpage.MainPageFragment;
import com.apps.weather.WeatherController;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Rule
    public final TestApp app = new TestApp();

    /** J1: from the launcher, through the config answer and the (empty) interstitials, to the main page. */
    @Test
    public void launcherStartsMainActivityWithTheConfigApplied() {
        MainActivity main = app.launch(null);
        WeatherController settings = TestApp.settings();
        // A widget count of 2 only appears once the configuration answer has been applied.
        app.waitUntil("the configuration answer", () -> settings.getWidgetCount() == 2);

        // The weather data URL points at the local backend on port 18089.
        assertEquals("http://127.0.0.1:18089/api/weatherdata.php?cityid=", settings.weatherDataUrl);
        assertEquals(Calendar.getInstance().get(Calendar.HOUR_OF_DAY), settings.getHour());
        assertEquals(Intent.ACTION_MAIN, main.getIntent().getAction());
        Fragment shown = main.getSupportFragmentManager().findFragmentById(com.seltevex.weather.romania.R.id.content_frame);
        assertTrue(shown instanceof MainPageFragment);
        assertTrue(TestApp.backend().received().stream().anyMatch(r -> r.startsWith("GET /api/configurationdata.php?country=Romania")));
    }

    /** J1: the app opened again from the launcher, and Back pressed on its splash: the splash goes, and no main screen follows later. */
    @Test
    public void backOnTheSplashStartsNoMainActivity() {
        // launch already took the first splash's started intent from the queue, so the null check
        // below sees only what this second splash starts.
        app.launch(null);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class).setAction(Intent.ACTION_MAIN);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, start).setup().get();
        splash.onBackPressed();
        // Three seconds of app time, and at least that much real time, give a delayed start the
        // chance to be queued.
        app.settle(3000);
        assertTrue(splash.isFinishing());
        assertNull(TestApp.nextStarted());
    }
}
