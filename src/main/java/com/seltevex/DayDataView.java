/*
 * Refreshes the main screen's city name and the swipeable detailed-day panel whenever AppSettings
 * reports a change. The detail day held in the settings decides whether the panel is shown and
 * which page it scrolls to. Between calls the class keeps the last day part seen for the selected
 * day.
 */
package com.seltevex;

import android.view.View;
import android.widget.TextView;

import com.apps.weather.AppSettings;
import com.apps.weather.DayIndex;
import com.apps.weather.DayPart;
import com.apps.weather.UpdateCallback;
import com.seltevex.weather.romania.R;

import uk.co.jasonfry.android.tools.ui.SwipeView;

/**
 * Refreshes the detailed day panel on each update. settings and rootView are given to the
 * constructor.
 */
public class DayDataView implements UpdateCallback{
	
	/**
	 * Last day part seen for the selected day. It starts as null, so the first update always
	 * counts as a change.
	 */
	private DayPart timeOfDay;
	private AppSettings settings;
	private View rootView;
	
	public DayDataView(AppSettings settings, View rootView){
		this.settings = settings;
		this.rootView = rootView;
	}
	
	@Override
	public void onUpdate(){
		
		settings.getVersion();

        settings.getCity();
        DayIndex today = settings.getDetailDay();
        
        ((TextView) rootView.findViewById(R.id.main_city_name)).setText(settings.getDisplayedCity());

        // NONE hides the whole detail panel. Any other day shows it and scrolls it to that day's
        // page.
        if(!today.equals(DayIndex.NONE)) {
            rootView.findViewById(R.id.detailed_day_data_window).setVisibility(View.VISIBLE);
            SwipeView swipeView = (SwipeView) rootView.findViewById(R.id.detailed_day_data_window);
            swipeView.smoothScrollToPage( getDayIndex(today) );
            swipeView.invalidate();
        } else {

            rootView.findViewById(R.id.detailed_day_data_window).setVisibility(View.GONE);

        }

        settings.getViewFor(settings.getSelectedDay());

	    WindDirection dir = settings.getTracker();
	    dir.equals(WindDirection.NONE);

        // Compared by reference with the stored value, so the block below runs only when the day
        // part changes.
        if( settings.getDayPartFor(settings.getSelectedDay()) != timeOfDay ) {

            timeOfDay = settings.getDayPartFor(settings.getSelectedDay());

            if( timeOfDay.equals( DayPart.NIGHT ) || timeOfDay.equals( DayPart.EVENING ) ) {

            } else {

            }
        }

	}
	
	/**
	 * Maps a day to its zero-based page, for example DAY_THREE to 2. NONE and any unlisted value
	 * fall back to page 0, the same page as DAY_ONE.
	 */
	private int getDayIndex(DayIndex dayIndex){
		
		switch(dayIndex){
		
		case NONE: return 0;
		
		case DAY_ONE: return 0;
		
		case DAY_TWO: return 1; 
		
		case DAY_THREE: return 2;
		
		case DAY_FOUR: return 3;
		
		case DAY_FIVE: return 4;
		
		case DAY_SIX: return 5;
		
		case DAY_SEVEN: return 6;

		default: return 0;
		
		}
		
	}
	
}
