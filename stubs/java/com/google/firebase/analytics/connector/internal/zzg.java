// Stand-in for Firebase's analytics connector internals: the listener of the Crashlytics origin
// ("clx"). Nothing is ever triggered.
package com.google.firebase.analytics.connector.internal;

import com.google.android.gms.measurement.api.AppMeasurementSdk;
import com.google.firebase.analytics.connector.AnalyticsConnector;

public final class zzg {
    public final AppMeasurementSdk sdk;
    public final AnalyticsConnector.AnalyticsConnectorListener listener;

    public zzg(AppMeasurementSdk sdk, AnalyticsConnector.AnalyticsConnectorListener listener) {
        this.sdk = sdk;
        this.listener = listener;
    }
}
