package app.bridge;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * What a bound client can ask of the cache service. The service runs in the application's
 * process, so clients get the service's own binder object back from asInterface.
 */
public interface CacheServiceBinder extends IInterface {

    String DESCRIPTOR = "app.bridge.CacheServiceBinder";

    /** A new registration replaces the previous client. */
    void registerCallback(CacheServiceCallback callback) throws RemoteException;

    void unregisterCallback(CacheServiceCallback callback) throws RemoteException;

    boolean hasActiveDownload() throws RemoteException;

    boolean isSynchronizing() throws RemoteException;

    boolean isLogoutPending() throws RemoteException;

    void logout(boolean silent) throws RemoteException;

    boolean hasStatusText() throws RemoteException;

    /** The running download mode's name, or "" when none runs. */
    String getDownloadModeName() throws RemoteException;

    int getProgress() throws RemoteException;

    String getProgressText() throws RemoteException;

    String getStatusText() throws RemoteException;

    int getProgressValue() throws RemoteException;

    /** downloadMode is the name of a splash screen download mode. */
    void startDownload(String downloadMode) throws RemoteException;

    void stopDownloadFromBinder(boolean isLogout) throws RemoteException;

    boolean canDownload(String downloadMode) throws RemoteException;

    void setFlag(boolean flag) throws RemoteException;

    boolean isReady() throws RemoteException;

    /** Base of the service's binder. */
    abstract class Stub extends Binder implements CacheServiceBinder {

        protected Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /** The service behind binder, which must come from this process. */
        public static CacheServiceBinder asInterface(final IBinder binder) {
            if (binder == null) {
                return null;
            }
            final IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof CacheServiceBinder) {
                return (CacheServiceBinder) local;
            }
            throw new IllegalArgumentException("The cache service must run in the application process");
        }
    }

    /** The binder lookup under the name the connection uses. */
    abstract class CacheServiceStub extends Stub {

        public static CacheServiceBinder asInterface(final IBinder binder) {
            return Stub.asInterface(binder);
        }
    }
}
