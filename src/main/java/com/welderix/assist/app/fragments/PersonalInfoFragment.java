/*
 * Builds a screen of the user's personal settings in five sections: VIPs, locations, activity
 * times, calendars and transportation options. The lists are read through the content resolver on
 * a background task or restored from saved state. populateMainView passes the lists in that order
 * to buildList, which adds a heading, a sorted run of rows made by HolderFactory and, for three
 * sections, a trailing add row. Each row's ViewHolder is stored as the row's tag, so a heading's
 * edit toggle can find the holders of its own section and switch them into a delete mode. Deleting
 * a row animates it away, removes the item from the shared list and saves that list; Otto events
 * carrying a new list replace the field, rebuild the whole container and clear the back stack.
 */
package com.welderix.assist.app.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.galteria.data.object.user.ActivityTime;
import com.galteria.data.object.user.ActivityTimes;
import com.galteria.data.object.user.CalendarSettings;
import com.galteria.data.object.user.FavoriteContacts;
import com.galteria.data.object.user.Location;
import com.galteria.data.object.user.Locations;
import com.galteria.data.object.user.OlioContact;
import com.galteria.data.object.user.TransportationSettings;
import com.welderix.assist.R;
import com.welderix.assist.app.core.ActivityTimeUtils;
import com.welderix.assist.app.core.Utils;
import com.welderix.assist.app.events.CalendarsUpdatedEvent;
import com.welderix.assist.app.events.LocationsUpdatedEvent;
import com.welderix.assist.app.events.TimesUpdatedEvent;
import com.welderix.assist.app.events.TransportationOptionsUpdatedEvent;
import com.welderix.assist.app.events.VipsUpdatedEvent;
import com.welderix.assist.app.views.DeleteGestureListener;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Also a TitleChanger: setActivityTitle lets a resumed child in edit_container set the title, and
 * otherwise shows this screen's own title.
 */
public class PersonalInfoFragment extends BaseFragment implements TitleChanger {

  /**
   * Bundle keys under which onSaveInstanceState stores the five lists and onActivityCreated reads
   * them back.
   */
  private static final String STATE_VIPS_LIST = "vips_list";
  private static final String STATE_LOCATIONS_LIST = "locations_list";
  private static final String STATE_TIMES_LIST = "times_list";
  private static final String STATE_TRANSPORTATION_OPTIONS_LIST = "transportation_options_list";
  private static final String STATE_CALENDARS_LIST = "calendars_list";

  /**
   * Section codes. Each holder's getItemType returns one, and a heading's edit toggle reaches only
   * holders with its code. The ITEM_TIME and ITEM_LOCATION sections get neither the edit toggle
   * nor the add row.
   */
  private static final int ITEM_VIP = 1;
  private static final int ITEM_LOCATION = 2;
  private static final int ITEM_TIME = 3;
  private static final int ITEM_CALENDAR = 4;
  private static final int ITEM_TRANSPORTATION_OPTION = 5;

  /**
   * The five lists stay null until a load or a restore sets them. populateMainView dereferences
   * every one, so it may run only after all are set; onActivityCreated tests just mCalendarsList
   * because the load assigns it last.
   */
  private FavoriteContacts mVipsList;
  private Locations mLocationsList;
  private ActivityTimes mTimesList;
  private TransportationSettings mTransportationOptionsList;
  private CalendarSettings mCalendarsList;

  /**
   * Becomes true at the end of the first onActivityCreated and stays set on this instance. When
   * the view is rebuilt without saved state, as on a return from the back stack, the first-load
   * branch is therefore not taken again.
   */
  private boolean mIsAlreadyLoaded;
  /**
   * The most recent load. onDetach cancels it, and onActivityCreated checks its status to decide
   * whether to populate now or leave that to the load's onPostExecute.
   */
  private AsyncTask mGetDataTask;

  /**
   * Container that receives every heading, row, divider and add row in the order populateMainView
   * builds them; refreshMainView empties it first.
   */
  @InjectView(R.id.main_view) ViewGroup mMainView;

