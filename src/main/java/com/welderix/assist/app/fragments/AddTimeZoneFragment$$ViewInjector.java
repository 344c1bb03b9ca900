/*
 * Binds the query field, the clear icon and the result list of AddTimeZoneFragment. The icon is
 * wired to onInputIconClick and taps on list rows to onItemClick. reset clears the three fields.
 */
package com.welderix.assist.app.fragments;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.welderix.assist.R;

public class AddTimeZoneFragment$$ViewInjector<T extends AddTimeZoneFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.location_autocomplete, "field 'mLocationQuery'");
    target.mLocationQuery = finder.<EditText>castView(view, R.id.location_autocomplete, "field 'mLocationQuery'");
    view = finder.findRequiredView(source, R.id.input_icon, "field 'mInputIcon' and method 'onInputIconClick'");
    target.mInputIcon = finder.<ImageView>castView(view, R.id.input_icon, "field 'mInputIcon'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onInputIconClick();
      }
    });
    // The list needs an item-click listener rather than a click listener, so the view is cast to
    // AdapterView before wiring.
    view = finder.findRequiredView(source, R.id.found_locations_list, "field 'mCityList' and method 'onItemClick'");
    target.mCityList = finder.<ListView>castView(view, R.id.found_locations_list, "field 'mCityList'");
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override public void onItemClick(
        AdapterView<?> p0,
        View p1,
        int p2,
        long p3
      ) {
        // Only the tapped position is passed on; the parent, row view and row id are dropped, so
        // onItemClick looks the item up in the adapter itself.
        target.onItemClick(p2);
      }
    });
  }

  @Override public void reset(T target) {
    target.mLocationQuery = null;
    target.mInputIcon = null;
    target.mCityList = null;
  }
}
