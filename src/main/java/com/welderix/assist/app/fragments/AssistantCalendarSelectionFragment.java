/*
 * Shows the device's calendars as a checkable list during the assistant flow and stores the
 * checked ones as calendar settings. onActivityCreated either loads the stored settings and
 * fetches calendars on a background task, or reuses a list kept in fields or a saved bundle.
 * renderListView then fills the adapter and checks each row whose name is in the settings. Row
 * clicks add or remove that name in the settings' identifier list. onProceed saves the selection
 * and moves on, or treats an empty selection as a skip.
 */
package com.welderix.assist.app.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.galteria.data.object.user.CalendarSettings;
import com.welderix.assist.R;
import com.welderix.assist.app.activities.AssistantActivity;
import com.welderix.assist.app.adapters.CalendarListAdapter;
import com.welderix.assist.app.core.Utils;

import java.util.ArrayList;
import java.util.List;

public class AssistantCalendarSelectionFragment extends AssistantBaseFragment {

    private static final String STATE_CALENDAR_LIST = "calendar_list";
    private static final String STATE_SELECTED_ITEMS = "selected_items";

    @InjectView(R.id.calendar_list) ListView mListView;
    @InjectView(R.id.proceed) Button mProceedButton;

    /**
     * Calendar names found on the device. The list is written to the bundle so a restored view
     * need not fetch again, and it is replaced wholesale by the fetch result.
     */
    private ArrayList<String> mCalendarList;
    private CalendarListAdapter mListAdapter;
    /**
     * The selection being edited. Row clicks change its identifier list in place, and it is
     * written to storage only in onProceed.
     */
    private CalendarSettings mSelectedItems;
    private AsyncTask mGetCalendarsTask;
    /**
     * Set after the first onActivityCreated and kept for the life of the instance, so a recreated
     * view reuses the fields instead of re-reading the stored settings.
     */
    private boolean mIsAlreadyLoaded;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                Bundle savedInstanceState) {

        View rootView = inflater.inflate(
                R.layout.fragment_assistant_calendar_selection, container, false);

        ButterKnife.inject(this, rootView);
        initializeView(rootView);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // First load reads the stored settings and fetches calendars in the background. Returning
        // with the view recreated but fields kept, or restoring from a bundle, reuses the list; an
        // empty restored list may be a fetch that onDetach cancelled, so it is fetched again.
        // Each view gets a new empty adapter, so it must be refilled.
        if (savedInstanceState == null && !mIsAlreadyLoaded) {
            mCalendarList = new ArrayList<>();
            mSelectedItems = CalendarSettings.get(getActivity().getContentResolver());
            retrieveCalendars();
        } else {
            if (savedInstanceState != null) {
                mCalendarList = savedInstanceState.getStringArrayList(STATE_CALENDAR_LIST);
                mSelectedItems = savedInstanceState.getParcelable(STATE_SELECTED_ITEMS);
                if (mCalendarList.isEmpty()) {
                    retrieveCalendars();
                }
            }
            renderListView();
        }

        mIsAlreadyLoaded = true;
    }

    @Override
    public void onDetach() {
        // A cancelled AsyncTask does not call onPostExecute. The list therefore stays empty, which
        // is why onActivityCreated fetches again after a restore.
        if (mGetCalendarsTask != null) {
            mGetCalendarsTask.cancel(true);
        }
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList(STATE_CALENDAR_LIST, mCalendarList);
        outState.putParcelable(STATE_SELECTED_ITEMS, mSelectedItems);
    }

    @Override
    public int getStage() {
        return AssistantActivity.STAGE_CALENDAR_SELECTION;
    }

    @Override
    public boolean isSkipVisible() {
        return true;
    }

    @Override
    public void onShowSkipConfirmation() {
        mProceedButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onConfirmSkip() {
        mCallbacks.finishCalendarSelection();
    }

    @Override
    public void onCancelSkip() {
        mProceedButton.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.proceed)
    public void onProceed () {
        // With nothing checked, the skip path runs instead of a save, so no empty selection is
        // written.
        if (mSelectedItems.getCalendarIdentifiers().isEmpty()) {
            mCallbacks.onSkipPressed();
        } else {
            mSelectedItems.save(getActivity().getContentResolver());
            mCallbacks.finishCalendarSelection();
        }
    }

    private void initializeView(View rootView) {
        mListAdapter = new CalendarListAdapter(getActivity());
        mListView.setAdapter(mListAdapter);
        mListView.setEmptyView(ButterKnife.findById(rootView, R.id.no_calendars));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                String calendar = mListAdapter.getItem(position);
                List<String> calendarIdentifierList = mSelectedItems.getCalendarIdentifiers();
                // Uses the row's checked state after the click to decide whether its name joins or
                // leaves the selection. remove drops only the first equal entry.
                if (mListView.isItemChecked(position)) {
                    calendarIdentifierList.add(calendar);
                } else {
                    calendarIdentifierList.remove(calendar);
                }
            }
        });
    }

    private void retrieveCalendars() {

        mGetCalendarsTask = new AsyncTask<Void, Void, ArrayList<String>>() {
            @Override
            protected ArrayList<String> doInBackground(Void... voids) {
                // A task cancelled before its body starts returns null without querying calendars.
                return isCancelled() ? null : Utils.retrieveCalendars(getActivity());
            }

            @Override
            protected void onPostExecute(ArrayList<String> result) {
                if (isAdded()) { // Fragment could have been removed while executing the task
                    mCalendarList = result;
                    renderListView();
                }
            }
        }.execute();
    }

    private void renderListView() {

        // The adapter is added to rather than replaced. Because initializeView gives each view a
        // fresh adapter, each view is filled from this list.
        mListAdapter.addAll(mCalendarList);

        List<String> calendarIdentifierList = mSelectedItems.getCalendarIdentifiers();
        // Row positions follow list order, with the adapter filled from this same list. For
        // example, the list [Work, Home] with identifiers [Home] leaves row 0 unchecked and checks
        // row 1.
        int calendarIndex, calendarCount = mCalendarList.size();
        for (calendarIndex = 0; calendarIndex < calendarCount; calendarIndex++) {
            String calendar = mCalendarList.get(calendarIndex);
            // If the identifier list is null, every row keeps its current checked state.
            if (calendarIdentifierList != null) {
                mListView.setItemChecked(calendarIndex, calendarIdentifierList.contains(calendar));
            }
        }
    }

}
