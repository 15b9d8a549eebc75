package com.talrerel.quadenix.core.model.utils.parts;

import com.talrerel.quadenix.core.model.configuration.ModelConfiguration;
import com.talrerel.quadenix.core.model.objects.runtime.Configuration;

import java.math.BigDecimal;

/** Floors laid with tiles: rooms whose floor tiles the application generates. */
public final class FloorLayout {
    /** Tiles ordered beyond the floor's surface, for the cuts. */
    public static final BigDecimal EXTRA_TILES_FACTOR = new BigDecimal("1.1");

    private FloorLayout() {
    }

    /** True for a room when the floor layout generation is enabled. */
    public static boolean usesFloorLayoutGeneration(final Configuration configuration) {
        return ModelConfiguration.isFloorLayoutGenerationEnabled && configuration != null && configuration.isRoom();
    }
}
