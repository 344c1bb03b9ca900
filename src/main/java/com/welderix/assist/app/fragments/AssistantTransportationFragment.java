/*
 * Setup stage where the user ticks the transportation options they use. The choices are held in a
 * TransportationSettings object. It is loaded from the content resolver the first time the view
 * state is restored and taken from the saved bundle after recreation. The list's checked rows are
 * then synced to it. Item clicks add or remove option strings, and proceed either saves and
 * finishes the stage or treats an empty selection as a skip.
 */
package com.welderix.assist.app.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.galteria.data.object.user.TransportationSettings;
import com.welderix.assist.R;
import com.welderix.assist.app.activities.AssistantActivity;
import com.welderix.assist.app.adapters.TransportationListAdapter;

import java.util.List;

public class AssistantTransportationFragment extends AssistantBaseFragment {
	/**
	 * Bundle key under which the current selection is parcelled across recreation.
	 */
	private static final String STATE_SELECTED_ITEMS = "selected_items";

	@InjectView(R.id.list)
	ListView mListView;
	@InjectView(R.id.proceed)
	Button mProceedButton;
	/**
	 * Set after the first restore so that a later view rebuild without a bundle keeps the
	 * in-memory selection instead of reloading from storage.
	 */
	private boolean mIsAlreadyLoaded;
	private TransportationSettings mSelectedItems;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_assistant_transportation, container, false);
		ButterKnife.inject(this, view);
		initializeView();
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(STATE_SELECTED_ITEMS, mSelectedItems);
	}

	@Override
	public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		if (savedInstanceState != null) {
			mSelectedItems = savedInstanceState.getParcelable(STATE_SELECTED_ITEMS);
			assert mSelectedItems != null;
		} else if (!mIsAlreadyLoaded) {
			mSelectedItems = TransportationSettings.get(getActivity().getContentResolver());
		}
		List<String> selectedOptions = mSelectedItems.getTransportation();
		String[] optionsArray = getResources().getStringArray(R.array.transportation_options);
		// Row i is checked only if the option string at index i of the resource array is in the
		// selection. This assumes the adapter shows the options in that same order.
		for (int i = 0; i < optionsArray.length; i++) {
			if (selectedOptions != null) {
				mListView.setItemChecked(i, selectedOptions.contains(optionsArray[i]));
			}
		}
		mIsAlreadyLoaded = true;
	}

	@Override
	public int getStage() {
		return AssistantActivity.STAGE_TRANSPORTATION_OPTIONS;
	}

	@Override
	public boolean isSkipVisible() {
		return true;
	}

	@Override
	public void onShowSkipConfirmation() {
		mProceedButton.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onConfirmSkip() {
		mCallbacks.finishTransportationSelection();
	}

	@Override
	public void onCancelSkip() {
		mProceedButton.setVisibility(View.VISIBLE);
	}

	@OnClick(R.id.proceed)
	public void onProceed() {
		// With nothing chosen, proceed behaves like skip and nothing is written.
		if (mSelectedItems.getTransportation().isEmpty()) {
			mCallbacks.onSkipPressed();
		} else {
			mSelectedItems.save(getActivity().getContentResolver());
			mCallbacks.finishTransportationSelection();
		}
	}

	private void initializeView() {
		String[] options = getResources().getStringArray(R.array.transportation_options);
		final TransportationListAdapter listAdapter = new TransportationListAdapter(getActivity(), options);
		mListView.setAdapter(listAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String option = listAdapter.getItem(position);
				List<String> selectedOptions = mSelectedItems.getTransportation();
				// The list has already toggled the row before this callback, so its checked state
				// says whether the option was just selected or cleared.
				if (mListView.isItemChecked(position)) {
					selectedOptions.add(option);
				} else {
					selectedOptions.remove(option);
				}
			}
		});
	}
}
