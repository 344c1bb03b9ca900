package com.welderix.assist.app.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * One checkable row per transportation option; a row's position is the option's index.
 */
public class TransportationListAdapter extends ArrayAdapter<String> {

    public TransportationListAdapter(Context context, String[] options) {
        super(context, android.R.layout.simple_list_item_multiple_choice, options);
    }
}
