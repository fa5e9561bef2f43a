/*
 * Before each test, the favourite city id 1041 and a text size of 22 are committed to default
 * preferences, so the app reads them at launch. Tests then reach a screen either through a launch
 * action or through open, which performs a drawer entry and waits until that screen's fragment is
 * shown. Assertions cover texts, typeface, pixel text sizes, downloaded bitmaps, tile configs, the
 * image viewer's intent extras, and backend request counts, including after the main activity is
 * rebuilt from saved state.
 */
package com.seltevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.apps.articles.ImageActivity;
import com.apps.articles.WeatherDetailFragment;
import com.apps.fragments.ArticleFragment;
import com.apps.graphs.GraphsFragment;
import com.apps.mainpage.TableauDeBordView;
import com.apps.mainpage.TileType;
import com.apps.mainpage.TileWidgetView;
import com.apps.mainpage.WidgetConfig;
import com.apps.mainpage.fragments.OneDayForecastFragment;
import com.google.gson.Gson;
import com.seltevex.weather.romania.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.Supplier;

/**
 * The text forecast, graphs, alerts and technical maps screens, with Cluj-Napoca as favourite city and text size 22.
 * The app is mostly started from its notifications' actions, so the screens don't wait for the dashboard's tiles.
 */
@RunWith(RobolectricTestRunner.class)
public class TextScreensTest {

    /**
     * The same preference key the text size slider writes, so the stored 22 sets the screens' text
     * size.
     */
    private static final String SIZE = "moobilesoftarticlefontsize";
    private static final String ALERT = "OPEN_ALERT_FRAGMENT_ACTION";

    @Rule
    public final TestApp app = new TestApp();

    @Before
    public void favouriteCityAndTextSize() {
        // commit writes synchronously, so the values are in place before launch reads them.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("romaniacityid", 1041).putString("romaniadisplayedfavoriscity", "Cluj-Napoca")
                .putInt(SIZE, 22).commit();
    }

