package com.talrerel.quadenix.core.model.interfaces;

import app.util.Pair2;

import com.talrerel.quadenix.core.model.objects.server.BaseTargetOverride;
import com.talrerel.quadenix.core.model.objects.server.Zone;

import java.util.Collection;
import java.util.Map;

/** An item that overrides the targets (locations, zones) of the modifiables it holds. */
public interface TargetOverrider {
    /** The modelable type the overrides of this item are listed under. */
    String targetOverrideType();

    Map<Pair2<Modifiable.ModifiableType, Long>, BaseTargetOverride> targetOverrides();

    Collection<Zone> zones();
}
