package com.talrerel.quadenix.core.model.interfaces.parts;

import com.talrerel.quadenix.core.model.objects.runtime.Configuration;
import com.talrerel.quadenix.core.model.objects.server.Accessory;

/** Told of the accessories added to and removed from a configuration. */
public interface ConfigurationListener {
    void onAccessoryAdded(Configuration configuration, Accessory accessory);

    /** deletedChildAccessory is a child accessory removed with the accessory, if any. */
    void onAccessoryRemoved(Configuration configuration, Accessory accessory, Accessory deletedChildAccessory);
}
