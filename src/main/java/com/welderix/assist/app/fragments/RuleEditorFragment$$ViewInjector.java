/*
 * Binds the views of RuleEditorFragment's layout to the fragment's fields and connects their
 * clicks to its handler methods when ButterKnife.inject runs on the fragment's view. inject looks
 * each id up in source through the finder, casts the view to the field's type, stores it, and
 * attaches a click listener wherever a handler is named. reset clears the same fields again. Every
 * id here must exist in the inflated layout, because findRequiredView throws when one is absent,
 * with the quoted description in its message.
 */
package com.welderix.assist.app.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.welderix.assist.R;

/**
 * T is bounded by RuleEditorFragment so the fields and handlers can be reached directly on target,
 * which means none of them may be private in the fragment.
 */
public class RuleEditorFragment$$ViewInjector<T extends RuleEditorFragment> implements ButterKnife.Injector<T> {
    /**
     * The local view is reused for every id. Each lookup result is cast and stored first, and the
     * listener then goes on that same uncast view before the next lookup overwrites it.
     */
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // main_view and delete_confirmation are kept as plain View fields, so no cast is made for
        // them.
        view = finder.findRequiredView(source, R.id.main_view, "field 'mMainView'");
        target.mMainView = view;
        view = finder.findRequiredView(source, R.id.delete_confirmation, "field 'mDeleteConfirmationView'");
        target.mDeleteConfirmationView = view;
        view = finder.findRequiredView(source, R.id.step1_title, "field 'mStep1Title' and method 'onSectionClick'");
        // castView throws when the found view is not of the field's declared type, such as
        // TextView for the titles, and names the field in the message.
        target.mStep1Title = finder.castView(view, R.id.step1_title, "field 'mStep1Title'");
        // Every title and display shares the single onSectionClick handler, which tells sections
        // apart by the clicked view's id. A DebouncingOnClickListener ignores a click that arrives
        // while an earlier one is still waiting for its re-enable post, so a double tap runs the
        // handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(android.view.View p0) {
                // onSectionClick takes the clicked view as a plain View: the step 4 section is
                // bound as a plain View, like a container, so no cast to a text view is made.
                target.onSectionClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.step1_selection, "field 'mStep1Selection'");
        target.mStep1Selection = finder.castView(view, R.id.step1_selection, "field 'mStep1Selection'");
        view = finder.findRequiredView(source, R.id.step1_display, "field 'mStep1Display' and method 'onSectionClick'");
        target.mStep1Display = finder.castView(view, R.id.step1_display, "field 'mStep1Display'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(android.view.View p0) {
                target.onSectionClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.step2_title, "field 'mStep2Title' and method 'onSectionClick'");
        target.mStep2Title = finder.castView(view, R.id.step2_title, "field 'mStep2Title'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(android.view.View p0) {
                target.onSectionClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.step2_selection, "field 'mStep2Selection'");
        target.mStep2Selection = finder.castView(view, R.id.step2_selection, "field 'mStep2Selection'");
        view = finder.findRequiredView(source, R.id.step2_display, "field 'mStep2Display' and method 'onSectionClick'");
        target.mStep2Display = finder.castView(view, R.id.step2_display, "field 'mStep2Display'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(android.view.View p0) {
                target.onSectionClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.step3_title, "field 'mStep3Title' and method 'onSectionClick'");
        target.mStep3Title = finder.castView(view, R.id.step3_title, "field 'mStep3Title'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(android.view.View p0) {
                target.onSectionClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.step3_selection, "field 'mStep3Selection'");
        target.mStep3Selection = finder.castView(view, R.id.step3_selection, "field 'mStep3Selection'");
        view = finder.findRequiredView(source, R.id.step3_display, "field 'mStep3Display' and method 'onSectionClick'");
        target.mStep3Display = finder.castView(view, R.id.step3_display, "field 'mStep3Display'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(android.view.View p0) {
                target.onSectionClick(p0);
            }
        });
        // The step 4 section container is itself clickable, so a tap anywhere in it opens step 4
        // just as its title, output or display would.
        view = finder.findRequiredView(source, R.id.step4_section, "field 'mStep4View' and method 'onSectionClick'");
        target.mStep4View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(android.view.View p0) {
                target.onSectionClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.step4_title, "field 'mStep4Title' and method 'onSectionClick'");
        target.mStep4Title = finder.castView(view, R.id.step4_title, "field 'mStep4Title'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(android.view.View p0) {
                target.onSectionClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.step4_input, "field 'mStep4Input'");
        target.mStep4Input = finder.castView(view, R.id.step4_input, "field 'mStep4Input'");
        view = finder.findRequiredView(source, R.id.step4_output, "field 'mStep4Output' and method 'onSectionClick'");
        target.mStep4Output = finder.castView(view, R.id.step4_output, "field 'mStep4Output'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(android.view.View p0) {
                target.onSectionClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.step4_selection, "field 'mStep4Selection'");
        target.mStep4Selection = finder.castView(view, R.id.step4_selection, "field 'mStep4Selection'");
        view = finder.findRequiredView(source, R.id.step4_display, "field 'mStep4Display' and method 'onSectionClick'");
        target.mStep4Display = finder.castView(view, R.id.step4_display, "field 'mStep4Display'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(android.view.View p0) {
                target.onSectionClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.proceed, "field 'mProceedButton' and method 'onProceed'");
        target.mProceedButton = finder.castView(view, R.id.proceed, "field 'mProceedButton'");
        // onProceed, onDone and onAddRule take no argument, so the clicked view is not passed on
        // to them.
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(android.view.View p0) {
                target.onProceed();
            }
        });
        view = finder.findRequiredView(source, R.id.done, "field 'mDoneButton' and method 'onDone'");
        target.mDoneButton = finder.castView(view, R.id.done, "field 'mDoneButton'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(android.view.View p0) {
                target.onDone();
            }
        });
        view = finder.findRequiredView(source, R.id.add_rule, "field 'mAddRuleButton' and method 'onAddRule'");
        target.mAddRuleButton = finder.castView(view, R.id.add_rule, "field 'mAddRuleButton'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(android.view.View p0) {
                target.onAddRule();
            }
        });
        view = finder.findRequiredView(source, R.id.delete, "field 'mDeleteButton' and method 'onDelete'");
        target.mDeleteButton = finder.castView(view, R.id.delete, "field 'mDeleteButton'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(android.view.View p0) {
                // onDelete declares a Button parameter, so castParam casts the clicked view to
                // Button and would fail with a message naming doClick and onDelete if it were some
                // other type.
                target.onDelete(finder.<android.widget.Button> castParam(p0, "doClick", 0, "onDelete", 0));
            }
        });
        // cancel and confirm get listeners but no fields, which is why reset leaves them out.
        view = finder.findRequiredView(source, R.id.cancel, "method 'onCancelDelete'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(android.view.View p0) {
                target.onCancelDelete();
            }
        });
        view = finder.findRequiredView(source, R.id.confirm, "method 'onConfirmDelete'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(android.view.View p0) {
                target.onConfirmDelete();
            }
        });
    }

    /**
     * reset nulls every view field that inject set, so the fragment holds no views afterwards. The
     * click listeners stay attached to the views and still refer to target.
     */
    public void reset(T target) {
        target.mMainView = null;
        target.mDeleteConfirmationView = null;
        target.mStep1Title = null;
        target.mStep1Selection = null;
        target.mStep1Display = null;
        target.mStep2Title = null;
        target.mStep2Selection = null;
        target.mStep2Display = null;
        target.mStep3Title = null;
        target.mStep3Selection = null;
        target.mStep3Display = null;
        target.mStep4View = null;
        target.mStep4Title = null;
        target.mStep4Input = null;
        target.mStep4Output = null;
        target.mStep4Selection = null;
        target.mStep4Display = null;
        target.mProceedButton = null;
        target.mDoneButton = null;
        target.mAddRuleButton = null;
        target.mDeleteButton = null;
    }
}
