/*
 * Hosts a single content area (R.id.content_frame) and swaps the fragment in it in response to
 * drawer selections, the search box, the launch intent's action, Back presses and calls from other
 * classes. The String currentTitle records which screen is showing. It is matched by substring
 * against localized drawer titles to decide options-menu visibility, whether onUpdate recolors the
 * action bar, and where Back leads. Shared state lives in the AppSettings object taken from
 * ServiceLocator in onCreate; this activity registers itself with that object and is added as its
 * UpdateCallback. onCreate also sets up fonts, the drawer, analytics and an interstitial ad that
 * is loaded four seconds after start.
 */
package com.seltevex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.Toast;

import com.apps.alerts.AlertFragment;
import com.apps.articles.ArticleListFragment;
import com.apps.articles.ArticleListFragment2;
import com.apps.articles.WeatherDetailFragment;
import com.apps.cities.CitySelectFragment;
import com.apps.drawer.DrawerAdapter;
import com.apps.drawer.DrawerEntry;
import com.apps.graphs.GraphsFragment;
import com.apps.mainpage.MainPageFragment;
import com.apps.maps.MapPagerFragment;
import com.apps.settings.SettingsFragment;
import com.apps.fragments.ArticleFragment;
import com.apps.util.CustomTypefaceSpan;
import com.apps.util.PeriodUtils;
import com.apps.util.ServiceLocator;
import com.apps.weather.AdEvent;
import com.apps.weather.AppSettings;
import com.apps.weather.DayIndex;
import com.apps.weather.DayPart;
import com.apps.weather.MapLocation;
import com.apps.weather.MessageType;
import com.apps.weather.UpdateCallback;
import com.apps.weather.WeatherController;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.seltevex.weather.romania.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import uk.co.jasonfry.android.tools.ui.SwipeView;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, UpdateCallback, SwipeView.OnPageChangedListener {

    /**
     * Fetched from ServiceLocator in onCreate before anything else runs. Every screen choice,
     * color decision and Back step reads it, so no other method here may run before onCreate.
     */
    private AppSettings settings;
    /**
     * Whoever posts to messageHandler must have created this first, because each of its cases
     * calls progressDialog.isShowing() without a null check.
     */
    protected ProgressDialog progressDialog;
    /**
     * If set, it is cancelled with interruption in onDestroy.
     */
    AsyncTask<Void, Void, Void> backgroundTask;
    private Menu optionsMenu;
    Typeface boldTypeface;
    Typeface regularTypeface;
    /**
     * Loaded from the same asset as boldTypeface; it is the face applied to every drawer menu
     * title in onCreate.
     */
    Typeface titleTypeface;
    private InterstitialAd interstitialAd;
    private GoogleAnalyticsTracker analyticsTracker;
    /**
     * Set only by the OPEN_MAIN_ACTION launch path. The interstitial listener shows a loaded ad
     * only while this is true and notifications are on in settings.
     */
    boolean adPending = false;
    /**
     * Holds the banner most recently added by showTemporaryFragment, or null once its timer or
     * removeTemporaryFragment has cleared it.
     */
    Fragment currentFragment;
    FragmentManager fragmentManager;
    DrawerAdapter drawerAdapter = null;
    /**
     * Key for the visible screen. Each screen switch sets it to a localized drawer title, and
     * updateAddWidgetMenu, updateTextSizeMenuItem, onUpdate and onBackPressed all test it with
     * contains().
     */
    private String currentTitle = "";
    List<DrawerEntry> drawerItems = new ArrayList<DrawerEntry>();
    String lastTitle = "";
    /**
     * Counts Back presses on the main page once nothing is left to close: at 0 the next press only
     * shows a toast, and at 1 the next press leaves.
     */
    private int backPressCount = 0;
    /**
     * The activity passed to showTextSizeDialog, kept so the seek bar listener can open its
     * default preferences.
     */
    private Activity dialogActivity;

    public Typeface getBoldTypeface() {
        return boldTypeface;
    }

    public Typeface getTitleTypeface() {
        return titleTypeface;
    }

    /**
     * Uses the theme-aware getDrawable on API 21 and later and the one-argument form below that,
     * so callers such as setPeriodColor need no version check.
     */
    public Drawable getDrawableCompat(int id) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return getResources().getDrawable(id, MainActivity.this.getTheme());
        } else {
            return getResources().getDrawable(id);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only search intents are handled here. The OPEN_* launch actions are read only in
        // onCreate, so delivering one of them to a running instance leaves the screen as it is.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            // fragmentManager is assigned in onCreate; until then a search query is dropped.
            if (fragmentManager != null) {
                CitySelectFragment f = new CitySelectFragment(query);
                fragmentManager.beginTransaction().replace(R.id.content_frame, f)
                        .commit();
                // The title is recorded before the text size item is refreshed, so its visibility
                // follows the new screen.
                currentTitle = getString(R.string.drawer_options_city_title);
                updateTextSizeMenuItem();
            }
        }
    }

    public void showMainPage() {
        android.support.v4.app.Fragment mainPageFragment = new MainPageFragment();
        // replace removes every fragment in content_frame, including any banner added by
        // showTemporaryFragment.
        fragmentManager.beginTransaction().replace(R.id.content_frame, mainPageFragment).commit();
        currentTitle = getString(R.string.drawer_main_title);
        // Colors the action bar from the current hour measured against the morning, noon and
        // evening boundary hours in settings. onUpdate skips recoloring while the main title is
        // current, so this color stays until another screen is chosen.
        DayPart period = PeriodUtils.getDayPart(settings.getHour(),settings.getMorningHour(), settings.getNoonHour(), settings.getEveningHour());
        setPeriodColor(period);
        updateTextSizeMenuItem();
    }

    /**
     * Opens city selection with an empty query. Unlike the search paths, it leaves currentTitle
     * and both menu items as they were.
     */
    public void showCitySearch() {
        if (fragmentManager != null) {
            CitySelectFragment f = new CitySelectFragment("");
            fragmentManager.beginTransaction().replace(R.id.content_frame, f)
                    .commit();
        }
    }

    /**
     * Picks the screen by testing whether title contains each localized drawer title in turn; the
     * first match wins. A title that matches none replaces nothing but still refreshes both menu
     * items. param is passed to the map pager as is, and in the text forecast branch it is cast to
     * MapLocation, which throws ClassCastException for any other type.
     */
    public void showFragmentForTitle(String title, Object param) {
        android.support.v4.app.Fragment fragment = null;
        if (title.contains(getString(R.string.drawer_weather_forecast_map_title))) {
            fragment = new MapPagerFragment(param);
            // The map pager is committed with commitAllowingStateLoss, so it goes through even
            // after the activity's state was saved. The other branches use commit, which throws
            // IllegalStateException in that case.
            fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commitAllowingStateLoss();
            currentTitle = getString(R.string.drawer_weather_forecast_map_title);
        } else if (title.contains(getString(R.string.drawer_weather_forecast_text_title))) {

            fragment = new WeatherDetailFragment((MapLocation) param);
            fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
            currentTitle = getString(R.string.drawer_weather_forecast_text_title);

        } else if (title.contains(getString(R.string.drawer_alert_title))) {

            fragment = new AlertFragment();
            fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
            currentTitle = getString(R.string.drawer_alert_title);
        } else if (title.contains(getString(R.string.drawer_news_local_title))) {


            fragment = new ArticleListFragment2("local");
            fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
            currentTitle = getString(R.string.drawer_news_local_title);
        } else if (title.contains(getString(R.string.drawer_technical_map_title))) {
            fragment = new ArticleFragment();

            fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
            currentTitle = getString(R.string.drawer_technical_map_title);
        }

        // The add-widget item is refreshed only here and in onBackPressed; it is visible only
        // while the main title is current.
        updateAddWidgetMenu();
        updateTextSizeMenuItem();
    }

    public Typeface getRegularTypeface() {
        return regularTypeface;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Kept so the set*MenuVisible helpers can reach the items; until this runs, they do
        // nothing.
        optionsMenu = menu;

        MenuItem searchItem = menu.findItem(R.id.action_search);

        // The SearchView is the action view of the search item declared in R.menu.main.
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        // Attaches this activity's searchable configuration to the view.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        // Submitted queries are handled in place. The listener opens city selection with the query
        // and returns true, which tells SearchView not to launch its own search intent.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                CitySelectFragment cs = new CitySelectFragment(query);
                fragmentManager.beginTransaction()
                        .replace(R.id.content_frame, cs).commit();
                currentTitle = getString(R.string.drawer_options_city_title);
                updateTextSizeMenuItem();
                // Clearing the query and focus leaves the box empty and unfocused for the next
                // search.
                searchView.setQuery("", false);
                searchView.setPressed(false);
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning true on every keystroke means partial text triggers nothing; only a
                // submit changes the screen.
                return true;
            }
        });
        searchView.invalidate();

        // onCreate may already have chosen a screen before the menu existed, so visibility is
        // applied here for the current title.
        updateTextSizeMenuItem();

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before any content is set, so it comes ahead of
        // setContentView. The indeterminate progress it enables is hidden again in onAdLoaded.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        overridePendingTransition(R.anim.fadein, R.anim.fadeout);

        // Relies on the application class having registered WeatherController before any activity
        // starts. The activity then hands itself to settings.
        settings = (AppSettings) ServiceLocator.getService(WeatherController.class.getName());
        settings.setMainActivity(this);

        super.onCreate(savedInstanceState);

        // *****admob konfigurieren*****
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        // The session started here is stopped in onDestroy. The tracker is also registered in
        // ServiceLocator so other classes can reach it.
        analyticsTracker = GoogleAnalyticsTracker.getInstance();
        analyticsTracker.startNewSession("UA-00000000-0",20,this);

        analyticsTracker.trackEvent("MAinACtivit","Started","blbla",3);
        analyticsTracker.trackPageView("/WEATHER_ROMANIA");
        ServiceLocator.register("GoogleAnalyticsTracker", analyticsTracker);

        setContentView(R.layout.activity_main);

        // The typefaces are loaded once here; their getters return null if called before onCreate.
        boldTypeface = Typeface.createFromAsset(getAssets(), "RobotoB.ttf");
        regularTypeface = Typeface.createFromAsset(getAssets(), "RobotoR.ttf");
        titleTypeface = Typeface.createFromAsset(getAssets(), "RobotoB.ttf");

        // The app name is wrapped in a span so the toolbar title uses the bold asset font.
        SpannableString s = new SpannableString(getString(R.string.app_name));
        s.setSpan(new com.seltevex.CustomTypefaceSpan(this, "RobotoB.ttf"), 0, s.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(s);

        if (!"".equals(settings.getSubtitle()))
            getSupportActionBar().setSubtitle(settings.getSubtitle());

        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's navigation button to the drawer, and syncState makes the
        // icon match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();

        // Handle Navigation view

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        Menu menu = navigationView.getMenu();
        // Visits each top-level drawer item and every item of its submenu, giving each the title
        // typeface and then the style0 text appearance. Each helper copies the title with its
        // existing spans into a new SpannableString, so the two spans stack instead of replacing
        // each other.
        for (int j = 0; j < menu.size(); j++) {
            MenuItem subMenuEntry = menu.getItem(j);
            SubMenu subMenu = subMenuEntry.getSubMenu();

            if (subMenu != null && subMenu.size() > 0) {
                for (int i = 0; i < subMenu.size(); i++) {
                    MenuItem mi = subMenu.getItem(i);
                    applyTypefaceToItem(mi, titleTypeface);
                    applyTextAppearance(mi, R.style.style0);
                }
            }
            applyTypefaceToItem(subMenuEntry, titleTypeface);
            applyTextAppearance(subMenuEntry, R.style.style0);
        }

        // From here on, settings can call onUpdate.
        settings.addCallback(this);

        if ("".equals(settings.getSubtitle())) {
        }

        // This must be set before the launch-action branch below, and before onNewIntent or the
        // search listener use it.
        fragmentManager = getSupportFragmentManager();

        // The launch intent's action chooses the first screen: alerts, the text forecast for the
        // saved city, local news, or the map pager. Any other action, including none, opens the
        // main page.
        if ("OPEN_ALERT_FRAGMENT_ACTION".equals(getIntent().getAction())) {
            AlertFragment alertFragment = new AlertFragment();
            fragmentManager.beginTransaction().replace(R.id.content_frame, alertFragment).commit();
            currentTitle = getString(R.string.drawer_alert_title);
        } else if ("OPEN_DETAILED_FORECAST_FRAGMENT_ACTION".equals(getIntent().getAction())) {
            MapLocation ml = new MapLocation();
            ml.setPosition(settings.getCityId());
            ml.setName(settings.getDisplayedCity());
            WeatherDetailFragment detailFragment = new WeatherDetailFragment(ml);
            fragmentManager.beginTransaction().replace(R.id.content_frame, detailFragment).commit();
            currentTitle = getString(R.string.drawer_weather_forecast_text_title);
        } else if ("OPEN_LOCAL_NEWS_FRAGMENT_ACTION".equals(getIntent().getAction())) {
            ArticleListFragment articleListFragment = new ArticleListFragment("LOCAL");
            fragmentManager.beginTransaction().replace(R.id.content_frame, articleListFragment).commit();
            currentTitle = getString(R.string.drawer_news_local_title);
        } else if ("OPEN_MAIN_ACTION".equals(getIntent().getAction())) {


            // This is the only path that sets adPending, so an interstitial can appear only for
            // launches with OPEN_MAIN_ACTION.
            android.support.v4.app.Fragment nextFragment;
            nextFragment = new MapPagerFragment(null);
            fragmentManager.beginTransaction().replace(R.id.content_frame, nextFragment).commit();
            currentTitle = getString(R.string.drawer_weather_forecast_map_title);

            adPending = true;
        } else {
            android.support.v4.app.Fragment nextFragment;

            nextFragment = new MainPageFragment();
            fragmentManager.beginTransaction().replace(R.id.content_frame, nextFragment).commit();
            currentTitle = getString(R.string.drawer_main_title);
        }

        // The ad object exists from here on, but its unit ID, listener and first request are set
        // only once the delayed task below runs.
        interstitialAd = new InterstitialAd(this);

        // The Handler is created on the main thread, so after 4000 ms the task runs there, and
        // runOnUiThread then executes its body at once.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AdRequest adRequest = settings.getAdRequest();

                        // Insert the Ad Unit ID
                        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");


                        // Prepare  an Interstitial Ad Listener
                        interstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdLoaded() {
                                // If the ad is not wanted it stays loaded and unshown. In both
                                // cases the toolbar progress indicator is hidden.
                                if (adPending && settings.isNotificationsOn()) interstitialAd.show();
                                setProgressBarIndeterminateVisibility(false);
                            }

                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                // A failed load immediately asks again with a fresh request from
                                // settings, so loading repeats until a load succeeds.
                                AdRequest adRequest = settings.getAdRequest();
                                interstitialAd.loadAd(adRequest);

                            }
                        });
                        // Initiate a request to load an ad.
                        interstitialAd.loadAd(adRequest);
                    }
                });
            }
        }, 4000);

    }

    /**
     * Applies tp to the whole title. The inclusive bounds mean text inserted at either end also
     * takes the typeface.
     */
    private void applyTypefaceToItem(MenuItem item, Typeface tp) {
        SpannableString s = new SpannableString(item.getTitle());
        s.setSpan(new CustomTypefaceSpan("", tp), 0, s.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        item.setTitle(s);
    }

    /**
     * Wraps the current title, spans included, in a TextAppearanceSpan built from resId.
     */
    private void applyTextAppearance(MenuItem item, int resId) {
        SpannableString s = new SpannableString(item.getTitle());
        s.setSpan(new TextAppearanceSpan(this, resId), 0, s.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        item.setTitle(s);
    }

    /**
     * Call this only while currentFragment is set, because the timer in showTemporaryFragment
     * clears it 4 seconds after the latest banner.
     */
    public void removeTemporaryFragment() {
        // The removal is committed asynchronously, but the fragment's onDestroy is called directly
        // and the field is cleared here. A pending timer from showTemporaryFragment then commits a
        // remove for the same banner and leaves currentFragment alone.
        getSupportFragmentManager().beginTransaction().remove(currentFragment).commitAllowingStateLoss();
        currentFragment.onDestroy();
        currentFragment = null;
    }

    /**
     * Adds the message on top of the current screen instead of replacing it, and removes it 4
     * seconds later. Each timer removes the banner it was posted for, and clears currentFragment
     * only while it still holds that banner. Both paths use commitAllowingStateLoss, so they still
     * run after state is saved.
     */
    public void showTemporaryFragment(String title, String text, MessageType mType) {
        android.support.v4.app.FragmentManager fragmentManager =
                getSupportFragmentManager();
        final Fragment banner = new InformationFragment(title, text, mType);
        currentFragment = banner;
        fragmentManager.beginTransaction().add(R.id.content_frame, currentFragment, "trytyty").commitAllowingStateLoss();
        // Example: calls at 0 s and 1 s add two banners, and the second becomes currentFragment.
        // At 4 s the first timer removes the first banner and keeps the field. At 5 s the second
        // timer removes the second banner and clears the field.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getSupportFragmentManager().beginTransaction().remove(banner).commitAllowingStateLoss();
                if (currentFragment == banner) currentFragment = null;
            }
        }, 4000);
    }

    /**
     * Each known drawer id replaces content_frame and sets currentTitle. All but About also report
     * an ad event through settings.getOrder: ALERT_MENU_SELECTION for alerts and MENU_SELECTION
     * for the rest. The drawer closes for any id, and returning true marks the item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation
        int id = item.getItemId();
        android.support.v4.app.Fragment newFragment = null;
        // The forecast map entry opens the main page under the main title, not the map pager.
        if (id == R.id.drawer_weather_forecast_map) {
            newFragment = new MainPageFragment();
            fragmentManager.beginTransaction().replace(R.id.content_frame, newFragment).commit();

            settings.getOrder(AdEvent.MENU_SELECTION);
            currentTitle = getString(R.string.drawer_main_title);
        } else if (id == R.id.drawer_weather_forecast_text) {
            // Builds the location from the saved city id and display name, the same way the
            // OPEN_DETAILED_FORECAST_FRAGMENT_ACTION launch does.
            MapLocation ml = new MapLocation();
            ml.setPosition(settings.getCityId());
            ml.setName(settings.getDisplayedCity());
            WeatherDetailFragment detailFragment = new WeatherDetailFragment(ml);
            settings.getOrder(AdEvent.MENU_SELECTION);
            fragmentManager.beginTransaction().replace(R.id.content_frame, detailFragment).commit();
            currentTitle = getString(R.string.drawer_weather_forecast_text_title);
        } else if (id == R.id.drawer_graphs) {
            GraphsFragment graphsFragment = new GraphsFragment();
            settings.getOrder(AdEvent.MENU_SELECTION);
            fragmentManager.beginTransaction().replace(R.id.content_frame, graphsFragment).commit();
            currentTitle = getString(R.string.drawer_graphs_title);
        } else if (id == R.id.drawer_alert) {
            newFragment = new AlertFragment();
            settings.getOrder(AdEvent.ALERT_MENU_SELECTION);
            fragmentManager.beginTransaction().replace(R.id.content_frame, newFragment).commit();
            currentTitle = getString(R.string.drawer_alert_title);
        } else if (id == R.id.drawer_technical_map) {
            newFragment = new ArticleFragment();
            settings.getOrder(AdEvent.MENU_SELECTION);
            fragmentManager.beginTransaction().replace(R.id.content_frame, newFragment).commit();
            currentTitle = getString(R.string.drawer_technical_map_title);
        } else if (id == R.id.drawer_news_local) {
            // The three news entries differ only in the region code they pass: LOCAL, EUROPE or
            // WORLD.
            newFragment = new ArticleListFragment2("LOCAL");
            settings.getOrder(AdEvent.MENU_SELECTION);
            fragmentManager.beginTransaction().replace(R.id.content_frame, newFragment).commit();
            currentTitle = getString(R.string.drawer_news_local_title);
        } else if (id == R.id.drawer_news_regional) {
            newFragment = new ArticleListFragment2("EUROPE");
            settings.getOrder(AdEvent.MENU_SELECTION);
            fragmentManager.beginTransaction().replace(R.id.content_frame, newFragment).commit();
            currentTitle = getString(R.string.drawer_news_regional_title);
        } else if (id == R.id.drawer_news_world) {
            newFragment = new ArticleListFragment2("WORLD");
            settings.getOrder(AdEvent.MENU_SELECTION);
            fragmentManager.beginTransaction().replace(R.id.content_frame, newFragment).commit();
            currentTitle = getString(R.string.drawer_news_world_title);
        } else if (id == R.id.drawer_options_city) {
            CitySelectFragment cs = new CitySelectFragment("");
            settings.getOrder(AdEvent.MENU_SELECTION);
            fragmentManager.beginTransaction().replace(R.id.content_frame, cs).commit();
            currentTitle = getString(R.string.drawer_options_city_title);
        } else if (id == R.id.drawer_options_general) {
            newFragment = new SettingsFragment();
            settings.getOrder(AdEvent.MENU_SELECTION);
            fragmentManager.beginTransaction().replace(R.id.content_frame, newFragment).commit();
            currentTitle = getString(R.string.drawer_options_general_title);
        } else if (id == R.id.drawer_about) {
            newFragment = new AboutFragment();
            fragmentManager.beginTransaction().replace(R.id.content_frame, newFragment).commit();
            currentTitle = getString(R.string.drawer_about_title);
        }

        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.closeDrawer(GravityCompat.START);

        // Only the text size item is refreshed here; the add-widget item keeps its previous
        // visibility.
        updateTextSizeMenuItem();
        return true;
    }

    @Override
    public void onUpdate() {
        // Called through the settings callback registered in onCreate. The color comes from the
        // day part of the selected day, not from the clock; for example, NOON selects
        // period_afternoon.
        DayPart dayPart = settings.getDayPartFor(settings.getSelectedDay());

        // While the main title is current, the action bar keeps the color showMainPage gave it.
        if (getSupportActionBar() != null & !currentTitle.contains(getString(R.string.drawer_main_title))) {
            switch (dayPart) {
                case MORNING:
                    Drawable colorDrawable = null;
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        colorDrawable = getResources().getDrawable(R.color.period_morning, MainActivity.this.getTheme());
                    } else {
                        colorDrawable = getResources().getDrawable(R.color.period_morning);
                    }
                    getSupportActionBar().setBackgroundDrawable(colorDrawable);
                    break;
                case NOON:
                    Drawable colorDrawable2 = null;
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        colorDrawable2 = getResources().getDrawable(R.color.period_afternoon, MainActivity.this.getTheme());
                    } else {
                        colorDrawable2 = getResources().getDrawable(R.color.period_afternoon);
                    }
                    getSupportActionBar().setBackgroundDrawable(colorDrawable2);
                    break;
                case EVENING:
                    Drawable colorDrawable3 = null;
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        colorDrawable3 = getResources().getDrawable(R.color.period_evening, MainActivity.this.getTheme());
                    } else {
                        colorDrawable3 = getResources().getDrawable(R.color.period_evening);
                    }
                    getSupportActionBar().setBackgroundDrawable(colorDrawable3);
                    break;
                case NIGHT:

                    Drawable colorDrawable4 = null;
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        colorDrawable4 = getResources().getDrawable(R.color.period_night, MainActivity.this.getTheme());
                    } else {
                        colorDrawable4 = getResources().getDrawable(R.color.period_night);
                    }
                    getSupportActionBar().setBackgroundDrawable(colorDrawable4);
                    break;
            }
        }


        // Turning the title display off and back on makes the action bar redraw its title after
        // the background change.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
    }

    /**
     * Used by showMainPage. It maps the period to a color resource through PeriodUtils and applies
     * it in the same way as onUpdate.
     */
    public void setPeriodColor(DayPart period) {
        getSupportActionBar().setBackgroundDrawable(getDrawableCompat(PeriodUtils.colorForPeriod(period)));

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
    }

    private void updateAddWidgetMenu() {
        // The add-widget item is shown only on the main page.
        if (currentTitle.contains(getString(R.string.drawer_main_title))) {
            setAddWidgetMenuVisible(true);
        } else {
            setAddWidgetMenuVisible(false);
        }
    }

    private void updateTextSizeMenuItem() {
        // The text size item is visible only while the title names the text forecast or the alert
        // screen.
        if (currentTitle.contains(getString(R.string.drawer_weather_forecast_text_title)) || currentTitle.contains(getString(R.string.drawer_alert_title))) {
            setTextSizeMenuVisible(true);
        } else setTextSizeMenuVisible(false);
    }

    private void setTextSizeMenuVisible(boolean visible) {
        // Does nothing until onCreateOptionsMenu has stored the menu.
        if (optionsMenu != null) {
            MenuItem item = optionsMenu.findItem(R.id.change_text_size);
            item.setVisible(visible);
        }
    }

    private void setAddWidgetMenuVisible(boolean visible) {
        if (optionsMenu != null) {
            MenuItem item = optionsMenu.findItem(R.id.addwidgetmenu);
            item.setVisible(visible);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {

        // Each press takes the first step that applies: close an open drawer, return from any
        // other screen to the main page, clear a selected detail day, clear an active tracker, and
        // only then the two-press exit.
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        if (drawerLayout.isDrawerOpen(GravityCompat.START))
            drawerLayout.closeDrawer(GravityCompat.START);
        else {
            // Whenever settings report metric pressure, this step runs ahead of the others,
            // turning night mode off and resetting the counter.
            if (settings.isPressureMetric()) {
                settings.setNightMode(false);
                backPressCount = 0;
            }
            DayIndex today = settings.getDetailDay();
            if (!currentTitle.contains(getString(R.string.drawer_main_title))) {
                backPressCount = 0;
                showMainPage();
            } else if (!today.equals(DayIndex.NONE)) {
                settings.setDetailDay(DayIndex.NONE);
                backPressCount = 0;

            } else if (!settings.getTracker().equals(WindDirection.NONE)) {
                settings.setTracker(WindDirection.NONE);
                backPressCount = 0;
            } else {
                // Example: on the main page with no detail day and no tracker, the first press
                // shows return_string and sets the count to 1. The next such press calls
                // super.onBackPressed, which finishes the activity. The earlier steps all set the
                // count back to 0 in between.
                if (backPressCount == 0) {
                    backPressCount++;
                    Toast.makeText(this, getResources().getString(R.string.return_string), Toast.LENGTH_LONG).show();
                } else {

                    super.onBackPressed();
                }
            }
        }
        // Both menu items are refreshed after every Back press, whichever step ran.
        updateAddWidgetMenu();
        updateTextSizeMenuItem();

        System.gc();


    }

    @Override
    protected void onPostResume() {
        super.onPostResume();


    }


    @Override
    protected void onDestroy() {
        // The tracker session is stopped and any background task cancelled before super.onDestroy.
        analyticsTracker.stopSession();
        if (backgroundTask != null)
            backgroundTask.cancel(true);
        super.onDestroy();
        // Ends the whole process once the activity is destroyed, so the application object is
        // created again on the next start.
        System.exit(0);
    }

    /**
     * Created on the thread that constructs the activity, so messages posted from background work
     * are handled on the main thread. what 1 reports success, 0 an error, and 2 a status line for
     * the progress dialog; other codes are ignored.
     */
    final Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    String result = (String) msg.obj;
                    Date updateDate = new Date();
                    // Stores the current time in milliseconds since the epoch as the last update.
                    settings.setLastUpdate(updateDate.getTime());
                    Toast.makeText(MainActivity.this, result, Toast.LENGTH_LONG).show();
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                    break;
                case 0:
                    String sError = (String) msg.obj;
                    Toast.makeText(MainActivity.this, "Error: " + sError, Toast.LENGTH_LONG).show();

                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                    break;
                case 2:
                    // The status text is shown only while the dialog is still up; otherwise it is
                    // dropped.
                    String status = (String) msg.obj;
                    if (progressDialog.isShowing())
                        progressDialog.setMessage(status);
                    break;
            }

        }
    };

    /**
     * Both result codes, 1 and 0, turn auto refresh off; any other code does nothing.
     */
    final Handler loadingHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    settings.setAutoRefresh(false);
                    break;


                case 0:
                    settings.setAutoRefresh(false);
                    break;

            }

        }
    };

    /**
     * Gives other classes a way to post loading results to loadingHandler.
     */
    public Handler getLoadingHandler() {
        return loadingHandler;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    private boolean initialized = false;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Add widget starts AddWidgetActivity, and text size opens the dialog on this activity.
        // Both return true so that no further handling happens; any other item goes to the
        // superclass.
        if (id == R.id.addwidgetmenu) {
            // call a new activity here
            Intent i = new Intent(this, AddWidgetActivity.class);
            startActivity(i);
            return true;
        }

        if (id == R.id.change_text_size) {
            showTextSizeDialog(this);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private int pollInterval = 1000;


    @Override
    public void onPageChanged(int group, int child) {
        // Only the child index is used; for example, child 2 stores DAY_THREE as the detail day,
        // which onBackPressed later clears.
        DayIndex day = dayForIndex(child);
        settings.setDetailDay(day);
    }

    /**
     * Maps 0..6 to DAY_ONE..DAY_SEVEN. Any other index returns null, which a passes on to setDetailDay
     * as is.
     */
    private DayIndex dayForIndex(int idx) {
        switch (idx) {
            case 0:
                return DayIndex.DAY_ONE;
            case 1:
                return DayIndex.DAY_TWO;
            case 2:
                return DayIndex.DAY_THREE;
            case 3:
                return DayIndex.DAY_FOUR;
            case 4:
                return DayIndex.DAY_FIVE;
            case 5:
                return DayIndex.DAY_SIX;
            case 6:
                return DayIndex.DAY_SEVEN;
            default:
                return null;

        }
    }


    public void showTextSizeDialog(Activity c) {
        dialogActivity = c;

        AlertDialog.Builder builder = new AlertDialog.Builder(c);
        LayoutInflater inflater = (LayoutInflater) dialogActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.textsize_activity_layout,
                (ViewGroup) dialogActivity.findViewById(R.id.layout_dialog));
        builder.setTitle(dialogActivity
                .getString(R.string.textsize_seekbar_title));
        builder.setView(layout);

        SeekBar seekbar = (SeekBar) layout.findViewById(R.id.seekBar1);
        // The size is read from default shared preferences, falling back to 16 when no value has
        // been saved.
        int progress = PreferenceManager.getDefaultSharedPreferences(
                dialogActivity).getInt("moobilesoftarticlefontsize", 16);
        // The slider opens at the stored size.
        seekbar.setProgress(progress);
        // setMax runs after setProgress and pulls a larger stored value down, so a stored 60 opens
        // at 50. The listener is not attached yet, so that clamp is not written back.
        seekbar.setMax(50);

        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Positions at or below 10 move the thumb back to 10 and store 10. Every change is
                // written at once with commit, under the same key read when the dialog opened.
                if (progress <= 10) {
                    seekBar.setProgress(10);
                    progress = 10;
                }
                SharedPreferences.Editor prefs = PreferenceManager
                        .getDefaultSharedPreferences(dialogActivity).edit();
                prefs.putInt("moobilesoftarticlefontsize", progress);
                prefs.commit();
            }
        });
        // OK only closes the dialog; the size was already saved while the slider moved.
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });
        builder.create();
        builder.show();
    }
}
