/*
 * Shows one article: header and up to four gallery images, country, category and the HTML body,
 * taken partly from the launching intent and partly from a JSON request built from the article id.
 * The Volley response fills an Article, renders two HTML text blocks and refreshes the action-bar
 * badge, and the same request is queued again when the article calls refreshArticle. Banner and
 * rectangle ads each try AdMob or Facebook first by configured priority and fall back to the other
 * network on failure. The activity also follows the stored article font size and turns taps on the
 * comments button into an ArticleSubmitTask.
 */
package com.apps.articles;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.Shape;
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
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.NetworkImageView;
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
import com.seltevex.weather.romania.R;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.jasonfry.android.tools.ui.PageControl;
import uk.co.jasonfry.android.tools.ui.SwipeView;

public class ArticleActivity extends AppCompatActivity implements OnSharedPreferenceChangeListener, OnClickListener, ArticleListener {

    /**
     * Built once in onCreate and reused by refreshArticle, so a refresh repeats the same URL.
     */
    private JsonArrayRequest articleRequest;
    private String imageUrl;
    /**
     * Null until the first successful response; updateCommentsCount and onClick both check for
     * that.
     */
    private Article article;
    private AdView smallAd;
    private AdView bigAd;
    private LinearLayout bottomBannerContainer;
    private View commentsButton;
    private TextView bodyText;
    private String articleId;
    View adLayout;
    private String imageText;
    private String imageUrl1;
    private String imageUrl2;
    private String imageUrl3;
    private String imageUrl4;
    ImageLoader imageLoader = ArticlesApplication.getInstance().getImageLoader();
    private int unusedCounter = 1;
    /**
     * Seeded from intent extras, then replaced from the response and from article each time the
     * badge is updated.
     */
    private int commentsCount = 0;
    private int likesCount = 0;
    private Menu optionsMenu;
    private TextView categoryView;
    private TextView bodyText2;
    private com.facebook.ads.AdView facebookAd;
    private LinearLayout bannerContainer;
    /**
     * Dot size in pixels for the indicator drawables; the page control gets this value scaled by
     * screen density.
     */
    private int indicatorSize = 9;
    private boolean facebookLoaded = false;
    private boolean adLoaded = false;
    private boolean bannerHidden = false;
    private boolean unusedFlag = false;
    private com.facebook.ads.AdView facebookBigAd;
    /**
     * Set when the small AdMob banner loads; hideAdsIfNeeded then hides the big AdMob view.
     */
    private boolean bigAdHidden = false;
    private boolean unusedFlag2 = false;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.article_activity_actions, menu);
        optionsMenu = menu;
        // The comments button lives inside the action view of the com_actions item, so it exists
        // only once the menu is inflated, and updateCommentsCount relies on it.
        commentsButton = MenuItemCompat.getActionView(optionsMenu.findItem(R.id.com_actions)).findViewById(R.id.comments_button);
        commentsButton.setVisibility(View.VISIBLE);
        commentsButton.setOnClickListener(this);
        // Shows the intent's count, or the article's if the response has already arrived.
        updateCommentsCount();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle presses on the action bar items
        switch (item.getItemId()) {

            // The text-size dialog belongs to the main activity found through the ServiceLocator
            // and is shown over this activity.
            case R.id.change_text_size:
                ((AppSettings) ServiceLocator.getService(WeatherController.class.getName()))
                        .getMainActivity().showTextSizeDialog(this);
                return true;

            // The up arrow behaves like the back key.
            case android.R.id.home:
                this.onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.article_layout);

        setProgressBarIndeterminateVisibility(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setTitle("");

        bigAd = (AdView) findViewById(R.id.adbig);
        smallAd = (AdView) findViewById(R.id.ad);

        adLayout = findViewById(R.id.adviewLayout);
        adLayout.setBackground(null);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Registered here and unregistered in onDestroy, so font size changes reach
        // onSharedPreferenceChanged while this screen exists.
        sharedPref.registerOnSharedPreferenceChangeListener(this);

        final AppSettings appSettings = (AppSettings) ServiceLocator.getService(WeatherController.class.getName());

        bannerContainer = (LinearLayout) findViewById(R.id.banner_container);
        bottomBannerContainer = (LinearLayout) findViewById(R.id.rectangle_banner_container);

        // Before the tutorial has been shown, no ad is requested and the AdMob area is hidden;
        // setupAds and the Facebook views are skipped entirely.
        if (!appSettings.isTutorialShown()) {
            adLayout.setVisibility(View.GONE);
        } else {
            setupAds();
        }


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        // imageLoader is read from the application when the activity is constructed; this reads it
        // again in case it was null then.
        if (imageLoader == null) {
            imageLoader = ArticlesApplication.getInstance().getImageLoader();
        }
        final NetworkImageView article_image = (NetworkImageView) findViewById(R.id.articleimage);
        final Intent intent = getIntent();
        imageUrl = intent.getStringExtra("ARTICLE_IMAGE");
        imageText = intent.getStringExtra("ARTICLE_IMAGE_TEXT");

        // The header image shows only for a non-empty ARTICLE_IMAGE extra.
        if (imageUrl != null && !"".equals(imageUrl)) {
            article_image.setVisibility(View.VISIBLE);
            article_image.setImageUrl(imageUrl, imageLoader);
        } else {
            article_image.setVisibility(View.GONE);
        }


        final PageControl pageControl = (PageControl) findViewById(R.id.page_control);
        final SwipeView swipeView = (SwipeView) findViewById(R.id.real_view_switcher);


        final Shape shape1 = new OvalShape();
        shape1.resize(indicatorSize, indicatorSize);
        final Shape shape2 = new OvalShape();
        shape2.resize(indicatorSize, indicatorSize);

        ShapeDrawable activeDrawable = new ShapeDrawable(shape1);
        ShapeDrawable disabledDrawable = new ShapeDrawable(shape2);

        activeDrawable.setBounds(0, 0, indicatorSize, indicatorSize);
        disabledDrawable.setBounds(0, 0, indicatorSize, indicatorSize);

        activeDrawable.setShape(shape1);
        disabledDrawable.setShape(shape2);

        // Orange marks the current page and dark blue the others.
        activeDrawable.getPaint().setColor(Color.rgb(255, 141, 0));
        disabledDrawable.getPaint().setColor(Color.rgb(11, 36, 97));
        // Example: at a density of 2.0 the control gets an indicator size of 18, while the
        // drawables stay 9 by 9.
        pageControl.setIndicatorSize((int) (indicatorSize * getResources().getDisplayMetrics().density));


        // Gallery images arrive as ARTICLE_IMAGE0 to ARTICLE_IMAGE3 and fill articleimage1 to
        // articleimage4; tapping one opens ImageActivity with its URL and the shared caption.
        imageUrl1 = intent.getStringExtra("ARTICLE_IMAGE0");
        if (imageUrl1 != null && !"".equals(imageUrl1)) {
            findViewById(R.id.articleimage1).setVisibility(View.VISIBLE);
            ((NetworkImageView) findViewById(R.id.articleimage1)).setImageUrl(imageUrl1, imageLoader);
            findViewById(R.id.articleimage1).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ArticleActivity.this, ImageActivity.class);
                    intent.putExtra("ARTICLE_IMAGE", imageUrl1);
                    intent.putExtra("ARTICLE_IMAGE_TEXT", imageText);
                    startActivity(intent);
                }
            });
        } else {
            findViewById(R.id.articleimage1).setVisibility(View.GONE);

            // Without a first gallery image, children 1 to 4 of the swipe view are removed and the
            // page indicator is hidden, so only the first page remains.
            swipeView.removeViews(1, 4);
            pageControl.setVisibility(View.GONE);
        }
        imageUrl2 = intent.getStringExtra("ARTICLE_IMAGE1");
        if (imageUrl2 != null && !"".equals(imageUrl2)) {
            findViewById(R.id.articleimage2).setVisibility(View.VISIBLE);
            ((NetworkImageView) findViewById(R.id.articleimage2)).setImageUrl(imageUrl2, imageLoader);
            findViewById(R.id.articleimage2).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ArticleActivity.this, ImageActivity.class);
                    intent.putExtra("ARTICLE_IMAGE", imageUrl2);
                    intent.putExtra("ARTICLE_IMAGE_TEXT", imageText);
                    startActivity(intent);
                }
            });
        } else if (swipeView.getPageCount() > 2) {
            // Removes children 2, 3 and 4, leaving pages 0 and 1; skipped when an earlier missing
            // image already removed them.
            swipeView.removeViews(2, 3);
        }
        imageUrl3 = intent.getStringExtra("ARTICLE_IMAGE2");
        if (imageUrl3 != null && !"".equals(imageUrl3)) {
            findViewById(R.id.articleimage3).setVisibility(View.VISIBLE);
            ((NetworkImageView) findViewById(R.id.articleimage3)).setImageUrl(imageUrl3, imageLoader);
            findViewById(R.id.articleimage3).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ArticleActivity.this, ImageActivity.class);
                    intent.putExtra("ARTICLE_IMAGE", imageUrl3);
                    intent.putExtra("ARTICLE_IMAGE_TEXT", imageText);
                    startActivity(intent);
                }
            });
        } else if (swipeView.getPageCount() > 3) {
            // Example: with ARTICLE_IMAGE0 and ARTICLE_IMAGE1 present but ARTICLE_IMAGE2 missing,
            // children 3 and 4 go and three pages remain; the ARTICLE_IMAGE3 check then sees no
            // more than four pages and removes nothing.
            swipeView.removeViews(3, 2);
        }
        imageUrl4 = intent.getStringExtra("ARTICLE_IMAGE3");
        if (imageUrl4 != null && !"".equals(imageUrl4)) {
            findViewById(R.id.articleimage4).setVisibility(View.VISIBLE);
            ((NetworkImageView) findViewById(R.id.articleimage4)).setImageUrl(imageUrl4, imageLoader);
            findViewById(R.id.articleimage4).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ArticleActivity.this, ImageActivity.class);
                    intent.putExtra("ARTICLE_IMAGE", imageUrl4);
                    intent.putExtra("ARTICLE_IMAGE_TEXT", imageText);
                    startActivity(intent);
                }
            });
        } else if (swipeView.getPageCount() > 4) {
            // When only the fourth image is missing, just the last page is dropped.
            swipeView.removeViews(4, 1);
        }


        swipeView.setPageControl(pageControl);

        pageControl.setActiveDrawable(activeDrawable);
        pageControl.setInactiveDrawable(disabledDrawable);

        // Tapping the header image opens ImageActivity with the header URL and caption.
        article_image.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ArticleActivity.this, ImageActivity.class);
                intent.putExtra("ARTICLE_IMAGE", imageUrl);
                intent.putExtra("ARTICLE_IMAGE_TEXT", imageText);
                startActivity(intent);
            }
        });

        Typeface fontRoboto = Typeface.createFromAsset(this.getAssets(), "RobotoB.ttf");

        TextView textView = (TextView) findViewById(R.id.artcile_country);
        textView.setTypeface(fontRoboto);

        // Country and subcategory come straight from the intent; the response does not update
        // them.
        textView.setText(intent.getStringExtra("ARTICLE_COUNTRY"));

        categoryView = (TextView) findViewById(R.id.artcile_category);
        categoryView.setText(intent.getStringExtra("ARTICLE_SUBCATEGORY"));
        categoryView.setTypeface(fontRoboto);

        // Defaults of 0 cover missing extras; a successful response overwrites both.
        commentsCount = intent.getIntExtra("COMMENTS_NUMBER", 0);
        likesCount = intent.getIntExtra("LIKES_NUMBER", 0);

        bodyText = (TextView) findViewById(android.support.v4.R.id.text);
        Typeface font_googleR = Typeface.createFromAsset(this.getAssets(), "RobotoR.ttf");
        bodyText.setTypeface(font_googleR);
        // The stored size is in sp, 16 when never set; onSharedPreferenceChanged applies later
        // changes to both text views.
        bodyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, sharedPref.getInt("moobilesoftarticlefontsize", 16));

        Typeface font_googleR2 = Typeface.createFromAsset(this.getAssets(), "RobotoR.ttf");
        bodyText2 = (TextView) findViewById(android.support.v4.R.id.text2);
        bodyText2.setTypeface(font_googleR2);
        bodyText2.setTextSize(TypedValue.COMPLEX_UNIT_SP, sharedPref.getInt("moobilesoftarticlefontsize", 16));


        intent.getIntExtra("ARTICLE_ID", 0);
        // A missing ARTICLE_ID extra gives 0, so the request then asks for article "0".
        articleId = String.valueOf(getIntent().getIntExtra("ARTICLE_ID", 0));

        // The stored user id, or the literal default when none is stored, goes into the query
        // string.
        String usrid = sharedPref.getString("romaniausrid", "romaniausrid");

        // phonelang is the device language's display name in the default locale, for example
        // English.
        String articleUrl = ((WeatherController) appSettings).articleDetailsUrl + "&articleid=" + articleId + "&usrid=" + usrid
                + "&phonelang=" + Locale.getDefault().getDisplayLanguage() + "&lang=RM";


        // Kept in a field so refreshArticle can queue the same request again.
        articleRequest = new JsonArrayRequest(articleUrl,

                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {
                        parseArticles(response);
                    }

                    public void parseArticles(JSONArray response) {
                        Article currentArticle = null;
                        // Every element is parsed, and each success replaces article, so with
                        // several elements the last one wins; an empty array only stops the
                        // progress indicator.
                        for (int i = 0; i < response.length(); i++) {

                            // A JSONException on one element is printed and the loop moves on; an
                            // element that fails before its likes are read leaves the previous
                            // article and counts in place.
                            try {
                                JSONObject currentArticleObject = response.getJSONObject(i);
                                currentArticle = new Article();
                                currentArticle.setTitle(currentArticleObject.getString("title"));
                                // Any type other than IMAGE is treated as VIDEO.
                                if (currentArticleObject.getString("type").equals("IMAGE")) {
                                    currentArticle.setType(ArticleType.IMAGE);
                                } else {
                                    currentArticle.setType(ArticleType.VIDEO);
                                }
                                currentArticle.setThumbnail(currentArticleObject.getString("smallimage"));
                                currentArticle.setImage(currentArticleObject.getString("image"));
                                currentArticle.setShortText(currentArticleObject.getString("shorttext"));
                                currentArticle.setDate(currentArticleObject.getString("date"));
                                currentArticle.setSource(currentArticleObject.getString("source"));
                                currentArticle.setId(currentArticleObject.getInt("id"));
                                currentArticle.setCountry(currentArticleObject.getString("country"));
                                currentArticle.setComments(currentArticleObject.getInt("comments"));
                                // Secondary image URLs arrive as one semicolon-separated string.
                                currentArticle.setSecondaryImages(currentArticleObject.getString("secondaryimages").split(";"));

                                // A positive commentallowed value disables the article and a
                                // positive likeallowed value hides it; onClick later reads
                                // isVisible to allow or refuse a like.
                                if (currentArticleObject.getInt("commentallowed") > 0) {
                                    currentArticle.setEnabled(false);
                                }

                                if (currentArticleObject.getInt("likeallowed") > 0) {
                                    currentArticle.setVisible(false);
                                }

                                currentArticle.setLikes(currentArticleObject.getInt("likes"));

                                // The activity is the article's listener; its refreshArticle
                                // re-queues this same request.
                                currentArticle.addListener(ArticleActivity.this);
                                article = currentArticle;
                                // Counts are copied here for updateCommentsCount, which also reads
                                // them back from article.
                                commentsCount = currentArticleObject.getInt("comments");
                                likesCount = currentArticleObject.getInt("likes");

                                bodyText.setMovementMethod(ImageLinkMovementMethod.getInstance(ArticleActivity.this));
                                // Each HTML block gets its own HtmlImageGetter, tied to the text
                                // view it fills.
                                bodyText.setText(Html.fromHtml(
                                        currentArticleObject.getString("text"),
                                        new HtmlImageGetter(ArticleActivity.this, bodyText), null));

                                bodyText2.setMovementMethod(ImageLinkMovementMethod.getInstance(ArticleActivity.this));
                                bodyText2.setText(Html.fromHtml(
                                        currentArticleObject.getString("text2"),
                                        new HtmlImageGetter(ArticleActivity.this, bodyText2), null));


                                // FORECAST is the fallback for any field value other than ALERT or
                                // DISASTER, and the category chooses the label's background.
                                ArticleCategory category = ArticleCategory.FORECAST;
                                if (currentArticleObject.getString("field").equals("ALERT")) {
                                    category = ArticleCategory.ALERT;
                                } else if (currentArticleObject.getString("field").equals("DISASTER")) {
                                    category = ArticleCategory.DISASTER;
                                }

                                categoryView.setBackgroundResource(WeatherUtils.getCategoryBackground(category));
                                // The menu may not exist yet when the response arrives;
                                // onCreateOptionsMenu then shows the counts itself.
                                if (optionsMenu != null) {
                                    updateCommentsCount();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Hidden after the loop whether or not any element parsed.
                        setProgressBarIndeterminateVisibility(false);
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error, the body shows a fixed message instead of the
                // article, and the header fields from the intent stay as they are.
                bodyText.setText(getResources().getString(R.string.problem_with_article));
                setProgressBarIndeterminateVisibility(false);
            }
        });


        // Queued only at the end of onCreate, after both text views and the category view exist,
        // because the response handler writes into them.
        ArticlesApplication.getInstance().addToRequestQueue(articleRequest);
    }

    private void setupAds() {
        final AppSettings appSettings = (AppSettings) ServiceLocator.getService(WeatherController.class.getName());

        // This one request serves both AdMob views in the primary branches; the fallbacks fetch a
        // fresh one from the settings.
        AdRequest adRequest = appSettings.getAdRequest();

        // Both Facebook views are created whichever network goes first, because either may be
        // needed as the fallback.
        facebookAd = new com.facebook.ads.AdView(ArticleActivity.this, "", AdSize.BANNER_HEIGHT_50);
        facebookBigAd = new com.facebook.ads.AdView(ArticleActivity.this, "", AdSize.RECTANGLE_HEIGHT_250);

        // The network with the lower priority value is tried first, the other one is the fallback
        if (appSettings.getNetworkPriority(AdNetwork.ADMOB) < appSettings.getNetworkPriority(AdNetwork.FACEBOOK)) {

            // AdMob first: on failure its layout is hidden and the Facebook banner loads into
            // bannerContainer; on success the big AdMob view is marked for hiding.
            smallAd.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    adLayout.setVisibility(View.GONE);
                    facebookAd.loadAd();
                    bannerContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adLoaded = true;
                    // bigAdHidden stays true from here on, so the big AdMob view ends up hidden
                    // whichever of the two AdMob ads loads first.
                    bigAdHidden = true;
                    hideAdsIfNeeded();
                }
            });
            smallAd.loadAd(adRequest);
        } else {
            // Facebook first: on error its container is hidden and AdMob loads in its place; on
            // success the AdMob layout is hidden.
            facebookAd.setAdListener(new AbstractAdListener() {

                @Override
                public void onError(Ad ad, AdError adError) {
                    super.onError(ad, adError);

                    bannerContainer.setVisibility(View.GONE);
                    adLayout.setVisibility(View.VISIBLE);
                    AdRequest adRequest = ((AppSettings) ServiceLocator.getService(WeatherController.class.getName())).getAdRequest();
                    smallAd.loadAd(adRequest);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    super.onAdLoaded(ad);
                    facebookLoaded = true;
                    bannerContainer.setVisibility(View.VISIBLE);
                    adLayout.setVisibility(View.GONE);
                }

            });
            facebookAd.loadAd();
        }
        // Added in both branches, so the Facebook banner already sits in its container whether it
        // is shown as the primary ad or the fallback.
        bannerContainer.addView(facebookAd);


        // The same priority test, repeated for the rectangle ad and its bottom container.
        if (appSettings.getNetworkPriority(AdNetwork.ADMOB) < appSettings.getNetworkPriority(AdNetwork.FACEBOOK)) {

            bigAd.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);

                    bigAd.setVisibility(View.GONE);
                    facebookBigAd.loadAd();
                    bottomBannerContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adLoaded = true;
                    // Leaves the rectangle visible unless the small AdMob banner has already
                    // loaded.
                    hideAdsIfNeeded();
                }
            });
            bigAd.loadAd(adRequest);
        } else {
            facebookBigAd.setAdListener(new AbstractAdListener() {

                @Override
                public void onError(Ad ad, AdError adError) {
                    super.onError(ad, adError);

                    bottomBannerContainer.setVisibility(View.GONE);
                    bigAd.setVisibility(View.VISIBLE);
                    AdRequest adRequest = ((AppSettings) ServiceLocator.getService(WeatherController.class.getName())).getAdRequest();
                    bigAd.loadAd(adRequest);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    super.onAdLoaded(ad);
                    bottomBannerContainer.setVisibility(View.VISIBLE);
                    bigAd.setVisibility(View.GONE);
                }

            });
            facebookBigAd.loadAd();

        }
        bottomBannerContainer.addView(facebookBigAd);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Other keys are ignored; the new size applies in sp to both body text views.
        if (key.equals("moobilesoftarticlefontsize")) {
            int newTextFont = sharedPreferences.getInt("moobilesoftarticlefontsize",
                    16);
            bodyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, newTextFont);
            bodyText2.setTextSize(TypedValue.COMPLEX_UNIT_SP, newTextFont);
        }
    }

    private void updateCommentsCount() {
        // Needs commentsButton, so this may only run after onCreateOptionsMenu.
        TextView counter = (TextView) commentsButton.findViewById(R.id.comments_count);
        if (article != null) {
            // Once the article is parsed, its values replace the intent counts; the badge text
            // shows the like count.
            commentsCount = article.getComments();
            likesCount = article.getLikes();
        }
        counter.setText(String.valueOf(likesCount));
        counter.setVisibility(View.VISIBLE);
    }


    @Override
    public void refreshArticle() {
        // The article calls this through ArticleListener; the same request object is queued again,
        // and its response replaces article with a fresh one.
        setProgressBarIndeterminateVisibility(true);
        ArticlesApplication.getInstance().addToRequestQueue(articleRequest);
    }

    /**
     * The Facebook views stay null when the tutorial had not been shown, because setupAds never ran.
     */
    @Override
    protected void onDestroy() {
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        if (facebookAd != null) {
            facebookAd.destroy();
        }
        if (facebookBigAd != null) {
            facebookBigAd.destroy();
        }
        if (smallAd != null) {
            smallAd.destroy();
        }
        if (bigAd != null) {
            bigAd.destroy();
        }
        super.onDestroy();
    }

    private void hideAdsIfNeeded() {
        if (bannerHidden) {
            bottomBannerContainer.setVisibility(View.GONE);
        }
        // bigAdHidden is set only by the small AdMob banner's load callback.
        if (bigAdHidden) {
            bigAd.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // Other clicks are ignored, and so is a tap before the article has loaded.
        if (view == commentsButton) {
            if (article != null) {
                // isVisible is false when the response had a positive likeallowed; the user then
                // gets a toast instead of a submit task.
                if (article.isVisible()) {
                    new ArticleSubmitTask(article).execute();
                } else {
                    Toast.makeText(getBaseContext(), this.getResources().getString(R.string.not_allowed_like), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
