/*
 * Setup stage where the user picks a nightly sleep time and wake time on four scrolling hour and
 * minute wheels with AM/PM toggles. The views are inflated and bound, then each wheel gets a
 * circular adapter, a centred start position and a scroll listener. Proceed ignores taps while any
 * wheel is still moving and asks for confirmation when sleep is AM but wake is PM. Saving reads
 * the value under the centre row of each wheel and stores one every-day sleep ActivityTime. It
 * then reports the stage finished through mCallbacks.
 */
package com.welderix.assist.app.fragments;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ToggleButton;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.galteria.data.object.user.ActivityTime;
import com.galteria.data.object.user.ActivityTimeBuilder;
import com.galteria.data.object.user.ActivityTimes;
import com.welderix.assist.R;
import com.welderix.assist.app.activities.AssistantActivity;
import com.welderix.assist.app.adapters.CircularAdapter;
import com.welderix.assist.app.adapters.TimeUnitAdapter;
import com.welderix.assist.app.core.ActivityTimeUtils;
import com.welderix.assist.app.views.TimeViewScrollListener;

import java.util.ArrayList;

public class AssistantSleepTimesFragment extends AssistantBaseFragment {
	/**
	 * Defaults are 10:00 PM sleep and 6:30 AM wake. Each hour and minute value must appear in the
	 * lists built below, or indexOf in initializeTimeView returns -1.
	 */
	private static final int DEFAULT_SLEEPING_HOUR = 10;
	private static final int DEFAULT_SLEEPING_MINUTE = 0;
	private static final boolean DEFAULT_SLEEP_IS_PM = true;
	private static final int DEFAULT_WAKING_HOUR = 6;
	private static final int DEFAULT_WAKING_MINUTE = 30;
	private static final boolean DEFAULT_WAKE_IS_PM = false;

