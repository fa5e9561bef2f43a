package com.apps.articles;

/**
 * The list fragment maps only "IMAGE" to IMAGE. Every other type string becomes VIDEO.
 */
public enum ArticleType {
	IMAGE, VIDEO, FORECAST, ALERT
}
