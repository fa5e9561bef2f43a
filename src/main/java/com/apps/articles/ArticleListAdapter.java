/*
 * Binds a list of articles to list_row views: each row shows a thumbnail loaded through the
 * application's shared Volley image loader, plus title, country, subcategory and date. The adapter
 * reads the list it was given directly, so whoever changes that list must call
 * notifyDataSetChanged afterwards. Item ids are simply positions.
 */
package com.apps.articles;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.apps.util.WeatherUtils;
import com.seltevex.MainActivity;
import com.seltevex.weather.romania.R;

import java.util.List;

public class ArticleListAdapter extends BaseAdapter {

	private Activity activity;
	private LayoutInflater inflater;
	private List<Article> articles;

	ImageLoader imageLoader = ArticlesApplication.getInstance().getImageLoader();

	public ArticleListAdapter(Activity activity,
			List<Article> articles) {
		this.activity = activity;
		this.articles = articles;
	}

	@Override
	public int getCount() {
		return articles.size();
	}

	@Override
	public Object getItem(int location) {
		return articles.get(location);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The inflater is fetched on the first row and reused for all later rows.
		if (inflater == null) {
			inflater = (LayoutInflater) activity
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		}
		// A recycled row view is reused as is; every field below is set again, so nothing from the
		// article it showed before stays visible.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_row, null);
		}

		// if imageLoader is null, get an instance of it again
		if (imageLoader == null) {
			imageLoader = ArticlesApplication.getInstance().getImageLoader();
		}

		NetworkImageView thumbNail = (NetworkImageView) convertView
				.findViewById(R.id.thumbnail);
		TextView txtTitle = (TextView) convertView.findViewById(android.support.v4.R.id.title);

		TextView txtCountry = (TextView) convertView.findViewById(R.id.artcile_country);
		// The activity must be a MainActivity, which supplies the bold typeface for title, country
		// and subcategory; any other activity makes this cast throw.
		Typeface boldTypeface = ((MainActivity)activity).getBoldTypeface();

		TextView txtSubcategory = (TextView) convertView.findViewById(R.id.artcile_category);
		txtTitle.setTypeface(boldTypeface);
		txtCountry.setTypeface(boldTypeface);
		txtSubcategory.setTypeface(boldTypeface);

		TextView txtDate = (TextView) convertView.findViewById(R.id.article_date);

		// getting article data for the row
		Article article = articles.get(position);

		// The category background sits behind both the subcategory label and the thumbnail, so a
		// row still shows it while the network image is loading.
		txtSubcategory.setBackgroundResource(WeatherUtils.getCategoryBackground(article.getCategory()));
		// thumbnail image
		thumbNail.setBackgroundResource(WeatherUtils.getCategoryBackground(article.getCategory()));

		thumbNail.setImageUrl(article.getThumbnail(), imageLoader);

		txtDate.setText(article.getDate());

		txtCountry.setText(article.getCountry());
		txtSubcategory.setText(article.getSubcategory());

		txtTitle.setText(article.getTitle());
		return convertView;
	}

}
