package com.welderix.assist.app.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welderix.assist.app.activities.SetupActivity;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * A fragment containing logo and displaying splash for 2 seconds
 */
public class SplashFragment extends SetupBaseFragment {
    /**
     * This is the delay in milliseconds before the flow moves to screen 1.
     */
    private static final int DELAY = 2000;
    private ScheduledExecutorService mTimer;

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new View(getActivity());
    }

    /**
     * The timer starts on attach, not on view creation, so the delay counts from when the fragment
     * joins the activity.
     */
    @Override public void onAttach(final Activity activity) {
        super.onAttach(activity);

        // after 2 seconds move on to the next screen
        mTimer = Executors.newSingleThreadScheduledExecutor();
        mTimer.schedule(new Runnable() {
            @Override public void run() {
                // needed to be on UI thread to actually do something
                getActivity().runOnUiThread(new Runnable() {
                    @Override public void run() {
                        // The task may already be running, or this posted, when onDetach shuts
                        // the timer down.
                        if (isAdded()) {
                            mCallbacks.goToScreen(SetupActivity.SETUP_CHARGE);
                        }
                    }
                });
            }
        }, DELAY, TimeUnit.MILLISECONDS);
    }

    /**
     * shutdownNow drops the pending delayed task. Without it, goToScreen could run after detach,
     * when getActivity() returns null.
     */
    @Override public void onDetach() {
        super.onDetach();
        // shut down the timer and drop the pending task
        mTimer.shutdownNow();
    }

    @Override public boolean isLogoVisible() {
        return true;
    }

    @Override public int getTitleId() {
        return 0;
    }

    @Override public int getPageNumber() {
        return 0;
    }
}
