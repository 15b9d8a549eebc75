package com.talrerel.quadenix.core.model.interfaces;

import java.util.Collection;

/** An item tags are put on. */
public interface Taggable<TAG extends Tag> {
    /** Kinds of taggable items. */
    enum TaggableType {
        FURNITURE,
        ACCESSORY,
        SHADE,
        PROJECT
    }

    TaggableType taggableType();

    Collection<TAG> tags();
}
