/*
 * Wraps a Document as a video entry, and every accessor reads straight through to that document.
 * Identity in equals and hashCode follows the document's dbId. Natural ordering follows position
 * and then url.
 */
package com.talrerel.quadenix.core.model.objects.server;

import java.io.Serializable;

import app.util.DateUtils;

public final class VideoFile implements Serializable, Comparable<VideoFile> {

    private final Document baseDocument;

    public VideoFile(final Document baseDocument) {
        this.baseDocument = baseDocument;
    }

    @Override
    public boolean equals(final Object o) {
        // Only an exact VideoFile can be equal. Two videos are equal when their documents' dbIds
        // match under DateUtils.equalsNullable, whatever their positions or urls.
        if (o == null || o.getClass() != VideoFile.class) return false;
        if (o == this) return true;

        final VideoFile video = (VideoFile) o;
        return DateUtils.equalsNullable(baseDocument.dbId(), video.baseDocument.dbId());
    }

    @Override
    public int compareTo(final VideoFile o) {
        // A null argument sorts before this video.
        if (o == null) return 1;

        // The url is consulted only when positions tie and the urls differ. A null url sorts
        // before any non-null one. Example: positions 2 and 5 give -1 without reading urls, while
        // equal positions with urls "a" and "b" give the String comparison result, negative here.
        int result = Long.compare(position(), o.position());
        if (result == 0 && !DateUtils.equalsNullable(url(), o.url())) {
            if (url() == null) {
                result = -1;
            } else if (o.url() == null) {
                result = 1;
            } else {
                result = url().compareTo(o.url());
            }
        }
        return result;
    }

    public Document asDocument() {
        return baseDocument;
    }

    @Override
    public int hashCode() {
        // Hashes only the dbId, so objects equal under equals share a hash.
        return DateUtils.combineHash(0, baseDocument.dbId());
    }

    public int position() {
        return baseDocument.position();
    }

    @Override
    public String toString() {
        return baseDocument.toString();
    }

    public String url() {
        return baseDocument.url();
    }
}
