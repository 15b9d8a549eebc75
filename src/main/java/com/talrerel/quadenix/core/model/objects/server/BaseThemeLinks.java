package com.talrerel.quadenix.core.model.objects.server;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/** A link of a theme: the item (shade or accessory) it puts on one target (zone or location). */
public abstract class BaseThemeLinks implements Serializable {
    private final long id;
    private final long themeId;
    private final long targetId;
    private final long itemId;
    private final String itemReference;
    private final String itemFamily;

    protected BaseThemeLinks(final long id, final long themeId, final long targetId, final long itemId,
                             final String itemReference, final String itemFamily) {
        this.id = id;
        this.themeId = themeId;
        this.targetId = targetId;
        this.itemId = itemId;
        this.itemReference = itemReference;
        this.itemFamily = itemFamily;
    }

    public long id() { return id; }

    public long themeId() { return themeId; }

    /** The zone or location the item goes on. */
    public long targetId() { return targetId; }

    /** The shade or accessory. */
    public long itemId() { return itemId; }

    public String itemReference() { return itemReference; }

    /** Null when the item has no family. */
    public String itemFamily() { return itemFamily; }

    /** The categories of the item. */
    public List<String> itemCategories() { return Collections.emptyList(); }
}
