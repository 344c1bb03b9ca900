/*
 * Sign-up page of the setup flow: it validates the names, email and passwords, remembers the
 * entered names and email in default shared preferences, and registers through OlioApi.register
 * while the host shows progress. On success it launches EulaActivity for a result, and
 * onActivityResult either continues setup or clears the user's details and shows a dialog.
 * Validation messages appear in the password instruction text, while server errors appear as
 * toasts. Reply handlers act only while the fragment is added.
 */
package com.welderix.assist.app.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.welderix.assist.R;
import com.welderix.assist.app.EulaActivity;
import com.welderix.assist.app.api.ApiCallback;
import com.welderix.assist.app.api.OlioApi;
import com.welderix.assist.app.api.UserManager;
import com.welderix.assist.app.api.models.RegisterResponse;
import com.welderix.assist.app.core.Utils;
import com.welderix.assist.app.views.SetupInputView;

import retrofit.RetrofitError;

public class SetupSignUpFragment extends SetupBaseFragment {

    @InjectView(R.id.sign_up_first_name)        SetupInputView mFirstName;
    @InjectView(R.id.sign_up_last_name)         SetupInputView mLastName;
    @InjectView(R.id.sign_up_email)             SetupInputView mEmail;
    @InjectView(R.id.sign_up_password)          SetupInputView mPassword;
    @InjectView(R.id.sign_up_confirm_password)  SetupInputView mConfirmPassword;
    @InjectView(R.id.password_instruction)      TextView mPasswordInstruction;

    /**
     * Keys that onSignUp writes and onViewCreated reads to prefill the form. The password is never
     * stored.
     */
    private static final String PREF_SIGN_UP_FIRST_NAME = "sign_up_first_name";
    private static final String PREF_SIGN_UP_LAST_NAME = "sign_up_last_name";
    private static final String PREF_SIGN_UP_EMAIL = "sign_up_email";

    /**
     * Same added guard as login: replies that arrive while the fragment is not added are dropped.
     */
    private final ApiCallback mRegisterCallback = new ApiCallback() {
        @Override
        public void success() {
            if (isAdded()) {
                mCallbacks.hideProgress();
                // Unlike login, no user settings are fetched before the EULA screen.
                showEulaActivity();
            }
        }

        @Override
        public void failure(RetrofitError error) {
            if (isAdded()) {
                mCallbacks.hideProgress();

                String errorMessage;
                switch (error.getKind()) {
                    case NETWORK:
                        errorMessage = getString(R.string.sign_up_error_network);
                        break;
                    case HTTP:
                        // For HTTP errors, the first message in the response's email list is
                        // shown. A body that is no RegisterResponse (such as an HTML error page),
                        // or one without an email message, gets the generic message.
                        RegisterResponse registerResponse;
                        try {
                            registerResponse = (RegisterResponse) error.getBody();
                        } catch (RuntimeException e) {
                            registerResponse = null;
                        }
                        if (registerResponse != null && registerResponse.email != null
                                && registerResponse.email.length > 0) {
                            errorMessage = registerResponse.email[0];
                        }
                        else {
                            errorMessage = getString(R.string.sign_up_error_unexpected);
                        }
                        break;
                    case CONVERSION:
                        errorMessage = getString(R.string.sign_up_error_conversion);
                        break;
                    default:
                        errorMessage = getString(R.string.sign_up_error_unexpected);
                        break;
                }
                Utils.showToastMessage(getActivity(), errorMessage);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_setup_sign_up, container, false);
        ButterKnife.inject(this, v);
        return v;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Each value is null if no sign-up has been submitted before, and populateForm skips null
        // values.
        String lastUsedFirstName = preferences.getString(PREF_SIGN_UP_FIRST_NAME, null);
        String lastUsedLastName = preferences.getString(PREF_SIGN_UP_LAST_NAME, null);
        String lastUsedEmail = preferences.getString(PREF_SIGN_UP_EMAIL, null);
        populateForm(lastUsedFirstName, lastUsedLastName, lastUsedEmail);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Focuses the first-name edit text and raises the keyboard on each resume.
        Utils.showKeyboardDelayed(getActivity(), ButterKnife.findById(mFirstName, R.id.edit_text));
    }

    private void showEulaActivity() {
        Intent intent = new Intent(getActivity(), EulaActivity.class);
        // Request code 1 is the value onActivityResult checks for.
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // For this request code the progress indicator is hidden before branching; other codes go
        // to super only.
        if(requestCode == 1) {
                mCallbacks.hideProgress();

            // Result code 1 counts as acceptance. Any other code, including a cancel, clears
            // UserManager's user details and shows the not-accepted dialog.
            if (resultCode == 1) {
                onEulaAccepted();
            }
            else {
                UserManager.getInstance().clearDetails();
                showEulaNotAcceptedDialog();
            }
        }
    }

    private void onEulaAccepted() {
        // An empty unit id leads to setup screen 6 (login uses 5); otherwise the app starts.
        // getUnitId must not return null here.
        if (UserManager.getInstance().getUnitId().isEmpty()) {
            mCallbacks.goToScreen(6);
        }
        else {
            mCallbacks.startApp();
        }
    }

    public void showEulaNotAcceptedDialog() {
            // OK only dismisses the dialog, because its listener does nothing.
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.license_not_accepted_title_signup)
                    .setMessage(R.string.license_not_accepted_details_signup)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
    }

