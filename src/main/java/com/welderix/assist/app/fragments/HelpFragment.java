/*
 * Builds the support screen's two-level help list from string resources and keeps which answers
 * are open across recreation. onCreateView reads the category names and, for each category, a
 * string array of alternating questions and answers. It hands these and any saved open answers to
 * HelpListAdapter, and it makes a category tap expand or collapse the group with animation.
 * onSaveInstanceState asks that same adapter for the answers open now, so it relies on
 * onCreateView having set mAdapter first.
 */
package com.welderix.assist.app.fragments;

import android.app.Activity;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.idunnololz.widgets.AnimatedExpandableListView;
import com.welderix.assist.R;
import com.welderix.assist.app.adapters.HelpListAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Support screen: help categories that open to their questions, each question opening to its
 * answer. Which answers are open survives recreation.
 */
public class HelpFragment extends BaseFragment implements TitleChanger {
    private static final String STATE_VISIBLE_ANSWERS = "visible_answers";

    private HelpListAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final AnimatedExpandableListView listView =
                (AnimatedExpandableListView) inflater.inflate(R.layout.fragment_help, container, false);

        // help_contents holds, at each category's index, that category's questions and answers.
        Resources resources = getResources();
        List<String> categories = Arrays.asList(resources.getStringArray(R.array.help_categories));
        Map<String, List<Pair>> helpContent = new HashMap<>();
        TypedArray contents = resources.obtainTypedArray(R.array.help_contents);
        // One help_contents entry is read per category, so that array must have an entry at each
        // category's index.
        for (int i = 0; i < categories.size(); i++) {
            String[] questionsAndAnswers = resources.getStringArray(contents.getResourceId(i, 0));
            List<Pair> pairs = new ArrayList<>();
            // Entries are taken two at a time, question then answer, and an odd last entry is
            // dropped: five strings give the pairs (0,1) and (2,3), then j=4 stops because 5 < 5
            // fails.
            for (int j = 0; j + 1 < questionsAndAnswers.length; j += 2) {
                pairs.add(new Pair<>(questionsAndAnswers[j], questionsAndAnswers[j + 1]));
            }
            // The map is keyed by category name, so a repeated name keeps only the later
            // category's pairs.
            helpContent.put(categories.get(i), pairs);
        }
        // Frees the TypedArray once every resource id has been read.
        contents.recycle();

        // Stays empty on a first creation, so no answer starts open.
        String[] visibleAnswers = new String[0];
        if (savedInstanceState != null) {
            visibleAnswers = savedInstanceState.getStringArray(STATE_VISIBLE_ANSWERS);
        }
        mAdapter = new HelpListAdapter(getActivity(), categories, helpContent, visibleAnswers);
        listView.setAdapter(mAdapter);
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
                if (listView.isGroupExpanded(groupPosition)) {
                    listView.collapseGroupWithAnimation(groupPosition);
                } else {
                    listView.expandGroupWithAnimation(groupPosition);
                }
                // Returning true consumes the tap, so the list's own non-animated toggle does not
                // also run.
                return true;
            }
        });
        return listView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setActivityTitle(getActivity());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that the adapter built in onCreateView after recreation reopens the same
        // answers.
        outState.putStringArray(STATE_VISIBLE_ANSWERS, mAdapter.getVisibleAnswers());
    }

    @Override
    public void setActivityTitle(@NonNull Activity activity) {
        activity.setTitle(R.string.navigation_title_support);
    }
}
