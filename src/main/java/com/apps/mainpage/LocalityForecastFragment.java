/*
 * Shows a seven-day forecast for a single city. onCreateView inflates the layout and gets the
 * forecast source and the settings from the service locator. It then finds the city through the
 * "KEY_CITY_ID" argument and writes each day's label, high and low. When the fragment's animation
 * ends, the main activity is asked to show the weather forecast map screen. The pause and resume
 * overrides only call super.
 */
package com.apps.mainpage;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;

import com.apps.util.ServiceLocator;
import com.apps.util.WeatherUtils;
import com.apps.weather.AppSettings;
import com.apps.weather.CityForecast;
import com.apps.weather.DayIndex;
import com.apps.weather.ForecastRepository;
import com.apps.weather.ForecastSource;
import com.apps.weather.WeatherController;
import com.seltevex.MainActivity;
import com.seltevex.weather.romania.R;

public class LocalityForecastFragment extends BaseWidgetFragment {

	private String title = "";
	protected Handler handler = new Handler();
	private View rootView;

	/**
	 * The city id reaches the fragment only through its arguments. If the fragment is created
	 * without arguments, getArguments returns null and onCreateView throws.
	 */
	public LocalityForecastFragment() {
		// Empty constructor required for fragment subclasses
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment's container adds the returned view itself.
		rootView = inflater.inflate(R.layout.widget_fragment_locality,
				container, false);
		// The object registered under the ForecastRepository class name is used as the
		// ForecastSource. The one under the WeatherController class name is used as AppSettings.
		ForecastSource cityProvider = ServiceLocator.instance
				.getService(ForecastRepository.class.getName());
		AppSettings settings = ServiceLocator.instance
				.getService(WeatherController.class.getName());

		// A missing KEY_CITY_ID makes getInt return 0, which is then looked up like any other id.
		CityForecast city = cityProvider.getCity(getArguments().getInt(
				"KEY_CITY_ID"));

		// For each of the seven days, the day name is cut to its first three characters,
		// upper-cased and localized. A name shorter than three characters throws. getHighTemperature
		// fills max_n and getLowTemperature fills min_n. An unknown city leaves the layout's default
		// texts.
		if (city != null) {
			((TextView) rootView.findViewById(R.id.day1))
					.setText(WeatherUtils.localizeDay(WeatherUtils.getDayName(
							DayIndex.DAY_ONE, settings.getDate())
							.substring(0, 3).toUpperCase(), getResources()));
			((TextView) rootView.findViewById(R.id.max_1)).setText(city
					.getHighTemperature(DayIndex.DAY_ONE) + "\u00B0");
			((TextView) rootView.findViewById(R.id.min_1)).setText(city
					.getLowTemperature(DayIndex.DAY_ONE) + "\u00B0");

			((TextView) rootView.findViewById(R.id.day2))
					.setText(WeatherUtils.localizeDay(WeatherUtils.getDayName(
							DayIndex.DAY_TWO, settings.getDate())
							.substring(0, 3).toUpperCase(), getResources()));
			((TextView) rootView.findViewById(R.id.max_2)).setText(city
					.getHighTemperature(DayIndex.DAY_TWO) + "\u00B0");
			((TextView) rootView.findViewById(R.id.min_2)).setText(city
					.getLowTemperature(DayIndex.DAY_TWO) + "\u00B0");

			((TextView) rootView.findViewById(R.id.day3))
					.setText(WeatherUtils.localizeDay(WeatherUtils.getDayName(
							DayIndex.DAY_THREE, settings.getDate())
							.substring(0, 3).toUpperCase(), getResources()));
			((TextView) rootView.findViewById(R.id.max_3)).setText(city
					.getHighTemperature(DayIndex.DAY_THREE) + "\u00B0");
			((TextView) rootView.findViewById(R.id.min_3)).setText(city
					.getLowTemperature(DayIndex.DAY_THREE) + "\u00B0");

			((TextView) rootView.findViewById(R.id.day4))
					.setText(WeatherUtils.localizeDay(WeatherUtils.getDayName(
							DayIndex.DAY_FOUR, settings.getDate())
							.substring(0, 3).toUpperCase(), getResources()));
			((TextView) rootView.findViewById(R.id.max_4)).setText(city
					.getHighTemperature(DayIndex.DAY_FOUR) + "\u00B0");
			((TextView) rootView.findViewById(R.id.min_4)).setText(city
					.getLowTemperature(DayIndex.DAY_FOUR) + "\u00B0");

			((TextView) rootView.findViewById(R.id.day5))
					.setText(WeatherUtils.localizeDay(WeatherUtils.getDayName(
							DayIndex.DAY_FIVE, settings.getDate())
							.substring(0, 3).toUpperCase(), getResources()));
			((TextView) rootView.findViewById(R.id.max_5)).setText(city
					.getHighTemperature(DayIndex.DAY_FIVE) + "\u00B0");
			((TextView) rootView.findViewById(R.id.min_5)).setText(city
					.getLowTemperature(DayIndex.DAY_FIVE) + "\u00B0");

			((TextView) rootView.findViewById(R.id.day6))
					.setText(WeatherUtils.localizeDay(WeatherUtils.getDayName(
							DayIndex.DAY_SIX, settings.getDate())
							.substring(0, 3).toUpperCase(), getResources()));
			((TextView) rootView.findViewById(R.id.max_6)).setText(city
					.getHighTemperature(DayIndex.DAY_SIX) + "\u00B0");
			((TextView) rootView.findViewById(R.id.min_6)).setText(city
					.getLowTemperature(DayIndex.DAY_SIX) + "\u00B0");

			((TextView) rootView.findViewById(R.id.day7))
					.setText(WeatherUtils.localizeDay(WeatherUtils.getDayName(
							DayIndex.DAY_SEVEN, settings.getDate())
							.substring(0, 3).toUpperCase(), getResources()));
			((TextView) rootView.findViewById(R.id.max_7)).setText(city
					.getHighTemperature(DayIndex.DAY_SEVEN) + "\u00B0");
			((TextView) rootView.findViewById(R.id.min_7)).setText(city
					.getLowTemperature(DayIndex.DAY_SEVEN) + "\u00B0");
		}

		// The view is returned even when the city was not found. In that case its texts come from
		// the layout.
		return rootView;
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// The main activity comes from the settings service, not from getActivity. This keeps the
		// navigation independent of whether the fragment is still attached.
		MainActivity ma = ((AppSettings) ServiceLocator.instance
				.getService(WeatherController.class.getName()))
				.getMainActivity();
		
		// The second argument is passed as null. The target screen is chosen only by its localized
		// title string.
		ma.showFragmentForTitle(ma
				.getString(R.string.drawer_weather_forecast_map_title), null);
		
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public String getSubtitle() {
		// An empty subtitle is returned for every city.
		return "";
	}
}
