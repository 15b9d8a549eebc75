package com.talrerel.quadenix.core.model.interfaces;

/** A tag put on a taggable item. */
public interface Tag {
    long id();

    String name();
}
