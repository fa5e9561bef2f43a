/*
 * Shows a list of articles for one category, fetched as a JSON array from the articles URL in app
 * settings, with ad rows mixed into the list. onCreateView wires the list view, builds the request
 * URL, sets up the article adapter inside the ad adapter, and only then queues the request. The
 * response listener refills the shared articles list and refreshes the adapter. A failed request
 * is sent once more with the same URL; a second failure only stops the spinner. A tap maps the
 * list row back to its article and passes an intent carrying the article's fields to app settings.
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
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.apps.util.ServiceLocator;
import com.apps.videos.CustomYouTubeActivity;
import com.apps.weather.AdEvent;
import com.apps.weather.AppSettings;
import com.apps.weather.WeatherController;
import com.google.android.gms.ads.AdSize;
import com.seltevex.weather.romania.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment whose category comes from its arguments when the system creates it again, or from the
 * field's default otherwise.
 */
public class ArticleListFragment2 extends Fragment {

	/**
	 * Used when the no-argument constructor runs without arguments. The value goes into the
	 * request URL as it is, without URL encoding.
	 */
	private String category = "local";
	public ArticleListFragment2(String category) {
		this.category = category;
		// Kept in the arguments too, so a fragment the system builds again keeps its category.
		Bundle args = new Bundle();
		args.putString("category", category);
		setArguments(args);
	}

	public ArticleListFragment2() {
	}

	View rootView; 
	
