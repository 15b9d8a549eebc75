/*
 * Keeps the user-capture environment as a HashSet of UserCapture, so membership follows their
 * equals and hashCode. "First" means first in iteration order, which a HashSet does not fix.
 * Emptiness, mainPhoto and compareTo look only at that first element, while equality and hashing
 * use the whole set. merge updates existing captures from incoming ones by id, and
 * prepareForCreation can replace every element with a duplicate that has new files.
 */
package com.talrerel.quadenix.core.model.objects.runtime.environments;

import com.google.common.collect.Lists;
import com.talrerel.quadenix.core.model.objects.runtime.environments.captures.BaseCapture;
import com.talrerel.quadenix.core.model.objects.runtime.environments.captures.UserCapture;

import coroutines.ExceptionUtils;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import app.util.DateUtils;

public class UserCaptures implements EnvironmentInterface<UserCaptures> {

    private final Set<UserCapture> captures;

    public UserCaptures() {
        captures = new HashSet<>();
    }

    /**
     * Walks the iterator index+1 times. For index 2 over five elements, the counter goes 2, 1, 0
     * and stops at -1 after the third element. An index past the end returns the last element
     * reached, and a negative index returns null.
     */
    private UserCapture get(final int index) {
        if (captures.isEmpty()) {
            return null;
        }
        UserCapture current = null;
        final Iterator<UserCapture> iterator = captures.iterator();
        int counter = index;
        while (iterator.hasNext() && counter >= 0) {
            current = iterator.next();
            counter--;
        }
        return current;
    }

    public void add(UserCapture userCapture) {
        add(Lists.newArrayList(userCapture));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        return environmentEquals((UserCaptures) o);
    }

    @Override
    public String mainPhoto() {
        if (isEmpty()) {
            return null;
        }
        final UserCapture first = captures.iterator().next();
        final String mainPhoto = first.photoToDisplay();
        if (mainPhoto != null) {
            return ExceptionUtils.displayPath(mainPhoto);
        }
        return null;
    }

    /**
     * Each incoming capture whose id matches an existing one has its data copied into that
     * existing element; incoming captures with no match are not added.
     */
    public void merge(Set<UserCapture> merges) {
        for (final UserCapture newOne : merges) {
            for (final UserCapture oldOne : captures) {
                if (oldOne.id() == newOne.id()) {
                    newOne.copyIn(oldOne);
                }
            }
        }
    }

    @Override
    public void prepareForCreation(boolean createDuplicateFiles) {
        removeAllIds();
        if (createDuplicateFiles) {
            // Built in a separate set and swapped in afterwards, so the loop never modifies
            // captures while iterating over it.
            final Set<UserCapture> duplicates = new HashSet<>();
            for (final UserCapture duplicate : captures) {
                final UserCapture userCapture = new UserCapture();
                duplicate.copyInWithNewFiles(userCapture);
                duplicates.add(userCapture);
            }
            captures.clear();
            captures.addAll(duplicates);
        }
    }

    @Override
    public void removeAllIds() {
        for (final UserCapture capture : captures) {
            capture.setId(-1L);
            // Every capture must have a non-null mask here, since the mask's id is reset as well.
            capture.mask().setId(-1L);
        }
    }

    public void add(final Collection<UserCapture> userCaptures) {
        captures.addAll(userCaptures);
    }

    @Override
    public int compareTo(final UserCaptures o) {
        // An empty set sorts before a non-empty one. Two non-empty sets compare only their first
        // iterated captures.
        if (captures.isEmpty()) {
            if (o.captures.isEmpty()) {
                return 0;
            }
            return -1;
        } else {
            if (o.captures.isEmpty()) {
                return 1;
            }
            return ((BaseCapture) captures.iterator().next())
                    .compareTo(o.captures.iterator().next());
        }
    }

    @Override
    public void copyIn(final UserCaptures o) {
        o.clear();
        for (final UserCapture userCapture : captures) {
            o.add(userCapture.copy());
        }
    }

    @Override
    public boolean environmentEquals(
            UserCaptures o) {
        return captures.equals(o.captures);
    }

    public Set<UserCapture> all() {
        return captures;
    }

    @Override
    public void clear() {
        captures.clear();
    }

    @Override
    public int environmentHashCode() {
        return DateUtils.combineHash(0, captures);
    }

    public UserCapture first() {
        return get(0);
    }

    @Override
    public int hashCode() {
        return environmentHashCode();
    }

    @Override
    public boolean isEmpty() {
        // A set whose first capture has no photo to display counts as empty, even if other
        // captures have one.
        return captures.isEmpty() || first().photoToDisplay() == null;
    }
}
