/*
 * Feeds a ListView with one row per NavDrawerItem, putting each item's icon resource and title
 * into a row_drawer_item layout. The adapter keeps the caller's list rather than a copy, so
 * counts, items and ids all follow that list. Row views are recycled, and every getView call
 * rewrites both the icon and the title.
 */
package com.calmelor.dailyearncash.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmelor.dailyearncash.R;
import com.calmelor.dailyearncash.model.NavDrawerItem;

import java.util.ArrayList;

/**
 * Lists the navigation drawer items, each with its icon and title.
 */
public class NavDrawerListAdapter extends BaseAdapter {
    private Context context;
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
        // An item's id is simply its position, so the third row has id 2.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already has this layout, so only a new row is inflated. attachToRoot is
        // false because the ListView adds the row itself.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_drawer_item, parent, false);
        }
        ((ImageView) convertView.findViewById(R.id.icon)).setImageResource(navDrawerItems.get(position).getIcon());
        ((TextView) convertView.findViewById(R.id.title)).setText(navDrawerItems.get(position).getTitle());
        return convertView;
    }
}
