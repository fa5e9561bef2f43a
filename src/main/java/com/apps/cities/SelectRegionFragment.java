/*
 * Lets the user choose a region for a widget configuration from a list grouped by continent, and
 * saves the choice as JSON in the default shared preferences. onCreateView sets an empty
 * CityGroupAdapter and fires the search listener, which fetches the continent list with Ion. The
 * response callback builds one RegionGroup per continent into countries and calls onUpdate, which
 * swaps in a new adapter. A child click stores the region in a widget slot: a new slot numbered
 * "widgetnumber" plus one, or a rewrite of the slot numbered by widget.getUpdateInterval().
 */
package com.apps.cities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.apps.weather.AppSettings;
import com.apps.weather.Continent;
import com.apps.weather.ContinentResponse;
import com.apps.weather.MessageType;
import com.apps.weather.Region;
import com.apps.weather.RegionGroup;
import com.apps.weather.UpdateCallback;
import com.apps.weather.WeatherController;
import com.apps.util.ServiceLocator;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.apps.mainpage.WidgetConfig;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.seltevex.weather.romania.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Registered with appSettings as an UpdateCallback from onCreateView to onDestroyView, so onUpdate
 * can also be called by the controller.
 */
public class SelectRegionFragment extends Fragment implements
OnItemSelectedListener, ExpandableListView.OnItemClickListener, OnChildClickListener, UpdateCallback{
	View rootView;

	ExpandableListView listView;

	/**
	 * Null until the first successful response; group and child positions from the list index into
	 * it.
	 */
	private ArrayList<RegionGroup> countries;	
	private AppSettings appSettings;
	private WidgetConfig widget;
	
	boolean updatingWidget = false;
	/**
	 * Kept as a field and rebuilt on each search.
	 */
	String url = "";
	
	public SelectRegionFragment() {
	}

	/**
	 * The widget and updatingWidget are also kept in the arguments for a fragment the system
	 * recreates.
	 */
	public SelectRegionFragment(WidgetConfig widget, boolean updatingWidget) {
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
		rootView = inflater.inflate(R.layout.selectmaplayout, container, false);
		// A fragment recreated by the system through the no-argument constructor gets its widget
		// and update flag back from the arguments.
		if (widget == null && getArguments() != null) {
			widget = new Gson().fromJson(getArguments().getString("widget"), WidgetConfig.class);
			updatingWidget = getArguments().getBoolean("updatingWidget");
		}
		
		ServiceLocator serviceLocator = ServiceLocator.instance;
		
		appSettings = ServiceLocator.getService(WeatherController.class.getName());
		appSettings.addCallback(this);
		
		ImageView searchButton = (ImageView)rootView.findViewById(R.id.searchbutton);
		searchButton.setOnClickListener(new SearchClickListener());

		listView = (ExpandableListView)rootView.findViewById(R.id.mylist2);
		listView.setOnItemSelectedListener(this);
		
		listView.setOnItemClickListener(this);
		listView.setOnChildClickListener(this);

		// This local list only feeds the empty starting adapter; the countries field stays null
		// until a response arrives.
		ArrayList<RegionGroup> countries = new ArrayList<RegionGroup>();
		
		CityGroupAdapter adapter = new CityGroupAdapter(rootView.getContext(), countries);
		
		listView.setAdapter(adapter);
		
		InputMethodManager imm = (InputMethodManager) rootView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Fires the first fetch at once, since the request does not depend on the typed text.
		searchButton.callOnClick();	
		
		return rootView;
	}

	@Override
	public void onDestroyView() {
		appSettings.removeCallback(this);
		super.onDestroyView();
	}
	
	/**
	 * The query is not used. The full continent and region list is always fetched and grouped by
	 * continent. On error the list is left as it is, and the search progress bar goes away.
	 */
	public void searchCountries(String query){
		try{
			url = WeatherController.mapsUrl + "?lang=&lang=RM&phonelang=" + Locale.getDefault().getLanguage() +
					"&encrypt=no";
		}catch(Exception ex){}
		
		Builders.Any.B req = Ion.with(getContext()).load(
				url);
		
		// Ion parses the response body with Gson into a ContinentResponse.
		req.as(new TypeToken<ContinentResponse>(){}).setCallback(new FutureCallback<ContinentResponse>() {

			@Override
			public void onCompleted(Exception e, ContinentResponse result) {
				rootView.findViewById(R.id.search_progressbar).setVisibility(View.GONE);
				if (e == null) {
					
					// A fresh list replaces the old one; groups follow the continent order of the
					// response, and each group gets its own copy of that continent's regions.
					countries = new ArrayList<RegionGroup>();
					
					for (Continent continent : result.getContinents())
					{
						ArrayList<Region> regions = new ArrayList<Region>();
						for (Region country : continent.getRegions()) {
							regions.add(country);
						}
						RegionGroup countryGroup = new RegionGroup();
						countryGroup.setName(continent.getContinentName());
						countryGroup.setRegions(regions);
						countries.add(countryGroup);
					}
					
					onUpdate();
				}
			}
		
		});
	}
	

	private class SearchClickListener implements OnClickListener {

		@Override
		public void onClick(View view) {
			
			ImageView searchButton = (ImageView)rootView.findViewById(R.id.searchbutton);
			
			final ProgressBar progressBarWeather = (ProgressBar) rootView.findViewById(R.id.search_progressbar);
			// The progress bar is shown and a request sent even when the field is empty.
			progressBarWeather.setVisibility(View.VISIBLE);
			
			EditText edt =(EditText)rootView.findViewById(R.id.citynameedittext);
			
			String cityName = edt.getText().toString();
			
			searchCountries(cityName);
			
			InputMethodManager imm = (InputMethodManager) rootView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(edt.getWindowToken(), 0);
		}
	}
	
	@Override
	public void onUpdate() {
		// The adapter is replaced only when at least one continent arrived, so an empty response
		// keeps the current list.
		if (countries != null && countries.size() > 0){
			if(rootView != null){
				ImageView searchButton = (ImageView)rootView.findViewById(R.id.searchbutton);
				searchButton.setVisibility(View.VISIBLE);
				
				final ProgressBar progressBarWeather = (ProgressBar) rootView.findViewById(R.id.search_progressbar);
				progressBarWeather.setVisibility(View.INVISIBLE);
			}
			CityGroupAdapter adapter = new CityGroupAdapter(rootView.getContext(), countries);
			
			if(listView != null)
				listView.setAdapter(adapter);
		}
	}

	/**
	 * Group row clicks and selections save nothing; only onChildClick stores a region.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		
		
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view,
			int position, long id) {
		
		
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}

	@SuppressLint("CommitPrefEdits")
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		if (appSettings != null && countries.size() > 0){
			Region location = countries.get(groupPosition).getRegions().get(childPosition);
			
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
	    	
			Gson gson = new Gson();
    		SharedPreferences.Editor edit = sharedPref.edit();
    		
    		String confirmMessage = getString(R.string.widget_city_name_update);
    		
    		if (!updatingWidget)
    		{
    			int widgetsCount = sharedPref.getInt("widgetnumber", 0);
		    	// A counter of 0 gives slot "widget1" and stores 1 back as the counter.
		    	int widgetnumber = widgetsCount + 1;
		    	
		    	widget.setType(widget.getType());
		    	widget.setUpdateInterval(widgetnumber);
		    	widget.setSubtitle(location.getName());
		    	widget.setLabel(String.valueOf(location.getId()));
		    	widget.setShowPrecipitation(widget.isShowPrecipitation());
		    	HashMap<String, String> extras = new HashMap<String, String>();
		    	extras.put("country", location.getCountry());
		    	widget.setExtras(extras);
		    	
            	edit.putInt("widgetnumber", widgetnumber);
            	
            	String json = gson.toJson(widget);
        		edit.putString("widget" + widgetnumber, json);
        		
        		widget.setShowPrecipitation(widget.isShowPrecipitation());
        		
        		edit.commit();
        		
        		confirmMessage = getString(R.string.widget_added);
    		}
    		else{
    			WidgetConfig oldWidget = gson.fromJson(sharedPref.getString("widget" + widget.getUpdateInterval(), ""), WidgetConfig.class);
    			// Gson returns null for an empty stored string, so with no saved slot nothing is
    			// written, though the confirmation still shows and the activity still finishes.
    			if (oldWidget != null)
    			{
	    			HashMap<String, String> extras = new HashMap<String, String>();
	    	    	extras.put("country", location.getCountry());
	    	    	oldWidget.setExtras(extras);
	    			oldWidget.setSubtitle(location.getDisplayName());
	    			oldWidget.setLabel(String.valueOf(location.getId()));
	    			
	    			String json = gson.toJson(oldWidget);
	        		edit.putString("widget" + widget.getUpdateInterval(), json);
	        		
	    			
	        		edit.commit();
    			}
    		}
			appSettings.getMainActivity().showTemporaryFragment(
				getString(R.string.widget_management), confirmMessage, 
				MessageType.INFORMATION);
			getActivity().finish();
			
		}
		// Returning false reports the click as not consumed to the ExpandableListView.
		return false;
	}
	
}
