package com.welderix.assist.app.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.Switch;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.galteria.data.object.user.FavoriteContacts;
import com.galteria.data.object.user.OlioContact;
import com.welderix.assist.R;
import com.welderix.assist.app.adapters.VIPListAdapter;
import com.welderix.assist.app.core.Utils;
import com.welderix.assist.app.events.VipsUpdatedEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Fragment for editing the list of VIP contacts.
 */
public class VIPSelectionFragment extends BaseFragment implements TitleChanger
{
    // Our state keys for whatever values we need saved for the Fragment
    // when set via onSavedInstanceState().
    private static final String STATE_CONTACTS_LIST = "contacts_list";
    /**
     * Same string as ARG_VIPS_LIST. They don't clash, because one goes into the saved-state Bundle
     * and the other into the arguments Bundle.
     */
    private static final String STATE_VIPS_LIST     = "vips_list";

    // Our arguments delivered to us at start time
    private static final String ARG_VIPS_LIST = "vips_list";

    // Delay interval to update the ListView after a VIP is removed from the list.
    private static final int DELAY_MILLIS = 500;

    /**
     * ButterKnife assigns these view fields in inject() from onCreateView. They are null before
     * that and after reset().
     */
    @InjectView(R.id.vip_list)
    ListView mListView;

    @InjectView(R.id.show_selected_contacts)
    Switch   mSelectedContactsSwitch;
    @InjectView(R.id.filter)
    AutoCompleteTextView mFilter;

    private VIPListAdapter   mListAdapter;
    private FavoriteContacts mVipsList;

    /**
     * Holds every contact, unfiltered and sorted by Utils.vipComparator. Each render builds the
     * displayed list from it.
     */
    private ArrayList<OlioContact> mContacts;

    // Used to retrieve the user's contacts. Since that can take a while, we want to be able to cancel it
    // if this Fragment is detached before it completes. This gives us that ability.
    private AsyncTask mGetContactsTask;

    /**
     * This field outlives a destroyed and recreated view on the same instance. That keeps the
     * arguments from being reread and the contacts from being fetched a second time.
     */
    private boolean mIsAlreadyLoaded;

    // For saving the KeyBoard state when this Fragment is in front.
    private int     mPreviousSoftInputMode;

    /**
     * Factory method for the Fragment.
     * @return New VIPSelectionFragment to use.
     */
    public static VIPSelectionFragment newInstance (FavoriteContacts vipsList)
    {
        VIPSelectionFragment fragment = new VIPSelectionFragment();
        Bundle args = new Bundle();
        // The VIP list travels as a Parcelable in the arguments, so it is still there if the
        // system recreates the fragment.
        args.putParcelable(ARG_VIPS_LIST, vipsList);
        fragment.setArguments(args);
        return(fragment);
    } // End newInstance

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View    rootView = inflater.inflate(R.layout.fragment_vip_selection, container, false);
        // Must run before initializeView, which uses the injected views.
        ButterKnife.inject(this, rootView);

        initializeView(rootView);

