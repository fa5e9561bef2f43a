/*
 * Tests MainActivity's shell: toolbar and intent search, the text size menu item and its slider
 * dialog, the chain of Back presses, and the screens opened by launch actions. Each test starts
 * through TestApp.launch, which follows the splash to a fresh main activity, and then uses settle
 * or waitUntil so fragment transactions and backend answers have landed before anything is
 * asserted. listedCities and searchView are shared helpers: the first waits for a non-empty city
 * list on the shown screen and returns its rows as strings, the second finds the toolbar's search
 * action view.
 */
package com.seltevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.apps.alerts.AlertFragment;
import com.apps.articles.ArticleListFragment;
import com.apps.articles.WeatherDetailFragment;
import com.apps.cities.CitySelectFragment;
import com.apps.mainpage.MainPageFragment;
import com.apps.maps.MapPagerFragment;
import com.apps.weather.DayIndex;
import com.seltevex.weather.romania.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest {

    @Rule
    public final TestApp app = new TestApp();

    /** The rows of the city list on the shown screen, once the backend has answered. */
    static List<String> listedCities(TestApp app, MainActivity main) {
        // Settling first lets the search screen's fragment transaction commit, so mylist2 belongs
        // to the screen now shown.
        app.settle(200);
        ListView list = TestApp.shown(main).getView().findViewById(R.id.mylist2);
        app.waitUntil("the city list", () -> list.getAdapter().getCount() > 0);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are compared through each adapter item's string form, such as "Cluj-Napoca -
            // 400001 - România".
            rows.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return rows;
    }

    static SearchView searchView(MainActivity main) {
        // The search item's action view is cast to the support SearchView, which the toolbar menu
        // must hold.
        return (SearchView) ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
    }

    /** J3: a name submitted in the toolbar search, and a search intent, list the matching cities. */
    @Test
    public void toolbarSearchAndSearchIntentListTheCities() {
        MainActivity main = app.launch(null);
        // Passing true submits the query, as pressing search on the keyboard does.
        searchView(main).setQuery("cluj", true);
        assertEquals(Arrays.asList("Cluj-Napoca - 400001 - România"), listedCities(app, main));
        assertTrue(TestApp.shown(main) instanceof CitySelectFragment);

        // A search intent with the QUERY extra takes a second path to the same city list.
        main.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "bras"));
        assertEquals(Arrays.asList("Brașov - 500001 - România"), listedCities(app, main));
    }

    /** J4: the text size item shows on the text forecast and alerts only; its slider sets the text's size. */
    @Test
    public void textSizeSliderSetsTheForecastTextSize() {
        MainActivity main = app.launch(null);
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        // The item is hidden on the main page and on general options, and shown on alerts and the
        // text forecast.
        assertFalse(menu.findItem(R.id.change_text_size).isVisible());
        app.drawer(main, R.id.drawer_alert);
        assertTrue(menu.findItem(R.id.change_text_size).isVisible());
        app.drawer(main, R.id.drawer_options_general);
        assertFalse(menu.findItem(R.id.change_text_size).isVisible());
        app.drawer(main, R.id.drawer_weather_forecast_text);
        assertTrue(menu.findItem(R.id.change_text_size).isVisible());

        main.onOptionsItemSelected(menu.findItem(R.id.change_text_size));
        SeekBar slider = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.seekBar1);
        // The dialog opens at the stored default of 16.
        assertEquals(16, slider.getProgress());
        slider.setProgress(30);
        TextView text = TestApp.shown(main).getView().findViewById(android.support.v4.R.id.text);
        // getTextSize returns pixels, so 30 sp is multiplied by scaledDensity before comparing.
        assertEquals(30 * main.getResources().getDisplayMetrics().scaledDensity, text.getTextSize(), 0.01);
        slider.setProgress(3);
        // A progress of 3 is saved as 10, and the dialog opened again below starts from that saved
        // value.
        assertEquals(10, PreferenceManager.getDefaultSharedPreferences(main).getInt("moobilesoftarticlefontsize", 0));

        main.showTextSizeDialog(main);
        assertEquals(10, ((SeekBar) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.seekBar1)).getProgress());
    }

    /** J5: Back closes the drawer, returns to the main page (also from a search), clears the day, the tracker, then warns and exits. */
    @Test
    public void backStepsEndInTheToastThenTheExit() {
        MainActivity main = app.launch(null);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Searching leaves the main page, so a later Back has a screen to return from.
        searchView(main).setQuery("iasi", true);
        app.settle(300);
        // Opening without animation makes the drawer open at once.
        drawer.openDrawer(GravityCompat.START, false);
        app.settle(300);

        main.onBackPressed();
        // Robolectric draws no frames: the drawer's closing slide is moved on by hand.
        for (int i = 0; i < 100 && drawer.isDrawerOpen(GravityCompat.START); i++) {
            drawer.computeScroll();
            app.settle(10);
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // Closing the drawer consumes that Back press and leaves the search screen in place.
        assertTrue(TestApp.shown(main) instanceof CitySelectFragment);
        main.onBackPressed();
        app.settle(300);
        assertTrue(TestApp.shown(main) instanceof MainPageFragment);

        // Moving the main page's pager sets a detail day for the next Back to clear.
        main.onPageChanged(0, 2);
        TestApp.settings().setTracker(WindDirection.EAST);
        // Each Back clears one thing: first the day while keeping the tracker, then the tracker
        // with no toast yet, then the return toast without finishing, and only then does the
        // activity finish.
        main.onBackPressed();
        assertEquals(DayIndex.NONE, TestApp.settings().getDetailDay());
        assertEquals(WindDirection.EAST, TestApp.settings().getTracker());
        main.onBackPressed();
        assertEquals(WindDirection.NONE, TestApp.settings().getTracker());
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        main.onBackPressed();
        assertEquals(main.getString(R.string.return_string), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /** J6: each launch action, passed on by the splash, opens its screen. */
    @Test
    public void launchActionsOpenTheirScreens() {
        String[] actions = {"OPEN_ALERT_FRAGMENT_ACTION", "OPEN_DETAILED_FORECAST_FRAGMENT_ACTION",
                "OPEN_LOCAL_NEWS_FRAGMENT_ACTION", "OPEN_MAIN_ACTION"};
        // Screens pair with actions by index; the plain main action ends on MapPagerFragment.
        Class<?>[] screens = {AlertFragment.class, WeatherDetailFragment.class, ArticleListFragment.class, MapPagerFragment.class};
        for (int i = 0; i < actions.length; i++) {
            // Each action gets a new launch and its own main activity.
            MainActivity main = app.launch(actions[i]);
            app.settle(300);
            assertEquals(screens[i], TestApp.shown(main).getClass());
        }
    }
}
