package com.galteria.data.object.context;

import android.content.Context;
import android.content.Loader;
import android.database.ContentObserver;
import android.os.Handler;

import java.util.List;

/**
 * Loads every personal assistant context when started, and again on each change to the context
 * table while it is started. Results are delivered on the thread that starts it or, for changes,
 * on the main thread.
 */
public class PersonalAssistantContextLoader extends Loader<List<PersonalAssistantContext>> {

    private ContentObserver observer;

    public PersonalAssistantContextLoader(Context context) {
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
                    PersonalAssistantContext.staticFactory().getRecordInstance().tableUri(), true, observer);
        }
        forceLoad();
    }

    @Override
    protected void onForceLoad() {
        deliverResult(PersonalAssistantContext.allRecords(getContext().getContentResolver()));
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
