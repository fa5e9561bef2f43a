package com.apps.drawer;

/**
 * One row of DrawerAdapter: a header, or an entry with counter, icon and tag colour.
 */
public interface DrawerEntry {
    boolean isHeader();

    String getTitle();

    int getCounter();

    int getIconRes();

    String getTagColor();
}