  /**
   * Only inflates the layout and injects mMainView; the sections are added later, from
   * onActivityCreated or when the load ends.
   */
  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_personal_info, container, false);
    ButterKnife.inject(this, rootView);

    return rootView;
  }

  @Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    setActivityTitle(getActivity());

    // Load from the content resolver only on the very first creation. A restored state or an
    // earlier load already supplies the five lists, once that load has ended.
    if (savedInstanceState == null && !mIsAlreadyLoaded) {
      retrieveDataItems();
    } else {
      if (savedInstanceState != null) {
        mVipsList = savedInstanceState.getParcelable(STATE_VIPS_LIST);
        mLocationsList = savedInstanceState.getParcelable(STATE_LOCATIONS_LIST);
        mTimesList = savedInstanceState.getParcelable(STATE_TIMES_LIST);
        mTransportationOptionsList = savedInstanceState.getParcelable(STATE_TRANSPORTATION_OPTIONS_LIST);
        mCalendarsList = savedInstanceState.getParcelable(STATE_CALENDARS_LIST);
      }
      // A load of this instance that still runs populates when it ends. Lists that had not
      // loaded (saved, or left for the back stack, before the load ended) are loaded now.
      if (mGetDataTask == null || mGetDataTask.getStatus() == AsyncTask.Status.FINISHED) {
        if (mCalendarsList == null) {
          retrieveDataItems();
        } else {
          populateMainView();
        }
      }
    }

    // Set on every path, restores included, so later view recreations of this instance only
    // repopulate or finish an incomplete load.
    mIsAlreadyLoaded = true;
  }

  /**
   * Writes all five lists as they are, null ones included. A list still null here comes back null,
   * and for mCalendarsList that makes onActivityCreated load again.
   */
  @Override public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    outState.putParcelable(STATE_VIPS_LIST, mVipsList);
    outState.putParcelable(STATE_LOCATIONS_LIST, mLocationsList);
    outState.putParcelable(STATE_TIMES_LIST, mTimesList);
    outState.putParcelable(STATE_TRANSPORTATION_OPTIONS_LIST, mTransportationOptionsList);
    outState.putParcelable(STATE_CALENDARS_LIST, mCalendarsList);
  }

  /**
   * After this cancel, AsyncTask calls onCancelled instead of onPostExecute, so a detached
   * fragment is never populated by this load.
   */
  @Override public void onDetach() {
    if (mGetDataTask != null) mGetDataTask.cancel(true);

    super.onDetach();
  }

  /**
   * Runs the five content resolver reads on AsyncTask's thread pool rather than the default serial
   * executor, writing straight into the fields. onPostExecute then builds the view on the main
   * thread.
   */
  private void retrieveDataItems() {
    mGetDataTask = new AsyncTask<Void, Void, Void>() {
      @Override protected Void doInBackground(Void... params) {
        // Checked once before the queries. A cancel that arrives mid-way doesn't stop the
        // remaining reads.
        // The activity is read once, as the fragment may be detached at any point here.
        Activity activity = getActivity();
        if (!isCancelled() && activity != null) {
          ContentResolver contentResolver = activity.getContentResolver();
          mVipsList = FavoriteContacts.get(contentResolver);
          mLocationsList = Locations.get(contentResolver);
          mTimesList = ActivityTimes.get(contentResolver);
          mTransportationOptionsList = TransportationSettings.get(contentResolver);
          mCalendarsList = CalendarSettings.get(contentResolver);
        }
        return null;
      }

      // Skipped when the fragment is no longer added, since populateMainView needs the activity,
      // its resources and mMainView.
      @Override protected void onPostExecute(Void param) {
        if (isAdded())
          populateMainView();
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  /**
   * Appends all five sections to mMainView in a fixed order: VIPs, locations, times, calendars,
   * transportation. Each call supplies the section's collection, a factory for its holder class
   * and the sort order. Callers start from an empty container, or the sections would appear twice.
   */
  private void populateMainView() {
    buildList(ITEM_VIP, mVipsList.getFavoriteContacts(), new HolderFactory<>(VipViewHolder.class),
        Utils.vipComparator);
    // Locations sort by display name with String.compareTo, which is case-sensitive: "Zoo" comes
    // before "home" because uppercase letters sort first.
    buildList(ITEM_LOCATION, mLocationsList.getLocations().values(),
        new HolderFactory<>(LocationViewHolder.class), new Comparator<Location>() {
          public int compare(Location lhs, Location rhs) {
            return lhs.getDisplayName().compareTo(rhs.getDisplayName());
          }
        });
    // Times sort by name in the same case-sensitive way.
    buildList(ITEM_TIME, mTimesList.getActivityTimes().values(),
        new HolderFactory<>(ActivityTimeViewHolder.class), new Comparator<ActivityTime>() {
          public int compare(ActivityTime lhs, ActivityTime rhs) {
            return lhs.getName().compareTo(rhs.getName());
          }
        });
    // Calendar identifiers sort in plain string order.
    buildList(ITEM_CALENDAR, mCalendarsList.getCalendarIdentifiers(),
        new HolderFactory<>(CalendarViewHolder.class), new Comparator<String>() {
          public int compare(String lhs, String rhs) {
            return lhs.compareTo(rhs);
          }
        });
    // The resource array fixes the display order of transportation options; the comparator below
    // ranks each option by its position in that array.
    final List<String> orderedTransitOptions =
        new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.transportation_options)));
    buildList(ITEM_TRANSPORTATION_OPTION, mTransportationOptionsList.getTransportation(),
        new HolderFactory<>(TransportationSettingsViewHolder.class), new Comparator<String>() {
          public int compare(String lhs, String rhs) {
            // indexOf gives -1 for an option missing from the array, so unknown options sort
            // before known ones. With the array [A, B, C] and settings C, X, A, the indices are 2,
            // -1 and 0, giving X, A, C.
            Integer lhsIndex = orderedTransitOptions.indexOf(lhs);
            Integer rhsIndex = orderedTransitOptions.indexOf(rhs);

            return lhsIndex.compareTo(rhsIndex);
          }
        });
  }

  /**
   * Adds one section: heading, the rows for values in sorted order and, for sections other than
   * times and locations, a trailing divider plus the add row. A null collection yields just the
   * heading, followed by the add row where that section has one.
   */
  private <T> void buildList(@ItemType int itemType, Collection<T> values, HolderFactory<T> factory,
      Comparator<? super T> sorting) {
    addHeadingToMainView(itemType);

    LayoutInflater inflater = LayoutInflater.from(getActivity());
    ArrayList<T> sortedValues = null;
    if (values != null) {
      // Sorting a copy leaves the model collection's own order untouched for removeFromModel and
      // save.
      sortedValues = new ArrayList<>(values);
    }
    if (sortedValues != null && sorting != null) {
      Collections.sort(sortedValues, sorting);
    }
    if (sortedValues != null) {
      for (T item : sortedValues) {
        // A divider goes before every row but the first, so three items get dividers before the
        // second and third. indexOf finds the first equal element, so an item equal to the first
        // one also gets none. isProtected is worked out per item by Utils.isItemProtected.
        factory.populate(inflater, item, Utils.isItemProtected(getActivity(), item),
            sortedValues.indexOf(item) > 0);
      }
    }

    if (itemType != ITEM_TIME && itemType != ITEM_LOCATION) {
      // This divider separates the last row from the add row and is left out when the section has
      // no rows.
      if (sortedValues != null && sortedValues.size() > 0)
        inflater.inflate(R.layout.personal_info_line_divider, mMainView, true);

      addAddItemToMainView(itemType);
    }
  }

  /**
   * Adds a section heading whose edit button toggles that section's rows between normal and edit
   * mode. The edit state lives in the button's tag, so each rebuild of the container starts every
   * section back in normal mode.
   */
  private void addHeadingToMainView(@ItemType final int itemType) {
    View heading = LayoutInflater.from(getActivity()).inflate(R.layout.personal_info_heading,
        mMainView, false);
    TextView label = ButterKnife.findById(heading, R.id.label);
    final View edit = ButterKnife.findById(heading, R.id.edit);
    // Starts as false so the click handler's cast of the tag to Boolean always finds a value.
    edit.setTag(false);
    // Time and location sections get no edit toggle, so their rows are never switched into edit
    // mode from here.
    if (itemType == ITEM_TIME || itemType == ITEM_LOCATION)
      edit.setVisibility(View.GONE);

    mMainView.addView(heading);

    switch (itemType) {
      case ITEM_VIP:
        label.setText(R.string.vips_heading);
        break;
      case ITEM_LOCATION:
        label.setText(R.string.locations_heading);
        break;
      case ITEM_TIME:
        label.setText(R.string.times_heading);
        break;
      case ITEM_CALENDAR:
        label.setText(R.string.calendars_heading);
        break;
      case ITEM_TRANSPORTATION_OPTION:
        label.setText(R.string.transit_heading);
        break;
    }

    edit.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        boolean isEditMode = !(Boolean) v.getTag();
        v.setTag(isEditMode);
        ((TextView) v).setText(isEditMode ? R.string.done : R.string.edit);

        // Scans only the direct children of mMainView. A row root carries its holder as tag, set
        // in HolderFactory.populate, while the other views fail the instanceof test.
        int childCount = mMainView.getChildCount();
        for (int i = 0; i < childCount; i++) {
          View child = mMainView.getChildAt(i);
          if (child.getTag() != null && child.getTag() instanceof ViewHolder) {
            final ViewHolder viewHolder = (ViewHolder) child.getTag();
            if (viewHolder.getItemType() == itemType) {
              viewHolder.onModeChange(isEditMode);
            }
          }
        }
      }
    });
  }

  /**
   * Adds the section's add or update row. A click opens the matching screen through startFragment;
   * the VIP, calendar and transportation screens receive the current list object, so they start
   * from the items already shown.
   */
  private void addAddItemToMainView(@ItemType final int itemType) {
    View addItem = LayoutInflater.from(getActivity()).inflate(R.layout.personal_info_add_item,
        mMainView, false);
    TextView label = ButterKnife.findById(addItem, R.id.label);

    mMainView.addView(addItem);

    switch (itemType) {
      case ITEM_VIP:
        label.setText(R.string.add_vip);
        break;
      case ITEM_LOCATION:
        label.setText(R.string.add_location);
        break;
      case ITEM_TIME:
        label.setText(R.string.add_time);
        break;
      case ITEM_CALENDAR:
        label.setText(R.string.update_calendars);
        break;
      case ITEM_TRANSPORTATION_OPTION:
        label.setText(R.string.update_transit);
        break;
    }

    addItem.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        Fragment addItemFragment = null;
        switch (itemType) {
          case ITEM_VIP:
            addItemFragment = VIPSelectionFragment.newInstance(mVipsList);
            break;
          case ITEM_LOCATION:
            addItemFragment = new UpdateLocationFragment();
            break;
          case ITEM_TIME:
            addItemFragment = new AddOrEditActivityNameFragment();
            break;
          case ITEM_CALENDAR:
            addItemFragment = CalendarSelectionFragment.newInstance(mCalendarsList);
            break;
          case ITEM_TRANSPORTATION_OPTION:
            addItemFragment = TransportationFragment.newInstance(mTransportationOptionsList);
            break;
        }
        if (addItemFragment != null) {
          startFragment(addItemFragment);
        }
      }
    });
  }

  /**
   * Called after an event has replaced one of the lists. It empties the container, rebuilds all
   * sections from the current fields, then clears the whole back stack.
   */
  private void refreshMainView() {
    mMainView.removeAllViews();
    populateMainView();

    // pop the whole back stack so that we go back to the top level menu
    getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
  }

  // marks int values that are one of the ITEM_* constants
  private @interface ItemType {
  }

  /**
   * Each handler below keeps the list carried by its event, replacing the field that later saves
   * and deletes act on, then rebuilds the whole screen through refreshMainView.
   */
  @Subscribe public void onVipsUpdated(VipsUpdatedEvent event) {
    mVipsList = event.vips;
    refreshMainView();
  }

  @Subscribe public void onCalendarsUpdated(CalendarsUpdatedEvent event) {
    mCalendarsList = event.calendars;
    refreshMainView();
  }

  @Subscribe public void onTransportationOptionsUpdated(TransportationOptionsUpdatedEvent event) {
    mTransportationOptionsList = event.transportationOptions;
    refreshMainView();
  }

  @Subscribe public void onLocationsUpdated(LocationsUpdatedEvent event) {
    mLocationsList = event.locations;
    refreshMainView();
  }

  @Subscribe public void onTimesUpdated(TimesUpdatedEvent event) {
    mTimesList = event.times;
    refreshMainView();
  }

  /**
   * findFragmentById gives null when edit_container holds nothing, and null fails the instanceof
   * test, so this screen's title is used. A child that is present but not resumed also falls back
   * to it.
   */
  @Override public void setActivityTitle(@NonNull Activity activity) {

    Fragment child =
        ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(
            R.id.edit_container);

    if (child instanceof TitleChanger && child.isResumed()) {
      ((TitleChanger) child).setActivityTitle(activity);
    } else {
      activity.setTitle(R.string.navigation_title_personal_info);
    }

  }

  /**
   * Row contract used by HolderFactory.populate: getLayoutId picks the layout, init injects views
   * and installs listeners, and bind fills in the item, in that order. onModeChange is driven by
   * the section heading's toggle, removeFromModel runs after a confirmed delete has animated the
   * row out, and getItemType ties the row to its section.
   */
  interface ViewHolder<T> {
    @LayoutRes int getLayoutId();

    void init(Context context, Bus bus, View itemLayout, boolean isProtected);

    void bind(T item);

    void onModeChange(boolean editMode);

    void removeFromModel();

    @ItemType int getItemType();
  }

  /**
   * Creates one holder per row by reflection. The holder classes passed in are inner, non-static
   * classes, whose no-argument constructor takes the enclosing PersonalInfoFragment as a hidden
   * parameter; the lookup therefore asks for that parameter type, and create passes
   * PersonalInfoFragment.this.
   */
  class HolderFactory<T> {
    private final Class<? extends ViewHolder<T>> holderClass;
    private Constructor<? extends ViewHolder<T>> constructor;

    HolderFactory(Class<? extends ViewHolder<T>> holderClass) {
      this.holderClass = holderClass;
      try {
        // A class without that constructor, such as a static nested holder, fails here when the
        // factory is built, before any row is added, with an unchecked InvalidParameterException.
        constructor = holderClass.getDeclaredConstructor(PersonalInfoFragment.class);
      } catch (NoSuchMethodException e) {
        throw new InvalidParameterException(holderClass.getSimpleName()
            + " must declare a public constructor with no parameter");
      }
    }

    ViewHolder<T> create() {
      try {
        // Reflective failures, including an exception thrown by the constructor itself, are
        // rethrown as the same unchecked exception.
        return constructor.newInstance(PersonalInfoFragment.this);
      } catch (java.lang.InstantiationException | IllegalAccessException
          | InvocationTargetException e) {
        throw new InvalidParameterException(holderClass.getSimpleName()
            + " must declare a public constructor with no parameter");
      }
    }

    /**
     * Adds one row to mMainView: the optional divider first, so it sits above the row, then the
     * inflated layout. The layout is inflated without attaching so it can be tagged with its
     * holder before it is added. init must precede bind because bind writes into the views that
     * init injects.
     */
    void populate(LayoutInflater inflater, T item, boolean isProtected, boolean addLineDivider) {
      ViewHolder<T> holder = create();

      if (addLineDivider)
        inflater.inflate(R.layout.personal_info_line_divider, mMainView, true);

      View rootView = inflater.inflate(holder.getLayoutId(), mMainView, false);
      rootView.setTag(holder);
      mMainView.addView(rootView);

      holder.init(getActivity(), mBus, rootView, isProtected);
      holder.bind(item);
    }
  }

  /**
   * VIP row with name and contact photo, whose delete button is shown only in edit mode. The
   * listeners reach the holder through a weak reference and do nothing once it has been cleared.
   */
  class VipViewHolder implements ViewHolder<OlioContact> {
    @InjectView(R.id.name) TextView nameView;
    @InjectView(R.id.photo) ImageView photoView;
    @InjectView(R.id.slider) View sliderView;
    @InjectView(R.id.delete) View deleteView;
    @InjectView(R.id.confirm_delete) View confirmDeleteView;

    DeleteGestureListener deleteGestureListener;
    View root;
    OlioContact item;

    @Override
    @LayoutRes
    public int getLayoutId() {
      return R.layout.personal_info_vip_item;
    }

    @Override public void init(Context context, Bus bus, View itemLayout, boolean isProtected) {
      root = itemLayout;
      ButterKnife.inject(this, root);

      final WeakReference<VipViewHolder> weakRef = new WeakReference<>(this);
      // The swipe listener is attached to the slider only while in edit mode; see onModeChange.
      deleteGestureListener = new DeleteGestureListener(context, bus, confirmDeleteView, sliderView);
      // Tapping delete slides the slider left by the confirm button's width, exposing that button;
      // a 120 px confirm button moves the slider to -120 px.
      deleteView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          VipViewHolder ref = weakRef.get();
          if (ref != null) {
            int width = ref.confirmDeleteView.getWidth();
            ref.sliderView.animate().translationX(-width).start();
          }
        }
      });
      deleteView.setVisibility(View.GONE);

      // Confirming slides the whole row left by its own width. Only when that animation ends is
      // the row removed from its parent and the contact removed from the list and saved.
      confirmDeleteView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          VipViewHolder ref = weakRef.get();
          if (ref != null) {
            AnimatorListenerAdapter listener = new AnimatorListenerAdapter() {
              @Override public void onAnimationEnd(Animator animation) {
                VipViewHolder ref = weakRef.get();
                if (ref != null) {
                  ((ViewGroup) ref.root.getParent()).removeView(ref.root);
                  ref.removeFromModel();
                }
              }
            };
            ref.root.animate().translationX(-ref.root.getWidth()).setListener(listener).start();
          }
        }
      });
    }

    @Override public void bind(OlioContact item) {
      this.item = item;

      nameView.setText(item.getName());

      // A contact with a photo URI shows the default image while Picasso loads the photo; without
      // a URI the default image is loaded directly.
      if (item.getPhotoUri() != null) {
        Picasso.with(getActivity()).load(item.getPhotoUri()).placeholder(R.drawable.contact_default)
            .into(photoView);
      } else {
        Picasso.with(getActivity()).load(R.drawable.contact_default).into(photoView);
      }
    }

    /**
     * Removes the bound contact from the FavoriteContacts object that the fragment saves in its
     * state and hands to the VIP selection screen. It then writes that object through the content
     * resolver.
     */
    @Override public void removeFromModel() {
      PersonalInfoFragment.this.mVipsList.getFavoriteContacts().remove(item);
      PersonalInfoFragment.this.mVipsList.save(getActivity().getContentResolver());
    }

    @Override public int getItemType() {
      return ITEM_VIP;
    }

    /**
     * Leaving edit mode also slides an open slider back to 0, so a row left half-deleted closes
     * again.
     */
    @Override public void onModeChange(boolean isEditMode) {
      if (isEditMode) {
        deleteView.setVisibility(View.VISIBLE);
        sliderView.setOnTouchListener(deleteGestureListener);
      } else {
        deleteView.setVisibility(View.GONE);
        sliderView.setOnTouchListener(null);
        if (deleteGestureListener.isSliderOpen())
          sliderView.animate().translationX(0).start();
      }
    }
  }

  /**
   * Shared row for locations, times, calendars and transportation options: a name plus two
   * description lines, with a delete area revealed in edit mode. Subclasses supply removeFromModel
   * and getItemType, and opt into click-to-edit by overriding canEdit and editItem.
   */
  abstract static class ItemViewHolder<T> implements ViewHolder<T> {
    @InjectView(R.id.name) TextView nameView;
    @InjectView(R.id.description_line1) TextView descriptionLine1View;
    @InjectView(R.id.description_line2) TextView descriptionLine2View;
    @InjectView(R.id.delete) View deleteView;
    @InjectView(R.id.delete_container) View deleteContainer;
    @InjectView(R.id.main) View mainView;
    @InjectView(R.id.slider) View sliderView;
    @InjectView(R.id.confirm_delete) View confirmDeleteView;

    DeleteGestureListener deleteGestureListener;
    /**
     * Set by init from Utils.isItemProtected; a protected row keeps its delete button invisible
     * and never gets the swipe listener.
     */
    boolean isProtected;
    View root;
    /**
     * Kept so that onModeChange can remove the edit click while in edit mode and put it back
     * afterwards.
     */
    View.OnClickListener onClickListener;
    T item;

    @Override
    @LayoutRes
    public int getLayoutId() {
      return R.layout.personal_info_item;
    }

    @Override public void init(Context context, Bus bus, View itemLayout, boolean isProtected) {
      root = itemLayout;
      this.isProtected = isProtected;
      ButterKnife.inject(this, root);

      final WeakReference<ItemViewHolder<T>> weakRef = new WeakReference<>(this);
      onClickListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
          ItemViewHolder<T> ref = weakRef.get();
          if (ref != null) {
            ref.editItem();
          }
        }
      };
      deleteGestureListener = new DeleteGestureListener(context, bus, confirmDeleteView, sliderView);
      deleteView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          ItemViewHolder<T> ref = weakRef.get();
          if (ref != null) {
            int width = ref.confirmDeleteView.getWidth();
            ref.sliderView.animate().translationX(-width).start();
          }
        }
      });

      // Only rows whose canEdit returns true get the click handler and the item_background
      // drawable at setup.
      if (canEdit()) {
        mainView.setOnClickListener(onClickListener);
        mainView.setBackground(context.getResources().getDrawable(R.drawable.item_background));
      }


      deleteContainer.setVisibility(View.GONE);
      // INVISIBLE rather than GONE keeps the button's space, so protected rows stay aligned with
      // deletable ones.
      deleteView.setVisibility(isProtected ? View.INVISIBLE : View.VISIBLE);

      // When the row's slide-out animation ends, the row leaves its parent and the subclass's
      // removeFromModel updates and saves its list.
      confirmDeleteView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          ItemViewHolder<T> ref = weakRef.get();
          if (ref != null) {
            AnimatorListenerAdapter listener = new AnimatorListenerAdapter() {
              @Override public void onAnimationEnd(Animator animation) {
                ItemViewHolder<T> ref = weakRef.get();
                if (ref != null) {
                  ((ViewGroup) ref.root.getParent()).removeView(ref.root);
                  ref.removeFromModel();
                }
              }
            };
            ref.root.animate().translationX(-ref.root.getWidth()).setListener(listener).start();
          }
        }
      });
    }

    /**
     * Stores the item that editItem and removeFromModel use later; subclass bind methods call this
     * first.
     */
    @Override public void bind(T item) {
      this.item = item;
    }

    /**
     * The default does nothing and canEdit returns false; LocationViewHolder and
     * ActivityTimeViewHolder override both.
     */
    public void editItem() {
    }

    public boolean canEdit() {
      return false;
    }

    /**
     * Edit mode shows the delete area and turns off click-to-edit; the swipe gesture is added only
     * for unprotected rows.
     */
    @Override public void onModeChange(boolean isEditMode) {
      if (isEditMode) {
        deleteContainer.setVisibility(View.VISIBLE);
        mainView.setOnClickListener(null);
        if (!isProtected) {
          sliderView.setOnTouchListener(deleteGestureListener);
        }
      } else {
        deleteContainer.setVisibility(View.GONE);
        mainView.setOnClickListener(onClickListener);
        sliderView.setOnTouchListener(null);
        if (deleteGestureListener.isSliderOpen())
          sliderView.animate().translationX(0).start();
      }
    }
  }

  /**
   * Location row: tapping opens UpdateLocationFragment for the location, and deleting removes it
   * from mLocationsList and saves.
   */
  class LocationViewHolder extends ItemViewHolder<Location> {
    @Override public void removeFromModel() {
      PersonalInfoFragment.this.mLocationsList.removeLocation(item);
      PersonalInfoFragment.this.mLocationsList.save(getActivity().getContentResolver());
    }

    @Override public void editItem() {
      startFragment(UpdateLocationFragment.newInstance(item));
    }

    @Override public boolean canEdit() {
      return true;
    }

    @Override public void bind(Location item) {
      super.bind(item);
      // The display address is split into two lines. bind reads entries 0 and 1, so
      // buildAddressArray has to return at least two.
      String[] addressArray = Utils.buildAddressArray(getActivity(), item.getDisplayAddress());
      nameView.setText(item.getDisplayName());
      descriptionLine1View.setText(addressArray[0]);
      descriptionLine2View.setText(addressArray[1]);
    }

    @Override public int getItemType() {
      return ITEM_LOCATION;
    }
  }

  /**
   * Activity time row with a time line and a day line, both worded by ActivityTimeUtils.
   */
  class ActivityTimeViewHolder extends ItemViewHolder<ActivityTime> {
    @Override public void removeFromModel() {
      PersonalInfoFragment.this.mTimesList.removeActivityTime(item);
      PersonalInfoFragment.this.mTimesList.save(getActivity().getContentResolver());
    }

    @Override public void editItem() {
      // Protected times, which cannot be deleted, still open for editing, but in
      // UpdateActivityTimesFragment rather than the name editor used for other times.
      if (isProtected) {
        startFragment(UpdateActivityTimesFragment.newInstance(item));
      } else {
        startFragment(AddOrEditActivityNameFragment.newInstance(item));
      }
    }

    @Override public boolean canEdit() {
      return true;
    }

    @Override public void bind(ActivityTime item) {
      super.bind(item);
      nameView.setText(item.getName());
      descriptionLine1View.setText(ActivityTimeUtils.buildTimeDescription(PersonalInfoFragment.this.getActivity(), item));
      descriptionLine2View.setText(ActivityTimeUtils.buildDayDescription(PersonalInfoFragment.this.getActivity(), item));
    }

    @Override public int getItemType() {
      return ITEM_TIME;
    }
  }

  /**
   * Calendar row showing only the identifier string; both description lines are hidden after the
   * shared init.
   */
  class CalendarViewHolder extends ItemViewHolder<String> {
    @Override public void init(Context context, Bus bus, View itemLayout, boolean isProtected) {
      super.init(context, bus, itemLayout, isProtected);
      descriptionLine1View.setVisibility(View.GONE);
      descriptionLine2View.setVisibility(View.GONE);
    }

    @Override public void removeFromModel() {
      // Removes the identifier from the collection held by mCalendarsList and saves that object.
      PersonalInfoFragment.this.mCalendarsList.getCalendarIdentifiers().remove(item);
      PersonalInfoFragment.this.mCalendarsList.save(getActivity().getContentResolver());
    }

    @Override public void bind(String item) {
      super.bind(item);
      nameView.setText(item);
    }

    @Override public int getItemType() {
      return ITEM_CALENDAR;
    }
  }

  /**
   * Transportation option row showing only the option string, with both description lines hidden;
   * deleting removes the option from mTransportationOptionsList and saves it.
   */
  class TransportationSettingsViewHolder extends ItemViewHolder<String> {
    @Override public void init(Context context, Bus bus, View itemLayout, boolean isProtected) {
      super.init(context, bus, itemLayout, isProtected);
      descriptionLine1View.setVisibility(View.GONE);
      descriptionLine2View.setVisibility(View.GONE);
    }

    @Override public void removeFromModel() {
      PersonalInfoFragment.this.mTransportationOptionsList.getTransportation().remove(item);
      PersonalInfoFragment.this.mTransportationOptionsList.save(getActivity().getContentResolver());
    }

    @Override public void bind(String item) {
      super.bind(item);
      nameView.setText(item);
    }

    @Override public int getItemType() {
      return ITEM_TRANSPORTATION_OPTION;
    }
  }

}
