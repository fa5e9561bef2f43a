/*
 * Builds the list screen for one category: it shows a banner ad once the tutorial has been shown,
 * requests that category's articles as a JSON array through the application's Volley queue, turns
 * each object into an Article and refreshes the list. A tap maps the list position back to its
 * article and hands an intent filled with the article's fields to the app settings. The adapters
 * are built before the request is queued and are released in onDestroy.
 */
package com.apps.articles;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.apps.util.ServiceLocator;
import com.apps.videos.VideoActivity;
import com.apps.weather.AdEvent;
import com.apps.weather.AppSettings;
import com.apps.weather.WeatherController;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.seltevex.weather.romania.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches one category of articles and shows them through AdInterleavedAdapter, which wraps the article
 * adapter.
 */
public class ArticleListFragment extends Fragment {
	View rootView;
	private ArticleListAdapter articleAdapter;
	private AdInterleavedAdapter adAdapter;
	private List<Article> articles = new ArrayList<Article>();
	private String category = "local";

	public ArticleListFragment(String category) {
		super();
		// category is sent as the cat parameter of the request URL. It is kept in the arguments
		// too, so a fragment the system builds again keeps it.
		this.category = category;
		Bundle args = new Bundle();
		args.putString("category", category);
		setArguments(args);
	}

