/*
 * Shows one article with an embedded YouTube player, its text, a like counter, and AdMob and
 * Facebook ad slots. onCreate fills the views from intent extras, starts the player fragment and
 * queues a Volley request for the article's details. The response listener builds an Article,
 * updates the text, category color and counts, and refreshes the menu counter once the menu
 * exists. The menu button submits a like through ArticleSubmitTask when the loaded article allows
 * it, and refreshArticle re-queues the same request. setupAds loads one ad network first by
 * configured priority and falls back to the other on failure.
 */
package com.apps.videos;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.apps.articles.Article;
import com.apps.articles.ArticleCategory;
import com.apps.articles.ArticleListener;
import com.apps.articles.ArticleSubmitTask;
import com.apps.articles.ArticleType;
import com.apps.articles.ArticlesApplication;
import com.apps.util.ServiceLocator;
import com.apps.util.WeatherUtils;
import com.apps.weather.AdNetwork;
import com.apps.weather.AppSettings;
import com.apps.weather.WeatherController;
import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayer.OnInitializedListener;
import com.google.android.youtube.player.YouTubePlayer.Provider;
import com.google.android.youtube.player.YouTubePlayerFragment;
import com.seltevex.weather.romania.R;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for preference changes, player initialization, the menu button click
 * and article refreshes, so all those callbacks share the fields below.
 */
public class CustomYouTubeActivity extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener, OnInitializedListener, OnClickListener, ArticleListener {

    /**
     * Built once in onCreate and kept so refreshArticle can queue the same details request again.
     */
    private JsonArrayRequest articleRequest;
    /**
     * Null until a response element parses fully; onClick and updateCommentsCount check it before
     * use.
     */
    private Article article;
    private int loadCount = 1;
    /**
     * Replaced in onCreate by the ARTICLE_VIDEO extra, which is null if the extra is missing;
     * onInitializationSuccess cues whatever value it holds then.
     */
    private String videoId = "";
    /**
     * Null until onCreateOptionsMenu runs; the response handler checks it because commentsButton,
     * which updateCommentsCount uses, is only found there.
     */
    private Menu optionsMenu;
    private View commentsButton;
    /**
     * Seeded from intent extras so the counter has a value before the response arrives, then
     * overwritten by the response and by the loaded article.
     */
    private int commentsCount = 0;
    private int likesCount = 0;
    private String articleId;

    private TextView articleText;
    private TextView categoryView;

    private AdView smallAd;
    private AdView bigAd;
    private com.facebook.ads.AdView facebookBannerAd;
    private com.facebook.ads.AdView facebookRectAd;
    private boolean facebookAdLoaded = false;
    private boolean admobAdLoaded = false;
    private LinearLayout bannerContainer;
    private LinearLayout rectangleBannerContainer;
    /**
     * Holds the AdMob views; it is hidden when the tutorial has not been shown, and the ad
     * listeners switch it as networks succeed or fail.
     */
    View adViewLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView or the platform throws; this one
        // enables the title-bar progress spinner toggled below.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.fragments_demo);

        setProgressBarIndeterminateVisibility(true);
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.mybackactionbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        YouTubePlayerFragment youTubePlayerFragment = (YouTubePlayerFragment)getFragmentManager().findFragmentById(R.id.youtube_fragment);
        youTubePlayerFragment.initialize("YOUR_YOUTUBE_API_KEY", this);

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.registerOnSharedPreferenceChangeListener(this);
        setProgressBarIndeterminateVisibility(true);
        ServiceLocator serviceLocator = ServiceLocator.instance;
        final AppSettings mainSettings = (AppSettings)serviceLocator.getService(WeatherController.class.getName());

        bigAd = (AdView)findViewById(R.id.adbig);
        smallAd = (AdView)findViewById(R.id.ad);
        adViewLayout = findViewById(R.id.adviewLayout);
        adViewLayout.setBackground(null);

