package com.talrerel.quadenix.core.model.objects.runtime;

import com.talrerel.quadenix.core.model.interfaces.Tag;

import java.io.Serializable;
import java.util.Objects;

/** A tag the user puts on projects, in one of the project tag categories; -1 until stored. */
public class LocalTag implements Tag, Serializable, Comparable<LocalTag> {
    /** The categories of project tags, with the value stored for each. */
    public enum ProjectTagCategory {
        CUSTOM("custom"),
        CUSTOMER_NAME("customer_name"),
        USER_LOGIN("user_login");

        public final String dbValue;

        ProjectTagCategory(final String dbValue) {
            this.dbValue = dbValue;
        }
    }

    private long id;
    private final String name;
    private final String category;

    public LocalTag(final String name, final String category) {
        this(-1L, name, category);
    }

    public LocalTag(final long id, final String name, final String category) {
        this.id = id;
        this.name = name;
        this.category = category;
    }

    @Override
    public long id() { return id; }

    public void setId(final long id) { this.id = id; }

    @Override
    public String name() { return name; }

    /** The dbValue of the tag's category. */
    public String category() { return category; }

    /** Tags are the same when their name and category are, whatever their ids. */
    @Override
    public boolean equals(final Object o) {
        if (!(o instanceof LocalTag)) {
            return false;
        }
        final LocalTag other = (LocalTag) o;
        return Objects.equals(name, other.name) && Objects.equals(category, other.category);
    }

    @Override
    public int hashCode() { return Objects.hash(name, category); }

    @Override
    public int compareTo(final LocalTag other) {
        return name.compareToIgnoreCase(other.name);
    }

    @Override
    public String toString() { return name; }
}
