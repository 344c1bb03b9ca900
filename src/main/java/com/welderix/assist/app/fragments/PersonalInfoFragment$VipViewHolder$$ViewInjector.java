/*
 * Fills the five VIP row fields (name, photo, slider, delete and confirm-delete) when
 * VipViewHolder.init calls ButterKnife.inject on the inflated personal_info_vip_item layout, and
 * sets them back to null in reset.
 */
package com.welderix.assist.app.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.welderix.assist.R;

public class PersonalInfoFragment$VipViewHolder$$ViewInjector<T extends PersonalInfoFragment.VipViewHolder>
    implements ButterKnife.Injector<T> {
  /**
   * A missing id stops injection with an error naming the field, so the VIP row layout needs all
   * five ids; only name and photo are cast to their TextView and ImageView types.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.name, "field 'nameView'");
    target.nameView = finder.castView(view, R.id.name, "field 'nameView'");
    view = finder.findRequiredView(source, R.id.photo, "field 'photoView'");
    target.photoView = finder.castView(view, R.id.photo, "field 'photoView'");
    view = finder.findRequiredView(source, R.id.slider, "field 'sliderView'");
    target.sliderView = view;
    view = finder.findRequiredView(source, R.id.delete, "field 'deleteView'");
    target.deleteView = view;
    view = finder.findRequiredView(source, R.id.confirm_delete, "field 'confirmDeleteView'");
    target.confirmDeleteView = view;
  }

  @Override public void reset(T target) {
    target.nameView = null;
    target.photoView = null;
    target.sliderView = null;
    target.deleteView = null;
    target.confirmDeleteView = null;
  }
}
