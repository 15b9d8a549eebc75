// Stand-in for Google Play services' availability check (play-services-base): the device it
// stands for has Play services, so the check always answers available (0).
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    /** Play services status for the context: 0 means available. */
    public int isGooglePlayServicesAvailable(Context context) {
        return 0;
    }

    /** Dialog resolving a status error; none is needed, Play services being available. */
    public Dialog getErrorDialog(Activity activity, int errorCode) {
        return null;
    }
}
