package com.talrerel.quadenix.core.model.objects.server;

import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d;

import java.io.Serializable;
import java.util.Objects;

/** The company catalogs belong to, and how it shows its furnitures in 3D by default. */
public class Company implements Serializable {
    private final int id;
    private final Mode3d visualizationMode;

    /** visualizationMode is the server value of the mode. */
    public Company(final int id, final String visualizationMode) {
        this.id = id;
        this.visualizationMode = Mode3d.fromValue(visualizationMode);
    }

    public int id() { return id; }

    public Mode3d getVisualizationMode() { return visualizationMode; }

    @Override
    public boolean equals(final Object o) {
        if (!(o instanceof Company)) {
            return false;
        }
        final Company other = (Company) o;
        return id == other.id && visualizationMode == other.visualizationMode;
    }

    @Override
    public int hashCode() { return Objects.hash(id, visualizationMode); }
}
