/*
 * Drives the side navigation drawer. It turns taps on the drawer's option views into screen
 * numbers for the host activity, keeps the toolbar indicator in step with the fragment back stack,
 * and refreshes the watch label and title as the drawer opens and closes. The host must implement
 * NavigationCallbacks, which onAttach checks. The host must also call setup with its DrawerLayout
 * and Toolbar before onResume, onConfigurationChanged or onOptionsItemSelected run, because those
 * use mDrawerToggle. mActivated is set by an option tap and cleared when the drawer opens, so a
 * close that follows a tap does not restore the title.
 */
package com.welderix.assist.app.fragments;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welderix.assist.R;
import com.welderix.assist.app.activities.MainActivity;
import com.welderix.assist.app.core.OlioApplication;
import com.welderix.assist.app.events.NavigationOpenedEvent;

public class NavigationFragment extends Fragment {
    /**
     * Maps each option view id to the SCREEN_ constant passed to goToConfigScreen; the static
     * block fills it once with eight entries. SparseIntArray.get returns 0 for an unknown key,
     * which equals SCREEN_WATCH_CONFIG.
     */
    static SparseIntArray mButtonsToScreenMap = new SparseIntArray(8);
    public static final int SCREEN_WATCH_CONFIG = 0;
    /**
     * No button maps to SERVICES_SUGGESTIONS or SERVICES_ACTIVITY; they are still part of the
     * MainActivityScreen range.
     */
    public static final int SCREEN_SERVICES_SUGGESTIONS = 1;
    public static final int SCREEN_SERVICES_ACTIVITY = 2;
    public static final int SCREEN_SERVICES_SETTINGS = 3;
    public static final int SCREEN_SERVICES_RULES = 4;
    public static final int SCREEN_INFO_PERSONAL = 5;
    public static final int SCREEN_INFO_ACCOUNT = 6;
    public static final int SCREEN_SUPPORT = 7;
    public static final int SCREEN_ABOUT = 8;
    public static final int SCREEN_WATCH_CONFIG_RETAIL = 9;

    /**
     * The host activity, set in onAttach and cleared in onDetach, so it is null outside that
     * window.
     */
    NavigationCallbacks mCallbacks;
    DrawerLayout mDrawerLayout;
    View mContainerView;
    DrawerToggle mDrawerToggle;
    /**
     * True from an option tap until the drawer next opens. While true, onDrawerClosed does not
     * call showTitle.
     */
    boolean mActivated;
    /**
     * Duration in ms of the indicator animations, taken from the platform's medium animation time
     * in onCreateView.
     */
    private int mAnimDuration;

    static {
        mButtonsToScreenMap.put(R.id.my_watch, SCREEN_WATCH_CONFIG);
        mButtonsToScreenMap.put(R.id.settings, SCREEN_SERVICES_SETTINGS);
        mButtonsToScreenMap.put(R.id.rules, SCREEN_SERVICES_RULES);
        mButtonsToScreenMap.put(R.id.personal_info, SCREEN_INFO_PERSONAL);
        mButtonsToScreenMap.put(R.id.account_info, SCREEN_INFO_ACCOUNT);
        mButtonsToScreenMap.put(R.id.support, SCREEN_SUPPORT);
        mButtonsToScreenMap.put(R.id.about, SCREEN_ABOUT);
        mButtonsToScreenMap.put(R.id.retail_mode, SCREEN_WATCH_CONFIG_RETAIL);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_navigation, container, false);
        // Attaches the option click listeners through the injector, which needs the inflated view.
        ButterKnife.inject(this, view);

