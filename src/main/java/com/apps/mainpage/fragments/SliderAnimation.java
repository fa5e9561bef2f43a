package com.apps.mainpage.fragments;

import com.daimajia.slider.library.Animations.DescriptionAnimation;

/**
 * Hides a slide's description while the slides move and shows it on the next slide, as the
 * slider library's DescriptionAnimation does.
 */
public class SliderAnimation extends DescriptionAnimation {
}
