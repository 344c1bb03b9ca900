/*
 * Shows the device's calendars as a checkable list and edits a CalendarSettings object that
 * records which ones are selected. newInstance puts the settings into the arguments.
 * onActivityCreated either restores the calendar names and settings from saved state or starts a
 * background load through retrieveCalendars, whose result reaches renderListView on the main
 * thread. Row taps add or remove calendar names in the settings' identifier list, and onDone saves
 * the settings through the content resolver and posts a CalendarsUpdatedEvent on mBus. The adapter
 * is rebuilt in each onCreateView, so renderListView must run after the view exists.
 */
package com.welderix.assist.app.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.galteria.data.object.user.CalendarSettings;
import com.welderix.assist.R;
import com.welderix.assist.app.adapters.CalendarListAdapter;
import com.welderix.assist.app.core.Utils;
import com.welderix.assist.app.events.CalendarsUpdatedEvent;

import java.util.ArrayList;
import java.util.List;

public class CalendarSelectionFragment extends BaseFragment implements TitleChanger {
    private static final String ARG_CALENDARS = "calendars";

    private static final String STATE_CALENDAR_LIST = "calendar_list";
    private static final String STATE_SELECTED_ITEMS = "selected_items";

    @InjectView(R.id.calendar_list)
    ListView mListView;

    /**
     * Set once onActivityCreated has run, so a reused instance whose view is rebuilt without saved
     * state renders the list it already holds instead of loading again.
     */
    private boolean mIsAlreadyLoaded;
    private CalendarListAdapter mListAdapter;

    private ArrayList<String> mCalendarList;
    /**
     * Null until the first load starts, then kept after it finishes so that onSaveInstanceState
     * can read its status.
     */
    private AsyncTask mGetCalendarsTask;
    private CalendarSettings mSelectedItems;

    public static CalendarSelectionFragment newInstance(CalendarSettings calendars) {
        CalendarSelectionFragment fragment = new CalendarSelectionFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(ARG_CALENDARS, calendars);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_calendar_selection, container, false);
        ButterKnife.inject(this, view);
        initializeView(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // On first creation the selection comes from the arguments and the names are loaded in the
        // background.
        if (savedInstanceState == null && !mIsAlreadyLoaded) {
            mCalendarList = new ArrayList<String>();
            mSelectedItems = getArguments().getParcelable(ARG_CALENDARS);
            retrieveCalendars();
        } else {
            if (savedInstanceState != null) {
                mCalendarList = savedInstanceState.getStringArrayList(STATE_CALENDAR_LIST);
                mSelectedItems = savedInstanceState.getParcelable(STATE_SELECTED_ITEMS);
            }
            // A list saved before its load finished is null, so it is loaded again.
            if (mCalendarList == null) {
                mCalendarList = new ArrayList<String>();
                retrieveCalendars();
            } else {
                renderListView();
            }
        }
        mIsAlreadyLoaded = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Null while the load runs: the task is cancelled in onDetach and its list is not final.
        boolean isLoaded = mGetCalendarsTask == null
                || mGetCalendarsTask.getStatus() == AsyncTask.Status.FINISHED;
        // For example, if state is saved mid-load, the list is stored as null and the restored
        // fragment loads again; if it is saved after the load, the names are restored without a
        // new query.
        outState.putStringArrayList(STATE_CALENDAR_LIST, isLoaded ? mCalendarList : null);
        outState.putParcelable(STATE_SELECTED_ITEMS, mSelectedItems);
    }

    @Override
    public void onDetach() {
        if (mGetCalendarsTask != null) {
            // Passing true allows the worker thread to be interrupted, and a cancelled AsyncTask
            // does not call onPostExecute, so a late result is dropped.
            mGetCalendarsTask.cancel(true);
        }
        super.onDetach();
    }

    @OnClick(R.id.done)
    public void onDone() {
        // mSelectedItems is the same object the row clicks change, so the saved and posted
        // settings carry the toggles made on screen.
        mSelectedItems.save(getActivity().getContentResolver());
        mBus.post(new CalendarsUpdatedEvent(mSelectedItems));
    }

    @Override
    public void setActivityTitle(@NonNull Activity activity) {
        activity.setTitle(R.string.navigation_title_personal_calendars);
    }

    private void initializeView(View view) {
        mListAdapter = new CalendarListAdapter(getActivity());
        mListView.setAdapter(mListAdapter);
        // When the adapter has no rows, the no_calendars view is shown in place of the list.
        mListView.setEmptyView(ButterKnife.findById(view, R.id.no_calendars));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String calendar = mListAdapter.getItem(position);
                List<String> calendarIdentifiers = mSelectedItems.getCalendarIdentifiers();
                // Settings without an identifier list get one at the first tap.
                if (calendarIdentifiers == null) {
                    calendarIdentifiers = new ArrayList<String>();
                    mSelectedItems.setCalendarIdentifiers(calendarIdentifiers);
                }
                // When a ListView is in a choice mode, it toggles the row before calling this
                // listener, so isItemChecked gives the new state. A checked row adds the name, and
                // an unchecked row removes its first occurrence.
                if (mListView.isItemChecked(position)) {
                    calendarIdentifiers.add(calendar);
                } else {
                    calendarIdentifiers.remove(calendar);
                }
            }
        });
    }

    private void retrieveCalendars() {
        mGetCalendarsTask = new AsyncTask<Void, Void, ArrayList<String>>() {
            @Override
            protected ArrayList<String> doInBackground(Void... params) {
                // Returns null without querying if the task was cancelled before its work began.
                return !isCancelled() ? Utils.retrieveCalendars(getActivity()) : null;
            }

            @Override
            protected void onPostExecute(ArrayList<String> calendarList) {
                // The fragment may have been detached while the query ran; in that case the result
                // is dropped and nothing touches the view.
                if (isAdded()) {
                    mCalendarList = calendarList;
                    renderListView();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void renderListView() {
        // Populate the list...
        mListAdapter.addAll(mCalendarList);
        List<String> calendarIdentifiers = mSelectedItems.getCalendarIdentifiers();

        // Restore the state of the list...
        int n = mCalendarList.size();
        for (int i = 0; i < n; i++) {
            String calendar = mCalendarList.get(i);
            // When the settings have no identifier list, no row is checked. For example, names [A,
            // B, C] with identifiers [B] check only row 1.
            if (calendarIdentifiers != null) {
                mListView.setItemChecked(i, calendarIdentifiers.contains(calendar));
            }
        }
    }
}
