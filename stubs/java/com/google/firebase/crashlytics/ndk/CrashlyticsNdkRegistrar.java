// Stand-in for Firebase Crashlytics NDK (com.google.firebase.crashlytics.ndk): registers the
// native crash component. The stand-in has no native crash handler.
package com.google.firebase.crashlytics.ndk;

import com.google.firebase.components.ComponentContainer;

public class CrashlyticsNdkRegistrar {
    /** Factory of the native crash component. */
    public static Object a(CrashlyticsNdkRegistrar registrar, ComponentContainer container) {
        return new NativeComponent();
    }

    /** Native crash component: it never holds a native crash. */
    public static final class NativeComponent {
        public boolean hasCrashDataForSession(String sessionId) {
            return false;
        }
    }
}
