/*
 * Setup page with a single proceed action that asks the host, through mCallbacks, to go to
 * SetupActivity.SETUP_CONNECT. It shows the skip control and reuses the login title and page
 * number 2.
 */
package com.welderix.assist.app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welderix.assist.R;
import com.welderix.assist.app.activities.SetupActivity;

public class SetupLoginSuccessFragment extends SetupBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_setup_login_success, container, false);
        // Needed so that a proceed click reaches onProceed; there are no fields to bind.
        ButterKnife.inject(this, v);
        return v;
    }

    @Override
    public boolean isSkipVisible() {
        return true;
    }

    @Override
    public int getTitleId() {
        return R.string.log_in_title;
    }

    @Override
    public int getPageNumber() {
        return 2;
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.proceed)
    public void onProceed() {
        mCallbacks.goToScreen(SetupActivity.SETUP_CONNECT);
    }
}
