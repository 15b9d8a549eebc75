// Stand-in for Google's datatransport library
// (com.google.android.datatransport.runtime.scheduling.jobscheduling): nothing is uploaded.
package com.google.android.datatransport.runtime.scheduling.jobscheduling;

import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;

public class Uploader {
    public final EventStore eventStore;

    public Uploader(EventStore eventStore) {
        this.eventStore = eventStore;
    }

    /** The uploader's critical section: cleans up the event store, returns how many were dropped. */
    public static Object i(Uploader uploader) {
        return uploader.eventStore.i();
    }
}
