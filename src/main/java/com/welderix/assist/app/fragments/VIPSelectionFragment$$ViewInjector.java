/*
 * Binds the views and click handlers of a VIPSelectionFragment. inject finds each required view in
 * the source by resource id, casts it into the target's field, and wires debounced click listeners
 * to the target's handler methods. reset nulls the view fields so the fragment stops holding its
 * views.
 */
package com.welderix.assist.app.fragments;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.Switch;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.welderix.assist.R;

public class VIPSelectionFragment$$ViewInjector<T extends VIPSelectionFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.vip_list, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.vip_list, "field 'mListView'");
    // This one view is both the switch field and the click target for onShowSelectedContacts, so
    // its listener is set after the cast.
    view = finder.findRequiredView(source, R.id.show_selected_contacts, "field 'mSelectedContactsSwitch' and method 'onShowSelectedContacts'");
    target.mSelectedContactsSwitch = finder.castView(view, R.id.show_selected_contacts, "field 'mSelectedContactsSwitch'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onShowSelectedContacts();
      }
    });
    view = finder.findRequiredView(source, R.id.filter, "field 'mFilter'");
    target.mFilter = finder.castView(view, R.id.filter, "field 'mFilter'");
    // The done view is bound only to its handler and kept in no field.
    view = finder.findRequiredView(source, R.id.done, "method 'onDone'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onDone();
      }
    });
  }

  /**
   * Only three fields are cleared because the done view was never stored.
   */
  @Override public void reset(T target) {
    target.mListView = null;
    target.mSelectedContactsSwitch = null;
    target.mFilter = null;
  }
}