    /**
     * Waiting on the fragment's class, rather than a fixed settle, covers screens that take longer
     * to replace the current one.
     */
    private View open(MainActivity main, int entry, Class<?> screen) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(entry, 0);
        app.waitUntil("the screen", () -> screen.isInstance(TestApp.shown(main)));
        return TestApp.shown(main).getView();
    }

    private static TextView text(View screen, int id) {
        return screen.findViewById(id);
    }

    /** J25: the favourite city's text forecast, in the regular font at the stored size. */
    @Test
    public void textForecastOfTheFavouriteCity() {
        MainActivity main = app.launch("OPEN_DETAILED_FORECAST_FRAGMENT_ACTION");
        TextView text = text(TestApp.shown(main).getView(), android.support.v4.R.id.text);
        app.waitUntil("the forecast text", () -> text.getText().length() > 0);
        // The forecast text begins with the favourite city's name taken from preferences.
        assertTrue(text.getText().toString().startsWith("Cluj-Napoca: forecast for seven days"));
        assertEquals(main.getRegularTypeface(), text.getTypeface());
        // The size is compared in pixels: the stored 22 shows as 22.
        assertEquals(22f, text.getTextSize(), 0.01);
    }

    /** J25: after the process ended in the background, the text forecast opened from another city's tile is built again for that city. */
    @Test
    public void textForecastOfATileCityComesBackAfterTheProcessEnds() {
        // One CITY_ONE_DAY tile for Iasi, id 1043, is stored as JSON under widget1, with
        // widgetnumber 1, so the dashboard builds exactly that tile.
        WidgetConfig iasi = new WidgetConfig();
        iasi.setType(TileType.CITY_ONE_DAY.getKey());
        iasi.setWidgetId(1043);
        iasi.setSubtitle("Iasi");
        iasi.setUpdateInterval(1);
        TestApp.prefs().edit().putString("widget1", new Gson().toJson(iasi)).putInt("widgetnumber", 1).commit();
        MainActivity main = app.launch(null);
        // The tile is the first OneDayForecastFragment that has a view, looked up again on each
        // call because it appears asynchronously.
        Supplier<View> tile = () -> main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof OneDayForecastFragment && f.getView() != null).map(Fragment::getView).findFirst().orElse(null);
        // Counting Iasi's text forecast requests from a baseline separates requests made after the
        // tap from earlier ones.
        Supplier<Long> iasiTexts = () -> TestApp.backend().received().stream().filter(r -> r.contains("weatherdetail.php") && r.contains("&city=Iasi&cityid=1043&")).count();
        long before = iasiTexts.get();
        app.waitUntil("the one-day tile", () -> tile.get() != null);
        tile.get().performClick();
        app.waitUntil("Iasi's text forecast", () -> TestApp.shown(main) instanceof WeatherDetailFragment && iasiTexts.get() > before);

        // The rebuilt activity must request Iasi again, one request beyond the tap's, rather than
        // falling back to the favourite city.
        TestApp.restored(main);
        app.waitUntil("Iasi's text forecast again", () -> iasiTexts.get() > before + 1);
    }

    /** J26: the favourite city's seven-day tile; with article ads off, the ad slot of the shown layout is hidden. */
    @Test
    public void graphsShowTheFavouriteCityTile() {
        MainActivity main = app.launch(ALERT);
        // setSoundOn(false) is applied only after the configuration answer has arrived.
        app.waitUntil("the configuration", () -> TestApp.settings().getWidgetCount() == 2);
        TestApp.settings().setSoundOn(false);
        View screen = open(main, R.id.drawer_graphs, GraphsFragment.class);
        // The first child of the TableauDeBordView is the graph tile whose WidgetConfig is
        // checked.
        WidgetConfig tile = ((TileWidgetView) ((TableauDeBordView) screen.findViewById(R.id.vgv)).getChildAt(0)).getTile();
        assertEquals(1041, tile.getWidgetId());
        assertEquals("Cluj-Napoca", tile.getSubtitle());
        assertEquals(TileType.CITY_IMAGE.getKey(), tile.getType());
        assertEquals(View.GONE, screen.findViewById(R.id.adarticle).getVisibility());
    }

    /** J27: the alert text and image at the stored size; a tap on the image opens the image viewer. */
    @Test
    public void alertShowsTextAndImage() {
        View screen = TestApp.shown(app.launch(ALERT)).getView();
        TextView text = text(screen, android.support.v4.R.id.text);
        ImageView image = screen.findViewById(R.id.articleimage);
        // Both the text and the downloaded bitmap load asynchronously, so the wait covers both.
        app.waitUntil("the alert", () -> text.getText().toString().contains("valid") && TestApp.showsImage(image));
        assertEquals(22f, text.getTextSize(), 0.01);
        image.performClick();
        Intent viewer = TestApp.nextStarted();
        assertEquals(ImageActivity.class.getName(), viewer.getComponent().getClassName());
        // The image URL points to an alert PNG under the local backend's images path.
        assertTrue(viewer.getStringExtra("ARTICLE_IMAGE").matches("http://127.0.0.1:18089/images/alert-\\w+\\.png"));
        assertTrue(viewer.getStringExtra("ARTICLE_IMAGE_TEXT").endsWith(" warning areas"));
    }

    /** J28: the four technical maps with their texts, which take the stored size and follow its changes. */
    @Test
    public void technicalMapsFollowTheTextSize() {
        MainActivity main = app.launch(ALERT);
        View screen = open(main, R.id.drawer_technical_map, ArticleFragment.class);
        int[] texts = {R.id.text1, R.id.text2, R.id.text3, R.id.text4};
        int[] images = {R.id.image1, R.id.image2, R.id.image3, R.id.image4};
        String[] names = {"Satellite", "Radar", "Temperature", "Wind"};
        // Each map's bitmap is awaited before its caption, which starts with the map's name, and
        // its size are checked.
        for (int i = 0; i < 4; i++) {
            ImageView image = screen.findViewById(images[i]);
            app.waitUntil("map " + i, () -> TestApp.showsImage(image));
            assertTrue(text(screen, texts[i]).getText().toString().startsWith(names[i]));
            assertEquals(22f, text(screen, texts[i]).getTextSize(), 0.01);
        }
        // The new size applies to the open screen without reopening it, so the screen reacts to
        // the preference change itself.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putInt(SIZE, 18).commit();
        assertEquals(18f, text(screen, R.id.text3).getTextSize(), 0.01);

        // Tapping the second image, the radar map, passes its URL to the image viewer.
        screen.findViewById(R.id.image2).performClick();
        assertTrue(TestApp.nextStarted().getStringExtra("ARTICLE_IMAGE").contains("/images/radar-"));
    }
}
