package com.seltevex;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;

import androidx.test.platform.app.InstrumentationRegistry;

import com.apps.util.ServiceLocator;
import com.apps.weather.WeatherController;
import com.seltevex.backend.WeatherBackend;
import com.seltevex.weather.romania.R;

import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.time.LocalDate;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: the backend stand-in on this machine, waiting for the app's asynchronous
 * work under Robolectric's paused main looper, and errors on background threads turned into test
 * failures (ACRA, the app's crash reporter, would otherwise end the JVM).
 */
public class TestApp implements TestRule {

    private static WeatherBackend backend;
    private final List<Throwable> errors = new CopyOnWriteArrayList<>();

    public static synchronized WeatherBackend backend() {
        if (backend == null) {
            backend = WeatherBackend.start(WeatherBackend.DEFAULT_PORT);
        }
        return backend;
    }

    @Override
    public Statement apply(final Statement base, Description description) {
        return new Statement() {
            @Override
            public void evaluate() throws Throwable {
                backend();
                Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
                Thread.setDefaultUncaughtExceptionHandler((thread, e) -> errors.add(e));
                try {
                    base.evaluate();
                    checkErrors();
                } finally {
                    Thread.setDefaultUncaughtExceptionHandler(previous);
                }
            }
        };
    }

    private void checkErrors() {
        if (!errors.isEmpty()) {
            throw new AssertionError("error on a background thread", errors.get(0));
        }
    }

    /** Runs the main looper and lets real and fake time pass until done, for at most 10 s. */
    public void waitUntil(String what, BooleanSupplier done) {
        long deadline = System.nanoTime() + 10_000_000_000L;
        shadowOf(Looper.getMainLooper()).idle();
        while (!done.getAsBoolean()) {
            checkErrors();
            if (System.nanoTime() > deadline) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** Lets the app's pending work run for this long (on the app's clock, and at least as long in real time). */
    public void settle(long ms) {
        long end = SystemClock.uptimeMillis() + ms;
        waitUntil(ms + " ms", () -> SystemClock.uptimeMillis() >= end);
    }

    public static WeatherController settings() {
        return ServiceLocator.getService(WeatherController.class.getName());
    }

    /**
     * Sets the app's current hour as a configuration answer does, keeping the forecast's first day
     * (the app's day starts at WeatherController.dayStartHour o'clock, the backend's data follows the clock).
     */
    public static void setHour(int hour) {
        LocalDate dayOne = LocalDate.parse(settings().getDate());
        settings().setHour(hour);
        settings().setDate((hour < WeatherController.dayStartHour ? dayOne.plusDays(1) : dayOne).toString());
    }

    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Opens a drawer entry the way a tap does. */
    public void drawer(MainActivity main, int entry) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(entry, 0);
        settle(300);
    }

    /** The screen shown in the main activity's content frame. */
    public static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The next activity the app started, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Starts the app the way the launcher does, with this action (null for the launcher's own),
     * and follows the splash screen to the main activity it starts.
     */
    public MainActivity launch(String action) {
        // A user taps the screen: views are in touch mode, so lists don't select on their own.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class);
        start.setAction(action == null ? Intent.ACTION_MAIN : action);
        Robolectric.buildActivity(SplashActivity.class, start).setup();
        final Intent[] next = new Intent[1];
        // The splash may go on before the configuration answer (the ads stand-ins fail at once);
        // a device gets that answer long before an ad network gives up. Only the answer sets its
        // bigadpriority, "ADMOB", in place of the controller's default "AAFA".
        waitUntil("the splash to start the main activity with the configuration applied",
                () -> (next[0] != null || (next[0] = nextStarted()) != null) && "ADMOB".equals(settings().getCityName()));
        assertNotNull(next[0].getComponent());
        return Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
    }

    /** The system saves the shown screen in the background, ends the process, and later builds the main activity again from that state. */
    public static MainActivity restored(MainActivity main) {
        android.os.Bundle state = new android.os.Bundle();
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(main, state);
        return Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup(state).get();
    }

    /** True once the view shows a downloaded bitmap (an image view without one holds an empty BitmapDrawable). */
    public static boolean showsImage(android.widget.ImageView view) {
        return view.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
                && ((android.graphics.drawable.BitmapDrawable) view.getDrawable()).getBitmap() != null;
    }
}
