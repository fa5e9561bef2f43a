/*
 * Robolectric tests of the news screens: the drawer's article lists, the list opened by the news
 * launch action, and the article, image viewer and video screens, with likes and the stored text
 * size. Each test starts MainActivity through the TestApp rule with the news action. It waits on
 * the rule for content that loads in the background and reads the activities the app starts from
 * TestApp.nextStarted. The expected titles, article ids and counts depend on the articles the
 * rule's backend answers with.
 */
package com.apps.articles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.text.Spannable;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.apps.videos.CustomYouTubeActivity;
import com.apps.videos.VideoActivity;
import com.google.android.gms.ads.AdView;
import com.google.android.youtube.player.YouTubePlayerFragment;
import com.seltevex.MainActivity;
import com.seltevex.TestApp;
import com.seltevex.weather.romania.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.function.Supplier;

import uk.co.jasonfry.android.tools.ui.PageControl;
import uk.co.jasonfry.android.tools.ui.SwipeView;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    /**
     * The preference key for the article text size in sp; storedSizePx reads it with 16 as the
     * default.
     */
    private static final String SIZE = "moobilesoftarticlefontsize";
    /** The app is started from a news notification: the screens here don't wait for the dashboard's tiles. */
    private static final String NEWS = "OPEN_LOCAL_NEWS_FRAGMENT_ACTION";

    /**
     * The rule provides launching, waiting, the backend's request log and the record of started
     * activities, and each test uses it.
     */
    @Rule
    public final TestApp app = new TestApp();

    /**
     * Runs the drawer entry's menu action, then waits until the shown fragment is an
     * ArticleListFragment2 and its adapter holds at least one row, so callers can read rows right
     * away.
     */
    private ListView openList(MainActivity main, int entry) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(entry, 0);
        app.waitUntil("the list", () -> TestApp.shown(main) instanceof ArticleListFragment2);
        ListView list = TestApp.shown(main).getView().findViewById(R.id.articlesList);
        app.waitUntil("the articles", () -> list.getAdapter().getCount() > 0);
        return list;
    }

    /** Taps a row and returns the activity the app started. */
    private Intent tap(ListView list, int row) {
        // The row is passed as both position and id; the 100 ms settle gives the click time to
        // start its activity before the next started intent is read.
        list.performItemClick(null, row, row);
        app.settle(100);
        return TestApp.nextStarted();
    }

    private static String text(Object screen, int id) {
        // Accepts an activity or a view, so one helper reads both list rows and whole screens; an
        // id that is not a TextView fails with ClassCastException.
        View view = screen instanceof Activity ? ((Activity) screen).findViewById(id) : ((View) screen).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    private static Drawable inlineImage(TextView text) {
        // Returns the drawable of the first ImageSpan only; a text with no image span makes the
        // array access throw.
        return ((Spannable) text.getText()).getSpans(0, text.length(), ImageSpan.class)[0].getDrawable();
    }

    /** The link targets of a text whose taps the app hands to its image viewer. */
    private static String links(TextView text) {
        assertTrue(text.getMovementMethod() instanceof ImageLinkMovementMethod);
        StringBuilder urls = new StringBuilder();
        // Joins every URLSpan target with single spaces and trims the trailing one, so a text with
        // one link yields exactly its URL.
        for (URLSpan link : ((Spannable) text.getText()).getSpans(0, text.length(), URLSpan.class)) {
            urls.append(link.getURL()).append(' ');
        }
        return urls.toString().trim();
    }

    private static float storedSizePx() {
        // Converts the stored sp size, 16 when unset, to pixels with the app's display metrics,
        // the same conversion a TextView applies to a size set in sp, so the result can be
        // compared with getTextSize.
        int sp = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getInt(SIZE, 16);
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, RuntimeEnvironment.getApplication().getResources().getDisplayMetrics());
    }

    /** J29: the drawer's news lists show their category; a tap opens the article, or the video screen for a video. */
    @Test
    public void drawerNewsListsOpenArticlesAndVideos() {
        MainActivity main = app.launch(NEWS);
        ListView list = openList(main, R.id.drawer_news_local);
        View row = list.getChildAt(0);
        assertEquals("The week ahead in Bucharest", text(row, android.support.v4.R.id.title));
        assertEquals("Romania", text(row, R.id.artcile_country));
        assertEquals("Forecast", text(row, R.id.artcile_category));
        // The category label's background must be a ColorDrawable in the forecast category's
        // colour, and the date is today's in yyyy-MM-dd form.
        assertEquals(main.getResources().getColor(R.color.category_forecast),
                ((ColorDrawable) row.findViewById(R.id.artcile_category).getBackground()).getColor());
        assertEquals(LocalDate.now().toString(), text(row, R.id.article_date));
        app.waitUntil("the thumbnail", () -> TestApp.showsImage(row.findViewById(R.id.thumbnail)));

        // Row 0 is a plain article and opens ArticleActivity with id 101; row 6 is a video article
        // and opens CustomYouTubeActivity with id 106, because row 5 is an ad.
        Intent article = tap(list, 0);
        assertEquals(ArticleActivity.class.getName(), article.getComponent().getClassName());
        assertEquals(101, article.getIntExtra("ARTICLE_ID", 0));
        Intent video = tap(list, 6);
        assertEquals(CustomYouTubeActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(106, video.getIntExtra("ARTICLE_ID", 0));

        // Each drawer entry opens its own list, which the different first titles of the regional
        // and world lists show.
        ListView regional = openList(main, R.id.drawer_news_regional);
        assertEquals("Floods in northern Italy", text(regional.getChildAt(0), android.support.v4.R.id.title));
        ListView world = openList(main, R.id.drawer_news_world);
        assertEquals("Typhoon nears the Philippines", text(world.getChildAt(0), android.support.v4.R.id.title));
    }

    /** J30 and J34 (VideoActivity): the news launch action's list opens each row's own article, after the ad rows too. */
    @Test
    public void launchActionListOpensTheRowsArticle() {
        // The news action shows ArticleListFragment directly, without a drawer tap, so the list is
        // read from the shown fragment.
        MainActivity main = app.launch(NEWS);
        assertTrue(TestApp.shown(main) instanceof ArticleListFragment);
        ListView list = TestApp.shown(main).getView().findViewById(R.id.articlesList);
        app.waitUntil("the articles", () -> list.getAdapter().getCount() > 0);

        // Row 8 comes after the ad rows at 5 and 7 and still opens article 107, so row positions
        // must be mapped past the ads.
        Intent last = tap(list, 8);
        assertEquals(ArticleActivity.class.getName(), last.getComponent().getClassName());
        assertEquals(107, last.getIntExtra("ARTICLE_ID", 0));
        // In this list a video row opens VideoActivity, not the CustomYouTubeActivity that the
        // drawer list uses.
        Intent video = tap(list, 6);
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());

        // The text takes the size the user chose before.
        TestApp.prefs().edit().putInt(SIZE, 24).commit();
        // The size was stored before the screen is built from the started intent, so the check
        // shows it is applied at creation.
        VideoActivity screen = Robolectric.buildActivity(VideoActivity.class, video).setup().get();
        assertEquals(storedSizePx(), ((TextView) screen.findViewById(android.support.v4.R.id.text)).getTextSize(), 0.01);
        app.waitUntil("the article text", () -> text(screen, android.support.v4.R.id.text).contains("Farmers counted the damage"));
        YouTubePlayerFragment player = (YouTubePlayerFragment) screen.getFragmentManager().findFragmentById(R.id.youtube_fragment);
        // The player must be cued with the article's video id, and the badge shows the article's
        // like count of 14.
        assertEquals("Hq5Ct1Ws7Vb", player.getPlayer().getVideoId());
        assertEquals("14", text(screen, R.id.likes_notification_text));
    }

    /** Ad rows come after five articles, one between each of the next articles, and each other row opens its own article. */
    @Test
    public void adRowsAndTheArticleBehindEachRow() {
        MainActivity main = app.launch(NEWS);
        ListView list = openList(main, R.id.drawer_news_local);
        // Expected article id for each row, with 0 marking an ad row: seven articles plus three
        // ads give ten rows.
        int[] ids = {101, 102, 103, 104, 105, 0, 106, 0, 107, 0};
        assertEquals(ids.length, list.getAdapter().getCount());
        for (int row = 0; row < ids.length; row++) {
            if (ids[row] == 0) {
                // Ad rows are checked through the adapter's view rather than by a tap.
                assertTrue(list.getAdapter().getView(row, null, list) instanceof AdView);
            } else {
                assertEquals(ids[row], tap(list, row).getIntExtra("ARTICLE_ID", 0));
            }
        }
        // Three articles: too few for an ad row.
        assertEquals(3, openList(main, R.id.drawer_news_regional).getAdapter().getCount());
    }

    /** J30 and J29: after the process ended in the background, the news screens are built again with their category. */
    @Test
    public void newsListsComeBackAfterTheProcessEnds() {
        // TestApp.restored rebuilds the activity as after the process has ended, and the launch
        // fragment must come back.
        MainActivity main = TestApp.restored(app.launch(NEWS));
        assertTrue(TestApp.shown(main) instanceof ArticleListFragment);
        openList(main, R.id.drawer_news_world);
        // Counts the list requests the backend has received for the world category, matched by the
        // script name and the cat=WORLD parameter.
        Supplier<Long> worldLists = () -> TestApp.backend().received().stream().filter(r -> r.contains("articleslist.php") && r.contains("&cat=WORLD&")).count();
        long before = worldLists.get();
        TestApp.restored(main);
        // After a second restore the world list must ask the backend again, so the count has to
        // grow past the value taken before.
        app.waitUntil("the world list's articles again", () -> worldLists.get() > before);
    }

    /** J31: the article with its images, texts, links, likes badge, ad slots and text size. */
    @Test
    public void articleShowsImagesTextsLinksLikesAndAds() {
        MainActivity main = app.launch(NEWS);
        ArticleActivity article = Robolectric.buildActivity(ArticleActivity.class, tap(openList(main, R.id.drawer_news_local), 0)).setup().get();
        TextView body = article.findViewById(android.support.v4.R.id.text);
        TextView body2 = article.findViewById(android.support.v4.R.id.text2);
        app.waitUntil("the article text", () -> body.getText().toString().contains("Our forecasters' outlook"));
        ImageView image = article.findViewById(R.id.articleimage);
        ImageView second = article.findViewById(R.id.articleimage2);
        // Waits for both image views, and for the first inline image of each text block to reach
        // drawable level 1.
        app.waitUntil("the images", () -> TestApp.showsImage(image) && TestApp.showsImage(second)
                && inlineImage(body).getLevel() == 1 && inlineImage(body2).getLevel() == 1);

        // Three pages mean the main image plus two secondary images, with one dot per page.
        assertEquals(3, ((SwipeView) article.findViewById(R.id.real_view_switcher)).getPageCount());
        assertEquals(3, ((PageControl) article.findViewById(R.id.page_control)).getChildCount());
        assertEquals("Romania", text(article, R.id.artcile_country));
        assertEquals("Forecast", text(article, R.id.artcile_category));
        assertTrue(text(article, android.support.v4.R.id.text2).contains("Source: Weather desk"));
        // comments_count holds the article's like count, the value the like tests raise through
        // comments_button.
        assertEquals("12", text(article, R.id.comments_count));

        // Robolectric's text layout finds no offset for a touch, so the links are checked, not tapped.
        assertEquals("http://127.0.0.1:18089/images/art-101.png", links(body));
        assertEquals("http://127.0.0.1:18089/images/art-101-s2.png", links(body2));

        // The settings ask for ads: the empty AdMob slots give way to the Facebook fallbacks.
        app.settle(1500);
        assertEquals(View.GONE, article.findViewById(R.id.adviewLayout).getVisibility());
        assertEquals(View.GONE, article.findViewById(R.id.adbig).getVisibility());
        assertTrue(((ViewGroup) article.findViewById(R.id.banner_container)).getChildAt(0) instanceof com.facebook.ads.AdView);

        shadowOf(article).clickMenuItem(R.id.change_text_size);
        ((SeekBar) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.seekBar1)).setProgress(30);
        // Setting the dialog's seek bar to 30 must resize both text blocks to the stored size at
        // once; the last check only shows the size is above 16 px.
        assertEquals(storedSizePx(), body.getTextSize(), 0.01);
        assertEquals(storedSizePx(), body2.getTextSize(), 0.01);
        assertTrue(body.getTextSize() > 16);
    }

    /** J32: a like is posted once, the article reloads with the count raised, and a second like is refused. */
    @Test
    public void likeIsPostedOnceThenRefused() {
        MainActivity main = app.launch(NEWS);
        // Row 1 opens article 102, whose count starts at 30.
        ArticleActivity article = Robolectric.buildActivity(ArticleActivity.class, tap(openList(main, R.id.drawer_news_local), 1)).setup().get();
        app.waitUntil("the article text", () -> text(article, android.support.v4.R.id.text).contains("drive carefully"));
        assertEquals("30", text(article, R.id.comments_count));

        View like = article.findViewById(R.id.comments_button);
        // The first click posts a like, and the screen reloads showing 31.
        like.performClick();
        app.waitUntil("the raised count", () -> "31".equals(text(article, R.id.comments_count)));
        // The second click must be refused with a toast, while the backend log keeps exactly one
        // add_like post for article 102 and the count stays at 31.
        like.performClick();
        app.settle(300);
        assertEquals(article.getString(R.string.not_allowed_like), ShadowToast.getTextOfLatestToast());
        assertEquals(1, TestApp.backend().received().stream()
                .filter("POST /api/likes/add_like.php articleid=102&userid=romaniausrid"::equals).count());
        assertEquals("31", text(article, R.id.comments_count));
    }

    /** J33: the image viewer shows the tapped image with its caption; J4: its text-size item sets the stored size. */
    @Test
    public void imageViewerShowsTheImageAndCaption() {
        MainActivity main = app.launch(NEWS);
        ArticleActivity article = Robolectric.buildActivity(ArticleActivity.class, tap(openList(main, R.id.drawer_news_local), 2)).setup().get();
        // Tapping the main image starts ImageActivity, built here from the started intent; the
        // viewer requests the article's thumbnail image and takes the caption as its title.
        article.findViewById(R.id.articleimage).performClick();
        ImageActivity viewer = Robolectric.buildActivity(ImageActivity.class, TestApp.nextStarted()).setup().get();
        ImageView image = viewer.findViewById(R.id.articleimage);
        app.waitUntil("the image", () -> TestApp.showsImage(image));
        assertTrue(TestApp.backend().received().contains("GET /images/art-103-thumb.png"));
        assertEquals("Ski season opens in the Carpathians (photo: Brasov correspondent)", viewer.getActionBar().getTitle());

        // The viewer's font item opens the same seek-bar dialog, and progress 24 is stored
        // unchanged as a size of 24.
        assertTrue(shadowOf(viewer).getOptionsMenu().performIdentifierAction(R.id.increase_font_action, 0));
        ((SeekBar) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.seekBar1)).setProgress(24);
        assertEquals(24, PreferenceManager.getDefaultSharedPreferences(viewer).getInt(SIZE, 0));
    }

    /** J34: the video article cues its video, takes a like, and its text follows the text-size slider (J4). */
    @Test
    public void videoArticleCuesItsVideoAndTakesALike() {
        MainActivity main = app.launch(NEWS);
        // The size is written before the video screen is built, so its text must start at 24 sp
        // converted to pixels.
        TestApp.prefs().edit().putInt(SIZE, 24).commit();
        CustomYouTubeActivity video = Robolectric.buildActivity(CustomYouTubeActivity.class, tap(openList(main, R.id.drawer_news_local), 6)).setup().get();
        TextView text = video.findViewById(android.support.v4.R.id.text);
        assertEquals(storedSizePx(), text.getTextSize(), 0.01);
        app.waitUntil("the article text", () -> text.getText().toString().contains("Farmers counted the damage"));
        YouTubePlayerFragment player = (YouTubePlayerFragment) video.getFragmentManager().findFragmentById(R.id.youtube_fragment);
        assertEquals("Hq5Ct1Ws7Vb", player.getPlayer().getVideoId());
        // Progress 20 changes the stored size, and the open screen's text must follow it.
        shadowOf(video).clickMenuItem(R.id.change_text_size);
        ((SeekBar) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.seekBar1)).setProgress(20);
        assertEquals(storedSizePx(), text.getTextSize(), 0.01);
        assertEquals("14", text(video, R.id.comments_count));

        // A like raises the video article's count from 14 to 15.
        video.findViewById(R.id.comments_button).performClick();
        app.waitUntil("the raised count", () -> "15".equals(text(video, R.id.comments_count)));
    }

    /** The pager keeps one page for the main image and one per secondary image; the dots show only with secondary images. */
    @Test
    public void imagePagesKeptForTheImagesAnArticleHas() {
        app.launch(NEWS);
        // Zero, one and four secondary images must give 1, 2 and 5 pages with as many dots, and
        // the dots are hidden only when there are zero.
        for (int images : new int[] {0, 1, 4}) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleActivity.class).putExtra("ARTICLE_ID", 105);
            // As the lists send them: an article without secondary images gives one empty name.
            intent.putExtra("ARTICLE_IMAGE0", "");
            for (int i = 0; i < images; i++) {
                // Each secondary image goes under ARTICLE_IMAGE plus its index, so the first one
                // replaces the empty ARTICLE_IMAGE0.
                intent.putExtra("ARTICLE_IMAGE" + i, "http://127.0.0.1:18089/images/page-" + i + ".png");
            }
            // Article 105 is opened straight from an intent, without a tap on a list row.
            ArticleActivity article = Robolectric.buildActivity(ArticleActivity.class, intent).setup().get();
            PageControl dots = article.findViewById(R.id.page_control);
            assertEquals(images + 1, ((SwipeView) article.findViewById(R.id.real_view_switcher)).getPageCount());
            assertEquals(images == 0 ? View.GONE : View.VISIBLE, dots.getVisibility());
            assertEquals(images + 1, dots.getChildCount());
        }
    }
}
