/*
 * Wraps one Configuration as the 3D room environment. The room counts as empty whenever the
 * configuration cannot be displayed, and as visible only when it also has a positive instance id.
 * mainPhoto resolves the first furniture photo of that configuration to a path or URL through the
 * model's file service.
 */
package com.talrerel.quadenix.core.model.objects.runtime.environments;

import com.talrerel.quadenix.core.model.application.Model;
import com.talrerel.quadenix.core.model.objects.runtime.Configuration;
import com.talrerel.quadenix.core.model.objects.server.Photo;

import java.util.List;

import app.util.DateUtils;

public class Room implements EnvironmentInterface<Room> {

    /**
     * Created once and never replaced; setConfiguration and copyIn move data by copying rather
     * than by swapping the instance.
     */
    private final Configuration configuration;

    public Room() {
        configuration = new Configuration();
    }

    @Override
    public int environmentHashCode() {
        // An undisplayable configuration hashes to 0, whatever else it holds.
        if (isEmpty()) {
            return 0;
        }
        int result = 0;
        result = DateUtils.combineHash(result, configuration);
        return DateUtils.combineHash(result, configuration);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        return environmentEquals((Room) o);
    }

    @Override
    public String mainPhoto() {
        if (!configuration.canBeDisplayed()) {
            return null;
        }
        List<Photo> photos = configuration.furniture().photos();
        if (!photos.isEmpty()) {
            return Model.files().filePathOrUrl(photos.get(0).asDocument());
        }
        return null;
    }

    @Override
    public int compareTo(Room o) {
        return DateUtils.compareNullable(configuration, o.configuration);
    }

    @Override
    public void copyIn(Room o) {
        configuration.copyIn(o.configuration);
    }

    @Override
    public boolean environmentEquals(Room room) {
        if (!DateUtils.equalsNullable(configuration, room.configuration)) {
            return false;
        }
        return true;
    }

    @Override
    public void clear() {
        configuration.clearAll();
    }

    public Configuration configuration() {
        return configuration;
    }

    /**
     * Example: with a displayable configuration whose instance id is 12, configurationIfMatch(12)
     * returns it. Passing 13, or a configuration whose instance id is 0, gives null.
     */
    public Configuration configurationIfMatch(long configurationId) {
        return matches(configurationId) ? configuration : null;
    }

    @Override
    public int hashCode() {
        return environmentHashCode();
    }

    @Override
    public boolean isEmpty() {
        return !configuration.canBeDisplayed();
    }

    public boolean isVisible() {
        return !isEmpty() && configuration.instanceId() > 0;
    }

    public boolean matches(long instanceId) {
        return isVisible() && configuration.instanceId() == instanceId;
    }

    @Override
    public void prepareForCreation(boolean createDuplicateFiles) {
        removeAllIds();
    }

    @Override
    public void removeAllIds() {
        // Only the id is reset to -1, and this is all that prepareForCreation does for a room.
        configuration.setId(-1L);
    }

    public void setConfiguration(Configuration configuration) {
        // The argument is the source: its data is copied into this room's own configuration, which
        // stays the same object.
        configuration.copyIn(this.configuration);
    }
}
