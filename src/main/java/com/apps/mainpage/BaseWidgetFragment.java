/*
 * Base class for the dashboard tile fragments. It reads the flags TileWidgetView puts in its
 * arguments bundle, sets the title text, and colours the title bar for the current part of the
 * day. It also anchors a popup menu to the edit button. A click from an ImageView shows that menu,
 * with entries hidden by the default and modifiable flags; a click from any other view plays a
 * press animation whose listener callbacks subclasses supply. Update opens UpdateWidgetActivity
 * for this tile, and delete drops the tile's stored config from the default preferences.
 * Subclasses that load images share one Picasso per tile, which is shut down in onDestroy.
 */
package com.apps.mainpage;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.apps.util.PeriodUtils;
import com.apps.util.ServiceLocator;
import com.apps.weather.AppSettings;
import com.apps.weather.DayPart;
import com.apps.weather.MessageType;
import com.apps.weather.WeatherController;
import com.seltevex.UpdateWidgetActivity;
import com.seltevex.weather.romania.R;
import com.squareup.picasso.Picasso;

public abstract class BaseWidgetFragment extends Fragment implements View.OnClickListener, Animation.AnimationListener {


    private PopupMenu popup;
    /**
     * Private with no setter here, so isClickable() reports false; TileWidgetView.getRealWidth
     * reads it to choose the expanded width.
     */
    private boolean isClickable = false;
    /**
     * Added to the expanded width in TileWidgetView.getRealWidth; nothing in this class moves it
     * from 0.
     */
    private int inset = 0;
    /**
     * Extra pixels that TileWidgetView.getRealHeight adds to the tile height. Subclasses raise it
     * through setEdgeOffset, and the tile picks up the change at its next onLayout.
     */
    private int edgeOffset = 0;
    /**
     * Built by the tile's first image load and kept for its refreshes; shut down when the tile is
     * destroyed.
     */
    private Picasso picasso;

    public PopupMenu getPopupMenu() {
        return popup;
    }

    public boolean isClickable() {
        return isClickable;
    }

    public int getEdgeOffset() { return edgeOffset; }

    public int getInset() {
        return inset;
    }

    public void setEdgeOffset(int value) { edgeOffset = value; }

    /**
     * Appended after the displayed city name in the title, as "name - subtitle".
     */
    public abstract String getSubtitle();

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // getArguments() must not be null, because every key read here is put by
        // TileWidgetView.loadFragment. Only a clickable tile makes its whole view a click target,
        // and such clicks take the animation branch of onClick unless that view is an ImageView.
        if (getArguments().getBoolean("KEY_WIDGET_IS_CLICABLE"))
        {
            view.setOnClickListener(this);
        }

        TextView txt = (TextView) view.findViewById(R.id.cityname);
        if (txt != null)
        {
            // Example: displayed name "Cluj" and subtitle "Now" give the title "Cluj - Now".
            txt.setText(getArguments().getString("KEY_CITY_DISPLAYED_NAME") + " - " + getSubtitle());

        }

        RelativeLayout layout = (RelativeLayout)view.findViewById(R.id.widgettitlelayout);
        ServiceLocator sl = ServiceLocator.instance;
        // AppSettings is registered in the ServiceLocator under WeatherController's class name;
        // the delete handler uses the same lookup.
        AppSettings settings = sl.<AppSettings>getService(WeatherController.class.getName());

        if(layout != null) {
            // The afternoon colour is set first, so the bar has a colour even if the switch
            // matches none of its four day parts.
            layout.setBackgroundResource(R.color.period_afternoon);
            // PeriodUtils classifies the current hour against the morning, noon and evening hours
            // taken from settings.
            DayPart period = PeriodUtils.getDayPart(settings.getHour(), settings.getMorningHour(), settings.getNoonHour(), settings.getEveningHour());
            switch (period) {
                case MORNING:
                    layout.setBackgroundResource(R.color.period_morning);
                    break;
                case NOON:
                    layout.setBackgroundResource(R.color.period_afternoon);
                    break;
                case EVENING:
                    layout.setBackgroundResource(R.color.period_evening);
                    break;
                case NIGHT:
                    layout.setBackgroundResource(R.color.period_night);
                    break;
            }
        }

