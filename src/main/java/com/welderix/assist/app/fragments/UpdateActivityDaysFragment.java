/*
 * Edits which weekdays one activity time applies to and saves it into the stored set of activity
 * times. The time arrives in the arguments. initializeView fills a seven-row list of localized day
 * names, onViewStateRestored checks rows from the time's day flags, and each tap writes the
 * toggled row back into the same object. Set rejects an empty selection with a toast; otherwise it
 * adds the time to the loaded ActivityTimes, saves them and posts the result. Rows 0 to 6 mean
 * Sunday to Saturday in buildListOfDays, the restore code and setDaySelection, so all three must
 * change together.
 */
package com.welderix.assist.app.fragments;

import android.app.Activity;
import android.content.ContentResolver;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.galteria.data.object.user.ActivityTime;
import com.galteria.data.object.user.ActivityTimes;
import com.welderix.assist.R;
import com.welderix.assist.app.adapters.ActivityDaysListAdapter;
import com.welderix.assist.app.core.Utils;
import com.welderix.assist.app.events.TimesUpdatedEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * This fragment shows all the days that a particular time should be active.  When the user
 * clicks 'set' the time is updated in the database.
 *
 */
public class UpdateActivityDaysFragment extends BaseFragment implements TitleChanger {
    /**
     * The argument key and the saved-state key share a value but live in different bundles.
     */
    private static final String ARG_TIME = "time";
    private static final String STATE_TIME = "time";

    @InjectView(R.id.list) ListView mListView;
    @InjectView(R.id.title) TextView mTitleView;

    /** Contains all the edits done by the user. Each edit is stored in this object. */
    private ActivityTime mTime;
    /**
     * This is set after the first restore, so a view recreated on the same instance keeps the
     * user's edits instead of reloading the argument.
     */
    private boolean mIsAlreadyLoaded;

    public static UpdateActivityDaysFragment newInstance(ActivityTime time) {
        UpdateActivityDaysFragment fragment = new UpdateActivityDaysFragment();
        Bundle args = new Bundle();

        args.putParcelable(ARG_TIME, time);
        fragment.setArguments(args);
        return fragment;
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_activity_days, container, false);

        ButterKnife.inject(this, rootView);

        initializeView();

        return rootView;
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_TIME, mTime);
    }

    @Override public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (savedInstanceState != null) {
            // Saved state supplies the edited time, and the checked rows return with the view
            // hierarchy that super restores.
            mTime = savedInstanceState.getParcelable(STATE_TIME);
        } else if (! mIsAlreadyLoaded) {
            mTime = getArguments().getParcelable(ARG_TIME);
            assert mTime != null;
            // check each day that is set from the user
            mListView.setItemChecked(0, mTime.isOnSunday());
            mListView.setItemChecked(1, mTime.isOnMonday());
            mListView.setItemChecked(2, mTime.isOnTuesday());
            mListView.setItemChecked(3, mTime.isOnWednesday());
            mListView.setItemChecked(4, mTime.isOnThursday());
            mListView.setItemChecked(5, mTime.isOnFriday());
            mListView.setItemChecked(6, mTime.isOnSaturday());
        }

        // This runs on every restore, so the heading always shows the name of the time being
        // edited, formatted into what_days_title.
        mTitleView.setText(getString(R.string.what_days_title, mTime.getName()));

        mIsAlreadyLoaded = true;
    }

    @Override public void setActivityTitle(@NonNull final Activity activity) {
        activity.setTitle(R.string.navigation_title_personal_info_times);
    }

    @OnClick(R.id.set) public void onSet() {
        // make sure user has clicked at least one item
        if (mListView.getCheckedItemCount() == 0) {
            // show toast message that item must be clicked
            Utils.showToastMessage(getActivity(), getString(R.string.missing_days));
        } else {
            // update the time in the database
            ContentResolver resolver = getActivity().getContentResolver();
            // The current stored collection is loaded so that the edited time is added to it and
            // the whole collection is saved back.
            ActivityTimes times = ActivityTimes.get(resolver);
            times.addActivityTime(mTime);
            times.save(resolver);
            // The posted event carries the collection that was just saved.
            mBus.post(new TimesUpdatedEvent(times));
        }
    }

    private void initializeView() {
        List<String> listOfDays = buildListOfDays();

        // The adapter shows the days in the order buildListOfDays gives, which fixes each row's
        // weekday.
        mListView.setAdapter(new ActivityDaysListAdapter(getActivity(), listOfDays));

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has already toggled the row when this listener runs, so this is the new
                // state. For example, tapping an unchecked row 2 turns Tuesday on.
                boolean isChecked = mListView.isItemChecked(position);
                setDaySelection(position, isChecked);
            }
        });
    }

    /**
     * Builds a list of days. This method uses the string table to display
     * the days. This is to support different languages.
     *
     * @return list of days
     */
    @NonNull private List<String> buildListOfDays() {
        // The day names come from string resources, so they follow the device language while their
        // positions stay fixed.
        final List<String> days = new ArrayList<String>();
        days.add(getString(R.string.sunday));
        days.add(getString(R.string.monday));
        days.add(getString(R.string.tuesday));
        days.add(getString(R.string.wednesday));
        days.add(getString(R.string.thursday));
        days.add(getString(R.string.friday));
        days.add(getString(R.string.saturday));
        return days;
    }

    private void setDaySelection(int dayNumber, boolean isChecked) {
        // A position outside 0 to 6 matches no case and changes nothing.
        switch (dayNumber) {
            case 0:
                mTime.setOnSunday(isChecked);
                break;
            case 1:
                mTime.setOnMonday(isChecked);
                break;
            case 2:
                mTime.setOnTuesday(isChecked);
                break;
            case 3:
                mTime.setOnWednesday(isChecked);
                break;
            case 4:
                mTime.setOnThursday(isChecked);
                break;
            case 5:
                mTime.setOnFriday(isChecked);
                break;
            case 6:
                mTime.setOnSaturday(isChecked);
                break;
        }
    }
}
