package app.bridge;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Events the cache service sends to its bound client. The service runs in the application's
 * process, so the callback object itself is handed over through the binder.
 */
public interface CacheServiceCallback extends IInterface {

    String DESCRIPTOR = "app.bridge.CacheServiceCallback";

    void onDismissed() throws RemoteException;

    /** errorBundle holds the Throwable under "THROWABLE_KEY" and the fatal flag under "IS_FATAL_KEY". */
    void onError(Bundle errorBundle) throws RemoteException;

    void onMessage(String title, String text, int how) throws RemoteException;

    void onStopped() throws RemoteException;

    void onWarning(String title, String text, int how) throws RemoteException;

    void onIdle() throws RemoteException;

    void onDownloadComplete() throws RemoteException;

    void onSyncProgress(String statusText, String progressText, int progressValue) throws RemoteException;

    void onDownloadProgress(String statusText, String progressText, int progressValue) throws RemoteException;

    void notifyChanged() throws RemoteException;

    /** Base of callback implementations: a local binder that carries the callback. */
    abstract class CacheServiceCallbackStub extends Binder implements CacheServiceCallback {

        protected CacheServiceCallbackStub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /** The callback behind binder, which must come from this process. */
        public static CacheServiceCallback asInterface(final IBinder binder) {
            if (binder == null) {
                return null;
            }
            final IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof CacheServiceCallback) {
                return (CacheServiceCallback) local;
            }
            throw new IllegalArgumentException("The cache service callback must live in the application process");
        }
    }
}
