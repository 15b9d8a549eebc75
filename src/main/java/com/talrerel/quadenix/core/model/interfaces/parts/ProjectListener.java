package com.talrerel.quadenix.core.model.interfaces.parts;

import com.talrerel.quadenix.core.model.objects.runtime.Configuration;
import com.talrerel.quadenix.core.model.objects.server.Accessory;

/** Told of the changes of a project's configurations. */
public interface ProjectListener {
    void onAccessoryAdded(Configuration configuration, Accessory accessory);

    /** The replacement is the accessory put in the removed one's place, if any. */
    void onAccessoryRemoved(Configuration configuration, Accessory accessory, Accessory replacement);

    void onConfigurationRemoved(Configuration configuration);
}
