// Stand-in for Firebase Crashlytics (com.google.firebase.crashlytics): registers Crashlytics.
package com.google.firebase.crashlytics;

import com.google.firebase.components.ComponentContainer;

public class CrashlyticsRegistrar {
    /** Factory of the Crashlytics component. */
    public static Object a(CrashlyticsRegistrar registrar, ComponentContainer container) {
        return FirebaseCrashlytics.getInstance();
    }
}
