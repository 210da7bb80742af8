/*
 * Feeds the navigation drawer's ListView from a list of NavDrawerItem, building each row from the
 * drawer_list_item layout with the item's title and count. The list is held by reference and read
 * on every getCount and getView call, and a row's position doubles as its id.
 */
package com.elrivio.anekdot.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrivio.anekdot.R;
import com.elrivio.anekdot.model.NavDrawerItem;

import java.util.ArrayList;

/**
 * Each drawer row shows its item's title and, where the counter is visible, its count.
 */
public class NavDrawerListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held as passed, not copied, so what the owner changes in this list is what the next getCount
     * or getView call sees.
     */
    private ArrayList<NavDrawerItem> navDrawerItems;

    public NavDrawerListAdapter(Context context, ArrayList<NavDrawerItem> navDrawerItems) {
        this.context = context;
        this.navDrawerItems = navDrawerItems;
    }

    @Override
    public int getCount() {
        return navDrawerItems.size();
    }

    @Override
    public Object getItem(int position) {
        return navDrawerItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Items carry no ids of their own, so the position serves as the id and stays meaningful
        // only while the list order does.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is and only a missing one is inflated; both are filled
        // below, so every view in the row must be set on each call or it would show a previous
        // item's data.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.drawer_list_item, null);
        }

        NavDrawerItem item = navDrawerItems.get(position);

        ((TextView) convertView.findViewById(R.id.drawer_item_title)).setText(item.getTitle());

        TextView txtCount = (TextView) convertView.findViewById(R.id.drawer_item_counter);
        txtCount.setText(item.getCount());
        // Visibility is set both ways because a recycled row may still carry the previous item's
        // state; GONE also gives up the counter's space.
        txtCount.setVisibility(item.getCounterVisibility() ? View.VISIBLE : View.GONE);

        return convertView;
    }
}
