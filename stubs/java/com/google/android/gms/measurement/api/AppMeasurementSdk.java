// Stand-in for Google Analytics for Firebase (com.google.android.gms.measurement.api): the
// measurement API that the analytics connector logs through.
package com.google.android.gms.measurement.api;

import android.os.Bundle;

import com.google.android.gms.internal.measurement.MeasurementRecorder;

public class AppMeasurementSdk {
    public final MeasurementRecorder a;

    public AppMeasurementSdk(MeasurementRecorder recorder) {
        this.a = recorder;
    }

    public void logEvent(String origin, String name, Bundle params) {
        a.F(origin, name, params);
    }
}
