/*
 * Drives MainActivity under Robolectric into the Services screens and checks three things: the
 * category list of each stream, the edit mode that reorders categories by dragging, and each
 * category's gesture sub-screen. Every test starts with openServices, which builds the activity
 * once, clicks the settings drawer entry and waits until the list has rows. The helpers row,
 * labels and headings then read the list and sub-screen views through AppDriver. The shared
 * activity field also carries state in the drag test, which finishes and clears it so a rebuilt
 * activity reads the stored order back.
 */
package com.welderix.assist.app.fragments;

import static com.welderix.assist.app.api.AppDriver.click;
import static com.welderix.assist.app.api.AppDriver.text;
import static com.welderix.assist.app.api.AppDriver.view;
import static com.welderix.assist.app.api.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.welderix.assist.R;
import com.welderix.assist.app.activities.MainActivity;
import com.welderix.assist.app.core.OlioApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The Services screens, opened from MainActivity's drawer entry "settings": the
 * notification categories of each stream, their order, and what each gesture does on the watch.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    /**
     * Set by openServices only when null; the drag test clears it to force a fresh activity.
     */
    private MainActivity activity;

    @Test
    public void eachStreamListsItsCategories() throws Exception {
        openServices();
        assertEquals("Notifications", activity.getTitle().toString());
        assertEquals(Arrays.asList("Messages", "SMS", "Email", "Social", "Missed calls", "Voicemail", "Entertainment",
                "Finance", "Health and fitness", "News", "Other"), labels());
        // The earlier tab starts selected; clicking another tab moves the selection to it.
        assertTrue(view(activity, R.id.container, R.id.earlier).isSelected());

        // Switching to the now stream refills the same list view, so labels() reads the new set.
        click(view(activity, R.id.container, R.id.now));
        assertEquals(Arrays.asList("Calls", "Music"), labels());
        assertTrue(view(activity, R.id.container, R.id.now).isSelected());
        // the per-category switch is not offered
        assertEquals(View.GONE, row(0).findViewById(R.id.enabled_switch).getVisibility());
    }

    @Test
    public void aDraggedCategoryKeepsItsPlace() throws Exception {
        openServices();
        click(view(activity, R.id.container, R.id.later));
        assertEquals(Arrays.asList("Assistant", "Schedule", "Reminders", "Weather", "Travel", "Alarm"), labels());
        // Drag handles stay hidden until the toolbar's services_mode item turns edit mode on.
        assertEquals(View.GONE, row(0).findViewById(R.id.drag_handler).getVisibility());

        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.services_mode).isVisible());
        // performIdentifierAction returns true when the item is handled; while editing, the item's
        // title is Done, and a second call below leaves edit mode.
        assertTrue(menu.performIdentifierAction(R.id.services_mode, 0));
        assertEquals("Done", menu.findItem(R.id.services_mode).getTitle().toString());
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.drag_handler).getVisibility());
        // in edit mode a tap opens nothing
        click(row(0).findViewById(R.id.heading));
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.edit_container));

        View handle = row(0).findViewById(R.id.drag_handler);
        // The drag distance is one row height, so the first row should land in second place; a
        // zero height would mean no layout, and the drag would move nothing.
        int height = row(0).getHeight();
        assertTrue(height > 0);
        // Down at y 0, a move to y equal to the row height, then up, all in the handle's
        // coordinates, so Assistant swaps with Schedule.
        touch(handle, MotionEvent.ACTION_DOWN, 0);
        touch(handle, MotionEvent.ACTION_MOVE, height);
        touch(handle, MotionEvent.ACTION_UP, height);
        assertEquals(Arrays.asList("Schedule", "Assistant", "Reminders"), labels().subList(0, 3));
        assertTrue(menu.performIdentifierAction(R.id.services_mode, 0));
        assertEquals(View.GONE, row(0).findViewById(R.id.drag_handler).getVisibility());

        // kept for the lists the app reads at its next start
        assertTrue(OlioApplication.getApplication().getDefaultSharedPreferences()
                .getString("ordered_later_categories", "").startsWith("[\"SCHEDULE\",\"OLIO_ASSIST\",\"REMINDER\""));
        // Finishing and nulling the activity makes openServices build a new one, so the order
        // checked next comes from stored preferences and not from the old views.
        activity.finish();
        activity = null;
        openServices();
        click(view(activity, R.id.container, R.id.later));
        assertEquals(Arrays.asList("Schedule", "Assistant", "Reminders", "Weather", "Travel", "Alarm"), labels());
    }

    @Test
    public void aCategoryShowsWhatEachGestureDoesOnTheWatch() throws Exception {
        openServices();
        // Row 4 is Missed calls in the earlier stream's order, as asserted in the first test.
        click(row(4).findViewById(R.id.heading));
        assertEquals("Missed calls", activity.getTitle().toString());
        assertEquals(Arrays.asList("Tap: Expand or collapse", "Swipe left: Dismiss", "Swipe right: Actions"),
                headings());
        // The actions view belongs to the sub-screen in edit_container; its second child is the
        // Remind me action.
        ViewGroup actions = (ViewGroup) view(activity, R.id.edit_container, R.id.actions_view);
        assertEquals(2, actions.getChildCount());
        assertEquals("Remind me", text(actions.getChildAt(1).findViewById(R.id.label)));

        // Back pops the sub-screen; idling the main looper for a second lets the pop and any
        // animation finish before the list is touched again.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        click(view(activity, R.id.container, R.id.now));
        // Row 1 of the now stream is Music.
        click(row(1).findViewById(R.id.heading));
        assertEquals("Music", activity.getTitle().toString());
        assertEquals(Arrays.asList("Tap: Play or pause", "Swipe left: Previous track", "Swipe right: Next track",
                "Swipe up: Volume up", "Swipe down: Volume down"), headings());
    }

    /**
     * Every other helper relies on this: it leaves activity set and the Services list populated.
     * waitFor polls until the list view exists and has at least one row, because the fragment
     * fills the list after the click.
     */
    private void openServices() throws Exception {
        if (activity == null) {
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        }
        click(activity.findViewById(R.id.settings));
        waitFor(() -> {
            View list = view(activity, R.id.services_container, R.id.main_view);
            return list != null && ((ViewGroup) list).getChildCount() > 0;
        });
    }

    /**
     * Rows are taken by position in the list view, so indexes follow the order on screen.
     */
    private View row(int index) {
        return ((ViewGroup) view(activity, R.id.services_container, R.id.main_view)).getChildAt(index);
    }

    /**
     * Reads the label text of each row in screen order; the expected lists in the tests are
     * compared against this.
     */
    private List<String> labels() {
        ViewGroup list = (ViewGroup) view(activity, R.id.services_container, R.id.main_view);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            labels.add(text(list.getChildAt(i).findViewById(R.id.label)));
        }
        return labels;
    }

    /** The gesture headings of the sub-screen, as "gesture: what it does". */
    private List<String> headings() {
        ViewGroup list = (ViewGroup) view(activity, R.id.edit_container, R.id.action_headings_view);
        List<String> headings = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each heading row pairs its action text with its label, so Tap and Expand or collapse
            // give "Tap: Expand or collapse".
            headings.add(text(list.getChildAt(i).findViewById(R.id.action)) + ": "
                    + text(list.getChildAt(i).findViewById(R.id.label)));
        }
        return headings;
    }

    /**
     * Sends one touch at x 0 and the given y, with down time and event time both set to now. The
     * assertion requires the handle to consume the event, and the looper then runs so the list
     * reacts before the next step.
     */
    private static void touch(View handle, int action, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 0, y, 0);
        assertTrue(handle.dispatchTouchEvent(event));
        // recycle hands the event back to the platform's pool once it has been dispatched.
        event.recycle();
        ShadowLooper.idleMainLooper();
    }
}
