/*
 * Base for article feeds: it holds change listeners, a page position and page count, and a weak
 * reference to a context, and builds ad requests from the shared app settings. Listeners hear of
 * changes through notifyListeners, which reset calls after clearing that state.
 */
package com.apps.articles;

import android.content.Context;

import com.apps.util.ServiceLocator;
import com.apps.weather.AppSettings;
import com.apps.weather.WeatherController;
import com.google.android.gms.ads.AdRequest;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class ArticleFeed {
	protected List<Listener> listeners = new ArrayList<Listener>();
	protected WeakReference<Context> contextRef = new WeakReference<Context>(
			null);
	protected int currentIndex;
	protected int pageCount;
	protected ArrayList<String> keys = new ArrayList<>();

	public synchronized void addListener(Listener listener) {
		listeners.add(listener);
	}

	/**
	 * Zeroes the position and page count, drops the held context and then notifies;
	 * notifyListeners runs while this object's lock is held, so listener code runs under that lock
	 * too.
	 */
	public synchronized void reset() {
		this.currentIndex = 0;
		this.pageCount = 0;

		contextRef.clear();
		notifyListeners();
	}

	protected void notifyListeners() {
		for (Listener listener : listeners) {
			listener.onChanged();
		}
	}

	/**
	 * Looks up the service registered under WeatherController's class name; the cast throws if
	 * that service is not an AppSettings.
	 */
	protected synchronized AdRequest getAdRequest() {
		AppSettings appSettings = (AppSettings) ServiceLocator.getService(WeatherController.class
				.getName());
		return appSettings.getAdRequest();
	}

	public interface Listener {
		public void onChanged();
	}

	private final String className = ArticleFeed.class.getCanonicalName();
}
