/*
 * Holds at most one WhitePageCapture as the white-page environment, and treats it as empty when it
 * is null or has no photo to display. capture() hides such a capture by returning null, while
 * copyIn, compareTo and equality still use the raw field. mainPhoto turns the capture's display
 * photo into a path through ExceptionUtils.displayPath. merge copies an incoming capture with the
 * same id into the held one, and prepareForCreation can swap in a duplicate with new files.
 */
package com.talrerel.quadenix.core.model.objects.runtime.environments;

import com.talrerel.quadenix.core.model.objects.runtime.environments.captures.WhitePageCapture;

import coroutines.ExceptionUtils;

import app.util.DateUtils;

public class WhitePageCaptures implements EnvironmentInterface<WhitePageCaptures> {

    private WhitePageCapture capture;

    public WhitePageCaptures() {}

    public WhitePageCapture capture() {
        if (isEmpty()) {
            return null;
        }
        return capture;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        return environmentEquals((WhitePageCaptures) o);
    }

    @Override
    public String mainPhoto() {
        if (isEmpty()) {
            return null;
        }
        final String mainPhoto = capture.photoToDisplay();
        if (mainPhoto != null) {
            return ExceptionUtils.displayPath(mainPhoto);
        }
        return null;
    }

    public void merge(final WhitePageCapture newOne) {
        if (newOne != null && capture != null) {
            if (capture.id() == newOne.id()) {
                // Only the held capture changes, receiving the new one's data; with different ids
                // nothing happens.
                newOne.copyIn(capture);
            }
        }
    }

    @Override
    public void prepareForCreation(boolean createDuplicateFiles) {
        removeAllIds();
        if (createDuplicateFiles) {
            WhitePageCapture duplicate = null;
            if (capture != null) {
                duplicate = new WhitePageCapture();
                capture.copyInWithNewFiles(duplicate);
            }
            // A null capture stays null. Otherwise the held capture is replaced by the fresh
            // duplicate, made after its id was already reset.
            capture = duplicate;
        }
    }

    @Override
    public void removeAllIds() {
        if (capture != null) {
            capture.setId(-1L);
        }
    }

    @Override
    public int compareTo(final WhitePageCaptures o) {
        return DateUtils.compareNullable(capture, o.capture);
    }

    @Override
    public void copyIn(final WhitePageCaptures o) {
        o.clear();
        if (capture != null) {
            // The target receives a copy, unlike ServerCaptures, which shares its reference.
            o.capture = capture.copy();
        } else {
            o.capture = null;
        }
    }

    @Override
    public boolean environmentEquals(WhitePageCaptures o) {
        return DateUtils.equalsNullable(capture, o.capture);
    }

    @Override
    public void clear() {
        capture = null;
    }

    @Override
    public int environmentHashCode() {
        return DateUtils.combineHash(0, capture);
    }

    @Override
    public int hashCode() {
        return environmentHashCode();
    }

    @Override
    public boolean isEmpty() {
        return capture == null || capture.photoToDisplay() == null;
    }

    public void set(final WhitePageCapture capture) {
        this.capture = capture;
    }
}
