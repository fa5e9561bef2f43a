/*
 * Shows a widget with a slideshow of up to three articles fetched from a server. onCreateView
 * inflates the layout, builds the list URL from the WeatherController service and the device
 * language, and queues a Volley JSON array request. The response listener turns each of the first
 * three JSON objects into an Article and a text slide, then sets the slider's transformer,
 * indicator, animation and interval. A tap on a slide is passed to the WidgetFragment click
 * handler, and the end of a widget animation opens the local news screen through MainActivity.
 */
package com.apps.mainpage.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.apps.articles.Article;
import com.apps.articles.ArticleCategory;
import com.apps.articles.ArticleType;
import com.apps.articles.ArticlesApplication;
import com.apps.mainpage.WidgetFragment;
import com.apps.util.ServiceLocator;
import com.apps.weather.AdEvent;
import com.apps.weather.AppSettings;
import com.apps.weather.WeatherController;
import com.daimajia.slider.library.SliderLayout;
import com.seltevex.MainActivity;
import com.seltevex.MeteoMaroc;
import com.seltevex.weather.romania.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticlesFragment extends WidgetFragment implements com.daimajia.slider.library.SliderTypes.BaseSliderView.OnSliderClickListener {

    private SliderLayout slider;
    private View rootView;
    int currentPosition = 0;
    /**
     * The response listener appends parsed articles here, and nothing in this class clears the
     * list, so each response adds to what earlier ones left.
     */
    private List<Article> articles = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragmenttilearticles, container, false);
        slider = (SliderLayout) rootView.findViewById(R.id.slider);

        // The service registered under WeatherController's class name is typed as AppSettings,
        // then cast to WeatherController below to reach articlesListUrl, so that service must be a
        // WeatherController.
        AppSettings appSettings = ServiceLocator.instance.getService(WeatherController.class.getName());
        // getDisplayLanguage gives the language's display name in the default locale, not a
        // language code, and it is appended to the URL without encoding.
        String lang = Locale.getDefault().getDisplayLanguage();
        String url = ((WeatherController) appSettings).articlesListUrl+"&cat=LOCAL&count=Romania&phonelang="+lang+"&lang=RM";

        JsonArrayRequest articlesReq = new JsonArrayRequest(url,
                new Response.Listener() {

                    @Override
                    public void onResponse(Object response) {

                        parseArticles((JSONArray) response);
                    }

                    public void parseArticles(JSONArray array) {
                        // Exactly three indices are tried. If the array holds fewer, getJSONObject
                        // throws JSONException for the missing ones, and the catch below means
                        // those iterations add no article or slide.
                        for (int i = 0; i < 3; i++) {

                            try {

                                JSONObject obj = array.getJSONObject(i);
                                Article a = new Article();
                                a.setTitle(obj.getString("title"));

                                // Any type other than IMAGE becomes VIDEO. A missing key makes
                                // getString throw, which skips the whole article.
                                if (obj.getString("type").equals("IMAGE"))
                                    a.setType(ArticleType.IMAGE);
                                else
                                    a.setType(ArticleType.VIDEO);

                                // A field value that matches none of the three names falls through
                                // to FORECAST.
                                if (obj.getString("field").equals("ALERT"))
                                    a.setCategory(ArticleCategory.ALERT);
                                else if (obj.getString("field").equals("DISASTER"))
                                    a.setCategory(ArticleCategory.DISASTER);
                                else if (obj.getString("field").equals("NEWS"))
                                    a.setCategory(ArticleCategory.NEWS);
                                else
                                    a.setCategory(ArticleCategory.FORECAST);

                                a.setThumbnail(obj.getString("smallimage"));
                                a.setImageText(obj.getString("imagetext"));
                                a.setImage(obj.getString("image"));
                                a.setShortText(obj.getString("shorttext"));
                                a.setDate(obj.getString("date"));
                                a.setSource(obj.getString("source"));
                                a.setId(obj.getInt("id"));
                                a.setCountry(obj.getString("country"));
                                a.setComments(obj.getInt("comments"));
                                a.setLikes(obj.getInt("likes"));
                                a.setSubcategory(obj.getString("subcategory"));
                                // secondaryimages arrives as one string and is split on
                                // semicolons, so "a.jpg;b.jpg" gives two entries.
                                a.setSecondaryImages(obj.getString("secondaryimages").split(";"));
                                ArticlesFragment.this.articles.add(a);

                                // Each slide shows the title over the thumbnail URL rather than
                                // the full image, and reports clicks back to this fragment.
                                com.daimajia.slider.library.SliderTypes.TextSliderView slide = new com.daimajia.slider.library.SliderTypes.TextSliderView(MeteoMaroc.getAppContext());

                                slide.description(a.getTitle())
                                        .image(a.getThumbnail())
                                        .setOnSliderClickListener(ArticlesFragment.this)
                                        .setScaleType(com.daimajia.slider.library.SliderTypes.BaseSliderView.ScaleType.Fit);

                                //add your extra information
                                slide.bundle(new Bundle());
                                slide.getBundle().putString("extra", a.getTitle());
                                slider.addSlider(slide);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // These settings are applied after the loop on every response, even when
                        // no slide was added. The 5000L duration is in milliseconds, so slides
                        // change every five seconds.
                        slider.setPresetTransformer(SliderLayout.Transformer.Default);
                        slider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Top);
                        slider.setCustomAnimation(new SliderAnimation());
                        slider.setDuration(5000L);

                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The error path only clears the activity's indeterminate progress
                        // indicator and adds no slides. The null check covers a fragment that is
                        // detached by the time the request fails.
                        if (getActivity() != null)
                            getActivity().setProgressBarIndeterminateVisibility(false);
                    }
                });

                ArticlesApplication.getInstance().addToRequestQueue(articlesReq);
        return rootView;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops automatic cycling when the fragment stops; nothing in this class restarts it in
        // onResume.
        slider.stopAutoCycle();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        AppSettings appSettings = ServiceLocator.instance.getService(WeatherController.class.getName());
        // The value returned by getOrder for MAP_MODE_SELECTION is not used here.
        appSettings.getOrder(AdEvent.MAP_MODE_SELECTION);
        MainActivity mainActivity = appSettings.getMainActivity();
        // MainActivity picks the screen by the drawer_news_local_title string and gets no
        // arguments.
        String name = mainActivity.getString(R.string.drawer_news_local_title);
        mainActivity.showFragmentForTitle(name, null);
    }

    @Override
    public void onSliderClick(com.daimajia.slider.library.SliderTypes.BaseSliderView sliderView) {
        // The click is forwarded with rootView as the view, not the slide's own view.
        super.onClick(rootView);
    }

    @Override
    public String getTitle() {
        return "";
    }

}
