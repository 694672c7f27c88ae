/*
 * Enables loading vector drawables from resources once, at application class load.
 */
package com.bratedex.tchef.titanchef;

import android.app.Application;
import android.support.v7.app.AppCompatDelegate;

public class Start extends Application {
    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }
}
