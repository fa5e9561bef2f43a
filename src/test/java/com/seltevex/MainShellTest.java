/*
 * Robolectric tests of the main activity's frame: the toolbar title's font and colour, and the
 * drawer navigation to every screen. Each test launches MainActivity through the TestApp rule. The
 * colour test changes the shared settings and reads the toolbar background, while the drawer test
 * fires each menu entry and checks the class of the fragment that TestApp.shown reports.
 */
package com.seltevex;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;

import com.apps.util.PeriodUtils;
import com.apps.weather.DayIndex;
import com.apps.weather.DayPart;
import com.apps.weather.WeatherController;

import com.apps.alerts.AlertFragment;
import com.apps.articles.ArticleListFragment2;
import com.apps.articles.WeatherDetailFragment;
import com.apps.cities.CitySelectFragment;
import com.apps.fragments.ArticleFragment;
import com.apps.graphs.GraphsFragment;
import com.apps.mainpage.MainPageFragment;
import com.apps.settings.SettingsFragment;
import com.seltevex.weather.romania.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainShellTest {

    @Rule
    public final TestApp app = new TestApp();

    /** J2: the toolbar shows the app name in the bold asset font, and the action bar takes the day part's colour. */
    @Test
    public void toolbarAndActionBarColour() {
        MainActivity main = app.launch(null);
        CharSequence title = main.getSupportActionBar().getTitle();
        assertEquals(main.getString(R.string.app_name), title.toString());
        // Exactly one CustomTypefaceSpan must cover the title text.
        assertEquals(1, ((Spanned) title).getSpans(0, title.length(), CustomTypefaceSpan.class).length);

        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // On the graphs screen the toolbar follows the part chosen for day one, so storing MORNING
        // paints it in the morning colour.
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.drawer_graphs));
        TestApp.settings().setDayPartFor(DayIndex.DAY_ONE, DayPart.MORNING);
        assertEquals(main.getResources().getColor(R.color.period_morning), ((ColorDrawable) toolbar.getBackground()).getColor());

        main.onBackPressed();
        WeatherController s = TestApp.settings();
        // Back on the main page, the colour follows the part of the current hour, which
        // PeriodUtils derives from the hour and the morning, noon and evening boundaries.
        DayPart now = PeriodUtils.getDayPart(s.getHour(), s.getMorningHour(), s.getNoonHour(), s.getEveningHour());
        assertEquals(main.getResources().getColor(PeriodUtils.colorForPeriod(now)), ((ColorDrawable) toolbar.getBackground()).getColor());
    }

    /** J2: each drawer entry opens its screen. */
    @Test
    public void eachDrawerEntryOpensItsScreen() {
        MainActivity main = app.launch(null);
        NavigationView drawer = main.findViewById(R.id.nav_view);
        int[] entries = {R.id.drawer_weather_forecast_map, R.id.drawer_weather_forecast_text, R.id.drawer_graphs,
                R.id.drawer_alert, R.id.drawer_technical_map, R.id.drawer_news_local, R.id.drawer_news_regional,
                R.id.drawer_news_world, R.id.drawer_options_city, R.id.drawer_options_general, R.id.drawer_about};
        // The screens array is in the same order as the entries array. The local, regional and
        // world news entries all open ArticleListFragment2.
        Class<?>[] screens = {MainPageFragment.class, WeatherDetailFragment.class, GraphsFragment.class,
                AlertFragment.class, ArticleFragment.class, ArticleListFragment2.class, ArticleListFragment2.class,
                ArticleListFragment2.class, CitySelectFragment.class, SettingsFragment.class, AboutFragment.class};
        for (int i = 0; i < entries.length; i++) {
            // performIdentifierAction runs the menu item as a tap would, with no flags.
            drawer.getMenu().performIdentifierAction(entries[i], 0);
            app.settle(300);
            assertEquals(screens[i], TestApp.shown(main).getClass());
        }
    }
}
