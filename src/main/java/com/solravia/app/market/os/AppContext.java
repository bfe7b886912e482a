package com.solravia.app.market.os;

import android.content.Context;

/**
 * Holds the application context for code that has no context of its own.
 */
public class AppContext {
    /**
     * Created eagerly, so getContext never finds instance null.
     */
    private static final AppContext instance = new AppContext();

    private Context context;

    public static AppContext getInstance() {
        return instance;
    }

    /**
     * Called from the application's attachBaseContext, before any component reads the context.
     */
    public void init(Context context) {
        this.context = context;
    }

    /**
     * Null until init runs; callers such as FileLogger check for that.
     */
    public static Context getContext() {
        return instance.context;
    }
}
