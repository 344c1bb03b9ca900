package com.welderix.assist.app.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Checkable rows of calendar display names, filled by the caller. The list view keeps the checks.
 */
public class CalendarListAdapter extends ArrayAdapter<String> {

    public CalendarListAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_multiple_choice);
    }
}
