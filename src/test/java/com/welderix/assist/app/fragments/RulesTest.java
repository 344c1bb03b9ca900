/*
 * Robolectric tests of the rules list and rule editor in MainActivity, reached by clicking the
 * activity's rules view. openRules creates the activity on the first call and after that only
 * clicks rules again, so rules stored between two calls show after the second. Rules are written
 * through AppDriver.storeRule with the activity's resolver and read back with Rule.getAllRules.
 * Views that load in the background are awaited with waitFor, via the visible and rows helpers,
 * and options and sentence tokens are tapped through pick and tapToken.
 */
package com.welderix.assist.app.fragments;

import static com.welderix.assist.app.api.AppDriver.click;
import static com.welderix.assist.app.api.AppDriver.text;
import static com.welderix.assist.app.api.AppDriver.view;
import static com.welderix.assist.app.api.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.graphics.drawable.GradientDrawable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ReplacementSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.galteria.data.object.assistant.rule.ContextContainer;
import com.galteria.data.object.assistant.rule.Rule;
import com.galteria.data.object.assistant.rule.SilenceNotificationsRule;
import com.galteria.data.object.context.PersonalAssistantContext;
import com.welderix.assist.R;
import com.welderix.assist.app.activities.MainActivity;
import com.welderix.assist.app.api.AppDriver;
import com.welderix.assist.app.core.RulesUtil;
import com.welderix.assist.app.views.RuleItem;
import com.welderix.assist.app.views.RuleOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.robolectric.util.ReflectionHelpers;

