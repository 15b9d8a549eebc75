// Stand-in for Google Analytics for Firebase's measurement client (FirebaseAnalytics.a,
// AppMeasurementSdk.a). It sends nothing: it records the events, user properties and user id it
// is given, while collection is enabled, so they can be read back.
package com.google.android.gms.internal.measurement;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class MeasurementRecorder {
    private static final MeasurementRecorder INSTANCE = new MeasurementRecorder();

    public static MeasurementRecorder getInstance() {
        return INSTANCE;
    }

    /** One logged event. */
    public static final class LoggedEvent {
        public final String origin;
        public final String name;
        public final Bundle params;

        LoggedEvent(String origin, String name, Bundle params) {
            this.origin = origin;
            this.name = name;
            this.params = params;
        }
    }

    private boolean enabled = true;
    private String userId;
    private final List<LoggedEvent> events = new ArrayList<>();
    private final Map<String, String> userProperties = new LinkedHashMap<>();

    /** Enables or disables collection. */
    public synchronized void d(boolean enabled) {
        this.enabled = enabled;
    }

    /** Sets the user id; null clears it. */
    public synchronized void e(String userId) {
        if (enabled) {
            this.userId = userId;
        }
    }

    /** Sets a user property; a null value clears it. */
    public synchronized void f(String name, String value) {
        if (!enabled) {
            return;
        }
        if (value == null) {
            userProperties.remove(name);
        } else {
            userProperties.put(name, value);
        }
    }

    /** Logs an event of the app. */
    public void E(String name, Bundle params) {
        F("app", name, params);
    }

    /** Logs an event for the given origin. */
    public synchronized void F(String origin, String name, Bundle params) {
        if (enabled) {
            events.add(new LoggedEvent(origin, name, params == null ? new Bundle() : new Bundle(params)));
        }
    }

    public synchronized boolean isEnabled() {
        return enabled;
    }

    public synchronized String getUserId() {
        return userId;
    }

    public synchronized List<LoggedEvent> getEvents() {
        return Collections.unmodifiableList(new ArrayList<>(events));
    }

    public synchronized Map<String, String> getUserProperties() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(userProperties));
    }

    /** Forgets what was recorded, and enables collection again. */
    public synchronized void clear() {
        enabled = true;
        userId = null;
        events.clear();
        userProperties.clear();
    }
}
