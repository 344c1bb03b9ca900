/*
 * Lets the user rename a watch. The current name arrives in the newInstance arguments, is read in
 * onCreate and shown in the SetupInputView, and a valid new name is handed to the host activity
 * through ChangeNameCallbacks. The submit button is enabled only while the field has text, and
 * onSubmitClick applies the full length check before calling back. The keyboard is shown on resume
 * and hidden on pause.
 */
package com.welderix.assist.app.fragments;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.welderix.assist.R;
import com.welderix.assist.app.core.Utils;
import com.welderix.assist.app.views.SetupInputView;

public class ChangeWatchNameFragment extends Fragment implements TitleChanger {
    private static final String ARG_DEVICE_NAME = "arg_device_name";

    private static final int MAX_WATCH_NAME_LENGTH = 32;

    private ChangeNameCallbacks mCallbacks;

    @InjectView(R.id.name_edit_text)
    SetupInputView mNameEditText;

    @InjectView(R.id.submit_button)
    Button mSubmitButton;

    private String mDeviceName;

    public static ChangeWatchNameFragment newInstance(String deviceName) {
        ChangeWatchNameFragment fragment = new ChangeWatchNameFragment();
        Bundle arguments = new Bundle();
        arguments.putString(ARG_DEVICE_NAME, deviceName);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails at attach time if the host lacks the callback interface, so onSubmitClick can rely
        // on the cast while the fragment is attached.
        if (activity instanceof ChangeNameCallbacks) {
            mCallbacks = (ChangeNameCallbacks)activity;
        } else {
            throw new ClassCastException(String.format("%s must implement ChangeNameCallbacks", activity.getClass()));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_watch_name, container, false);
        ButterKnife.inject(this, view);
        initializeView();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // mDeviceName stays null when the argument is absent.
            mDeviceName = getArguments().getString(ARG_DEVICE_NAME, null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The keyboard targets the inner edit_text of the name view, not the wrapper itself.
        Utils.showKeyboardDelayed(getActivity(), ButterKnife.findById(mNameEditText, R.id.edit_text));
    }

    @Override
    public void onPause() {
        super.onPause();
        Utils.hideKeyboard(getActivity());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public void setActivityTitle(@NonNull Activity activity) {
        activity.setTitle(R.string.navigation_title_watch_name);
    }

    @OnTextChanged(R.id.edit_text)
    public void onTextChanged(CharSequence text) {
        // This checks only for emptiness. A name over MAX_WATCH_NAME_LENGTH keeps the button
        // enabled and is caught by isWatchNameValid on click.
        mSubmitButton.setEnabled(text.length() != 0);
    }

    @OnClick(R.id.submit_button)
    public void onSubmitClick() {
        // mCallbacks is null after onDetach, so a click that arrives late does nothing.
        if (mCallbacks != null && isWatchNameValid()) {
            mCallbacks.onDeviceNameChanged(mNameEditText.getText().toString());
        }
    }

    private void initializeView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Transition names exist from Lollipop on; the inner field is tagged so that a
            // shared-element transition can match it.
            ButterKnife.findById(mNameEditText, R.id.edit_text).setTransitionName("name");
        }

        mNameEditText.setText(mDeviceName);
    }

    private boolean isWatchNameValid() {
        boolean isValid = false;
        String name = mNameEditText.getText().toString();
        // Valid names have 1 to 32 characters. A 32-character name passes, while a 33-character
        // name shows the invalid_watch_name toast and returns false.
        if (name.isEmpty() || name.length() > MAX_WATCH_NAME_LENGTH) {
            Utils.showToastMessage(getActivity(), getString(R.string.invalid_watch_name));
        } else {
            isValid = true;
        }
        return isValid;
    }

    /**
     * Implemented by the host activity, which receives the submitted name.
     */
    public interface ChangeNameCallbacks {
        void onDeviceNameChanged(String name);
    }
}