    @Override
    public boolean isSkipVisible() {
        return false;
    }

    @Override
    public int getTitleId() {
        return R.string.sign_up_title;
    }

    @Override
    public int getPageNumber() {
        // Same page number as the login page.
        return 2;
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.sign_up_button)
    public void onSignUp() {
        // highlightErrors returns null only when every check passes. Otherwise its message
        // replaces the password instruction text, and nothing is sent or stored.
        String errorMessageIfAny = highlightErrors();
        if (errorMessageIfAny != null)
        {
            mPasswordInstruction.setText(errorMessageIfAny);
            return;
        }
        Utils.hideKeyboard(getActivity());

        // These values are read only after validation has passed, so they are non-empty and the
        // email matches EMAIL_ADDRESS.
        String firstName = mFirstName.getText().toString();
        String lastName = mLastName.getText().toString();
        String email = mEmail.getText().toString();
        String password = mPassword.getText().toString();

        SharedPreferences.Editor preferencesEditor =
                PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
        // The entries are stored before the request, so a failed registration still prefills them
        // next time.
        preferencesEditor.putString(PREF_SIGN_UP_FIRST_NAME, firstName).apply();
        preferencesEditor.putString(PREF_SIGN_UP_LAST_NAME, lastName).apply();
        preferencesEditor.putString(PREF_SIGN_UP_EMAIL, email).apply();

        mCallbacks.showProgress(true);
        // mRegisterCallback hides this progress indicator in both outcomes.
        OlioApi.getInstance().register(firstName, lastName, email, password, mRegisterCallback);
    }

    private void setPasswordInstructionState(boolean valid) {
        // dove_grey is used for the normal instruction, and red when a password check has failed.
        int passwordColorResId = (valid)?R.color.dove_grey:R.color.red;
        mPasswordInstruction.setTextColor(getResources().getColor(passwordColorResId));
    }

    /**
     * Runs every check and flags each failing field, then returns the message of the last check
     * that failed. Later checks therefore take priority, in this order: incomplete form, invalid
     * email, invalid password, mismatch. Example: all fields are filled with a valid email, the
     * password is "abc" and the confirmation is "abd". The mismatch sets the message first; if
     * Utils.isValidPassword rejects "abc", its password_instruction message replaces it, and the
     * instruction text turns red.
     */
    private String highlightErrors() {
        String firstName = mFirstName.getText().toString();
        String lastName = mLastName.getText().toString();
        String email = mEmail.getText().toString();
        String password = mPassword.getText().toString();
        String confirmedPassword = mConfirmPassword.getText().toString();

        String errorMessage = null;

        // Resets the instruction colour first, so a red left from a previous attempt clears once
        // the password checks pass.
        setPasswordInstructionState(true);

        if (!password.equals(confirmedPassword)) {
            mConfirmPassword.setErrorState(true);
            setPasswordInstructionState(false);
            errorMessage = getString(R.string.passwords_do_not_match);
        }

        if (!Utils.isValidPassword(password)) {
            mPassword.setErrorState(true);
            setPasswordInstructionState(false);
            errorMessage = getString(R.string.password_instruction);
        }

        // An empty email also fails this pattern, but the empty check below then replaces the
        // message.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            mEmail.setErrorState(true);
            errorMessage = getString(R.string.invalid_email_address);
        }

        // Only this check sets error states back to false, and only for the fields that are
        // filled.
        if (firstName.isEmpty() || lastName.isEmpty() || email.isEmpty() || password.isEmpty() || confirmedPassword.isEmpty()) {
            mFirstName.setErrorState(firstName.isEmpty());
            mLastName.setErrorState(lastName.isEmpty());
            mEmail.setErrorState(email.isEmpty());
            mPassword.setErrorState(password.isEmpty());
            mConfirmPassword.setErrorState(confirmedPassword.isEmpty());
            errorMessage = getString(R.string.form_incomplete);
        }

        return errorMessage;
    }

    private void populateForm(String firstName, String lastName, String email) {

        if (firstName != null) {
            mFirstName.setText(firstName);
        }

        if (lastName != null) {
            mLastName.setText(lastName);
        }

        if (email != null) {
            mEmail.setText(email);
        }
    }
}
