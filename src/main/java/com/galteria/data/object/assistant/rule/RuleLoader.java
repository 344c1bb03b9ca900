package com.galteria.data.object.assistant.rule;

import android.content.Context;
import android.content.Loader;
import android.database.ContentObserver;
import android.os.Handler;

import java.util.List;

/**
 * Loads every stored rule when started, and again on each change to the rule table while it is
 * started. Results are delivered on the thread that starts it or, for changes, on the main thread.
 */
public class RuleLoader extends Loader<List<Rule>> {

    private ContentObserver observer;

    public RuleLoader(Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        if (observer == null) {
            observer = new ContentObserver(new Handler(getContext().getMainLooper())) {
                @Override
                public void onChange(boolean selfChange) {
                    onContentChanged();
                }
            };
            getContext().getContentResolver().registerContentObserver(
                    Rule.FACTORY.getRecordInstance().tableUri(), true, observer);
        }
        forceLoad();
    }

    @Override
    protected void onForceLoad() {
        deliverResult(Rule.getAllRules(getContext().getContentResolver()));
    }

    @Override
    protected void onStopLoading() {
        if (observer != null) {
            getContext().getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
    }

    @Override
    protected void onReset() {
        onStopLoading();
    }
}