        prefs.registerOnSharedPreferenceChangeListener(this);
        bannerContainer = (LinearLayout)findViewById(R.id.banner_container);
        rectangleBannerContainer = (LinearLayout)findViewById(R.id.rectangle_banner_container);
        // Ads are set up only after the tutorial has been shown; otherwise the AdMob layout is
        // hidden and the Facebook views stay null.
        if (!mainSettings.isTutorialShown() ) {
            adViewLayout.setVisibility(View.GONE);
        } else {
            setupAds();
        }

        Intent intent = getIntent();
        // A missing ARTICLE_ID extra yields "0", which is still sent to the server as the article
        // id.
        articleId = String.valueOf(intent.getIntExtra("ARTICLE_ID",0));
        commentsCount = intent.getIntExtra("COMMENTS_NUMBER",0);
        likesCount = intent.getIntExtra("LIKES_NUMBER",0);
        articleText = (TextView)findViewById(android.support.v4.R.id.text);
        // Font size comes from the shared preference in sp, defaulting to 16;
        // onSharedPreferenceChanged keeps it current afterwards.
        articleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, prefs.getInt("moobilesoftarticlefontsize", 16));
        Typeface type = Typeface.createFromAsset(getAssets(),"RobotoR.ttf");
        articleText.setTypeface(type);
        videoId = intent.getStringExtra("ARTICLE_VIDEO");
        Typeface bold = Typeface.createFromAsset(getAssets(),"RobotoB.ttf");
        TextView country = (TextView)findViewById(R.id.artcile_country);
        country.setTypeface(bold);
        country.setText(intent.getStringExtra("ARTICLE_COUNTRY"));
        categoryView = (TextView)findViewById(R.id.artcile_category);
        categoryView.setText(intent.getStringExtra("ARTICLE_SUBCATEGORY"));
        categoryView.setTypeface(bold);

        // When no user id is stored, the key text itself is sent as the id.
        String userId = prefs.getString("romaniausrid","romaniausrid");
        // The parameters start with "&", so articleDetailsUrl must already carry a query part.
        // getDisplayLanguage gives a localized name such as "English", not a language code; it and
        // the user id are encoded for the query.
        String articleDetailsUrlFormated =((WeatherController)mainSettings).articleDetailsUrl+ "&articleid=" + articleId + "&usrid="+Uri.encode(userId)+"&phonelang="+ Uri.encode(Locale.getDefault().getDisplayLanguage()) + "&lang=RM";
        articleRequest = new JsonArrayRequest(articleDetailsUrlFormated,new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                parseArticles(response);
            }

            public void parseArticles (JSONArray jsonArray) {

                // Each element overwrites article, the counts and the text, so with several
                // elements the last one that parses fully wins. A missing or mistyped key throws
                // JSONException, which is logged and skips that element, though changes made
                // before the failure, such as the category background, remain.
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
                        // A positive commentallowed marks the article disabled, and a positive
                        // likeallowed marks it not visible; onClick reads isVisible to decide
                        // whether a like may be submitted.
                        if (jsonObject.getInt("commentallowed") > 0) {
                            article.setEnabled(false);
                        }
                        if (jsonObject.getInt("likeallowed") > 0) {
                            article.setVisible(false);
                        }
                        // Any field value other than ALERT or DISASTER, including an unknown one,
                        // keeps the FORECAST background.
                        ArticleCategory category = ArticleCategory.FORECAST;
                        if (jsonObject.getString("field").equals("ALERT")) {
                            category = ArticleCategory.ALERT;
                        } else if (jsonObject.getString("field").equals("DISASTER")) {
                            category = ArticleCategory.DISASTER;
                        }
                        categoryView.setBackgroundResource(WeatherUtils.getCategoryBackground(category));
                        article.setLikes(jsonObject.getInt("likes"));
                        // Registers this activity as the article's listener, whose callback here
                        // is refreshArticle.
                        article.addListener(CustomYouTubeActivity.this);
                        CustomYouTubeActivity.this.article = article;
                        commentsCount = jsonObject.getInt("comments");
                        likesCount = jsonObject.getInt("likes");

                        articleText.setText(Html.fromHtml(jsonObject.getString("text")));


                        // commentsButton is null before the menu exists, so the counter is only
                        // touched here once it does; otherwise onCreateOptionsMenu draws it later.
                        if (optionsMenu != null) {
                            updateCommentsCount();
                        }
                    } catch (JSONException e) {
                       e.printStackTrace();
                    }
                }
                // Runs after the loop whatever happened to each element, so the spinner stops even
                // if every element failed or the array was empty.
                setProgressBarIndeterminateVisibility(false);
            }
        },new Response.ErrorListener(){

            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request replaces the text with an error message and stops the spinner;
                // on a first load article stays null, so like clicks do nothing.
                articleText.setText(CustomYouTubeActivity.this.getResources().getString(R.string.problem_with_article));
                setProgressBarIndeterminateVisibility(false);
            }

        });
        ArticlesApplication.getInstance().addToRequestQueue(articleRequest);
	}

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Applies a font-size change at once with the same 16 sp default used in onCreate; other
        // keys are ignored.
        if (key.equals("moobilesoftarticlefontsize")) {
            int fontSize = sharedPreferences.getInt("moobilesoftarticlefontsize",16);
            articleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
        case R.id.change_text_size:
            ServiceLocator serviceLocator = ServiceLocator.instance;
            final AppSettings mainSettings = (AppSettings)serviceLocator.getService(WeatherController.class.getName());
            // The size dialog belongs to the main activity and receives this activity as its
            // context.
            mainSettings.getMainActivity().showTextSizeDialog(this);
            return true;
        case android.R.id.home:
            // Up navigation behaves like Back instead of building a parent stack.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.article_activity_actions, menu);
        optionsMenu = menu;
        // The comments item uses an action view; its inner comments_button is the clickable
        // counter, wired to onClick here.
        commentsButton = MenuItemCompat.getActionView(menu.findItem(
                R.id.com_actions)).findViewById(R.id.comments_button);
        commentsButton.setVisibility(View.VISIBLE);
        commentsButton.setOnClickListener(this);
        updateCommentsCount();
        return true;

    }

    /**
     * Writes likesCount into the comments_count view; when an article is loaded, its comments and
     * likes replace the stored counts first, so the counter follows the latest parse. Needs
     * commentsButton, so it must run only after onCreateOptionsMenu.
     */
    private void updateCommentsCount() {
        TextView likeButton = (TextView)commentsButton.findViewById(R.id.comments_count);
        if (article != null) {
            commentsCount = article.getComments();
            likesCount = article.getLikes();
        }
        likeButton.setText(String.valueOf(likesCount));
        likeButton.setVisibility(View.VISIBLE);
    }

    @Override
	public void onInitializationFailure(Provider provider,
                                        YouTubeInitializationResult result) {
		// YouTube error
		
	}

	@Override
	public void onInitializationSuccess(Provider provider, YouTubePlayer player,
			boolean wasRestored) {
  
		// A restored player keeps its own video and position, so only a fresh player is cued;
		// cueVideo loads the video without starting playback.
		if (!wasRestored) {
			 player.cueVideo(videoId);
        }
		
	}

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate so the preferences stop calling into a destroyed
        // activity.
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void refreshArticle() {
        // Re-sends the same details request; the response handler then rebuilds article and
        // updates the text and counter.
        setProgressBarIndeterminateVisibility(true);
        ArticlesApplication.getInstance().addToRequestQueue(articleRequest);
    }

    @Override
    public void onClick(View view) {
        // Clicks are ignored until an article has loaded; then isVisible decides between
        // submitting a like and showing a not-allowed toast.
        if (view == commentsButton) {
            if (article != null) {
                if (article.isVisible()) {
                    new ArticleSubmitTask(article).execute();
                } else {
                    Toast.makeText(getBaseContext(), getResources().getString(R.string.not_allowed_like),  Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Picks which network loads first for each slot: AdMob when its priority number is strictly
     * lower than Facebook's, Facebook otherwise, ties included. For example, with AdMob at 1 and
     * Facebook at 2 the AdMob banner loads, and only if it fails is its layout hidden and the
     * Facebook banner loaded and shown; the rectangle slot follows the same rule with bigAd.
     */
    private void setupAds() {
        final ServiceLocator serviceLocator = ServiceLocator.instance;
        final AppSettings mainSettings = (AppSettings)serviceLocator.getService(WeatherController.class.getName());
        final AdRequest adRequest = mainSettings.getAdRequest();
        // Both Facebook views are created before branching so either path, primary or fallback,
        // can call loadAd on them.
        facebookBannerAd = new com.facebook.ads.AdView(this,"",AdSize.BANNER_HEIGHT_50);
        facebookRectAd = new com.facebook.ads.AdView(this,"",AdSize.RECTANGLE_HEIGHT_250);

        // In this branch the Facebook banner is loaded only from the AdMob failure callback.
        if (mainSettings.getNetworkPriority(AdNetwork.ADMOB) < mainSettings.getNetworkPriority(AdNetwork.FACEBOOK)) {
            smallAd.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    adViewLayout.setVisibility(View.GONE);
                    facebookBannerAd.loadAd();
                    bannerContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    admobAdLoaded = true;
                }
            });
            smallAd.loadAd(adRequest);
        } else {
            // Facebook first: on error its container is hidden and the AdMob banner loads with a
            // freshly fetched request; on success the AdMob layout is hidden.
            facebookBannerAd.setAdListener(new AbstractAdListener(){
                @Override
                public void onError(Ad ad, AdError error) {
                    super.onError(ad, error);
                    bannerContainer.setVisibility(View.GONE);
                    adViewLayout.setVisibility(View.VISIBLE);
                    final ServiceLocator serviceLocator = ServiceLocator.instance;
                    final AppSettings mainSettings = (AppSettings)serviceLocator.getService(WeatherController.class.getName());
                    final AdRequest adRequest = mainSettings.getAdRequest();
                    smallAd.loadAd(adRequest);
                }
                @Override
                public void onAdLoaded(Ad ad) {
                    super.onAdLoaded(ad);
                    facebookAdLoaded = true;
                    bannerContainer.setVisibility(View.VISIBLE);
                    adViewLayout.setVisibility(View.GONE);
                }
            });
            facebookBannerAd.loadAd();
        }
        // Added on every path so a fallback load fills a view already in the layout.
        bannerContainer.addView(facebookBannerAd);

        if (mainSettings.getNetworkPriority(AdNetwork.ADMOB) < mainSettings.getNetworkPriority(AdNetwork.FACEBOOK)) {
            bigAd.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    // Hides only bigAd, leaving adViewLayout as it is.
                    bigAd.setVisibility(View.GONE);
                    facebookRectAd.loadAd();
                    rectangleBannerContainer.setVisibility(View.VISIBLE);

                }
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    admobAdLoaded = true;
                }
            });
            bigAd.loadAd(adRequest);
        } else {
            // Facebook rectangle first, with bigAd loaded as the fallback on error and hidden when
            // Facebook loads.
            facebookRectAd.setAdListener(new AbstractAdListener() {
                @Override
                public void onError(Ad ad, AdError error) {
                    super.onError(ad, error);
                    rectangleBannerContainer.setVisibility(View.GONE);
                    bigAd.setVisibility(View.VISIBLE);
                    final ServiceLocator serviceLocator = ServiceLocator.instance;
                    final AppSettings mainSettings = (AppSettings)serviceLocator.getService(WeatherController.class.getName());
                    final AdRequest adRequest = mainSettings.getAdRequest();
                    bigAd.loadAd(adRequest);
                }
                @Override
                public void onAdLoaded(Ad ad) {
                    super.onAdLoaded(ad);
                    rectangleBannerContainer.setVisibility(View.VISIBLE);
                    bigAd.setVisibility(View.GONE);
                }
            });
            facebookRectAd.loadAd();
        }
        rectangleBannerContainer.addView(facebookRectAd);
    }
}
