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

        /** Exact match on dbValue; an unknown or null value throws IllegalArgumentException. */
        public static TaggableType safeFromValue(String value) {
            for (TaggableType type : values()) {
                if (type.dbValue.equals(value)) {
                    return type;
                }
            }
            throw new IllegalArgumentException("Unknown taggable type : " + value);
        }
    }

    TaggableType taggableType();

    long id();

    Collection<TAG> tags();
}
