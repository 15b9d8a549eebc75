// Stand-in for Google's datatransport library
// (com.google.android.datatransport.runtime.synchronization): runs a section under the store's lock.
package com.google.android.datatransport.runtime.synchronization;

public interface SynchronizationGuard {
    <T> T runCriticalSection(CriticalSection<T> section);

    interface CriticalSection<T> {
        T execute();
    }
}
