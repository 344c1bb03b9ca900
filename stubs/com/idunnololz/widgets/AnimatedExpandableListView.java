// Stand-in for the AnimatedExpandableListView library (not served by Maven): an ExpandableListView whose groups open and close with a fade.
package com.idunnololz.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * Expands and collapses groups as ExpandableListView does; the "WithAnimation" methods fade the
 * group's visible children in after expanding, or out before collapsing.
 */
public class AnimatedExpandableListView extends ExpandableListView {

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @return true if the group was collapsed and is now expanded.
     */
    public boolean expandGroupWithAnimation(final int groupPosition) {
        boolean expanded = expandGroup(groupPosition);
        if (expanded) {
            post(new Runnable() {
                @Override
                public void run() {
                    fadeChildren(groupPosition, 0f, 1f);
                }
            });
        }
        return expanded;
    }

    /**
     * @return true if the group was expanded; it is collapsed once its children have faded out.
     */
    public boolean collapseGroupWithAnimation(final int groupPosition) {
        if (!isGroupExpanded(groupPosition)) {
            return false;
        }
        long duration = fadeChildren(groupPosition, 1f, 0f);
        if (duration == 0) {
            return collapseGroup(groupPosition);
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                collapseGroup(groupPosition);
            }
        }, duration);
        return true;
    }

    /**
     * Fades the group's child rows that are on screen.
     *
     * @return the fade's duration in ms, or 0 if no child row is on screen.
     */
    private long fadeChildren(int groupPosition, float from, float to) {
        long duration = getResources().getInteger(android.R.integer.config_shortAnimTime);
        boolean any = false;
        int first = getFirstVisiblePosition();
        for (int i = 0; i < getChildCount(); i++) {
            long packed = getExpandableListPosition(first + i);
            if (getPackedPositionType(packed) == PACKED_POSITION_TYPE_CHILD
                    && getPackedPositionGroup(packed) == groupPosition) {
                AlphaAnimation fade = new AlphaAnimation(from, to);
                fade.setDuration(duration);
                getChildAt(i).startAnimation(fade);
                any = true;
            }
        }
        return any ? duration : 0;
    }

    /**
     * Adapter base: subclasses give their children through getRealChildrenCount and
     * getRealChildView.
     */
    public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {

        public abstract int getRealChildrenCount(int groupPosition);

        public abstract View getRealChildView(int groupPosition, int childPosition,
                                              boolean isLastChild, View convertView, ViewGroup parent);

        @Override
        public final int getChildrenCount(int groupPosition) {
            return getRealChildrenCount(groupPosition);
        }

        @Override
        public final View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                                       View convertView, ViewGroup parent) {
            return getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
        }
    }
}