	@InjectView(R.id.proceed)
	Button mProceedButton;
	private TimeViewScrollListener mSleepingHourScrollListener;
	@InjectView(R.id.sleeping_hour)
	ListView mSleepingHourView;
	@InjectView(R.id.sleeping_meridian_indicator)
	ToggleButton mSleepingMeridianIndicator;
	private TimeViewScrollListener mSleepingMinuteScrollListener;
	@InjectView(R.id.sleeping_minute)
	ListView mSleepingMinuteView;
	private TimeViewScrollListener mWakingHourScrollListener;
	@InjectView(R.id.waking_hour)
	ListView mWakingHourView;
	@InjectView(R.id.waking_meridian_indicator)
	ToggleButton mWakingMeridianIndicator;
	private TimeViewScrollListener mWakingMinuteScrollListener;
	@InjectView(R.id.waking_minute)
	ListView mWakingMinuteView;
	/**
	 * Vertical gap that places a digit row in the middle of a wheel: half of the view height minus
	 * one digit height, using integer division.
	 */
	private int mPixelOffset;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_assistant_sleep_times, container, false);
		ButterKnife.inject(this, view);
		initializeView();
		return view;
	}

	@Override
	public int getStage() {
		return AssistantActivity.STAGE_SLEEP_TIMES;
	}

	@Override
	public boolean isSkipVisible() {
		return true;
	}

	/**
	 * Hides proceed while the skip prompt is up; onCancelSkip shows it again, and onConfirmSkip
	 * ends the stage without saving anything.
	 */
	@Override
	public void onShowSkipConfirmation() {
		mProceedButton.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onConfirmSkip() {
		mCallbacks.finishSleepTime();
	}

	@Override
	public void onCancelSkip() {
		mProceedButton.setVisibility(View.VISIBLE);
	}

	@OnClick(R.id.proceed)
	public void onProceed() {
		// The wheels are read by their first visible position, which is not settled mid-fling, so
		// taps during any scroll are dropped.
		if (mSleepingHourScrollListener.isScrolling() || mSleepingMinuteScrollListener.isScrolling() || mWakingHourScrollListener.isScrolling() || mWakingMinuteScrollListener.isScrolling()) {
			return;
		}
		boolean isSleepPM = mSleepingMeridianIndicator.isChecked();
		boolean isWakePM = mWakingMeridianIndicator.isChecked();
		// Only AM sleep with PM wake goes to the confirmation; every other combination saves
		// directly.
		if (!isSleepPM && isWakePM) {
			mCallbacks.showSleepConfirmation();
		} else {
			saveSleepTimes();
		}
	}

	/**
	 * Saves directly, without repeating the scroll or meridian checks in onProceed.
	 */
	public void onConfirmMeridians() {
		saveSleepTimes();
	}

	private void initializeView() {
		Resources resources = getResources();
		int viewHeight = resources.getDimensionPixelSize(R.dimen.time_view_height);
		int timeHeight = resources.getDimensionPixelSize(R.dimen.time_digit_height);
		// Must be set before initializeTimeView and addScrollListenerToListView, which both use
		// it.
		mPixelOffset = (viewHeight - timeHeight) / 2;

		ArrayList<Integer> hourValuesList = buildHourValuesList();
		ArrayList<Integer> minuteValuesList = buildMinuteValuesList();

		// Hour wheels share one list and minute wheels share another; each adapter only reads its
		// list.
		initializeTimeView(mSleepingHourView, hourValuesList, DEFAULT_SLEEPING_HOUR);
		initializeTimeView(mSleepingMinuteView, minuteValuesList, DEFAULT_SLEEPING_MINUTE);
		initializeTimeView(mWakingHourView, hourValuesList, DEFAULT_WAKING_HOUR);
		initializeTimeView(mWakingMinuteView, minuteValuesList, DEFAULT_WAKING_MINUTE);

		mSleepingHourScrollListener = addScrollListenerToListView(mSleepingHourView);
		mSleepingMinuteScrollListener = addScrollListenerToListView(mSleepingMinuteView);
		mWakingHourScrollListener = addScrollListenerToListView(mWakingHourView);
		mWakingMinuteScrollListener = addScrollListenerToListView(mWakingMinuteView);

		// Only the hour listeners get toggles, so the meridian is tied to hour movement and not to
		// minute movement.
		mSleepingHourScrollListener.setToggleButton(mSleepingMeridianIndicator);
		mWakingHourScrollListener.setToggleButton(mWakingMeridianIndicator);

		// Default meridians are applied in posted runnables on the hour views
		mSleepingHourView.post(new Runnable() {
			// Runs once the hour view handles its message queue, so the default meridian is set
			// after the selections and listeners above are in place.
			@Override
			public void run() {
				mSleepingMeridianIndicator.setChecked(DEFAULT_SLEEP_IS_PM);
			}
		});
		mWakingHourView.post(new Runnable() {
			@Override
			public void run() {
				mWakingMeridianIndicator.setChecked(DEFAULT_WAKE_IS_PM);
			}
		});
	}

	private void initializeTimeView(ListView listView, ArrayList<Integer> valuesList, int defaultValue) {
		listView.setAdapter(new CircularAdapter(new TimeUnitAdapter(getActivity(), valuesList)));
		// Index of the default within one cycle: for example, hour 10 is at index 9.
		int startPosition = valuesList.indexOf(defaultValue);
		// The list is "circular", so start in the middle
		final int length = 1073741823;
		// Rounds a large count down to a multiple of the list size. For 12 items, 1073741823 / 12
		// = 89478485, giving 1073741820. Adding startPosition therefore keeps the same remainder
		// modulo the size, with room to scroll a long way either way.
		int centerPosition = valuesList.size() * (length / valuesList.size());
		// For the sleeping hour this gives position 1073741829, placed mPixelOffset below the top
		// so the default sits in the centre row.
		listView.setSelectionFromTop(centerPosition + startPosition, mPixelOffset);
	}

	private TimeViewScrollListener addScrollListenerToListView(ListView listView) {
		TimeViewScrollListener scrollListener = new TimeViewScrollListener(mPixelOffset);
		listView.setOnScrollListener(scrollListener);
		return scrollListener;
	}

	private ArrayList<Integer> buildHourValuesList() {
		ArrayList<Integer> valuesList = new ArrayList<>();
		for (int i = 1; i <= 12; i++) {
			valuesList.add(i);
		}
		return valuesList;
	}

	/**
	 * Twelve entries, 0 to 55 in steps of 5, so only five-minute times can be chosen.
	 */
	private ArrayList<Integer> buildMinuteValuesList() {
		ArrayList<Integer> valuesList = new ArrayList<>();
		for (int i = 0; i <= 55; i += 5) {
			valuesList.add(i);
		}
		return valuesList;
	}

	/**
	 * Relies on the row selected via mPixelOffset being exactly one below the first visible row.
	 */
	private int getSelectedTimeValue(ListView listView) {
		// For circular list, firstVisiblePosition may not be 0
		int firstVisiblePosition = listView.getFirstVisiblePosition();
		// the selected item is the one below the first visible item
		int selectedPosition = firstVisiblePosition + 1;
		return (int) listView.getItemAtPosition(selectedPosition);
	}

	private void saveSleepTimes() {
		boolean isSleepPM = mSleepingMeridianIndicator.isChecked();
		boolean isWakePM = mWakingMeridianIndicator.isChecked();
		int sleepingHour = getSelectedTimeValue(mSleepingHourView);
		int sleepingMinute = getSelectedTimeValue(mSleepingMinuteView);
		int wakingHour = getSelectedTimeValue(mWakingHourView);
		int wakingMinute = getSelectedTimeValue(mWakingMinuteView);
		// Hours and minutes become minutes from midnight using each wheel's own AM/PM flag.
		int startTime = ActivityTimeUtils.convertToMinutesFromMidnight(sleepingHour, sleepingMinute, isSleepPM);
		int endTime = ActivityTimeUtils.convertToMinutesFromMidnight(wakingHour, wakingMinute, isWakePM);

		// Active on all seven days, named with the sleep string resource.
		ActivityTime activityTime = ActivityTimeBuilder.anActivityTime().setName(getString(R.string.sleep)).setStart(startTime).setEnd(endTime).setOnMonday(true).setOnTuesday(true).setOnWednesday(true).setOnThursday(true)
				.setOnFriday(true).setOnSaturday(true).setOnSunday(true).build();

		// Loads the stored list, appends this entry and writes the list back, so earlier entries
		// are kept.
		ContentResolver contentResolver = getActivity().getContentResolver();
		ActivityTimes activityTimes = ActivityTimes.get(contentResolver);
		activityTimes.addActivityTime(activityTime);
		activityTimes.save(contentResolver);

		// Called only after the save above, so the next stage sees the stored times.
		mCallbacks.finishSleepTime();
	}
}
