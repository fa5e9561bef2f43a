/*
 * Shows the weather detail text for one city, with an ad and a font size the user can change.
 * onCreateView takes the city from the arguments, builds a request URL from its URL-encoded name,
 * id and the device language, and loads a JSON array through Ion whose "text" entries are shown as
 * HTML. The fragment registers as a preference listener when its view is built and unregisters
 * when the view is destroyed, so font-size changes apply while the view exists.
 */
package com.apps.articles;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.apps.util.ServiceLocator;
import com.apps.weather.AppSettings;
import com.apps.weather.MapLocation;
import com.apps.weather.WeatherController;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.seltevex.MainActivity;
import com.seltevex.weather.romania.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public class WeatherDetailFragment extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener {
	
	private MapLocation city;
	public WeatherDetailFragment(MapLocation city) {
		this.city = city;
		// Kept in the arguments too, so a fragment the system builds again shows the same city.
		Bundle args = new Bundle();
		args.putString("city", city.getName());
		args.putInt("cityid", city.getPosition());
		setArguments(args);
	}
	
	/**
	 * The no-argument constructor builds the location from app settings. Its position comes from
	 * getCityId and its name from getDisplayedCity, unless the arguments hold the city.
	 */
	public WeatherDetailFragment() {
		MapLocation city = new MapLocation();
        final ServiceLocator serviceLocator = ServiceLocator.INSTANCE;
        final AppSettings appSettings = (AppSettings)serviceLocator.get(WeatherController.class.getName());
		city.setPosition(appSettings.getCityId());
		city.setName(appSettings.getDisplayedCity());
		this.city = city;
		
	}
	/**
	 * Fetched when the fragment is constructed and fetched again in onCreateView if it was still
	 * null then.
	 */
	ImageLoader imageLoader = ArticlesApplication.getInstance().getImageLoader();
	private TextView contentText;
	private AdView adView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.weatherdetail_layout, container, false);
		// Arguments replace what the constructor set; a missing "cityid" reads as 0.
		if (getArguments() != null) {
			city.setName(getArguments().getString("city"));
			city.setPosition(getArguments().getInt("cityid"));
		}
		getActivity().setProgressBarIndeterminateVisibility(true);
		
        final ServiceLocator serviceLocator = ServiceLocator.INSTANCE;
        final AppSettings appSettings = (AppSettings)serviceLocator.get(WeatherController.class.getName());
		String url = "";
		try {
			// The name is URL-encoded, so "Cluj Napoca" becomes "Cluj+Napoca", and phonelang is
			// the language code such as "ro". UTF-8 is always supported, so the empty URL from the
			// catch path is not expected in practice.
			url = ((WeatherController) appSettings).weatherDetailUrl +"&city="+ URLEncoder.encode(city.getName(), "UTF-8") +"&cityid="+city.getPosition()+"&phonelang="+ Locale.getDefault().getLanguage()+"&lang="+"RM";
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		adView = (AdView)root.findViewById(R.id.adarticle);
        // No ad is requested until the tutorial has been shown; until then its view is hidden.
        if (!appSettings.isTutorialShown()) {            
            adView.setVisibility(View.GONE);
        } else {
            AdRequest adRequest = appSettings.getAdRequest();
            adView.loadAd(adRequest);
        }
		
		
        if(imageLoader == null)
            imageLoader = ArticlesApplication.getInstance().getImageLoader();
		
		NetworkImageView articleImage = (NetworkImageView) root.findViewById(R.id.articleimage);
        contentText = (TextView) root.findViewById(android.support.v4.R.id.text);
        // The host activity must be MainActivity, or the cast throws.
        Typeface face = ((MainActivity) getActivity()).getRegularTypeface();
        contentText.setTypeface(face);
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		preferences.registerOnSharedPreferenceChangeListener(this);
		// The size is in scaled pixels and defaults to 16 when the user has never set it.
		int fontSize = preferences.getInt("moobilesoftarticlefontsize", 16);
		contentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
		// Load the detail text as a JSON array and show its "text" entries
		Ion.with(getContext()).load(url).asJsonArray().setCallback(new com.koushikdutta.async.future.FutureCallback<com.google.gson.JsonArray>() {

			@Override
			public void onCompleted(Exception error, com.google.gson.JsonArray result) {
				 // Each element overwrites the text, so only the last entry stays visible. An
				 // error shows the server problem message; the spinner stops in every case.
				 if(error==null){
					 if(result!=null)
					 for(int i=0;i<result.size();i++){
						 // Each element must be an object with a string "text", or the callback
						 // throws on that element.
						 String text = result.get(i).getAsJsonObject().get("text").getAsString();
				         contentText.setText(Html.fromHtml(text));
					 }
				 } else if(getActivity()!=null)
					 contentText.setText(getActivity().getString(R.string.serverproblem_string));
				 if(getActivity()!=null)
				 getActivity().setProgressBarIndeterminateVisibility(false);
			}
		});
		
		return root;
	}

	@Override
	public void onDestroyView() {
		// Pairs with the registration in onCreateView, so a later change does not reach the text
		// view of a destroyed view.
		PreferenceManager.getDefaultSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroyView();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Only the font-size key is handled; changes to other preferences are ignored.
		if(key.equals("moobilesoftarticlefontsize")){
			int fontSize = sharedPreferences.getInt("moobilesoftarticlefontsize", 16);
	        contentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
		}
	}
}
