// Stand-in for Google's datatransport library (com.google.android.datatransport.runtime): one
// event to send.
package com.google.android.datatransport.runtime;

public final class EventInternal {
    public final String transportName;
    public final byte[] payload;
    public final long eventMillis;

    public EventInternal(String transportName, byte[] payload, long eventMillis) {
        this.transportName = transportName;
        this.payload = payload;
        this.eventMillis = eventMillis;
    }
}
