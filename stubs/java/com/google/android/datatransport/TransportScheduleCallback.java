// Stand-in for Google's datatransport library (com.google.android.datatransport): only the members
// the app calls. Told whether an event was scheduled: null on success, else the failure.
package com.google.android.datatransport;

public interface TransportScheduleCallback {
    void onSchedule(Exception error);
}
