package com.welderix.assist.app.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.text.style.ClickableSpan;
import android.text.style.ReplacementSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.welderix.assist.R;
import com.welderix.assist.app.core.RulesUtil;

/**
 * This class handles the rendering of a Spanned rule token that is displayed within the sentence.
 * <p/>
 * It consists of a View with some text on it and a string punctuation for the rule.
 * If the span is clickable a SpanClickedListener is used to return the associated RuleOption to the caller
 */
@SuppressLint("ViewConstructor")
public class RuleToken extends View {


    /**
     * A listener to get a callback for span clicked
     */
    public interface SpanClickedListener {
        void onTokenClick(RuleOption ruleOption);
    }

    /**
     * Draws an inflated view in place of its text range, so the token sits inline within the
     * sentence.
     */
    class ViewSpan extends ReplacementSpan {

        final View mView;
        final String mText;

        public ViewSpan(View view, String text) {
            mView = view;
            mText = text;
            // The view is never attached to a parent, so it gets wrap-content params of its own.
            mView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        /**
         * Measures at unconstrained size and lays out at the origin, so afterwards getRight()
         * equals the measured width. Runs before every size query and draw, so label changes are
         * picked up.
         */
        private void prepareView() {
            int widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            mView.measure(widthSpec, heightSpec);
            mView.layout(0, 0, mView.getMeasuredWidth(), mView.getMeasuredHeight());
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top,
                         int y, int bottom, Paint paint) {
            prepareView();
            canvas.save();
            // Moves to the span's left edge and line top. restore undoes this so the following
            // text draws in place.
            canvas.translate(x, top);
            mView.draw(canvas);
            canvas.restore();
        }

        @Override
        public int getSize(Paint paint, CharSequence charSequence, int start, int end, Paint.FontMetricsInt fm) {
            prepareView();
            // fm can be null when only the width is being queried.
            if (fm != null) {
                int measuredHeight = mView.getMeasuredHeight();
                // If the view is taller than the text, the line grows to fit, with any odd pixel
                // going below. Example: view 50, text 41 gives h=9, descent +5, ascent -4.
                int h = measuredHeight - (fm.descent - fm.ascent);
                if (h > 0) {
                    fm.descent += h - h / 2;
                    fm.ascent -= h / 2;
                    fm.bottom += h - h / 2;
                    fm.top -= h / 2;
                }
            }
            // Span width in pixels, equal to the measured width since layout starts at 0.
            return mView.getRight();
        }
    }

    private final ViewSpan mViewSpan;
    private final SpanClickedListener mSpanClickedListener;
    private final ClickableSpan mClickableSpan;

    /** Creates a non-clickable rule token */
    public RuleToken(Context context, RuleOption ruleOption, String punctuation) {
        this(context, ruleOption, punctuation, null);
    }

    /** Creates a clickable rule token, will return the selected option to the caller*/
    public RuleToken(Context context, RuleOption ruleOption, String punctuation, SpanClickedListener spanClickedListener) {
        super(context);
        // Inflated without a parent; it is shown only through ViewSpan.
        View view = LayoutInflater.from(context).inflate(R.layout.rule_display_token, null, false);

        TextView labelTextView = ButterKnife.findById(view, R.id.label);
        labelTextView.setText(RulesUtil.getLabelForOptionString(context.getResources(), ruleOption.string));

        TextView punctuationTextView = ButterKnife.findById(view, R.id.punctuation);
        punctuationTextView.setText(punctuation);

        /* set the color of this rule on the background */
        GradientDrawable drawable = (GradientDrawable) getResources().getDrawable(R.drawable.rule_token_bg).mutate();
        if (drawable != null) {
            // The cast above requires rule_token_bg to be a gradient drawable. Its fill is tinted
            // with the option's color, on this token's own copy (mutate), not on the shared state.
            drawable.setColor(RulesUtil.getColorForOptionString(getResources(), ruleOption.string));
            labelTextView.setBackground(drawable);
        }

        mViewSpan = new ViewSpan(view, ruleOption.string);

        mSpanClickedListener = spanClickedListener;

        // Without a listener, getClickableSpan returns null, so callers attach only the
        // replacement span.
        if (mSpanClickedListener != null) {
            /* instantiate the span which will trigger the onTokenClick() event on the listener */
            mClickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Reports the option captured at construction.
                    mSpanClickedListener.onTokenClick(ruleOption);
                }
            };
        } else {
            /* this is a non clickable display token, therefore we don't need the clickability */
            mClickableSpan = null;
        }
    }

    /** Returns the replacement span that renders this token's view */
    public ReplacementSpan getReplacementSpan() {
        return mViewSpan;
    }

    /** Returns the clickable span if this token is clickable, will return null if not */
    public ClickableSpan getClickableSpan() {
        return mClickableSpan;
    }

}
