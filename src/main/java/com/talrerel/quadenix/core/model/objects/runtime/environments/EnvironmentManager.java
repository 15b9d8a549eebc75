/*
 * Holds one instance each of the room, server-capture, user-capture, white-page-capture and
 * white-page-draft environments, and uses environmentType to pick which one is current. Most
 * interface methods (isEmpty, mainPhoto, removeAllIds, prepareForCreation) go through
 * currentEnvironment and act on that one environment only, treating NONE as empty. Equality,
 * hashing and ordering look first at the type and then only at the current environment, so
 * leftover contents of the others do not count. copyIn follows the convention used by every
 * environment here: the receiver is the source and the argument is the target.
 */
package com.talrerel.quadenix.core.model.objects.runtime.environments;

import app.util.DateUtils;

import com.talrerel.quadenix.core.model.enums.project.EnvironmentType;
import com.talrerel.quadenix.core.model.objects.runtime.environments.captures.BaseCapture;
import com.talrerel.quadenix.core.model.objects.runtime.environments.captures.Capture;
import com.talrerel.quadenix.core.model.objects.runtime.environments.drafts.WhitePageDraft;

/** Should handle the various environments (3D room, user captures, server captures). */
public class EnvironmentManager implements EnvironmentInterface<EnvironmentManager> {

    /**
     * Created once in the constructor and never replaced; switching type keeps the contents of the
     * other environments until clear or prepareForCreation empties them.
     */
    private final Room room;
    private final ServerCaptures serverCaptures;
    private final UserCaptures userCaptures;
    private final WhitePageCaptures whitePageCaptures;
    private final WhitePageDraft whitePageDraft;

    /**
     * Public and also set through setType; changing it clears nothing, so the newly selected
     * environment shows whatever it held before.
     */
    public EnvironmentType environmentType;

    public EnvironmentManager() {
        room = new Room();
        serverCaptures = new ServerCaptures();
        userCaptures = new UserCaptures();
        whitePageCaptures = new WhitePageCaptures();
        whitePageDraft = new WhitePageDraft();
        environmentType = EnvironmentType.NONE;
    }

    /**
     * Maps the current type to its environment object; NONE gives null, so every caller checks for
     * null before delegating.
     */
    private EnvironmentInterface<?> currentEnvironment() {
        switch (type()) {
            case ROOM_3D:
                return room;
            case SERVER_CAPTURE:
                return serverCaptures;
            case USER_CAPTURE:
                return userCaptures;
            case WHITEPAGE_CAPTURE:
                return whitePageCaptures;
            case WHITEPAGE_DRAFT:
                return whitePageDraft;
            case NONE:
                return null;
            default:
                // Only reached for a type constant not named above.
                throw new IllegalArgumentException(
                        "Unsupported environment type : " + type());
        }
    }

    @Override
    public void clear() {
        room.clear();
        serverCaptures.clear();
        userCaptures.clear();
        whitePageCaptures.clear();
        whitePageDraft.clear();
        environmentType = EnvironmentType.NONE;
    }

    /**
     * Only user and white-page captures give a base capture. For user captures it is the first
     * element in set iteration order. For white-page captures it is null when the capture has no
     * photo to display.
     */
    public final BaseCapture currentBaseCapture() {
        switch (type()) {
            case USER_CAPTURE:
                return userCaptures().first();
            case WHITEPAGE_CAPTURE:
                return whitePageCaptures().capture();
            case NONE:
            case SERVER_CAPTURE:
            case ROOM_3D:
            case WHITEPAGE_DRAFT:
            default:
                return null;
        }
    }

    /**
     * Unlike currentBaseCapture, the server-capture case returns a capture here, even when that
     * capture has no photo. The white-page capture is null in that case.
     */
    public final Capture currentCapture() {
        switch (type()) {
            case SERVER_CAPTURE:
                return serverCaptures.capture();
            case USER_CAPTURE:
                return userCaptures.first();
            case WHITEPAGE_CAPTURE:
                return whitePageCaptures.capture();
            case NONE:
            case ROOM_3D:
            case WHITEPAGE_DRAFT:
            default:
                return null;
        }
    }

