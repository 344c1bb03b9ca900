/*
 * Shows the phone's contacts as a checkable list so the user can choose favorites, with a text
 * filter and a switch that shows only the chosen contacts. Contacts load on an AsyncTask into
 * mContacts. The choices live in mSelectedItems, a FavoriteContacts read from the content resolver
 * and written back only when onProceed finds it non-empty. renderListView is the one path that
 * rebuilds the adapter from the contacts, the choices, the switch and the filter. It runs after a
 * load, on each filter change, on a switch click and after an uncheck in selected-only mode. Both
 * lists and the explanation flag go into the saved state and come back in onActivityCreated.
 */
package com.welderix.assist.app.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Switch;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.galteria.data.object.user.FavoriteContacts;
import com.galteria.data.object.user.OlioContact;
import com.galteria.util.ALog;
import com.welderix.assist.R;
import com.welderix.assist.app.activities.AssistantActivity;
import com.welderix.assist.app.adapters.VIPListAdapter;
import com.welderix.assist.app.core.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AssistantVIPSelectionFragment extends AssistantBaseFragment {

    /**
     * Wait in milliseconds before re-rendering after an uncheck in selected-only mode, so the
     * unchecked row stays on screen briefly before it is filtered out.
     */
    private static final int DELAY_MILLIS = 500;
    private final static String STATE_SELECTED_ITEMS = "selected_items";
    private final static String STATE_CONTACTS_LIST = "contacts_list";
    private final static String STATE_IS_EXPLANATION_ACTIVE = "is_explanation_active";

    @InjectView(R.id.vip_list) ListView mListView;
    @InjectView(R.id.show_selected_contacts) Switch mSelectedContactsSwitch;
    @InjectView(R.id.filter) AutoCompleteTextView mFilter;
    @InjectView(R.id.proceed) Button mProceedButton;

    private VIPListAdapter mListAdapter;
    private FavoriteContacts mSelectedItems;
    private ArrayList<OlioContact> mContacts;
    /**
     * Kept so that onDetach can cancel a load that is still running.
     */
    private AsyncTask mGetContactsTask;
    /**
     * Set at the end of onActivityCreated. When the view is re-created on the same instance, it
     * tells onActivityCreated that the fields already hold data.
     */
    private boolean mIsAlreadyLoaded;
    /**
     * Stays true until onVIPExplanationDismiss; while it is true, each onActivityCreated asks the
     * host to show the explanation again.
     */
    private boolean mIsExplanationActive;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_assistant_vip_selection, container, false);
        ButterKnife.inject(this, view);

        initializeView(view);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // There are three cases. On restore, state is read back from the bundle; an empty contact
        // list may be a load that onDetach cancelled, so it is loaded again. On a re-created view
        // with fields still set, the fields are reused. On a first load, stored favorites are read
        // and contacts are loaded in the background.
        if (savedInstanceState != null || mIsAlreadyLoaded) {
            if (savedInstanceState != null) {
                mContacts = savedInstanceState.getParcelableArrayList(STATE_CONTACTS_LIST);
                mSelectedItems = savedInstanceState.getParcelable(STATE_SELECTED_ITEMS);
                mIsExplanationActive = savedInstanceState.getBoolean(STATE_IS_EXPLANATION_ACTIVE);
                if (mContacts.isEmpty()) {
                    retrieveContacts();
                }
            }
            renderListView();
        } else {
            mContacts = new ArrayList<>();
            mSelectedItems = FavoriteContacts.get(getActivity().getContentResolver());
            mIsExplanationActive = true;

            retrieveContacts();
        }

        if (mIsExplanationActive) {
            mCallbacks.showVIPExplanation();
        }

        // Set last, so a later re-creation of the view takes the reuse branch even without a
        // bundle.
        mIsAlreadyLoaded = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The whole contact list is saved, so a restore reloads only when that list was empty.
        outState.putParcelableArrayList(STATE_CONTACTS_LIST, mContacts);
        outState.putParcelable(STATE_SELECTED_ITEMS, mSelectedItems);
        outState.putBoolean(STATE_IS_EXPLANATION_ACTIVE, mIsExplanationActive);
    }

    @Override
    public void onDetach() {
        // A cancelled AsyncTask does not run onPostExecute, so a load cut short here never writes
        // mContacts.
        if (mGetContactsTask != null) {
            mGetContactsTask.cancel(true);
        }

        super.onDetach();
    }

    @Override
    public int getStage() {
        return AssistantActivity.STAGE_VIP_SELECTION;
    }

    @Override
    public boolean isSkipVisible() {
        return true;
    }

    @Override
    public void onShowSkipConfirmation() {
        // The proceed button hides while the skip confirmation shows; onCancelSkip brings it back.
        mProceedButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onConfirmSkip() {
        mCallbacks.finishVIPSelection();
    }

    @Override
    public void onCancelSkip() {
        mProceedButton.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.proceed)
    public void onProceed() {
        // With nothing chosen, Proceed hands over to the host's onSkipPressed. Otherwise the
        // choices are saved before the stage ends.
        if (mSelectedItems.getFavoriteContacts().isEmpty()) {
            mCallbacks.onSkipPressed();
        } else {
            mSelectedItems.save(getActivity().getContentResolver());
            mCallbacks.finishVIPSelection();
        }
    }

    @OnClick(R.id.show_selected_contacts)
    public void onShowSelectedContacts() {
        // renderListView reads the switch's new checked state itself.
        renderListView();
    }

    // --------------------------------------------------
    // Private
    // --------------------------------------------------
    private void initializeView(@NonNull View view) {
        mListAdapter = new VIPListAdapter(getActivity());
        mListView.setAdapter(mListAdapter);
        // The no_contacts view shows whenever the adapter is empty, whether no contacts loaded or
        // the filter matches none.
        mListView.setEmptyView(ButterKnife.findById(view, R.id.no_contacts));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                hideKeyboard(getActivity());

                OlioContact contact = mListAdapter.getItem(position);
                List<OlioContact> selectedItems = mSelectedItems.getFavoriteContacts();

                // update selections
                boolean selected = mListView.isItemChecked(position);
                if (selected) {
                    selectedItems.add(contact);
                    // Clearing the filter fires the filter watcher, which re-renders the full list
                    // with the new check mark.
                    mFilter.setText("");
                } else {
                    selectedItems.remove(contact);

                    // re-render the selected-only list after a short delay
                    if (mSelectedContactsSwitch.isChecked()) {
                        mListView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                renderListView();
                            }
                        }, DELAY_MILLIS);
                    }
                }
            }
        });
        mFilter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                renderListView();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    private void retrieveContacts() {
        ALog.d("retrieveContacts");

        mGetContactsTask = new AsyncTask<Void, Void, ArrayList<OlioContact>>() {
            @Override
            protected ArrayList<OlioContact> doInBackground(Void... params) {
                ALog.d("doInBackground");

                // Checked only before the contact read begins.
                if (isCancelled()) {
                    return null;
                }

                ArrayList<OlioContact> contacts = Utils.retrieveContacts(getActivity());
                // Sorted once here; renderListView keeps this order when it filters.
                Collections.sort(contacts, Utils.vipComparator);
                return contacts;
            }

            @Override
            protected void onPostExecute(ArrayList<OlioContact> contacts) {
                // Drops the result if the fragment was detached while the load ran.
                if (isAdded()) {
                    mContacts = contacts;
                    renderListView();
                }
            }
        }.execute();
    }

    /**
     * Builds the visible list in mContacts order. With the switch on, only chosen contacts pass.
     * An empty filter then passes everyone; otherwise a case-insensitive substring match on the
     * name decides. For example, filter "an" keeps "Dana" and "ANNE", while a contact with a null
     * name never passes a non-empty filter. It then restores the check marks and the scroll
     * position.
     */
    private void renderListView() {
        final List<OlioContact> filtered = new ArrayList<>();
        List<OlioContact> selected = mSelectedItems.getFavoriteContacts();
        boolean showSelectedOnly = mSelectedContactsSwitch.isChecked();
        String filter = mFilter.getText().toString();
        for (int i = 0; i < mContacts.size(); i++) {
            OlioContact contact = mContacts.get(i);

            if (showSelectedOnly) {
                if (!selected.contains(contact)) {
                    continue;
                }
            }

            if (filter.length() == 0) {
                filtered.add(contact);
                continue;
            }

            String name = contact.getName();
            if (name != null) {
                if (name.toLowerCase().contains(filter.toLowerCase())) {
                    filtered.add(contact);
                }
            }
        }

        OlioContact topContact = null;
        // Captures the contact at the top of the list before the rebuild so the same contact can
        // be put back on top afterwards.
        int position = mListView.getFirstVisiblePosition();
        if (mListAdapter.getCount() > 0 && position >= 0) {
            topContact = mListAdapter.getItem(position);
        }

        mListAdapter.clear();
        mListAdapter.addAll(filtered);

        // Check marks are set by position after addAll, because the adapter's positions now match
        // filtered.
        for (int i = 0; i < filtered.size(); i++) {
            OlioContact contact = filtered.get(i);
            if (selected != null) {
                mListView.setItemChecked(i, selected.contains(contact));
            }
        }

        if (topContact != null) {
            mListView.setSelectionFromTop(filtered.indexOf(topContact), 0);
        }
    }

    public void onVIPExplanationDismiss() {
        // Clears the flag, so a later view re-creation or restore no longer shows the explanation.
        mIsExplanationActive = false;
    }
}
