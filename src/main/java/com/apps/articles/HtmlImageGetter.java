/*
 * Supplies images for HTML shown in a TextView: each img source gets a placeholder drawable at
 * once, and a background task downloads the image and swaps it in. The drawable is a level list:
 * level 0 holds a bundled icon, level 1 the downloaded bitmap once it arrives. The getter keeps
 * the activity for resources and the TextView to size against and redraw.
 */
package com.apps.articles;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.AsyncTask;
import android.text.Html;
import android.widget.TextView;

import com.seltevex.weather.romania.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class HtmlImageGetter implements Html.ImageGetter {
	private TextView textView;
	private Activity activity;

	public HtmlImageGetter(Activity activity, TextView textView) {
		this.activity = activity;
		this.textView = textView;
	}

	String sampleHtml = "this is a test of <b>ImageGetter</b> it contains two images: <br/>"
			+ "<img src=\"http://developer.android.com/assets/images/dac_logo.png\">"
			+ "<br/>and<br/><img src=\"http://developer.android.com/assets/images/icon_search.png\">";

	@Override
	public Drawable getDrawable(String source) {

		// Html lays out each image from the drawable returned here, so the placeholder's bounds
		// are set before returning and the download task fills this same object later.
		LevelListDrawable d = new LevelListDrawable();
		Drawable empty = activity.getResources().getDrawable(
				R.drawable.composer_icn_plus_normal);
		d.addLevel(0, 0, empty);
		d.setBounds(0, 0, empty.getIntrinsicWidth(), empty.getIntrinsicHeight());

		ImageDownloadTask task = new ImageDownloadTask();
		task.execute(source, d);

		return d;
	}

	class ImageDownloadTask extends AsyncTask {
		private LevelListDrawable drawable;

		protected Bitmap downloadImage(Object... objects) {
			Bitmap mIcon = null;
			String imageUrl = (String) objects[0];
			drawable = (LevelListDrawable) objects[1];
			// Any failure to open or decode leaves the bitmap null, and the placeholder then
			// stays.
			try {
				URL url = new URL(imageUrl);
				InputStream in = url.openStream();
				try {
					mIcon = BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}

			} catch (FileNotFoundException fe) {
				fe.printStackTrace();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return mIcon;
		}

		protected void showBitmap(Bitmap mIcon) {
			if (mIcon != null) {
				BitmapDrawable d = new BitmapDrawable(mIcon);

				drawable.addLevel(1, 1, d);
				// The image is stretched to the TextView's current width but keeps its own pixel
				// height: a 300x200 bitmap in a 720-wide view takes 720 by 200.
				drawable.setBounds(0, 0, textView.getWidth(), mIcon.getHeight());
				drawable.setLevel(1);
				// re-setting the text makes the TextView redraw the loaded image
				CharSequence t = textView.getText();
				textView.setText(t);
			}
		}

		/**
		 * Runs on a worker thread; onPostExecute then runs on the main thread, where touching the
		 * TextView is allowed, and the drawable field is already set by then.
		 */
		@Override
		protected Object doInBackground(Object... params) {
			return downloadImage(params);
		}

		@Override
		protected void onPostExecute(Object result) {
			showBitmap((Bitmap) result);
		}

	}
}
