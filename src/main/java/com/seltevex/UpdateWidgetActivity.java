/*
 * Hosts the city or region picker used to set up a home-screen widget. The extras of the launching
 * intent choose the fragment: a MAP_ADDITIONAL widget type opens region selection, the
 * default-widget flag opens plain city selection, and any other case opens city selection for that
 * widget. The action bar takes the colour of the current day part, worked out from the hour values
 * in the settings.
 */
package com.seltevex;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.apps.cities.CitySelectFragment;
import com.apps.cities.SelectCityFragment;
import com.apps.cities.SelectRegionFragment;
import com.apps.util.PeriodUtils;
import com.apps.util.ServiceLocator;
import com.apps.mainpage.TileType;
import com.apps.mainpage.WidgetConfig;
import com.apps.weather.AppSettings;
import com.apps.weather.DayPart;
import com.apps.weather.WeatherController;
import com.seltevex.weather.romania.R;

public class UpdateWidgetActivity extends AppCompatActivity {
	
	private FragmentManager fragmentManager;
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar's up arrow acts like the back button.
		switch(item.getItemId())
		{
			case android.R.id.home:{
                onBackPressed();
                return true;
            }
			
			default:
				return super.onOptionsItemSelected(item);
		}
		
	}
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    setContentView(R.layout.addwidgetactivitylayout);

        AppSettings settings = (AppSettings) ServiceLocator.getService(WeatherController.class.getName());

        // The day part comes from comparing the current hour with the morning, noon and evening
        // hours stored in the settings.
        DayPart timeOfDay = PeriodUtils.getDayPart(settings.getHour(),settings.getMorningHour(),settings.getNoonHour(), settings.getEveningHour());

        // The colour is set only when an action bar exists and a MainActivity is registered in the
        // settings, since the drawable is fetched through it.
        if(getSupportActionBar() != null && settings != null && settings.getMainActivity() != null) {
            getSupportActionBar().setBackgroundDrawable(settings.getMainActivity().getDrawableCompat(PeriodUtils.colorForPeriod(timeOfDay)));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        fragmentManager = getSupportFragmentManager();
	    
	    // Missing extras give a null type, a widget id of 0 and isMain false. A null type fails
	    // the MAP_ADDITIONAL check and goes to a city picker.
	    String widgetType = getIntent().getStringExtra("KEY_WIDGET_TYPE");
    	int appWidgetId = getIntent().getIntExtra("KEY_WIDGET_ID", 0);
    	boolean isMain = getIntent().getBooleanExtra("KEY_WIDGET_IS_DEFAULT", false);
	    
	    if(TileType.MAP_ADDITIONAL.getKey().equals(widgetType)){
	    	
	    	WidgetConfig wc = new WidgetConfig();
	    	wc.setType( widgetType );
	    	// The widget id is passed through setUpdateInterval, and the non-default city branch
	    	// below does the same.
	    	wc.setUpdateInterval( appWidgetId );
	    	Fragment fragment = new SelectRegionFragment(wc, true);
	    	fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
	    	
	    }else{
	    	
	    	if(isMain){
	    		
	    		Fragment fragment = new CitySelectFragment("");
	        	fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
	    		
	    	}else{
		    	WidgetConfig wc = new WidgetConfig();
		    	wc.setType( widgetType );
		    	wc.setUpdateInterval( appWidgetId );
		    	Fragment fragment = new SelectCityFragment(wc, true);
		    	fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
	    	}
	    }
	    
	}
	
	
}
