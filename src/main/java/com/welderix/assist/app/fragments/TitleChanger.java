package com.welderix.assist.app.fragments;

import android.app.Activity;
import android.support.annotation.NonNull;

/**
 * This interface is used to change the title of an activity that contains
 * the fragment.
 */
public interface TitleChanger {
    /**
     * This method is called to set the activity title.
     *
     * @param activity the activity whose title is set
     */
    void setActivityTitle(@NonNull Activity activity);
}
