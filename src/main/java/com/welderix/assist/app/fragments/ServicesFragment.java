/*
 * Hosts three tabs (earlier, now, later), and choosing one puts a new ServicesListFragment for
 * that tab into the services container. The chosen tab is kept in mTab, written to the instance
 * state and read back in onActivityCreated. That step runs after onCreateView has bound the tab
 * views, so setTab can mark them selected. toggleMode flips an edit flag that is pushed to the
 * list fragment now showing and passed to every list created later by setTab. The activity title
 * comes from a resumed TitleChanger in the edit container when there is one, and from the services
 * title otherwise.
 */
package com.welderix.assist.app.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.welderix.assist.R;

public class ServicesFragment extends BaseFragment implements TitleChanger {
	@IntDef({EARLIER, NOW, LATER})
	public @interface TabType {}

	public static final int EARLIER = 1;
	public static final int NOW = 2;
	public static final int LATER = 3;
	private static final String STATE_TAB = "tab";

	@InjectView(R.id.earlier)
	View mEarlierTab;
	@InjectView(R.id.now)
	View mNowTab;
	@InjectView(R.id.later)
	View mLaterTab;

	/**
	 * Current tab, written only by setTab and by the restore in onActivityCreated.
	 */
	@TabType
	private int mTab;
	/**
	 * Not written to the instance state, so it starts out false again after the fragment is
	 * recreated.
	 */
	private boolean mIsEditMode = false;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_services, container, false);
		ButterKnife.inject(this, view);
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setActivityTitle(getActivity());
		// A fresh start shows EARLIER. In both cases setTab then commits a new list fragment into
		// the container.
		if (savedInstanceState != null) {
			mTab = savedInstanceState.getInt(STATE_TAB);
		} else {
			mTab = EARLIER;
		}
		setTab(mTab);
	}

	/**
	 * Sets activity's title
	 *
	 * @param activity Activity to set title
	 */
	@Override
	public void setActivityTitle(@NonNull Activity activity) {
		FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
        Fragment fr = fm.findFragmentById(R.id.edit_container);
        // isResumed stops a fragment that sits in the edit container but is not active from
        // supplying the title.
        if (fr instanceof TitleChanger && fr.isResumed()) {
            ((TitleChanger) fr).setActivityTitle(activity);
        } else {
		    activity.setTitle(R.string.navigation_title_services);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_TAB, mTab);
	}

	@OnClick({R.id.earlier, R.id.now, R.id.later})
	public void onTab(View v) {
		// An id other than the three tabs matches no case and changes nothing.
		switch (v.getId()) {
			case R.id.earlier:
				setTab(EARLIER);
				break;
			case R.id.now:
				setTab(NOW);
				break;
			case R.id.later:
				setTab(LATER);
				break;
		}
	}

	/**
	 * Toggle fragment state
	 *
	 * @return value indicating resource id for new label (to put to action bar option menu)
	 */
	public int toggleMode() {
		mIsEditMode = !mIsEditMode;
		// The list fragment on screen is told directly, so its drag handles change at once. Lists
		// created afterwards get the flag through setTab.
		Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.services_container);
		if (fragment instanceof ServicesListFragment) {
			((ServicesListFragment) fragment).setEditMode(mIsEditMode);
		}
		// Example: from false, the first call enters edit mode and returns menu_done, and the next
		// call leaves it and returns menu_edit.
		return mIsEditMode ? R.string.menu_done : R.string.menu_edit;
	}

	/**
	 * Marking exactly one tab view selected keeps the tab states in step with mTab. Every call,
	 * even for the tab already shown, replaces the contents of services_container with a new list.
	 */
	private void setTab(@TabType int tab) {
		mTab = tab;
		mEarlierTab.setSelected(tab == EARLIER);
		mNowTab.setSelected(tab == NOW);
		mLaterTab.setSelected(tab == LATER);

		Fragment fragment = ServicesListFragment.newInstance(tab, mIsEditMode);
		getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.services_container, fragment).commit();
	}
}
