/*
 * Looks up the eight views of a shared personal_info_item row and stores them in the
 * ItemViewHolder fields when a holder's init calls ButterKnife.inject on its inflated row; reset
 * sets the same eight fields back to null.
 */
package com.welderix.assist.app.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.welderix.assist.R;

public class PersonalInfoFragment$ItemViewHolder$$ViewInjector<T extends PersonalInfoFragment.ItemViewHolder>
    implements ButterKnife.Injector<T> {
  /**
   * Each lookup fails with an error quoting the field name when the id is absent from the row.
   * Every layout used with this holder must therefore contain all eight ids, including the
   * description lines that some subclasses hide.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.name, "field 'nameView'");
    target.nameView = finder.castView(view, R.id.name, "field 'nameView'");
    view = finder.findRequiredView(source, R.id.description_line1, "field 'descriptionLine1View'");
    target.descriptionLine1View = finder.castView(view, R.id.description_line1, "field 'descriptionLine1View'");
    view = finder.findRequiredView(source, R.id.description_line2, "field 'descriptionLine2View'");
    target.descriptionLine2View = finder.castView(view, R.id.description_line2, "field 'descriptionLine2View'");
    // Fields declared as plain View take the found view directly; only the three TextView fields
    // go through castView to their declared type.
    view = finder.findRequiredView(source, R.id.delete, "field 'deleteView'");
    target.deleteView = view;
    view = finder.findRequiredView(source, R.id.delete_container, "field 'deleteContainer'");
    target.deleteContainer = view;
    view = finder.findRequiredView(source, R.id.main, "field 'mainView'");
    target.mainView = view;
    view = finder.findRequiredView(source, R.id.slider, "field 'sliderView'");
    target.sliderView = view;
    view = finder.findRequiredView(source, R.id.confirm_delete, "field 'confirmDeleteView'");
    target.confirmDeleteView = view;
  }

  @Override public void reset(T target) {
    target.nameView = null;
    target.descriptionLine1View = null;
    target.descriptionLine2View = null;
    target.deleteView = null;
    target.deleteContainer = null;
    target.mainView = null;
    target.sliderView = null;
    target.confirmDeleteView = null;
  }
}
