/*
 * Shows a city search dialog over this activity. Tapping the search button sends the typed name to
 * a lookup URL through Volley, and the JSON array reply is parsed into MapLocation entries kept in
 * cities. onUpdate then hides the progress bar and refills the list. Clicking or selecting a row
 * stores the city in CityRepository, sets it as the current city in AppSettings and the default
 * preferences, and leaves the activity. Dismissing the dialog also leaves, and the activity stays
 * registered as an AppSettings callback from onCreate until onDestroy.
 */
package com.seltevex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ScaleXSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.apps.articles.ArticlesApplication;
import com.apps.repository.CityRepository;
import com.apps.util.ServiceLocator;
import com.apps.weather.AppSettings;
import com.apps.weather.MapLocation;
import com.apps.weather.UpdateCallback;
import com.apps.weather.WeatherController;
import com.seltevex.weather.romania.R;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectCityActivity extends Activity implements
		OnDismissListener, OnItemClickListener, OnItemSelectedListener,
		UpdateCallback {

	/**
	 * Looks up its views through the dialog field, so it works only after onCreate has built the
	 * dialog.
	 */
	private class SearchClickListener implements View.OnClickListener 
	{

		@Override
		public void onClick(View v) 
		{
			ImageView iv = (ImageView) dialog.findViewById(R.id.searchbutton);

			ProgressBar pb = (ProgressBar) dialog
					.findViewById(R.id.search_progressbar);
			pb.setVisibility(View.VISIBLE);
			EditText citynamefield = (EditText) dialog.findViewById(R.id.citynameedittext); 
			Editable text = citynamefield.getText();
			String name = text.toString();
			// An empty name sends no request, so the progress bar is hidden again.
			if (name != null && !"".equals(name)) 
			{
				searchCities(name);
			}
			else
			{
				pb.setVisibility(View.INVISIBLE);
			}
			// The keyboard is hidden whether or not a search was sent.
			InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			mgr.hideSoftInputFromWindow(citynamefield.getWindowToken(), 0);
		}

	}

	/**
	 * Stays null until onCreate builds the dialog; onUpdate checks for null because callbacks can
	 * arrive at other times.
	 */
	Dialog dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// This activity registers as a callback so it receives onUpdate from this service as well
		// as from its own search results, until onDestroy.
		settings = (AppSettings) ServiceLocator.getService(WeatherController.class.getName());
		settings.addCallback(this);
		super.onCreate(savedInstanceState);
		SpannableStringBuilder ssBuilder = new SpannableStringBuilder(getResources().getString(R.string.selectcity_title_string));
		StyleSpan styleSpan = new StyleSpan(Typeface.NORMAL);
		ScaleXSpan tracking = new ScaleXSpan(1);

		// Both spans cover only the first character of the title, range 0 to 1.
		ssBuilder.setSpan(styleSpan, 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		ssBuilder.setSpan(tracking, 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

		dialog = new Dialog(this);

		dialog.setContentView(R.layout.selectcitylayout);
		dialog.setTitle(ssBuilder);
		dialog.setCancelable(true);
		// Closing the dialog by any route ends up in onDismiss, which also closes the activity.
		dialog.setOnDismissListener(this);

		ImageView iv = (ImageView) dialog.findViewById(R.id.searchbutton);

		iv.setOnClickListener(new SearchClickListener());

		this.cityList = (ListView) dialog.findViewById(R.id.mylist2);
		this.cityList.setOnItemSelectedListener(this);
		this.cityList.setOnItemClickListener(this);

		// The list starts empty until the first search result arrives.
		String[] initialItems = new String[0];

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, initialItems);
		this.cityList.setAdapter(adapter);

		dialog.show();
		InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Forces the soft keyboard open so the name can be typed at once; SearchClickListener
		// hides it again.
		mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);


	}


	/**
	 * List row positions index straight into this list, so it must hold exactly what the adapter
	 * shows.
	 */
	private ArrayList<MapLocation> cities = new ArrayList<MapLocation>();
	ListView cityList;
	private AppSettings settings;

	public void searchCities(String city) 
	{
		String url = "";
		try 
		{
			// The name is URL-encoded, so "Cluj Napoca" is sent as "Cluj+Napoca"; if encoding
			// throws, the exception is swallowed and url keeps its initial value.
			url = WeatherController.cityLookupUrl + URLEncoder.encode(city, "UTF-8");
		} 
		catch (Exception e) 
		{
		}
		JsonArrayRequest request = new JsonArrayRequest(url,
				new Response.Listener<JSONArray>() 
				{
					@Override
					public void onResponse(JSONArray json) 
					{
						parseCities(json);
					}
					public void parseCities(JSONArray array) 
					{
						// Cleared first so results from an earlier search do not mix with the new
						// ones.
						cities.clear();
						for (int i = 0; i < array.length(); i++) 
						{
							try 
							{
								// A missing key in one element throws JSONException, which skips
								// that element only; the rest are still added.
								JSONObject object = array.getJSONObject(i);
								String near = object.getString("nearby");
								MapLocation loc = new MapLocation();
								String city = object.getString("nearby");
								loc.setShortName(city);
								// The position field of MapLocation holds the city id here, not a
								// list index.
								int id = object.getInt("nearbycityid"); 
								loc.setPosition(id);
								loc.setName(object.getString("name"));
								loc.setRegion(object.getString("postal_code"));
								// The country name falls back to countryname when countryname_RM
								// is empty.
								loc.setCountry("".equals(object.getString("countryname_RM")) ? object.getString("countryname") : object.getString("countryname_RM"));
								cities.add(loc);  
							}
							catch (JSONException e) 
							{
								e.printStackTrace();
							}

						}
						onUpdate();
					}

				}, new Response.ErrorListener() 
				{
					@Override
					public void onErrorResponse(VolleyError error) 
					{
						// The search failed: stop the progress bar and say so.
						onUpdate();
						// cities is not cleared on error, so the previous results stay in the list
						// after the failure.
						Toast.makeText(SelectCityActivity.this, R.string.serverproblem_string, Toast.LENGTH_LONG).show();
					}
				});

		// Goes through the application's shared request queue; Volley delivers the listener calls
		// on the main thread, where touching the views is allowed.
		ArticlesApplication.getInstance().addToRequestQueue(request);
	}

	@Override
	public void onDismiss(DialogInterface dialog) 
	{
		onBackPressed();
	}

	@Override
	protected void onDestroy() 
	{
		// Unregistering here keeps settings from calling back into a destroyed activity.
		settings.removeCallback(this);
		super.onDestroy();
	}

	@Override
	public void onUpdate() {

		// The rows come from cities, which the search fills.
		if (cities != null) 
		{

			if (dialog != null) 
			{
				ImageView iv = (ImageView) dialog
						.findViewById(R.id.searchbutton);

				iv.setVisibility(View.VISIBLE);
				ProgressBar pb = (ProgressBar) dialog
						.findViewById(R.id.search_progressbar);
				pb.setVisibility(View.INVISIBLE);
			}
			// ArrayAdapter shows each MapLocation through its toString().
			ArrayAdapter<Object> adapter = new ArrayAdapter<Object>(this,
					android.R.layout.simple_list_item_1, cities.toArray());

			if (cityList != null) {
				cityList.setAdapter(adapter);
			}
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// select the city and goback
		MapLocation loc = cities.get(position);
		// The preferences are read through the main activity held by settings.
		SharedPreferences global = PreferenceManager.getDefaultSharedPreferences(settings.getMainActivity());
		String appcityname = global.getString("romaniacityname", "Bucharest");
		String favoriscityname = global.getString("romaniadisplayedfavoriscity","Bucharest");
		
		
		CityRepository cityRepo = (CityRepository)ServiceLocator.getService(CityRepository.class.getName());
		String cityName = loc.getName();
		String region = loc.getShortName();
		// The "nearby" value parsed into shortName is stored as the city's region.
		cityRepo.addCity(cityName, region);
		// The numeric "nearbycityid" of the chosen city is passed as the city id.
		settings.setCityId(loc.getPosition());
		settings.setDisplayedCity(loc.getName());
		SharedPreferences.Editor edit = global.edit();
		edit.putString("romaniadisplayedfavoriscity", loc.getName());
		// The id and displayed name are written together, so both preference keys describe the
		// same city.
		edit.putInt("romaniacityid", loc.getPosition());
		edit.commit();
		onBackPressed();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
	{
		// select the city and goback
		MapLocation loc = cities.get(position);
		SharedPreferences global = PreferenceManager.getDefaultSharedPreferences(settings.getMainActivity());
		int appcityname = global.getInt("romaniacityname", 1040);
		
		
		CityRepository cityRepo = (CityRepository)ServiceLocator.getService(CityRepository.class.getName());
		String cityName = loc.getName();
		String region = loc.getShortName();
		cityRepo.addCity(cityName, region);
		// This handler duplicates onItemSelected, so any change to the chosen-city logic belongs
		// in both.
		settings.setCityId(loc.getPosition());
		settings.setDisplayedCity(loc.getName());
		SharedPreferences.Editor edit = global.edit();
		edit.putString("romaniadisplayedfavoriscity", loc.getName());
		edit.putInt("romaniacityid", loc.getPosition());
		edit.commit();
		onBackPressed();
	}

	/**
	 * Leaving the selection empty changes nothing.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}

}
