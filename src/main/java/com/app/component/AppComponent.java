package com.app.component;

/**
 * The application's component. Fragments hand themselves to it as they are destroyed; none of
 * them has members to inject.
 */
public class AppComponent {

    AppComponent() {
    }

    public void inject(Object target) {
    }
}
