/*
 * Lets the user choose the city whose weather is shown, either by typing a name or by using the
 * device's location. A search sends the text to a lookup service and fills cities, which the list
 * shows. The location button takes a cached or fresh fix, turns it into a locality name or a
 * coordinate string, then asks a second service for the matching city id. Both paths end in
 * onUpdate, which redraws the list and shows the current-location row only once both
 * currentCityName and selectedCityId are known. Picking a list item or that row stores the name
 * and id in the controller and in the default SharedPreferences, then leaves the screen.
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
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.apps.articles.ArticlesApplication;
import com.apps.helpers.LocationHelper;
import com.apps.location.LocationProvider;
import com.apps.repository.CityRepository;
import com.apps.util.ServiceLocator;
import com.apps.weather.AppSettings;
import com.apps.weather.MapLocation;
import com.apps.weather.MessageType;
import com.apps.weather.UpdateCallback;
import com.apps.weather.WeatherController;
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

public class CitySelectFragment extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener,UpdateCallback {

    /**
     * Set in onCreateView; onUpdate skips all view work while it is still null.
     */
    View rootView;

    /**
     * Search text handed in through the constructor, run as soon as the view is created.
     */
    String cityQuery="";
    private AppSettings controller;

    /**
     * The empty string and -1 mean "not known yet"; the current-location row is shown and accepted
     * only when both are set.
     */
    String currentCityName="";
    int selectedCityId=-1;
    /**
     * Coordinates of the last fix, sent with the name in the nearby-city lookup.
     */
    private double latitude;
    private double longitude;
    /**
     * Results of the last successful search; list row i maps to element i, which the item handlers
     * read by index.
     */
    private ArrayList<MapLocation> cities = new ArrayList<>();
    /**
     * Assigned only in the location button handler, just before detection starts.
     */
    ProgressBar progressBar;
    ListView cityListView;
    public CitySelectFragment()
    {
        cityQuery="";
    }

    /**
     * The query is placed in the search box and searched when onCreateView runs.
     */
    public CitySelectFragment(String query)
    {
        cityQuery=query;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.selectcitylayout, container, false);
        ServiceLocator serviceLocator = ServiceLocator.INSTANCE;


        // Controller fetched from the ServiceLocator under WeatherController's class name; every
        // selection handler writes the chosen city through it.
        controller = serviceLocator.getService(WeatherController.class.getName());

        ImageView searchButton = (ImageView) rootView.findViewById(R.id.searchbutton);
        searchButton.setOnClickListener(new SearchClickListener());
        LocationManager manager = (LocationManager) getContext().getSystemService( Context.LOCATION_SERVICE );
        final ImageView locationButton = (ImageView) rootView.findViewById(R.id.locationbutton);



        locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Detection runs only if the network or GPS provider is enabled; with both off a
                // short toast is shown instead.
                if ( !manager.isProviderEnabled( LocationManager.NETWORK_PROVIDER ) && !manager.isProviderEnabled( LocationManager.GPS_PROVIDER )  ) {


                    Toast.makeText(controller.getMainActivity().getBaseContext(), getString(R.string.localisation_service_out_string), Toast.LENGTH_SHORT).show();
                }  else {

                    // The spinner replaces the button until onUpdate sees both a name and an id
                    // and hides it again.
                    progressBar = (ProgressBar) rootView.findViewById(R.id.location_progressbar);
                    progressBar.setVisibility(View.VISIBLE);
                    locationButton.setVisibility(View.GONE);
                    detectLocation();
                }
            }
        });


        TextView currentLocation = (TextView) rootView.findViewById(R.id.currentLocation);

        currentLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Taps are ignored until location detection has produced both the name and the
                // nearby city id.
                if(!currentCityName.equals("") && selectedCityId!=-1)
                {
                    controller.setDisplayedCity(currentCityName);
                    controller.setCityId(selectedCityId);
                    // These two keys are the same ones the list handlers write; commit writes
                    // synchronously, so the values are stored before the screen is left.
                    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(controller.getMainActivity());
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("romaniadisplayedfavoriscity", currentCityName);
                    editor.putInt("romaniacityid", selectedCityId);
                    editor.commit();

                    // When another activity hosts this fragment, that activity is closed; inside
                    // the main activity the main page is shown instead.
                    if(getActivity()!=controller.getMainActivity())
                    {
                        getActivity().finish();
                    }
                    else {
                        controller.getMainActivity().showMainPage();
                    }
                    controller.getMainActivity().showTemporaryFragment(getString(R.string.widget_management),getString(R.string.widget_city_name_update), MessageType.INFORMATION);
                }
            }
        });

        cityListView = (ListView) rootView.findViewById(R.id.mylist2);

        cityListView.setOnItemSelectedListener(this);

        cityListView.setOnItemClickListener(this);

        // An empty adapter leaves the list blank until onUpdate swaps in the search results.
        String[] arr = new String[0];
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(rootView.getContext(), android.R.layout.simple_list_item_1, arr);
        cityListView.setAdapter(adapter);

        InputMethodManager imm = (InputMethodManager) rootView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        // A non-empty query given to the constructor is copied into the box and searched right
        // away.
        if(cityQuery!=null && !"".equals(cityQuery))
        {

            EditText cityNameEditText = (EditText) rootView.findViewById(R.id.citynameedittext);

            cityNameEditText.setText(cityQuery);

            searchCities(cityQuery);
        }

        // Runs SearchClickListener as if tapped: it searches the box text when it is not empty and
        // hides the keyboard.
        searchButton.callOnClick();

        return rootView;
    }

    /**
     * Uses the last cached network fix if there is one, otherwise asks LocationProvider for a new
     * one. Either way it fills currentCityName and then requests the nearby city id.
     */
    private void detectLocation() {

        LocationManager service = (LocationManager) getContext().getSystemService( Context.LOCATION_SERVICE );

        LocationHelper helper=new LocationHelper();

        // The last network fix may be null, for example when no fix has been cached; the else
        // branch then asks for a new one.
        Location location = service.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if(location!=null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();

            Geocoder gcd = new Geocoder(getContext(), Locale.getDefault());
            List<Address> addresses = null;
            try {
                // At most one address is asked for; a geocoder failure raises IOException and
                // takes the coordinate fallback below.
                addresses = gcd.getFromLocation(location.getLatitude(),location.getLongitude(), 1);
                if(addresses.size()>0)
                {

                    for (int i=0; i<addresses.size();i++)
                    {

                    }

                    String city = addresses.get(0).getLocality();
                    if(city!=null) {
                        currentCityName=city;
                    } else  {

                        // No locality known: fall back to the coordinates
                        DecimalFormat decimalFormat = new DecimalFormat();
                        // With at most four fraction digits in a locale using a dot, 44.426767 and
                        // 26.102538 give "44.4268;26.1025".
                        decimalFormat.setMaximumFractionDigits(4);

                        currentCityName=decimalFormat.format(location.getLatitude())+";"+decimalFormat.format(location.getLongitude());
                    }
                }
            } catch (IOException e) {

                DecimalFormat decimalFormat = new DecimalFormat();
                decimalFormat.setMaximumFractionDigits(4);

                currentCityName=decimalFormat.format(location.getLatitude())+";"+decimalFormat.format(location.getLongitude());
            }
            // The id lookup is asynchronous, so this onUpdate still sees the old id; the row
            // appears when handleResponse calls onUpdate again.
            fetchNearbyCityId();

            onUpdate();

        } else {


            // No cached fix: LocationProvider calls back later with a location, and the same
            // naming and lookup steps run there.
            LocationProvider locationProvider = new LocationProvider();
            LocationProvider.LocationCallback locationCallback = new LocationProvider.LocationCallback() {
                @Override
                public void onLocationReceived(Location location) {

                    latitude = location.getLatitude();
                    longitude = location.getLongitude();

                    Geocoder gcd = new Geocoder(getContext(), Locale.getDefault());
                    List<Address> addresses = null;
                    try {
                        addresses = gcd.getFromLocation(location.getLatitude(),location.getLongitude(), 1);

                        // An empty address list leaves currentCityName as it was, and the lookup
                        // still runs with that value.
                        if(addresses.size()>0)
                        {

                            String city = addresses.get(0).getLocality();

                            if(city!=null) {
                                currentCityName=city;
                            } else  {

                                DecimalFormat decimalFormat = new DecimalFormat();
                                decimalFormat.setMaximumFractionDigits(4);

                                currentCityName=decimalFormat.format(location.getLatitude())+";"+decimalFormat.format(location.getLongitude());
                            }

                        }
                        fetchNearbyCityId();

                        onUpdate();

                    } catch (IOException e) {

                        DecimalFormat decimalFormat = new DecimalFormat();
                        decimalFormat.setMaximumFractionDigits(4);

                        currentCityName=decimalFormat.format(location.getLatitude())+";"+decimalFormat.format(location.getLongitude());


                        // The id is then looked up with the coordinates as the name.
                        fetchNearbyCityId();

                        onUpdate();
                    }

                }
            };
            // Returns at once; the callback above does all the work when the location arrives.
            locationProvider.requestLocation(getContext(),locationCallback);

        }

    }

    /**
     * Searches with the box text, showing the search progress bar while it runs, and hides the
     * keyboard.
     */
    private class SearchClickListener implements View.OnClickListener {
        public void onClick(View v) {

            ImageView searchButton = (ImageView) rootView.findViewById(R.id.searchbutton);

            ProgressBar searchProgressBar = (ProgressBar) rootView.findViewById(R.id.search_progressbar);

            EditText cityNameEditText = (EditText) rootView.findViewById(R.id.citynameedittext);

            String query = cityNameEditText.getText().toString();
            // An empty box starts no request, but the keyboard is still hidden below.
            if(query!=null && !"".equals(query))
            {
                searchProgressBar.setVisibility(View.VISIBLE);

                searchCities(query);

            }

            InputMethodManager imm = (InputMethodManager) rootView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

            imm.hideSoftInputFromWindow(cityNameEditText.getWindowToken(), 0);
        }
    }


    public void searchCities(String query) {
        String cityLookupQueryString = "";
        try {
            // The query is URL-encoded as UTF-8, so "Târgu Mureș" becomes "T%C3%A2rgu+Mure%C8%99",
            // followed by fixed country and language parameters and the phone's language code.
            cityLookupQueryString = WeatherController.cityLookupUrl + URLEncoder.encode(query, "UTF-8") + "&countryid=51&lang=" +"RM"+ "&phonelang="+ java.util.Locale.getDefault().getLanguage();

        }catch (Exception e){}



        // Ion sends the request in the background and hands the parsed JSON array to the callback.
        Builders.Any.B cityLookup = Ion.with(getContext()).load(cityLookupQueryString);


        cityLookup.asJsonArray().setCallback(new FutureCallback<JsonArray>() {
            @Override
            public void onCompleted(Exception exception, JsonArray result) {

                // The search progress bar goes away whether the request failed or not.
                rootView.findViewById(R.id.search_progressbar).setVisibility(View.GONE);
                // On failure the list keeps the previous results.
                if (exception != null) {

                    return;
                }

                // Old results are dropped only once a response has arrived, then rebuilt from it.
                cities.clear();

                if(result!=null) {

                    for (int i = 0; i < result.size(); i++) {


                        // Each element must be an object holding the fields read below, all read
                        // as strings except nearbycityid.
                        JsonObject object = result.get(i).getAsJsonObject();


                        MapLocation mapLoc = new MapLocation();
                        String nearby = object.get("nearby").getAsString();
                        mapLoc.setShortName(nearby);
                        // The nearby city id is stored as the location's position; the item
                        // handlers later pass it to setCityId.
                        int id = object.get("nearbycityid").getAsInt();
                        mapLoc.setPosition(id);
                        // Prefer the Romanian name when one is given
                        String name = object.get("name").getAsString();
                        String name_RM = object.get("name_RM").getAsString();
                        if (!"".equals(name_RM))
                            name = object.get("name_RM").getAsString();

                        mapLoc.setName(name);

                        String countryname = object.get("countryname").getAsString();
                        String countryname_RM = object.get("countryname_RM").getAsString();
                        if (!"".equals(countryname_RM))
                            countryname = object.get("countryname_RM").getAsString();

                        mapLoc.setCountry(countryname);

                        // The postal code is kept in the region field.
                        String postal_code = object.get("postal_code").getAsString();

                        mapLoc.setRegion(postal_code);

                        cities.add(mapLoc);
                    }
                }
                // Redraws the list from the rebuilt cities.
                onUpdate();
            }
        });


    }

    public void fetchNearbyCityId()
    {
        String cityLookupQueryString = "";
        try {
            // The query carries the detected name, URL-encoded, plus the coordinates, so a
            // coordinate-string name is sent as well.
            cityLookupQueryString = WeatherController.locationsUrl +URLEncoder.encode(currentCityName, "UTF-8")+ "&lat="+latitude+"&long="+longitude;
        } catch (Exception e) {
            e.printStackTrace();
        }



        // Volley sends this GET through the app's shared request queue; a successful array goes to
        // handleResponse.
        JsonArrayRequest cityLookup = new JsonArrayRequest(cityLookupQueryString, (JSONArray jsonArray) -> {


                    handleResponse(jsonArray);
                },
                (VolleyError error) -> {

                    // Retry the lookup once
                    String cityLookupQueryString1 = "";
                    try {
                        cityLookupQueryString1 = WeatherController.locationsUrl +URLEncoder.encode(currentCityName, "UTF-8")+ "&lat="+latitude+"&long="+longitude;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    // A second failure is ignored, so selectedCityId keeps its earlier value and
                    // the current-location row stays hidden if it was -1.
                    JsonArrayRequest cityLookup1 = new JsonArrayRequest(cityLookupQueryString1, jsonArray -> {


                                handleResponse(jsonArray);
                            },
                            (VolleyError error1) -> {



                            });

                    ArticlesApplication.getInstance().addToRequestQueue(cityLookup1);


                });
        ArticlesApplication.getInstance().addToRequestQueue(cityLookup);
    }

    private void handleResponse(JSONArray jsonArray)
    {
        // Each element overwrites selectedCityId, so the last element that has one wins:
        // [{nearbycityid:12},{nearbycityid:7}] gives 7. An element without it throws JSONException
        // and is skipped, and an empty array changes nothing.
        for (int i = 0; i < jsonArray.length(); i++) {

            try {

                JSONObject jsonObject = jsonArray.getJSONObject(i);
                selectedCityId = jsonObject.getInt("nearbycityid");

            } catch (JSONException e) {

                e.printStackTrace();
            }
        }
        onUpdate();
    }

    @Override
    public void onUpdate()
    {

        // Callbacks can arrive before the view exists; only the view updates are skipped then.
        if(rootView!=null) {

            ImageView searchButton = (ImageView) rootView.findViewById(R.id.searchbutton);
            searchButton.setVisibility(View.VISIBLE);

            // The current-location row replaces the spinner and location button only once both
            // name and id are known.
            if (!currentCityName.equals("") && selectedCityId != -1) {

                ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.location_progressbar);
                ImageView locationButton = (ImageView) rootView.findViewById(R.id.locationbutton);
                TextView currentLocation = (TextView) rootView.findViewById(R.id.currentLocation);
                currentLocation.setText(currentCityName);
                progressBar.setVisibility(View.GONE);
                locationButton.setVisibility(View.GONE);

                currentLocation.setVisibility(View.VISIBLE);
            }

            // A new adapter is built on each call, and ArrayAdapter shows each MapLocation through
            // its toString().
            ArrayAdapter<Object> adapter2 = new ArrayAdapter<Object>(rootView.getContext(), android.R.layout.simple_list_item_1, cities.toArray());

            if (cityListView != null)
                cityListView.setAdapter(adapter2);
        }


        // Runs even when rootView is null and uses the spinner field set by the location button.
        if(!currentCityName.equals("")&&selectedCityId!=-1)
        {

            progressBar.setVisibility(View.GONE);
        }


    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Position i indexes cities directly; with no results nothing happens.
        if (controller != null && cities.size() > 0) {
            MapLocation mapLocation = cities.get(i);

            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(controller.getMainActivity());
            int oldposition = settings.getInt("romaniacityname", 1040);
            String oldcity = settings.getString("romaniadisplayedfavoriscity","Bucharest");

            ServiceLocator serviceLocator = ServiceLocator.INSTANCE;


            // The chosen city is saved in the repository by name and short name before it becomes
            // the displayed city.
            CityRepository cityRepository = serviceLocator.getService(CityRepository.class.getName());

            cityRepository.addCity(mapLocation.getName(), mapLocation.getShortName());

            // The position holds the nearby city id filled in by searchCities.
            controller.setCityId(mapLocation.getPosition());

            controller.setDisplayedCity(mapLocation.getName());

            SharedPreferences.Editor editor = settings.edit();
            editor.putString("romaniadisplayedfavoriscity", mapLocation.getName());
            editor.putInt("romaniacityid", mapLocation.getPosition());
            editor.commit();


            // Unlike onItemClick, selection always shows the main page, never closes the host
            // activity and shows no message.
            controller.getMainActivity().showMainPage();
        }
    }



    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {


        // Same guard and index mapping as onItemSelected.
        if (controller != null && cities.size() > 0) {

            MapLocation mapLocation = cities.get(i);

            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(controller.getMainActivity());
            int oldposition = settings.getInt("romaniacityname", 1040);
            ServiceLocator serviceLocator = ServiceLocator.INSTANCE;


            CityRepository cityRepository = serviceLocator.getService(CityRepository.class.getName());

            cityRepository.addCity(mapLocation.getName(), mapLocation.getShortName());

            controller.setCityId(mapLocation.getPosition());
            controller.setDisplayedCity(mapLocation.getName());

            SharedPreferences.Editor editor = settings.edit();
            editor.putString("romaniadisplayedfavoriscity", mapLocation.getName());
            editor.putInt("romaniacityid", mapLocation.getPosition());
            editor.commit();

            // Leaves the screen the same way as the current-location row: close a separate host
            // activity, or go to the main page inside the main activity.
            if (this.getActivity() != controller.getMainActivity())
                this.getActivity().finish();
            else
                controller.getMainActivity().showMainPage();


            // Tells the user that the city name was updated, whichever way the screen was left.
            controller.getMainActivity().showTemporaryFragment(getString(R.string.widget_management), getString(R.string.widget_city_name_update), MessageType.INFORMATION);
        }


    }


    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
