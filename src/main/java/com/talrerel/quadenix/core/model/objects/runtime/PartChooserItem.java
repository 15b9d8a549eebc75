package com.talrerel.quadenix.core.model.objects.runtime;

import com.talrerel.quadenix.core.model.objects.server.BasePart;
import com.talrerel.quadenix.core.model.objects.server.Photo;
import com.talrerel.quadenix.core.model.objects.server.Theme;

import java.io.Serializable;
import java.util.Objects;

/**
 * An entry of the part chooser: a part of a chooser section, a theme, or the header of a section's
 * category.
 */
public class PartChooserItem implements Serializable, Comparable<PartChooserItem> {
    public enum PartChooserItemType {
        HEADER,
        PART_ITEM,
        THEME_ITEM
    }

    private final PartChooserItemType type;
    private final long sectionNumber;
    private final BasePart<?, ?> part;
    private final Theme theme;
    private final String name;

    /** A theme; a null theme stands for "no theme". */
    public PartChooserItem(final Theme theme) {
        this(PartChooserItemType.THEME_ITEM, -1, null, theme, theme == null ? null : theme.name());
    }

    public PartChooserItem(final long sectionNumber, final BasePart<?, ?> part) {
        this(PartChooserItemType.PART_ITEM, sectionNumber, part, null, part.name());
    }

    /** The header of a category in a section. */
    public PartChooserItem(final int sectionNumber, final String name) {
        this(PartChooserItemType.HEADER, sectionNumber, null, null, name);
    }

    private PartChooserItem(final PartChooserItemType type, final long sectionNumber, final BasePart<?, ?> part,
                            final Theme theme, final String name) {
        this.type = type;
        this.sectionNumber = sectionNumber;
        this.part = part;
        this.theme = theme;
        this.name = name;
    }

    public PartChooserItemType type() { return type; }

    /** The section the item is in; -1 for themes. */
    public long sectionNumber() { return sectionNumber; }

    /** Null unless a part item. */
    public BasePart<?, ?> part() { return part; }

    /** Null unless a theme item. */
    public Theme theme() { return theme; }

    public String name() { return name; }

    /** The url of the part's or the theme's photo; null for headers, "no theme" and items without photo. */
    public String photo() {
        final Photo photo = part != null ? part.photo() : theme != null ? theme.photo() : null;
        return photo == null ? null : photo.url();
    }

    public boolean isPhotoMirrorNeeded() { return part != null && part.isPhotoMirrorNeeded(); }

    /**
     * By section, then headers before parts before themes; parts and themes in their own order
     * (the catalog's sorting), then by name.
     */
    @Override
    public int compareTo(final PartChooserItem other) {
        int result = Long.compare(sectionNumber, other.sectionNumber);
        if (result == 0) {
            result = type.compareTo(other.type);
        }
        if (result == 0 && part != null && other.part != null) {
            result = part.compareTo(other.part);
        }
        if (result == 0 && theme != null && other.theme != null) {
            result = theme.compareTo(other.theme);
        }
        if (result == 0 && (theme == null) != (other.theme == null)) {
            // "No theme" first.
            result = theme == null ? -1 : 1;
        }
        if (result == 0) {
            result = name == null ? (other.name == null ? 0 : -1) : other.name == null ? 1 : name.compareTo(other.name);
        }
        return result;
    }

    /** The header of the category the item is listed under; null when none. */
    private PartChooserItem sectionHeader;

    public PartChooserItem sectionHeader() { return sectionHeader; }

    public void setSectionHeader(final PartChooserItem sectionHeader) { this.sectionHeader = sectionHeader; }

    @Override
    public boolean equals(final Object o) {
        if (!(o instanceof PartChooserItem)) {
            return false;
        }
        final PartChooserItem other = (PartChooserItem) o;
        return type == other.type && sectionNumber == other.sectionNumber && Objects.equals(part, other.part)
                && Objects.equals(theme, other.theme) && Objects.equals(name, other.name);
    }

    @Override
    public int hashCode() { return Objects.hash(type, sectionNumber, part, theme, name); }

    @Override
    public String toString() { return type + " " + name; }
}
