/*
 * Server-side tags whose name may carry a category before the first '/', as in "Color/Red".
 * ServerTag holds one tag and derives its category, display name and sorting name from that split.
 * ServerTags groups tags that share a category into one entry; the entry's sorting name is the
 * category and its position is the lowest member position. Both kinds supply simpleCompareTo and
 * hashCodeInternal, and ServerTagBase builds compareTo, equals and hashCode on them.
 */
package com.talrerel.quadenix.core.model.objects.server;

import app.model.loader.ModelHelpers;

import com.talrerel.quadenix.core.model.interfaces.Tag;

import java.util.ArrayList;
import java.util.List;

import app.util.DateUtils;

public class ServerTag extends ServerTagBase implements Tag {
    private final long id;
    private final String name;
    private final int position;

    public ServerTag(final long tagId,
                     final String tagName,
                     final Catalog tagCatalog,
                     final int tagPosition) {
        super(tagCatalog, ServerTagBase.ServerTagType.SIMPLE);
        id = tagId;
        name = tagName;
        position = tagPosition;
    }

    public String categoryOrName() {
        if (isCategorized()) {
            // Text before the first slash: "Color/Red" gives "Color" and "A/B/C" gives "A".
            return name.substring(0, name.indexOf('/'));
        }
        // An uncategorized tag returns its whole name, or an empty string when the name is null.
        return name == null ? "" : name;
    }

    public String displayableFullName() {
        if (isCategorized()) {
            // Every slash becomes " : ", so "A/B/C" is shown as "A : B : C".
            return name.replaceAll("/", " : ");
        } else {
            return name == null ? "" : name;
        }
    }

    public String nameWhenCategorized() {
        if (isCategorized()) {
            // Text after the first slash: "Color/Red" gives "Red", "A/B/C" gives "B/C" and
            // "Color/" gives an empty string.
            return name.substring(Math.min(name.indexOf('/') + 1, name.length()));
        } else {
            return name == null ? "" : name;
        }
    }

    @Override
    public int simpleCompareTo(final ServerTagBase other) {
        // A simple tag returns 1 against a grouped tag, and ServerTags returns -1 in the reverse
        // case, so the two kinds compare consistently in both directions.
        if (!other.getClass().equals(this.getClass())) {
            return 1;
        }
        // Compares names without their category, so "Color/Red" and "Size/Red" give 0 here and are
        // therefore equal under ServerTagBase.equals.
        return DateUtils.compareStrings(this.sortingName(), other.sortingName());
    }

    @Override
    public int hashCodeInternal() {
        // The hash depends on the id alone.
        return DateUtils.combineHash(0, id);
    }

    @Override
    public long id() {
        return id;
    }

    public boolean isCategorized() {
        return name != null && name.contains("/");
    }

    @Override
    public String name() {
        return name;
    }

    public int position() {
        return position;
    }

    @Override
    public String sortingFamily() {
        return "";
    }

    @Override
    public String sortingName() {
        return nameWhenCategorized();
    }

    @Override
    public int sortingPosition() {
        return position;
    }

    @Override
    public String toString() {
        // Categorized tags print only the part after the category.
        return this.isCategorized() ? nameWhenCategorized() : name();
    }

    static public class ServerTags extends ServerTagBase {
        private final String category;
        private final List<ServerTag> tags = new ArrayList<>();

        /**
         * The group's category comes from its first tag, and every later add must match it.
         */
        public ServerTags(final ServerTag tag) {
            super(tag.catalog(), ServerTagBase.ServerTagType.CATEGORIZED);
            category = tag.categoryOrName();
            tags.add(tag);
        }

        public final void add(final ServerTag tag) {
            // A tag from another category is rejected with IllegalArgumentException, leaving the
            // list unchanged.
            if (!tag.categoryOrName().equals(category)) {
                throw new IllegalArgumentException(
                        ModelHelpers.newBuilderFrom("Trying to add a tag with a different category ! Category is ")
                                .append(tag.categoryOrName())
                                .append(", should be : ")
                                .append(category)
                                .toString()
                );
            }
            tags.add(tag);
        }

        @Override
        public int hashCodeInternal() {
            // The hash covers the category and the current list contents, so adding a tag changes
            // it.
            return DateUtils.combineHash(DateUtils.combineHash(0, category),
                    tags);
        }

        @Override
        public int simpleCompareTo(final ServerTagBase other) {
            if (!other.getClass().equals(this.getClass())) {
                return -1;
            }
            return DateUtils.compareStrings(this.sortingName(), other.sortingName());
        }

        // Lowest position among the contained tags
        @Override
        public int sortingPosition() {
            // Integer.MIN_VALUE marks "nothing seen yet": positions 5, 2 and 7 give 2, and an
            // empty list returns Integer.MIN_VALUE.
            int ret = Integer.MIN_VALUE;
            for (final ServerTag tag : tags) {
                if (tag.position() < ret || ret == Integer.MIN_VALUE) {
                    ret = tag.position();
                }
            }
            return ret;
        }

        public final String category() {
            return category;
        }

        @Override
        public String sortingFamily() {
            return "";
        }

        @Override
        public String sortingName() {
            return category;
        }

        public final List<ServerTag> tags() {
            // Returns the live list, so changes made through it skip the category check in add.
            return tags;
        }
    }
}
