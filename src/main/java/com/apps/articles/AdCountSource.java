package com.apps.articles;

/**
 * Gives AdPositions the number of rows the wrapped adapter holds.
 */
public interface AdCountSource {
    int getDelegateCount();
}
