/*
 * Lists Location results in simple_list_item_1 rows, showing each location's display address
 * instead of the default toString text.
 */
package com.welderix.assist.app.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galteria.data.object.user.Location;

import java.util.List;

/**
 * Rows of place search results, each showing the place's address.
 */
public class LocationListAdapter extends ArrayAdapter<Location> {

    public LocationListAdapter(Context context, List<Location> locations) {
        super(context, android.R.layout.simple_list_item_1, locations);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // super.getView inflates or reuses the TextView row and sets its toString text, which
        // setText below overwrites.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).getDisplayAddress());
        return view;
    }
}
