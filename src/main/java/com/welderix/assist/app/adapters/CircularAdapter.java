/*
 * Wraps another BaseAdapter so that a list or spinner seems to repeat its rows without end.
 * getCount reports a huge size, and each call that takes a position is sent to the wrapped adapter
 * with the position taken modulo the cached row count. The other calls pass straight through,
 * including observer registration. After construction, the cached count is refreshed only in
 * notifyDataSetChanged, so changes to the wrapped data must be announced through this wrapper for
 * the modulo to stay correct.
 */
package com.welderix.assist.app.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class CircularAdapter extends BaseAdapter {

    private final BaseAdapter mBaseAdapter;
    /**
     * Row count of the wrapped adapter, used as the modulo divisor by every position-based method.
     */
    private int mCount;

    public static final int MAX_VALUE = Integer.MAX_VALUE;

    public CircularAdapter(BaseAdapter baseAdapter) {
        super();
        mBaseAdapter = baseAdapter;
        mCount = baseAdapter.getCount();
    }

    @Override
    public int getCount() {
        // Reports Integer.MAX_VALUE so that scrolling never reaches an end in practice; an empty
        // wrapped adapter has no rows to repeat.
        return mCount == 0 ? 0 : MAX_VALUE;
    }

    @Override
    public Object getItem(int position) {
        // Maps the virtual position onto a real row, e.g. with 3 rows position 7 becomes 7 % 3 =
        // 1.
        return mBaseAdapter.getItem(position % mCount);
    }

    @Override
    public long getItemId(int position) {
        return mBaseAdapter.getItemId(position % mCount);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return mBaseAdapter.getView(position % mCount, convertView, parent);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return mBaseAdapter.areAllItemsEnabled();
    }

    @Override
    public int getItemViewType(int position) {
        return mBaseAdapter.getItemViewType(position % mCount);
    }

    @Override
    public int getViewTypeCount() {
        return mBaseAdapter.getViewTypeCount();
    }

    @Override
    public boolean isEmpty() {
        return mBaseAdapter.isEmpty();
    }

    @Override
    public boolean isEnabled(int position) {
        return mBaseAdapter.isEnabled(position % mCount);
    }

    @Override
    public void notifyDataSetChanged() {
        // The wrapped adapter is notified first and the count is re-read before super notifies, so
        // observers that query getCount or getItem already see the new size.
        mBaseAdapter.notifyDataSetChanged();
        mCount = mBaseAdapter.getCount();
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        mBaseAdapter.notifyDataSetInvalidated();
        super.notifyDataSetInvalidated();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return mBaseAdapter.getDropDownView(position % mCount, convertView, parent);
    }

    @Override
    public boolean hasStableIds() {
        return mBaseAdapter.hasStableIds();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // Observers attach to the wrapped adapter, so its own notifications reach them without
        // going through this wrapper.
        mBaseAdapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        mBaseAdapter.unregisterDataSetObserver(observer);
    }
}
