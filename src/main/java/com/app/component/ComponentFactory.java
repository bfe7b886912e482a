package com.app.component;

import android.app.Application;
import android.content.Context;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Makes each application's component once.
 */
public class ComponentFactory {
    private static final Map<Context, AppComponent> components = new WeakHashMap<>();

    /**
     * Whether this application already has its component.
     */
    public static synchronized boolean isInitialized(Context context) {
        return components.containsKey(context.getApplicationContext());
    }

    public static synchronized AppComponent create(Application application) {
        AppComponent component = new AppComponent();
        components.put(application, component);
        return component;
    }
}