	private AdInterleavedAdapter adsAdapter;
	private ArticleListAdapter articleAdapter;
	/**
	 * This same instance is handed to ArticleListAdapter. Parsing refills it in place and then
	 * calls notifyDataSetChanged. Replacing the list with a new one would leave the adapter
	 * showing the old one.
	 */
	private List<Article> articles = new ArrayList<Article>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_listview, container, false);
		// Arguments win over the field; with the no-argument constructor and no arguments the
		// category stays "local".
		if (getArguments() != null)
			category = getArguments().getString("category", category);
		// The activity can already be gone here, so each use of it is guarded.
		if(getActivity()!=null)
			getActivity().setProgressBarIndeterminateVisibility(true);
        ServiceLocator serviceLocator = ServiceLocator.INSTANCE;
        // The object registered under the WeatherController name must really be a
        // WeatherController, since the URL code casts it to one.
        final AppSettings appSettings = (AppSettings)serviceLocator.get(WeatherController.class.getName());
				
		ListView mListView = (ListView) rootView.findViewById(R.id.articlesList);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// The list position includes ad rows, so map it to the article index first
				int delegatePosition = adsAdapter.getDelegatePosition(position);
				
				Intent intent = new Intent(getActivity(), ArticleActivity.class);
				// Video articles open the YouTube viewer; every other type opens the plain article
				// screen.
				if(articles.get(delegatePosition).getType().equals(ArticleType.VIDEO))
					intent = new Intent(getActivity(), CustomYouTubeActivity.class);
				
				Article article = articles.get(delegatePosition);
				intent.putExtra("ARTICLE_TITLE", article.getTitle());
				intent.putExtra("ARTICLE_ID", article.getId());
				intent.putExtra("ARTICLE_TEXT", article.getText());
				intent.putExtra("ARTICLE_SOURCE", article.getSource());
				intent.putExtra("ARTICLE_DATE", article.getDate());
				intent.putExtra("ARTICLE_IMAGE", article.getThumbnail());
				// Secondary images get numbered keys: images "a.jpg" and "b.jpg" become
				// ARTICLE_IMAGE0 and ARTICLE_IMAGE1.
				for(int i=0;i<article.getSecondaryImages().length;i++)
					intent.putExtra("ARTICLE_IMAGE"+i, article.getSecondaryImages()[i]);
				intent.putExtra("ARTICLE_IMAGE_TEXT", article.getImageText());
				intent.putExtra("ARTICLE_VIDEO", article.getImage());
				intent.putExtra("ARTICLE_SUBCATEGORY", article.getSubcategory());
				intent.putExtra("ARTICLE_COUNTRY", article.getCountry());
				intent.putExtra("COMMENTS_NUMBER", article.getComments());
				intent.putExtra("LIKES_NUMBER", article.getLikes());
		        ServiceLocator serviceLocator = ServiceLocator.INSTANCE;
		        AppSettings appSettings = (AppSettings)serviceLocator.get(WeatherController.class.getName());
		        // The intent is not started here; it is handed to app settings together with the
		        // selection event, which decide what to do with it.
		        appSettings.handleResult(AdEvent.ARTCILE_SELECTION, intent, null);
			}
		});

 
		// phonelang uses getDisplayLanguage, the language's name such as "English", while lang and
		// count are fixed values.
		String url = ((WeatherController) appSettings).articlesListUrl +"&cat="+category+"&count="+"Romania"+"&phonelang="+ Locale.getDefault().getDisplayLanguage()+"&lang="+"RM";

		Listener<JSONArray> listener = new Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray response) {
				 parseArticles(response);
				}
	        
			public void parseArticles(JSONArray response)
	        {
	        	// Each element is parsed on its own. A missing key or a wrong type throws
	        	// JSONException, which skips only that article. The rest are still added. A type
	        	// other than "IMAGE" counts as VIDEO, and a field other than ALERT, DISASTER or
	        	// NEWS counts as FORECAST.
	        	// The response replaces the list, so a view built again on this fragment does not
	        	// show its articles twice.
	        	articles.clear();
	        	// For example, a response of three elements where the second lacks "date" leaves
	        	// the list with the first and third articles.
	        	for (int i = 0; i <response.length(); i++) {
	        		JSONObject childJSONObject;
					try {
						childJSONObject = response.getJSONObject(i);
		        		Article article = new Article();
		        		
		        		article.setTitle(childJSONObject.getString("title"));
		        		// The type and field strings are compared exactly, so "image" in lower
		        		// case counts as VIDEO.
		        		if(childJSONObject.getString("type").equals("IMAGE"))
		        			article.setType(ArticleType.IMAGE);
		        		else
		        			article.setType(ArticleType.VIDEO);
		        		
		        		if(childJSONObject.getString("field").equals("ALERT"))
		        			article.setCategory(ArticleCategory.ALERT);
		        		else if(childJSONObject.getString("field").equals("DISASTER"))
		        			article.setCategory(ArticleCategory.DISASTER);
		        		else if(childJSONObject.getString("field").equals("NEWS"))
		        			article.setCategory(ArticleCategory.NEWS);
		        		else
		        			article.setCategory(ArticleCategory.FORECAST);
		        		
		        		article.setThumbnail(childJSONObject.getString("smallimage"));
		        		article.setImageText(childJSONObject.getString("imagetext"));
		        		article.setImage(childJSONObject.getString("image"));
		        		article.setShortText(childJSONObject.getString("shorttext"));
		        		article.setDate(childJSONObject.getString("date"));
		        		article.setSource(childJSONObject.getString("source"));
		        		article.setId(childJSONObject.getInt("id"));
		        		article.setCountry(childJSONObject.getString("country"));
		        		article.setComments(childJSONObject.getInt("comments"));
		        		article.setLikes(childJSONObject.getInt("likes"));
		        		article.setSubcategory(childJSONObject.getString("subcategory"));
		        		// Secondary images arrive as one string separated by semicolons.
		        		article.setSecondaryImages(childJSONObject.getString("secondaryimages").split(";"));
		        		articles.add(article);
					} catch (JSONException e) {
							e.printStackTrace();
					}
	        	}
	        	// The adapter is refreshed even when every element failed, so the list then shows
	        	// empty.
	        	articleAdapter.notifyDataSetChanged();
				if(getActivity()!=null)
					getActivity().setProgressBarIndeterminateVisibility(false);
	        }
	    };

		// Runs on the first failure and sends a single second request with the same URL and the
		// same parsing.
		Response.ErrorListener errListener = new Response.ErrorListener()
		{
		    @Override
		    public void onErrorResponse(VolleyError error)
		    {
				final ServiceLocator serviceLocator = ServiceLocator.INSTANCE;
				final AppSettings appSettings = (AppSettings)serviceLocator.get(WeatherController.class.getName());
						
				String url = ((WeatherController) appSettings).articlesListUrl +"&cat="+category+"&count="+"Romania"+"&phonelang="+ Locale.getDefault().getDisplayLanguage()+"&lang="+"RM";

				Listener<JSONArray> listener = new Listener<JSONArray>() {
					 @Override
						public void onResponse(JSONArray response) {
						 parseArticles(response);
						}

						// Same parsing rules as the first listener: bad elements are skipped and
						// the list is replaced, not appended.
						private void parseArticles(JSONArray response) {
				        	articles.clear();
				        	for (int i = 0; i <response.length(); i++) {
				        		JSONObject childJSONObject;
								try {
									childJSONObject = response.getJSONObject(i);
					        		Article article = new Article();
					        		
					        		article.setTitle(childJSONObject.getString("title"));
					        		if(childJSONObject.getString("type").equals("IMAGE"))
					        			article.setType(ArticleType.IMAGE);
					        		else
					        			article.setType(ArticleType.VIDEO);
					        		
					        		if(childJSONObject.getString("field").equals("ALERT"))
					        			article.setCategory(ArticleCategory.ALERT);
					        		else if(childJSONObject.getString("field").equals("DISASTER"))
					        			article.setCategory(ArticleCategory.DISASTER);
					        		else if(childJSONObject.getString("field").equals("NEWS"))
					        			article.setCategory(ArticleCategory.NEWS);
					        		else
					        			article.setCategory(ArticleCategory.FORECAST);
					        		
					        		article.setThumbnail(childJSONObject.getString("smallimage"));
					        		article.setImageText(childJSONObject.getString("imagetext"));
					        		article.setImage(childJSONObject.getString("image"));
					        		article.setShortText(childJSONObject.getString("shorttext"));
					        		article.setDate(childJSONObject.getString("date"));
					        		article.setSource(childJSONObject.getString("source"));
					        		article.setId(childJSONObject.getInt("id"));
					        		article.setCountry(childJSONObject.getString("country"));
					        		article.setComments(childJSONObject.getInt("comments"));
					        		article.setLikes(childJSONObject.getInt("likes"));
					        		article.setSubcategory(childJSONObject.getString("subcategory"));
					        		article.setSecondaryImages(childJSONObject.getString("secondaryimages").split(";"));
					        		articles.add(article);
								} catch (JSONException e) {
										e.printStackTrace();
								}
				        	}
				        	articleAdapter.notifyDataSetChanged();
							if(getActivity()!=null)
								getActivity().setProgressBarIndeterminateVisibility(false);
				        }
				    };
		    	
				Response.ErrorListener errListener = new Response.ErrorListener()
				{
				    @Override
				    public void onErrorResponse(VolleyError error)
				    {
						// After the second failure the list keeps whatever it held before and only
						// the spinner stops.
						if(getActivity()!=null)
							getActivity().setProgressBarIndeterminateVisibility(false);
				    }
				};
				
				JsonArrayRequest jsObjRequest2 = new JsonArrayRequest(url, listener, errListener);
				ArticlesApplication.getInstance().addToRequestQueue(jsObjRequest2);
		    }
		};
		
		JsonArrayRequest jsObjRequest = new JsonArrayRequest(url, listener, errListener);
		

        // The article adapter is set as the ad adapter's delegate, so the list view sees ad rows
        // and article rows through one adapter.
        adsAdapter = new AdInterleavedAdapter(getActivity());
        adsAdapter.setAdSize(AdSize.MEDIUM_RECTANGLE);
        adsAdapter.setAdUnitId(getString(R.string.ad_articles_list_rectangle_bloc_id_admob));
		articleAdapter = new ArticleListAdapter(getActivity(),articles);
        // Set the delegate adapter.
        adsAdapter.setDelegate(articleAdapter);
        // The ad layout values are passed to the ad adapter as they are.
        adsAdapter.setAdsPerGroup(3);
        adsAdapter.setFirstAdPosition(5);
        adsAdapter.setAdInterval(1);
        mListView.setAdapter(adsAdapter);
		// Queued last, so both adapters exist before the response listener refreshes them.
		ArticlesApplication.getInstance().addToRequestQueue(jsObjRequest);
		
		return rootView;
	}

}
