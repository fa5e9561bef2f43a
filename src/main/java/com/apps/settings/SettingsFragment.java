/*
 * Builds the settings screen from the preferences resource and titles each entry with its stored
 * value, such as the temperature and wind units. The ads entry is titled from the consent status
 * currently recorded. The fragment then listens for changes in the same preference store,
 * retitling an entry when its value changes and turning the ads choice into a consent status. The
 * ads group is removed when the controller does not report premium.
 */
package com.apps.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.apps.weather.AppSettings;
import com.apps.weather.WeatherController;
import com.apps.util.ServiceLocator;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.seltevex.weather.romania.R;

public class SettingsFragment
        extends PreferenceFragmentCompat
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Kept as fields so the change listener can retitle them after the screen is built.
     */
    Preference temperaturePreference;
    Preference windPreference;
    Preference cityPreference;
    Preference adsPreference;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

        addPreferencesFromResource(R.xml.preferences);

        temperaturePreference = getPreferenceScreen().findPreference("temperature");
        // The title is the label plus the stored unit, such as "Temperature : c". When nothing is
        // stored yet, the default "c" is shown.
        temperaturePreference.setTitle(getResources().getString(R.string.temperature_string) + " : " + getPreferenceScreen().getSharedPreferences().getString("temperature", "c"));

        windPreference = getPreferenceScreen().findPreference("wind");
        windPreference.setTitle(getResources().getString(R.string.wind_string) + " : " + getPreferenceScreen().getSharedPreferences().getString("wind", "kmph"));

        cityPreference = getPreferenceScreen().findPreference("romaniacityname");
        adsPreference = getPreferenceScreen().findPreference("adsproperty");

        // Only PERSONALIZED gets the personalised-ads title; any other status, including an
        // unknown one, gets the other title.
        if (ConsentInformation.getInstance(getActivity()).getConsentStatus().equals(ConsentStatus.PERSONALIZED)) {
            adsPreference.setTitle(getResources().getString(R.string.pads_string));
        } else {

            adsPreference.setTitle(getResources().getString(R.string.npads_string));
        }



        // The listener is registered only after the titles are set, so later changes to these keys
        // update them.
        getPreferenceScreen().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);

        // The same controller registered under WeatherController's class name that the city
        // screens use.
        AppSettings controller = (AppSettings) ServiceLocator.getService(WeatherController.class.getName());

        // The ads settings are only offered when the controller allows them
        if(!controller.isPremium())
        {
            getPreferenceScreen().removePreference(getPreferenceScreen().findPreference("adsproperties"));
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {


        // Changes that arrive while detached are ignored.
        if(!isDetached()) {
            if (key.equals("temperature")) {
                String temperatureName = sharedPreferences.getString("temperature", "c");
                // Reading resources needs an attached activity, so the title is updated only while
                // there is one.
                if(getActivity() != null)
                temperaturePreference.setTitle(getResources().getString(R.string.temperature_string) + " : " + temperatureName);


            } else if (key.equals("romaniacityid")) {
                int romaniacityid = sharedPreferences.getInt("romaniacityid", 1040);

            } else if (key.equals("wind")) {
                String windName = sharedPreferences.getString("wind", "kmph");
                if (getActivity() != null)
                    windPreference.setTitle(getResources().getString(R.string.wind_string) + " : " + windName);
            } else if (key.equals("adsproperty")) {
                // A stored "pads", or no stored value, means personalised ads; any other value
                // means non-personalised.
                String ads = sharedPreferences.getString("adsproperty", "pads");
                if (getActivity() != null) {

                    ConsentInformation consentInformation = ConsentInformation.getInstance(getActivity());
                    if ("pads".equals(ads)) {

                        // The consent status is stored with the consent SDK, and the title then
                        // follows the new choice.
                        consentInformation.setConsentStatus(ConsentStatus.PERSONALIZED);
                        adsPreference.setTitle(getResources().getString(R.string.pads_string));
                    } else {
                        consentInformation.setConsentStatus(ConsentStatus.NON_PERSONALIZED);
                        adsPreference.setTitle(getResources().getString(R.string.npads_string));
                    }
                }
            }

        }
    }

}
