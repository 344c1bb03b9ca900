package com.galteria.data.object.assistant.rule;

import android.content.Context;

import com.galteria.olios.model.loaders.TableLoader;

import java.util.List;

/** Loads every stored rule when started, and again on each change to the rule table while it is started. */
public class RuleLoader extends TableLoader<List<Rule>> {

    public RuleLoader(Context context) {
        super(context, Rule.FACTORY.getRecordInstance().tableUri());
    }

    @Override
    protected List<Rule> load() {
        return Rule.getAllRules(getContext().getContentResolver());
    }
}
