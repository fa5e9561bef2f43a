/*
 * Shows a message banner with a title, a description and a type in an inflated layout. The values
 * come from the constructor and are read back from the fragment's arguments in onCreateView, so a
 * banner rebuilt through the no-argument constructor shows the same text. The fragment also
 * listens to its own animations, and the end of the slide-in keeps the banner visible.
 */
package com.seltevex;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.apps.util.ServiceLocator;
import com.apps.weather.AppSettings;
import com.apps.weather.MessageType;
import com.apps.weather.WeatherController;
import com.seltevex.weather.romania.R;

public class InformationFragment extends Fragment implements Animation.AnimationListener {
	
	/**
	 * These defaults remain only when no arguments were set on the fragment.
	 */
	private String description = "";
	private String title = "";
	private MessageType type = MessageType.INFORMATION;
	LinearLayout messageLayout;
	Animation slideInAnimation;
	Animation fadeOutAnimation;

	/**
	 * For the framework, which recreates the banner from its arguments.
	 */
	public InformationFragment(){
	}

	/**
	 * The type decides the background: ERROR gets orange and every other type keeps the layout
	 * colour. The values are also kept in the arguments, so a recreated banner shows them again.
	 */
	public InformationFragment(String title, String description, MessageType type){
		
		this.title = title;
		this.description = description;
		this.type = type;
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("description", description);
		args.putSerializable("type", type);
		setArguments(args);
		
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		// The arguments override the fields. For a fragment made with the three-argument
		// constructor they hold the same values, and after recreation they are the only source.
		if (getArguments() != null) {
			this.title = getArguments().getString("title");
			this.description = getArguments().getString("description");
			this.type = (MessageType) getArguments().getSerializable("type");
		}
		View rootView = inflater.inflate(R.layout.informationmessagelayout, container, false);

    	TextView tvMessageDescription = (TextView) rootView.findViewById(R.id.informationDescriptionTextView);
    	tvMessageDescription.setText( this.description );
    	
    	TextView tvMessageTitle = (TextView) rootView.findViewById(R.id.informationTitleTextView);
    	tvMessageTitle.setText( this.title );
    	
    	if( this.type.equals(MessageType.ERROR) ) {
    		LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.informationlayout);
    		layout.setBackgroundColor(getResources().getColor(R.color.orange_color));
    	}
    	
    	// This is the same view as in the ERROR branch. It is kept in a field so that
    	// onAnimationEnd can reach it.
    	messageLayout = ((LinearLayout) rootView.findViewById(R.id.informationlayout)); 
    	messageLayout.setVisibility(View.VISIBLE);
    	// The slide-from-top animation comes from the design support library's resources. Its
    	// duration is overridden to 500 ms, and this fragment registers as its listener.
    	slideInAnimation = AnimationUtils.loadAnimation(getActivity(), android.support.design.R.anim.abc_slide_in_top);
    	slideInAnimation.setDuration(500);
    	slideInAnimation.setAnimationListener(this);

		return rootView;
	}

	@Override
	public void onAnimationEnd(Animation animation) {

		// Animations are compared by identity with the ones this fragment holds, so any other
		// animation ends with no effect.
		if(animation == slideInAnimation) {
			messageLayout.setVisibility(View.VISIBLE);
			
		} else if(animation == fadeOutAnimation) {
			((AppSettings) ServiceLocator.getService(WeatherController.class.getName())).getMainActivity().removeTemporaryFragment();

		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	
}
