/*
 * Keeps parsed forecasts in memory as CityForecast objects keyed by city id and tells listeners
 * about them. Both add methods look the city up, create and store it on first sight, then turn
 * each parsed entry into an HourlyForecast: addHourlyForecast appends every entry to the city's
 * hourly list, while addDailyForecast sorts entries into one DaySchedule per day by hour.
 * Listeners hear of a city only when putCity stores it or when they register; adding data to a
 * known city notifies no one.
 */
package com.apps.weather;

import com.apps.util.WeatherUtils;
import com.apps.managers.Cd;
import com.apps.managers.Datum;
import com.apps.managers.Forecast;
import com.apps.managers.MapData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ForecastRepository implements ForecastSource {

    private Map<Integer, CityForecast> cities = new HashMap<Integer, CityForecast>();
    private ArrayList<ForecastListener> listeners = new ArrayList<ForecastListener>();
    /**
     * getMapData hands out this map itself, not a copy, so changes made by callers are seen here.
     */
    private HashMap<String, MapData> mapDataByName = new HashMap<String, MapData>();

    public HashMap<String, MapData> getMapData() {
        return mapDataByName;
    }

    public CityForecast addHourlyForecast(Forecast forecast) {
        // An existing city is reused, so repeated calls for one id add entries to the same object
        // and only the first call creates and stores it.
        CityForecast cityForecast = cities.get(forecast.getCityid());
        if (cityForecast == null) {
            cityForecast = new CityForecast2();
            cityForecast.setName(forecast.getName());
            cityForecast.setCityId(forecast.getCityid());
            // Float.parseFloat and Double.parseDouble throw on a malformed or null value; since
            // putCity runs only after all of them, a failed parse leaves nothing stored for a new
            // city.
            cityForecast.setPixelX(Float.parseFloat(forecast
                    .getX()));
            cityForecast.setPixelY(Float.parseFloat(forecast
                    .getY()));
            cityForecast.setLatitude(Double.parseDouble(forecast
                    .getLatitude()));
            cityForecast.setLongitude(Double.parseDouble(forecast
                    .getLongitude()));
            cityForecast.setGmtLag(forecast.getGmtlag());
            // Listeners are told here, before any entry is added, so they first see the city with
            // only identity and position.
            putCity(cityForecast.getCityId(), cityForecast);
        }

        for (Datum dayForecast : forecast.getData()) {
            // Each day overwrites the city's sunrise and sunset, so the last day in the data wins.
            cityForecast.setSunrise(dayForecast.getSunrise());
            cityForecast.setSunset(dayForecast.getSunset());

            for (Cd cds : dayForecast.getCds()) {
                HourlyForecast h = new HourlyForecast();
                h.setCondition(WeatherUtils.toCondition(cds.getCd()));
                // Every parseInt or parseFloat here can throw; entries added before the failing
                // one stay on the city.
                h.setTemperature(Integer.parseInt(cds.getTp()));
                h.setDay(dayForecast.getDay());
                h.setWindSpeed(Integer.parseInt(cds.getSp()));
                h.setHumidity(Integer.parseInt(cds.getHm()));
                h.setWindDirection(WeatherUtils.toWindDirection(Integer.parseInt(cds.getDir())));
                h.setRainChance(Integer.parseInt(cds.getP()));
                h.setPrecipitation(Float.parseFloat(cds.getQpf()));
                h.setSummary(cds.getSm());

                // set the daypart
                String conditionCode = cds.getCd();
                // The check is case sensitive and matches anywhere in the code: a code containing
                // the lowercase substring night becomes NIGHT, every other code DAY.
                if (conditionCode.contains("night")) {
                    h.setDayPart(DayPart.NIGHT);
                } else {
                    h.setDayPart(DayPart.DAY);
                }

                // add hourly forecast to the city
                h.setHour(Integer.parseInt(cds.getHr()));
                getCity(forecast.getCityid()).addHourly(h);
            }
        }
        return cityForecast;
    }


    public CityForecast addDailyForecast(Forecast forecast) {
        CityForecast cityForecast = cities.get(forecast.getCityid());
        if (cityForecast == null) {
            cityForecast = new CityForecast2();
            cityForecast.setName(forecast.getName());
            cityForecast.setCityId(forecast.getCityid());
            cityForecast.setPixelX(Float.parseFloat(forecast
                    .getX()));
            cityForecast.setPixelY(Float.parseFloat(forecast
                    .getY()));
            cityForecast.setLatitude(Double.parseDouble(forecast
                    .getLatitude()));
            cityForecast.setLongitude(Double.parseDouble(forecast
                    .getLongitude()));
            cityForecast.setGmtLag(forecast.getGmtlag());
            putCity(cityForecast.getCityId(), cityForecast);
        }

        for (Datum dayForecast : forecast.getData()) {
            DaySchedule daySchedule = new DaySchedule();

            daySchedule.setSunrise(dayForecast.getSunrise());
            daySchedule.setSunset(dayForecast.getSunset());

            for (Cd cds : dayForecast.getCds()) {
                HourlyForecast h = new HourlyForecast();
                h.setCondition(WeatherUtils.toCondition(cds.getCd()));
                h.setTemperature(Integer.parseInt(cds.getTp()));
                h.setDay(dayForecast.getDay());
                h.setWindSpeed(Integer.parseInt(cds.getSp()));
                h.setHumidity(Integer.parseInt(cds.getHm()));
                h.setWindDirection(WeatherUtils.toWindDirection(Integer.parseInt(cds.getDir())));
                h.setRainChance(Integer.parseInt(cds.getP()));
                // Unlike the hourly path, no summary or hour is set here, so these entries keep
                // the defaults "" and 0.
                h.setPrecipitation(Float.parseFloat(cds.getQpf()));

                // set the daypart
                String hour = cds.getHr();
                // Only the exact strings "06", "12", "18" and "00" get a slot: an hour such as "6"
                // or "15" is built but dropped, and a repeated hour replaces the earlier entry.
                if (hour.equalsIgnoreCase("06")) {
                    h.setDayPart(DayPart.MORNING);
                    daySchedule.setSlot(DayPart.MORNING, h);
                } else if (hour.equalsIgnoreCase("00")) {
                    h.setDayPart(DayPart.NIGHT);
                    daySchedule.setSlot(DayPart.NIGHT, h);
                } else if (hour.equalsIgnoreCase("18")) {
                    h.setDayPart(DayPart.EVENING);
                    daySchedule.setSlot(DayPart.EVENING, h);
                } else if (hour.equalsIgnoreCase("12")) {
                    h.setDayPart(DayPart.NOON);
                    daySchedule.setSlot(DayPart.NOON, h);
                }
            }

            // add dayforecast to each day
            getCity(forecast.getCityid()).setDaySchedule(dayForecast.getDay(), dayForecast.getDate(),
                    daySchedule);
        }
        return cityForecast;
    }

    public void putCity(int cityCode,
                        CityForecast cityForecast) {
        // An id already present is replaced, then every listener is told in registration order.
        cities.put(cityCode, cityForecast);
        for (ForecastListener listener : listeners) {
            listener.onForecastChanged(cityForecast);
        }
    }

    @Override
    public Collection<CityForecast> getCities() {
        // Returns the map's live values view: later additions show through it, and its order
        // follows the HashMap, not insertion.
        return cities.values();
    }

    @Override
    public CityForecast getCity(int cityCode) {
        return cities.get(cityCode);
    }

    public void addListener(ForecastListener listener) {
        this.listeners.add(listener);
        // The new listener is replayed every city already stored, so a late registration catches
        // up; registering one listener twice gives duplicate calls.
        for (CityForecast cityForecast : cities.values()) {
            listener.onForecastChanged(cityForecast);
        }
    }
}
