/*
 * Robolectric tests that launch MainActivity through the TestApp rule and check the main-page
 * dashboard: which tiles it builds from shared preferences, how it lays them out in columns, what
 * each tile fragment shows from the ForecastRepository, and where a tap on a tile leads. Tiles are
 * written to preferences with storeTile before launch, or before a drawer visit rebuilds the page.
 * Tile fragments are then found through the fragment manager once their views exist. The backend's
 * request log is shared by the whole run, so markRequests records an offset and received() returns
 * only later requests. Asynchronous loads are awaited with app.waitUntil polling a condition, not
 * with fixed delays.
 */
package com.apps.mainpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.apps.articles.WeatherDetailFragment;
import com.apps.articles.ArticleActivity;
import com.apps.articles.ArticleListFragment2;
import com.apps.fragments.ArticleFragment;
import com.apps.mainpage.fragments.AddWidgetFragment;
import com.apps.mainpage.fragments.AdsFragment;
import com.apps.mainpage.fragments.AlertFragment;
import com.apps.mainpage.fragments.ArticlesFragment;
import com.apps.mainpage.fragments.EphemerideFragment;
import com.apps.mainpage.fragments.HourlyForecastFragment;
import com.apps.mainpage.fragments.MapFragment;
import com.apps.mainpage.fragments.RadarFragment;
import com.apps.mainpage.fragments.SatelliteFragment;
import com.apps.mainpage.fragments.SatelliteFragment2;
import com.apps.mainpage.fragments.WeatherMapFragment;
import com.apps.mainpage.fragments.MapFrame;
import com.apps.mainpage.fragments.OneDayForecastFragment;
import com.apps.mainpage.fragments.PeriodFragment;
import com.apps.mainpage.fragments.SevenDaysWidgetFragment;
import com.apps.mainpage.fragments.WeatherMapFragment2;
import com.apps.maps.MapPagerFragment;
import com.apps.util.Ephemeris;
import com.apps.util.PeriodUtils;
import com.apps.util.ServiceLocator;
import com.apps.util.WeatherIconMap;
import com.apps.util.WeatherUtils;
import com.apps.views.WeatherMapIcon;
import com.apps.weather.CityForecast;
import com.apps.weather.CityForecast2;
import com.apps.weather.DaySchedule;
import com.apps.weather.DayIndex;
import com.apps.weather.DayPart;
import com.apps.weather.ForecastRepository;
import com.apps.weather.HourlyForecast;
import com.apps.weather.WeatherController;
import com.apps.managers.Cd;
import com.apps.managers.Forecast;
import com.apps.managers.MapData;
import com.daimajia.slider.library.SliderAdapter;
import com.daimajia.slider.library.SliderLayout;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.gson.Gson;
import com.koushikdutta.ion.Ion;
import com.seltevex.MainActivity;
import com.seltevex.TestApp;
import com.seltevex.weather.romania.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.TextStyle;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** The main page dashboard and its tiles, from the launcher against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /**
     * The rule provides launch, settle, waitUntil and drawer, which every test below relies on to
     * start the activity and let its work finish.
     */
    @Rule
    public final TestApp app = new TestApp();

    /** Requests the backend had received before this test (it serves the whole run). */
    private int before;

    /**
     * Runs before every test, and is also called again inside radarTileRefreshesAfterAFailedLoad
     * to restart the window just before its refresh tap.
     */
    @Before
    public void markRequests() {
        // The backend's list only grows across tests, so its size now is the index where this
        // test's requests will begin.
        before = TestApp.backend().received().size();
    }

    /** Requests the backend received during this test. */
    List<String> received() {
        List<String> all = TestApp.backend().received();
        // A view over the tail of the log: with 12 requests before the test and 15 now, it holds
        // the last 3.
        return all.subList(before, all.size());
    }


    /** Stores a tile as the add-tile screens do: Gson JSON of its WidgetConfig under "widget<n>". */
    static void storeTile(int n, String type, int cityId, String name) {
        // The city id is stored as the widget id and the name as the subtitle; tiles not tied to a
        // city pass 0 and "".
        WidgetConfig config = new WidgetConfig();
        config.setType(type);
        config.setWidgetId(cityId);
        config.setSubtitle(name);
        // The slot number is also written into the update interval field, so each stored tile gets
        // a distinct value there.
        config.setUpdateInterval(n);
        // widgetnumber is overwritten with n on each call, so storing slots 1 then 3 leaves it at
        // 3. commit() writes synchronously, so an activity launched right after reads the tiles.
        TestApp.prefs().edit().putString("widget" + n, new Gson().toJson(config)).putInt("widgetnumber", n).commit();
    }

    static TableauDeBordView dashboard(MainActivity main) {
        return main.findViewById(R.id.vgv);
    }

    /** The tile fragment of this class on the dashboard, once its view is there. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T tile(MainActivity main, Class<T> type) {
        // Returns the first matching fragment in the manager's order, or null while none has a
        // view yet. This is why callers use it inside waitUntil conditions and pick by city with
        // the three-argument overload when several tiles share a class.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) {
                return (T) f;
            }
        }
        return null;
    }

    static ForecastRepository repository() {
        // The repository is looked up by its class name, the same key the app code uses to
        // register it.
        return ServiceLocator.getService(ForecastRepository.class.getName());
    }

    /** J9: widget0 written on first run, the favourite city's tiles, the stored tiles (an unreadable one skipped), the add tile, in columns; again on every visit. */
    @Test
    public void dashboardShowsDefaultFixedStoredAndAddTiles() {
        // Slots 1 and 3 are filled and slot 2 is filled below with broken JSON, so the expected
        // list checks both the slot order and the skipping.
        storeTile(1, TileType.CITY_ONE_DAY.getKey(), 1041, "Cluj-Napoca");
        storeTile(3, TileType.CITY_ONE_PERIOD.getKey(), 1042, "Timisoara");
        // "{" cannot be parsed, and the expected list below has no tile for slot 2, so the
        // dashboard must pass over it rather than fail.
        TestApp.prefs().edit().putString("widget2", "{").commit();
        MainActivity main = app.launch(null);
        app.settle(500);

        // widget0 is written by the app itself on first run. Its label "2" and country extra are
        // what the map tile later sends as mapid=2&country=Romania.
        WidgetConfig map = new Gson().fromJson(TestApp.prefs().getString("widget0", ""), WidgetConfig.class);
        assertEquals(TileType.MAP_ADDITIONAL, map.resolveType());
        assertEquals("2", map.getLabel());
        assertEquals("Romania", map.getExtras().get("country"));

        TableauDeBordView dashboard = dashboard(main);
        List<String> types = new ArrayList<>();
        for (int i = 0; i < dashboard.getChildCount(); i++) {
            TileWidgetView tile = (TileWidgetView) dashboard.getChildAt(i);
            types.add(tile.getTile().getType());
            assertTrue(tile.getTile().getType() + " has its fragment", tile.hasFragment());
        }
        // The first six keys are the fixed tiles, then the stored ones in slot order (1 then 3),
        // and the add tile always comes last.
        assertEquals(List.of("mapadditional", "cityimage", "hourlycity", "alertimage", "cityoneperiod", "ephemeris",
                "cityoneday", "cityoneperiod", "add_widget"), types);
        // Two columns on a 320 dp screen: wide tiles take a row, small ones go two by two.
        View first = dashboard.getChildAt(0), alert = dashboard.getChildAt(3), period = dashboard.getChildAt(4);
        // Alert (index 3) starts a row at the left edge like the first tile, and period (4) sits
        // beside it. Alert's top below hourly's bottom shows hourly (2) took a row alone.
        assertEquals(first.getLeft(), alert.getLeft());
        assertEquals(alert.getTop(), period.getTop());
        assertTrue(period.getLeft() > alert.getRight());
        assertTrue(alert.getTop() > dashboard.getChildAt(2).getBottom());

        // Each visit gives the tiles' holders new ids; past id 99 (the loading animation's id once
        // sat there) tiles still find their own holders.
        while (IdGenerator.nextId() < 100) {
            // Each visit to the main page through the drawer rebuilds the dashboard and draws new
            // holder ids from IdGenerator. Visits repeat until the generator reports 100 or more,
            // so the final page's holders carry ids above 99.
            app.drawer(main, R.id.drawer_weather_forecast_map);
        }
        // Both tiles still have views, meaning each fragment was placed into its own holder
        // despite the high ids.
        assertTrue(tile(main, AddWidgetFragment.class) != null && tile(main, WeatherMapFragment2.class) != null);
    }

    /** J10 and J8: the map tile's markers, image, colour and alert; with the ad pacing reached and no ad, a tap opens the map pager, and an article opens. */
    @Test
    public void mapTileShowsTheMapAndOpensThePagerWhenNoAdShows() {
        final MainActivity main = app.launch(null);
        WeatherController settings = TestApp.settings();
        // The map tile is ready only once markers have been added to its MapFrame, so the wait
        // checks the child count, not just the fragment.
        app.waitUntil("the map markers", () -> tile(main, WeatherMapFragment2.class) != null
                && ((MapFrame) tile(main, WeatherMapFragment2.class).getView().findViewById(R.id.mapLayout)).getChildCount() > 0);
        View view = tile(main, WeatherMapFragment2.class).getView();
        MapData data = repository().getMapData().get("Romania");
        // The request carries the map id and country from widget0.
        assertTrue(received().contains("GET /api/mapdata.php?mapid=2&country=Romania&encrypt=no"));

        // Map data with an alert brief makes the tile show its alert panel with the brief's title
        // and description.
        assertEquals(View.VISIBLE, view.findViewById(R.id.alertpanel).getVisibility());
        assertEquals(data.getAlertbrieftitle(), ((TextView) view.findViewById(R.id.mapalerttitle)).getText().toString());
        assertEquals(data.getAlertbriefdescription(), ((TextView) view.findViewById(R.id.mapalertdescription)).getText().toString());

        // The tile picks its day part from the map data's hour and its morning, noon and evening
        // hours. The assert ties that to the controller's part for day one, so the tile and the
        // settings agree.
        DayPart part = PeriodUtils.getDayPart(data.getHour(), data.getMorninghour(), data.getNoonhour(), data.getEveninghour());
        assertEquals(part, settings.getDayPartFor(DayIndex.DAY_ONE));
        MapFrame frame = view.findViewById(R.id.mapLayout);
        // Each forecast city adds two children to the frame, with its icon at even positions:
        // three cities give six children, icons at 0, 2 and 4.
        assertEquals(data.getForecasts().size() * 2, frame.getChildCount());
        for (int i = 0; i < data.getForecasts().size(); i++) {
            CityForecast city = repository().getCity(data.getForecasts().get(i).getCityid());
            // The expected icon is looked up from the city's temperature for day one's date and
            // the chosen part. The Robolectric shadow reports which drawable resource the icon was
            // created from.
            int temperature = city.getSlotByDate(WeatherUtils.getDateFor(DayIndex.DAY_ONE, settings), part).getTemperature();
            WeatherMapIcon icon = (WeatherMapIcon) frame.getChildAt(2 * i);
            assertEquals(WeatherIconMap.iconsByTemperature.get(temperature).intValue(), shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        // Wind speed and humidity are stored as the map data gives them (no other tile loads Cluj-Napoca).
        Forecast cluj = data.getForecasts().stream().filter(f -> f.getCityid() == 1041).findFirst().get();
        Cd noon = cluj.getData().get(0).getCds().stream().filter(cd -> cd.getHr().equals("12")).findFirst().get();
        // The slot is read back from the repository, so this checks what the map tile stored, not
        // what it drew.
        HourlyForecast slot = repository().getCity(1041).getSlotsForDate(cluj.getData().get(0).getDate()).getSlot(DayPart.NOON);
        assertEquals(Integer.parseInt(noon.getSp()), slot.getWindSpeed());
        assertEquals(Integer.parseInt(noon.getHm()), slot.getHumidity());
        final ImageView image = view.findViewById(R.id.mapViewHolder);
        // The map image arrives asynchronously after the markers, so its drawable is awaited
        // separately.
        app.waitUntil("the map image", () -> image.getDrawable() != null);
        // The image's background colour follows the day part through PeriodUtils.colorForPeriod.
        assertEquals(main.getResources().getColor(PeriodUtils.colorForPeriod(part)), ((ColorDrawable) image.getBackground()).getColor());

        // The start interstitial and the alerts entry find no ad; the pacing count reaches its threshold.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        NavigationView drawer = main.findViewById(R.id.nav_view);
        // Menu entries are triggered through performIdentifierAction, which runs the drawer's
        // handler as a tap would; the alerts visit counts toward the ad pacing.
        drawer.getMenu().performIdentifierAction(R.id.drawer_alert, 0);
        app.settle(300);
        assertEquals(com.apps.alerts.AlertFragment.class, TestApp.shown(main).getClass());
        drawer.getMenu().performIdentifierAction(R.id.drawer_weather_forecast_map, 0);
        // Returning to the main page rebuilds the tiles, so the map tile must be looked up again
        // before tapping it.
        app.waitUntil("the map tile again", () -> tile(main, WeatherMapFragment2.class) != null);

        // The pacing has reached its threshold here, but with no loaded ad the tap must go
        // straight on to the map pager.
        tile(main, WeatherMapFragment2.class).getView().performClick();
        app.waitUntil("the map pager", () -> TestApp.shown(main) instanceof MapPagerFragment);
        // The pager receives the repository's map data object through its private mapData field,
        // compared with equals.
        assertEquals(data, ReflectionHelpers.getField(TestApp.shown(main), "mapData"));

        // An article picked from the news list is opened though no ad shows.
        drawer.getMenu().performIdentifierAction(R.id.drawer_news_local, 0);
        app.waitUntil("the news list", () -> TestApp.shown(main) instanceof ArticleListFragment2
                && ((ListView) TestApp.shown(main).getView().findViewById(R.id.articlesList)).getCount() > 0);
        ListView news = TestApp.shown(main).getView().findViewById(R.id.articlesList);
        // performItemClick with a null view, position 0 and id 0 runs the list's item listener for
        // the first article. The next started intent must name ArticleActivity.
        news.performItemClick(null, 0, 0);
        assertEquals(ArticleActivity.class.getName(), TestApp.nextStarted().getComponent().getClassName());
    }

    static String text(View view, int id) {
        // Casts, so the id must name a TextView in the given view.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static int icon(View view, int id) {
        // Returns the resource id the ImageView's drawable was created from, as tracked by
        // Robolectric's shadow.
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** J11: seven day cells (name, date, icon) and the high/low charts from the city's forecast. */
    @Test
    public void sevenDayTileShowsTheWeek() {
        final MainActivity main = app.launch(null);
        // The chart's private labels field is set once the week's data is bound, so it serves as
        // the readiness signal.
        app.waitUntil("the week", () -> tile(main, SevenDaysWidgetFragment.class) != null
                && ReflectionHelpers.getField(tile(main, SevenDaysWidgetFragment.class).getView().findViewById(R.id.hourlyChartV), "labels") != null);
        View view = tile(main, SevenDaysWidgetFragment.class).getView();
        CityForecast city = repository().getCity(1040);
        assertEquals("Bucharest - " + main.getString(R.string.seven_days_widget), text(view, R.id.cityname));
        String[] highs = ReflectionHelpers.getField(view.findViewById(R.id.hourlyChartV), "labels");
        String[] lows = ReflectionHelpers.getField(view.findViewById(R.id.hourlyChartV2), "labels");
        // The controller's date is an ISO yyyy-MM-dd string, and day i of the week is that date
        // plus i days.
        LocalDate today = LocalDate.parse(TestApp.settings().getDate());
        for (int i = 0; i < 7; i++) {
            String date = today.plusDays(i).toString();
            // Highs come from each day's noon slot and lows from its morning slot, compared as the
            // charts' label strings.
            assertEquals(String.valueOf(city.getSlotsForDate(date).getSlot(DayPart.NOON).getTemperature()), highs[i]);
            assertEquals(String.valueOf(city.getSlotsForDate(date).getSlot(DayPart.MORNING).getTemperature()), lows[i]);
        }
        RecyclerView days = view.findViewById(R.id.hourlyRv);
        assertEquals(7, days.getAdapter().getItemCount());
        // Only cells laid out on screen exist as children, so at least three must be present. Each
        // one's adapter position, not its child index, gives its day.
        assertTrue(days.getChildCount() > 2);
        for (int i = 0; i < days.getChildCount(); i++) {
            View cell = days.getChildAt(i);
            LocalDate day = today.plusDays(days.getChildAdapterPosition(cell));
            // A cell shows the short English day name in upper case, e.g. "MON", and an unpadded
            // day/month date, e.g. 5 March as "5/3".
            assertEquals(day.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.ENGLISH).toUpperCase(), text(cell, R.id.timeTv));
            assertEquals(day.getDayOfMonth() + "/" + day.getMonthValue(), text(cell, R.id.dayTv));
            HourlyForecast noon = city.getSlotsForDate(day.toString()).getSlot(DayPart.NOON);
            // The cell's icon is the noon condition drawn with the day flag set.
            assertEquals(WeatherUtils.getConditionIcon(noon.getCondition(), true), icon(cell, R.id.conditionIv));
        }
    }

    /** J12: one row per hour from the hourly forecast, and a sunrise and a sunset row where night turns to day and back. */
    @Test
    public void hourlyTileShowsHoursAndSunRows() {
        final MainActivity main = app.launch(null);
        // The tile's private forecast field is set when the hourly data has been loaded into a
        // city, which makes it the wait condition.
        app.waitUntil("the hours", () -> tile(main, HourlyForecastFragment.class) != null
                && ReflectionHelpers.getField(tile(main, HourlyForecastFragment.class), "forecast") != null);
        assertTrue(received().contains("GET /api/weatherhourlydata.php?cityid=1040&encrypt=no"));
        View view = tile(main, HourlyForecastFragment.class).getView();
        assertEquals("Bucharest - " + main.getString(R.string.hour_by_hour_widget_name), text(view, R.id.cityname));
        // The tile keeps the city it loaded the hours into (the map tile may since have replaced the stored one).
        CityForecast city = ReflectionHelpers.getField(tile(main, HourlyForecastFragment.class), "forecast");
        List<HourlyForecast> hours = city.getHourly();
        RecyclerView rows = view.findViewById(R.id.hourlyRv);
        // Two rows are added to the hours, one for sunrise and one for sunset, so 24 hours give 26
        // rows.
        assertEquals(hours.size() + 2, rows.getAdapter().getItemCount());
        // Rows before the first sun row are the first hours.
        View first = rows.findViewHolderForAdapterPosition(0).itemView;
        // Hours are shown zero-padded, e.g. hour 7 as "07:00".
        assertEquals(String.format("%02d:00", hours.get(0).getHour()), text(first, R.id.dayTv));

        int rise = -1, set = -1;
        // rise and set become the first list indices where night turns to day and day turns to
        // night. A sun row is inserted before each of those hours.
        for (int i = 0; i + 1 < hours.size(); i++) {
            boolean night = hours.get(i).getDayPart() == DayPart.NIGHT, nextNight = hours.get(i + 1).getDayPart() == DayPart.NIGHT;
            if (rise < 0 && night && !nextNight) rise = i + 1;
            if (set < 0 && !night && nextNight) set = i + 1;
        }
        // The later transition moves down one position, because the earlier sun row is inserted
        // ahead of it. Example: night at indices 0-5 and 20-23 gives rise 6 and set 20, so sunrise
        // is row 6 and sunset row 21.
        if (rise > set) rise++; else set++;
        View sunrise = row(rows, rise), sunset = row(rows, set);
        assertEquals(main.getString(R.string.sunrise_string), text(sunrise, R.id.text));
        assertEquals(city.getSunrise(), text(sunrise, R.id.hour));
        assertEquals(main.getString(R.string.sunset_string), text(sunset, R.id.text));
        assertEquals(city.getSunset(), text(sunset, R.id.hour));
        // The row after the later sun row shows the hour at index max-1: in the example, row 22
        // shows hours[20].
        HourlyForecast after = hours.get(Math.max(rise, set) - 1);
        assertEquals(String.format("%02d:00", after.getHour()), text(row(rows, Math.max(rise, set) + 1), R.id.dayTv));
    }

    static View row(RecyclerView rows, int position) {
        // findViewHolderForAdapterPosition returns null for rows not laid out, so the row is
        // scrolled into view first. The 100 ms idle lets the layout pass bind it.
        rows.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    /** J13 and J14: the current period and one-day tiles show the city's slots; a tap opens its text forecast. At night, the coming night. */
    @Test
    public void periodAndOneDayTilesShowSlotsAndOpenTheTextForecast() {
        storeTile(1, TileType.CITY_ONE_DAY.getKey(), 1041, "Cluj-Napoca");
        final MainActivity main = app.launch(null);
        final WeatherController settings = TestApp.settings();
        // Both tiles fill their texts asynchronously, so the wait checks the last value each one
        // sets, not just the fragments.
        app.waitUntil("both tiles", () -> tile(main, PeriodFragment.class) != null && tile(main, OneDayForecastFragment.class) != null
                && !text(tile(main, PeriodFragment.class).getView(), R.id.temperature).isEmpty()
                && !text(tile(main, OneDayForecastFragment.class).getView(), R.id.nighttemperature).isEmpty());

        View period = tile(main, PeriodFragment.class).getView();
        DayPart part = PeriodUtils.getDayPart(settings.getHour(), settings.getMorningHour(), settings.getNoonHour(), settings.getEveningHour());
        // At night the period tile shows the coming night, the night slot of day two; otherwise it
        // shows day one's slot for the current part.
        HourlyForecast slot = repository().getCity(1040).getSlotOf(part == DayPart.NIGHT ? DayIndex.DAY_TWO : DayIndex.DAY_ONE, part);
        assertEquals(WeatherUtils.getPeriodLabel(part, main), text(period, R.id.period));
        assertEquals(slot.getTemperature() + "°", text(period, R.id.temperature));
        // The icon's day flag is false only for the night part.
        assertEquals(WeatherUtils.getConditionIcon(slot.getCondition(), part != DayPart.NIGHT), icon(period, R.id.condition));

        View oneDay = tile(main, OneDayForecastFragment.class).getView();
        CityForecast cluj = repository().getCity(1041);
        // The one-day tile shows morning, noon and evening of day one, and the following night,
        // which is stored under day two.
        assertEquals(cluj.getSlotOf(DayIndex.DAY_ONE, DayPart.MORNING).getTemperature() + "°", text(oneDay, R.id.morningtemperature));
        assertEquals(cluj.getSlotOf(DayIndex.DAY_ONE, DayPart.NOON).getTemperature() + "°", text(oneDay, R.id.daytemperature));
        assertEquals(cluj.getSlotOf(DayIndex.DAY_ONE, DayPart.EVENING).getTemperature() + "°", text(oneDay, R.id.eveningtemperature));
        assertEquals(cluj.getSlotOf(DayIndex.DAY_TWO, DayPart.NIGHT).getTemperature() + "°", text(oneDay, R.id.nighttemperature));
        assertEquals(WeatherUtils.getConditionIcon(cluj.getSlotOf(DayIndex.DAY_TWO, DayPart.NIGHT).getCondition(), false), icon(oneDay, R.id.nightcondition));

        period.performClick();
        // The text forecast request carries the city's name and id, matched with their surrounding
        // & separators so another city or id cannot match.
        app.waitUntil("the text forecast of Bucharest", () -> TestApp.shown(main) instanceof WeatherDetailFragment
                && received().stream().anyMatch(r -> r.contains("weatherdetail.php") && r.contains("&city=Bucharest&cityid=1040&")));
        // Going back returns to the dashboard, whose tiles are then looked up anew.
        main.onBackPressed();
        app.waitUntil("the one-day tile", () -> tile(main, OneDayForecastFragment.class) != null);
        tile(main, OneDayForecastFragment.class).getView().performClick();
        app.waitUntil("the text forecast of Cluj-Napoca", () -> TestApp.shown(main) instanceof WeatherDetailFragment
                && received().stream().anyMatch(r -> r.contains("weatherdetail.php") && r.contains("&city=Cluj-Napoca&cityid=1041&")));

        // At 22 o'clock the current period is the coming night: day two's night slot, icon and temperature alike.
        TestApp.setHour(22);
        app.drawer(main, R.id.drawer_weather_forecast_map);
        app.waitUntil("the period tile", () -> tile(main, PeriodFragment.class) != null);
        period = tile(main, PeriodFragment.class).getView();
        HourlyForecast tonight = repository().getCity(1040).getSlotOf(DayIndex.DAY_TWO, DayPart.NIGHT);
        assertEquals(main.getString(R.string.period_night_label), text(period, R.id.period));
        assertEquals(tonight.getTemperature() + "°", text(period, R.id.temperature));
        assertEquals(WeatherUtils.getConditionIcon(tonight.getCondition(), false), icon(period, R.id.condition));
    }

    /** The tile fragment of this class showing this city, once its view is there. */
    static <T extends Fragment> T tile(MainActivity main, Class<T> type, int cityId) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Matches the city id in the fragment's arguments under KEY_CITY_ID, which picks one
            // of several tiles of one class.
            if (type.isInstance(f) && f.getView() != null && f.getArguments().getInt("KEY_CITY_ID") == cityId) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** Rebuilds the dashboard the way the drawer's main page entry does. */
    /** Hour and minute of a "7h05" text, in minutes. */
    static int minutes(String text) {
        // Splits on "h": "7h05" gives 7 and 5, so 7*60+5 = 425. A text without "h" throws.
        String[] parts = text.split("h");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    /** J15: sun and moon rise and set for the city and today, and the sun's position for the hour. */
    @Test
    public void ephemerisTileShowsSunAndMoonTimes() {
        final MainActivity main = app.launch(null);
        app.waitUntil("the sun times", () -> tile(main, EphemerideFragment.class) != null
                && !text(tile(main, EphemerideFragment.class).getView(), R.id.sun_begin_time).isEmpty());
        View view = tile(main, EphemerideFragment.class).getView();
        // The stand-in computes its own sunrise and sunset (local times) for the city and day.
        DaySchedule today = repository().getCity(1040).getSlotsForDate(LocalDate.now().toString());
        int rise = minutes(text(view, R.id.sun_begin_time)), set = minutes(text(view, R.id.sun_end_time));
        // The tile computes its own times, so a difference of up to five minutes is allowed.
        assertEquals(LocalTime.parse(today.getSunrise()).toSecondOfDay() / 60, rise, 5);
        assertEquals(LocalTime.parse(today.getSunset()).toSecondOfDay() / 60, set, 5);
        // Moon times are hours 0 to 23 without a leading zero and two-digit minutes, e.g. "0h07"
        // or "23h59".
        assertTrue(text(view, R.id.moon_begin_time).matches("([0-9]|1[0-9]|2[0-3])h[0-5][0-9]"));
        assertTrue(text(view, R.id.moon_end_time).matches("([0-9]|1[0-9]|2[0-3])h[0-5][0-9]"));
        // Level 0 to 6 follows the sun from rise to set; 0 when it is down.
        float p = (LocalTime.now().getHour() - rise / 60) / (float) (set / 60 - rise / 60);
        // In the example, round(0.46 * 6) = 3. A p above 1 but not over 1.2 is capped at level 6,
        // and a p beyond that range gives 0.
        int level = p < 0 || p > 1.2 ? 0 : Math.min(6, Math.round(p * 6));
        assertEquals(level, ((ImageView) view.findViewById(R.id.sun_ephemeride)).getDrawable().getLevel());

        // A moonset past midnight in the city's time (here a made-up offset) wraps to the next day's hours, like the moonrise.
        Calendar day = Calendar.getInstance();
        // Computes today's ephemeris at fixed coordinates, the same ones given to the city below,
        // so the tile and the test get the same moonset.
        Ephemeris ephemeris = new Ephemeris(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH),
                0, 0, 0, Math.toRadians(26.1), Math.toRadians(44.4));
        ephemeris.compute();
        // The returned fields are read as index 3 for the hour and index 4 for the minute.
        int[] moonset = Ephemeris.toTimeFields(ephemeris.moonSet);
        CityForecast city = new CityForecast2();
        city.setLongitude(26.1);
        city.setLatitude(44.4);
        // The offset is 25 minus the moonset hour, so the local moonset hour is 25 and wraps to 1.
        // A moonset hour of 18 gives offset 7, and minute 40 shows as "1h40".
        city.setGmtLag(String.valueOf(25 - moonset[3]));
        // The city is registered under 7777, the id given to the stored tile, so the tile reads it
        // from the repository.
        repository().putCity(7777, city);
        storeTile(1, TileType.EPHEMERIS.getKey(), 7777, "East");
        app.drawer(main, R.id.drawer_weather_forecast_map);
        // The fixed ephemeris tile for 1040 is on the page too, so the new tile is picked by its
        // city id.
        app.waitUntil("the tile", () -> tile(main, EphemerideFragment.class, 7777) != null);
        assertEquals(String.format("1h%02d", moonset[4]), text(tile(main, EphemerideFragment.class, 7777).getView(), R.id.moon_end_time));
    }

    /** J16, J17, J19: alert, satellite and news tiles show the stand-in's images and titles; a tap opens their screens. */
    @Test
    public void imageAndNewsTilesShowTheirContentAndOpenTheirScreens() {
        storeTile(1, TileType.SATELITE.getKey(), 0, "");
        storeTile(2, TileType.NEWS.getKey(), 0, "");
        final MainActivity main = app.launch(null);
        // Both image tiles load their pictures asynchronously; the requests are checked only after
        // both drawables are set.
        app.waitUntil("the images", () -> tile(main, SatelliteFragment.class) != null && tile(main, SatelliteFragment2.class) != null
                && ((ImageView) tile(main, SatelliteFragment.class).getView().findViewById(R.id.image)).getDrawable() != null
                && ((ImageView) tile(main, SatelliteFragment2.class).getView().findViewById(R.id.image)).getDrawable() != null);
        List<String> received = received();
        // Each image tile makes two requests, a list carrying the country and then the image
        // itself.
        assertTrue(received.stream().anyMatch(r -> r.startsWith("GET /api/infos/alertdetail.php?") && r.contains("&count=Romania")));
        assertTrue(received.stream().anyMatch(r -> r.startsWith("GET /images/alert-")));
        assertTrue(received.stream().anyMatch(r -> r.startsWith("GET /api/infos/technicalmaps.php?") && r.contains("&count=Romania")));
        assertTrue(received.stream().anyMatch(r -> r.startsWith("GET /images/sat-")));

        app.waitUntil("the news", () -> tile(main, ArticlesFragment.class) != null
                && ((SliderLayout) tile(main, ArticlesFragment.class).getView().findViewById(R.id.slider)).getCurrentSlider() != null);
        SliderLayout slider = tile(main, ArticlesFragment.class).getView().findViewById(R.id.slider);
        // The slider library keeps its adapter in the private mSliderAdapter field, read here to
        // list every slide, not just the visible one.
        SliderAdapter slides = ReflectionHelpers.getField(slider, "mSliderAdapter");
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < slides.getCount(); i++) {
            titles.add(slides.getSliderView(i).getDescription());
        }
        // The three titles are the articles the backend serves, in the order it serves them.
        assertEquals(List.of("The week ahead in Bucharest", "Warnings in force across the country", "Ski season opens in the Carpathians"), titles);

        // The slider itself has no click listener; the tap goes to the first slide that has one.
        clickable(slider).performClick();
        app.waitUntil("the news list", () -> TestApp.shown(main) instanceof ArticleListFragment2);
        main.onBackPressed();
        app.waitUntil("the alert tile", () -> tile(main, SatelliteFragment.class) != null);
        tile(main, SatelliteFragment.class).getView().performClick();
        app.waitUntil("the alerts", () -> TestApp.shown(main) instanceof com.apps.alerts.AlertFragment);
        main.onBackPressed();
        app.waitUntil("the satellite tile", () -> tile(main, SatelliteFragment2.class) != null);
        tile(main, SatelliteFragment2.class).getView().performClick();
        app.waitUntil("the technical maps", () -> TestApp.shown(main) instanceof ArticleFragment);
    }

    /** The first view below this one that answers clicks (a slide). */
    static View clickable(ViewGroup group) {
        // Searches depth-first in child order and returns the first descendant with a click
        // listener, or null when none has one.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child.hasOnClickListeners()) {
                return child;
            }
            if (child instanceof ViewGroup && clickable((ViewGroup) child) != null) {
                return clickable((ViewGroup) child);
            }
        }
        return null;
    }

    /** J18: a radar image that fails to load brings the refresh button, which loads it again; a tap opens technical maps. */
    @Test
    public void radarTileRefreshesAfterAFailedLoad() {
        storeTile(1, TileType.RADAR.getKey(), 0, "");
        // The previous selector is kept so the finally block can restore it, even if the wait
        // fails, and later tests connect directly again.
        ProxySelector network = ProxySelector.getDefault();
        // The radar image can't be reached: its connection goes to a closed port.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Only paths starting with /images/radar- are routed through an HTTP proxy on port
                // 1 of the local host; every other request connects directly.
                return List.of(uri.getPath().startsWith("/images/radar-")
                        ? new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)) : Proxy.NO_PROXY);
            }

            // Failed connections are not reported anywhere else; the tile's own failure handling
            // is what is under test.
            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        final MainActivity main;
        // A one-element array lets the lambda keep the refresh view it finds while the variable
        // stays effectively final.
        final View[] refresh = new View[1];
        try {
            main = app.launch(null);
            app.waitUntil("the refresh button", () -> tile(main, RadarFragment.class) != null
                    && (refresh[0] = tile(main, RadarFragment.class).getView().findViewById(R.id.refreshimage)).getVisibility() == View.VISIBLE);
        } finally {
            ProxySelector.setDefault(network);
        }
        final ImageView image = tile(main, RadarFragment.class).getView().findViewById(R.id.image);
        // Restarts the request window so the checks below see only what the refresh tap requested.
        markRequests();
        refresh[0].performClick();
        // Success means the refresh button is gone and the radar drawable is set.
        app.waitUntil("the radar image", () -> refresh[0].getVisibility() == View.GONE && image.getDrawable() != null);
        // The refresh fetches the technical maps list again as well as the image.
        assertTrue(received().stream().anyMatch(r -> r.startsWith("GET /api/infos/technicalmaps.php?")));
        assertTrue(received().stream().anyMatch(r -> r.startsWith("GET /images/radar-")));

        tile(main, RadarFragment.class).getView().performClick();
        app.waitUntil("the technical maps", () -> TestApp.shown(main) instanceof ArticleFragment);
    }

    /** J18: with no network when the radar tile is made, the tile offers its refresh button, which loads the radar. */
    @Test
    public void radarTileRefreshesAfterAFailedList() {
        final MainActivity main = app.launch(null);
        // The tile is stored after launch, so it is only created on the drawer visit below, while
        // the proxy is in place.
        storeTile(1, TileType.RADAR.getKey(), 0, "");
        // The radar list can't be reached: the tile's request goes to a closed port.
        Ion.getDefault(main).configure().proxy("127.0.0.1", 1);
        try {
            app.drawer(main, R.id.drawer_weather_forecast_map);
            app.waitUntil("the refresh button", () -> tile(main, RadarFragment.class) != null
                    && tile(main, RadarFragment.class).getView().findViewById(R.id.refreshimage).getVisibility() == View.VISIBLE);
        } finally {
            // The proxy is removed before the refresh tap, so that load reaches the backend.
            Ion.getDefault(main).configure().disableProxy();
        }
        View radar = tile(main, RadarFragment.class).getView();
        radar.findViewById(R.id.refreshimage).performClick();
        // showsImage is TestApp's check that the ImageView holds a loaded picture.
        app.waitUntil("the radar image", () -> TestApp.showsImage((ImageView) radar.findViewById(R.id.image)));
    }

    /** J16-J18: each image tile's loader ends with its tile, so visits to the main page leave no loader threads behind. */
    @Test
    public void imageTilesLeaveNoLoadersBehind() {
        storeTile(1, TileType.SATELITE.getKey(), 0, "");
        storeTile(2, TileType.RADAR.getKey(), 0, "");
        final MainActivity main = app.launch(null);
        // The baseline is taken only after all three image tiles show, so their loaders already
        // exist when counting starts.
        app.waitUntil("the images", () -> imagesShown(main));
        long loaders = loaderThreads();
        // Each visit replaces the image tiles with new ones that start their own loaders.
        for (int i = 0; i < 3; i++) {
            app.drawer(main, R.id.drawer_weather_forecast_map);
            app.waitUntil("the images again", () -> imagesShown(main));
        }
        // The loaders of replaced tiles may end after the new page appears, so the count is
        // awaited rather than asserted. It must fall back to at most the baseline.
        app.waitUntil("the left tiles' loaders to end", () -> loaderThreads() <= loaders);
    }

    static boolean imagesShown(MainActivity main) {
        // Returns false as soon as one of the three tiles is missing or has no image yet, so true
        // means all three are loaded.
        for (Class<? extends Fragment> type : List.of(SatelliteFragment.class, SatelliteFragment2.class, RadarFragment.class)) {
            if (tile(main, type) == null || !TestApp.showsImage((ImageView) tile(main, type).getView().findViewById(R.id.image))) {
                return false;
            }
        }
        return true;
    }

    /** Each image loader has one dispatcher thread. */
    static long loaderThreads() {
        // Counts live threads named "Picasso-Dispatcher", the dispatcher thread of Picasso's image
        // loader, across the whole JVM.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("Picasso-Dispatcher")).count();
    }

    /** J20: the tile types no screen creates show from a stored config. */
    @Test
    public void tilesNoScreenCreatesShowFromStoredConfigs() {
        // Six types with no creating screen, stored in slots 1 to 6, all for city 1041.
        String[] types = {TileType.MAP.getKey(), TileType.CITY.getKey(), TileType.ALERT.getKey(), TileType.NATIVE_ADD.getKey(),
                TileType.GOOGLE_MAP.getKey(), TileType.CITY_HIGH_LOW_TEMPERATURE.getKey()};
        for (int i = 0; i < types.length; i++) {
            storeTile(i + 1, types[i], 1041, "Cluj-Napoca");
        }
        final MainActivity main = app.launch(null);
        // The first page loads city 1041, the country's map data and the alert level, which the
        // tiles shown on the next visit read.
        app.waitUntil("the city and the map", () -> repository().getCity(1041) != null && repository().getMapData().get("Romania") != null
                && tile(main, AlertFragment.class) != null && text(tile(main, AlertFragment.class).getView(), R.id.alertleveltext).endsWith(" code"));
        // Tiles read the cities stored by the others when the page is shown again.
        app.drawer(main, R.id.drawer_weather_forecast_map);
        // One fragment per stored type must be present; the high/low tile is picked by city 1041
        // because the fixed week tile shows 1040.
        app.waitUntil("the tiles", () -> tile(main, LocalityForecastFragment.class) != null && tile(main, MapFragment.class) != null
                && tile(main, AdsFragment.class) != null && tile(main, WeatherMapFragment.class) != null
                && tile(main, SevenDaysWidgetFragment.class, 1041) != null && tile(main, AlertFragment.class) != null
                && text(tile(main, AlertFragment.class).getView(), R.id.alertleveltext).endsWith(" code"));

        View map = tile(main, MapFragment.class).getView();
        assertNotNull(((ImageView) map.findViewById(R.id.mapViewHolder)).getDrawable());
        assertTrue(((ViewGroup) map.findViewById(R.id.mapLayout)).getChildCount() > 0);

        View locality = tile(main, LocalityForecastFragment.class).getView();
        CityForecast cluj = repository().getCity(1041);
        LocalDate today = LocalDate.parse(TestApp.settings().getDate());
        // The last column, day7, holds the day six days after today, with its noon temperature as
        // maximum and morning temperature as minimum.
        assertEquals(today.plusDays(6).getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.ENGLISH).toUpperCase(), text(locality, R.id.day7));
        assertEquals(cluj.getSlotOf(DayIndex.DAY_SEVEN, DayPart.NOON).getTemperature() + "°", text(locality, R.id.max_7));
        assertEquals(cluj.getSlotOf(DayIndex.DAY_SEVEN, DayPart.MORNING).getTemperature() + "°", text(locality, R.id.min_7));

        View alert = tile(main, AlertFragment.class).getView();
        // The alert validity text starts with today's ISO date.
        assertTrue(text(alert, R.id.alertvaliditytext).startsWith(LocalDate.now().toString()));

        ViewGroup ad = tile(main, AdsFragment.class).getView().findViewById(R.id.adcontainer);
        // The native ad tile places an AdView as the first child of its container.
        assertTrue(ad.getChildAt(0) instanceof AdView);

        // The Google map tile hosts a SupportMapFragment in its child fragment manager, which must
        // have created its view.
        Fragment googleMap = tile(main, WeatherMapFragment.class).getChildFragmentManager().findFragmentById(R.id.map);
        assertTrue(googleMap instanceof SupportMapFragment && googleMap.getView() != null);
        // The private items field is set once cluster items are built, so the wait signals that
        // the markers were made.
        app.waitUntil("the clusters", () -> ReflectionHelpers.getField(tile(main, WeatherMapFragment.class), "items") != null);

        app.waitUntil("the high/low charts", () -> ReflectionHelpers.getField(
                tile(main, SevenDaysWidgetFragment.class, 1041).getView().findViewById(R.id.hourlyChartV), "labels") != null);
        assertEquals("Cluj-Napoca - " + main.getString(R.string.seven_days_widget),
                text(tile(main, SevenDaysWidgetFragment.class, 1041).getView(), R.id.cityname));
    }

    /** Tile layout on a 600 dp screen: three columns; a row holds a wide and a small tile, or two small ones. */
    @Test
    @Config(qualifiers = "w600dp-h900dp")
    public void tilesAreLaidOutInColumnsOfTheScreenWidth() {
        MainActivity main = app.launch(null);
        app.settle(300);
        TableauDeBordView dashboard = dashboard(main);
        int width = dashboard.getWidth();
        // width/3 is integer division before scaling. Leftover width is split into four gaps: both
        // edges and between three columns. If width 1200 gave a column of 380, the gap would be
        // (1200 - 1140) / 4 = 15.
        int column = Math.round(width / 3 * TableauDeBordView.scaleFactor), gap = (width - 3 * column) / 4;
        View map = dashboard.getChildAt(0), week = dashboard.getChildAt(1), hourly = dashboard.getChildAt(2), alert = dashboard.getChildAt(3);
        View period = dashboard.getChildAt(4), ephemeris = dashboard.getChildAt(5), add = dashboard.getChildAt(6);
        // Map and week start at the left gap on rows of their own, and week sits one gap below
        // map.
        assertEquals(gap, map.getLeft());
        assertEquals(gap, week.getLeft());
        assertEquals(map.getBottom() + gap, week.getTop());
        // Hourly and alert share a row; alert is one column wide and starts one gap after hourly.
        assertEquals(hourly.getTop(), alert.getTop());
        assertEquals(hourly.getRight() + gap, alert.getLeft());
        assertEquals(column, alert.getWidth());
        // Period and ephemeris share the next row, and the add tile starts a new row one gap below
        // period.
        assertEquals(gap, period.getLeft());
        assertEquals(period.getTop(), ephemeris.getTop());
        assertEquals(period.getRight() + gap, ephemeris.getLeft());
        assertEquals(gap, add.getLeft());
        assertEquals(period.getBottom() + gap, add.getTop());
    }

    /** Config storage: each type's key, stored as Gson JSON, reads back to its type; a missing or unknown type is the add tile. */
    @Test
    public void storedConfigsResolveToTheirTileType() {
        Gson gson = new Gson();
        // Every type's key survives a Gson round trip and resolves back to the same type.
        for (TileType type : TileType.values()) {
            WidgetConfig config = new WidgetConfig();
            config.setType(type.getKey());
            assertEquals(type, gson.fromJson(gson.toJson(config), WidgetConfig.class).resolveType());
        }
        // A config with no type field and one with a type key that matches no TileType both
        // resolve to the add tile.
        assertEquals(TileType.ADD_WIDGET, gson.fromJson("{\"widgetId\":1041}", WidgetConfig.class).resolveType());
        assertEquals(TileType.ADD_WIDGET, gson.fromJson("{\"type\":\"weather\"}", WidgetConfig.class).resolveType());
    }
}
