/*
 * Shows which watch gestures act on notifications of one category, optionally for one app.
 * newInstance stores the category name, and optionally a ServiceItem, in the arguments.
 * onCreateView inflates the layout, binds the two containers and calls initializeView, which reads
 * the same arguments to build a heading row per gesture, an action list when there are several
 * swipe-right actions, and a background image. setActivityTitle uses those arguments too,
 * preferring the app name over the category label.
 */
package com.welderix.assist.app.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.jmedeisis.draglinearlayout.DragLinearLayout;
import com.galteria.communication.notifications.NotificationFilters;
import com.welderix.assist.R;
import com.welderix.assist.app.api.models.ServiceItem;
import com.welderix.assist.app.core.ServicesUtil;

public class NotificationActionsFragment extends BaseFragment implements TitleChanger {
    /**
     * Argument keys. The category is stored by enum name and parsed back with valueOf, so renaming
     * a constant would break fragments restored with the old name.
     */
    private static final String ARG_CATEGORY = "category";
    private static final String ARG_APP = "app";

    /**
     * Drag-reorderable list of action rows, filled only when a category has two or more
     * swipe-right actions.
     */
    @InjectView(R.id.actions_view) DragLinearLayout mActionsView;
    @InjectView(R.id.action_headings_view) ViewGroup mActionHeadingsView;

    public static NotificationActionsFragment newInstance(NotificationFilters.Category category) {
        NotificationActionsFragment fragment = new NotificationActionsFragment();
        Bundle args = new Bundle();
        // Stored as a name because Bundle cannot hold an enum directly; it is read back with
        // Category.valueOf.
        args.putString(ARG_CATEGORY, category.name());
        fragment.setArguments(args);
        return fragment;
    }

    public static NotificationActionsFragment newInstance(NotificationFilters.Category category,
                                                          ServiceItem app) {
        NotificationActionsFragment fragment = new NotificationActionsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CATEGORY, category.name());
        // The presence of this key switches both the title and the layout to the per-app variant.
        args.putParcelable(ARG_APP, app);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework needs this public no-argument constructor to recreate the fragment; all state
     * lives in the arguments.
     */
    public NotificationActionsFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification_actions, container, false);
        ButterKnife.inject(this, view);

        initializeView(view);

        return view;
    }

    @Override
    public void setActivityTitle(@NonNull Activity activity) {
        Bundle args = getArguments();

        String title;

        // The app name wins over the category label when an app was given.
        if (args.containsKey(ARG_APP)) {
            ServiceItem app = args.getParcelable(ARG_APP);
            assert app != null;
            title = app.name;
        } else {
            NotificationFilters.Category category =
                    NotificationFilters.Category.valueOf(args.getString(ARG_CATEGORY));
            title = getString(ServicesUtil.getLabelForCategory(category));
        }

        activity.setTitle(title);
    }

    private void initializeView(View rootView) {
        Bundle args = getArguments();
        NotificationFilters.Category category =
                NotificationFilters.Category.valueOf(args.getString(ARG_CATEGORY));

        // Default background. It is replaced by the earlier-screen background when an app is
        // given, and it is still used for NAVIGATION.
        int backgroundId = ServicesUtil.getBackgroundForCategory(category);

        // Navigation shows only a message: both gesture containers are hidden and no rows are
        // added.
        if (category == NotificationFilters.Category.NAVIGATION) {
            View navigationMessage = ButterKnife.findById(rootView, R.id.navigation_message);
            navigationMessage.setVisibility(View.VISIBLE);

            mActionHeadingsView.setVisibility(View.GONE);
            mActionsView.setVisibility(View.GONE);
        } else {
            if (args.containsKey(ARG_APP)) {
                ServiceItem app = args.getParcelable(ARG_APP);
                assert app != null;

                View headingView = ButterKnife.findById(rootView, R.id.notification_heading);
                TextView notificationView = ButterKnife.findById(rootView, R.id.notification_text);
                TextView appNameView = ButterKnife.findById(rootView, R.id.app_name);
                ImageView iconView = ButterKnife.findById(rootView, R.id.category_icon);
                backgroundId = R.drawable.notification_action_screen_background_earlier;
                int iconId = ServicesUtil.getIconDrawableForCategory(category);

                headingView.setVisibility(View.VISIBLE);
                notificationView.setVisibility(View.VISIBLE);
                notificationView.setText(app.longText);
                appNameView.setText(app.name);
                iconView.setImageDrawable(getResources().getDrawable(iconId));
            }

            // A value of zero means that gesture has no label; the checks below use > 0 before
            // adding a row.
            int tapString = ServicesUtil.getTapStringForCategory(category);
            int dismissString = ServicesUtil.getSwipeLeftStringForCategory(category);
            int[] actionStrings = ServicesUtil.getSwipeRightStringsForCategory(category);

            if (tapString > 0) {
                addHeadingView(R.drawable.gesture_icon_tap, tapString, R.string.tap);
            }

            if (dismissString > 0) {
                addHeadingView(R.drawable.gesture_icon_left, dismissString, R.string.swipe_left);
            }

            // A single swipe-right action is named directly in its heading. With more, the heading
            // says 'action' and each one is listed below it. Example: a length of 3 gives one
            // generic heading and three rows in mActionsView; an empty array adds nothing.
            if (actionStrings.length == 1) {
                addHeadingView(R.drawable.gesture_icon_right, actionStrings[0], R.string.swipe_right);
            } else if (actionStrings.length > 0) {
                addHeadingView(R.drawable.gesture_icon_right, R.string.action, R.string.swipe_right);
                addActionView(actionStrings);
            }

            // Music additionally lists swipe up and swipe down for volume.
            if (category == NotificationFilters.Category.MUSIC) {
                addHeadingView(R.drawable.gesture_icon_up, R.string.volume_up, R.string.swipe_up);
                addHeadingView(R.drawable.gesture_icon_down, R.string.volume_down, R.string.swipe_down);
            }
        }

        // Set for every category, including navigation.
        ImageView screenView = ButterKnife.findById(rootView, R.id.screen_background);
        screenView.setImageDrawable(getResources().getDrawable(backgroundId));
    }

    /**
     * Inflates against mActionHeadingsView with attachToRoot false, so the row gets that parent's
     * layout params, then adds it explicitly. Rows appear in call order: tap, swipe left, swipe
     * right, then up and down.
     */
    private void addHeadingView(int iconId, int labelId, int actionId) {
        View headingLayout =
                LayoutInflater.from(getActivity()).inflate(R.layout.notification_action_heading,
                        mActionHeadingsView,
                        false);

        ImageView icon = ButterKnife.findById(headingLayout, R.id.action_icon);
        icon.setImageDrawable(getResources().getDrawable(iconId));

        TextView label = ButterKnife.findById(headingLayout, R.id.label);
        label.setText(labelId);

        TextView action = ButterKnife.findById(headingLayout, R.id.action);
        action.setText(actionId);

        mActionHeadingsView.addView(headingLayout);
    }

    /**
     * Adds one row per id in array order, so the list starts in the order ServicesUtil returns.
     */
    private void addActionView(int[] actionIds) {
        for (int actionId : actionIds) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.notification_action,
                    mActionsView,
                    false);

            TextView label = ButterKnife.findById(view, R.id.label);
            label.setText(actionId);

            mActionsView.addView(view);
        }
    }
}
