package com.apps.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.apps.weather.DayIndex;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Shows the name and the date of a forecast day: the given yyyy-MM-dd date for DAY_ONE, one day
 * later for each following day. On one line in a tile, on two lines elsewhere.
 */
public class CalendarDayView extends TextView {

    private boolean inWidget = true;
    private DayIndex day = DayIndex.DAY_ONE;
    private String date;

    public CalendarDayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setInWidget(boolean inWidget) {
        this.inWidget = inWidget;
        showDay();
    }

    public void setDay(DayIndex day) {
        this.day = day;
        showDay();
    }

    /**
     * The date of the data; the hour it was sent at changes nothing shown.
     */
    public void setDate(String date, int hour) {
        this.date = date;
        showDay();
    }

    private void showDay() {
        if (date == null) {
            return;
        }
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date));
            calendar.add(Calendar.DAY_OF_MONTH, day.ordinal() - DayIndex.DAY_ONE.ordinal());
            setText(new SimpleDateFormat("EEEE", Locale.ENGLISH).format(calendar.getTime()) + (inWidget ? " " : "\n")
                    + new SimpleDateFormat("d MMMM", Locale.ENGLISH).format(calendar.getTime()));
        } catch (ParseException e) {
            setText(date);
        }
    }
}
