/*
 * Lets the user choose a city for a widget configuration and saves the choice as JSON in the
 * default shared preferences. The city comes either from a text search, whose results fill a list,
 * or from the device location. onCreateView wires the buttons and fires one search at once;
 * searchCities fills cities through Ion and calls onUpdate, which rebuilds the list adapter.
 * Location detection sets cityName from the geocoder or from formatted coordinates, and
 * loadNearbyCities then sets cityId through Volley; once both are known, onUpdate shows the
 * currentLocation row, and tapping it stores the widget. Widget slots are keyed "widget" plus a
 * number, with a "widgetnumber" counter: a new widget takes the counter plus one, while an update
 * rewrites the slot numbered by widget.getUpdateInterval().
 */
package com.apps.cities;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.apps.articles.ArticlesApplication;
import com.apps.helpers.LocationHelper;
import com.apps.location.LocationProvider;
import com.apps.location.LocationProvider.LocationCallback;
import com.apps.mainpage.WidgetConfig;
import com.apps.weather.AppSettings;
import com.apps.weather.MapLocation;
import com.apps.weather.MessageType;
import com.apps.weather.UpdateCallback;
import com.apps.weather.WeatherController;
import com.apps.util.ServiceLocator;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.seltevex.weather.romania.R;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Between onCreateView and onDestroyView the instance is registered with appSettings as an
 * UpdateCallback, so onUpdate can be called by the controller as well as by this class's own
 * network callbacks.
 */
