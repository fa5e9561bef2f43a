/*
 * Shows one video article on top of BaseVideoActivity, which handles player initialization
 * failures and retries through getPlayerProvider. onCreate tints the action bar by time of day,
 * starts the YouTube fragment, fills text and labels from intent extras and main-activity
 * typefaces, and queues a Volley request for the article details. The response handler builds an
 * Article and updates the text, category color and like count, which the menu shows once it is
 * created. Preference changes resize the text live, and refreshArticle re-queues the same request.
 */
package com.apps.videos;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.apps.articles.Article;
import com.apps.articles.ArticleCategory;
import com.apps.articles.ArticleListener;
import com.apps.articles.ArticleType;
import com.apps.articles.ArticlesApplication;
import com.apps.weather.AppSettings;
import com.apps.weather.DayPart;
import com.apps.weather.WeatherController;
import com.apps.util.PeriodUtils;
import com.apps.util.ServiceLocator;
import com.apps.util.WeatherUtils;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayer.Provider;
import com.google.android.youtube.player.YouTubePlayerFragment;
import com.seltevex.weather.romania.R;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Player initialization results reach onInitializationSuccess here and the failure handling in
 * BaseVideoActivity.
 */
public class VideoActivity extends BaseVideoActivity implements SharedPreferences.OnSharedPreferenceChangeListener, ArticleListener {

