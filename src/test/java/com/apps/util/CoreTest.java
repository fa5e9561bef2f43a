package com.apps.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.apps.managers.Cd;
import com.apps.managers.Datum;
import com.apps.managers.Forecast;
import com.apps.managers.MapData;
import com.apps.repository.CityRepository;
import com.apps.weather.CityForecast;
import com.apps.weather.DayIndex;
import com.apps.weather.DayPart;
import com.apps.weather.ForecastRepository;
import com.apps.weather.HourlyForecast;
import com.apps.weather.WeatherController;
import com.google.gson.Gson;
import com.seltevex.TestApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    @Rule
    public final TestApp app = new TestApp();

    /** The application registers the services the screens look up, under their class names. */
    @Test
    public void applicationRegistersTheServices() {
        assertTrue(ServiceLocator.getService(WeatherController.class.getName()) instanceof WeatherController);
        assertTrue(ServiceLocator.instance.get(ForecastRepository.class.getName()) instanceof ForecastRepository);
        assertTrue(ServiceLocator.INSTANCE.getService(CityRepository.class.getName()) instanceof CityRepository);
    }

    /** The repository builds a city from a forecast answer: its days by index and by date, their slots, and the hours. */
    @Test
    public void repositoryBuildsACityFromForecastAnswers() throws Exception {
        ForecastRepository repository = ServiceLocator.getService(ForecastRepository.class.getName());
        Forecast daily = answer("weatherdata.php?cityid=1044&encrypt=no");
        CityForecast city = repository.addDailyForecast(daily);
        Forecast hourly = answer("weatherhourlydata.php?cityid=1044&encrypt=no");
        repository.addHourlyForecast(hourly);

        assertSame(city, repository.getCity(1044));
        assertEquals(daily.getName(), city.getName());
        assertSame(city.getDaySchedule(DayIndex.DAY_THREE), city.getSlotsForDate(daily.getData().get(2).getDate()));
        DayPart[] parts = {DayPart.MORNING, DayPart.NOON, DayPart.EVENING, DayPart.NIGHT};
        for (int p = 0; p < parts.length; p++) {
            Cd cd = daily.getData().get(2).getCds().get(p);
            assertEquals(Integer.parseInt(cd.getTp()), city.getSlotOf(DayIndex.DAY_THREE, parts[p]).getTemperature());
        }
        int i = 0;
        for (Datum day : hourly.getData()) {
            for (Cd cd : day.getCds()) {
                HourlyForecast hour = city.getHourly().get(i++);
                assertEquals(Integer.parseInt(cd.getHr()), hour.getHour());
                assertEquals(cd.getCd().contains("night") ? DayPart.NIGHT : DayPart.DAY, hour.getDayPart());
            }
        }
        assertEquals(i, city.getHourly().size());
    }

    /** With the morning, noon and evening hours 10, 15 and 20, and the day starting at 4. */
    @Test
    public void dayPartForTheHour() {
        int[] hours = {2, 4, 9, 10, 14, 15, 19, 20, 23};
        DayPart[] parts = {DayPart.NIGHT, DayPart.MORNING, DayPart.MORNING, DayPart.NOON, DayPart.NOON,
                DayPart.EVENING, DayPart.EVENING, DayPart.NIGHT, DayPart.NIGHT};
        for (int i = 0; i < hours.length; i++) {
            assertEquals("hour " + hours[i], parts[i], PeriodUtils.getDayPart(hours[i], 10, 15, 20));
        }
    }

    /** Bucharest (44.43 N, 26.10 E) on 2024-06-21: sunrise 02:31 UT, sunset 18:02 UT (published times). */
    @Test
    public void ephemerisOfAKnownDayAndPlace() {
        Ephemeris ephemeris = new Ephemeris(2024, 6, 21, 0, 0, 0, Math.toRadians(26.10), Math.toRadians(44.43));
        ephemeris.setHorizon(Ephemeris.Horizon.HORIZON_34arcmin);
        ephemeris.compute();
        assertEquals(2 * 60 + 31, minutes(ephemeris.sunRise), 3);
        assertEquals(18 * 60 + 2, minutes(ephemeris.sunSet), 3);
    }

    private static int minutes(double julianDay) {
        int[] fields = Ephemeris.toTimeFields(julianDay);
        assertEquals(21, fields[2]);
        return fields[3] * 60 + fields[4];
    }

    private static Forecast answer(String path) throws Exception {
        try (InputStream in = new URL("http://127.0.0.1:18089/api/" + path).openStream()) {
            return new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), MapData.class).getForecasts().get(0);
        }
    }
}
