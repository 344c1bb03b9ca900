/*
 * Login page of the setup flow: it checks that the email and password are filled in, remembers the
 * last email in default shared preferences, and sends the credentials through OlioApi.logIn while
 * the host's callbacks show progress. On success it requests all user settings in the background
 * and launches EulaActivity for a result. onActivityResult then either continues setup or clears
 * the user's details and shows a dialog. Handlers that touch the UI check isAdded first, so
 * replies arriving after the fragment is detached do nothing.
 */
package com.welderix.assist.app.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.galteria.util.ALog;
import com.welderix.assist.R;
import com.welderix.assist.app.EulaActivity;
import com.welderix.assist.app.api.ApiCallback;
import com.welderix.assist.app.api.OlioApi;
import com.welderix.assist.app.api.UserManager;
import com.welderix.assist.app.api.models.TokenResponse;
import com.welderix.assist.app.core.Utils;
import com.welderix.assist.app.views.SetupInputView;

import retrofit.RetrofitError;

public class SetupLoginFragment extends SetupBaseFragment {

    @InjectView(R.id.login_email)    SetupInputView mEmail;
    @InjectView(R.id.login_password) SetupInputView mPassword;

    private static final String FORGOT_PASSWORD_URL = "https://api.vendor.example/users/password/new";

    /**
     * Key under which onLogin stores the submitted email and onViewCreated reads it back to
     * prefill the form.
     */
    private static final String PREF_LOGIN_EMAIL = "login_email";

    /**
     * Shared by every login request from this fragment. Both branches do nothing unless the
     * fragment is added, because getString and getActivity need an attached fragment when the
     * reply arrives.
     */
    private final ApiCallback mLoginCallback = new ApiCallback() {
        @Override
        public void success() {
            if (isAdded()) {
                mCallbacks.hideProgress();
                // Settings are fetched without waiting: the EULA screen opens straight away, and
                // the settings reply only logs or shows a toast.
                getAllUserSettings();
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
                        errorMessage = getString(R.string.login_error_network);
                        break;
                    case HTTP:
                        // For HTTP errors the body is read as a TokenResponse. With no body, or
                        // one that is no TokenResponse (such as an HTML error page), a generic
                        // message is shown instead.
                        TokenResponse tokenResponse;
                        try {
                            tokenResponse = (TokenResponse) error.getBody();
                        } catch (RuntimeException e) {
                            tokenResponse = null;
                        }
                        if (tokenResponse != null) {
                            errorMessage = tokenResponse.errorDescription;
                        }
                        else {
                            errorMessage = getString(R.string.login_error_unexpected);
                        }
                        break;
                    case CONVERSION:
                        errorMessage = getString(R.string.login_error_conversion);
                        break;
                    default:
                        errorMessage = getString(R.string.login_error_unexpected);
                        break;
                }
                Utils.showToastMessage(getActivity(), errorMessage);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_setup_login, container, false);
        // Binds mEmail, mPassword and the two click handlers; the fields are null until this runs.
        ButterKnife.inject(this, v);
        return v;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The value is null when no login has been stored yet, and populateForm then leaves the
        // field blank.
        String lastUsedEmail = preferences.getString(PREF_LOGIN_EMAIL, null);
        populateForm(lastUsedEmail);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Focuses the edit_text inside the email input view and raises the keyboard after a delay,
        // each time the page resumes.
        Utils.showKeyboardDelayed(getActivity(), ButterKnife.findById(mEmail, R.id.edit_text));
    }

    private void showEulaActivity() {
        Intent intent = new Intent(getActivity(), EulaActivity.class);
        // Request code 1 is the value onActivityResult matches to recognise this result.
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

         // Results for other request codes go to super only. The progress indicator is hidden
         // before either branch.
         if(requestCode == 1) {
            mCallbacks.hideProgress();

            // Result code 1 counts as acceptance. Any other code, including a cancel, clears the
            // user details held by UserManager and shows the not-accepted dialog.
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
        // An empty unit id sends the user to setup screen 5; otherwise the app starts. getUnitId
        // must not return null, since isEmpty is called on it directly.
        if (UserManager.getInstance().getUnitId().isEmpty()) {
            mCallbacks.goToScreen(5);
        }
        else {
            mCallbacks.startApp();
        }
    }

    private void showEulaNotAcceptedDialog() {
            // The OK listener is empty, so tapping OK only dismisses the dialog.
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.license_not_accepted_title_login)
                    .setMessage(R.string.license_not_accepted_details_login)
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
        return R.string.log_in_title;
    }

    @Override
    public int getPageNumber() {
        // Page 2, the same as the sign-up page and both success pages.
        return 2;
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.login_button)
    public void onLogin() {
        // When isFormValid returns false it has already flagged the empty fields and shown a
        // toast.
        if (!isFormValid()) return;

        Utils.hideKeyboard(getActivity());

        String email = mEmail.getText().toString();
        String password = mPassword.getText().toString();
        // The email is stored before the request, so it is prefilled next time even if the login
        // fails.
        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                .putString(PREF_LOGIN_EMAIL, email)
                .apply();

        mCallbacks.showProgress(true);
        // mLoginCallback receives the reply and hides the progress indicator shown just above.
        OlioApi.getInstance().logIn(email, password, mLoginCallback);
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.forgot_password)
    public void onForgotPassword() {
        mCallbacks.openWebPage(FORGOT_PASSWORD_URL);
    }

    private void populateForm(String email) {

        if (email != null) {
            mEmail.setText(email);
        }
    }

    private boolean isFormValid() {
        String email = mEmail.getText().toString();
        String password = mPassword.getText().toString();

        boolean valid = true;
        if (email.isEmpty() || password.isEmpty()) {
            valid = false;

            mEmail.setErrorState(email.isEmpty());
            mPassword.setErrorState(password.isEmpty());

            Utils.showToastMessage(getActivity(), getString(R.string.form_incomplete));
        }

        return valid;
    }

    //get one user's setting from server.
    private void getOneUserSetting(final String settingKey)
    {
        // The activity is captured when the request starts and is used for the failure toast;
        // isAdded still gates the getString call.
        final Context context = getActivity();
        UserManager userManager = UserManager.getInstance();
        long userId = userManager.getUserId();
        // Sends settingKey together with the current UserManager user id; success only logs.
        OlioApi.getInstance().getOneUserSetting(context, settingKey, userId, new ApiCallback() {
            @Override
            public void success() {
                ALog.d("Successfully loaded a specific user settings from server.");
            }

            @Override
            public void failure(RetrofitError error) {
                if (isAdded()) {
                    Utils.showToastMessage(context, getString(R.string.update_user_failure));
                }
            }
        });
    }

    //get all the user settings from server.
    private void getAllUserSettings()
    {
        // Called from mLoginCallback.success after the login has succeeded, and reads the user id
        // from UserManager at that point.
        final Context context = getActivity();
        UserManager userManager = UserManager.getInstance();
        long userId = userManager.getUserId();
        OlioApi.getInstance().getAllUserSettings(context, userId, new ApiCallback() {
            @Override
            public void success() {
                ALog.d("Successfully loaded user settings from server.");
            }

            @Override
            public void failure(RetrofitError error) {
                if (isAdded())
                {
                    // A failure is logged and shown as a toast but does not stop the EULA step,
                    // which has already started.
                    ALog.e("Failed to load user settings from server, error: " + error);
                    Utils.showToastMessage(context, getString(R.string.update_user_failure));
                }
            }
        });
    }
}
