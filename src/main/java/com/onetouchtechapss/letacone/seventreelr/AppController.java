/*
 * Stores the application context in a static field when the app starts; the field is null until
 * then.
 */
package com.onetouchtechapss.letacone.seventreelr;

import android.app.Application;
import android.content.Context;

public class AppController extends Application {
    public static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }
}
