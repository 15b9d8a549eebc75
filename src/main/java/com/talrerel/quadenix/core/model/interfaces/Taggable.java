package com.talrerel.quadenix.core.model.interfaces;

import java.util.Collection;

/** An item tags are put on. */
public interface Taggable<TAG extends Tag> {
    /** Kinds of taggable items. */
    enum TaggableType {
        FURNITURE("furniture"),
        ACCESSORY("accessory"),
        SHADE("shade"),
        PROJECT("project");

        /** Value stored in the tag link tables. */
        public final String dbValue;

        TaggableType(final String dbValue) {
            this.dbValue = dbValue;
        }
    }

    TaggableType taggableType();

    long id();

    Collection<TAG> tags();
}
