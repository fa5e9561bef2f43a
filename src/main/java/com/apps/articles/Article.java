/*
 * Holds one article's data as parsed from the feed: its kind and category, the strings a list row
 * or detail screen shows, image URLs, and counts of comments and likes. Listeners added through
 * addListener are told to refresh only when the comment or like count is set; every other setter
 * just stores the value without notifying anyone.
 */
package com.apps.articles;

import java.util.ArrayList;

public class Article {

	private ArticleType type;
	private ArticleCategory category;
	private String subcategory;
	private String country;
	private boolean visible;
	private boolean enabled;

	private String[] secondaryImages;
	private String imageText;

	private String title;
	private int id;
	private String source;
	private String text;
	private String shortText;
	private String date;
	private String thumbnail;
	private String image;
	private int comments;
	private int likes;

	private ArrayList<ArticleListener> listeners;

	/**
	 * Country, subcategory and image start as empty strings rather than null, visible and enabled
	 * start true, and comments and likes read 5 until setComments or setLikes runs. The listener
	 * list exists from construction, so addListener works at once.
	 */
	public Article() {
		country = "";
		comments = 5;
		likes = 5;
		this.enabled = true;
		this.subcategory = "";
		this.visible = true;
		this.image = "";
		listeners = new ArrayList<ArticleListener>();
	}
	public String getImageText() {
		return imageText;
	}
	public void setImageText(String imageText) {
		this.imageText = imageText;
	}
	public ArticleCategory getCategory() {
		return category;
	}
	public void setCategory(ArticleCategory category) {
		this.category = category;
	}
	public String getSubcategory() {
		return subcategory;
	}
	public void setSubcategory(String subcategory) {
		this.subcategory = subcategory;
	}
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	public boolean isVisible() {
		return visible;
	}
	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	public String[] getSecondaryImages() {
		return secondaryImages;
	}
	public void setSecondaryImages(String[] secondaryImages) {
		this.secondaryImages = secondaryImages;
	}
	
	public void addListener(ArticleListener listener) {
		this.listeners.add(listener);
	}
	
	/**
	 * Calls refreshArticle on each listener in the order they were added, on the caller's thread;
	 * a listener added twice is called twice.
	 */
	public void notifyListeners() {
		for (ArticleListener listener : this.listeners) {
			listener.refreshArticle();
		}
	}
	public int getLikes() {
		return likes;
	}

	/**
	 * Listeners are notified on every call, even when the count is unchanged.
	 */
	public void setLikes(int likes) {
		this.likes = likes;
		notifyListeners();
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public ArticleType getType() {
		return type;
	}
	public void setType(ArticleType type) {
		this.type = type;
	}
	public int getComments() {
		return comments;
	}

	public void setComments(int comments) {
		this.comments = comments;
		notifyListeners();
	}

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}
	public String getText() {
		return text;
	}
	public void setShortText(String shortText) {
		this.shortText = shortText;
	}

	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getThumbnail() {
		return thumbnail;
	}
	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}
	public String getCountry() {
		return country;
	}
	public void setCountry(String country) {
		this.country = country;
	}
}
