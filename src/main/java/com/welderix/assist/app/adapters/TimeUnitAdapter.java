package com.welderix.assist.app.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welderix.assist.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Rows of a time wheel, one per number, each time_digit_height tall so the pickers' offsets line
 * up. Numbers show with two digits, e.g. 5 as 05.
 */
public class TimeUnitAdapter extends ArrayAdapter<Integer> {

    public TimeUnitAdapter(Context context, ArrayList<Integer> values) {
        super(context, R.layout.time_unit_item, values);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(String.format(Locale.getDefault(), "%02d", getItem(position)));
        return view;
    }
}
