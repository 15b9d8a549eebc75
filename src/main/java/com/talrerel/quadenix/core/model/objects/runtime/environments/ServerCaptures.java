/*
 * Holds at most one ServerCapture as the server-capture environment. It is empty when no capture
 * is set or the capture has no photo, and mainPhoto delegates to the capture.
 */
package com.talrerel.quadenix.core.model.objects.runtime.environments;

import com.talrerel.quadenix.core.model.objects.server.ServerCapture;

import app.util.DateUtils;

public class ServerCaptures implements EnvironmentInterface<ServerCaptures> {

    private ServerCapture serverCapture;

    public ServerCaptures() {}

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        return environmentEquals((ServerCaptures) o);
    }

    @Override
    public String mainPhoto() {
        if (isEmpty()) {
            return null;
        }
        return serverCapture.mainPhoto();
    }

    @Override
    public int compareTo(final ServerCaptures o) {
        return DateUtils.compareNullable(serverCapture, o.serverCapture);
    }

    @Override
    public void copyIn(final ServerCaptures o) {
        o.clear();
        // The target is given the same ServerCapture reference, not a copy, so both holders share
        // one object.
        o.serverCapture = serverCapture;
    }

    @Override
    public boolean environmentEquals(ServerCaptures o) {
        return DateUtils.equalsNullable(serverCapture, o.serverCapture);
    }

    public ServerCapture capture() {
        return serverCapture;
    }

    @Override
    public void clear() {
        serverCapture = null;
    }

    @Override
    public int environmentHashCode() {
        // A null capture combines with 0. The hash does not use isEmpty, so a capture without a
        // photo still contributes its own hash.
        return DateUtils.combineHash(0, serverCapture);
    }

    @Override
    public int hashCode() {
        return environmentHashCode();
    }

    @Override
    public boolean isEmpty() {
        return serverCapture == null || serverCapture.photo() == null;
    }

    @Override
    public void prepareForCreation(final boolean createDuplicateFiles) {
        // removeAllIds does nothing here, so preparing a server capture leaves it unchanged and
        // ignores createDuplicateFiles.
        removeAllIds();
    }

    @Override
    public void removeAllIds() {
        // nothing
    }

    public void set(final ServerCapture serverCapture) {
        this.serverCapture = serverCapture;
    }
}
