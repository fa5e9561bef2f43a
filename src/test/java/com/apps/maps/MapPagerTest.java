/*
 * Robolectric tests that open the seven-day map pager from the main activity and check what it
 * shows and what it writes to the shared settings. Each test launches MainActivity through the
 * TestApp rule, then waits or settles before it reads the views of the fragment that TestApp.shown
 * reports. page() reaches a day's view through the pager's FragmentStatePagerAdapter.
 * assertValuesShown compares each city label on a day's map with the temperature that the
 * ForecastRepository from ServiceLocator holds for that day and part. The settings object from
 * TestApp.settings() connects the clicks to the assertions: clicks change it, and the checks then
 * read it.
 */
package com.apps.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.apps.mainpage.fragments.MapFrame;
import com.apps.mainpage.fragments.WeatherMapFragment2;
import com.apps.util.ServiceLocator;
import com.apps.views.DataPointView;
import com.apps.views.ForecastView;
import com.apps.weather.AppSettings;
import com.apps.weather.DayIndex;
import com.apps.weather.DayPart;
import com.apps.weather.ForecastRepository;
import com.apps.weather.WeatherController;
import com.apps.weather.map.MapEntry;
import com.seltevex.MainActivity;
import com.seltevex.TestApp;
import com.seltevex.weather.romania.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.Collection;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MapPagerTest {

    @Rule
    public final TestApp app = new TestApp();

    /**
     * LABELS and PARTS are in the same order, so a click on LABELS[i] is expected to select
     * PARTS[i]. The columns of the refused table below follow this morning, day, evening, night
     * order.
     */
    private static final int[] LABELS = {R.id.mainmap_morning, R.id.mainmap_day, R.id.mainmap_evening, R.id.mainmap_night};
    private static final DayPart[] PARTS = {DayPart.MORNING, DayPart.NOON, DayPart.EVENING, DayPart.NIGHT};

    /** J24: a tap on the map tile opens the seven-day pager: tabs, map, a value per city, mode buttons, day parts, swipes. */
    @Test
    public void mapTileTapOpensTheSevenDayPager() {
        // Launching with null opens the main page, so the pager has to be reached by tapping the
        // map tile. Launching with OPEN_MAIN_ACTION opens the pager directly.
        MainActivity main = app.launch(null);
        // A one-slot array lets the lambda below store the fragment it finds, since a lambda can
        // only capture effectively final locals.
        WeatherMapFragment2[] tile = new WeatherMapFragment2[1];
        // The test polls until a WeatherMapFragment2 has a view and its MapFrame has at least one
        // child, so the tap below lands on a tile whose markers are drawn.
        app.waitUntil("the map tile's markers", () -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof WeatherMapFragment2 && f.getView() != null) tile[0] = (WeatherMapFragment2) f;
            }
            return tile[0] != null && ((MapFrame) tile[0].getView().findViewById(R.id.mapLayout)).getChildCount() > 0;
        });
        tile[0].getView().performClick();
        app.waitUntil("the map pager", () -> TestApp.shown(main) instanceof MapPagerFragment);
        app.settle(300);
        View root = TestApp.shown(main).getView();
        ViewPager pager = root.findViewById(R.id.mappager);
        assertEquals(7, pager.getAdapter().getCount());
        // PagerTabStrip keeps its previous, current and next titles as children in that order.
        // Child 1 is therefore the current tab, which must carry page 0's title.
        PagerTabStrip tabs = (PagerTabStrip) pager.getChildAt(0);
        assertEquals(pager.getAdapter().getPageTitle(0), ((TextView) tabs.getChildAt(1)).getText());

        AppSettings settings = TestApp.settings();
        View day = page(pager, 0);
        assertNotNull(((ImageView) day.findViewById(R.id.mapViewHolder)).getDrawable());
        // The fake backend records each request line, so this checks that the map image for the
        // page was actually fetched.
        assertTrue(TestApp.backend().received().contains("GET /images/map-2.png"));
        // The part is read from the settings rather than fixed, so the check holds whatever hour
        // the test clock shows.
        assertValuesShown((MapFrame) day.findViewById(R.id.mapLayout), DayIndex.DAY_ONE, settings.getDayPartFor(DayIndex.DAY_ONE));

        ImageView weather = root.findViewById(R.id.weather_mode_weather_menu), wind = root.findViewById(R.id.weather_mode_wind_menu);
        // Selecting wind stores ForecastView.WIND and swaps the two icons. getCreatedFromResId
        // tells which resource each drawable was loaded from: the wind icon becomes the selected
        // variant and the weather icon the plain one.
        wind.performClick();
        assertEquals(ForecastView.WIND, settings.getCurrentView());
        assertEquals(R.drawable.windicon50_selected, shadowOf(wind.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.weathericon50, shadowOf(weather.getDrawable()).getCreatedFromResId());

        // On the first day night is never refused in any row of the refused table, so this click
        // always takes effect. The labels then show night temperatures, and both backgrounds take
        // the period_night colour.
        day.findViewById(R.id.mainmap_night).performClick();
        app.settle(300);
        assertEquals(DayPart.NIGHT, settings.getDayPartFor(DayIndex.DAY_ONE));
        assertValuesShown((MapFrame) day.findViewById(R.id.mapLayout), DayIndex.DAY_ONE, DayPart.NIGHT);
        int night = main.getResources().getColor(R.color.period_night);
        assertEquals(night, ((ColorDrawable) root.findViewById(R.id.fragment_map_pager).getBackground()).getColor());
        assertEquals(night, ((ColorDrawable) day.findViewById(R.id.fragment_map_pager_item).getBackground()).getColor());

        // Positions are zero-based, so position 2 selects DAY_THREE and position 0 is DAY_ONE.
        pager.setCurrentItem(2);
        app.settle(300);
        assertEquals(DayIndex.DAY_THREE, settings.getSelectedDay());
    }

    /** OPEN_MAIN_ACTION opens the pager; a tab per day with its short name and date. */
    @Test
    public void tabsNameEachDayAndItsDate() {
        MainActivity main = app.launch("OPEN_MAIN_ACTION");
        app.settle(300);
        assertTrue(TestApp.shown(main) instanceof MapPagerFragment);
        ViewPager pager = TestApp.shown(main).getView().findViewById(R.id.mappager);
        // LocalDate.parse reads the stored date as an ISO date, and the first tab names that day.
        LocalDate first = LocalDate.parse(TestApp.settings().getDate());
        for (int i = 0; i < 7; i++) {
            LocalDate date = first.plusDays(i);
            // The expected title is the English short day name in upper case, two spaces, then the
            // ISO date. A Monday gives "MON" followed by two spaces and the date. trim() drops any
            // padding around the title.
            String name = date.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.ENGLISH).toUpperCase();
            assertEquals(name + "  " + date, pager.getAdapter().getPageTitle(i).toString().trim());
        }
    }

    /** On the first day the parts already past are greyed and refused; on the last day the night is. */
    @Test
    public void pastDayPartsAndTheLastNightAreRefused() {
        MainActivity main = app.launch(null);
        WeatherController settings = TestApp.settings();
        // A refused label is drawn in this disabled-text colour from the design library.
        int grey = main.getResources().getColor(android.support.design.R.color.secondary_text_disabled_material_light);
        // the hour, then 1 for each part refused on the first day: morning, day, evening, night
        int[][] refused = {{12, 1, 0, 0, 0}, {16, 1, 1, 0, 0}, {21, 1, 1, 1, 0}, {2, 1, 1, 1, 0}};
        for (int[] hour : refused) {
            // Each row sets the clock hour first, then reopens the map screen so the pager is
            // rebuilt for that hour.
            TestApp.setHour(hour[0]);  // the current hour
            main.showFragmentForTitle(main.getString(R.string.drawer_weather_forecast_map_title), null);
            app.settle(300);
            ViewPager pager = TestApp.shown(main).getView().findViewById(R.id.mappager);
            View first = page(pager, 0);
            for (int part = 0; part < 4; part++) {
                TextView label = first.findViewById(LABELS[part]);
                // Clicking night first puts NIGHT in the settings. A refused label click then
                // leaves NIGHT in place, while an accepted one replaces it with PARTS[part]. For
                // example, at hour 16 morning and day stay NIGHT, and evening becomes EVENING.
                first.findViewById(R.id.mainmap_night).performClick();
                label.performClick();
                boolean isRefused = hour[part + 1] == 1;
                // The message names the hour and the part, so a failure points to the exact row
                // and column.
                assertEquals("hour " + hour[0] + ", part " + part, isRefused, label.getCurrentTextColor() == grey);
                assertEquals("hour " + hour[0] + ", part " + part, isRefused ? DayPart.NIGHT : PARTS[part], settings.getDayPartFor(DayIndex.DAY_ONE));
            }
        }
        ViewPager pager = TestApp.shown(main).getView().findViewById(R.id.mappager);
        // Position 6 is the last of the seven pages, which is DAY_SEVEN.
        pager.setCurrentItem(6);
        app.settle(300);
        View last = page(pager, 6);
        assertEquals(grey, ((TextView) last.findViewById(R.id.mainmap_night)).getCurrentTextColor());
        // Evening is accepted, then the click on night is refused, so the day keeps EVENING.
        last.findViewById(R.id.mainmap_evening).performClick();
        last.findViewById(R.id.mainmap_night).performClick();
        assertEquals(DayPart.EVENING, settings.getDayPartFor(DayIndex.DAY_SEVEN));
    }

    /** Back from the pager to the main page takes the day pages along; neither they nor the pager still follow the settings. */
    @Test
    public void backToTheMainPageReleasesThePagerAndItsPages() {
        MainActivity main = app.launch("OPEN_MAIN_ACTION");
        app.settle(300);
        assertTrue(TestApp.shown(main) instanceof MapPagerFragment);
        main.onBackPressed();
        app.settle(300);
        // After going back, no day page fragment may remain in the activity's fragment manager.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            assertFalse(f instanceof MapItemFragment);
        }
        // The settings object keeps its listeners in a private collection, read here by
        // reflection. Neither the pager nor any page may still be registered there.
        Collection<?> listeners = ReflectionHelpers.getField(TestApp.settings(), "listeners");
        for (Object listener : listeners) {
            assertFalse(listener instanceof MapPagerFragment || listener instanceof MapItemFragment);
        }
    }

    /**
     * The adapter is cast to FragmentStatePagerAdapter to call getItem(position), and the view of
     * that fragment is returned. The view is null if the fragment has no view yet.
     */
    private static View page(ViewPager pager, int position) {
        return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(position).getView();
    }

    /** Each city of the map: its icon, then its temperature for this day and part. */
    private static void assertValuesShown(MapFrame frame, DayIndex day, DayPart part) {
        ForecastRepository repository = ServiceLocator.getService(ForecastRepository.class.getName());
        // Each map entry adds two children to the frame, and the DataPointView with the
        // temperature sits at odd index 2i+1. The non-zero check stops the loop from passing on an
        // empty map.
        assertEquals(2 * frame.getMapData().getEntries().size(), frame.getChildCount());
        assertNotEquals(0, frame.getChildCount());
        for (int i = 0; i < frame.getMapData().getEntries().size(); i++) {
            MapEntry city = frame.getMapData().getEntries().get(i);
            int temperature = repository.getCity(city.getCityId()).getSlotOf(day, part).getTemperature();
            // The label is the temperature followed by a degree sign, for example 17 gives "17°".
            assertEquals(temperature + "°", ((DataPointView) frame.getChildAt(2 * i + 1)).getText().toString());
        }
    }
}
