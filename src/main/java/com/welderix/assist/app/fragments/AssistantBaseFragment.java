/*
 * Base for the assistant's step fragments. It requires the host activity to implement
 * AssistantActivityCallbacks and keeps that host in mCallbacks from onAttach until onDetach. Each
 * subclass reports its stage and handles the skip flow of showing, confirming or cancelling a
 * skip.
 */
package com.welderix.assist.app.fragments;

import android.app.Activity;

import com.welderix.assist.app.activities.AssistantActivityCallbacks;

public abstract class AssistantBaseFragment extends BaseFragment {
    AssistantActivityCallbacks mCallbacks;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof AssistantActivityCallbacks) {
            mCallbacks = (AssistantActivityCallbacks) activity;
        } else {
            // The message includes the activity's class, so the crash shows which host is missing
            // the interface.
            throw new ClassCastException(String.format("%s must implement " +
                    "AssistantActivityCallbacks", activity.getClass()));
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    /**
     * @return Whether or not the skip option is visible for this fragment
     */
    public abstract boolean isSkipVisible();

    /**
     * Shows a confirmation before this fragment is skipped.
     */
    public abstract void onShowSkipConfirmation();

    public abstract void onConfirmSkip();

    public abstract void onCancelSkip();

    public abstract int getStage();
}
