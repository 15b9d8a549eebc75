// Stand-in for Google Analytics for Firebase (com.google.android.gms.measurement.api): the
// measurement API that the analytics connector logs through.
package com.google.android.gms.measurement.api;

import com.google.android.gms.internal.measurement.MeasurementRecorder;

public class AppMeasurementSdk {
    public final MeasurementRecorder a;

    public AppMeasurementSdk(MeasurementRecorder recorder) {
        this.a = recorder;
    }
}
