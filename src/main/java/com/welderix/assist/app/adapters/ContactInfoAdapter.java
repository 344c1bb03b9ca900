/*
 * Shows ContactInfo items as rows with a photo, a name and a label. getView inflates each row once
 * and keeps its ViewHolder in the view's tag, so recycled rows skip inflation and view lookup.
 * bindView then sets the text and loads the photo through Picasso.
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
import butterknife.InjectView;

import com.welderix.assist.R;
import com.welderix.assist.app.api.models.ContactInfo;
import com.squareup.picasso.Picasso;

public class ContactInfoAdapter extends ArrayAdapter<ContactInfo> {

    public ContactInfoAdapter(Context context) {
        // No layout id is needed because getView inflates its own row layout.
        super(context, 0);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.contact_info_list_item, parent, false);
            viewHolder = new ViewHolder(view);
            // The tag carries the holder, so the getTag branch can recover it when the row is
            // recycled.
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.bindView(getContext(), getItem(position));
        return view;
    }


    static class ViewHolder {
        @InjectView(R.id.photo) ImageView mPhoto;
        @InjectView(R.id.name) TextView mName;
        @InjectView(R.id.label) TextView mLabel;

        public ViewHolder (View view) {
            ButterKnife.inject(this, view);
        }

        public void bindView (Context context, ContactInfo contactInfo) {
            mName.setText(contactInfo.getName());
            mLabel.setText(contactInfo.getLabel());

            String uri = contactInfo.getPhotoUri();
            // With a URI, the default drawable is shown while the photo loads; without one, the
            // default drawable itself is loaded, which also replaces any photo left on a recycled
            // row.
            if (uri != null) {
                Picasso.with(context).load(uri).placeholder(R.drawable.contact_default).into(mPhoto);
            }
            else {
                Picasso.with(context).load(R.drawable.contact_default).into(mPhoto);
            }
        }
    }
}
