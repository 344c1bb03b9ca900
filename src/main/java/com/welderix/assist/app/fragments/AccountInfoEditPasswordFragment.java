/*
 * Final step of changing the account password. newInstance places the password already confirmed
 * on the previous screen in the arguments. onSubmit validates the new password and its
 * confirmation locally, then calls OlioApi.updatePassword with the stored current password and the
 * new one, showing a progress view meanwhile. Success posts UserProfileUpdatedEvent on mBus;
 * failure only hides the progress and shows a toast.
 */
package com.welderix.assist.app.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.welderix.assist.R;
import com.welderix.assist.app.api.ApiCallback;
import com.welderix.assist.app.api.OlioApi;
import com.welderix.assist.app.core.Utils;
import com.welderix.assist.app.events.UserProfileUpdatedEvent;
import com.welderix.assist.app.views.SetupInputView;

import retrofit.RetrofitError;

public class AccountInfoEditPasswordFragment extends BaseFragment implements TitleChanger {

    /**
     * Arguments key for the current password that newInstance sets; onSubmit reads it as the first
     * argument to updatePassword.
     */
    private static final String ARG_CURRENT_PASSWORD = "current_password";

    public static AccountInfoEditPasswordFragment newInstance(String currentPassword) {
        AccountInfoEditPasswordFragment fragment = new AccountInfoEditPasswordFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_CURRENT_PASSWORD, currentPassword);
        fragment.setArguments(bundle);
        return fragment;
    }

    @InjectView(R.id.password)
    SetupInputView mPassword;
    @InjectView(R.id.confirm_password)
    SetupInputView mConfirmPassword;
    @InjectView(R.id.progress)
    View mProgressView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_account_info_edit_password, container, false);
        ButterKnife.inject(this, v);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focuses the keyboard on the first input's inner edit_text rather than on the wrapper
        // view.
        Utils.showKeyboardDelayed(getActivity(), ButterKnife.findById(mPassword, R.id.edit_text));
    }

    @Override
    public void setActivityTitle(@NonNull Activity activity) {
        activity.setTitle(R.string.navigation_title_account_info_edit_password);
    }

    @OnClick(R.id.submit_button)
    public void onSubmit() {

        if (validateInputs()) {
            hideKeyboard(getActivity());
            mProgressView.setVisibility(View.VISIBLE);

            // This requires creation through newInstance; without arguments, getArguments returns
            // null and this line throws.
            final String currentPassword = getArguments().getString(ARG_CURRENT_PASSWORD);
            final String newPassword = mPassword.getText().toString();

            OlioApi.getInstance().updatePassword(currentPassword, newPassword, new ApiCallback() {

                @Override
                public void success() {
                    mProgressView.setVisibility(View.GONE);
                    // inform other fragments of the change
                    mBus.post(new UserProfileUpdatedEvent());
                }

                @Override
                public void failure(RetrofitError error) {
                    mProgressView.setVisibility(View.GONE);
                    // The toast is shown only while the fragment is attached, because getString
                    // needs a host.
                    if (isAdded()) {
                        Utils.showToastMessage(getActivity(), getString(R.string.update_user_failure));
                    }
                }
            });
        }
    }

    /**
     * Rules run in order and only the first failure is reported: missing fields, then
     * Utils.isValidPassword on the new password, then equality with the confirmation. For example,
     * a valid password with a mismatched confirmation flags only mConfirmPassword and shows the
     * mismatch toast.
     */
    private boolean validateInputs() {

        final String password = mPassword.getText().toString();
        final String confirmPassword = mConfirmPassword.getText().toString();

        boolean areInputsValid = false;

        // Ensure all fields have been provided.
        if (password.isEmpty() || confirmPassword.isEmpty()) {
            // Each field's error state follows its own emptiness, so filling one field and leaving
            // the other blank flags only the blank one and clears the other.
            mPassword.setErrorState(password.isEmpty());
            mConfirmPassword.setErrorState(confirmPassword.isEmpty());
            Utils.showToastMessage(getActivity(), getString(R.string.form_incomplete));

        } else if (!Utils.isValidPassword(password)) {
            mPassword.setErrorState(true);
            Utils.showToastMessage(getActivity(), getString(R.string.password_instruction));

        } else if (!password.equals(confirmPassword)) {
            mConfirmPassword.setErrorState(true);
            Utils.showToastMessage(getActivity(), getString(R.string.passwords_do_not_match));

        } else {
            areInputsValid = true;
        }

        return areInputsValid;
    }
}
