package com.welderix.assist.app.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * One checkable row per day name. The list view keeps the checks (multiple choice mode).
 */
public class ActivityDaysListAdapter extends ArrayAdapter<String> {

    public ActivityDaysListAdapter(Context context, List<String> days) {
        super(context, android.R.layout.simple_list_item_multiple_choice, days);
    }
}
