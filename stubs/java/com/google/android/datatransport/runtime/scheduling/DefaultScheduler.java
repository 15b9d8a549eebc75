// Stand-in for Google's datatransport library (com.google.android.datatransport.runtime.scheduling):
// schedules an event by persisting it in the event store. Nothing is uploaded.
package com.google.android.datatransport.runtime.scheduling;

import com.google.android.datatransport.TransportScheduleCallback;
import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

public class DefaultScheduler {
    public final EventStore eventStore;
    public final SynchronizationGuard guard;

    public DefaultScheduler(EventStore eventStore, SynchronizationGuard guard) {
        this.eventStore = eventStore;
        this.guard = guard;
    }

    /** Schedules the event: persists it under the guard, then tells the callback. */
    public static void b(DefaultScheduler scheduler, TransportContext transportContext, TransportScheduleCallback callback, EventInternal event) {
        try {
            scheduler.guard.runCriticalSection(() -> c(scheduler, transportContext, event));
            callback.onSchedule(null);
        } catch (Exception e) {
            callback.onSchedule(e);
        }
    }

    /** The critical section of b: persists the event. */
    public static Object c(DefaultScheduler scheduler, TransportContext transportContext, EventInternal event) {
        scheduler.eventStore.persist(transportContext, event);
        return null;
    }
}
