// Stand-in for Google's datatransport library
// (com.google.android.datatransport.runtime.scheduling.persistence): where events wait to be sent.
package com.google.android.datatransport.runtime.scheduling.persistence;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;

public interface EventStore {
    void persist(TransportContext transportContext, EventInternal event);

    /** Cleans up: drops the events kept too long, and returns how many were dropped. */
    int i();
}
