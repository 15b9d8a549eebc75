package com.talrerel.quadenix.core.model.configuration;

import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d;

/** The settings built into this version of the application. */
public final class VersionConfiguration {
    private VersionConfiguration() {
    }

    /** The 3D mode the application starts in, until the user picks one: the server's. */
    public static Mode3d VISUALIZATION_MODE = Mode3d.SERVER_DEFAULT;
}
