/*
 * Robolectric tests for choosing the favourite city, the unit and ads settings, and the about
 * page. A city can be chosen by a name search in the drawer's city screen, by the device location,
 * or through the settings' city dialog. Each test launches MainActivity through TestApp, navigates
 * with app.drawer, and works the views. It then checks the shared preferences, the settings object
 * and the requests the fake backend received. assertFavourite groups the checks that follow any
 * city pick, and the DeviceGeocoder shadow is switched on only for the location test through
 * @Config.
 */
package com.seltevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.apps.mainpage.MainPageFragment;
import com.apps.settings.SettingsFragment;
import com.apps.weather.SpeedUnit;
import com.apps.weather.TemperatureUnit;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.seltevex.weather.romania.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CityAndSettingsTest {

    @Rule
    public final TestApp app = new TestApp();

    /** The device's geocoder: it names the place at any position Florești. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * The coordinates and maxResults are ignored. The result is always a single Address that
         * carries only a locality, built with Locale.ROOT.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.ROOT);
            address.setLocality("Florești");
            return Collections.singletonList(address);
        }
    }


    /** The favourite city was stored and the app follows it: settings, main page, its tiles and the message. */
    private void assertFavourite(MainActivity main, int id, String name) {
        // The defaults 0 and null make a missing stored value fail the check instead of matching
        // by chance.
        assertEquals(id, TestApp.prefs().getInt("romaniacityid", 0));
        assertEquals(name, TestApp.prefs().getString("romaniadisplayedfavoriscity", null));
        assertEquals(id, TestApp.settings().getCityId());
        assertEquals(name, TestApp.settings().getDisplayedCity());
        app.settle(300);
        Fragment banner = TestApp.shown(main);
        // The fragment shown on top after the pick is the information banner, and its description
        // must be the widget_city_name_update text.
        assertEquals(main.getString(R.string.widget_city_name_update),
                ((TextView) banner.getView().findViewById(R.id.informationDescriptionTextView)).getText().toString());
        // The first fragment in the manager being the main page shows that the app went back to
        // the main page beneath the banner.
        assertTrue(main.getSupportFragmentManager().getFragments().get(0) instanceof MainPageFragment);
        // The check waits until some backend request carries the city id, for example
        // "cityid=1041", showing that the tiles were reloaded for the new city.
        app.waitUntil("the city's tiles", () -> TestApp.backend().received().stream().anyMatch(r -> r.contains("cityid=" + id)));
    }

    /** J35: the city screen from the drawer: a name search lists the cities; a pick makes it the favourite. */
    @Test
    public void favouriteCityBySearch() {
        MainActivity main = app.launch(null);
        app.drawer(main, R.id.drawer_options_city);
        View screen = TestApp.shown(main).getView();
        // Opening the city screen must not already send a lookup with an empty city name.
        assertFalse(TestApp.backend().received().stream().anyMatch(r -> r.contains("lookupfornearbycity.php?city=&")));
        ((EditText) screen.findViewById(R.id.citynameedittext)).setText("cluj");
        screen.findViewById(R.id.searchbutton).performClick();
        // Searching for "cluj" must list exactly one row, in the form name, postcode, country.
        assertEquals(Collections.singletonList("Cluj-Napoca - 400001 - România"), ShellJobsTest.listedCities(app, main));

        ((ListView) screen.findViewById(R.id.mylist2)).performItemClick(null, 0, 0);
        assertFavourite(main, 1041, "Cluj-Napoca");
    }

    /** J35: the search progress bar shows only while a search runs. */
    @Test
    public void searchProgressShowsOnlyWhileSearching() {
        MainActivity main = app.launch(null);
        app.drawer(main, R.id.drawer_options_city);
        View screen = TestApp.shown(main).getView();
        View progress = screen.findViewById(R.id.search_progressbar);
        // The progress bar is hidden before the search, shown right after the click, and hidden
        // again once the list has arrived.
        assertFalse(progress.isShown());
        ((EditText) screen.findViewById(R.id.citynameedittext)).setText("cluj");
        screen.findViewById(R.id.searchbutton).performClick();
        assertTrue(progress.isShown());
        ShellJobsTest.listedCities(app, main);
        assertFalse(progress.isShown());
    }

    /** J35: the location button names the place and finds its nearest city; a tap makes it the favourite. */
    @Test
    @Config(shadows = DeviceGeocoder.class)
    public void favouriteCityByLocation() {
        MainActivity main = app.launch(null);
        LocationManager locations = main.getSystemService(LocationManager.class);
        // Enabling the network provider and giving it a last known position lets the app read a
        // location without waiting for a fix.
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(46.75);
        here.setLongitude(23.49);
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        app.drawer(main, R.id.drawer_options_city);
        View screen = TestApp.shown(main).getView();
        screen.findViewById(R.id.locationbutton).performClick();
        TextView current = screen.findViewById(R.id.currentLocation);
        // The current-location text becomes visible only after the nearest city has been found.
        app.waitUntil("the nearest city", () -> current.getVisibility() == View.VISIBLE);
        assertEquals("Florești", current.getText().toString());
        // The request carries the geocoder's locality, percent-encoded, together with the exact
        // coordinates that were set above.
        assertTrue(TestApp.backend().received().contains("GET /api/locations.php?city=Flore%C8%99ti&lat=46.75&long=23.49"));

        current.performClick();
        // The stored id matches the one picked by the Cluj-Napoca search, but the displayed name
        // is the geocoder's locality. The name shown therefore comes from the location, not from
        // the city record.
        assertFavourite(main, 1041, "Florești");
    }

    /** J36: Settings › City opens the city search dialog; it lists the cities and stores the pick as the favourite city. */
    @Test
    public void selectCityDialogStoresTheFavouriteCity() {
        MainActivity main = app.launch(null);
        app.drawer(main, R.id.drawer_options_general);
        ((SettingsFragment) TestApp.shown(main)).findPreference("romaniacityname").performClick();
        // Robolectric does not launch the started activity by itself. The test builds
        // SelectCityActivity from the intent that TestApp.nextStarted() returns and runs it
        // through create, start and resume.
        ActivityController<SelectCityActivity> screen = Robolectric.buildActivity(SelectCityActivity.class, TestApp.nextStarted()).setup();
        SelectCityActivity activity = screen.get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.citynameedittext)).setText("iasi");
        dialog.findViewById(R.id.searchbutton).performClick();
        ListView list = dialog.findViewById(R.id.mylist2);
        app.waitUntil("the city list", () -> list.getAdapter().getCount() > 0);
        assertEquals("Iasi - 700001 - Rom\u00e2nia", list.getAdapter().getItem(0).toString());

        list.performItemClick(null, 0, 0);
        assertEquals(1043, TestApp.prefs().getInt("romaniacityid", 0));
        assertEquals("Iasi", TestApp.prefs().getString("romaniadisplayedfavoriscity", null));
        assertEquals(1043, TestApp.settings().getCityId());
        // Picking a city stores it and finishes the activity that hosts the dialog.
        assertTrue(activity.isFinishing());
        // The system then destroys the finished dialog, which no longer follows the settings.
        screen.pause().stop().destroy();
        assertFalse(ReflectionHelpers.<Collection<?>>getField(TestApp.settings(), "listeners").contains(activity));
    }

    /**
     * This does what a preference screen does on a choice: the change listener runs first, and the
     * value is stored only if the listener returns true. The preference must be a ListPreference.
     */
    private static void choose(Preference preference, String value) {
        if (preference.callChangeListener(value)) {
            ((ListPreference) preference).setValue(value);
        }
    }

    /** J37: the settings show the units and change them; each ads choice sets the consent status and the title. */
    @Test
    public void settingsChangeTheUnitsAndTheAdsConsent() {
        // Consent is set before launch so the ads entry starts with the non-personalized title.
        ConsentInformation.getInstance(RuntimeEnvironment.getApplication()).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
        MainActivity main = app.launch(null);
        app.drawer(main, R.id.drawer_options_general);
        SettingsFragment screen = (SettingsFragment) TestApp.shown(main);
        Preference temperature = screen.findPreference("temperature");
        Preference wind = screen.findPreference("wind");
        Preference ads = screen.findPreference("adsproperty");
        assertEquals("Temperature : c", temperature.getTitle().toString());
        assertEquals("Wind : kmph", wind.getTitle().toString());
        assertEquals(main.getString(R.string.npads_string), ads.getTitle().toString());

        // Choosing "pads" sets PERSONALIZED consent, and choosing "npads" later sets
        // NON_PERSONALIZED again, with the title following each time.
        choose(ads, "pads");
        assertEquals(main.getString(R.string.pads_string), ads.getTitle().toString());
        assertEquals(ConsentStatus.PERSONALIZED, ConsentInformation.getInstance(main).getConsentStatus());
        choose(temperature, "f");
        choose(wind, "mph");
        choose(ads, "npads");
        assertEquals("Temperature : f", temperature.getTitle().toString());
        assertEquals("Wind : mph", wind.getTitle().toString());
        // The unit changes reach the settings object, not only the preference titles.
        assertEquals(TemperatureUnit.F, TestApp.settings().getTemperatureUnit());
        assertEquals(SpeedUnit.MPH, TestApp.settings().getSpeedUnit());
        assertEquals(main.getString(R.string.npads_string), ads.getTitle().toString());
        assertEquals(ConsentStatus.NON_PERSONALIZED, ConsentInformation.getInstance(main).getConsentStatus());
    }

    /** The units stored before the start are the ones the settings use. */
    @Test
    public void storedUnitsApplyAtStart() {
        // commit() writes synchronously, so the units are stored before the app reads them at
        // launch.
        TestApp.prefs().edit().putString("temperature", "f").putString("wind", "mph").commit();
        app.launch(null);
        assertEquals(TemperatureUnit.F, TestApp.settings().getTemperatureUnit());
        assertEquals(SpeedUnit.MPH, TestApp.settings().getSpeedUnit());
    }

    /** J38: the about screen opens the privacy page. */
    @Test
    public void aboutOpensThePrivacyPage() {
        MainActivity main = app.launch(null);
        app.drawer(main, R.id.drawer_about);
        WebView page = TestApp.shown(main).getView().findViewById(R.id.webview);
        // The privacy URL ends with the default locale's language code.
        assertEquals("http://www.privacy-host.example/myprivacyen.php?app=wrofr&lang=" + Locale.getDefault().getLanguage(),
                shadowOf(page).getLastLoadedUrl());
    }
}
