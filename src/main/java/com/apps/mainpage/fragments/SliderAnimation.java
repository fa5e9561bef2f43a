package com.apps.mainpage.fragments;

import android.view.View;
import android.view.animation.AlphaAnimation;

import com.daimajia.slider.library.Animations.BaseAnimationInterface;

/**
 * Hides a slide's description while the slides move and fades it in once the next slide is shown.
 */
public class SliderAnimation implements BaseAnimationInterface {

    @Override
    public void onPrepareCurrentItemLeaveScreen(View current) {
        hideDescription(current);
    }

    @Override
    public void onPrepareNextItemShowInScreen(View next) {
        hideDescription(next);
    }

    @Override
    public void onCurrentItemDisappear(View view) {
    }

    @Override
    public void onNextItemAppear(View view) {
        View description = view.findViewById(com.daimajia.slider.library.R.id.description_layout);
        if (description != null) {
            description.setVisibility(View.VISIBLE);
            AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
            fadeIn.setDuration(400);
            description.startAnimation(fadeIn);
        }
    }

    private void hideDescription(View view) {
        View description = view.findViewById(com.daimajia.slider.library.R.id.description_layout);
        if (description != null) {
            description.setVisibility(View.INVISIBLE);
        }
    }
}
