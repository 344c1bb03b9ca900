package com.welderix.assist.app.fragments;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.squareup.otto.Bus;
import com.welderix.assist.app.activities.MainActivity;
import com.welderix.assist.app.core.OlioApplication;
import com.welderix.assist.app.core.Utils;

/**
 * Base of the app's screens. Gives each one the application bus, registered while the fragment is
 * resumed so its @Subscribe methods receive events, a way to push a sub-screen, and a back hook.
 */
public class BaseFragment extends Fragment {

    protected Bus mBus;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mBus = OlioApplication.getApplication().getBus();
    }

    @Override
    public void onResume() {
        super.onResume();
        mBus.register(this);
    }

    @Override
    public void onPause() {
        // Unregistered before anything else so no event arrives while pausing.
        mBus.unregister(this);
        super.onPause();
    }

    /**
     * Called by the host activity on a back press.
     *
     * @return true when this fragment consumed the press
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Shows a sub-screen in the activity's edit_container, on the back stack so back returns here.
     */
    protected void startFragment(Fragment fragment) {
        ((MainActivity) getActivity()).startFragment(fragment);
    }

    protected void hideKeyboard(Activity activity) {
        Utils.hideKeyboard(activity);
    }
}
