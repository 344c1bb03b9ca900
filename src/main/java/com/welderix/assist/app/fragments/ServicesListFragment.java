/*
 * Shows the notification categories of one tab as a vertical list whose rows can be dragged into a
 * new order. The tab and edit flag come from the arguments set by newInstance. onActivityCreated
 * picks the stored category order for that tab, sends each row swap back to ServicesUtil, then
 * fills the list. The ignored-category settings start as a default object. A background task then
 * loads them from the content resolver and refills the list when it returns, or they are taken
 * from the saved state. setEditMode only shows or hides the drag handles of rows already built.
 */
package com.welderix.assist.app.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.jmedeisis.draglinearlayout.DragLinearLayout;
import com.galteria.communication.notifications.NotificationFilters;
import com.galteria.data.object.assistant.CategoriesToIgnore;
import com.galteria.util.ALog;
import com.welderix.assist.R;
import com.welderix.assist.app.core.ServicesUtil;

public class ServicesListFragment extends BaseFragment {
	private static final String ARG_TAB = "tab";
	private static final String ARG_IS_EDIT_MODE = "is_edit_mode";
	private static final String STATE_ITEMS_IN_CATEGORY = "items_in_category_%s";
	private static final String STATE_CATEGORIES_TO_IGNORE = "categories_to_ignore";
	@ServicesFragment.TabType
	private int mTab;
	private boolean mIsEditMode;
	@InjectView(R.id.scroll_view)
	ScrollView mScrollView;
	@InjectView(R.id.main_view)
	DragLinearLayout mMainView;
	/**
	 * Category order for mTab, set in onActivityCreated before both populateMainView and the swap
	 * listener read it.
	 */
	private NotificationFilters.Category[] mCategories;
	/**
	 * Set after the first fill, so a later onActivityCreated on the same instance with no saved
	 * state reuses mCategoriesToIgnore instead of querying again.
	 */
	private boolean mIsAlreadyLoaded;
	/**
	 * Kept so onDetach can cancel a load still running.
	 */
	private AsyncTask mGetDataTask;
	/**
	 * Default settings used by the first fill, which runs before the background load has returned.
	 */
	private CategoriesToIgnore mCategoriesToIgnore = new CategoriesToIgnore().getDefaultObject();

