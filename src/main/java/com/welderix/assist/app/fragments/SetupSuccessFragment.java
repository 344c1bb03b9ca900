/*
 * Shows the last page of the setup flow, with a product photo for the paired unit and a button
 * that hands control to the host's startAssistant callback. onCreateView inflates and binds the
 * layout, then starts a background task that looks up the unit's SKU and picks the matching photo.
 * The task's handle is kept so onDetach can cancel it. The chosen image is only applied in
 * onPostExecute, on the UI thread.
 */
package com.welderix.assist.app.fragments;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.galteria.state.Unit;
import com.welderix.assist.R;
import com.welderix.assist.app.api.UserManager;

/**
 * This fragment is used to show the 'Congratulation Message' in
 * the Setup activity.
 *
 */
public class SetupSuccessFragment extends SetupBaseFragment {
    @InjectView(R.id.watch_image) ImageView watchImage;

    /** This task needs to be cancelled in onDetach. */
    private AsyncTask mDrawWatchTask;

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_setup_success, container, false);

        ButterKnife.inject(this, rootView);

        applyModelImage();

        return rootView;
    }

    @Override public void onDetach() {
        // cancel(true) also interrupts the worker thread, and a cancelled AsyncTask gets
        // onCancelled instead of onPostExecute.
        if (mDrawWatchTask != null) mDrawWatchTask.cancel(true);
        super.onDetach();
    }

    private void applyModelImage() {
        /* Picks the catalog photo matching the paired unit's product SKU,
         * falling back to a default photo when the SKU is unknown. */

        // Taken while attached: the worker may still run after the fragment is detached.
        final ContentResolver resolver = getActivity().getContentResolver();
        final Resources res     = getResources();
        // The thread pool executor runs this alongside other AsyncTasks instead of queuing it on
        // the default serial executor.
        mDrawWatchTask  = new AsyncTask<Void, Void, Drawable>() {
            @Override protected Drawable doInBackground(final Void... params) {
                Drawable drawable = null;
                if (! isCancelled()) {
                    String unitId    = UserManager.getInstance().getUnitId();
                    Unit unit         = Unit.get(resolver, unitId);
                    String productid  = unit.getProduct().getSku();
                    // The keys and watch_image_values resource arrays are parallel: keys[i] names
                    // a SKU and entry i of the values array is its photo. For example, a SKU at
                    // keys[2] maps to the drawable at index 2.
                    String[] keys = res.getStringArray(R.array.watch_image_keys);
                    TypedArray values = res.obtainTypedArray(R.array.watch_image_values);
                    Drawable defaultImage = res.getDrawable (R.drawable.watch_catalog_photo_black_black_leather);
                    ArrayMap<String, Drawable> modelMap = new ArrayMap<String, Drawable> (keys.length);
                    for (int i = 0; i < keys.length; i++) {
                        String key = keys[i];
                        Drawable value = values.getDrawable (i);
                        // If a key repeats, the drawable from its last position wins.
                        modelMap.put (key, value);
                    }
                    // TypedArray instances are pooled and must be recycled once read.
                    values.recycle();

                    if (modelMap.containsKey (productid)) {
                        drawable = modelMap.get (productid);
                    } else {
                        drawable = defaultImage;
                    }

                } /* if (! cancelled) */
                // This is null only when the task was cancelled before the lookup ran.
                return drawable;
            } /* doInBackground */

            @Override protected void onPostExecute (final Drawable image) {
                if (image != null)
                    watchImage.setImageDrawable (image);
            }
        }.executeOnExecutor (AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @OnClick(R.id.setup_button) public void onSetup() {
        mCallbacks.startAssistant();
    }

    @Override public int getTitleId() {
        return R.string.success_title;
    }

    @Override public int getPageNumber() {
        // This is the page index within the setup flow; the splash page uses 0 and the welcome
        // page uses 1.
        return 4;
    }
}
