/*
 * Lets the user pick a start and an end time for a named activity time with four endlessly
 * scrolling hour and minute lists and two AM/PM toggles, then saves it and moves on to choosing
 * its days. The arguments carry either an existing ActivityTime or only a name, in which case hour
 * 12, minute 0 to hour 12, minute 30, both with the PM flag, are used. initializeView decodes the
 * stored minutes-from-midnight values into hour, minute and meridian and scrolls each list to
 * them. onSet reads the lists back, rebuilds minutes-from-midnight, adds the time to the
 * ActivityTimes stored through the ContentResolver and starts UpdateActivityDaysFragment. The
 * scroll listeners created in initializeView let onSet ignore taps while a list is still moving.
 */
package com.welderix.assist.app.fragments;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.galteria.data.object.user.ActivityTime;
import com.galteria.data.object.user.ActivityTimeBuilder;
import com.galteria.data.object.user.ActivityTimes;
import com.welderix.assist.R;
import com.welderix.assist.app.adapters.CircularAdapter;
import com.welderix.assist.app.adapters.TimeUnitAdapter;
import com.welderix.assist.app.core.ActivityTimeUtils;
import com.welderix.assist.app.views.TimeViewScrollListener;

import java.util.ArrayList;

public class UpdateActivityTimesFragment extends BaseFragment implements TitleChanger {
    /**
     * Defaults for a new time: the hour is on a 12-hour clock and the PM flag picks the half of
     * the day, as passed to convertToMinutesFromMidnight.
     */
    private static final int DEFAULT_START_HOUR = 12;
    private static final int DEFAULT_START_MINUTE = 0;
    private static final boolean DEFAULT_START_IS_PM = true;
    private static final int DEFAULT_END_HOUR = 12;
    private static final int DEFAULT_END_MINUTE = 30;
    private static final boolean DEFAULT_END_IS_PM = true;

    /**
     * Argument keys; each newInstance sets exactly one of them, and initializeView checks for
     * ARG_TIME first.
     */
    private static final String ARG_NAME = "name";
    private static final String ARG_TIME = "time";

    /**
     * The time being edited; set in initializeView, then updated and saved by onSet.
     */
    private ActivityTime mTime;

    @InjectView(R.id.start_hour)
    ListView mStartHourView;
    @InjectView(R.id.start_minute)
    ListView mStartMinuteView;
    @InjectView(R.id.start_meridian_indicator)
    ToggleButton mStartMeridianIndicator;
    @InjectView(R.id.end_hour)
    ListView mEndHourView;
    @InjectView(R.id.end_minute)
    ListView mEndMinuteView;
    @InjectView(R.id.end_meridian_indicator)
    ToggleButton mEndMeridianIndicator;
    @InjectView(R.id.title)
    TextView mTitleView;

    /**
     * Top offset in pixels that centres one digit row in the time view: e.g. a 150 px view with 50
     * px rows gives (150 - 50) / 2 = 50, so the selected row sits one row below the top.
     */
    private int mPixelOffset;

    /**
     * Kept so onSet can refuse to read values while any list is scrolling; the two hour listeners
     * also drive the meridian toggles.
     */
    private TimeViewScrollListener mStartHourScrollListener;
    private TimeViewScrollListener mStartMinuteScrollListener;
    private TimeViewScrollListener mEndHourScrollListener;
    private TimeViewScrollListener mEndMinuteScrollListener;

    /**
     * Opens the screen on an existing time, whose name, start and end fill the title and lists.
     */
    public static UpdateActivityTimesFragment newInstance(ActivityTime time) {
        UpdateActivityTimesFragment fragment = new UpdateActivityTimesFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable(ARG_TIME, time);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Opens the screen for a new time known only by name; start and end come from the DEFAULT
     * constants.
     */
    public static UpdateActivityTimesFragment newInstance(String name) {
        UpdateActivityTimesFragment fragment = new UpdateActivityTimesFragment();

        Bundle bundle = new Bundle();
        bundle.putString(ARG_NAME, name);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * The framework recreates fragments through this constructor, so all input has to travel in
     * the arguments bundle.
     */
    public UpdateActivityTimesFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_activity_times, container, false);

        // Injection must come before initializeView, which uses the bound view fields.
        ButterKnife.inject(this, view);

        initializeView();

        return view;
    }

    @Override
    public void setActivityTitle(@NonNull Activity activity) {
        activity.setTitle(R.string.navigation_title_personal_info_times);
    }

    @OnClick (R.id.set)
    public void onSet() {
        // A list still in motion has a first visible position that does not yet match where it
        // will settle, so the tap is ignored rather than saving a passing value.
        if (mStartHourScrollListener.isScrolling() || mStartMinuteScrollListener.isScrolling() ||
                mEndHourScrollListener.isScrolling() || mEndMinuteScrollListener.isScrolling()) {
            return;
        }

        // Start Time Info
        int hour = getSelectedTimeValue(mStartHourView);
        int minute = getSelectedTimeValue(mStartMinuteView);
        boolean isPM = mStartMeridianIndicator.isChecked();
        int startTime = ActivityTimeUtils.convertToMinutesFromMidnight(hour, minute, isPM);

        // End Time Info
        hour = getSelectedTimeValue(mEndHourView);
        minute = getSelectedTimeValue(mEndMinuteView);
        isPM = mEndMeridianIndicator.isChecked();
        int endTime = ActivityTimeUtils.convertToMinutesFromMidnight(hour, minute, isPM);

        mTime.setStart(startTime);
        mTime.setEnd(endTime);

        ContentResolver resolver = getActivity().getContentResolver();

        // Loads the stored ActivityTimes, adds this one and writes the set back through the same
        // resolver before moving to the days screen.
        ActivityTimes activityTimes = ActivityTimes.get(resolver);
        activityTimes.addActivityTime(mTime);
        activityTimes.save(resolver);

        // The days screen receives mTime with the new start and end already set.
        startFragment(UpdateActivityDaysFragment.newInstance(mTime));
    }

