package com.talrerel.quadenix.core.model.objects.runtime.environments;

/**
 * What a project is shown in (a room, server, user or white page captures): each kind compares,
 * copies and hashes itself with others of its kind, and gets its files ready for a new project.
 */
public interface EnvironmentInterface<T extends EnvironmentInterface<T>> extends Comparable<T> {
    void clear();

    boolean isEmpty();

    String mainPhoto();

    void copyIn(T other);

    boolean environmentEquals(T other);

    int environmentHashCode();

    /** Readies the environment for a project being created, duplicating its files when asked. */
    void prepareForCreation(boolean createDuplicateFiles);

    /** Forgets the stored ids, so the environment is saved as new. */
    void removeAllIds();
}
