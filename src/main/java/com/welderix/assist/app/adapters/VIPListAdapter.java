/*
 * Binds each OlioContact to a vip_list_item row, setting the name and loading the photo through
 * Picasso, with a default drawable when the contact has no photo URI.
 */
package com.welderix.assist.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galteria.data.object.user.OlioContact;
import com.squareup.picasso.Picasso;
import com.welderix.assist.R;

/**
 * Contact rows (photo and name), filled by the caller. The list view marks chosen rows as
 * activated, which the row background shows.
 */
public class VIPListAdapter extends ArrayAdapter<OlioContact> {

    public VIPListAdapter(Context context) {
        // Resource 0 is never used because getView inflates vip_list_item itself.
        super(context, 0);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Recycled rows are reused, so every field is set again below for the new position.
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.vip_list_item, parent, false);
        }
        OlioContact contact = getItem(position);
        TextView name = ButterKnife.findById(view, R.id.name);
        ImageView photo = ButterKnife.findById(view, R.id.photo);
        name.setText(contact.getName());
        if (contact.getPhotoUri() != null) {
            Picasso.with(getContext()).load(contact.getPhotoUri()).placeholder(R.drawable.contact_default).into(photo);
        } else {
            // Going through Picasso here instead of setting the drawable directly replaces any
            // load still pending for this recycled ImageView.
            Picasso.with(getContext()).load(R.drawable.contact_default).into(photo);
        }
        return view;
    }
}