    private void initializeView() {
        Resources resources = getResources();
        int timeViewHeight = resources.getDimensionPixelSize(R.dimen.time_view_height);
        int itemHeight = resources.getDimensionPixelSize(R.dimen.time_digit_height);
        mPixelOffset = (timeViewHeight - itemHeight) / 2;

        // Each list serves both the start and the end view of the same unit.
        ArrayList<Integer> hourValues = buildHourValuesList();
        ArrayList<Integer> minuteValues = buildMinuteValuesList();

        Bundle bundle = getArguments();

        // Determine if the caller specified an existing activity time or the name of a new activity time.
        if (bundle.containsKey(ARG_TIME)) {
            mTime = bundle.getParcelable(ARG_TIME);
            assert(mTime != null);
        } else {
            // Get the activity time name and set initial values.
            String name = bundle.getString(ARG_NAME);
            mTime = ActivityTimeBuilder.anActivityTime()
                    .setName(name)
                    .setStart(ActivityTimeUtils.convertToMinutesFromMidnight(
                            DEFAULT_START_HOUR, DEFAULT_START_MINUTE, DEFAULT_START_IS_PM))
                    .setEnd(ActivityTimeUtils.convertToMinutesFromMidnight(
                            DEFAULT_END_HOUR, DEFAULT_END_MINUTE, DEFAULT_END_IS_PM)).build();
        }

        // The title string is formatted with the activity time's name as its argument.
        mTitleView.setText(getString(R.string.what_time_title, mTime.getName()));

        // Extract the start and end time components.
        int start = mTime.getStart();
        int end = mTime.getEnd();
        // The meridian is decided first because extractHour needs it to turn minutes-from-midnight
        // into a 12-hour value.
        boolean startIsPM = ActivityTimeUtils.extractMeridian(start);
        boolean endIsPM = ActivityTimeUtils.extractMeridian(end);
        int startHour = ActivityTimeUtils.extractHour(start, startIsPM);
        int startMinute = ActivityTimeUtils.extractMinutes(start);
        int endHour = ActivityTimeUtils.extractHour(end, endIsPM);
        int endMinute = ActivityTimeUtils.extractMinutes(end);

        // Initialize the views with the hour and minute values.
        initializeTimeView(mStartHourView, hourValues, startHour);
        initializeTimeView(mStartMinuteView, minuteValues, startMinute);
        initializeTimeView(mEndHourView, hourValues, endHour);
        initializeTimeView(mEndMinuteView, minuteValues, endMinute);

        // Register the custom scroll listeners.
        mStartHourScrollListener = addScrollListenerToListView(mStartHourView);
        mStartMinuteScrollListener = addScrollListenerToListView(mStartMinuteView);
        mEndHourScrollListener = addScrollListenerToListView(mEndHourView);
        mEndMinuteScrollListener = addScrollListenerToListView(mEndMinuteView);

        // Let the hour scroll listeners toggle the corresponding meridian indicator.
        mStartHourScrollListener.setToggleButton(mStartMeridianIndicator);
        mEndHourScrollListener.setToggleButton(mEndMeridianIndicator);

        // Ensure the initial meridian indicator state matches the specified time values.
        mStartHourView.post(new Runnable() {
            @Override
            public void run() {
                mStartMeridianIndicator.setChecked(startIsPM);
            }
        });

        mEndHourView.post(new Runnable() {
            @Override
            public void run() {
                mEndMeridianIndicator.setChecked(endIsPM);
            }
        });
    }

    /**
     * Installs a CircularAdapter over the values and scrolls so the given value sits mPixelOffset
     * from the top; indexOf returns -1 for a value not in the list (e.g. minute 7), which moves
     * the selection one item before startIndex.
     */
    private void initializeTimeView(ListView view, ArrayList<Integer> list, int value) {
        view.setAdapter(new CircularAdapter(new TimeUnitAdapter(getActivity(), list)));
        int index = list.indexOf(value);
        int listSize = list.size();
        // Start near the middle of the circular list so it can scroll in both directions.
        int startIndex = listSize * ((Integer.MAX_VALUE / 2) / listSize);
        view.setSelectionFromTop(startIndex + index, mPixelOffset);
    }

    private TimeViewScrollListener addScrollListenerToListView(ListView view) {
        // Each list gets its own listener, built with the same offset used to position that list.
        TimeViewScrollListener listener = new TimeViewScrollListener(mPixelOffset);
        view.setOnScrollListener(listener);
        return listener;
    }

    /**
     * Hours 1 through 12 in display order.
     */
    private ArrayList<Integer> buildHourValuesList() {
        ArrayList<Integer> result = new ArrayList<>();
        for (int index = 1; index <= 12; ++index) {
            result.add(index);
        }
        return result;
    }

    /**
     * Minutes 0 through 55 in steps of 5, twelve values, so a stored minute that is not a multiple
     * of 5 is not found by initializeTimeView.
     */
    private ArrayList<Integer> buildMinuteValuesList() {
        ArrayList<Integer> result = new ArrayList<>();
        for (int index = 0; index <= 55; index+=5) {
            result.add(index);
        }
        return result;
    }

    /**
     * Takes the item just after the first visible position as the chosen value, which is the
     * centred row when one row shows above it; the cast unboxes the adapter's Integer, so a null
     * item would throw.
     */
    private int getSelectedTimeValue(ListView view) {
        int firstVisible = view.getFirstVisiblePosition();
        return (int) view.getItemAtPosition(firstVisible + 1);
    }
}
