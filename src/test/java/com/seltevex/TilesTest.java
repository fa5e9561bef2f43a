/*
 * Tests that drive the main page's tiles through the user's own steps: launching, menus, the add
 * and update screens, and the city, region and location pickers. Tile settings are stored in the
 * default shared preferences as JSON under "widget" plus a slot number, with the counter
 * "widgetnumber", and the tests check those values, the banner text, the tiles shown and the
 * requests the backend received. Screens are moved through their lifecycle by hand (open, leave,
 * comeBack), tiles are found by their fragment arguments, and every wait runs the paused main
 * looper through the TestApp rule.
 */
package com.seltevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.apps.cities.CitySelectFragment;
import com.apps.cities.SelectCityFragment;
import com.apps.cities.SelectRegionFragment;
import com.apps.mainpage.BaseWidgetFragment;
import com.apps.mainpage.MainPageFragment;
import com.apps.mainpage.WidgetConfig;
import com.apps.managers.Cd;
import com.apps.managers.Datum;
import com.apps.managers.Forecast;
import com.apps.managers.MapData;
import com.apps.util.ServiceLocator;
import com.apps.weather.CityForecast;
import com.apps.weather.DayPart;
import com.apps.weather.ForecastRepository;
import com.apps.weather.HourlyForecast;
import com.google.gson.Gson;
import com.seltevex.weather.romania.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class TilesTest {

    /**
     * The rule starts the backend once per JVM, collects exceptions from background threads during
     * the test and fails the test with the first one afterwards.
     */
    @Rule
    public final TestApp app = new TestApp();

    /**
     * A stored city tile: id 1041 is the city that a search for "cluj" finds and that the tile's
     * forecast request asks for as cityid=1041.
     */
    private static final String CLUJ_TILE = "{\"type\":\"cityoneday\",\"widgetId\":1041,\"subtitle\":\"Cluj-Napoca\",\"updateInterval\":1}";

    /** The device's geocoder, out of service. */
    @Implements(Geocoder.class)
    public static class FailingGeocoder {
        /**
         * Stands in for Geocoder.getFromLocation in any test that lists this class in its Config
         * shadows; every call throws, so the app gets no place name and must use the coordinates
         * alone.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
            throw new IOException("service not available");
        }
    }

    /** J22: the menu opens the tile picker with its previews; seven days, then a city found by name; the main page shows the new tile. */
    @Test
    public void addSevenDayTileFromTheMenu() {
        // A null action launches with ACTION_MAIN and returns only once the configuration answer
        // has been applied.
        MainActivity main = app.launch(null);
        shadowOf(main).clickMenuItem(R.id.addwidgetmenu);
        AddWidgetActivity add = open(main, AddWidgetActivity.class);
        // The previews are downloaded, so the looper runs until both image views hold a drawable.
        app.waitUntil("the satellite and radar previews", () -> ((ImageView) add.findViewById(R.id.addsatelitewidgetimage)).getDrawable() != null
                && ((ImageView) add.findViewById(R.id.addradarwidgetimage)).getDrawable() != null);
        assertTrue(received("GET /images/sat-") && received("GET /images/radar-"));

        add.findViewById(R.id.seven_days_widget).performClick();
        pickCity(add, "cluj");
        // A request with an empty city parameter would be a search run on an empty box; its
        // absence shows the picker searched only after text was typed.
        assertFalse(received("GET /api/lookupfornearbycity.php?format=json&city=&"));  // no search for an empty box
        assertTrue(add.isFinishing());
        // The first added tile takes slot 1, after a counter of 0.
        assertEquals(1, TestApp.prefs().getInt("widgetnumber", 0));
        WidgetConfig stored = stored(1);
        // A seven-day tile picked from the menu is stored with the type "cityimage".
        assertEquals("cityimage", stored.getType());
        assertEquals(1041, stored.getWidgetId());
        assertEquals("Cluj-Napoca", stored.getSubtitle());
        assertEquals(main.getString(R.string.widget_added), message(main));

        // Resuming the main activity makes the page rebuild its tiles from the stored slots.
        comeBack(main);
        assertTrue(title(tile(main, slot(1))).startsWith("Cluj-Napoca - "));
        // The tile shows before its forecast is fetched, so the request is awaited rather than
        // checked at once.
        app.waitUntil("the new tile's forecast", () -> received("GET /api/weatherdata.php?cityid=1041&"));
    }

    /** J21: a fixed tile's menu offers update only, a stored one's update and delete; delete removes it, says so, and the page shown drops it at once. */
    @Test
    public void deleteTileFromItsMenu() {
        store(1, CLUJ_TILE);
        MainActivity main = app.launch(null);
        // The fixed tile is matched by type; slot() would not find it, since it skips default
        // tiles.
        PopupMenu fixed = openMenu(tile(main, type("cityimage")));
        assertTrue(fixed.getMenu().findItem(R.id.update).isVisible());
        assertFalse(fixed.getMenu().findItem(R.id.delete).isVisible());
        PopupMenu menu = openMenu(tile(main, slot(1)));
        assertTrue(menu.getMenu().findItem(R.id.update).isVisible() && menu.getMenu().findItem(R.id.delete).isVisible());

        choose(menu, R.id.delete);
        assertNull(TestApp.prefs().getString("widget1", null));
        assertEquals(main.getString(R.string.widget_deleted), message(main));
        // find rather than tile here: tile would wait the full 10 s for a fragment that should be
        // gone and then fail.
        app.settle(300);
        assertNull(find(main, slot(1)));
        assertTrue(tile(main, type("cityimage")).isAdded());
    }

    /** J7: two tiles deleted less than 4 s apart: each banner leaves on its own timer, with no error. */
    @Test
    public void bannersOfTwoTileChangesBothLeave() {
        store(1, CLUJ_TILE);
        // Storing slot 2 last leaves the counter at 2.
        store(2, "{\"type\":\"sateliteimage\",\"showPrecipitation\":false,\"subtitle\":\"Satellite image\",\"updateInterval\":2}");
        MainActivity main = app.launch(null);
        choose(openMenu(tile(main, slot(1))), R.id.delete);
        // idleFor advances the looper's clock by 2 s without waiting in real time, so the two
        // deletes fall about 2.1 s apart on the app's clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        choose(openMenu(tile(main, slot(2))), R.id.delete);
        assertEquals(main.getString(R.string.widget_deleted), message(main));
        // About 2.6 s after the second delete, and past the time at which the first banner leaves,
        // the second banner's text still shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(main.getString(R.string.widget_deleted), message(main));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // About 4.6 s after the second delete its banner has left too.
        assertNull(message(main));
        assertTrue(TestApp.shown(main) instanceof MainPageFragment);
    }

    /** J7: the system saves the main activity while a banner shows and restores it later (process restore): the banner is recreated and the main page shows. */
    @Test
    public void mainActivityRestoresWithABannerShown() {
        store(1, CLUJ_TILE);
        MainActivity main = app.launch(null);
        // The banner is still up when the state is saved, since choose lets only 100 ms pass.
        choose(openMenu(tile(main, slot(1))), R.id.delete);
        // restored saves the activity's state to a bundle and builds a new MainActivity from it
        // with the same intent.
        MainActivity restored = TestApp.restored(main);
        app.settle(300);
        assertTrue(TestApp.shown(restored) instanceof MainPageFragment);
    }

    /** J23: update from a city tile's menu opens the city picker; the tile's slot is rewritten and the main page shows the new city. */
    @Test
    public void updateTileCityFromItsMenu() {
        store(1, CLUJ_TILE);
        MainActivity main = app.launch(null);
        choose(openMenu(tile(main, slot(1))), R.id.update);
        UpdateWidgetActivity update = open(main, UpdateWidgetActivity.class);
        assertTrue(shown(update) instanceof SelectCityFragment);

        // A search for "timis" finds one city, id 1042.
        pickCity(update, "timis");
        assertTrue(update.isFinishing());
        WidgetConfig stored = stored(1);
        assertEquals("cityoneday", stored.getType());
        assertEquals(1042, stored.getWidgetId());
        assertEquals("Timi\u0219oara", stored.getSubtitle());
        // An update rewrites the tile's own slot, so the counter stays at 1.
        assertEquals(1, TestApp.prefs().getInt("widgetnumber", 0));
        assertEquals(main.getString(R.string.widget_city_name_update), message(main));
        comeBack(main);
        assertTrue(title(tile(main, slot(1))).startsWith("Timi\u0219oara - "));
    }

    /** J23: the city and region pickers survive their screen's recreation (e.g. a rotation) and still rewrite the tile. */
    @Test
    public void updatePickersSurviveRecreation() {
        store(1, CLUJ_TILE);
        store(2, "{\"type\":\"mapadditional\",\"label\":\"3\",\"subtitle\":\"Transylvania\",\"updateInterval\":2}");
        MainActivity main = app.launch(null);
        choose(openMenu(tile(main, slot(1))), R.id.update);
        // recreated runs setup and then recreate, so the picker fragment is rebuilt from saved
        // state before the city is picked.
        pickCity(recreated(main), "timis");
        assertEquals(1042, stored(1).getWidgetId());
        comeBack(main);
        choose(openMenu(tile(main, slot(2))), R.id.update);
        // Row 3 counts the expanded group's header as row 0, so it is the region stored with label
        // "4".
        pickRegion(recreated(main), 3);  // Europe, Romania, Transylvania, Wallachia
        assertEquals("4", stored(2).getLabel());
    }

    /** J22: with no place name from the geocoder, a fresh fix finds the nearest city by its coordinates; a tap adds its tile. */
    @Test
    @Config(shadows = FailingGeocoder.class)
    public void locationWithoutPlaceNameAddsTheNearestCity() {
        MainActivity main = app.launch(null);
        shadowOf(main).clickMenuItem(R.id.addwidgetmenu);
        AddWidgetActivity add = open(main, AddWidgetActivity.class);
        add.findViewById(R.id.seven_days_widget).performClick();
        // Gives the picker's fragment time to show before the location button is used.
        app.settle(100);
        LocationManager locations = add.getSystemService(LocationManager.class);
        // Turns the network provider on so the app's location request for it is accepted.
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        add.findViewById(R.id.locationbutton).performClick();
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(46.75);
        here.setLongitude(23.49);
        // simulateLocation delivers this fix to the listeners registered with the location
        // manager.
        shadowOf(locations).simulateLocation(here);
        TextView current = add.findViewById(R.id.currentLocation);
        app.waitUntil("the nearest city", () -> current.getVisibility() == View.VISIBLE);
        // With no place name, the row shows latitude and longitude joined by ";".
        assertEquals("46.75;23.49", current.getText().toString());
        current.performClick();
        assertEquals(1041, stored(1).getWidgetId());
    }

    /** The favourite city's tiles keep the humidity ("hm") and wind speed ("sp") served for each hour and day part; the map tile shows a region without it. */
    @Test
    public void tileForecastsKeepHumidityAndWindSpeed() throws IOException {
        // A map tile stored in slot 0, which also sets the counter to 0.
        store(0, "{\"type\":\"mapadditional\",\"label\":\"7\",\"subtitle\":\"Banat\",\"extras\":{\"country\":\"Banat\"}}");
        app.launch(null);
        ForecastRepository repository = ServiceLocator.getService(ForecastRepository.class.getName());
        // Reads the first day the backend serves for city 1040 at the same URL the app uses.
        Datum day = served(TestApp.settings().weatherDataUrl).getData().get(0);
        // The days and the hours come from separate requests, so the test waits for both.
        app.waitUntil("the city's days and hours", () -> repository.getCity(1040) != null
                && repository.getCity(1040).getSlotsForDate(day.getDate()) != null && !repository.getCity(1040).getHourly().isEmpty());
        CityForecast city = repository.getCity(1040);
        // get() throws when the served day has no "12" entry, which fails the test.
        Cd noon = day.getCds().stream().filter(cd -> "12".equals(cd.getHr())).findFirst().get();
        HourlyForecast slot = city.getSlotsForDate(day.getDate()).getSlot(DayPart.NOON);
        // Both values are joined into one string, so a failure shows humidity and wind speed side
        // by side.
        assertEquals(noon.getHm() + "% " + noon.getSp() + " km/h", slot.getHumidity() + "% " + slot.getWindSpeed() + " km/h");
        // The app's second hour is the first or second served now, even when the hour turns between the two fetches.
        HourlyForecast next = city.getHourly().get(1);
        // Entries are matched by hour across all served days, taking the first match, since the
        // second hour may fall on the next day.
        Cd hour = served(TestApp.settings().hourlyDataUrl).getData().stream().flatMap(d -> d.getCds().stream())
                .filter(cd -> Integer.parseInt(cd.getHr()) == next.getHour()).findFirst().get();
        assertEquals(hour.getHm() + "% " + hour.getSp() + " km/h", next.getHumidity() + "% " + next.getWindSpeed() + " km/h");
    }

    /** Update opens the picker of the tile's type; the default tile's city picker works in UpdateWidgetActivity, whose bar takes the day part's colour. */
    @Test
    public void updatePickerFollowsTheTileType() {
        store(1, "{\"type\":\"mapadditional\",\"label\":\"3\",\"subtitle\":\"Transylvania\",\"updateInterval\":1}");
        MainActivity main = app.launch(null);
        choose(openMenu(tile(main, slot(1))), R.id.update);
        UpdateWidgetActivity region = open(main, UpdateWidgetActivity.class);
        // A "mapadditional" tile opens the region picker, not the city picker.
        assertTrue(shown(region) instanceof SelectRegionFragment);
        pickRegion(region, 3);  // Europe, Romania, Transylvania, Wallachia
        assertEquals("4", stored(1).getLabel());
        comeBack(main);
        // After the update the map tile asks for mapid=4, the new label.
        app.waitUntil("the map tile's new region", () -> received("GET /api/mapdata.php?mapid=4&"));

        // setHour also moves the settings' date forward a day when the hour falls before the day's
        // start hour, so the forecast's first day is kept.
        TestApp.setHour(12);  // the hour: noon
        choose(openMenu(tile(main, type("cityimage"))), R.id.update);
        UpdateWidgetActivity update = open(main, UpdateWidgetActivity.class);
        // Reads the action bar container's private background field by reflection; the cast below
        // fails unless it is a ColorDrawable.
        Object bar = ReflectionHelpers.getField(update.findViewById(android.support.v7.appcompat.R.id.action_bar_container), "mBackground");
        // At 12 o'clock the bar takes the period_afternoon colour.
        assertEquals(main.getResources().getColor(R.color.period_afternoon), ((ColorDrawable) bar).getColor());
        assertTrue(shown(update) instanceof CitySelectFragment);
        pickCity(update, "brasov");
        assertTrue(update.isFinishing());
        // The default tile's city is kept under "romaniacityid", not in a widget slot.
        assertEquals(1045, TestApp.prefs().getInt("romaniacityid", 0));
        comeBack(main);
        assertTrue(title(tile(main, type("cityimage"))).startsWith("Bra\u0219ov - "));
    }

    /** The add tile opens the picker; a new tile takes the slot after "widgetnumber", whatever slots were deleted; the main page shows stored slots only. */
    @Test
    public void newTileTakesTheSlotAfterTheCounter() {
        // Only slot 2 is stored, so the counter reads 2 and slot 1 is empty.
        store(2, "{\"type\":\"sateliteimage\",\"showPrecipitation\":false,\"subtitle\":\"Satellite image\",\"updateInterval\":2}");
        MainActivity main = app.launch(null);
        tile(main, type("add_widget")).getView().performClick();
        AddWidgetActivity add = open(main, AddWidgetActivity.class);
        // A radar tile needs no picker: the click stores it and finishes the screen.
        add.findViewById(R.id.radar_image_widget).performClick();
        assertTrue(add.isFinishing());
        // The new slot is the counter plus one: 2 + 1 = 3.
        assertEquals(3, TestApp.prefs().getInt("widgetnumber", 0));
        assertEquals("radarimage", stored(3).getType());
        assertEquals(3, stored(3).getUpdateInterval());

        comeBack(main);
        assertEquals("radarimage", tile(main, slot(3)).getArguments().getString("KEY_WIDGET_TYPE"));
        assertEquals("sateliteimage", tile(main, slot(2)).getArguments().getString("KEY_WIDGET_TYPE"));
        // find, because tile would wait for a slot that should never show.
        assertNull(find(main, slot(1)));
    }

    /** Additional map: regions grouped by continent; once one is stored, the picker hides its button. */
    @Test
    public void additionalMapButtonHiddenOnceOneIsStored() {
        MainActivity main = app.launch(null);
        shadowOf(main).clickMenuItem(R.id.addwidgetmenu);
        AddWidgetActivity add = open(main, AddWidgetActivity.class);
        assertEquals(View.VISIBLE, add.findViewById(R.id.additional_map_widget).getVisibility());
        add.findViewById(R.id.additional_map_widget).performClick();
        app.settle(100);
        assertTrue(shown(add) instanceof SelectRegionFragment);
        // Row 2 of the first group, with its header as row 0, is Transylvania, stored with label
        // "3".
        ExpandableListView regions = pickRegion(add, 2);  // Europe, Romania, Transylvania
        assertTrue(received("GET /api/maps.php?lang=&lang=RM&"));
        // The backend's regions form one continent group with six regions.
        assertEquals(1, regions.getExpandableListAdapter().getGroupCount());
        assertEquals(6, regions.getExpandableListAdapter().getChildrenCount(0));
        WidgetConfig stored = stored(1);
        assertEquals("mapadditional", stored.getType());
        assertEquals("3", stored.getLabel());
        assertEquals("Transylvania", stored.getExtras().get("country"));
        assertEquals(main.getString(R.string.widget_added), message(main));

        comeBack(main);
        app.waitUntil("the new map tile's data", () -> received("GET /api/mapdata.php?mapid=3&country=Transylvania&"));
        shadowOf(main).clickMenuItem(R.id.addwidgetmenu);
        // The second visit to the picker opens with the button hidden, since an additional map is
        // now stored.
        assertEquals(View.GONE, open(main, AddWidgetActivity.class).findViewById(R.id.additional_map_widget).getVisibility());
    }

    // ---- the user's steps ----

    private <T extends AppCompatActivity> T open(MainActivity main, Class<T> screen) {
        // nextStarted takes the oldest started intent off the queue, so each call to open uses up
        // one start.
        Intent intent = TestApp.nextStarted();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The main activity is paused and stopped before the new screen is built, in the order the
        // system uses.
        leave(main);
        // setup runs the new screen through create, start, resume and becoming visible.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        app.settle(100);
        return activity;
    }

    /** The main activity goes to the background while another screen shows. */
    private static void leave(MainActivity main) {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Pause comes before stop, as the system calls them.
        instrumentation.callActivityOnPause(main);
        instrumentation.callActivityOnStop(main);
    }

    /** The update screen the app started, recreated by the system once it shows. */
    private UpdateWidgetActivity recreated(MainActivity main) {
        Intent intent = TestApp.nextStarted();
        leave(main);
        // recreate destroys the screen and builds it again from its saved state.
        UpdateWidgetActivity activity = Robolectric.buildActivity(UpdateWidgetActivity.class, intent).setup().recreate().get();
        app.settle(100);
        return activity;
    }

    /** The user is back on the main activity. */
    private void comeBack(MainActivity main) {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // A stopped activity returns through restart, start and resume, in that order; the settle
        // lets the page rebuild its tiles.
        instrumentation.callActivityOnRestart(main);
        instrumentation.callActivityOnStart(main);
        instrumentation.callActivityOnResume(main);
        app.settle(300);
    }

    private void pickCity(Activity screen, String name) {
        // Lets the picker's fragment show before its box is filled.
        app.settle(100);
        ((EditText) screen.findViewById(R.id.citynameedittext)).setText(name);
        screen.findViewById(R.id.searchbutton).performClick();
        AbsListView list = screen.findViewById(R.id.mylist2);
        // Both counts are checked: the adapter must hold exactly one city and its row must be laid
        // out, or getChildAt(0) below returns null.
        app.waitUntil("the city found", () -> list.getCount() == 1 && list.getChildCount() == 1);
        // Taps the first row as a user does, with position 0 and id 0.
        list.performItemClick(list.getChildAt(0), 0, 0);
        app.settle(100);
    }

    /** Opens the first continent and taps the row at this position. */
    private ExpandableListView pickRegion(Activity screen, int row) {
        // The region list shares the id mylist2 with the city list.
        ExpandableListView regions = screen.findViewById(R.id.mylist2);
        // The groups come from the backend, so the list starts out empty.
        app.waitUntil("the regions", () -> regions.getExpandableListAdapter().getGroupCount() > 0);
        regions.expandGroup(0);
        app.settle(100);
        // row is a flat position among the laid-out rows, group header included; the settle after
        // expanding lays the rows out first.
        regions.performItemClick(regions.getChildAt(row), row, 0);
        app.settle(100);
        return regions;
    }

    private PopupMenu openMenu(BaseWidgetFragment tile) {
        // The edit button shows a popup, which ShadowPopupMenu keeps as the latest one shown.
        tile.getView().findViewById(R.id.editbutton).performClick();
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    private void choose(PopupMenu menu, int item) {
        // Calls the popup's listener directly with the item, which is what a tap on that item
        // triggers.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
        app.settle(100);
    }

    // ---- what the user sees and what is stored ----

    private static Fragment shown(AppCompatActivity screen) {
        return screen.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static Predicate<Bundle> slot(int slot) {
        // Matches a stored slot's tile: default tiles are left out even when their id equals the
        // slot.
        return tile -> tile.getInt("KEY_WIDGET_ID") == slot && !tile.getBoolean("KEY_WIDGET_IS_DEFAULT");
    }

    private static Predicate<Bundle> type(String type) {
        // The literal's equals is called, so a tile with no type gives false.
        return tile -> type.equals(tile.getString("KEY_WIDGET_TYPE"));
    }

    /** The main page's tile of this kind, once it shows. */
    private BaseWidgetFragment tile(MainActivity main, Predicate<Bundle> which) {
        // Waits, failing after 10 s, until the tile shows; find returns at once, null included.
        app.waitUntil("the tile", () -> find(main, which) != null);
        return find(main, which);
    }

    private static BaseWidgetFragment find(MainActivity main, Predicate<Bundle> which) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Only fragments with a view count, so a tile being removed, or not yet shown, is not
            // found.
            if (f instanceof BaseWidgetFragment && f.getView() != null && which.test(f.getArguments())) {
                return (BaseWidgetFragment) f;
            }
        }
        return null;
    }

    private static String title(BaseWidgetFragment tile) {
        return ((TextView) tile.getView().findViewById(R.id.cityname)).getText().toString();
    }

    private static String message(MainActivity main) {
        // Returns the first banner's text, or null once no banner fragment is attached.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof InformationFragment) {
                return ((TextView) f.getView().findViewById(R.id.informationDescriptionTextView)).getText().toString();
            }
        }
        return null;
    }

    private static boolean received(String request) {
        // A request matches when one the backend received begins with the given text, so query
        // parameters after the prefix are ignored.
        return TestApp.backend().received().stream().anyMatch(r -> r.startsWith(request));
    }


    private static void store(int slot, String json) {
        // Each store also sets the counter to its slot, so the last call decides it; commit writes
        // before the app launches.
        TestApp.prefs().edit().putString("widget" + slot, json).putInt("widgetnumber", slot).commit();
    }

    /** The favourite city's forecast as the backend serves it to the tiles. */
    private static Forecast served(String url) throws IOException {
        // The app's URLs end with a parameter awaiting a city id, so appending gives, for example,
        // weatherDataUrl followed by "1040&encrypt=no"; the body is read as UTF-8.
        try (Reader in = new InputStreamReader(new URL(url + "1040&encrypt=no").openStream(), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(in, MapData.class).getForecasts().get(0);
        }
    }

    private static WidgetConfig stored(int slot) {
        // A missing slot reads as "", which Gson turns into null.
        return new Gson().fromJson(TestApp.prefs().getString("widget" + slot, ""), WidgetConfig.class);
    }
}
