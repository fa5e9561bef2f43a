/*
 * Builds the rows of a navigation drawer list from DrawerEntry items, inflating one of two layouts
 * per row depending on whether the entry is a header. Header rows show only a title. Normal rows
 * also get a counter badge, an optional icon and an optional coloured tag strip. The title
 * typeface comes from the main activity, reached through the AppSettings object registered in the
 * ServiceLocator.
 */
package com.apps.drawer;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.apps.util.ServiceLocator;
import com.apps.weather.AppSettings;
import com.apps.weather.WeatherController;
import com.seltevex.weather.romania.R;

import java.util.List;

public class DrawerAdapter extends ArrayAdapter<DrawerEntry> {
    List<DrawerEntry> items;
    Context context;
    int normalLayout;
    int headerLayout;

    /**
     * The base adapter gets the same context and item list, so its row count follows the items.
     */
    protected DrawerAdapter(Context context, int normalLayout, int headerLayout, List<DrawerEntry> items) {
        super(context, normalLayout, items);
        this.context = context;
        this.normalLayout = normalLayout;
        this.headerLayout = headerLayout;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // position indexes the same list handed to the base adapter, so it stays within the count
        // the base adapter reports.
        DrawerEntry currentItem = items.get(position);
        View v;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A new view is inflated on every call and convertView is not read, so header and normal
        // rows never share a recycled view.
        if (currentItem.isHeader()) {
            v = inflater.inflate(headerLayout, parent, false);
        } else {
            v = inflater.inflate(normalLayout, parent, false);
        }

        TextView text = (TextView) v.findViewById(R.id.txvDrawerItemTitle);
        text.setTypeface(((AppSettings) ServiceLocator.get(WeatherController.class.getName())).getMainActivity().getTitleTypeface());
        text.setText(currentItem.getTitle());

        if (!currentItem.isHeader()) {
            TextView counter = (TextView) v.findViewById(R.id.txvDrawerItemCounter);
            // Counts above 99 are shown as "99+", so 150 shows "99+" and 42 shows "42". A count of
            // zero or below hides the badge.
            if (currentItem.getCounter() > 0) {
                String counterText = currentItem.getCounter() > 99 ? "99+" : "" + currentItem.getCounter();
                counter.setText(counterText);
            } else
                counter.setVisibility(View.GONE);


            DrawerIconView img = (DrawerIconView) v.findViewById(R.id.imgDrawerItemIcon);
            // An icon resource of 0 means no icon, and the view keeps the visibility its layout
            // gives it.
            if (currentItem.getIconRes() != 0) {
                img.setVisibility(View.VISIBLE);
                img.setImageDrawable(this.context.getResources().getDrawable(currentItem.getIconRes()));
            }

            View tagColor = v.findViewById(R.id.drawerTagColor);

            // The tag colour is a string for Color.parseColor, such as "#FF0000". A null value
            // hides the tag strip.
            if (currentItem.getTagColor() != null) {
                tagColor.setBackgroundColor(Color.parseColor(currentItem.getTagColor()));
                tagColor.setVisibility(View.VISIBLE);
            } else
                tagColor.setVisibility(View.GONE);

        }

        return v;
    }
}
