package app.bridge;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The calls that the cache service answers for its clients (the splash screen's connection).
 * The service runs in the app's own process, so a client gets the service's own object back
 * from the binder it is handed ({@link Stub#asInterface}).
 */
public interface CacheServiceBinder extends IInterface {

    void registerCallback(CacheServiceCallback callback) throws RemoteException;

    void unregisterCallback(CacheServiceCallback callback) throws RemoteException;

    boolean hasActiveDownload() throws RemoteException;

    boolean isSynchronizing() throws RemoteException;

    boolean isLogoutPending() throws RemoteException;

    void logout(boolean silent) throws RemoteException;

    boolean hasStatusText() throws RemoteException;

    /** The running download's mode name; empty while not synchronizing. */
    String getDownloadModeName() throws RemoteException;

    int getProgress() throws RemoteException;

    String getProgressText() throws RemoteException;

    String getStatusText() throws RemoteException;

    int getProgressValue() throws RemoteException;

    /** Starts a download in the mode of that name (a SplashscreenDownloadMode). */
    void startDownload(String downloadMode) throws RemoteException;

    void stopDownloadFromBinder(boolean isLogout) throws RemoteException;

    boolean canDownload(String downloadMode) throws RemoteException;

    /** The service side: the binder that the service returns from onBind. */
    abstract class Stub extends Binder implements CacheServiceBinder {
        private static final String DESCRIPTOR = "app.bridge.CacheServiceBinder";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /** The service's object behind the binder that a client's connection receives. */
        public static CacheServiceBinder asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            return (CacheServiceBinder) binder.queryLocalInterface(DESCRIPTOR);
        }
    }
}
