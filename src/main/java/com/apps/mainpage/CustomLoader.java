/*
 * A loading indicator: a RelativeLayout holding a centered ImageView with an animated background,
 * and a TextView placed under the image. All three constructors go through init, which builds both
 * children and sets a fixed size on the container. The animation then follows the view's
 * visibility: setVisibility stops it for GONE and starts it for any other state.
 */
package com.apps.mainpage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltevex.weather.romania.R;

public class CustomLoader extends RelativeLayout {
	private AnimationDrawable loaderDrawable;
	private Context context;

	public CustomLoader(Context context) {
		super(context);
		init(context);
	}

	public CustomLoader(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CustomLoader(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	@SuppressLint("NewApi")
	private void init(Context context) {
		this.context = context;

		ImageView iv = new ImageView(this.context);
		// The text view is placed BELOW this id. It comes from the tile holders' generator, so no
		// holder on the page shares it (the fragment manager looks holders up by id).
		iv.setId(IdGenerator.nextId());
		RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		imageParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		iv.setLayoutParams(imageParams);

		// The cast requires the resource to be an animation-list. The same instance is kept in the
		// field so that setVisibility starts and stops the drawable the image actually shows.
		loaderDrawable = (AnimationDrawable) this.context.getResources()
				.getDrawable(R.drawable.loader_animation);

		// setBackground exists only from API 16. Older releases need the deprecated
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= 16) {
			iv.setBackground(loaderDrawable);
		} else {
			iv.setBackgroundDrawable(loaderDrawable);
		}

		TextView textView = new TextView(this.context);
		textView.setGravity(Gravity.CENTER_HORIZONTAL);
		RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		// This rule uses the image's id, so it only works because the id was assigned above.
		textViewParams.addRule(RelativeLayout.BELOW, iv.getId());
		textViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

		textView.setLayoutParams(textViewParams);

		this.addView(iv);
		this.addView(textView);

		// These params replace any the view had from XML, giving a fixed size of 600 by 342
		// pixels.
		RelativeLayout.LayoutParams loaderParams = new RelativeLayout.LayoutParams(
				600, 342);
		this.setLayoutParams(loaderParams);
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// loaderDrawable stays null until init has loaded it, so a call that comes earlier only
		// changes visibility.
		if (loaderDrawable != null) {
			// Only GONE stops the animation. INVISIBLE keeps it running while hidden.
			if (visibility == View.GONE) {
				loaderDrawable.stop();
			} else {
				loaderDrawable.start();
			}
		}
	}

}
