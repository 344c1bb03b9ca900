/*
 * Edits the personal transportation modes as a multi-select list. The settings object arrives in
 * the arguments, and each row is checked when its option string is in the settings' transportation
 * list. Taps add or remove that string on the same object. onCreateView builds the adapter and the
 * option list before onViewStateRestored reads the settings, so the restore step depends on that
 * order. Done saves the edited settings through the content resolver and announces them on the
 * event bus.
 */
package com.welderix.assist.app.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.galteria.data.object.user.TransportationSettings;
import com.welderix.assist.R;
import com.welderix.assist.app.adapters.TransportationListAdapter;
import com.welderix.assist.app.events.TransportationOptionsUpdatedEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TransportationFragment extends BaseFragment implements TitleChanger {
    private static final String ARG_TRANSPORTATION_OPTIONS = "transportation_options";
    private static final String STATE_SELECTED_ITEMS = "selected_items";

    @InjectView(R.id.list) ListView mListView;

    private List<String> mTransportationOptions;

    /** All edits to the selected options are made on this object. */
    private TransportationSettings mSelectedItems;
    /**
     * This is set after the first restore. If the view is later recreated on the same instance,
     * the in-memory edits are kept instead of being reread from the original arguments.
     */
    private boolean mIsAlreadyLoaded;

    public static TransportationFragment newInstance(TransportationSettings transportationOptions) {
        TransportationFragment fragment = new TransportationFragment();
        Bundle args                     = new Bundle();

        args.putParcelable(ARG_TRANSPORTATION_OPTIONS, transportationOptions);
        fragment.setArguments(args);
        return fragment;
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_transportation, container, false);

        ButterKnife.inject(this, rootView);

        initializeView();

        return rootView;
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_SELECTED_ITEMS, mSelectedItems);
    }

    @Override public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // Saved state wins here: the settings come back from the bundle, and the list's checked
        // rows return with the view hierarchy that super restores.
        if (savedInstanceState != null) {
            mSelectedItems = savedInstanceState.getParcelable(STATE_SELECTED_ITEMS);
        } else if (! mIsAlreadyLoaded) {
            mSelectedItems = getArguments().getParcelable(ARG_TRANSPORTATION_OPTIONS);
            assert mSelectedItems != null;

            List<String> selectedItems = mSelectedItems.getTransportation();
            // This uses mTransportationOptions, which initializeView fills in onCreateView before
            // this callback runs. For example, with options [A, B, C] and a saved list holding
            // only B, row 1 is checked and rows 0 and 2 are unchecked. A null list leaves every
            // row untouched.
            for (int i = 0, count = mTransportationOptions.size(); i < count; i++) {
                String item = mTransportationOptions.get(i);
                if (selectedItems != null) {
                    mListView.setItemChecked(i, selectedItems.contains(item));
                }
            }
        }

        mIsAlreadyLoaded = true;
    }

    @OnClick(R.id.done) public void onDone() {
        mSelectedItems.save(getActivity().getContentResolver());
        // The event carries the same object that was just saved.
        mBus.post(new TransportationOptionsUpdatedEvent(mSelectedItems));
    }

    @Override public void setActivityTitle(@NonNull Activity activity) {
        activity.setTitle(R.string.navigation_title_personal_transportation);
    }

    private void initializeView() {
        final String[] options                 = getResources().getStringArray(R.array.transportation_options);
        // The options are kept as a list so the restore step can match each option string to its
        // row position.
        mTransportationOptions = Arrays.asList(options);

        final TransportationListAdapter adapter = new TransportationListAdapter(getActivity(), options);

        mListView.setAdapter(adapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // get the string clicked
                String item                     = adapter.getItem(position);
                List<String> selectedItems      = mSelectedItems.getTransportation();
                // Settings without a list get one at the first tap.
                if (selectedItems == null) {
                    // The new list is attached to the settings so later taps and the save on Done
                    // see it.
                    selectedItems = new ArrayList<>();
                    mSelectedItems.setTransportation(selectedItems);
                }

                // The ListView has already toggled the row when this listener runs, so the checked
                // state read here is the new one.
                if (mListView.isItemChecked(position)) {
                    selectedItems.add(item);
                } else {
                    // remove drops only the first matching string.
                    selectedItems.remove(item);
                }
            }
        });
    }
}
