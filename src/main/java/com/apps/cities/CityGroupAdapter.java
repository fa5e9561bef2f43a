/*
 * Feeds an expandable list with two levels taken from a list of RegionGroup objects. Each group
 * row shows the group's name, and each child row shows one Region's display name beside its icon,
 * which is loaded over the network. The list given to the constructor is used as it is and not
 * copied, so counts and rows always reflect what that list and each group's region list hold when
 * the list view asks for them. Group rows reuse recycled views, while child rows are inflated anew
 * on each call.
 */
package com.apps.cities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.apps.articles.ArticlesApplication;
import com.apps.weather.RegionGroup;
import com.apps.weather.Region;
import com.seltevex.weather.romania.R;

import java.util.ArrayList;

class CityGroupAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * Outer list of groups, where each group's getRegions() gives its children in display order.
     */
    private ArrayList<RegionGroup> groups;

    public CityGroupAdapter(Context context, ArrayList<RegionGroup> groups) {
        this.context = context;
        this.groups = groups;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Children of a group are its regions, so a group with an empty region list expands to
        // nothing.
        return groups.get(groupPosition).getRegions().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getRegions().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, so a child id is unique only inside its group: the first child
        // of every group has id 0.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView,
                             final ViewGroup parent) {
        final RegionGroup group = (RegionGroup) getGroup(groupPosition);
        // A recycled row already holds the group_item layout, so it is inflated only when there is
        // nothing to reuse.
        if (convertView == null) {
            final LayoutInflater inf = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inf.inflate(R.layout.group_item, null);
        }
        final TextView tv = (TextView) convertView.findViewById(R.id.group_name);
        tv.setText(group.getName());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        // A fresh row is inflated from choiceslistrow on every call, attached to the parent only
        // for layout parameters; convertView is not used.
        View view = ((LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.choiceslistrow, parent, false);
        NetworkImageView image = (NetworkImageView) view.findViewById(R.id.imgIcon);


        TextView textView = (TextView) view.findViewById(R.id.txtTitle);
        textView.setText(((Region) getChild(groupPosition, childPosition)).getDisplayName());

        // The icon URL is fetched through the application-wide ImageLoader, which NetworkImageView
        // uses to load and cache the image.
        image.setImageUrl(((Region) getChild(groupPosition, childPosition)).getIcon(), ArticlesApplication.getInstance().getImageLoader());

        return view;
    }


    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
