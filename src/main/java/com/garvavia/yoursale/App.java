/*
 * Holds the application Context and one PrefManger in static fields. Both are set once in
 * onCreate, so any code can reach them through the static getters.
 */
package com.garvavia.yoursale;

import android.app.Application;
import android.content.Context;

import com.garvavia.yoursale.localDb.PrefManger;

public class App extends Application {
    private static PrefManger prefManger;

    private static Context mContext;


    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        prefManger = new PrefManger(mContext);
    }


    public static Context getContext() {
        return mContext;
    }

    public static PrefManger getPrefManger() {
        return prefManger;
    }
}
