package com.talrerel.quadenix.core.model.objects.runtime;

/** A file of the server, as downloads know it: its id, its url and when it last changed. */
public interface AbstractDocument {
    long serverId();

    String url();

    long modifiedDate();
}
