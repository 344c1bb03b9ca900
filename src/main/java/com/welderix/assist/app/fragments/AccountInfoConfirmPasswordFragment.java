/*
 * First step of editing an account field: the user re-enters their password, and the server must
 * confirm it before the edit screen opens. newInstance stores which field is being edited in the
 * arguments, and success reads it back. The email field opens the email editor, and any other
 * field opens the password editor, which receives the confirmed password. A progress view is shown
 * while the request runs.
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
import com.welderix.assist.app.views.SetupInputView;

import retrofit.RetrofitError;

public class AccountInfoConfirmPasswordFragment extends BaseFragment implements TitleChanger {

    /**
     * Arguments key for the AccountField value given to newInstance; success reads it to pick the
     * next screen.
     */
    private static final String ARG_FIELD = "field";

    public static AccountInfoConfirmPasswordFragment newInstance(@AccountInfoFragment.AccountField int field) {
        AccountInfoConfirmPasswordFragment fragment = new AccountInfoConfirmPasswordFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_FIELD, field);
        fragment.setArguments(bundle);
        return fragment;
    }

    @InjectView(R.id.password)
    SetupInputView mPassword;
    @InjectView(R.id.progress)
    View mProgressView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_account_info_confirm_password, container, false);
        // Binds mPassword and mProgressView; both are null until this runs.
        ButterKnife.inject(this, v);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The keyboard targets the inner edit_text inside the SetupInputView, not the wrapper
        // view.
        Utils.showKeyboardDelayed(getActivity(), ButterKnife.findById(mPassword, R.id.edit_text));
    }

    @Override
    public void setActivityTitle(@NonNull Activity activity) {
        activity.setTitle(R.string.navigation_title_account_info_confirm_password);
    }

    @OnClick(R.id.submit_button)
    public void onSubmit() {

        final String password = mPassword.getText().toString();

        // Ensure all fields have been provided.
        if (password.isEmpty()) {
            mPassword.setErrorState(true);
            Utils.showToastMessage(getActivity(), getString(R.string.missing_password));

        } else {
            // Hides the keyboard and shows progress before the asynchronous request; both
            // callbacks hide the progress again.
            hideKeyboard(getActivity());
            mProgressView.setVisibility(View.VISIBLE);

            OlioApi.getInstance().confirmPassword(password, new ApiCallback() {

                @Override
                public void success() {
                    mProgressView.setVisibility(View.GONE);

                    // Switch to the correct view (1 is the email address field)
                    if (getArguments().getInt(ARG_FIELD) == AccountInfoFragment.ACCOUNT_EMAIL_ADDRESS) {
                        startFragment(new AccountInfoEditEmailAddressFragment());

                    } else {
                        // Any other field goes to the password editor, which passes the
                        // just-confirmed password as the current one to updatePassword.
                        startFragment(AccountInfoEditPasswordFragment.newInstance(password));
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    mProgressView.setVisibility(View.GONE);
                    // The toast needs a host for getActivity and getString, so it is skipped once
                    // the fragment is detached.
                    if (isAdded()) {
                        Utils.showToastMessage(getActivity(), getString(R.string.confirm_password_failure));
                    }
                }
            });
        }
    }
}
