/*
 * Shows rule options as toggleable tokens spread over two side-by-side columns and reports which
 * ones are selected. setOptions inflates one token per option, tags it with that option and gives
 * it a click handler. The handler flips the token's selection and then enables or disables the
 * other tokens according to option type. setSelectedOptions restores a selection by looking tokens
 * up by tag. getSelectedOptions reads the tokens back in option order by walking the two columns
 * alternately.
 */
package com.welderix.assist.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.welderix.assist.R;
import com.welderix.assist.app.core.RulesUtil;

import java.util.ArrayList;
import java.util.List;

public class RuleSelectionView extends LinearLayout {

    @InjectView(R.id.column1) LinearLayout mColumn1;
    @InjectView(R.id.column2) LinearLayout mColumn2;

    public RuleSelectionView(Context context) {
        this(context, null, 0);
    }

    public RuleSelectionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RuleSelectionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setOrientation(HORIZONTAL);
        // Baseline alignment is off, so the children are placed by their tops rather than by the
        // baseline of their first text line.
        setBaselineAligned(false);

        // Inflating with attachToRoot true puts the layout's content under this view. inject must
        // come after this, because it finds column1 and column2 among those children.
        LayoutInflater.from(context).inflate(R.layout.rule_selection_view, this, true);
        ButterKnife.inject(this);
    }

    /**
     * Options alternate between columns: even indexes go to column1, odd ones to column2, so
     * option 3 lands in column2 row 1. getSelectedOptions depends on this interleaving. Tokens are
     * appended, so a second call adds to the existing ones and goes on alternating from them.
     */
    public void setOptions(List<RuleOption> ruleOptions) {

        for (int i = 0; i < ruleOptions.size(); i++) {

            final RuleOption ruleOption = ruleOptions.get(i);

            // The token goes to the column with fewer children, and ties go to column1. With 2
            // tokens in column1 and 1 in column2, the next one goes to column2.
            LinearLayout column = mColumn1.getChildCount() == mColumn2.getChildCount() ? mColumn1 : mColumn2;

            // The column is passed only so the token gets that column's layout params; attach is
            // false, so addView adds it exactly once.
            final TextView token = (TextView) LayoutInflater.from(getContext())
                    .inflate(R.layout.rule_selection_token, column, false);
            column.addView(token);

            token.setText(RulesUtil.getLabelForOptionString(getResources(), ruleOption.string));
            token.setBackground(RulesUtil.getDrawableForOptionString(getResources(), ruleOption.string));
            token.setTag(ruleOption);
            token.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView clicked = (TextView) v;
                    // The toggle happens before the state updates, so they read the token's new
                    // selection.
                    clicked.setSelected(!clicked.isSelected());

                    // A TYPE_ALL option disables and deselects every other token while selected, and
                    // re-enables them all when deselected. Any other option affects only tokens of
                    // its own type.
                    if (ruleOption.type == RulesUtil.TYPE_ALL) {
                        resetTokenStates(mColumn1, clicked);
                        resetTokenStates(mColumn2, clicked);
                    } else {
                        updateTokenStates(mColumn1, clicked);
                        updateTokenStates(mColumn2, clicked);
                    }
                }
            });

        }
    }

    /**
     * Tokens are matched by tag equality, so options with no matching token are skipped. This
     * applies the same-type disabling but never the TYPE_ALL reset.
     */
    public void setSelectedOptions(List<RuleOption> ruleOptions) {
        for (int i = 0; i < ruleOptions.size(); i++) {
            RuleOption ruleOption = ruleOptions.get(i);
            View view = findViewWithTag(ruleOption);
            if (view != null) {
                TextView token = (TextView) view;
                token.setSelected(true);

                updateTokenStates(mColumn1, token);
                updateTokenStates(mColumn2, token);
            }
        }
    }

    public ArrayList<RuleOption> getSelectedOptions() {
        ArrayList<RuleOption> selectedOptions = new ArrayList<>();

        // Index i runs over the total token count. Even i reads column1 and odd i reads column2,
        // both at row i / 2. With 2 tokens in column1 and 1 in column2, i = 0, 1, 2 reads
        // column1[0], column2[0], column1[1]. This relies on column1 holding the same count as
        // column2 or one more, which setOptions keeps.
        for (int i = 0; i < mColumn1.getChildCount() + mColumn2.getChildCount(); i++) {
            ViewGroup column = ((i % 2) == 0) ? mColumn1 : mColumn2;
            int index = i / 2;
            View token = column.getChildAt(index);
            if (token.isSelected()) {
                selectedOptions.add((RuleOption) token.getTag());
            }
        }

        return selectedOptions;
    }

    /**
     * Only tokens of the same positive type as the clicked one change. Each is enabled exactly
     * when the clicked token is unselected. Options of type 0 or below never affect others, and no
     * token's selection is cleared here.
     */
    private void updateTokenStates(ViewGroup column, TextView clicked) {
        for (int i = 0; i < column.getChildCount(); i++) {
            TextView token = (TextView) column.getChildAt(i);
            if (token != clicked) {
                RuleOption clickedOption = (RuleOption) clicked.getTag();
                RuleOption tokenOption = (RuleOption) token.getTag();
                if (clickedOption.type > 0 && clickedOption.type == tokenOption.type) {
                    token.setEnabled(!clicked.isSelected());
                }
            }
        }
    }

    /**
     * Every token except the clicked one is enabled exactly when the clicked token is unselected.
     * Selecting the clicked token also clears their selection, and deselecting it does not restore
     * that earlier selection.
     */
    private void resetTokenStates(ViewGroup column, TextView clicked) {
        for (int i = 0; i < column.getChildCount(); i++) {
            TextView token = (TextView) column.getChildAt(i);
            if (token != clicked) {
                token.setEnabled(!clicked.isSelected());

                if (clicked.isSelected()) {
                    token.setSelected(false);
                }
            }
        }
    }
}