/**
 * The rules screens, opened from MainActivity's drawer entry "rules".
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * Built by openRules or by a test's own controller; kept for the whole test so openRules
     * reuses it.
     */
    private MainActivity activity;
    /**
     * Set in openRules from the activity, so storeRule can only run after the first openRules.
     */
    private ContentResolver resolver;

    @Test
    public void rulesListShowsIntroOnceAndLiveRulesOnly() throws Exception {
        openRules();
        // On first open the intro shows, and the automatic reply and remind later sections are
        // hidden.
        assertEquals(View.VISIBLE, view(activity, R.id.container, R.id.rules_intro).getVisibility());
        assertEquals(View.GONE, view(activity, R.id.container, R.id.automatic_reply_section).getVisibility());
        assertEquals(View.GONE, view(activity, R.id.container, R.id.remind_later_section).getVisibility());
        // Proceed dismisses the intro, and it stays hidden when the list is opened again.
        click(view(activity, R.id.container, R.id.proceed));
        assertEquals(View.GONE, view(activity, R.id.container, R.id.rules_intro).getVisibility());

        storeRule("social", "home");
        storeRule("email", "work");
        // The current location context is saved as Home before reopening, and afterwards only one
        // of the two rows shows its live token.
        new PersonalAssistantContext("location", "Home").save(resolver);
        openRules();
        assertEquals(View.GONE, view(activity, R.id.container, R.id.rules_intro).getVisibility());
        List<RuleItem> rows = rows(R.id.container, R.id.silence_notifications_rules, 2);
        assertEquals(View.VISIBLE, rows.get(0).findViewById(R.id.live_token).getVisibility());
        assertEquals(View.INVISIBLE, rows.get(1).findViewById(R.id.live_token).getVisibility());

        // The live-only switch leaves a single row, and the setting is still checked after
        // reopening.
        click(view(activity, R.id.container, R.id.show_live_rules));
        rows(R.id.container, R.id.silence_notifications_rules, 1);
        openRules();
        rows = rows(R.id.container, R.id.silence_notifications_rules, 1);
        assertTrue(((Switch) view(activity, R.id.container, R.id.show_live_rules)).isChecked());
        assertEquals(View.VISIBLE, rows.get(0).findViewById(R.id.live_token).getVisibility());

        // The section toggle hides the whole silence list.
        click(view(activity, R.id.container, R.id.silence_notifications_toggle));
        assertEquals(View.GONE, view(activity, R.id.container, R.id.silence_notifications_rules).getVisibility());
    }

    @Test
    public void addSilenceRuleStepByStep() throws Exception {
        openRules();
        click(view(activity, R.id.container, R.id.add_silence_notifications_rule));
        waitFor(() -> visible(R.id.edit_container, R.id.main_view));

        // Proceed with nothing picked gives the make_a_selection toast and keeps step 2 hidden.
        click(view(activity, R.id.edit_container, R.id.proceed));
        assertEquals(activity.getString(R.string.make_a_selection), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, view(activity, R.id.edit_container, R.id.step2_title).getVisibility());
        pick(R.id.step1_selection, "social");
        click(view(activity, R.id.edit_container, R.id.proceed));
        // The toast is reset so the next check sees a new toast from step 2 rather than step 1's
        // old one.
        ShadowToast.reset();
        click(view(activity, R.id.edit_container, R.id.proceed));
        assertEquals(activity.getString(R.string.make_a_selection), ShadowToast.getTextOfLatestToast());
        pick(R.id.step2_selection, "home");
        click(view(activity, R.id.edit_container, R.id.proceed));
        pick(R.id.step3_selection, "vip");
        click(view(activity, R.id.edit_container, R.id.proceed));
        // After step 3 there is no further Proceed; the rule is saved with add_rule.
        assertEquals(View.GONE, view(activity, R.id.edit_container, R.id.proceed).getVisibility());
        // Saving closes the editor and stores one enabled rule with one category, one location
        // context and one exception.
        click(view(activity, R.id.edit_container, R.id.add_rule));

        rows(R.id.container, R.id.silence_notifications_rules, 1);
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.edit_container));
        SilenceNotificationsRule rule = (SilenceNotificationsRule) Rule.getAllRules(resolver).get(0);
        assertEquals(Arrays.asList("social"), rule.getCategories());
        assertEquals(Arrays.asList(new ContextContainer("location", "home")), rule.getContext());
        assertEquals(Arrays.asList("vip"), rule.getExceptions());
        assertTrue(rule.isEnabled());
    }

    @Test
    public void editThenDeleteRule() throws Exception {
        openRules();
        SilenceNotificationsRule stored = storeRule("social", "home");
        // The stored rule gets an exception so the edit can remove it.
        stored.getExceptions().add("vip");
        stored.save(resolver);
        openRules();
        click(rows(R.id.container, R.id.silence_notifications_rules, 1).get(0).findViewById(R.id.edit_rule));
        waitFor(() -> visible(R.id.edit_container, R.id.main_view));
        // Only an existing rule's editor is checked here for a visible delete button.
        assertEquals(View.VISIBLE, view(activity, R.id.edit_container, R.id.delete).getVisibility());

        click(view(activity, R.id.edit_container, R.id.step1_title));
        // Picking email adds to the social category already stored, giving email then social.
        pick(R.id.step1_selection, "email");
        click(view(activity, R.id.edit_container, R.id.done));
        // A silence rule may have no exception: step 3 is accepted empty.
        click(view(activity, R.id.edit_container, R.id.step3_title));
        // The vip exception is already on, so this tap removes it.
        pick(R.id.step3_selection, "vip");
        click(view(activity, R.id.edit_container, R.id.done));
        SilenceNotificationsRule rule = (SilenceNotificationsRule) Rule.getAllRules(resolver).get(0);
        assertEquals(Arrays.asList("email", "social"), rule.getCategories());
        assertTrue(rule.getExceptions().isEmpty());

        // Delete takes a confirm before the list empties and the record is gone.
        click(view(activity, R.id.edit_container, R.id.delete));
        click(view(activity, R.id.edit_container, R.id.confirm));
        rows(R.id.container, R.id.silence_notifications_rules, 0);
        assertTrue(Rule.getAllRules(resolver).isEmpty());
    }

    @Test
    public void switchTurnsRuleOffAndOn() throws Exception {
        openRules();
        storeRule("social", "home");
        openRules();
        RuleItem row = rows(R.id.container, R.id.silence_notifications_rules, 1).get(0);
        // Each switch tap stores the new enabled state at once; an off rule shows its blocker over
        // the row, and back on it is INVISIBLE again.
        click(row.findViewById(R.id.enabled_switch));
        assertFalse(Rule.getAllRules(resolver).get(0).isEnabled());
        assertEquals(View.VISIBLE, row.findViewById(R.id.inactive_blocker).getVisibility());
        click(row.findViewById(R.id.enabled_switch));
        assertTrue(Rule.getAllRules(resolver).get(0).isEnabled());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.inactive_blocker).getVisibility());
    }

    @Test
    public void tokenListsRulesWithThatTag() throws Exception {
        openRules();
        storeRule("social", "home");
        // Two of the three rules share the social category, which the tag screen lists.
        storeRule("email", "work");
        storeRule("social", "work");
        openRules();
        RuleItem row = rows(R.id.container, R.id.silence_notifications_rules, 3).get(0);
        // The placeholder is matched against the text the span covers in the sentence.
        tapToken((TextView) row.findViewById(R.id.rule_display), "part.1.0");
        waitFor(() -> visible(R.id.edit_container, R.id.main_view));

        // The tag screen shows the social token as its tag and title and lists the two social
        // rules.
        assertEquals(activity.getString(R.string.token_social), text(view(activity, R.id.edit_container, R.id.tag)));
        assertEquals(activity.getString(R.string.token_social), activity.getTitle().toString());
        rows(R.id.edit_container, R.id.rules, 2);
    }

    private SilenceNotificationsRule storeRule(String category, String context) {
        // Needs resolver, so it only works after openRules has run once.
        return AppDriver.storeRule(resolver, category, context);
    }

    private void openRules() throws Exception {
        // Only the first call builds an activity; later calls reuse it and just reopen the list.
        if (activity == null) {
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            resolver = activity.getContentResolver();
        }
        click(activity.findViewById(R.id.rules));
        // Returns once the list's main_view is visible.
        waitFor(() -> visible(R.id.container, R.id.main_view));
    }

    private boolean visible(int containerId, int viewId) {
        View v = view(activity, containerId, viewId);
        // A missing view counts as not visible rather than failing.
        return v != null && v.getVisibility() == View.VISIBLE;
    }

    // Waits for the rows of a list: every RuleItem child, once there are count of them.
    private List<RuleItem> rows(int containerId, int listId, int count) {
        List<RuleItem> rows = new ArrayList<>();
        waitFor(() -> {
            // The list is rebuilt on every poll, so only the last pass is kept; children that are
            // not RuleItem are skipped.
            rows.clear();
            View list = view(activity, containerId, listId);
            for (int i = 0; list != null && i < ((ViewGroup) list).getChildCount(); i++) {
                if (((ViewGroup) list).getChildAt(i) instanceof RuleItem) {
                    rows.add((RuleItem) ((ViewGroup) list).getChildAt(i));
                }
            }
            // Waits for exactly count rows, so a count of 0 waits for an empty list while
            // main_view is visible.
            return list != null && rows.size() == count && visible(containerId, R.id.main_view);
        });
        return rows;
    }

    private void pick(int selectionId, String value) {
        ViewGroup selection = (ViewGroup) view(activity, R.id.edit_container, selectionId);
        // Options are laid out in two columns, searched column1 then column2; each option view's
        // tag is its RuleOption.
        for (int column : new int[]{R.id.column1, R.id.column2}) {
            ViewGroup tokens = (ViewGroup) selection.findViewById(column);
            for (int i = 0; i < tokens.getChildCount(); i++) {
                if (((RuleOption) tokens.getChildAt(i).getTag()).string.equals(value)) {
                    click(tokens.getChildAt(i));
                    return;
                }
            }
        }
        // Fails when neither column has the option.
        fail("no option " + value);
    }

    // A tap on the token that stands over the placeholder text in a rule sentence.
    private void tapToken(TextView sentence, String placeholder) {
        Spanned text = (Spanned) sentence.getText();
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            if (text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().equals(placeholder)) {
                // onClick is called on the span directly, and idling the main looper then runs
                // whatever the tap posted.
                span.onClick(sentence);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        fail("no token " + placeholder);
    }

    /** A rotation while the editor still loads leaves it at step 1, where Proceed goes on. */
    @Test
    public void editorRotatedWhileLoadingStartsAtStep1() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        openRules();
        List<Runnable> held = new ArrayList<>();
        // The editor's load is held so the activity can be recreated before it runs.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        click(view(activity, R.id.container, R.id.add_silence_notifications_rule));
        activity = controller.recreate().get();
        ShadowPausedAsyncTask.overrideExecutor(null);
        // Held work runs after recreation, with no settle, so waitFor below waits for the editor
        // to show.
        for (int i = 0; i < held.size(); i++) {
            held.get(i).run();
        }
        waitFor(() -> visible(R.id.edit_container, R.id.main_view));

        pick(R.id.step1_selection, "social");
        click(view(activity, R.id.edit_container, R.id.proceed));
        // Proceed from step 1 shows step 1's summary and step 2's choices.
        assertTrue(visible(R.id.edit_container, R.id.step1_display) && visible(R.id.edit_container, R.id.step2_selection));
    }

    /** Reopening step 1 of a stored rule takes the later steps out of the layout until Done. */
    @Test
    public void reopeningStep1TakesTheLaterStepsOut() throws Exception {
        openRules();
        storeRule("social", "home");
        openRules();
        click(rows(R.id.container, R.id.silence_notifications_rules, 1).get(0).findViewById(R.id.edit_rule));
        waitFor(() -> visible(R.id.edit_container, R.id.main_view));
        click(view(activity, R.id.edit_container, R.id.step1_title));
        // While step 1 is open again, its display and all of steps 2 and 3 are GONE.
        for (int id : new int[]{R.id.step1_display, R.id.step2_title, R.id.step2_display, R.id.step3_title, R.id.step3_display}) {
            assertEquals(View.GONE, view(activity, R.id.edit_container, id).getVisibility());
        }
        // Done brings the later steps back.
        click(view(activity, R.id.edit_container, R.id.done));
        assertTrue(visible(R.id.edit_container, R.id.step3_display));
    }

    @Test
    public void eachTokenKeepsTheColorOfItsOption() throws Exception {
        openRules();
        storeRule("social", "home");
        openRules();
        TextView sentence = (TextView) rows(R.id.container, R.id.silence_notifications_rules, 1).get(0).findViewById(R.id.rule_display);
        Spanned text = (Spanned) sentence.getText();
        for (ReplacementSpan token : text.getSpans(0, text.length(), ReplacementSpan.class)) {
            // The span's private mView and mText fields are read by reflection: the label's
            // background color must equal RulesUtil's color for that option string.
            View label = ReflectionHelpers.<View>getField(token, "mView").findViewById(R.id.label);
            String option = ReflectionHelpers.getField(token, "mText");
            // The option string is the failure message, so a mismatch names the token.
            assertEquals(option, RulesUtil.getColorForOptionString(activity.getResources(), option),
                    ((GradientDrawable) label.getBackground()).getColor().getDefaultColor());
        }
    }

    /** A tap on the blank area of a reply rule's step 4 section is taken as a tap on that section. */
    @Test
    public void step4SectionOfAReplyRuleTakesATap() throws Exception {
        openRules();
        click(view(activity, R.id.container, R.id.add_automatic_reply_rule));
        waitFor(() -> visible(R.id.edit_container, R.id.main_view));
        // The tap goes to the section view itself, not to a child in it, and the section stays
        // visible afterwards.
        click(view(activity, R.id.edit_container, R.id.step4_section));
        assertTrue(visible(R.id.edit_container, R.id.step4_section));
    }
}
