/*
 * Holds the settings of one tile: its id, display flags, title, type key, label, subtitle, update
 * interval and a map of string extras. resolveType turns the stored type key into a TileType by
 * comparing it with each constant's key in turn. When nothing matches, it falls back to
 * ADD_WIDGET.
 */
package com.apps.mainpage;

import java.util.HashMap;
import java.util.Map;

public class WidgetConfig {
	private int widgetId;
	private boolean showTemperature = true;
	private boolean showWind = true;
	private boolean showPrecipitation = true;
	private boolean showTitle = false;
	private String titleText = "";
	/**
	 * Starts as an empty map. setExtras replaces it, and getExtras returns the stored map itself,
	 * so changes a caller makes are seen by every holder of this config.
	 */
	private Map<String, String> extras;
	/**
	 * This raw key is read only by resolveType. Storing it does not check it against any TileType.
	 */
	private String type;
	private String label;
	private String subtitle;
	private int updateInterval = 0;
	
	/**
	 * The constructor sets again several values the field initializers already gave.
	 * showTemperature stays true and titleText stays empty from their initializers.
	 */
	public WidgetConfig() {
		updateInterval = 0;
		showTitle = false;
		label = "";
		subtitle = "";
		showPrecipitation = true;
		showWind = true;
		extras = new HashMap<String, String>();
	}
	
	public int getWidgetId() {
		return widgetId;
	}

	public void setWidgetId(int widgetId) {
		this.widgetId = widgetId;
	}

	public boolean isShowTemperature() {
		return showTemperature;
	}

	public void setShowTemperature(boolean showTemperature) {
		this.showTemperature = showTemperature;
	}

	public boolean isShowWind() {
		return showWind;
	}

	public void setShowWind(boolean showWind) {
		this.showWind = showWind;
	}

	public boolean isShowPrecipitation() {
		return showPrecipitation;
	}

	public void setShowPrecipitation(boolean showPrecipitation) {
		this.showPrecipitation = showPrecipitation;
	}

	public boolean isShowTitle() {
		return showTitle;
	}

	public void setShowTitle(boolean showTitle) {
		this.showTitle = showTitle;
	}

	public Map<String, String> getExtras() {
		return extras;
	}

	public void setExtras(Map<String, String> extras) {
		this.extras = extras;
	}
	
	/**
	 * The checks run top to bottom, and the first constant whose key equals type is returned. For
	 * example, a type equal to RADAR's key fails every earlier check and returns RADAR.
	 */
	public TileType resolveType() {
		if (TileType.MAP.getKey().equals(type)) {
			return TileType.MAP;
		}
		
		if (TileType.MAP_ADDITIONAL.getKey().equals(type)) {
			return TileType.MAP_ADDITIONAL;
		}
		
		if (TileType.CITY.getKey().equals(type)) {
			return TileType.CITY;
		}
		
		if (TileType.EPHEMERIS.getKey().equals(type)) {
			return TileType.EPHEMERIS;
		}
		
		if (TileType.NEWS.getKey().equals(type)) {
			return TileType.NEWS;
		}
		
		if (TileType.MAP.getKey().equals(type)) {
			return TileType.MAP;
		}
		
		if (TileType.CITY_IMAGE.getKey().equals(type)) {
			return TileType.CITY_IMAGE;
		}
		
		if (TileType.HOURLY.getKey().equals(type)) {
			return TileType.HOURLY;
		}
		
		if (TileType.CITY_ONE_DAY.getKey().equals(type)) {
			return TileType.CITY_ONE_DAY;
		}
		
		if (TileType.CITY_ONE_PERIOD.getKey().equals(type)) {
			return TileType.CITY_ONE_PERIOD;
		}
		
		if (TileType.ALERT.getKey().equals(type)) {
			return TileType.ALERT;
		}
		
		if (TileType.SATELITE.getKey().equals(type)) {
			return TileType.SATELITE;
		}
		
		if (TileType.NATIVE_ADD.getKey().equals(type)) {
			return TileType.NATIVE_ADD;
		}
		
		if (TileType.ALERT_IMAGE.getKey().equals(type)) {
			return TileType.ALERT_IMAGE;
		}
		
		if (TileType.RADAR.getKey().equals(type)) {
			return TileType.RADAR;
		}
		
		if (TileType.CITY_HIGH_LOW_TEMPERATURE.getKey().equals(type)) {
			return TileType.CITY_HIGH_LOW_TEMPERATURE;
		}
		
		if (TileType.GOOGLE_MAP.getKey().equals(type)) {
			return TileType.GOOGLE_MAP;
		}

		
		// Any key that matches none of the checks above is treated as ADD_WIDGET.
		return TileType.ADD_WIDGET;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setLabel(String label) {
		this.label = label;
	}
	
	public String getLabel() {
		return label;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public void setUpdateInterval(int updateInterval) {
		this.updateInterval = updateInterval;
	}
	
	public int getUpdateInterval() {
		return this.updateInterval;
	}
}
