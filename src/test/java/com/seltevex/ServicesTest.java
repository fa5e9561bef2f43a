/*
 * Drives the app's background entry points directly under Robolectric: the push listener and token
 * refresh services, ACRA's sender service, the country map data request and the observations XML
 * handler. Each test reads effects, not return values: posted notifications, saved preferences,
 * request lines the local backend recorded, and printed output. The TestApp rule supplies that
 * backend, waits for asynchronous work by running the paused main looper, and fails the test on
 * any uncaught background error. Several tests call launch first so the configuration answer and
 * the service locator's objects exist before the code under test runs.
 */
package com.seltevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.apps.alerts.AlertFragment;
import com.apps.managers.DataManager;
import com.apps.parser.CityXmlHandler;
import com.apps.util.ServiceLocator;
import com.apps.weather.CityForecast;
import com.apps.weather.ForecastRepository;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.acra.ACRA;
import org.acra.config.CoreConfigurationBuilder;
import org.acra.sender.SenderService;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    /**
     * The rule starts the backend once per JVM and turns uncaught errors on other threads into
     * this test's failure, restoring the earlier handler afterwards.
     */
    @Rule
    public final TestApp app = new TestApp();


    /** J39: a push message posts a notification whose tap opens its screen through the splash; a repeat posts nothing; a configuration push saves the servers. */
    @Test
    public void pushMessageNotifiesOnceAndConfigurationSavesTheServers() throws Exception {
        // The built service's onMessageReceived is called directly, so no real push delivery is
        // involved.
        MyFcmListenerService service = Robolectric.buildService(MyFcmListenerService.class).create().get();
        Map<String, String> data = new HashMap<>();
        data.put("title", "Orange code");
        data.put("message", "Strong wind in Constanta");
        data.put("id", "17");
        data.put("date", "2026-12-16");
        // This action is the one the tap intent must carry, and it decides which screen opens.
        data.put("actionname", "OPEN_ALERT_FRAGMENT_ACTION");
        service.onMessageReceived(new RemoteMessage("server", data));

        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // The notification is read back under id 1, not under the message's id 17.
        Notification shown = shadowOf(notifications).getNotification(1);
        assertEquals("Orange code", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // Sending the content intent records the started activity in the shadow application, where
        // nextStarted picks it up.
        shown.contentIntent.send();
        Intent tap = TestApp.nextStarted();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("OPEN_ALERT_FRAGMENT_ACTION", tap.getAction());
        // Passing the tap's action lets the splash forward it to the main activity, as a real tap
        // would.
        MainActivity main = app.launch(tap.getAction());
        app.settle(300);
        assertTrue(TestApp.shown(main) instanceof AlertFragment);

        // Clearing first makes a size of 0 after the repeat prove that the second identical
        // message, with the same id 17, posted nothing.
        notifications.cancelAll();
        service.onMessageReceived(new RemoteMessage("server", data));
        assertEquals(0, shadowOf(notifications).size());

        Map<String, String> configuration = new HashMap<>();
        configuration.put("type", "configuration");
        configuration.put("mainserver", "main.example");
        configuration.put("fallbackserver", "fallback.example");
        // The type key selects the configuration branch: the two servers go to default preferences
        // and no notification is posted.
        service.onMessageReceived(new RemoteMessage("server", configuration));
        assertEquals("main.example", TestApp.prefs().getString("mainserver", null));
        assertEquals("fallback.example", TestApp.prefs().getString("fallbackserver", null));
        assertEquals(0, shadowOf(notifications).size());
    }

    /** J40: a new token is stored, sent to the register address, and the answer's user id is kept. */
    @Test
    public void tokenRefreshRegistersTheToken() {
        app.launch(null);
        // Registration answers asynchronously, so the test polls preferences for the user id
        // instead of reading it right away.
        Robolectric.buildService(MyInstanceIDListenerService.class).create().get().onTokenRefresh();
        String token = FirebaseInstanceId.getInstance().getToken();
        app.waitUntil("the user id", () -> TestApp.prefs().contains("romaniausrid"));

        // The token lives in the "MainActivity" preferences file, opened in private mode 0, not in
        // the default preferences.
        assertEquals(token, RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", 0).getString("fcm_token", null));
        // The backend records each request as method, path and body text, so the token appears as
        // a form field.
        assertTrue(TestApp.backend().received().contains("POST /api/romaniaweather/register.php token=" + token));
        // The user id is an answer value of "u" followed by digits, such as "u42".
        assertTrue(TestApp.prefs().getString("romaniausrid", "").matches("u\\d+"));
    }

    /** J41: ACRA as MeteoMaroc sets it up posts a report to the backend. */
    @Test
    public void crashReportReachesTheBackend() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // ACRA starts once per JVM: start it again for this test's application, keeping the rule's handler.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Clearing the static singleton by reflection is what lets ACRA.init run a second time in
        // the same JVM.
        ReflectionHelpers.setStaticField(ACRA.class, "errorReporterSingleton", null);
        ACRA.init(application);
        Thread.setDefaultUncaughtExceptionHandler(handler);
        // Its start-up thread clears older reports first.
        app.waitUntil("ACRA's start-up", () -> TestApp.prefs().getInt("acra.lastVersionNr", 0) != 0);
        // The extra 200 ms lets any start-up work queued after the version is stored finish before
        // the report below is written.
        app.settle(200);

        // A silent exception stores a report without ending the process.
        ACRA.getErrorReporter().handleSilentException(new IllegalStateException("tile failed"));
        // Robolectric runs no scheduled jobs: the sender's work is run here.
        SenderService sender = Robolectric.buildService(SenderService.class).create().get();
        // These extras match the silent report just stored: the configuration built from this
        // application, silent reports only, approval first.
        Intent work = new Intent()
                .putExtra(SenderService.EXTRA_ACRA_CONFIG, new CoreConfigurationBuilder(application).build())
                .putExtra(SenderService.EXTRA_ONLY_SEND_SILENT_REPORTS, true)
                .putExtra(SenderService.EXTRA_APPROVE_REPORTS_FIRST, true);
        // onHandleWork is not public, so it is called by reflection with its Intent parameter
        // type.
        ReflectionHelpers.callInstanceMethod(sender, "onHandleWork", ClassParameter.from(Intent.class, work));

        // The report arrives as a JSON body, hence the opening brace right after the path.
        assertTrue(TestApp.backend().received().stream()
                .anyMatch(r -> r.startsWith("POST /api/acra/acra.php {") && r.contains("tile failed")));
    }

    /** J42: the country's map data is fetched and its first city printed. */
    @Test
    public void countryMapDataPrintsTheFirstCity() {
        app.launch(null);
        // DataManager prints its result to System.err, so the stream is swapped for a buffer and
        // put back in finally, even on a timeout.
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream err = System.err;
        System.setErr(new PrintStream(printed, true));
        try {
            new DataManager().requestWeatherDataForCountry("Romania");
            app.waitUntil("the map data", () -> printed.toString().contains("GOOOOOT IT"));
        } finally {
            System.setErr(err);
        }
        // The first city of the country's map data is Bucharest.
        assertTrue(printed.toString().contains(" GOOOOOT IT Bucharest"));
        // Only the query's leading parameters are fixed; the trailing "&" allows whatever follows.
        assertTrue(TestApp.backend().received().stream().anyMatch(r -> r.startsWith("GET /api/mapdata.php?country=Romania&method=getAll&format=json&")));
    }

    /** J43: observations are parsed into the repository's city with that id, as the app filled it; the humidity text leaves its GMT offset as it was. */
    @Test
    public void observationsXmlSetsTheRepositoryCity() throws Exception {
        app.launch(null);
        // ServiceLocator keys its objects by class name.
        ForecastRepository repository = ServiceLocator.getService(ForecastRepository.class.getName());
        // Waiting until city 1040 exists and is current ensures the parser updates an object the
        // app already filled instead of creating one.
        app.waitUntil("the favourite city's forecast", () -> repository.getCity(1040) != null && repository.getCity(1040).isCurrent());
        CityForecast city = repository.getCity(1040);
        // Offset and name are captured before parsing so they can be compared afterwards.
        int offset = city.getGmtLag();
        String name = city.getName();
        // The XML city name "Bucuresti" differs from the stored name, which must stay unchanged.
        String xml = "<observations><city name=\"Bucuresti\" id=\"1040\"><observation cd=\"partly_cloudy\" temp=\"7\""
                + " hum=\"81\" time=\"2026-12-16 14:00\" precipitation=\"2\" cdtext=\"Partly cloudy\" pressure=\"1012\""
                + " uv=\"1\" sp=\"14\" dir=\"270\"/></city></observations>";
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.newSAXParser().parse(new InputSource(new StringReader(xml)), new CityXmlHandler());

        // assertSame shows the handler updated the repository's object in place rather than
        // replacing it.
        assertSame(city, repository.getCity(1040));
        // A positive offset makes the following equality meaningful rather than a trivial zero
        // match.
        assertTrue(offset > 0);
        assertEquals(offset, city.getGmtLag());
        assertEquals(name, city.getName());
    }
}