public class SelectCityFragment extends Fragment implements
		OnItemSelectedListener, OnItemClickListener, UpdateCallback{
	View rootView;

	ListView listView;

	/**
	 * Filled by detectLocation and sent with the nearby-city query; both stay 0.0 until a location
	 * arrives.
	 */
	private double latitude;
	private double longitude;
	
	/**
	 * Holds the rows of the last successful search in list order, so a list position indexes it
	 * directly in onItemClick and onItemSelected.
	 */
	private ArrayList<MapLocation> cities = new ArrayList<MapLocation>();	
	private AppSettings appSettings;
	private WidgetConfig widget;
	
	
	/**
	 * When false, a save appends a new widget slot; when true, it rewrites the existing slot.
	 */
	boolean updatingWidget = false;
	/**
	 * cityName "" and cityId -1 mean "not yet known"; onUpdate and the currentLocation click both
	 * act only once both have been replaced.
	 */
	String cityName = "";
	int cityId = -1;
	
	public SelectCityFragment() {
	}

	/**
	 * With updatingWidget false a new widget slot is appended. With true, the slot numbered by
	 * widget.getUpdateInterval() is rewritten. Both are kept in the arguments for a fragment the
	 * system recreates.
	 */
	public SelectCityFragment(WidgetConfig widget, boolean updatingWidget) {
		this.widget = widget;
		this.updatingWidget = updatingWidget;
		Bundle args = new Bundle();
		args.putString("widget", new Gson().toJson(widget));
		args.putBoolean("updatingWidget", updatingWidget);
		setArguments(args);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		rootView = inflater.inflate(R.layout.selectcitylayout, container, false);
		// A fragment recreated through the no-argument constructor has a null widget, so both
		// values are read back from the arguments written by the other constructor; an instance
		// built with that constructor keeps its fields as they are.
		if (widget == null && getArguments() != null) {
			widget = new Gson().fromJson(getArguments().getString("widget"), WidgetConfig.class);
			updatingWidget = getArguments().getBoolean("updatingWidget");
		}
		
		ServiceLocator serviceLocator = ServiceLocator.instance;
		
		// The callback added here is removed in onDestroyView; the two calls must stay paired so
		// the controller holds no destroyed view.
		appSettings = ServiceLocator.getService(WeatherController.class.getName());
		appSettings.addCallback(this);
		
		ImageView searchButton = (ImageView)rootView.findViewById(R.id.searchbutton);
		searchButton.setOnClickListener(new SearchClickListener());
		
		
		// Declared final so the anonymous click listener below can read it.
		final LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE );
		
		final ImageView locationButton = (ImageView)rootView.findViewById(R.id.locationbutton);
		locationButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// don't start listeners if no provider is enabled
		        if(!locationManager.isProviderEnabled( LocationManager.NETWORK_PROVIDER )
		        		&& !locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER )){
					// With neither the network nor the GPS provider enabled, only a toast is shown
					// and no detection starts.
					Toast.makeText(appSettings.getMainActivity().getBaseContext(),  getString(R.string.localisation_service_out_string),
							Toast.LENGTH_SHORT).show();
				}else{
					
					
					final ProgressBar progressBarWeather = (ProgressBar) rootView.findViewById(R.id.location_progressbar);
					progressBarWeather.setVisibility(View.VISIBLE);
					
					// Hiding the button stops a second detection from starting while one is
					// running; onUpdate later hides the progress bar and shows the city instead.
					locationButton.setVisibility(View.GONE);
					detectLocation();
				}
			}
		});
		
		// Stores the detected location as the widget's city
		TextView currentLocation = (TextView)rootView.findViewById(R.id.currentLocation);
		currentLocation.setOnClickListener(new OnClickListener() {
												
												@Override
												public void onClick(View view) {
													// A tap before both the geocoder name and the
													// nearby-city id have arrived does nothing.
													if (!cityName.equals("") && cityId != -1)
													{
														SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
												    	
														Gson gson = new Gson();
											    		SharedPreferences.Editor edit = sharedPref.edit();
											    		
											    		String confirmMessage = getString(R.string.widget_city_name_update);
											    		
											    		if (!updatingWidget)
											    		{
											    			// The slot number is the stored counter plus one,
											    			// for example a counter of 3 gives key "widget4" and
											    			// stores 4 back as the counter; both writes go into
											    			// the same commit.
											    			int widgetsCount = sharedPref.getInt("widgetnumber", 0);
													    	int widgetnumber = widgetsCount + 1;
													    	
													    	widget.setType(widget.getType());
													    	widget.setUpdateInterval(widgetnumber);
													    	widget.setShowPrecipitation(widget.isShowPrecipitation());
													    	// Label and subtitle both take the detected name,
													    	// and the widget id takes the nearby-city id from
													    	// loadNearbyCities.
													    	widget.setSubtitle(cityName);
													    	widget.setLabel(cityName);
													    	widget.setWidgetId(cityId);
													    	
											            	edit.putInt("widgetnumber", widgetnumber);
											            	
											            	String json = gson.toJson(widget);
											        		edit.putString("widget" + widgetnumber, json);
											        		
											        		edit.commit();
											        		
											        		confirmMessage = getString(R.string.widget_added);
											    		}
											    		else{
											    			// The update path reads the JSON already stored in
											    			// the slot and changes only label, subtitle and id,
											    			// so the other stored settings of that widget are
											    			// kept.
											    			WidgetConfig oldWidget = gson.fromJson(sharedPref.getString("widget" + widget.getUpdateInterval(), ""), WidgetConfig.class);
											    			
											    			oldWidget.setLabel(cityName);
											    			oldWidget.setSubtitle(cityName);
											    			oldWidget.setWidgetId(cityId);
											    			
											    			String json = gson.toJson(oldWidget);
											        		edit.putString("widget" + widget.getUpdateInterval(), json);
											        		
											    			
											        		edit.commit();
											    		}
											    		
											    		// In an activity other than the main one, that
											    		// activity is closed; inside the main activity the
											    		// main page is shown again. The confirmation then
											    		// goes to the main activity in both cases.
											    		if (getActivity() != appSettings.getMainActivity())
	    													getActivity().finish();
													    else
													    	appSettings.getMainActivity().showMainPage();
											    		appSettings.getMainActivity().showTemporaryFragment(
											    				getString(R.string.widget_management), confirmMessage, 
											    				MessageType.INFORMATION);
													}
												}
											} );
		
		listView = (ListView)rootView.findViewById(R.id.mylist2);
		listView.setOnItemSelectedListener(this);
		listView.setOnItemClickListener(this);

		// The list starts with an empty adapter and stays empty until the first search returns
		// rows.
		String[] values = new String[] {};
		ListAdapter adapter = new ArrayAdapter<String>(rootView.getContext(),
				android.R.layout.simple_list_item_1, values);
		
		listView.setAdapter(adapter);
		
		
		InputMethodManager imm = (InputMethodManager) rootView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		
		// Runs the search listener once, so text already in the field is searched at once; with an
		// empty field it only hides the keyboard.
		searchButton.callOnClick();	
		
		return rootView;
	}

	@Override
	public void onDestroyView() {
		appSettings.removeCallback(this);
		super.onDestroyView();
	}

	/**
	 * Replaces cities with the lookup results and refreshes the list. On a request error nothing
	 * changes but the search progress bar, which goes away either way.
	 */
	public void searchCities(String cityName){	
		// If encoding fails, the exception is swallowed and url stays empty. The phone's default
		// language is appended as phonelang.
		String url = "";
		try{
			url = WeatherController.cityLookupUrl + URLEncoder.encode(cityName,"UTF-8") 
					+ "&countryid=51&lang=RM&phonelang=" + Locale.getDefault().getLanguage();
		}catch(Exception ex){}
				
		Builders.Any.B req = Ion.with(getContext()).load(
				url);
		
		req.asJsonArray().setCallback(new FutureCallback<JsonArray>() {

			@Override
			public void onCompleted(Exception e, JsonArray result) {
				rootView.findViewById(R.id.search_progressbar).setVisibility(View.GONE);
				if (e == null) {
					
					// Results replace the previous ones. A null or empty result leaves cities
					// empty, and onUpdate then keeps the old adapter, so earlier rows stay visible
					// while clicks on them are ignored by the size checks.
					cities.clear();
					
					if(result != null){
						for(int i = 0; i < result.size(); i++){
							JsonObject o = result.get(i).getAsJsonObject();
							
							o.get("nearby").getAsString();
							
							MapLocation location = new MapLocation();
							// The "nearby" name and the "nearbycityid" number are later saved as
							// the widget's label and widget id.
							location.setShortName(o.get("nearby").getAsString());
							location.setPosition(o.get("nearbycityid").getAsInt());
							
							String cityName = o.get("name").getAsString();
							// The "_RM" name is used only when it is not empty; otherwise the
							// plain "name" is kept. Country name follows the same rule below.
							if (!"".equals(o.get("name_RM").getAsString()))
								cityName = o.get("name_RM").getAsString();
							location.setName(cityName);
							
							String countryName = o.get("countryname").getAsString();
							if (!"".equals(o.get("countryname_RM").getAsString()))
								countryName = o.get("countryname_RM").getAsString();
							
							location.setCountry(countryName);
							// The region field is filled with the postal code.
							location.setRegion(o.get("postal_code").getAsString());
							cities.add(location);
						}
					}
					onUpdate();
				}
			}
		
		});
	}
	

	/**
	 * Reads the search field, starts a request only for non-empty text, and always hides the soft
	 * keyboard afterwards.
	 */
	private class SearchClickListener implements OnClickListener {

		@Override
		public void onClick(View view) {
			
			ImageView searchButton = (ImageView)rootView.findViewById(R.id.searchbutton);
			
			final ProgressBar progressBarWeather = (ProgressBar) rootView.findViewById(R.id.search_progressbar);
			
			EditText edt =(EditText)rootView.findViewById(R.id.citynameedittext);
			String cityName = edt.getText().toString();
			// For empty text no request is made and the progress bar stays as it was.
			if (cityName != null && !"".equals(cityName)){
				progressBarWeather.setVisibility(View.VISIBLE);
				searchCities(cityName);
			}
			
			InputMethodManager imm = (InputMethodManager) rootView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(edt.getWindowToken(), 0);
		}
	}
	
	@Override
	public void onUpdate() {
		// The first block swaps the location progress bar and button for the detected city's name
		// once cityName and cityId are both set; the second block refreshes the search results.
		if(rootView != null){
			ImageView searchButton = (ImageView)rootView.findViewById(R.id.searchbutton);
			searchButton.setVisibility(View.VISIBLE);
			
			if (!cityName.equals("") && cityId != -1)
			{
				final ProgressBar progressBarWeather = (ProgressBar) rootView.findViewById(R.id.location_progressbar);
				final ImageView locationButton = (ImageView)rootView.findViewById(R.id.locationbutton);
				final TextView currentLocation = (TextView)rootView.findViewById(R.id.currentLocation);
				currentLocation.setText(cityName);
				
				progressBarWeather.setVisibility(View.GONE);
				locationButton.setVisibility(View.GONE);
				currentLocation.setVisibility(View.VISIBLE);
			}
		}
		
		// The list is rebuilt only when there are results; each row shows a MapLocation through
		// the adapter's default text conversion.
		if (cities.size() > 0){
			if(rootView != null){
				ImageView searchButton = (ImageView)rootView.findViewById(R.id.searchbutton);
				searchButton.setVisibility(View.VISIBLE);
				
				final ProgressBar progressBarWeather = (ProgressBar) rootView.findViewById(R.id.search_progressbar);
				progressBarWeather.setVisibility(View.INVISIBLE);
			}
			ArrayAdapter<MapLocation> adapter = new ArrayAdapter<MapLocation>(rootView.getContext(),
	                android.R.layout.simple_list_item_1, cities.toArray(new MapLocation[0]));
			
			if(listView != null)
				listView.setAdapter(adapter);
		}
	}

	/**
	 * Saves the tapped search result using the same slot scheme as the currentLocation row, but
	 * with "nearby" as label, the full name as subtitle and the nearby-city id as widget id, then
	 * always closes the hosting activity.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// appSettings is null until onCreateView runs, and an empty cities list means there is no
		// row to read.
		if (appSettings != null && cities.size() > 0){
			MapLocation location = cities.get(position);
			
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
	    	
			Gson gson = new Gson();
    		SharedPreferences.Editor edit = sharedPref.edit();
    		
    		String confirmMessage = getString(R.string.widget_city_name_update);
    		
    		if (!updatingWidget)
    		{
    			int widgetsCount = sharedPref.getInt("widgetnumber", 0);
		    	int widgetnumber = widgetsCount + 1;
		    	
		    	widget.setType(widget.getType());
		    	widget.setUpdateInterval(widgetnumber);
		    	widget.setSubtitle(location.getName());
		    	widget.setLabel(location.getShortName());
		    	widget.setWidgetId(location.getPosition());
		    	
            	edit.putInt("widgetnumber", widgetnumber);
            	
            	String json = gson.toJson(widget);
        		edit.putString("widget" + widgetnumber, json);
        		
        		edit.commit();
        		
        		confirmMessage = getString(R.string.widget_added);
    		}
    		else{
    			WidgetConfig oldWidget = gson.fromJson(sharedPref.getString("widget" + widget.getUpdateInterval(), ""), WidgetConfig.class);
    			
    			oldWidget.setLabel(location.getShortName());
    			oldWidget.setSubtitle(location.getName());
    			oldWidget.setWidgetId(location.getPosition());
    			
    			String json = gson.toJson(oldWidget);
        		edit.putString("widget" + widget.getUpdateInterval(), json);
        		
    			
        		edit.commit();
    		}
			
			// The confirmation is shown in the main activity before the hosting activity is
			// finished.
			appSettings.getMainActivity().showTemporaryFragment(
				getString(R.string.widget_management), confirmMessage, 
				MessageType.INFORMATION);
			getActivity().finish();	
		}
	}
	
	/**
	 * Moving the selection to a row, for example with a keyboard, saves it exactly as a tap would,
	 * including the finish of the activity; this path also writes showPrecipitation back
	 * unchanged.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view,
			int position, long id) {
		if (appSettings != null && cities.size() > 0){
			MapLocation location = cities.get(position);
			
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
	    	
			Gson gson = new Gson();
    		SharedPreferences.Editor edit = sharedPref.edit();
    		
    		String confirmMessage = getString(R.string.widget_city_name_update);
    		
    		if (!updatingWidget)
    		{
    			int widgetsCount = sharedPref.getInt("widgetnumber", 0);
		    	int widgetnumber = widgetsCount + 1;
		    	
		    	widget.setType(widget.getType());
		    	widget.setUpdateInterval(widgetnumber);
		    	widget.setShowPrecipitation(widget.isShowPrecipitation());
		    	widget.setSubtitle(location.getName());
		    	widget.setLabel(location.getShortName());
		    	widget.setWidgetId(location.getPosition());
		    	
            	edit.putInt("widgetnumber", widgetnumber);
            	
            	String json = gson.toJson(widget);
        		edit.putString("widget" + widgetnumber, json);
        		
        		edit.commit();
        		
        		confirmMessage = getString(R.string.widget_added);
    		}
    		else{
    			WidgetConfig oldWidget = gson.fromJson(sharedPref.getString("widget" + widget.getUpdateInterval(), ""), WidgetConfig.class);
    			
    			oldWidget.setLabel(location.getShortName());
    			oldWidget.setSubtitle(location.getName());
    			oldWidget.setWidgetId(location.getPosition());
    			
    			String json = gson.toJson(oldWidget);
        		edit.putString("widget" + widget.getUpdateInterval(), json);
        		
    			
        		edit.commit();
    		}
			
			appSettings.getMainActivity().showTemporaryFragment(
				getString(R.string.widget_management), confirmMessage, 
				MessageType.INFORMATION);
			getActivity().finish();
			
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
	
	/**
	 * First uses the last known network location without waiting; without one, it asks
	 * LocationProvider and does the same work in the callback. cityName becomes the geocoder
	 * locality, or else the coordinates with at most four decimals: 44.43251 and 26.10389 give
	 * "44.4325;26.1039" in a locale with a point as decimal separator.
	 */
	private void detectLocation(){
		LocationHelper locationAddapter = new LocationHelper();
		LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE );
		Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	    if (location != null)
	    {
	    	latitude = location.getLatitude();
        	longitude = location.getLongitude();
	    	
	    	Geocoder gcd = new Geocoder(getContext(), Locale.getDefault());
	    	List<Address> addresses;
	    	try {
	    		// At most one address is requested. An IOException from the geocoder leads to the
	    		// coordinate-based name in the catch block.
	    		addresses = gcd.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
	        
		    	// With no address returned, cityName keeps its previous value, which is "" on
		    	// first use, so the currentLocation row stays hidden.
		    	if (addresses.size() > 0) { 

		    		for (int i = 0; i < addresses.size(); i++)
                	{
                	}
		    		
		    		String cityName = addresses.get(0).getLocality();
	        		
	        		if (cityName != null) {
	        			this.cityName = cityName;
	        		} else {
	        			DecimalFormat df = new DecimalFormat();
	        			df.setMaximumFractionDigits(4);
	        			this.cityName = df.format(location.getLatitude()) + ";" + df.format(location.getLongitude());
	        		}
		    	}
	    	} catch (IOException e) {
	    		DecimalFormat df = new DecimalFormat();
    			df.setMaximumFractionDigits(4);
    			this.cityName = df.format(location.getLatitude()) + ";" + df.format(location.getLongitude());
	    	}
	    	// Must run after cityName, latitude and longitude are set, because it builds its query
	    	// from them.
	    	loadNearbyCities();
	    	
			// This call shows the city only if cityId is already known; the nearby-city response
			// calls onUpdate again once the id arrives.
			onUpdate();
	    } 
		else{
			// Reached only when there is no last known network location.
			LocationProvider locationProvider = new LocationProvider();
			LocationCallback locationCallback = new LocationCallback()
			{

				@Override
				public void onLocationReceived(Location location) {
					latitude = location.getLatitude();
		        	longitude = location.getLongitude();
			    	
			    	Geocoder gcd = new Geocoder(getContext(), Locale.getDefault());
			    	List<Address> addresses;
			    	try {
			    		addresses = gcd.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			        
				    	if (addresses.size() > 0) { 
			        		String cityName = addresses.get(0).getLocality();
			        		
			        		if (cityName != null) {
			        			SelectCityFragment.this.cityName = cityName;
			        		} else {
			        			DecimalFormat df = new DecimalFormat();
			        			df.setMaximumFractionDigits(4);
			        			SelectCityFragment.this.cityName = df.format(location.getLatitude()) + ";" + df.format(location.getLongitude());
			        		}
				    	}
				    	// A geocoder IOException below looks up the nearby city too, by coordinates.
				    	loadNearbyCities();
				    	onUpdate();
			    	} catch (IOException e) {
			    		DecimalFormat df = new DecimalFormat();
	        			df.setMaximumFractionDigits(4);
	        			SelectCityFragment.this.cityName = df.format(location.getLatitude()) + ";" + df.format(location.getLongitude());
				    	loadNearbyCities();
				    	onUpdate();
			    	}
				}
				
			};
			
			locationProvider.requestLocation(getContext(), locationCallback);
		}
	}
	
	/**
	 * Sends cityName and the coordinates to the locations URL through the application's Volley
	 * queue. Each entry's nearbycityid overwrites cityId in turn, so the last entry wins: [12, 7]
	 * leaves 7, and an empty array leaves cityId unchanged. onUpdate then refreshes the view.
	 */
	public void loadNearbyCities(){
		String url_query = "";
		
		try{
			url_query = WeatherController.locationsUrl + URLEncoder.encode(cityName,"UTF-8") 
				+ "&lat="+ latitude + "&long=" + longitude;
        }
        catch(Exception e){e.printStackTrace();}
		
		JsonArrayRequest jsObjRequest = new JsonArrayRequest(url_query,
				new Response.Listener<JSONArray>() {
		        @Override
		        public void onResponse(JSONArray json) {
		        	for(int i = 0; i < json.length(); i++){

		        		JSONObject objCity;

		        		try {
		        			objCity = json.getJSONObject(i);
		        			// An entry without an integer nearbycityid throws JSONException, which
		        			// is printed, and the loop goes on to the next entry.
		        			int cityId = objCity.getInt("nearbycityid");

		        			SelectCityFragment.this.cityId = cityId;
		        		} catch (JSONException e) {e.printStackTrace();}
		        	}

		        	onUpdate();
		        }
		    }, new Response.ErrorListener() {
		        @Override
		        public void onErrorResponse(VolleyError error) {
		        	// Retry the same lookup once
		        	String url_query = "";
		    		
		    		try{
		    			// The retry builds its URL from the field values current at error time.
		    			url_query = WeatherController.locationsUrl + URLEncoder.encode(cityName,"UTF-8") 
		    				+ "&lat="+ latitude + "&long=" + longitude;
		            }
		            catch(Exception e){e.printStackTrace();}
		    		
		    		JsonArrayRequest jsObjRequest = new JsonArrayRequest(url_query,
		    				new Response.Listener<JSONArray>() {
		    		        @Override
		    		        public void onResponse(JSONArray json) {
		    		        	for(int i = 0; i < json.length(); i++){

		    		        		JSONObject objCity;

		    		        		try {
		    		        			objCity = json.getJSONObject(i);
		    		        			int cityId = objCity.getInt("nearbycityid");

		    		        			SelectCityFragment.this.cityId = cityId;
		    		        		} catch (JSONException e) {e.printStackTrace();}
		    		        	}

		    		        	onUpdate();
		    		        }
		    		    }, new Response.ErrorListener() {
		    		        @Override
		    		        public void onErrorResponse(VolleyError error) {
		    		        	
		    		        }
		    		    });
		    		
		    		ArticlesApplication.getInstance().addToRequestQueue(jsObjRequest);
		        }
		    });
		
		// The request runs asynchronously, so this method returns before cityId changes.
		ArticlesApplication.getInstance().addToRequestQueue(jsObjRequest);
	}
	
}