        mAnimDuration = getResources().getInteger(android.R.integer.config_mediumAnimTime);

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails at attach time when the host lacks the callbacks, instead of failing later on the
        // first tap.
        if (activity instanceof NavigationCallbacks) {
            mCallbacks = (NavigationCallbacks) activity;
        } else {
            throw new ClassCastException(
                String.format("%s must implement NavigationCallbacks", activity.getClass()));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // updateDrawerIndicator only acts when isResumed() is true, which holds only after
        // super.onResume() above.
        updateWatchLabel();
        updateDrawerIndicator();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needed so that onOptionsItemSelected receives the home item and can hand it to the
        // toggle.
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home-button press to open or close the drawer; any other item
        // falls through to the default handling.
        return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Lets the toggle resync its indicator after a configuration change. This requires setup
        // to have run.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * fragmentId is the id of the drawer's container view inside drawerLayout, and toolbar
     * receives the toggle's indicator. setup must run before onResume, because
     * updateDrawerIndicator and the lifecycle overrides dereference mDrawerToggle.
     */
    public void setup(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        mDrawerLayout = drawerLayout;
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        mContainerView = ButterKnife.findById(mDrawerLayout, fragmentId);
        // The container consumes every touch, so taps on empty drawer space do not fall through to
        // the content beneath it.
        mContainerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Don't pass touch events on the navigation drawer
                return true;
            }
        });

        // ActionBarDrawerToggle ties together the the proper interactions
        // between the sliding drawer and the action bar app icon
        mDrawerToggle = new DrawerToggle(
                getActivity(),                    /* host Activity */
                drawerLayout,                    /* DrawerLayout object */
                toolbar,                    /* nav drawer image to replace 'Up' caret */
                R.string.drawer_open,  /* "open drawer" description for accessibility */
                R.string.drawer_close  /* "close drawer" description for accessibility */
        );

		/*
         * Defer code dependent on restoration of previous instance state.
		 * NB: required for the drawer indicator to show up!
		 */
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });

        // The toggle also receives the open, close, slide and state callbacks that drive the
        // title, the watch label and event posting in DrawerToggle.
        drawerLayout.setDrawerListener(mDrawerToggle);
    }

    @OnClick({R.id.my_watch, R.id.settings, R.id.rules, R.id.personal_info,
            R.id.account_info, R.id.support, R.id.about, R.id.retail_mode})
    void onOptionSelected(@NonNull View view) {
        if (mCallbacks != null) {
            // Example: a tap on R.id.rules reads SCREEN_SERVICES_RULES, which is 4.
            int screen = mButtonsToScreenMap.get(view.getId());
            mCallbacks.goToConfigScreen(screen);
        }

        // Set even when no host is attached, so the next drawer close still skips restoring the
        // title.
        mActivated = true;
    }

    /**
     * Implemented by the host activity. onBackPressed serves the toolbar arrow in nested screens,
     * isPaired picks the watch label, and goToConfigScreen opens the chosen screen.
     */
    public interface NavigationCallbacks {
        void onBackPressed();
        boolean isPaired();
        void goToConfigScreen(@MainActivityScreen int screen);
    }

    public void updateWatchLabel() {
        View view = getView();
        // Requires the fragment view, so this may only be called after onCreateView has returned.
        assert view != null;

        TextView myWatchLabel = ButterKnife.findById(view, R.id.my_watch);
        // With no attached host, the label falls back to the add-a-watch text.
        if ((mCallbacks != null) && mCallbacks.isPaired()) {
            myWatchLabel.setText(getString(R.string.navigation_watch_my_watch));
        } else {
            myWatchLabel.setText(getString(R.string.navigation_watch_add_a_watch));
        }
    }

    /**
     * Switches the toolbar icon between the drawer indicator and a back arrow according to
     * back-stack depth. Each branch is guarded by the indicator's current state, so repeated calls
     * at the same depth start no new animation.
     */
    public void updateDrawerIndicator() {
        if (isResumed()) {
            boolean isMultiLevel = getFragmentManager().getBackStackEntryCount() > 0;
            if (isMultiLevel) {
                if (mDrawerToggle.isDrawerIndicatorEnabled()) {
                    // In nested screens the toolbar icon acts as back, and the drawer is locked
                    // closed so it cannot be swiped open.
                    mDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mCallbacks.onBackPressed();
                        }
                    });
                    mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

                    // Animates the toggle's slide offset up to 1.0, morphing the drawer icon into
                    // an arrow over mAnimDuration.
                    ValueAnimator anim = ValueAnimator.ofFloat(1.0f).setDuration(mAnimDuration);
                    anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float slideOffset = (Float) animation.getAnimatedValue();
                            mDrawerToggle.setDrawerSlide(slideOffset);
                            // The indicator is disabled only at the end value, so the arrow is
                            // fully formed before the toggle stops drawing it.
                            if (slideOffset >= 1.0f) {
                                mDrawerToggle.setDrawerIndicatorEnabled(false);
                            }
                        }
                    });
                    anim.start();
                }
            } else if(!mDrawerToggle.isDrawerIndicatorEnabled()) {
                // Back at the top level: remove the back handler, unlock the drawer and re-enable
                // the indicator before it animates from 1.0 down to 0.0.
                mDrawerToggle.setToolbarNavigationClickListener(null);
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                mDrawerToggle.setDrawerIndicatorEnabled(true);

                ValueAnimator anim = ValueAnimator.ofFloat(1.0f, 0.0f).setDuration(mAnimDuration);
                anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float slideOffset = (Float) animation.getAnimatedValue();
                        mDrawerToggle.setDrawerSlide(slideOffset);
                    }
                });
                anim.start();
            }
        }
    }

    /**
     * Source-only IntDef, so lint checks that goToConfigScreen receives one of the ten SCREEN_
     * constants.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({SCREEN_WATCH_CONFIG, SCREEN_WATCH_CONFIG_RETAIL, SCREEN_SERVICES_SUGGESTIONS, SCREEN_SERVICES_ACTIVITY, SCREEN_SERVICES_SETTINGS,
            SCREEN_SERVICES_RULES, SCREEN_INFO_PERSONAL, SCREEN_INFO_ACCOUNT, SCREEN_SUPPORT, SCREEN_ABOUT})
    public @interface MainActivityScreen {
    }

    /**
     * Adds title hiding, a watch-label refresh and an open event to the base drawer toggle. It
     * also exposes setDrawerSlide so the fragment can animate the indicator without a drawer view.
     */
    private class DrawerToggle extends ActionBarDrawerToggle {
        private CharSequence mTitle;
        /**
         * True when the watch label should be refreshed the next time the drawer starts moving. It
         * starts true and is set true again on each close.
         */
        private boolean mNeedsUpdate = true;
        /**
         * Zero while the drawer is closed. The first positive slide after that posts one
         * NavigationOpenedEvent and stores its offset, so later slides skip the post.
         */
        private float mLastOffset;

        public DrawerToggle(Activity activity, DrawerLayout drawerLayout,
                            Toolbar toolbar, int openDrawerContentDescRes,
                            int closeDrawerContentDescRes) {
            super(activity, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes);
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            super.onDrawerClosed(drawerView);

            // The title is restored only when the drawer closed without an option tap since it
            // opened.
            if (!mActivated && (getActivity() instanceof MainActivity)) {
                ((MainActivity) getActivity()).showTitle();
            }

            // Rearms the one-shot open event and the label refresh for the next opening.
            mLastOffset = 0;
            mNeedsUpdate = true;
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            super.onDrawerOpened(drawerView);
            mTitle = getActivity().getTitle();

            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).hideTitle();
            }

            mActivated = false;
            // No label refresh happens while the drawer is open; onDrawerClosed rearms it.
            mNeedsUpdate = false;
        }

        @Override
        public void onDrawerStateChanged(int newState) {
            super.onDrawerStateChanged(newState);

            // Refreshes the label once when the drawer leaves IDLE after a close, for example on
            // IDLE to DRAGGING, so the label is current before it is seen.
            if ( (newState != DrawerLayout.STATE_IDLE) && mNeedsUpdate) {
                updateWatchLabel();
                mNeedsUpdate = false;
            }
        }

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
            super.onDrawerSlide(drawerView, slideOffset);
            // Example: the drawer is closed at offset 0, and a first slide of 0.05 posts the event
            // and stores 0.05. Later slides are ignored until a close resets the value to 0.
            if ((mLastOffset == 0) && (slideOffset > 0)) {
                OlioApplication.getApplication().getBus().post(new NavigationOpenedEvent());
                mLastOffset = slideOffset;
            }
        }

        public void setDrawerSlide(float slideOffset) {
            // Calls the base handler directly with a null view, so the indicator moves without
            // posting the open event in the override above.
            super.onDrawerSlide(null, slideOffset);
        }
    }

    @SuppressLint("SetTextI18n")
    private void addDebugOptions(View view) {
        ViewGroup listView = ButterKnife.findById(view, R.id.navigation_list);
    }


}
