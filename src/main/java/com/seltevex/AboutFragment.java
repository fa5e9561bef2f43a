/*
 * Inflates the About layout and points its WebView at a privacy page whose query string ends with
 * the device's default language code.
 */
package com.seltevex;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.seltevex.weather.romania.R;

import java.util.Locale;

public class AboutFragment extends Fragment {

	View rootView = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		rootView = inflater.inflate(R.layout.aboutlayout, container, false);
	    
	    WebView webView = (WebView) rootView.findViewById(R.id.webview);
	    // getLanguage() gives the ISO 639 code of the default locale, for example "en" or "ro",
	    // and the page is requested again each time the view is created.
	    webView.loadUrl("http://www.privacy-host.example/myprivacyen.php?app=wrofr&lang="+Locale.getDefault().getLanguage());
	    
	    return rootView;
	    
	}
	
	
}
