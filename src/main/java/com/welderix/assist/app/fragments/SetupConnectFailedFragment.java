/*
 * Setup page 3, a checklist of two boxes asking whether the watch is on its charger and powered
 * on. Try again reads both boxes: with both ticked it goes back through the activity, and
 * otherwise it asks the host for the SETUP_CHARGE_CLEAR_STACK screen.
 */
package com.welderix.assist.app.fragments;

import android.os.Bundle;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.welderix.assist.R;
import com.welderix.assist.app.activities.SetupActivity;

public class SetupConnectFailedFragment extends SetupBaseFragment {

	@InjectView(R.id.watch_on_charger)
	CheckBox mWatchOnCharger;
	@InjectView(R.id.watch_powered_on)
	CheckBox mWatchPoweredOn;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_setup_connect_failed, container, false);
		ButterKnife.inject(this, view);
		return view;
	}

	@Override
	@StringRes
	public int getTitleId() {
		return R.string.connect_failed_title;
	}

	@Override
	public int getPageNumber() {
		return 3;
	}

	@OnClick(R.id.try_again)
	public void onTryAgain() {
		// The boxes are read at tap time, so no state is kept between taps.
		boolean isWatchOnCharger = mWatchOnCharger.isChecked();
		boolean isWatchPoweredOn = mWatchPoweredOn.isChecked();
		// Both boxes must be ticked to go back. For example, charger ticked but powered on
		// unticked sends the user to SETUP_CHARGE_CLEAR_STACK.
		if (isWatchOnCharger && isWatchPoweredOn) {
			// Uses the activity's own back handling here instead of a screen number.
			getActivity().onBackPressed();
		} else {
			mCallbacks.goToScreen(SetupActivity.SETUP_CHARGE_CLEAR_STACK);
		}
	}
}
