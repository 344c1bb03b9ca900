package com.galteria.data.object.context;

import android.content.Context;

import com.galteria.olios.model.loaders.TableLoader;

import java.util.List;

/**
 * Loads every personal assistant context when started, and again on each change to the context
 * table while it is started.
 */
public class PersonalAssistantContextLoader extends TableLoader<List<PersonalAssistantContext>> {

    public PersonalAssistantContextLoader(Context context) {
        super(context, PersonalAssistantContext.staticFactory().getRecordInstance().tableUri());
    }

    @Override
    protected List<PersonalAssistantContext> load() {
        return PersonalAssistantContext.allRecords(getContext().getContentResolver());
    }
}
