/*
 * Fills the four view fields of a question row holder from required views found by id in the given
 * source. These are the question text, the answer text, the frame that clips the answer and the
 * divider. Each lookup passes a field label used to describe a view that could not be found.
 */
package com.welderix.assist.app.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.welderix.assist.R;

public class HelpListAdapter$HelpQuestionViewHolder$$ViewInjector<T extends HelpListAdapter.HelpQuestionViewHolder> implements ButterKnife.Injector<T> {
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.question, "field 'mQuestion'");
        target.mQuestion = finder.castView(view, R.id.question, "field 'mQuestion'");
        view = finder.findRequiredView(source, R.id.answer, "field 'mAnswer'");
        target.mAnswer = finder.castView(view, R.id.answer, "field 'mAnswer'");
        view = finder.findRequiredView(source, R.id.answer_clipper, "field 'mAnswerClipper'");
        target.mAnswerClipper = finder.castView(view, R.id.answer_clipper, "field 'mAnswerClipper'");
        view = finder.findRequiredView(source, R.id.divider, "field 'mDivider'");
        target.mDivider = finder.castView(view, R.id.divider, "field 'mDivider'");
    }

    /**
     * Nulls every field that inject set, so the holder keeps no views alive after reset.
     */
    @Override public void reset(T target) {
        target.mQuestion = null;
        target.mAnswer = null;
        target.mAnswerClipper = null;
        target.mDivider = null;
    }
}