	/**
	 * Arguments are restored with the fragment when it is recreated, so onCreate reads the tab and
	 * edit mode from them.
	 */
	public static Fragment newInstance(@ServicesFragment.TabType int tab, boolean isEditMode) {
		Fragment fragment = new ServicesListFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_TAB, tab);
		args.putBoolean(ARG_IS_EDIT_MODE, isEditMode);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_services_list, container, false);
		ButterKnife.inject(this, view);
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		mTab = args.getInt(ARG_TAB);
		mIsEditMode = args.getBoolean(ARG_IS_EDIT_MODE);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		switch (mTab) {
			case ServicesFragment.EARLIER:
				mCategories = ServicesUtil.getOrderedEarlierCategories();
				break;
			case ServicesFragment.NOW:
				mCategories = ServicesUtil.getOrderedNowCategories();
				break;
			case ServicesFragment.LATER:
				mCategories = ServicesUtil.getOrderedLaterCategories();
				break;
		}
		// Lets the drag layout scroll this ScrollView while a row is dragged near its edge.
		mMainView.setContainerScrollView(mScrollView);
		// Each swap records the exchanged positions in the stored order for this tab. Example:
		// dragging the top row below the next one reports positions 0 and 1.
		mMainView.setOnViewSwapListener(new DragLinearLayout.OnViewSwapListener() {
			@Override
			public void onSwap(View firstView, int firstPosition, View secondView, int secondPosition) {
				switch (mTab) {
					case ServicesFragment.EARLIER:
						ServicesUtil.updateEarlierCategoryOrder(mCategories, firstPosition, secondPosition);
						break;
					case ServicesFragment.NOW:
						ServicesUtil.updateNowCategoryOrder(mCategories, firstPosition, secondPosition);
						break;
					case ServicesFragment.LATER:
						ServicesUtil.updateLaterCategoryOrder(mCategories, firstPosition, secondPosition);
						break;
				}
			}
		});
		// First creation starts the background load, recreation restores the saved settings, and a
		// repeat call on the same instance keeps what it has. In all three cases the list is
		// filled right away, and a load refills it when done.
		if (savedInstanceState == null && !mIsAlreadyLoaded) {
			retrieveDataItems();
		} else if (savedInstanceState != null) {
			// get items from state bundle
			mCategoriesToIgnore = savedInstanceState.getParcelable(STATE_CATEGORIES_TO_IGNORE);
		}
		populateMainView();
		mIsAlreadyLoaded = true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		for (NotificationFilters.Category category: mCategories) {
			// Stored under one key, which onActivityCreated reads back on recreation.
			outState.putParcelable(STATE_CATEGORIES_TO_IGNORE, mCategoriesToIgnore);
		}
	}

	@Override
	public void onDetach() {
		if (mGetDataTask != null) {
			// After cancel, AsyncTask calls onCancelled instead of onPostExecute, so a detached
			// fragment is not refilled.
			mGetDataTask.cancel(true);
		}
		super.onDetach();
	}

	/**
	 * Retrieves data and refresh UI when data goes back.
	 */
	private void retrieveDataItems() {
		ALog.v("retrieveDataItems");
		// Runs on the thread pool rather than the serial executor. The result is assigned on the
		// worker thread and used on the main thread in onPostExecute.
		mGetDataTask = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				// Skips the query if cancelled or detached before it starts. The activity is read
				// once, as the fragment may be detached at any point here.
				Activity activity = getActivity();
				if (!isCancelled() && activity != null) {
                    ALog.v("doInBackground");
					mCategoriesToIgnore = CategoriesToIgnore.get(activity.getContentResolver());
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				if (!isCancelled()) {
                    ALog.v("onPostExecute");
					// isAdded skips the refill when the fragment was removed while the load ran,
					// so its views are not touched.
					if (isAdded()) {
						populateMainView();
					}
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void populateMainView() {
        ALog.d("populateMainView");
		// Clearing first lets the method run twice, once with default settings and once after the
		// load, without duplicating rows.
		if (mMainView.getChildCount() > 0) {
			mMainView.removeAllViews();
		}
		for (final NotificationFilters.Category category : mCategories) {
			View categoryView = createCategoryView(category);
			// Passing the handle makes only that view start a drag of the row.
			mMainView.addDragView(categoryView, ButterKnife.findById(categoryView, R.id.drag_handler));
		}
	}

	private View createCategoryView(final NotificationFilters.Category category) {
		// Inflated with mMainView as parent but not attached, so it gets the parent's layout
		// params. addDragView adds it afterwards.
		View categoryView = LayoutInflater.from(getActivity()).inflate(R.layout.services_category, mMainView, false);
		View heading = ButterKnife.findById(categoryView, R.id.heading);
		TextView label = ButterKnife.findById(categoryView, R.id.label);
		ImageView icon = ButterKnife.findById(categoryView, R.id.category_icon);
		Switch categorySwitch = ButterKnife.findById(categoryView, R.id.enabled_switch);
		View dragHandler = ButterKnife.findById(categoryView, R.id.drag_handler);
		label.setText(ServicesUtil.getLabelForCategory(category));
		icon.setImageDrawable(getResources().getDrawable(ServicesUtil.getDrawableForCategory(category)));
		categorySwitch.setChecked(ServicesUtil.isCategoryEnabled(mCategoriesToIgnore, category));
		// Handles show only in edit mode, and refreshUI applies the same rule to rows already
		// built.
		dragHandler.setVisibility(mIsEditMode ? View.VISIBLE : View.GONE);
		heading.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener reads mIsEditMode at click time, so a heading stops opening the
				// actions screen as soon as edit mode is turned on.
				if (!mIsEditMode) {
					startFragment(NotificationActionsFragment.newInstance(category));
				}
			}
		});
		// The switch is hidden after its checked state is set, so it stays out of view in this
		// list.
		categorySwitch.setVisibility(View.GONE);
		return categoryView;
	}

	/**
	 * Rows are not rebuilt. Only the handles change, and the heading listeners pick up the new
	 * flag by themselves.
	 */
	public void setEditMode(boolean isEditMode) {
		mIsEditMode = isEditMode;
		refreshUI();
	}

	private void refreshUI() {
		int childCount = mMainView.getChildCount();
		for (int i = 0; i < childCount; i++) {
			// A child without a handle yields null and is skipped.
			View dragHandler = ButterKnife.findById(mMainView.getChildAt(i), R.id.drag_handler);
			if (dragHandler != null) {
				dragHandler.setVisibility(mIsEditMode ? View.VISIBLE : View.GONE);
			}
		}
	}

}
