package com.welderix.assist.app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welderix.assist.R;
import com.welderix.assist.app.activities.SetupActivity;

/**
 * This fragment contains the buttons at the bottom of the first
 * assistant welcome page.  It changes the view of the assistant
 * depending on which button the user presses.
 *
 */
public class SetupWelcomeFragment extends SetupBaseFragment {
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_setup_welcome, container, false);

        ButterKnife.inject(this, rootView);

        return rootView;
    }

    /**
     * goToScreen takes a screen index in the setup flow. Sign up jumps to 4 and login to 3.
     */
    @OnClick(R.id.sign_up) public void onSignUp() {
        mCallbacks.goToScreen(SetupActivity.SETUP_SIGN_UP);
    }

    @OnClick(R.id.login) public void onLogin() {
        mCallbacks.goToScreen(SetupActivity.SETUP_LOGIN);
    }

    /**
     * This returns 0 instead of a string id, because this page shows the logo in place of a title.
     */
    @Override public int getTitleId() {
        return 0;
    }

    @Override public boolean isLogoVisible() {
        return true;
    }

    @Override public int getPageNumber() {
        return 1;
    }
}