        return(rootView);
    } // End onCreateView


    @Override
    public void onActivityCreated (@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Only load from the arguments the first time; afterwards keep or restore the current state.
        if ((savedInstanceState == null) && (mIsAlreadyLoaded == false))
        {
            mContacts = new ArrayList<>();
            mVipsList = getArguments().getParcelable(ARG_VIPS_LIST);
            // mContacts stays empty until the task finishes, so the empty view shows meanwhile.
            retrieveContacts();
        }
        else
        {
            if (savedInstanceState != null)
            {
                mContacts = savedInstanceState.getParcelableArrayList(STATE_CONTACTS_LIST);
                mVipsList = savedInstanceState.getParcelable(STATE_VIPS_LIST);
            } // End if savedInstance

            if (mContacts == null)
            {
                // Saved before the contacts had loaded, so they are loaded again.
                mContacts = new ArrayList<>();
                retrieveContacts();
            }
            else
            {
                // The view was just recreated with an empty adapter, so refill it from the kept or
                // restored lists.
                renderListView();
            } // End if mContacts null
        } // end if savedInstanceState
            
        // Set after either branch, so a later view recreation without saved state keeps the
        // current lists.
        mIsAlreadyLoaded = true;

    } // End onActivityCreated

    @Override
    public void onResume ()
    {
        super.onResume();

        // Save current soft keyboard state and set ours.
        Activity activity = getActivity();
        Window window = activity.getWindow();

        WindowManager.LayoutParams params = window.getAttributes();
        // The window belongs to the activity, so remember its mode for onPause to put back.
        mPreviousSoftInputMode = params.softInputMode;

        // Pan so the focused field stays visible above the keyboard, rather than resizing the
        // layout.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

    } // End onResume

    @Override
    public void onPause ()
    {
        super.onPause();

        // Restore the previous soft keyboard state when this fragment is not in front.
        Activity activity = getActivity();
        Window window = activity.getWindow();

        window.setSoftInputMode(mPreviousSoftInputMode);

    } // End onPause

    @Override
    public void onSaveInstanceState (Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Saving the full contact list avoids fetching it again after recreation. While the task
        // still runs the list is saved as null, so that it is fetched again.
        boolean isLoaded = (mGetContactsTask == null)
                || (mGetContactsTask.getStatus() == AsyncTask.Status.FINISHED);
        outState.putParcelableArrayList(STATE_CONTACTS_LIST, isLoaded ? mContacts : null);
        outState.putParcelable(STATE_VIPS_LIST, mVipsList);

    } // end onSaveInstanceState

    @Override
    public void onDetach ()
    {
        if (mGetContactsTask != null)
        {
            // onPostExecute is not called for a cancelled task. It also checks isAdded() on its
            // own.
            mGetContactsTask.cancel(true);
        } // End if mGetContactsTask

        super.onDetach();

    } // End onDetach

    @OnClick(R.id.done)
    public void onDone ()
    {
        // Saved first, then the same FavoriteContacts object is posted on the bus.
        mVipsList.save(getActivity().getContentResolver());
        mBus.post(new VipsUpdatedEvent(mVipsList));

    } // End onDone

    @OnClick(R.id.show_selected_contacts)
    public void onShowSelectedContacts()
    {
        // The switch only changes what is shown; the VIP list itself is not touched.
        renderListView();
        
    } // End onShowSelectedContacts

    /**
     * Retrieve all of the user's contacts.
     * With a lot of contacts, this can take a few seconds so it runs in an AsyncTask.
     */
    private void retrieveContacts()
    {
        // Kept in a field so onDetach can cancel it. The thread pool executor runs it in parallel
        // instead of queuing it behind other AsyncTasks.
        mGetContactsTask = new AsyncTask<Void, Void, ArrayList<OlioContact>>()
        {
            @Override
            protected ArrayList<OlioContact> doInBackground (Void... params)
            {
                // The activity is read once, as the fragment may be detached at any point here.
                Activity activity = getActivity();

                if ((isCancelled() == true) || (activity == null))
                {
                    return (null);
                } // End if cancelled

                ArrayList<OlioContact>  contacts = Utils.retrieveContacts(activity);

                // Sorted once here, so every render keeps this order.
                Collections.sort(contacts, Utils.vipComparator);

                return (contacts);
            } // End doInBackground

            @Override
            protected void onPostExecute (ArrayList<OlioContact> contacts)
            {
                // The fragment may have been removed while the task ran.
                if (isAdded())
                {
                    mContacts = contacts;
                    renderListView();
                } // End if isAdded()
            } // End onPostExecute

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    } // End retrieveContacts

    /**
     * Renders the contents of the ListView based on the state of things at this moment.
     */
    private void renderListView()
    {
        // We build a new list of OlioContacts to display in the ListView. The new list contains
        // all of the OlioContacts from mContacts, except:
        //  1. If the user has chosen to only see VIPs in the list, remove all contacts not on
        //     that list.
        // 2. If the user has entered a filter to search the list, remove all contacts that do
        //    not contain the filter text in their name.
        ArrayList<OlioContact> contacts = new ArrayList<>();

        // The same list object that onItemClick edits, so a render reflects taps immediately.
        List<OlioContact> favoriteContacts = mVipsList.getFavoriteContacts();
        boolean showSelectedOnly = mSelectedContactsSwitch.isChecked();
        String filterText = mFilter.getText().toString();

        for (int i = 0; i < mContacts.size(); i++)
        {
            OlioContact contact = mContacts.get(i);

            // This contact passes the VIP filter
            if ((showSelectedOnly == false) || (favoriteContacts.contains(contact) == true))
            {
                // This contact passes the filter field
                if (filterText.length() != 0)
                {
                    String contactName = contact.getName();

                    // A contact without a name never passes a non-empty filter.
                    if (contactName == null)
                    {
                        continue; // Continue for loop
                    } // End if contactName null
                    // Case-insensitive substring match, e.g. filter "ann" keeps "Joanne".
                    if (contactName.toLowerCase().contains(filterText.toLowerCase()) == false)
                    {
                        continue; // Continue for loop
                    } // End if contactName does not contain filter text

                } // End if filterText not empty

                contacts.add(contact);

            } // End if this contact passes the VIP filter

        } // end for i

        // Remember the first visible contact so the scroll position can be kept in the new list.
        int firstVisiblePosition = mListView.getFirstVisiblePosition();
        OlioContact firstVisibleContact = null;

        // Guards against reading an item from an empty adapter.
        if ((mListAdapter.getCount() > 0) && (firstVisiblePosition >= 0))
        {
            firstVisibleContact = mListAdapter.getItem(firstVisiblePosition);
        } // End if old list not empty

        mListAdapter.clear();
        mListAdapter.addAll(contacts);

        // Check marks belong to positions, not contacts. They must be reapplied after every
        // rebuild, or old positions would mark the wrong rows.
        for (int i = 0; i < contacts.size(); i++)
        {
            OlioContact contact = contacts.get(i);

            if (favoriteContacts != null)
            {
                mListView.setItemChecked(i, favoriteContacts.contains(contact));
            } // End if favoriteContacts != null
        } // End for i

        if (firstVisibleContact != null)
        {
            // Matches by equals(), like the contains() checks above.
            int scrollIndex = contacts.indexOf(firstVisibleContact);
            // Offset 0 puts that contact at the top edge of the list.
            mListView.setSelectionFromTop(scrollIndex, 0);

        } // End if firstVisibleContact

    } // End renderListView

    @Override
    public void setActivityTitle (@NonNull Activity activity)
    {
        activity.setTitle(R.string.navigation_title_personal_info_vips);

    } // End setActivityTitle

    private void initializeView (View rootView)
    {
        mListAdapter = new VIPListAdapter(getActivity());
        mListView.setAdapter(mListAdapter);
        // Shown whenever the adapter is empty: while contacts load, or when the filter matches
        // nothing.
        mListView.setEmptyView(ButterKnife.findById(rootView, R.id.no_contacts));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
            {
                hideKeyboard(getActivity());

                OlioContact contact = mListAdapter.getItem(position);
                List<OlioContact>  favoriteContacts = mVipsList.getFavoriteContacts();

                // The ListView has already updated this item's checked state by the time the
                // listener runs.
                if (mListView.isItemChecked(position))
                {
                    favoriteContacts.add(contact);
                    // Clearing the filter re-renders the list through the TextWatcher.
                    mFilter.setText("");
                }
                else
                {
                    favoriteContacts.remove(contact);

                    if (mSelectedContactsSwitch.isChecked())
                    {
                        // If the view is set to only show contacts on the VIP list, re-render
                        // after a short delay so the removed contact drops out of the list.
                        mListView.postDelayed(new Runnable()
                        {
                            @Override
                            public void run ()
                            {
                                renderListView();

                            } // end run

                        }, DELAY_MILLIS);
                    } // end if isChecked()
                } // End else no longer a VIP
            } // End onItemClick
        });
        mFilter.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            } // End beforeTextChanged

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Re-renders on every text change.
                renderListView();

            } // End onTextChanged

            @Override
            public void afterTextChanged(Editable s)
            {
            } // End afterTextChanged
        });

    } // End initializeView

} // End VIPSelectionFragment
