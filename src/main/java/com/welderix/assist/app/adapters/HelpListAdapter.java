/*
 * Supplies an animated expandable list of help topics: each group is a category name, and its
 * children are question/answer pairs looked up in the map under that category. Rows are inflated
 * once and reused, with their view holder kept in the row's tag. The set of questions whose
 * answers are open lives in the adapter rather than in rows, so it survives recycling; it is
 * seeded from the constructor's array and read back through getVisibleAnswers. Tapping a question
 * toggles that set, then animates the answer's clipping frame open or shut on the next draw pass.
 */
package com.welderix.assist.app.adapters;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.idunnololz.widgets.AnimatedExpandableListView;
import com.welderix.assist.R;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HelpListAdapter
        extends AnimatedExpandableListView.AnimatedExpandableListAdapter {

    private final Context mContext;
    private final List<String> mCategoryList;
    /**
     * Keyed by the strings in mCategoryList; every category must have an entry here, or the count
     * and child lookups throw on the null list.
     */
    private final Map<String, List<Pair>> mHelpContentMap;
    /**
     * Holds question texts, not positions, so two questions with the same text share one
     * open/closed state.
     */
    private final Set<String> mVisibleAnswers;

    public HelpListAdapter(
            Context context,
            List<String> categoryList,
            Map<String, List<Pair>> helpContentMap,
            String[] visibleAnswers) {
        mContext = context;
        mCategoryList = categoryList;
        mHelpContentMap = helpContentMap;
        // Copies the array into a set, so later toggles never write back into the caller's array.
        mVisibleAnswers = new HashSet<>(Arrays.asList(visibleAnswers));
    }


    @Override
    public int getGroupCount() {
        return mCategoryList.size();
    }

    @Override
    public int getRealChildrenCount(int groupPosition) {
        String category = mCategoryList.get(groupPosition);
        return mHelpContentMap.get(category).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mCategoryList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        String category = mCategoryList.get(groupPosition);
        return mHelpContentMap.get(category).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are the positions themselves: a group's id is its index, and a child's id is its
        // index within its group.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        HelpCategoryViewHolder viewHolder;
        // A null convertView means no row is available for reuse, so a new one is inflated and its
        // holder is stored in the tag; otherwise the stored holder is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.help_category, parent, false);
            viewHolder = new HelpCategoryViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (HelpCategoryViewHolder) convertView.getTag();
        }

        // The expanded flag picks the indicator image level, so the indicator has to be set again
        // on every bind.
        viewHolder.bindView((String) getGroup(groupPosition), isExpanded);
        return convertView;
    }

    @Override
    public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        HelpQuestionViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.help_item, parent, false);
            viewHolder = new HelpQuestionViewHolder(convertView, this);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (HelpQuestionViewHolder) convertView.getTag();
        }

        Pair questionAndAnswer = (Pair) getChild(groupPosition, childPosition);
        String question = (String) questionAndAnswer.first;
        String answer = (String) questionAndAnswer.second;
        // Open state comes from the adapter's set, not from the recycled row, so a reused row
        // shows the right answer state for its new question.
        boolean isAnswerVisible = mVisibleAnswers.contains(question);

        viewHolder.bindView(question, answer, isAnswerVisible, isLastChild);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }


    /**
     * Returns a snapshot array whose order follows the hash set. Passing it back to the
     * constructor restores the same open answers.
     */
    public String[] getVisibleAnswers() {
        return mVisibleAnswers.toArray(new String[mVisibleAnswers.size()]);
    }

    /**
     * Toggles a question's entry: it is removed if the answer was open and added if it was closed.
     */
    private void updateVisibleAnswers(String question, boolean wasAnswerVisible) {
        if (wasAnswerVisible)
            mVisibleAnswers.remove(question);
        else
            mVisibleAnswers.add(question);
    }


    static class HelpCategoryViewHolder {

        @InjectView(R.id.category) TextView mCategory;
        @InjectView(R.id.group_indicator) ImageView mGroupIndicator;


        public HelpCategoryViewHolder(View view) {
            ButterKnife.inject(this, view);
        }

        public void bindView(String category, boolean isExpanded) {
            mCategory.setText(category);
            // Level 1 marks an expanded category and level 0 a collapsed one.
            mGroupIndicator.setImageLevel(isExpanded ? 1 : 0);
        }
    }

    static class HelpQuestionViewHolder {

        @InjectView(R.id.question) TextView mQuestion;
        @InjectView(R.id.answer) TextView mAnswer;
        @InjectView(R.id.answer_clipper) FrameLayout mAnswerClipper;
        @InjectView(R.id.divider) ImageView mDivider;
        final HelpListAdapter mAdapter;


        public HelpQuestionViewHolder(View view, HelpListAdapter adapter) {
            ButterKnife.inject(this, view);
            mAdapter = adapter;
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Visibility is read before any change, so it gives the state the tap is
                    // toggling away from.
                    boolean wasAnswerVisible = mAnswer.getVisibility() == View.VISIBLE;
                    mAdapter.updateVisibleAnswers(mQuestion.getText().toString(), wasAnswerVisible);

                    if (wasAnswerVisible)
                        collapse();
                    else
                        expand();
                }
            });
        }

        public void bindView(String question, String answer, boolean isAnswerVisible, boolean isLastItem) {
            // Cancels any animation left on a recycled row and restores the clipper to wrap its
            // content; without this, a row reused mid-animation would keep a partial height.
            cleanupClipper();

            mQuestion.setText(question);
            mAnswer.setText(answer);
            mAnswer.setVisibility(isAnswerVisible ? View.VISIBLE : View.GONE);
            mDivider.setVisibility(isLastItem ? View.GONE : View.VISIBLE);
        }

        private void cleanupClipper() {
            Animation animation = mAnswerClipper.getAnimation();
            if (animation != null) animation.cancel();

            ViewGroup.LayoutParams layoutParams = mAnswerClipper.getLayoutParams();
            if (layoutParams != null) layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            mAnswerClipper.setScrollContainer(false);
        }

        public void collapse() {
            // The animation is set up in a one-shot pre-draw listener, so the clipper's height is
            // read after layout has run.
            mAnswer.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                @Override
                public boolean onPreDraw() {
                    mAnswer.getViewTreeObserver().removeOnPreDrawListener(this);

                    final ViewGroup.LayoutParams layoutParams = mAnswerClipper.getLayoutParams();
                    final int measuredHeight = mAnswerClipper.getHeight();

                    Animation anim = new Animation() {

                        @Override
                        protected void applyTransformation(float interpolatedTime, Transformation t) {
                            // Shrinks the clipper linearly from its measured height; with 200 px,
                            // time 0.25 gives 150 px and time 1 gives 0.
                            layoutParams.height = (int) (measuredHeight * (1 - interpolatedTime));
                            mAnswerClipper.setLayoutParams(layoutParams);

                            // At the end, wrap-content height comes back and the answer is hidden,
                            // so the row's resting layout no longer depends on the animation.
                            if (interpolatedTime >= 1) {
                                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                mAnswerClipper.setLayoutParams(layoutParams);
                                mAnswerClipper.setScrollContainer(false);
                                mAnswer.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public boolean willChangeBounds() {
                            return true;
                        }
                    };

                    anim.setDuration(mAnswerClipper.getResources().getInteger(android.R.integer.config_mediumAnimTime));
                    mAnswerClipper.setScrollContainer(true);
                    mAnswerClipper.startAnimation(anim);

                    // Returning false skips the draw pass that is already pending, since the
                    // clipper's size is about to change.
                    return false;
                }
            });
        }

        public void expand() {
            // The answer must become visible first, so the layout pass before the pre-draw
            // callback measures the clipper at its full open height.
            mAnswer.setVisibility(View.VISIBLE);
            mAnswer.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                @Override
                public boolean onPreDraw() {
                    mAnswer.getViewTreeObserver().removeOnPreDrawListener(this);

                    final int targetHeight = mAnswerClipper.getHeight();
                    final ViewGroup.LayoutParams layoutParams = mAnswerClipper.getLayoutParams();
                    // Collapses the clipper to zero before this frame is drawn, so the open answer
                    // never flashes at full size before growing.
                    layoutParams.height = 0;
                    mAnswerClipper.setLayoutParams(layoutParams);

                    Animation anim = new Animation() {

                        @Override
                        protected void applyTransformation(float interpolatedTime, Transformation t) {
                            // Grows the clipper linearly toward the measured height; with 200 px,
                            // time 0.5 gives 100 px.
                            layoutParams.height = (int) (targetHeight * interpolatedTime);
                            mAnswerClipper.setLayoutParams(layoutParams);

                            if (interpolatedTime >= 1) {
                                // Returning to wrap-content lets the clipper follow later changes
                                // to the answer's size instead of staying at the height measured
                                // here.
                                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                mAnswerClipper.setLayoutParams(layoutParams);
                                mAnswerClipper.setScrollContainer(false);
                                mAnswerClipper.requestLayout();
                            }
                        }

                        @Override
                        public boolean willChangeBounds() {
                            return true;
                        }
                    };

                    anim.setDuration(mAnswerClipper.getResources().getInteger(android.R.integer.config_mediumAnimTime));
                    mAnswerClipper.setScrollContainer(true);
                    mAnswerClipper.startAnimation(anim);

                    return false;
                }
            });
        }
    }
}