	/** Used by the system when it builds the fragment again; the category comes from the arguments. */
	public ArticleListFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_listview, container,
				false);
		// Arguments win over the field, so a fragment rebuilt through the empty constructor gets
		// its category back; with no arguments the default "local" stays.
		if (getArguments() != null)
			category = getArguments().getString("category", category);

		// The progress spinner stays on until the request either parses or fails.
		getActivity().setProgressBarIndeterminateVisibility(true);

		ServiceLocator sl = ServiceLocator.INSTANCE;
		final AppSettings appSettings = (AppSettings) sl.getService(WeatherController.class
				.getName());

		final ListView list = (ListView) rootView.findViewById(R.id.articlesList);
		AdView ad = (AdView) rootView.findViewById(R.id.adlist);
		// Until the tutorial has been shown the banner is hidden and no ad is loaded.
		if (!appSettings.isTutorialShown()) {
			ad.setVisibility(View.GONE);
		} else {
			ad.loadAd(appSettings.getAdRequest());
		}

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent artcileIntent = new Intent(getActivity(),
						ArticleActivity.class);
				// VIDEO items open VideoActivity; every other type opens ArticleActivity. The list
				// position counts the ad rows, so it is mapped to the article index first.
				if (articles.get(adAdapter.getDelegatePosition(position)).getType().equals(ArticleType.VIDEO)) {
					artcileIntent = new Intent(getActivity(),
							VideoActivity.class);
				}
				// Only an item that is an Article gets extras and is handed on; any other item
				// sends nothing.
				Object ob = adAdapter.getItem(position);
				if (ob instanceof Article) {
					Article art = (Article) ob;
					artcileIntent.putExtra("ARTICLE_TITLE", art.getTitle());
					artcileIntent.putExtra("ARTICLE_ID", art.getId());
					artcileIntent.putExtra("ARTICLE_TEXT", art.getText());
					artcileIntent.putExtra("ARTICLE_SOURCE", art.getSource());
					artcileIntent.putExtra("ARTICLE_DATE", art.getDate());
					artcileIntent.putExtra("ARTICLE_IMAGE", art.getThumbnail());
					// Secondary images go in as numbered extras ARTICLE_IMAGE0, ARTICLE_IMAGE1 and
					// so on, so "a.jpg;b.jpg" becomes two extras. The array comes from the
					// parser's split, so it is never null for articles loaded here.
					for (int i = 0; i < art.getSecondaryImages().length; i++) {
						artcileIntent.putExtra("ARTICLE_IMAGE" + i,
								art.getSecondaryImages()[i]);
					}
					artcileIntent.putExtra("ARTICLE_IMAGE_TEXT", art.getImageText());
					artcileIntent.putExtra("ARTICLE_VIDEO", art.getImage());
					artcileIntent.putExtra("ARTICLE_SUBCATEGORY", art.getSubcategory());
					artcileIntent.putExtra("ARTICLE_COUNTRY", art.getCountry());
					artcileIntent.putExtra("COMMENTS_NUMBER", art.getComments());
					artcileIntent.putExtra("LIKES_NUMBER", art.getLikes());

					ServiceLocator serviceLocator = ServiceLocator.INSTANCE;
					AppSettings appSettings = (AppSettings) serviceLocator
							.getService(WeatherController.class.getName());
					// The intent is not started here; it goes to the app settings together with
					// the article-selection event.
					appSettings.handleResult(AdEvent.ARTCILE_SELECTION, artcileIntent,
							null);
				}
			}
		});

		// Creating volley request obj
		String articles_url = ((WeatherController) appSettings).articlesListUrl
				+ "&cat=" + category + "&count=Romania&phonelang="
				+ Locale.getDefault().getDisplayLanguage() + "&lang="
				+ "RM";
		
		// The URL adds the category, a fixed country, the phone's display language name (such as
		// "English") and a fixed lang code to the controller's list URL; the category is appended
		// as given, without encoding.
		JsonArrayRequest articlesRequest = new JsonArrayRequest(articles_url,
				new Response.Listener<JSONArray>() {
					@Override
					public void onResponse(JSONArray response) {
						parseArticles(response);
					}

					public void parseArticles(JSONArray response) {

						// The response replaces the list, so a view built again on this fragment
						// does not show its articles twice.
						articles.clear();
						// Parsing json
						for (int i = 0; i < response.length(); i++) {
							try {

								// A missing or mistyped field throws JSONException, which skips
								// only this object; the loop goes on, so one bad item does not
								// empty the list.
								JSONObject obj = response.getJSONObject(i);
								Article article = new Article();
								article.setTitle(obj.getString("title"));
								// Any type other than IMAGE, FORECAST and ALERT included, is
								// stored as VIDEO, and a tap on such an article opens the video
								// screen.
								if (obj.getString("type").equals("IMAGE")) {
									article.setType(ArticleType.IMAGE);
								} else {
									article.setType(ArticleType.VIDEO);
								}
								
								// Unknown field values fall back to FORECAST.
								if (obj.getString("field").equals("ALERT")) {
									article.setCategory(ArticleCategory.ALERT);
								} else if (obj.getString("field").equals("DISASTER")) {
									article.setCategory(ArticleCategory.DISASTER);
								} else if (obj.getString("field").equals("NEWS")) {
									article.setCategory(ArticleCategory.NEWS);
								} else {
									article.setCategory(ArticleCategory.FORECAST);
								}
									
								article.setThumbnail(obj.getString("smallimage"));
								article.setImageText(obj.getString("imagetext"));
								article.setImage(obj.getString("image"));
								article.setShortText(obj.getString("shorttext"));
								article.setDate(obj.getString("date"));
								article.setSource(obj.getString("source"));
								article.setId(obj.getInt("id"));
								article.setCountry(obj.getString("country"));
								// These setters notify the article's listeners, but a freshly
								// built article has none.
								article.setComments(obj.getInt("comments"));
								article.setLikes(obj.getInt("likes"));
								article.setSubcategory(obj.getString("subcategory"));
								// Trailing empty pieces are dropped by String.split, so
								// "a.jpg;b.jpg;" gives two images.
								article.setSecondaryImages(obj.getString(
										"secondaryimages").split(";"));
								articles.add(article);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						// The adapter is null after onDestroy, so a response arriving later fills
						// the list without touching a released adapter.
						if (articleAdapter != null) {
							articleAdapter.notifyDataSetChanged();
						}
						// getActivity returns null once the fragment is detached, hence this check
						// here and in the error handler.
						if (getActivity() != null)
							getActivity().setProgressBarIndeterminateVisibility(
									false);

					}

				}, new Response.ErrorListener() {
					// On failure the list keeps what it had; only the spinner is turned off.
					@Override
					public void onErrorResponse(VolleyError error) {

						if (getActivity() != null)
							getActivity().setProgressBarIndeterminateVisibility(
									false);
					}
				});

		adAdapter = new AdInterleavedAdapter(getActivity());
		adAdapter.setAdSize(new AdSize(
				AdSize.FULL_WIDTH, 150));
		adAdapter.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

		articleAdapter = new ArticleListAdapter(getActivity(), articles);
		adAdapter.setDelegate(articleAdapter);

		adAdapter.setAdsPerGroup(3);
		adAdapter.setFirstAdPosition(5);
		adAdapter.setAdInterval(1);

		list.setAdapter(adAdapter);
		// Adding request to the volley queue
		ArticlesApplication.getInstance().addToRequestQueue(articlesRequest);
		return rootView;
	}
	 
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		rootView = null;
		articles.clear();
		// A response still in flight after this is handled by the null check in the parser.
		adAdapter.destroy();
		adAdapter = null;
		articleAdapter = null;
		System.err.println(" Destroy : ListFragment");

	}

}