    @Override
    public int environmentHashCode() {
        // Starts from the type alone, so a NONE manager hashes to the type's hash combined with
        // zero. The switch then mixes in only the current environment, so contents of inactive
        // environments never affect the hash.
        int result = 0;
        result = DateUtils.combineHash(result, environmentType);
        switch (environmentType) {
            case ROOM_3D:
                // The room is passed as an object here; its hashCode delegates to its
                // environmentHashCode.
                result = DateUtils.combineHash(result, room);
                break;
            case SERVER_CAPTURE:
                result = DateUtils.combineHash(result, serverCaptures.environmentHashCode());
                break;
            case USER_CAPTURE:
                result = DateUtils.combineHash(result, userCaptures.environmentHashCode());
                break;
            case WHITEPAGE_CAPTURE:
                result = DateUtils.combineHash(result, whitePageCaptures.environmentHashCode());
                break;
            case WHITEPAGE_DRAFT:
                result = DateUtils.combineHash(result, whitePageDraft.environmentHashCode());
                break;
            case NONE:
            default:
                break;
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        return environmentEquals((EnvironmentManager) o);
    }

    @Override
    public boolean isEmpty() {
        final EnvironmentInterface<?> current = currentEnvironment();
        // No current environment (type NONE) counts as empty.
        return current == null || current.isEmpty();
    }

    @Override
    public final String mainPhoto() {
        final EnvironmentInterface<?> current = currentEnvironment();
        return current != null ? current.mainPhoto() : null;
    }

    @Override
    public void prepareForCreation(final boolean createDuplicateFiles) {
        // Empties every environment that is not current, so only the selected one carries data
        // into creation. The order of these clears does not matter, since each touches one
        // environment.
        if (environmentType != EnvironmentType.ROOM_3D) {
            room.clear();
        }
        if (environmentType != EnvironmentType.SERVER_CAPTURE) {
            serverCaptures.clear();
        }
        if (environmentType != EnvironmentType.USER_CAPTURE) {
            userCaptures.clear();
        }
        if (environmentType != EnvironmentType.WHITEPAGE_CAPTURE) {
            whitePageCaptures.clear();
        }
        if (environmentType != EnvironmentType.WHITEPAGE_DRAFT) {
            whitePageDraft.clear();
        }
        // The current environment then drops its ids. For user and white-page captures it may also
        // swap in duplicates with new files when createDuplicateFiles is true.
        final EnvironmentInterface<?> current = currentEnvironment();
        if (current != null) {
            current.prepareForCreation(createDuplicateFiles);
        }
    }

    @Override
    public void removeAllIds() {
        final EnvironmentInterface<?> current = currentEnvironment();
        if (current != null) {
            current.removeAllIds();
        }
    }

    @Override
    public int compareTo(EnvironmentManager o) {
        if (environmentType != o.environmentType) {
            return DateUtils.compareNullable(environmentType, o.environmentType);
        }
        switch (environmentType) {
            case ROOM_3D:
                return DateUtils.compareNullable(room, o.room);
            case SERVER_CAPTURE:
                return serverCaptures.compareTo(o.serverCaptures);
            case USER_CAPTURE:
                return userCaptures.compareTo(o.userCaptures);
            case WHITEPAGE_CAPTURE:
                return whitePageCaptures.compareTo(o.whitePageCaptures);
            case WHITEPAGE_DRAFT:
                return whitePageDraft.compareTo(o.whitePageDraft);
            case NONE:
            default:
        }
        return 0;
    }

    @Override
    public void copyIn(EnvironmentManager o) {
        // Copies into the argument: it is cleared and given this type, then all five environments
        // are copied, inactive ones included. The target therefore mirrors this whole manager, not
        // just its current environment.
        o.clear();
        o.setType(environmentType);
        room.copyIn(o.room);
        serverCaptures.copyIn(o.serverCaptures);
        userCaptures.copyIn(o.userCaptures);
        whitePageCaptures.copyIn(o.whitePageCaptures);
        whitePageDraft.copyIn(o.whitePageDraft);
    }

    @Override
    public boolean environmentEquals(EnvironmentManager other) {
        // Inactive environments are ignored. ROOM_3D and SERVER_CAPTURE go through equals, which
        // in those classes calls environmentEquals after a class check.
        if (environmentType != other.environmentType) {
            return false;
        }
        switch (environmentType) {
            case NONE:
                break;
            case ROOM_3D:
                if (!room.equals(other.room)) {
                    return false;
                }
                break;
            case SERVER_CAPTURE:
                if (!serverCaptures.equals(other.serverCaptures)) {
                    return false;
                }
                break;
            case USER_CAPTURE:
                if (!userCaptures.environmentEquals(other.userCaptures)) {
                    return false;
                }
                break;
            case WHITEPAGE_CAPTURE:
                if (!whitePageCaptures.environmentEquals(other.whitePageCaptures)) {
                    return false;
                }
                break;
            case WHITEPAGE_DRAFT:
                if (!whitePageDraft.environmentEquals(other.whitePageDraft)) {
                    return false;
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Same value as environmentHashCode; equals likewise delegates to environmentEquals.
        return environmentHashCode();
    }

    public final Room room() {
        return room;
    }

    public final ServerCaptures serverCaptures() {
        return serverCaptures;
    }

    public final void setType(EnvironmentType type) {
        environmentType = type;
    }

    public final EnvironmentType type() {
        return environmentType;
    }

    public final UserCaptures userCaptures() {
        return userCaptures;
    }

    public final WhitePageCaptures whitePageCaptures() {
        return whitePageCaptures;
    }

    public final WhitePageDraft whitePageDraft() {
        return whitePageDraft;
    }
}
