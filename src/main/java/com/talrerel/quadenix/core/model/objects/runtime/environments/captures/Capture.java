package com.talrerel.quadenix.core.model.objects.runtime.environments.captures;

/** A photo the configuration is shown over (a server, user or white page capture). */
public interface Capture {
    long id();

    /** The local path of the photo to show, or null when it is not available. */
    String photoToDisplay();
}
