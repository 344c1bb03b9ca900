/*
 * Binds the views of the contact selection fragment. inject finds each of four required views by
 * id and casts it into the target's field. It sends clicks on the switch and on the proceed button
 * to onShowSelectedContacts and onProceed through debouncing listeners. reset nulls all four
 * fields so the target no longer holds the views.
 */
package com.welderix.assist.app.fragments;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Switch;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.welderix.assist.R;

public class AssistantVIPSelectionFragment$$ViewInjector<T extends com.welderix.assist.app.fragments.AssistantVIPSelectionFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.vip_list, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.vip_list, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.show_selected_contacts, "field 'mSelectedContactsSwitch' and method 'onShowSelectedContacts'");
    target.mSelectedContactsSwitch = finder.castView(view, R.id.show_selected_contacts, "field 'mSelectedContactsSwitch'");
    // A click handler, not a checked-change one, drives the switch; the switch has already toggled
    // by then, so onShowSelectedContacts sees its new state.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onShowSelectedContacts();
        }
      });
    // view is reused for every lookup, so each listener is set before the next findRequiredView
    // replaces it.
    view = finder.findRequiredView(source, R.id.filter, "field 'mFilter'");
    target.mFilter = finder.castView(view, R.id.filter, "field 'mFilter'");
    view = finder.findRequiredView(source, R.id.proceed, "field 'mProceedButton' and method 'onProceed'");
    target.mProceedButton = finder.castView(view, R.id.proceed, "field 'mProceedButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onProceed();
        }
      });
  }

  @Override public void reset(T target) {
    target.mListView = null;
    target.mSelectedContactsSwitch = null;
    target.mFilter = null;
    target.mProceedButton = null;
  }
}
