/*
 * Shows one image full screen: the URL and caption come from the ARTICLE_IMAGE and
 * ARTICLE_IMAGE_TEXT extras, and the action bar is tinted by the part of the day derived from the
 * app settings. The menu reuses the article actions, offering the shared text-size dialog and an
 * up arrow that closes the screen.
 */
package com.apps.articles;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.apps.util.PeriodUtils;
import com.apps.util.ServiceLocator;
import com.apps.weather.AppSettings;
import com.apps.weather.DayPart;
import com.apps.weather.WeatherController;
import com.seltevex.weather.romania.R;

public class ImageActivity extends Activity {

    ImageLoader imageLoader = ArticlesApplication.getInstance().getImageLoader();

    private int counter = 1;
    private int index = 0;
    private int allTabs = 0;

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {

        // Handle presses on the action bar items
        switch (item.getItemId()) {

            case R.id.increase_font_action:
                ((AppSettings) ServiceLocator.getService(WeatherController.class.getName()))
                        .getMainActivity().showTextSizeDialog(this);
                break;
            case android.R.id.home:
                finish();
                break;
        }

        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.article_activity_actions, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.image_activity_layout);

        final AppSettings appSettings = (AppSettings) ServiceLocator.getService(WeatherController.class.getName());


        // The current hour is placed among the morning, noon and evening hours to pick a day part,
        // whose color becomes the action bar background.
        DayPart dayPart = PeriodUtils.getDayPart(appSettings.getHour(), appSettings.getMorningHour(), appSettings.getNoonHour(), appSettings.getEveningHour());

        if (getActionBar() != null && appSettings != null && appSettings.getMainActivity() != null) {
            getActionBar().setBackgroundDrawable(appSettings.getMainActivity().getDrawableCompat(PeriodUtils.colorForPeriod(dayPart)));
        }
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // Reads the loader again in case it was not available when the field was initialized.
        if (imageLoader == null) {
            imageLoader = ArticlesApplication.getInstance().getImageLoader();
        }
        final NetworkImageView article_image = (NetworkImageView) findViewById(R.id.articleimage);
        Intent intent = getIntent();

        // A missing or empty URL hides the image view.
        if (intent.getStringExtra("ARTICLE_IMAGE") != null && !"".equals(intent.getStringExtra("ARTICLE_IMAGE"))) {
            article_image.setVisibility(View.VISIBLE);
            article_image.setImageUrl(intent.getStringExtra("ARTICLE_IMAGE"), imageLoader);
        } else {
            article_image.setVisibility(View.GONE);
        }


        // The caption becomes the action bar title; a missing extra gives a null title.
        getActionBar().setTitle(intent.getStringExtra("ARTICLE_IMAGE_TEXT"));

    }

}
