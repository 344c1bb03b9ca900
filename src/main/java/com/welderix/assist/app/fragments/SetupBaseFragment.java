/*
 * Base for setup pages. It binds to the host activity's SetupActivityCallbacks on attach, asks
 * that activity to refresh its UI on every resume, and drops the reference on detach. Subclasses
 * supply a page number and title id, and may turn on the logo, skip and skip-confirmation flags,
 * which default to false here.
 */
package com.welderix.assist.app.fragments;

import android.app.Activity;
import android.support.annotation.StringRes;

import com.welderix.assist.app.activities.SetupActivityCallbacks;

public abstract class SetupBaseFragment extends BaseFragment {
    SetupActivityCallbacks mCallbacks;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A host that lacks the interface is rejected at attach, with its class named in the
        // message.
        if (!(activity instanceof SetupActivityCallbacks)) {
            throw new ClassCastException(String.format("%s must implement SetupActivityCallbacks", activity.getClass()));
        }
        mCallbacks = (SetupActivityCallbacks) activity;
    }

    @Override
    public void onResume() {
        super.onResume();
        // mCallbacks is set in onAttach, which always comes before onResume.
        mCallbacks.refreshUI();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment does not hold the activity after detach. Calls through
        // mCallbacks are valid only between attach and detach.
        mCallbacks = null;
    }

    public boolean isLogoVisible() {
        return false;
    }

    public boolean isSkipVisible() {
        return false;
    }

    public boolean isSkipConfirmationNeeded() {
        return false;
    }

	public abstract int getPageNumber();

	@StringRes
	public abstract int getTitleId();


}
