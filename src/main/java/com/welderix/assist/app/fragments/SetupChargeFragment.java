/*
 * Setup page numbered 0 that shows the charge reminder layout with the logo. Tapping proceed picks
 * the next setup screen from the user's sign-in and agreement state.
 */
package com.welderix.assist.app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welderix.assist.R;
import com.welderix.assist.app.api.UserManager;

public class SetupChargeFragment extends SetupBaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_charge_reminder, container, false);
        ButterKnife.inject(this, view);
	    // Injection binds the two button clicks and no fields.
	    return view;
    }

    @Override
    public boolean isLogoVisible() {
        return true;
    }

	@Override
	public int getTitleId() {
		return 0;
	}

	@Override
	public int getPageNumber() {
		return 0;
	}

	@OnClick(R.id.charger)
	public void onCharger() {
	}

	@OnClick(R.id.proceed)
	public void onProceed() {
		// Users signed in who accepted the agreement go to screen 7, others to screen 2, where
		// log-in shows the agreement again.
		UserManager userManager = UserManager.getInstance();
		// Both checks must pass. For example, a signed-in user who has not accepted the agreement
		// goes to screen 2.
		if (userManager.isUserAuthenticated() && userManager.isUserAgreementAccepted()) {
			mCallbacks.goToScreen(7);
		} else {
			mCallbacks.goToScreen(2);
		}
	}
}
