package com.welderix.assist.app.views;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

import com.welderix.assist.R;
import com.welderix.assist.app.api.models.EditableRule;
import com.welderix.assist.app.core.RulesUtil;

import java.util.List;

/**
 * Shows a rule as one sentence: a string resource is formatted with placeholder words, then each
 * placeholder is covered by a RuleToken span.
 */
public class RuleDisplayView extends TextView {

    /**
     * Lists are built in ascending order, so the first match of "token.1" is the real token and
     * not the start of "token.10".
     */
    private static final String PLACEHOLDER_TEXT = "token.%d";
    private static final String PLACEHOLDER_TEXT_PART1 = "part.1.%d";
    private static final String PLACEHOLDER_TEXT_PART2 = "part.2.%d";
    private static final String PLACEHOLDER_TEXT_PART3 = "part.3.%d";
    private static final String PLACEHOLDER_TEXT_PART4 = "part.4.%d";


    private static final String SPACE = " ";
    private static final String COMMA = " ,";
    private static final String AMPERSAND = " &";
    private static final String PERIOD = " .";
    private static final String ELLIPSIS = " \u2026";


    /**
     * Required constructor for instantiation from XML
     */
    public RuleDisplayView(Context context) {
        this(context, null);
    }

    /**
     * Required constructor for instantiation from XML
     */
    public RuleDisplayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Required constructor for instantiation from XML
     */
    public RuleDisplayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Sets the rule text based on the type
     * <p/>
     * If {@code lastOption} is {@code true}, then add a period (.) at the end of the
     * sentence, otherwise append and ellipsis (...).  This indicates if the current
     * options are the last ones in the rule.
     */
    public void setRuleOptions(List<RuleOption> options, @RulesUtil.Type int ruleType, int step, boolean lastOption) {
        // Three options give "token.0 token.1 token.2"; zero options give an empty argument.
        final StringBuilder tokensBuilder = createPlaceholders(options.size(), PLACEHOLDER_TEXT);
        // The message is picked with isEmpty so a resource without the placeholder argument can be
        // used for an empty list.
        final int textResId = RulesUtil.getMessageId(ruleType, step, options.isEmpty());

        final String ruleText = getResources().getString(textResId, tokensBuilder);

        final SpannableStringBuilder spannedText = new SpannableStringBuilder(ruleText);

        for (int i = 0; i < options.size(); i++) {
            final RuleOption ruleOption = options.get(i);

            String connectorText;
            // Three options read as "A , B & C", ending with a period or an ellipsis.
            if (i == options.size() - 1) {
                if (lastOption) {
                    connectorText = PERIOD;
                } else {
                    connectorText = ELLIPSIS;
                }
            } else if (i == options.size() - 2) {
                connectorText = AMPERSAND;
            } else {
                connectorText = COMMA;
            }

            final RuleToken token = new RuleToken(getContext(), ruleOption, connectorText);
            // The placeholder must appear in the formatted resource text; otherwise indexOf gives
            // -1 and setSpan throws.
            final int startIndex = spannedText.toString().indexOf(String.format(PLACEHOLDER_TEXT, i));
            final int endIndex = startIndex + String.format(PLACEHOLDER_TEXT, i).length();
            // Setting a span leaves the text unchanged, so later indexOf lookups still find their
            // placeholders.
            spannedText.setSpan(token.getReplacementSpan(), startIndex, endIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        setText(spannedText, BufferType.SPANNABLE);
    }

    public void setRule(EditableRule rule, RuleToken.SpanClickedListener spanClickedListener) {

        // Create the placeholder text
        final CharSequence step1Tokens = createPlaceholders(rule.getStep1().size(), PLACEHOLDER_TEXT_PART1);
        final CharSequence step2Tokens = createPlaceholders(rule.getStep2().size(), PLACEHOLDER_TEXT_PART2);
        final CharSequence step3Tokens = createPlaceholders(rule.getStep3().size(), PLACEHOLDER_TEXT_PART3);
        CharSequence step4Tokens = null;
        if (rule.getStep4Selection() != null) {
            step4Tokens = createPlaceholders(rule.getStep4Selection().size(), PLACEHOLDER_TEXT_PART4);
        }

        // Get the rule type
        final int ruleType = rule.getRuleType();

        // Format the full rule text based on rule type
        final String ruleText = buildFullMessage(rule, step1Tokens, step2Tokens, step3Tokens, step4Tokens);

        // Create a spannable from the text as a base for the replacement spans
        final SpannableStringBuilder spannedText = new SpannableStringBuilder(ruleText);

        // Set the final punctuation for step 1 (part 1)
        final boolean part1isLast = false;
        convertPlaceholdersToSpans(spannedText,
                                   rule.getStep1(),
                                   part1isLast,
                                   PLACEHOLDER_TEXT_PART1,
                                   spanClickedListener);

        // Set the final punctuation for step 2 (part 2); type 2 is a remind-later rule
        final boolean part2isLast = (ruleType == RulesUtil.RemindLater)
                                    || ((ruleType == RulesUtil.SilenceNotifications) && (rule.getStep3().isEmpty()));
        convertPlaceholdersToSpans(spannedText,
                                   rule.getStep2(),
                                   part2isLast,
                                   PLACEHOLDER_TEXT_PART2,
                                   spanClickedListener);

        // Set the final punctuation for step 3 (part 3)
        final boolean part3isLast = ruleType != RulesUtil.RemindLater;
        // For type 2 the sentence continues into part 4, so part 3 does not get a closing period.
        convertPlaceholdersToSpans(spannedText,
                                   rule.getStep3(),
                                   part3isLast,
                                   PLACEHOLDER_TEXT_PART3,
                                   spanClickedListener);

        // Set the final punctuation for step 4 (part 4)
        final boolean part4isLast = true;
        // Step 4 spans are added only when step 4 tokens were created for the text.
        if (step4Tokens != null) {
            convertPlaceholdersToSpans(spannedText,
                                       rule.getStep4Selection(),
                                       part4isLast,
                                       PLACEHOLDER_TEXT_PART4,
                                       spanClickedListener);
        }

        // Set the text and allow on-click events
        setText(spannedText, BufferType.SPANNABLE);
        // LinkMovementMethod is needed for the clickable spans to receive taps.
        setMovementMethod(LinkMovementMethod.getInstance());
        setClickable(true);
    }

    /**
     * Returns a String of tokens to add to the rule display
     * The tokens are in the format of {@code "token.0 token.1"} and continue until {@code count} tokens have been added.
     *
     * @param count the number of tokens to add
     * @return the value of {@code templateTokens} formatted with {@code count} tokens
     */
    private StringBuilder createPlaceholders(int count, String templateTokens) {
        // A count of 3 with "part.1.%d" gives "part.1.0 part.1.1 part.1.2", and a count of 0 gives
        // an empty builder.
        final StringBuilder tokensBuilder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            tokensBuilder.append(String.format(templateTokens, i));
            if (i != (count - 1)) {
                tokensBuilder.append(SPACE);
            }
        }
        return tokensBuilder;
    }

    private void convertPlaceholdersToSpans(SpannableStringBuilder spannedText,
                                            List<RuleOption> options,
                                            boolean lastOption,
                                            String placeholderText,
                                            RuleToken.SpanClickedListener spanClickedListener) {
        for (int i = 0; i < options.size(); i++) {
            final RuleOption ruleOption = options.get(i);

            // Detect end of list (and end of part)
            String connectorText = null;
            // Unlike setRuleOptions, the last option of a part that is not final gets no connector
            // at all, not an ellipsis.
            if (i == options.size() - 1) {
                if (lastOption) {
                    connectorText = PERIOD;
                }
            } else if (i == options.size() - 2) {
                connectorText = AMPERSAND;
            } else {
                connectorText = COMMA;
            }

            final RuleToken token = new RuleToken(getContext(), ruleOption, connectorText, spanClickedListener);
            final int startIndex = spannedText.toString().indexOf(String.format(placeholderText, i));
            final int endIndex = startIndex + String.format(placeholderText, i).length();
            spannedText.setSpan(token.getReplacementSpan(), startIndex, endIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            // The same range carries both the visible replacement and the click target.
            spannedText.setSpan(token.getClickableSpan(), startIndex, endIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
    }

    private String buildFullMessage(EditableRule rule,
                                    CharSequence step1Tokens,
                                    CharSequence step2Tokens,
                                    CharSequence step3Tokens,
                                    CharSequence step4Tokens) {
        String ruleText;

        final Resources res = getResources();
        switch (rule.getRuleType()) {
            case RulesUtil.RemindLater:
                ruleText = res.getString(R.string.remind_later_body,
                                         step1Tokens,
                                         step2Tokens,
                                         step3Tokens,
                                         step4Tokens);
                break;
            case RulesUtil.AutomaticReply:
                // Type 1 gets step 4 as plain text, so its text has no part 4 placeholders.
                ruleText = res.getString(R.string.automatic_reply_body,
                                         step1Tokens,
                                         step2Tokens,
                                         step3Tokens,
                                         rule.getStep4String());
                break;
            // Any other type silences notifications
            default:
                // Only step 1 and step 2 tokens are used here; step 3 tokens are used only when
                // there are exceptions.
                if (rule.getStep3().isEmpty()) {
                    ruleText = res.getString(R.string.silence_notifications_body_no_exceptions,
                                             step1Tokens,
                                             step2Tokens);
                } else {
                    ruleText = res.getString(R.string.silence_notifications_body_with_exceptions,
                                             step1Tokens,
                                             step2Tokens,
                                             step3Tokens);
                }
                break;
        }
        return ruleText;
    }
}
