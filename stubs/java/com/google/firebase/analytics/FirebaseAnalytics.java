// Stand-in for Google Analytics for Firebase (com.google.firebase.analytics): nothing is sent;
// its measurement client (a) records what the app logs.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.internal.measurement.MeasurementRecorder;

public final class FirebaseAnalytics {
    private static volatile FirebaseAnalytics instance;

    public final MeasurementRecorder a;

    private FirebaseAnalytics(MeasurementRecorder recorder) {
        this.a = recorder;
    }

    public static FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            synchronized (FirebaseAnalytics.class) {
                if (instance == null) {
                    // The context goes unused here, whereas Firebase Analytics uses it to set up
                    // its client for the app.
                    instance = new FirebaseAnalytics(MeasurementRecorder.getInstance());
                }
            }
        }
        return instance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        a.d(enabled);
    }

    public void setUserId(String id) {
        a.e(id);
    }

    public void setUserProperty(String name, String value) {
        a.f(name, value);
    }

    public void logEvent(String name, Bundle params) {
        a.E(name, params);
    }

    public static final class Event {
        public static final String SELECT_CONTENT = "select_content";

        private Event() {
        }
    }

    public static final class Param {
        public static final String ITEM_ID = "item_id";
        public static final String CONTENT_TYPE = "content_type";

        private Param() {
        }
    }
}