    private JsonArrayRequest articleRequest;
    private Article article;
    private int loadCount = 1;
    private String videoId = "";
    private Menu optionsMenu;
    private int commentsCount = 0;
    private int likesCount = 0;
    private String articleId;
    private TextView articleText;
    private TextView categoryView;
    /**
     * Null until onCreateOptionsMenu finds it; updateCommentsCount writes to it, so the response
     * handler checks optionsMenu first.
     */
    private TextView likeButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fragments_demo);

        final AppSettings mainSettings = (AppSettings)com.apps.util.ServiceLocator.getService(WeatherController.class.getName());
        // The current hour is compared against the configured morning, noon and evening hours to
        // pick a DayPart, whose color then backs the action bar when the bar and main activity
        // exist.
        DayPart currentPart = PeriodUtils.getDayPart(mainSettings.getHour(), mainSettings.getMorningHour(),mainSettings.getNoonHour(), mainSettings.getEveningHour());
        if (getActionBar() != null && mainSettings != null && mainSettings.getMainActivity() != null)
            getActionBar().setBackgroundDrawable(mainSettings.getMainActivity().getDrawableCompat(PeriodUtils.colorForPeriod(currentPart)));
        YouTubePlayerFragment youTubePlayerFragment = (YouTubePlayerFragment)getFragmentManager().findFragmentById(R.id.youtube_fragment);
        // If initialization fails with a recoverable error, the base class's dialog result
        // triggers a retry on the fragment returned by getPlayerProvider.
        youTubePlayerFragment.initialize("YOUR_YOUTUBE_API_KEY", this);

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.registerOnSharedPreferenceChangeListener(this);
        setProgressBarIndeterminateVisibility(true);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        Intent intent = getIntent();
        // Counts come from intent extras so the menu can show likes before the response arrives; a
        // missing id extra gives "0".
        articleId = String.valueOf(intent.getIntExtra("ARTICLE_ID", 0));
        commentsCount = intent.getIntExtra("COMMENTS_NUMBER", 0);
        likesCount = intent.getIntExtra("LIKES_NUMBER", 0);
        articleText = (TextView)findViewById(android.support.v4.R.id.text);
        articleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, prefs.getInt("moobilesoftarticlefontsize", 16));
        // Typefaces come from the main activity rather than from assets.
        Typeface type = mainSettings.getMainActivity().getRegularTypeface();
        articleText.setTypeface(type);
        videoId = intent.getStringExtra("ARTICLE_VIDEO");
        Typeface bold = mainSettings.getMainActivity().getBoldTypeface();
        TextView country = (TextView)findViewById(R.id.artcile_country);
        country.setTypeface(bold);
        country.setText(intent.getStringExtra("ARTICLE_COUNTRY"));
        categoryView = (TextView)findViewById(R.id.artcile_category);
        categoryView.setText(intent.getStringExtra("ARTICLE_SUBCATEGORY"));
        categoryView.setTypeface(bold);
        // When no user id is stored, the key text itself is sent as the id.
        String userId = prefs.getString("romaniausrid","romaniausrid");
        String articleDetailsUrlFormated =((WeatherController)mainSettings).articleDetailsUrl+ "&articleid=" + articleId + "&usrid="+userId+"&phonelang="+ Locale.getDefault().getDisplayLanguage() + "&lang=RM";
        articleRequest = new JsonArrayRequest(articleDetailsUrlFormated,new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                parseArticles(response);
            }

            public void parseArticles (JSONArray jsonArray) {

                // Every element overwrites article, the counts and the text, so the last fully
                // parsed element wins; a JSONException logs and skips only that element, keeping
                // any changes already made for it.
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        Article article = new Article();
                        article.setTitle(jsonObject.getString("title"));
                        if (jsonObject.getString("type").equals("IMAGE")) {
                            article.setType(ArticleType.IMAGE);
                        } else {
                            article.setType(ArticleType.VIDEO);
                        }
                        article.setThumbnail(jsonObject.getString("smallimage"));
                        article.setImage(jsonObject.getString("image"));
                        article.setShortText(jsonObject.getString("shorttext"));
                        article.setDate(jsonObject.getString("date"));
                        article.setSource(jsonObject.getString("source"));
                        article.setId(jsonObject.getInt("id"));
                        article.setCountry(jsonObject.getString("country"));
                        article.setComments(jsonObject.getInt("comments"));
                        // Positive flags turn features off: commentallowed sets the article
                        // disabled and likeallowed sets it not visible.
                        if (jsonObject.getInt("commentallowed") > 0) {
                            article.setEnabled(false);
                        }
                        if (jsonObject.getInt("likeallowed") > 0) {
                            article.setVisible(false);
                        }
                        // FORECAST is kept for any field other than ALERT or DISASTER.
                        ArticleCategory category = ArticleCategory.FORECAST;
                        if (jsonObject.getString("field").equals("ALERT")) {
                            category = ArticleCategory.ALERT;
                        } else if (jsonObject.getString("field").equals("DISASTER")) {
                            category = ArticleCategory.DISASTER;
                        }
                        categoryView.setBackgroundResource(WeatherUtils.getCategoryBackground(category));
                        article.setLikes(jsonObject.getInt("likes"));
                        // Registers this activity as an ArticleListener of the article, whose
                        // callback here is refreshArticle.
                        article.addListener(VideoActivity.this);
                        VideoActivity.this.article = article;
                        commentsCount = jsonObject.getInt("comments");
                        likesCount = jsonObject.getInt("likes");

                        articleText.setText(Html.fromHtml(jsonObject.getString("text")));


                        // likeButton only exists after the menu is built; before that,
                        // onCreateOptionsMenu shows the count itself.
                        if (optionsMenu != null) {
                            updateCommentsCount();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Stops the spinner after the loop even if no element parsed.
                setProgressBarIndeterminateVisibility(false);
            }
        },new Response.ErrorListener(){

            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request leaves article unchanged and shows an error message in place of
                // the text.
                articleText.setText(VideoActivity.this.getResources().getString(R.string.problem_with_article));
                setProgressBarIndeterminateVisibility(false);
            }

        });
        ArticlesApplication.getInstance().addToRequestQueue(articleRequest);
	}

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
       // Every item returns true, so unlisted items are reported as handled too; home finishes the
       // activity directly.
       int id = item.getItemId();
        switch (id) {
            case R.id.increase_font_action:
                final AppSettings mainSettings = (AppSettings)com.apps.util.ServiceLocator.getService(WeatherController.class.getName());
                // The size dialog lives on the main activity and gets this activity as its
                // context.
                mainSettings.getMainActivity().showTextSizeDialog(this);
                break;
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    @Override
    public void onInitializationSuccess(Provider provider, YouTubePlayer player,
                                        boolean wasRestored) {

        if (!wasRestored) {
            player.cueVideo(videoId);
        }

    }

    /**
     * Looks up the same player fragment as onCreate each time it is called, for the base class's
     * retry.
     */
    @Override
    protected Provider getPlayerProvider() {
        return (YouTubePlayerFragment)getFragmentManager().findFragmentById(R.id.youtube_fragment);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Stored first so the response handler knows likeButton has been set.
        optionsMenu = menu;
        getMenuInflater().inflate(R.menu.article_activity_actions, menu);
        // The like counter is the likes_notification_text view inside the comments item's action
        // view.
        likeButton = (TextView)menu.findItem(R.id.comments).getActionView().findViewById(R.id.likes_notification_text);
        updateCommentsCount();
        return super.onCreateOptionsMenu(menu);

    }

    /**
     * Shows likes only; commentsCount is kept but not displayed.
     */
    private void updateCommentsCount() {
        likeButton.setText(String.valueOf(likesCount));
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Font-size changes apply at once with the same 16 sp default; other keys are ignored.
        if (key.equals("moobilesoftarticlefontsize")) {
            int fontSize = sharedPreferences.getInt("moobilesoftarticlefontsize",16);
            articleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        }
    }


    @Override
    public void refreshArticle() {
        // Re-sends the same details request, so the response handler rebuilds article and
        // refreshes the text and counter.
        setProgressBarIndeterminateVisibility(true);
        ArticlesApplication.getInstance().addToRequestQueue(articleRequest);
    }
}
