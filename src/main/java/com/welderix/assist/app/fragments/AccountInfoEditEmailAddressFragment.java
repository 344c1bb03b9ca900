/*
 * Lets the user change their account email address. The input is prefilled from UserManager when
 * the view is created. onSubmit checks the address locally with validateInputs, then sends it
 * through OlioApi.updateEmail while a progress view shows. On success it posts
 * UserProfileUpdatedEvent on mBus so other screens can refresh; on failure it only hides the
 * progress and shows a toast.
 */
package com.welderix.assist.app.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.welderix.assist.R;
import com.welderix.assist.app.api.ApiCallback;
import com.welderix.assist.app.api.OlioApi;
import com.welderix.assist.app.api.UserManager;
import com.welderix.assist.app.core.Utils;
import com.welderix.assist.app.events.UserProfileUpdatedEvent;
import com.welderix.assist.app.views.SetupInputView;

import retrofit.RetrofitError;

public class AccountInfoEditEmailAddressFragment extends BaseFragment implements TitleChanger {

    @InjectView(R.id.email_address)
    SetupInputView mEmailAddress;
    @InjectView(R.id.progress)
    View mProgressView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_account_info_edit_email_address, container, false);
        ButterKnife.inject(this, v);
        // The prefill must run after inject, because initializeView writes into mEmailAddress,
        // which is null before binding.
        initializeView();

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.showKeyboardDelayed(getActivity(), ButterKnife.findById(mEmailAddress, R.id.edit_text));
    }

    @Override
    public void setActivityTitle(@NonNull Activity activity) {
        activity.setTitle(R.string.navigation_title_account_info_edit_email_address);
    }

    @OnClick(R.id.submit_button)
    public void onSubmit() {

        // Nothing is sent unless validation passes; validateInputs has already flagged the field
        // and shown a toast on failure.
        if (validateInputs()) {
            hideKeyboard(getActivity());
            mProgressView.setVisibility(View.VISIBLE);
            final String emailAddress = mEmailAddress.getText().toString();

            OlioApi.getInstance().updateEmail(emailAddress, new ApiCallback() {

                @Override
                public void success() {
                    mProgressView.setVisibility(View.GONE);

                    // inform other fragments of the change
                    mBus.post(new UserProfileUpdatedEvent());
                }

                @Override
                public void failure(RetrofitError error) {
                    mProgressView.setVisibility(View.GONE);
                    // Skips the toast when the fragment is detached, since getString and
                    // getActivity need a host.
                    if (isAdded()) {
                        Utils.showToastMessage(getActivity(), getString(R.string.update_user_failure));
                    }
                }
            });
        }
    }

    /**
     * Checks emptiness first, then format with Android's EMAIL_ADDRESS pattern, and reports only
     * the first failing rule. For example, an empty field gets the incomplete-form toast, while
     * "a@b" fails the pattern because it has no dotted domain and gets the invalid-address toast.
     */
    private boolean validateInputs() {

        final String emailAddress = mEmailAddress.getText().toString();

        boolean areInputsValid = false;

        if (emailAddress.isEmpty()) {
            mEmailAddress.setErrorState(true);
            Utils.showToastMessage(getActivity(), getString(R.string.form_incomplete));

        } else if (!Patterns.EMAIL_ADDRESS.matcher(emailAddress).matches()) {
            mEmailAddress.setErrorState(true);
            Utils.showToastMessage(getActivity(), getString(R.string.invalid_email_address));

        } else {
            areInputsValid = true;
        }

        return areInputsValid;
    }

    private void initializeView() {
        final UserManager userManager = UserManager.getInstance();
        mEmailAddress.setText(userManager.getEmailAddress());
    }
}
