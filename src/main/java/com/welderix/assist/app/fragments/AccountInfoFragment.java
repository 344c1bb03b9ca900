/*
 * Shows the signed-in email address and lets the user open the email or password edit flow, or log
 * out behind an inline confirmation panel. ButterKnife.inject binds the views in onCreateView, and
 * every handler here relies on those bindings. Confirming log-out shows a progress view and calls
 * OlioApi. On success it posts UserLoggedOutEvent on mBus and deletes all SerializedRecord rows;
 * on failure it shows a toast. A UserProfileUpdatedEvent from the bus pops the whole back stack
 * and refreshes the email label.
 */
package com.welderix.assist.app.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.galteria.olios.model.record.SerializedRecord;
import com.welderix.assist.R;
import com.welderix.assist.app.api.ApiCallback;
import com.welderix.assist.app.api.OlioApi;
import com.welderix.assist.app.api.UserManager;
import com.welderix.assist.app.core.Utils;
import com.welderix.assist.app.events.UserLoggedOutEvent;
import com.welderix.assist.app.events.UserProfileUpdatedEvent;
import com.squareup.otto.Subscribe;

import retrofit.RetrofitError;

public class AccountInfoFragment extends BaseFragment implements TitleChanger {
    @interface AccountField {
    }

    /**
     * These values tell AccountInfoConfirmPasswordFragment which account value the user edits
     * after confirming the password.
     */
    static final int ACCOUNT_EMAIL_ADDRESS = 1;
    static final int ACCOUNT_PASSWORD = 2;
    @InjectView(R.id.confirm_log_out) View mConfirmLogOutView;
    @InjectView(R.id.log_out_button) Button mLogOutButton;
    @InjectView(R.id.email_address) TextView mEmailAddress;
    @InjectView(R.id.progress) View mProgressView;

    public AccountInfoFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account_info, container, false);
        ButterKnife.inject(this, view);
        initializeView();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The title is set once the activity exists. setActivityTitle may hand the title over to
        // an open child screen.
        setActivityTitle(getActivity());
    }

    @Override
    public void setActivityTitle(@NonNull Activity activity) {
        // If the fragment in edit_container is itself a resumed TitleChanger, its title wins.
        // Otherwise, including when the container is empty and the lookup returns null, the
        // account title is used.
        final Fragment fragment = ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.edit_container);

        if (fragment instanceof TitleChanger && fragment.isResumed()) {
            ((TitleChanger) fragment).setActivityTitle(activity);
        } else {
            activity.setTitle(R.string.navigation_title_account_info);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back closes the log-out confirmation when it is showing and reports the press as
        // handled. Otherwise it returns false and leaves the press unhandled.
        boolean handled = false;

        if (mConfirmLogOutView.getVisibility() == View.VISIBLE) {
            setConfirmationViewVisibility(false);

            handled = true;
        }

        return handled;
    }

    @OnClick(R.id.edit_email_address)
    @SuppressWarnings("unused")
    public void onEditEmailAddress() {
        startFragment(
                AccountInfoConfirmPasswordFragment.newInstance(ACCOUNT_EMAIL_ADDRESS));
    }

    @OnClick(R.id.edit_password)
    @SuppressWarnings("unused")
    public void onEditPassword() {
        startFragment(
                AccountInfoConfirmPasswordFragment.newInstance(ACCOUNT_PASSWORD));
    }

    @OnClick(R.id.log_out_button)
    @SuppressWarnings("unused")
    public void onLogOut() {
        setConfirmationViewVisibility(true);
    }

    @OnClick(R.id.confirm_log_out_button)
    @SuppressWarnings("unused")
    public void onConfirmLogOut() {
        // The progress view stays visible until one of the two callbacks hides it.
        mProgressView.setVisibility(View.VISIBLE);

        // The context is captured before the request, because getActivity() can return null once
        // the fragment is detached while the call is in flight.
        final Context context = getActivity();

        OlioApi.getInstance().logOut(new ApiCallback() {
            @Override
            public void success() {
                mProgressView.setVisibility(View.GONE);
                mBus.post(new UserLoggedOutEvent());

                // Local records are deleted after the event is posted, through the context
                // captured above.
                SerializedRecord.deleteAll(context.getContentResolver());
            }

            @Override
            public void failure(RetrofitError error) {
                mProgressView.setVisibility(View.GONE);

                // Only the toast needs the fragment to be attached, because getString and
                // getActivity depend on it.
                if (isAdded()) {
                    Utils.showToastMessage(getActivity(), getString(R.string.logout_failure));
                }
            }
        });
    }

    @OnClick(R.id.cancel_button)
    @SuppressWarnings("unused")
    public void onCancel() {
        setConfirmationViewVisibility(false);
    }

    @Subscribe
    @SuppressWarnings("unused")
    public void onUserProfileUpdated(UserProfileUpdatedEvent event) {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every back stack entry, which closes the
        // edit screens that led to this update.
        getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager
                .POP_BACK_STACK_INCLUSIVE);
        // Rereads the email from UserManager so the label shows the new address.
        initializeView();
    }

    private void initializeView() {
        mEmailAddress.setText(UserManager.getInstance().getEmailAddress());
    }

    private void setConfirmationViewVisibility(boolean isVisible) {
        // INVISIBLE rather than GONE keeps the log-out button's space in the layout while the
        // confirmation is shown.
        mConfirmLogOutView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        mLogOutButton.setVisibility(isVisible ? View.INVISIBLE : View.VISIBLE);
    }
}
