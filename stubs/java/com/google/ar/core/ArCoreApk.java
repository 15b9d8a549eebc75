// Stand-in for ARCore (com.google.ar.core): the device's ARCore support. By default it answers as
// a device without AR support; a test turns support on with setDeviceSupportsAr(true).
package com.google.ar.core;

import android.app.Activity;
import android.content.Context;

import com.google.ar.core.exceptions.UnavailableDeviceNotCompatibleException;
import com.google.ar.core.exceptions.UnavailableUserDeclinedInstallationException;

public class ArCoreApk {
    private static final ArCoreApk INSTANCE = new ArCoreApk();
    private static volatile boolean deviceSupportsAr;

    public static ArCoreApk getInstance() {
        return INSTANCE;
    }

    /** Test entry: whether the device supports AR (and has ARCore installed). */
    public static void setDeviceSupportsAr(boolean supported) {
        deviceSupportsAr = supported;
    }

    public static boolean deviceSupportsAr() {
        return deviceSupportsAr;
    }

    /**
     * Answers at once from the test flag, so it never gives UNKNOWN_CHECKING or
     * SUPPORTED_NOT_INSTALLED, as ARCore can.
     */
    public Availability checkAvailability(Context context) {
        return deviceSupportsAr ? Availability.SUPPORTED_INSTALLED : Availability.UNSUPPORTED_DEVICE_NOT_CAPABLE;
    }

    /**
     * Never starts an install: userRequestedInstall is ignored, and INSTALL_REQUESTED and the
     * declined-install exception never occur.
     */
    public InstallStatus requestInstall(Activity activity, boolean userRequestedInstall)
            throws UnavailableDeviceNotCompatibleException, UnavailableUserDeclinedInstallationException {
        if (!deviceSupportsAr) {
            throw new UnavailableDeviceNotCompatibleException("This device does not support AR");
        }
        return InstallStatus.INSTALLED;
    }

    public enum Availability {
        UNKNOWN_ERROR,
        UNKNOWN_CHECKING,
        UNKNOWN_TIMED_OUT,
        UNSUPPORTED_DEVICE_NOT_CAPABLE,
        SUPPORTED_NOT_INSTALLED,
        SUPPORTED_APK_TOO_OLD,
        SUPPORTED_INSTALLED;

        public boolean isTransient() {
            return this == UNKNOWN_CHECKING;
        }

        public boolean isUnknown() {
            return this == UNKNOWN_ERROR || this == UNKNOWN_CHECKING || this == UNKNOWN_TIMED_OUT;
        }

        public boolean isSupported() {
            return this == SUPPORTED_NOT_INSTALLED || this == SUPPORTED_APK_TOO_OLD || this == SUPPORTED_INSTALLED;
        }

        public boolean isUnsupported() {
            return this == UNSUPPORTED_DEVICE_NOT_CAPABLE;
        }
    }

    public enum InstallStatus {
        INSTALLED,
        INSTALL_REQUESTED
    }
}
