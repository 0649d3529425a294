/*
 * Initializes the Baidu map SDK at application start with the application context, printing any
 * exception instead of stopping startup.
 */
package com.norrero.orderlistlib.activity;

import android.app.Application;
import android.content.Context;

import com.baidu.mapapi.SDKInitializer;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            Context appContext = getApplicationContext();
            SDKInitializer.initialize(appContext);
        }  catch (Exception e) {
            e.printStackTrace();
        }
    }
}
