/*
 * Abstract Activity base that wraps each subclass's base context with Calligraphy, so layouts
 * inflated through it get the font handling.
 */
package com.welderix.assist.app.activities;

import android.app.Activity;
import android.content.Context;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public abstract class BaseActivity extends Activity {

    /**
     * Allows overriding our default fonts in this activity
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
