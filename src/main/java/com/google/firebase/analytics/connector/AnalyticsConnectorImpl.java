/*
 * Logs analytics events under the "clx" origin through an AppMeasurementSdk and registers
 * listeners keyed by origin. Event logging first checks zzc and then filters by event name and
 * bundle keys. Registration builds a wrapper around the same SDK and the caller's listener, then
 * stores it in the concurrent map b. A later registration for an origin already present there is
 * refused.
 */
package com.google.firebase.analytics.connector;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.common.util.VisibleForTesting;
import com.google.android.gms.measurement.api.AppMeasurementSdk;
import com.google.firebase.analytics.connector.internal.zzc;
import com.google.firebase.analytics.connector.internal.zze;
import com.google.firebase.analytics.connector.internal.zzg;
import com.google.firebase.events.Event;

import java.util.Iterator;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public class AnalyticsConnectorImpl implements AnalyticsConnector {
    public static volatile AnalyticsConnectorImpl c;
    @VisibleForTesting
    public final AppMeasurementSdk a;
    @VisibleForTesting
    public final ConcurrentHashMap b;

    /**
     * A null SDK fails here with a NullPointerException, and the listener map starts empty.
     */
    public AnalyticsConnectorImpl(AppMeasurementSdk appMeasurementSdk) {
        Objects.requireNonNull(appMeasurementSdk, "null reference");
        this.a = appMeasurementSdk;
        this.b = new ConcurrentHashMap();
    }

    public static void c(Event event) {
        Objects.requireNonNull(event);
        throw null;
    }

    @Override
    @KeepForSdk
    public final void a(@NonNull String name, @NonNull Bundle bundle) {
        // Despite @NonNull, a null bundle is replaced with an empty one so the key checks below
        // cannot fail.
        if (bundle == null) {
            bundle = new Bundle();
        }
        // Nothing is logged unless zzc.a("clx") returns true.
        if (zzc.a("clx")) {
            boolean eventAllowed = false;
            // An event is rejected if its name is in zzc.b, or if its bundle holds any key found
            // in zzc.d.
            if (!zzc.b.contains(name)) {
                eventAllowed = true;
                Iterator it = zzc.d.iterator();
                while (it.hasNext()) {
                    String key = (String) it.next();
                    if (bundle.containsKey(key)) {
                        eventAllowed = false;
                        break;
                    }
                }
            }
            if (eventAllowed) {
                boolean shouldLog = false;
                // A "_cmp" event leaves shouldLog false, so it is never logged.
                if (!"_cmp".equals(name)) {
                    shouldLog = true;
                } else if (zzc.a("clx")) {
                    // The result of this scan is not used
                    Iterator it2 = zzc.d.iterator();
                    while (it2.hasNext() && !bundle.containsKey((String) it2.next())) {
                    }
                }
                if (shouldLog) {
                    // For "_ae", the long "_r" = 1 is written into the caller's own bundle before
                    // logging.
                    if ("_ae".equals(name)) {
                        bundle.putLong("_r", 1);
                    }
                    this.a.logEvent("clx", name, bundle);
                }
            }
        }
    }

    @Override
    @WorkerThread
    @NonNull
    @KeepForSdk
    public final AnalyticsConnector.AnalyticsConnectorHandle registerAnalyticsConnectorListener(@NonNull String origin, @NonNull AnalyticsConnector.AnalyticsConnectorListener listener) {
        // Origins that zzc.a rejects get null.
        if (!zzc.a(origin)) {
            return null;
        }
        if (!origin.isEmpty() && this.b.containsKey(origin) && this.b.get(origin) != null) {
            return null;
        }
        AppMeasurementSdk appMeasurementSdk = this.a;
        // Only "fiam" and "clx" get a wrapper, so any other origin returns null below.
        Object crashlyticsAnalyticsListener = "fiam".equals(origin) ? new zze(appMeasurementSdk, listener) : "clx".equals(origin) ? new zzg(appMeasurementSdk, listener) : null;
        if (crashlyticsAnalyticsListener == null) {
            return null;
        }
        // Storing the wrapper is what makes the check above refuse later registrations for this
        // origin.
        this.b.put(origin, crashlyticsAnalyticsListener);
        return new AnalyticsConnector.AnalyticsConnectorHandle() {
        };
    }
}
