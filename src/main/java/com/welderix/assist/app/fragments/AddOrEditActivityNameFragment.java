/*
 * Asks for the name of an activity time, either a new one or an existing ActivityTime passed in
 * the arguments, then opens UpdateActivityTimesFragment. onCreate reads the optional time,
 * initializeView prefills the input when a time was given, and onProceed checks the name. For an
 * existing time the entry is renamed and stored through ActivityTimes before moving on. For a new
 * time only the name is passed forward.
 */
package com.welderix.assist.app.fragments;

import android.app.Activity;
import android.content.ContentResolver;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.galteria.data.object.user.ActivityTime;
import com.galteria.data.object.user.ActivityTimes;
import com.welderix.assist.R;
import com.welderix.assist.app.core.Utils;
import com.welderix.assist.app.views.SetupInputView;

public class AddOrEditActivityNameFragment extends BaseFragment implements TitleChanger {
    private static final String ARG_TIME = "time";
    @InjectView(R.id.time_name) SetupInputView mTimeNameView;
    private ActivityTime mActivityTime;

    public AddOrEditActivityNameFragment() {
        // Required empty public constructor
    }

    /**
     * Passing a null time gives add mode, because onCreate then leaves mActivityTime null.
     */
    public static AddOrEditActivityNameFragment newInstance(ActivityTime time) {
        AddOrEditActivityNameFragment fragment = new AddOrEditActivityNameFragment();

        Bundle args = new Bundle();
        args.putParcelable(ARG_TIME, time);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            mActivityTime = args.getParcelable(ARG_TIME);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_activity, container, false);
        ButterKnife.inject(this, view);
        initializeView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The keyboard is requested for the edit_text inside the SetupInputView, not for the
        // wrapper view itself.
        Utils.showKeyboardDelayed(getActivity(),
                ButterKnife.findById(mTimeNameView, R.id.edit_text));
    }

    @OnClick(R.id.proceed)
    @SuppressWarnings("unused")
    public void onProceed() {
        String name = mTimeNameView.getText().toString();

        // An empty name marks the input as invalid and keeps the user on this screen. Text made
        // only of spaces is not empty, so it passes this check.
        if (name.isEmpty()) {
            mTimeNameView.setErrorState(true);
            Utils.showToastMessage(getActivity(), getString(R.string.missing_time_name));
        } else {
            hideKeyboard(getActivity());

            if (mActivityTime == null) {
                startFragment(UpdateActivityTimesFragment.newInstance(name));
            } else {
                ContentResolver contentResolver = getActivity().getContentResolver();
                ActivityTimes activityTimes = ActivityTimes.get(contentResolver);

                // removeActivityTime runs while mActivityTime still holds its old name. The list
                // is then saved through the same content resolver it was loaded from.
                activityTimes.removeActivityTime(mActivityTime);
                mActivityTime.setName(name);
                activityTimes.save(contentResolver);

                startFragment(UpdateActivityTimesFragment.newInstance(mActivityTime));
            }
        }
    }

    @Override
    public void setActivityTitle(@NonNull Activity activity) {
        activity.setTitle(R.string.navigation_title_personal_info_times);
    }

    private void initializeView(View view) {
        if (mActivityTime != null) {
            mTimeNameView.setText(mActivityTime.getName());
            // In edit mode the current name is prefilled and the naming label is hidden.
            ButterKnife.findById(view, R.id.name_time_label).setVisibility(View.GONE);
        }
    }
}
