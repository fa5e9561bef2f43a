package com.apps.mainpage;

/**
 * A tile whose subtitle is its title.
 */
public abstract class WidgetFragment extends BaseWidgetFragment {

    public abstract String getTitle();

    public int getOffset() {
        return 0;
    }

    @Override
    public String getSubtitle() {
        return getTitle();
    }
}
