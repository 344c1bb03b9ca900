/*
 * Runs a step-by-step editor for one of three assistant rule kinds (automatic reply, remind later,
 * silence notifications), either building a new rule or changing a stored one. Its core state is
 * the pair mStep, the section being edited, and mViewStep, the step value meaning every section is
 * collapsed into a summary. Loading starts in onActivityCreated on a background task. When it
 * ends, initializeSections fills options and selections and setInitialVisibilities lays out the
 * sections. From then on the click handlers move mStep forward, reopen a section, or save or
 * delete the rule and post a RuleUpdateEvent on the inherited mBus.
 */
package com.welderix.assist.app.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.ContentResolver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.galteria.data.object.assistant.rule.AutomaticReplyRule;
import com.galteria.data.object.assistant.rule.RemindMeLaterRule;
import com.galteria.data.object.assistant.rule.Rule;
import com.galteria.data.object.assistant.rule.SilenceNotificationsRule;
import com.galteria.data.object.user.Locations;
import com.welderix.assist.R;
import com.welderix.assist.app.api.models.AutomaticReplyRuleWrapper;
import com.welderix.assist.app.api.models.EditableRule;
import com.welderix.assist.app.api.models.RemindMeLaterRuleWrapper;
import com.welderix.assist.app.api.models.SilenceNotificationsRuleWrapper;
import com.welderix.assist.app.core.RulesUtil;
import com.welderix.assist.app.core.Utils;
import com.welderix.assist.app.events.RuleUpdateEvent;
import com.welderix.assist.app.views.RuleDisplayView;
import com.welderix.assist.app.views.RuleOption;
import com.welderix.assist.app.views.RuleSelectionView;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class RuleEditorFragment extends BaseFragment implements TitleChanger {
    /**
     * A rule id present in the arguments is what switches the fragment into edit mode.
     */
    private static final String ARG_RULE_TYPE = "rule_type";
    private static final String ARG_RULE_ID = "rule_id";

    /**
     * The four selections are saved as parcelable lists and the step 4 input as its text, so
     * RuleOption values must be Parcelable.
     */
    private static final String STATE_STEP = "step";
    private static final String STATE_STEP1_SELECTION = "step1_selection";
    private static final String STATE_STEP2_SELECTION = "step2_selection";
    private static final String STATE_STEP3_SELECTION = "step3_selection";
    private static final String STATE_STEP4_SELECTION = "step4_selection";
    private static final String STATE_STEP4_INPUT = "step4_input";

    /**
     * Both halves of every swap use this length, so a full hide-then-show takes about 800 ms.
     */
    private static final int ANIMATION_DURATION_MILLIS = 400;

    /**
     * Read from the arguments. It picks the titles, the option lists, the wrapper class to cast
     * to, and which step 4 views are used.
     */
    @RulesUtil.Type
    private int mType;
    private String mRuleId;

    @InjectView(R.id.main_view)
    View mMainView;

    @InjectView(R.id.delete_confirmation)
    View mDeleteConfirmationView;

    @InjectView(R.id.step1_title)
    TextView mStep1Title;

    @InjectView(R.id.step1_selection)
    RuleSelectionView mStep1Selection;

    @InjectView(R.id.step1_display)
    RuleDisplayView mStep1Display;

    @InjectView(R.id.step2_title)
    TextView mStep2Title;

    @InjectView(R.id.step2_selection)
    RuleSelectionView mStep2Selection;

    @InjectView(R.id.step2_display)
    RuleDisplayView mStep2Display;

    @InjectView(R.id.step3_title)
    TextView mStep3Title;

    @InjectView(R.id.step3_selection)
    RuleSelectionView mStep3Selection;

    @InjectView(R.id.step3_display)
    RuleDisplayView mStep3Display;

    @InjectView(R.id.step4_section)
    View mStep4View;

    @InjectView(R.id.step4_title)
    TextView mStep4Title;

    @InjectView(R.id.step4_input)
    EditText mStep4Input;

    @InjectView(R.id.step4_output)
    TextView mStep4Output;

    @InjectView(R.id.step4_selection)
    RuleSelectionView mStep4Selection;

    @InjectView(R.id.step4_display)
    RuleDisplayView mStep4Display;

    @InjectView(R.id.proceed)
    Button mProceedButton;

    @InjectView(R.id.done)
    Button mDoneButton;

    @InjectView(R.id.add_rule)
    Button mAddRuleButton;

    @InjectView(R.id.delete)
    Button mDeleteButton;

    /**
     * Filled by the background load. initializeSections reads its location names for every context
     * option list.
     */
    private Locations mLocations;
    /**
     * Kept so onDetach can cancel the load.
     */
    private AsyncTask mGetDataTask;

    /**
     * mStep counts sections from 1 and stays 0 until the load finishes. When mStep equals
     * mViewStep, every section shows as a summary and the Proceed/Done button gives way to Add
     * rule/Delete.
     */
    private int mStep;
    private int mViewStep;
    /**
     * Set only when the arguments carry a rule id. It decides which buttons appear and whether
     * saving updates mSavedRule or creates a new rule.
     */
    private boolean mIsEditMode = false;
    /**
     * The stored rule loaded in edit mode. Saving writes into this same object, and delete uses it
     * too. It is null outside edit mode.
     */
    private EditableRule mSavedRule;

    /**
     * For a new rule. No id goes into the arguments, so the editor starts at step 1 with nothing
     * selected.
     */
    public static RuleEditorFragment newInstance(@RulesUtil.Type int ruleType) {
        RuleEditorFragment fragment = new RuleEditorFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_RULE_TYPE, ruleType);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * For an existing rule. The id makes onActivityCreated turn on edit mode and makes the load
     * fetch that rule.
     */
    public static RuleEditorFragment newInstance(@RulesUtil.Type int ruleType, String ruleId) {
        RuleEditorFragment fragment = new RuleEditorFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_RULE_TYPE, ruleType);
        args.putString(ARG_RULE_ID, ruleId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rule_editor, container, false);

        // Views must be injected here, because retrieveDataItems, started from onActivityCreated,
        // touches mMainView at once.
        ButterKnife.inject(this, view);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Arguments are required, so the fragment has to be made through one of the newInstance
        // methods.
        Bundle args = getArguments();

        mType = args.getInt(ARG_RULE_TYPE);
        if (args.containsKey(ARG_RULE_ID)) {
            mIsEditMode = true;
            mRuleId = args.getString(ARG_RULE_ID);
        }

        // Sections are built only after the background load, because the option lists need the
        // stored locations and, in edit mode, the stored rule. A state saved before they were
        // built (step 0) holds nothing to restore.
        retrieveDataItems(savedInstanceState != null && savedInstanceState.getInt(STATE_STEP) != 0
                ? savedInstanceState : null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Every section's selection is saved, not only the current one, because initializeSections
        // restores all four sections and their summaries from this bundle.
        outState.putInt(STATE_STEP, mStep);
        outState.putParcelableArrayList(STATE_STEP1_SELECTION, mStep1Selection.getSelectedOptions());
        outState.putParcelableArrayList(STATE_STEP2_SELECTION, mStep2Selection.getSelectedOptions());
        outState.putParcelableArrayList(STATE_STEP3_SELECTION, mStep3Selection.getSelectedOptions());
        outState.putParcelableArrayList(STATE_STEP4_SELECTION, mStep4Selection.getSelectedOptions());
        outState.putString(STATE_STEP4_INPUT, mStep4Input.getText().toString());
    }

    @Override
    public void onDetach() {
        // cancel(true) may interrupt the load thread. onPostExecute is then skipped, so no views
        // are touched after detach.
        if (mGetDataTask != null) {
            mGetDataTask.cancel(true);
        }

        super.onDetach();
    }

    @Override
    public void setActivityTitle(@NonNull Activity activity) {
        // mIsEditMode is only set in onActivityCreated, so a title requested before then reads as
        // the add title.
        int resId = mIsEditMode ? R.string.navigation_title_edit_rule : R.string.navigation_title_add_rule;
        activity.setTitle(resId);
    }

    @Override
    public boolean onBackPressed() {
        boolean isHandled = false;

        // Back is consumed only to close the delete confirmation. Otherwise false leaves the press
        // to the caller.
        if (mDeleteConfirmationView.getVisibility() == View.VISIBLE) {
            onCancelDelete();
            isHandled = true;
        }

        return isHandled;
    }

    @OnClick({R.id.step1_title, R.id.step1_display, R.id.step2_title, R.id.step2_display, R.id.step3_title, R.id.step3_display,
            R.id.step4_title, R.id.step4_output, R.id.step4_display, R.id.step4_section})
    public void onSectionClick(View button) {
        // Sections can be reopened only from the summary. While a step is open, taps on other
        // sections do nothing.
        if (mStep == mViewStep) {
            // Each case sets mStep to the tapped section, fades out its summary and everything
            // after it, and fades in its selection. Example: automatic reply at the summary (mStep
            // 5), tap on step2_display. mStep becomes 2, the step 2 display and the titles and
            // summaries of steps 3 and 4 fade out, step 2's selection fades in, and the buttons
            // then show Proceed, or Done in edit mode.
            switch (button.getId()) {
                case R.id.step1_title:
                case R.id.step1_display: {
                    mStep = 1;

                    if (mType == RulesUtil.AutomaticReply) {
                        fadeViews(new View[]{mStep1Display, mStep2Title, mStep2Display, mStep3Title, mStep3Display, mStep4Title, mStep4Output}, mStep1Selection);
                    } else if (mType == RulesUtil.RemindLater) {
                        fadeViews(new View[]{mStep1Display, mStep2Title, mStep2Display, mStep3Title, mStep3Display, mStep4Title, mStep4Display}, mStep1Selection);
                    } else if (mType == RulesUtil.SilenceNotifications) {
                        // Silence rules have no step 4, so their lists stop at step 3.
                        fadeViews(new View[]{mStep1Display, mStep2Title, mStep2Display, mStep3Title, mStep3Display}, mStep1Selection);
                    }
                }
                break;
                case R.id.step2_title:
                case R.id.step2_display: {
                    mStep = 2;

                    if (mType == RulesUtil.AutomaticReply) {
                        fadeViews(new View[]{mStep2Display, mStep3Title, mStep3Display, mStep4Title, mStep4Output}, mStep2Selection);
                    } else if (mType == RulesUtil.RemindLater) {
                        fadeViews(new View[]{mStep2Display, mStep3Title, mStep3Display, mStep4Title, mStep4Display}, mStep2Selection);
                    } else if (mType == RulesUtil.SilenceNotifications) {
                        fadeViews(new View[]{mStep2Display, mStep3Title, mStep3Display}, mStep2Selection);
                    }
                }
                break;
                case R.id.step3_title:
                case R.id.step3_display: {
                    mStep = 3;

                    if (mType == RulesUtil.AutomaticReply) {
                        fadeViews(new View[]{mStep3Display, mStep4Title, mStep4Output}, mStep3Selection);
                    } else if (mType == RulesUtil.RemindLater) {
                        fadeViews(new View[]{mStep3Display, mStep4Title, mStep4Display}, mStep3Selection);
                    } else if (mType == RulesUtil.SilenceNotifications) {
                        fadeViews(new View[]{mStep3Display}, mStep3Selection);
                    }
                }
                break;
                case R.id.step4_title:
                case R.id.step4_output:
                case R.id.step4_display:
                case R.id.step4_section: {
                    // For silence rules mViewStep is 4, so this leaves mStep unchanged, moves no
                    // view, and keeps the same buttons.
                    mStep = 4;

                    if (mType == RulesUtil.AutomaticReply) {
                        // Step 4 of automatic reply is free text. The keyboard is hidden and the
                        // input is shown again in place of its output copy.
                        hideKeyboard(getActivity());

                        mStep4Output.setText(mStep4Input.getText());
                        fadeViews(new View[]{mStep4Output}, mStep4Input);
                    } else if (mType == RulesUtil.RemindLater) {
                        mStep4Display.setRuleOptions(mStep4Selection.getSelectedOptions(), mType, mStep, true);
                        fadeViews(new View[]{mStep4Display}, mStep4Selection);
                    }
                }
                break;
            }

            // Buttons follow the new mStep: Proceed for a new rule, Done in edit mode.
            setButtonVisibilities();
        }
    }

    @OnClick(R.id.add_rule)
    public void onAddRule() {
        // All four sections are read whatever the type, so a type without a step 4 selection or
        // text still passes their current values to the rule.
        List<RuleOption> step1 = mStep1Selection.getSelectedOptions();
        List<RuleOption> step2 = mStep2Selection.getSelectedOptions();
        List<RuleOption> step3 = mStep3Selection.getSelectedOptions();
        List<RuleOption> step4Options = mStep4Selection.getSelectedOptions();
        String step4String = mStep4Input.getText().toString();

        // In edit mode the loaded rule object is changed in place. Otherwise RulesUtil makes a new
        // one for mType, whose class must match the cast below.
        EditableRule editableRule = mIsEditMode ? mSavedRule : RulesUtil.createRule(mType);

        editableRule.setStep1(step1);
        editableRule.setStep2(step2);
        editableRule.setStep3(step3);
        editableRule.setStep4Selection(step4Options);
        editableRule.setStep4String(step4String);

        Rule rule;
        // The cast follows mType. Any type other than the first two takes the silence branch.
        switch (mType) {
            case RulesUtil.AutomaticReply:
                rule = ((AutomaticReplyRuleWrapper) editableRule).getRule();
                break;
            case RulesUtil.RemindLater:
                rule = ((RemindMeLaterRuleWrapper) editableRule).getRule();
                break;
            default:
                rule = ((SilenceNotificationsRuleWrapper) editableRule).getRule();
        }

        // The save runs on the main thread through the content resolver.
        rule.save(getActivity().getContentResolver());

        // Adding posts true. onDone posts false, and a confirmed delete posts true.
        mBus.post(new RuleUpdateEvent(true));
    }

    @OnClick(R.id.proceed)
    public void onProceed() {
        // Proceed moves on by one section. Example: remind later at step 3 with a selection. Step
        // 3 becomes a summary, step 4's title and selection fade in, and mStep becomes 4. With
        // nothing selected the toast shows and mStep stays where it is.
        boolean areSelectionsValid = checkValidity();

        if (!areSelectionsValid) {
            Utils.showToastMessage(getActivity(), getString(R.string.make_a_selection));
        } else {
            switch (mStep) {
                case 1: {
                    // The last setRuleOptions argument per step (false, true only for remind
                    // later, true except for remind later, true) matches initializeSections. This
                    // keeps a summary looking the same whether it is built here or on load, so
                    // change both places together.
                    mStep1Display.setRuleOptions(mStep1Selection.getSelectedOptions(), mType, mStep, false);
                    fadeViews(mStep1Selection, new View[]{mStep1Display, mStep2Title, mStep2Selection});
                }
                break;
                case 2: {
                    mStep2Display.setRuleOptions(mStep2Selection.getSelectedOptions(), mType, mStep, mType == RulesUtil.RemindLater);
                    fadeViews(mStep2Selection, new View[]{mStep2Display, mStep3Title, mStep3Selection});
                }
                break;
                case 3:
                    mStep3Display.setRuleOptions(mStep3Selection.getSelectedOptions(), mType, mStep, mType != RulesUtil.RemindLater);

                    if (mType == RulesUtil.AutomaticReply) {
                        fadeViews(mStep3Selection, new View[]{mStep3Display, mStep4Title, mStep4Input});
                    } else if (mType == RulesUtil.RemindLater) {
                        fadeViews(mStep3Selection, new View[]{mStep3Display, mStep4Title, mStep4Selection});
                    } else if (mType == RulesUtil.SilenceNotifications) {
                        // Silence rules end here. mStep goes to 4, their mViewStep, so Add rule
                        // replaces Proceed.
                        fadeViews(mStep3Selection, new View[]{mStep3Display});
                    }
                    break;
                case 4: {
                    if (mType == RulesUtil.AutomaticReply) {
                        hideKeyboard(getActivity());

                        mStep4Output.setText(mStep4Input.getText());
                        fadeViews(mStep4Input, new View[]{mStep4Output});
                    } else if (mType == RulesUtil.RemindLater) {
                        mStep4Display.setRuleOptions(mStep4Selection.getSelectedOptions(), mType, mStep, true);
                        fadeViews(mStep4Selection, new View[]{mStep4Display});
                    }
                }
                break;
            }

            // Case 4 is the last step for types that have a step 4, so mStep becomes 5, their
            // summary value.
            mStep++;
            setButtonVisibilities();
        }
    }

    @OnClick(R.id.done)
    public void onDone() {
        // Done closes the section reopened from the summary and shows again every later title and
        // summary that onSectionClick hid. It then saves and returns to the summary. Example:
        // silence rule editing step 2. The step 2 and step 3 summaries show, the rule is saved,
        // and mStep goes back to 4.
        boolean areSelectionsValid = checkValidity();

        if (!areSelectionsValid) {
            Utils.showToastMessage(getActivity(), getString(R.string.make_a_selection));
        } else {
            switch (mStep) {
                case 1: {
                    mStep1Display.setRuleOptions(mStep1Selection.getSelectedOptions(), mType, mStep, false);

                    if (mType == RulesUtil.AutomaticReply) {
                        fadeViews(mStep1Selection, new View[]{mStep1Display, mStep2Title, mStep2Display, mStep3Title, mStep3Display, mStep4Title, mStep4Output});
                    } else if (mType == RulesUtil.RemindLater) {
                        fadeViews(mStep1Selection, new View[]{mStep1Display, mStep2Title, mStep2Display, mStep3Title, mStep3Display, mStep4Title, mStep4Display});
                    } else if (mType == RulesUtil.SilenceNotifications) {
                        fadeViews(mStep1Selection, new View[]{mStep1Display, mStep2Title, mStep2Display, mStep3Title, mStep3Display});
                    }
                }
                break;
                case 2: {
                    mStep2Display.setRuleOptions(mStep2Selection.getSelectedOptions(), mType, mStep, mType == RulesUtil.RemindLater);

                    if (mType == RulesUtil.AutomaticReply) {
                        fadeViews(mStep2Selection, new View[]{mStep2Display, mStep3Title, mStep3Display, mStep4Title, mStep4Output});
                    } else if (mType == RulesUtil.RemindLater) {
                        fadeViews(mStep2Selection, new View[]{mStep2Display, mStep3Title, mStep3Display, mStep4Title, mStep4Display});
                    } else if (mType == RulesUtil.SilenceNotifications) {
                        fadeViews(mStep2Selection, new View[]{mStep2Display, mStep3Title, mStep3Display});
                    }
                }
                break;
                case 3:
                    mStep3Display.setRuleOptions(mStep3Selection.getSelectedOptions(), mType, mStep, mType != RulesUtil.RemindLater);

                    if (mType == RulesUtil.AutomaticReply) {
                        fadeViews(mStep3Selection, new View[]{mStep3Display, mStep4Title, mStep4Output});
                    } else if (mType == RulesUtil.RemindLater) {
                        fadeViews(mStep3Selection, new View[]{mStep3Display, mStep4Title, mStep4Display});
                    } else if (mType == RulesUtil.SilenceNotifications) {
                        fadeViews(mStep3Selection, new View[]{mStep3Display});
                    }
                    break;

                case 4: {
                    if (mType == RulesUtil.AutomaticReply) {
                        hideKeyboard(getActivity());

                        mStep4Output.setText(mStep4Input.getText());
                        fadeViews(mStep4Input, new View[]{mStep4Output});
                    } else if (mType == RulesUtil.RemindLater) {
                        mStep4Display.setRuleOptions(mStep4Selection.getSelectedOptions(), mType, mStep, true);
                        fadeViews(mStep4Selection, new View[]{mStep4Display});
                    }
                }
                break;
            }

            List<RuleOption> step1 = mStep1Selection.getSelectedOptions();
            List<RuleOption> step2 = mStep2Selection.getSelectedOptions();
            List<RuleOption> step3 = mStep3Selection.getSelectedOptions();
            List<RuleOption> step4Options = mStep4Selection.getSelectedOptions();
            String step4String = mStep4Input.getText().toString();

            // Done is visible only in edit mode, where this is mSavedRule, whose fields are
            // overwritten below.
            EditableRule editableRule = mIsEditMode ? mSavedRule : RulesUtil.createRule(mType);

            editableRule.setStep1(step1);
            editableRule.setStep2(step2);
            editableRule.setStep3(step3);
            editableRule.setStep4Selection(step4Options);
            editableRule.setStep4String(step4String);

            Rule rule;
            switch (mType) {
                case RulesUtil.AutomaticReply:
                    rule = ((AutomaticReplyRuleWrapper) editableRule).getRule();
                    break;
                case RulesUtil.RemindLater:
                    rule = ((RemindMeLaterRuleWrapper) editableRule).getRule();
                    break;
                default:
                    rule = ((SilenceNotificationsRuleWrapper) editableRule).getRule();
            }

            rule.save(getActivity().getContentResolver());

            mBus.post(new RuleUpdateEvent(false));

            // Jumps straight to the summary, since every later section was made visible above.
            mStep = mViewStep;
            setButtonVisibilities();
        }
    }

    @OnClick(R.id.delete)
    public void onDelete(Button button) {
        // INVISIBLE rather than GONE keeps the delete button's space, so the layout does not shift
        // while the confirmation shows.
        mDeleteConfirmationView.setVisibility(View.VISIBLE);
        mDeleteButton.setVisibility(View.INVISIBLE);
    }

    @OnClick(R.id.cancel)
    public void onCancelDelete() {
        // Undoes onDelete. onBackPressed calls it too.
        mDeleteConfirmationView.setVisibility(View.GONE);
        mDeleteButton.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.confirm)
    public void onConfirmDelete() {
        // This is reached only through the confirmation that onDelete shows, and Delete appears
        // only in edit mode, so mSavedRule is the loaded rule.
        Rule rule;
        switch (mType) {
            case RulesUtil.AutomaticReply:
                rule = ((AutomaticReplyRuleWrapper) mSavedRule).getRule();
                break;
            case RulesUtil.RemindLater:
                rule = ((RemindMeLaterRuleWrapper) mSavedRule).getRule();
                break;
            default:
                rule = ((SilenceNotificationsRuleWrapper) mSavedRule).getRule();
        }

        rule.delete(getActivity().getContentResolver());

        mBus.post(new RuleUpdateEvent(true));
    }

    private void retrieveDataItems(@Nullable final Bundle savedInstanceState) {
        // The main view stays hidden for the whole load so no half-built section shows. The task
        // runs on the thread pool, so it does not wait behind other serial AsyncTasks.
        mGetDataTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                mMainView.setVisibility(View.GONE);
            }

            @Override
            protected Void doInBackground(Void... params) {
                // Checked once only. A later cancel does not stop the load itself, though
                // onPostExecute is then skipped.
                // The activity is read once, as the fragment may be detached at any point here.
                Activity activity = getActivity();
                if (!isCancelled() && activity != null) {
                    ContentResolver contentResolver = activity.getContentResolver();

                    // mLocations and mSavedRule are written on the worker thread. AsyncTask makes
                    // those writes visible to onPostExecute on the main thread.
                    mLocations = Locations.get(contentResolver);

                    if (mIsEditMode) {
                        // Each getter's result is cast to the concrete rule class its wrapper
                        // takes. A type outside these three leaves mSavedRule null.
                        switch (mType) {
                            case RulesUtil.AutomaticReply:
                                AutomaticReplyRule rule = (AutomaticReplyRule) AutomaticReplyRule.get(mRuleId, contentResolver);
                                mSavedRule = new AutomaticReplyRuleWrapper(rule);
                                break;
                            case RulesUtil.RemindLater:
                                RemindMeLaterRule remindMeLaterRule = (RemindMeLaterRule) RemindMeLaterRule.get(mRuleId, contentResolver);
                                mSavedRule = new RemindMeLaterRuleWrapper(remindMeLaterRule);
                                break;
                            case RulesUtil.SilenceNotifications:
                                SilenceNotificationsRule silenceNotificationsRule = (SilenceNotificationsRule) SilenceNotificationsRule.get(mRuleId, contentResolver);
                                mSavedRule = new SilenceNotificationsRuleWrapper(silenceNotificationsRule);
                                break;
                        }
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Skipped once the fragment is no longer added, because its views may be gone.
                if (isAdded()) {
                    // Order matters here. initializeSections sets mStep and mViewStep, and
                    // setInitialVisibilities and setButtonVisibilities read them.
                    initializeSections(savedInstanceState);
                    setInitialVisibilities();

                    mMainView.setVisibility(View.VISIBLE);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Checks only the current section. Example: a silence rule at step 3 with nothing chosen is
     * valid, because exceptions are optional. At step 4, automatic reply needs non-empty text,
     * while remind later needs a step 4 option.
     */
    private boolean checkValidity() {
        boolean valid = true;

        switch (mStep) {
            case 1:
                if (mStep1Selection.getSelectedOptions().isEmpty()) {
                    valid = false;
                }
                break;
            case 2:
                if (mStep2Selection.getSelectedOptions().isEmpty()) {
                    valid = false;
                }
                break;
            case 3:
                valid = mType == RulesUtil.SilenceNotifications || !mStep3Selection.getSelectedOptions().isEmpty();
                break;
            // Covers step 4 and any other value of mStep.
            default:
                if (mType == RulesUtil.AutomaticReply) {
                    if (mStep4Input.getText().toString().isEmpty()) {
                        valid = false;
                    }
                } else {
                    if (mStep4Selection.getSelectedOptions().isEmpty()) {
                        valid = false;
                    }
                }
                break;
        }

        return valid;
    }

    private void initializeSections(@Nullable Bundle savedInstanceState) {
        // Needs mLocations from the load. Its keys are the location names offered in every context
        // list.
        Set<String> locationNames = mLocations.getLocations().keySet();

        // Starts at step 1 unless the saved state or edit mode below moves it.
        mStep = 1; // Initial

        switch (mType) {
            case RulesUtil.AutomaticReply:
                // 5 means all four sections are summarized. Silence rules use 4 because they have
                // only three sections.
                mViewStep = 5;

                mStep1Title.setText(R.string.what_do_you_want_to_reply_to);
                mStep2Title.setText(R.string.when_do_you_want_to_send_a_reply);
                mStep3Title.setText(R.string.how_would_you_like_to_reply);
                mStep4Title.setText(R.string.what_should_your_reply_be);

                mStep1Selection.setOptions(RulesUtil.getWhatReplyToOptions());
                // Context options get that step's saved selection in edit mode. Which step holds
                // the context list differs by type (2 here, 1 and 3 for remind later, 2 for
                // silence), and the saved list passed must come from that same step.
                mStep2Selection.setOptions(RulesUtil.getContextOptions(locationNames, mIsEditMode ? mSavedRule.getStep2() : null));
                mStep3Selection.setOptions(RulesUtil.getHowReplyOptions());

                mStep4View.setVisibility(View.VISIBLE);

                break;
            case RulesUtil.RemindLater:
                mViewStep = 5;

                mStep1Title.setText(R.string.when_do_you_want_reminders);
                mStep2Title.setText(R.string.what_do_you_want_reminders_for);
                mStep3Title.setText(R.string.when_do_you_want_to_be_reminded);
                mStep4Title.setText(R.string.how_do_you_want_this_reminder);

                mStep1Selection.setOptions(RulesUtil.getContextOptions(locationNames, mIsEditMode ? mSavedRule.getStep1() : null));
                mStep2Selection.setOptions(RulesUtil.getCategoryOptions());
                mStep3Selection.setOptions(RulesUtil.getContextOptions(locationNames, mIsEditMode ? mSavedRule.getStep3() : null));
                mStep4Selection.setOptions(RulesUtil.getHowRemindOptions());

                mStep4View.setVisibility(View.VISIBLE);

                break;
            case RulesUtil.SilenceNotifications:
                mViewStep = 4;

                mStep1Title.setText(R.string.what_do_you_want_silenced);
                mStep2Title.setText(R.string.when_do_you_want_silenced);
                mStep3Title.setText(R.string.are_there_exceptions);

                mStep1Selection.setOptions(RulesUtil.getCategoryOptions());
                mStep2Selection.setOptions(RulesUtil.getContextOptions(locationNames, mIsEditMode ? mSavedRule.getStep2() : null));
                mStep3Selection.setOptions(RulesUtil.getExceptionOptions());

                // Silence rules hide the whole step 4 section.
                mStep4View.setVisibility(View.GONE);

                break;
        }

        List<RuleOption> initialStep1Selection = null;
        List<RuleOption> initialStep2Selection = null;
        List<RuleOption> initialStep3Selection = null;
        List<RuleOption> initialStep4Selection = null;
        String initialStep4Input = null;

        // A saved state takes precedence over the stored rule, so a recreation keeps edits that
        // were not yet saved.
        if (savedInstanceState != null) {
            mStep = savedInstanceState.getInt(STATE_STEP);
            initialStep1Selection = savedInstanceState.getParcelableArrayList(STATE_STEP1_SELECTION);
            initialStep2Selection = savedInstanceState.getParcelableArrayList(STATE_STEP2_SELECTION);
            initialStep3Selection = savedInstanceState.getParcelableArrayList(STATE_STEP3_SELECTION);
            initialStep4Selection = savedInstanceState.getParcelableArrayList(STATE_STEP4_SELECTION);
            initialStep4Input = savedInstanceState.getString(STATE_STEP4_INPUT);
        } else {
            // A new rule without saved state keeps mStep at 1 and empty selections, so
            // setInitialVisibilities shows only step 1.
            if (!mIsEditMode) {
                return;
            }

            // Edit mode opens on the summary of the stored rule.
            mStep = mViewStep;
            initialStep1Selection = mSavedRule.getStep1();
            initialStep2Selection = mSavedRule.getStep2();
            initialStep3Selection = mSavedRule.getStep3();
            initialStep4Input = mSavedRule.getStep4String();
            initialStep4Selection = mSavedRule.getStep4Selection();
        }

        // Summaries are filled for all steps, even ones not yet reached, so they are ready when
        // their sections collapse. Step numbers are passed as literals because mStep may hold any
        // step here.
        mStep1Selection.setSelectedOptions(initialStep1Selection);
        mStep1Display.setRuleOptions(initialStep1Selection, mType, 1, false);

        mStep2Selection.setSelectedOptions(initialStep2Selection);
        mStep2Display.setRuleOptions(initialStep2Selection, mType, 2, mType == RulesUtil.RemindLater);

        mStep3Selection.setSelectedOptions(initialStep3Selection);
        mStep3Display.setRuleOptions(initialStep3Selection, mType, 3, mType != RulesUtil.RemindLater);

        if (mType == RulesUtil.RemindLater) {
            mStep4Selection.setSelectedOptions(initialStep4Selection);
            mStep4Display.setRuleOptions(initialStep4Selection, mType, 4, true);
        } else if (mType == RulesUtil.AutomaticReply) {
            // A null text, meaning no saved input, leaves both views empty, since TextView treats
            // null as empty text.
            mStep4Input.setText(initialStep4Input);
            mStep4Output.setText(initialStep4Input);
        }
    }

    /**
     * Visibility comes from mStep alone. Example: mStep 3 shows titles 1 to 3, only step 3's
     * selection, and summaries 1 and 2. At mStep 5 all titles and summaries show and no selection
     * does.
     */
    private void setInitialVisibilities() {
        mStep1Title.setVisibility(mStep >= 1 ? View.VISIBLE : View.GONE);
        mStep2Title.setVisibility(mStep >= 2 ? View.VISIBLE : View.GONE);
        mStep3Title.setVisibility(mStep >= 3 ? View.VISIBLE : View.GONE);
        mStep4Title.setVisibility(mStep >= 4 ? View.VISIBLE : View.GONE);

        mStep1Selection.setVisibility(mStep == 1 ? View.VISIBLE : View.GONE);
        mStep2Selection.setVisibility(mStep == 2 ? View.VISIBLE : View.GONE);
        mStep3Selection.setVisibility(mStep == 3 ? View.VISIBLE : View.GONE);
        // Step 4 uses a selection for remind later and a text input for automatic reply. Silence
        // rules show neither.
        mStep4Selection.setVisibility(mStep == 4 && mType == RulesUtil.RemindLater ? View.VISIBLE : View.GONE);
        mStep4Input.setVisibility(mStep == 4 && mType == RulesUtil.AutomaticReply ? View.VISIBLE : View.GONE);

        mStep1Display.setVisibility(mStep > 1 ? View.VISIBLE : View.GONE);
        mStep2Display.setVisibility(mStep > 2 ? View.VISIBLE : View.GONE);
        mStep3Display.setVisibility(mStep > 3 ? View.VISIBLE : View.GONE);
        mStep4Display.setVisibility(mStep > 4 && mType == RulesUtil.RemindLater ? View.VISIBLE : View.GONE);
        mStep4Output.setVisibility(mStep > 4 && mType == RulesUtil.AutomaticReply ? View.VISIBLE : View.GONE);

        setButtonVisibilities();
    }

    /**
     * Exactly one of the four buttons shows. A new rule shows Proceed while editing and Add rule
     * at the summary. Edit mode shows Done while editing and Delete at the summary.
     */
    private void setButtonVisibilities() {
        boolean isViewingStep = mStep == mViewStep;

        mProceedButton.setVisibility(!mIsEditMode && !isViewingStep ? View.VISIBLE : View.GONE);
        mAddRuleButton.setVisibility(!mIsEditMode && isViewingStep ? View.VISIBLE : View.GONE);
        mDoneButton.setVisibility(mIsEditMode && !isViewingStep ? View.VISIBLE : View.GONE);
        mDeleteButton.setVisibility(mIsEditMode && isViewingStep ? View.VISIBLE : View.GONE);
    }

    /**
     * Hides one view, then shows several. The views to show become visible at alpha 0 right away,
     * so they take their layout space during the fade-out and only their alpha changes afterwards.
     */
    private void fadeViews(final View viewToHide, final View[] viewsToShow) {
        for (View view : viewsToShow) {
            view.setAlpha(0);
            view.setVisibility(View.VISIBLE);
        }

        viewToHide.animate()
                .alpha(0)
                .setDuration(ANIMATION_DURATION_MILLIS)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Set to GONE only once the fade ends, so the fade-out can be seen.
                        viewToHide.setVisibility(View.GONE);

                        for (View view : viewsToShow) {
                            // setListener(null) clears any listener an earlier fade left on these
                            // views' animators, which would otherwise run again when this fade
                            // ends.
                            view.animate()
                                    .alpha(1)
                                    .setDuration(ANIMATION_DURATION_MILLIS)
                                    .setListener(null);
                        }
                    }
                });
    }

    /**
     * Hides several views, then shows one. Unlike the other overload, viewToShow stays untouched
     * until the whole group has gone. An empty viewsToHide starts no animation, so viewToShow is
     * then never shown.
     */
    private void fadeViews(final View[] viewsToHide, final View viewToShow) {
        for (final View view : viewsToHide) {
            AnimatorListenerAdapter listener = null;

            // Only the first view gets the end listener. All fades share one duration, so its end
            // marks when the whole group has faded, and every view of the group goes then.
            if (Arrays.asList(viewsToHide).indexOf(view) == 0) {
                listener = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        for (View hidden : viewsToHide) {
                            hidden.setVisibility(View.GONE);
                        }

                        // Alpha is reset to 0 before showing, because a view hidden by an earlier
                        // fade is left GONE at alpha 0.
                        viewToShow.setAlpha(0);
                        viewToShow.setVisibility(View.VISIBLE);

                        viewToShow.animate()
                                .alpha(1)
                                .setDuration(ANIMATION_DURATION_MILLIS)
                                .setListener(null);
                    }
                };
            }

            // Views other than the first get a null listener, which also clears any listener left
            // from an earlier fade.
            view.animate()
                    .alpha(0)
                    .setDuration(ANIMATION_DURATION_MILLIS)
                    .setListener(listener);
        }
    }
}
