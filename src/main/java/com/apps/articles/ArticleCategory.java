/*
 * Categories an article's "field" value is mapped to when the list is parsed.
 */
package com.apps.articles;

public enum ArticleCategory {
	FORECAST, ALERT, DISASTER, NEWS 
}