        // edit button
        final View button = view.findViewById(R.id.editbutton);
        // The popup is built again on each view creation from widget_menu, so onClick always works
        // on a freshly inflated menu.
        popup = new PopupMenu(getActivity(), button);
        // Inflating the Popup using xml file
        popup.getMenuInflater()
                .inflate(R.menu.widget_menu, popup.getMenu());

        if (button != null)
        {
            button.setOnClickListener(this);
            // default widget - can't be modified
            if (getArguments().getBoolean("KEY_WIDGET_IS_DEFAULT") && !getArguments().getBoolean("KEY_WIDGET_IS_MODIFIABLE")) {
                button.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void onClick(View v)
    {
        // An ImageView click is handled as the edit button's; a click from any other view gets the
        // press animation.
        if(v instanceof ImageView) {
            final boolean isDefaultWidget = getArguments().getBoolean("KEY_WIDGET_IS_DEFAULT");
            final boolean isModifiable = getArguments().getBoolean("KEY_WIDGET_IS_MODIFIABLE");
            if (isDefaultWidget) {
                // Entries are found by position, so their order in widget_menu matters: index 1 is
                // hidden for default tiles and index 0 for unmodifiable ones.
                popup.getMenu().getItem(1).setVisible(false);
            }

            // can't be modified
            if (!isModifiable) {
                popup.getMenu().getItem(0).setVisible(false);
            }

            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Values are read from the arguments at click time. KEY_WIDGET_ID is the
                    // number in the preference key "widget" + id.
                    int widgetId = getArguments().getInt("KEY_WIDGET_ID");
                    String widgetType = getArguments().getString("KEY_WIDGET_TYPE");
                    boolean isDefaultWidget = getArguments().getBoolean("KEY_WIDGET_IS_DEFAULT");
                    switch (item.getItemId()) {
                        case R.id.update:
                            Intent intent = new Intent(getContext(), UpdateWidgetActivity.class);
                            intent.putExtra("KEY_WIDGET_TYPE", widgetType);
                            intent.putExtra("KEY_WIDGET_ID", widgetId);
                            intent.putExtra("KEY_WIDGET_IS_DEFAULT", isDefaultWidget);
                            startActivity(intent);
                            break;
                        case R.id.delete:
                            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
                            final SharedPreferences.Editor editor = preferences.edit();
                            // Example: widget id 3 removes the key "widget3". The "widgetnumber"
                            // count is left unchanged, and MainPageFragment.loadTiles skips the
                            // empty slot.
                            editor.remove("widget" + widgetId);
                            AppSettings settings = ServiceLocator.instance.<AppSettings>getService(WeatherController.class.getName());
                            settings.getMainActivity().showMainPage();
                            settings.getMainActivity().showTemporaryFragment(getString(R.string.widget_management),
                                    getString(R.string.widget_deleted),
                                    MessageType.INFORMATION);
                            // The removal is committed after the message is shown, before the
                            // main page shown again rebuilds the dashboard with loadTiles.
                            editor.commit();
                            break;
                    }
                    return true;
                }
            });
            popup.show();
        }
        else {
            // This fragment is the animation's listener, so the subclass's AnimationListener
            // methods receive the press animation's events.
            Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.image_click);
            anim.setAnimationListener(this);
            v.startAnimation(anim);
        }
    }

    /** The tile's one Picasso, built from the builder by the first image load. */
    protected Picasso picasso(Picasso.Builder builder) {
        if (picasso == null) {
            picasso = builder.build();
        }
        return picasso;
    }

    @Override
    public void onDestroy() {
        // Only a tile that loaded an image has a Picasso to shut down.
        if (picasso != null) {
            picasso.shutdown();
        }
        super.onDestroy();
    }
}
