/*
 * Takes the user through unpairing in two steps: first the instructions for resetting the watch,
 * then, after Done, the instructions and button for unpairing the phone. mIsWatchReset selects the
 * step, and refreshView shows exactly one of the two panels from it. The flag survives recreation
 * through the saved-state bundle. The host activity must implement
 * ConfigWatchFragment.ConfigWatchCallbacks, which is passed on to the phone unpair call.
 */
package com.welderix.assist.app.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.welderix.assist.R;
import com.welderix.assist.app.api.UserManager;
import com.welderix.assist.app.core.Utils;

/**
 * This fragment manages the unpair watch and phone functionality.
 *
 */
public class UnpairFragment extends BaseFragment implements TitleChanger {
    private static final String STATE_IS_WATCH_RESET = "is_watch_reset";

    @InjectView(R.id.on_your_watch) View mOnYourWatchView;
    @InjectView(R.id.on_your_phone) View mOnYourPhoneView;

    private boolean mIsWatchReset;
    private ConfigWatchFragment.ConfigWatchCallbacks mCallbacks;

    @Override public void onAttach(final Activity activity) {
        super.onAttach(activity);

        // Checking at attach time makes a wrong host fail immediately instead of at the first
        // unpair.
        if (! (activity instanceof ConfigWatchFragment.ConfigWatchCallbacks)) {
            throw new ClassCastException(String.format("%s must implement UnpairWatchCallbacks", activity.getClass()));
        } else {
            mCallbacks = (ConfigWatchFragment.ConfigWatchCallbacks) activity;
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_unpair, container, false);

        ButterKnife.inject(this, rootView);

        return rootView;
    }

    @Override public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The flag is reset first so a fresh start shows the watch step; a saved bundle then
        // brings back the step already reached.
        mIsWatchReset = false;

        if (savedInstanceState != null) {
            mIsWatchReset = savedInstanceState.getBoolean(STATE_IS_WATCH_RESET);
        }

        refreshView();
    }

    @Override public void setActivityTitle(@NonNull final Activity activity) {
        activity.setTitle(R.string.navigation_title_unpair);
    }

    @Override public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_IS_WATCH_RESET, mIsWatchReset);
    }

    @OnClick(R.id.done) public void onDone() {
        mIsWatchReset = true;
        refreshView();
    }

    @OnClick(R.id.unpair_phone) public void onUnpairPhone() {
        // The stored unit id is used as the device address for unpairing.
        String deviceAddress = UserManager.getInstance().getUnitId();
        Utils.unpairDevice(getActivity(), mCallbacks, deviceAddress);
    }

    private void refreshView() {
        // When true, the watch panel is hidden and the phone panel shown; when false, the reverse.
        mOnYourWatchView.setVisibility(mIsWatchReset ? View.GONE : View.VISIBLE);
        mOnYourPhoneView.setVisibility(mIsWatchReset ? View.VISIBLE : View.GONE);
    }
}
