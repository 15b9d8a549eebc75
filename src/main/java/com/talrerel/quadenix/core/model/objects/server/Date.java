package com.talrerel.quadenix.core.model.objects.server;

import java.io.Serializable;

/**
 * A date of the server (a timestamp), as the cache records when its tables were refreshed. The
 * server's current date is kept once read, until cleared.
 */
public class Date implements Serializable {
    private static Date cachedDate;

    /** The timestamp. */
    public final long date;

    public Date(final long date) {
        this.date = date;
    }

    /** Now, by the device's clock. */
    public Date() {
        this(System.currentTimeMillis());
    }

    public long getDate() {
        return date;
    }

    /** Keeps the server's current date; null forgets it. */
    public static synchronized void cacheDate(final Date date) {
        cachedDate = date;
    }

    /** The server's date kept, or null. */
    public static synchronized Date cachedDate() {
        return cachedDate;
    }

    public static synchronized void clearCache() {
        cachedDate = null;
    }

    @Override
    public boolean equals(final Object o) {
        return o instanceof Date && ((Date) o).date == date;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(date);
    }

    @Override
    public String toString() {
        return String.valueOf(date);
    }
}
