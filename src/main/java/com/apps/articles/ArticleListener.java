package com.apps.articles;

/**
 * Told by Article.notifyListeners that the article changed, so the screen showing it reloads it.
 */
public interface ArticleListener {
    void refreshArticle();
}
