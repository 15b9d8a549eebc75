package com.talrerel.quadenix.core.model.interfaces;

import app.util.Pair2;

import com.talrerel.quadenix.core.model.enums.shades.ShadeOpacityStyle;
import com.talrerel.quadenix.core.model.enums.shades.ShadeRotationStyle;
import com.talrerel.quadenix.core.model.objects.runtime.Configuration;
import com.talrerel.quadenix.core.model.objects.runtime.configuration.ModuleManager;
import com.talrerel.quadenix.core.model.objects.server.AssemblyLocation;
import com.talrerel.quadenix.core.model.objects.server.BaseTarget;
import com.talrerel.quadenix.core.model.objects.server.Catalog;
import com.talrerel.quadenix.core.model.objects.server.Document;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A part of a configuration other parts are put on: accessories go on its assembly locations,
 * shades on its zones. Its models are its documents (Modelable).
 */
public interface Modifiable extends Modelable {
    /** Kinds of parts a modifiable holds, each on its own kind of target. */
    enum ModifiableType {
        /** Accessories, on assembly locations. */
        ACCESSORIES,
        /** Shades, on zones. */
        SHADES
    }

    long idAsParent();

    /** Depth of this modifiable in its configuration; the structure is level 0. */
    long level();

    Catalog catalog();

    Configuration configuration();

    String reference();

    /** The reference for the given placement of the item (under, against the wall, on the ceiling). */
    String reference(boolean isUnder, boolean isAgainstTheWall, boolean isAttachedToTheCeiling);

    List<Document> models();

    List<Document> models(String language);

    boolean isModular();

    BigDecimal surface();

    ShadeOpacityStyle shadeOpacityStyle();

    ShadeRotationStyle shadeRotationStyle();

    boolean isConstructionDataReady();

    void setConstructionDataReady();

    ModuleManager moduleManager();

    Modifiable parentModifiable();

    AssemblyLocation parentLocation();

    /** Adds the parent locations of this modifiable, up to the structure, with their owners' ids. */
    void parentLocationChain(Set<Pair2<Long, AssemblyLocation>> parentLocations);

    /** Id of the container the targets of this type are listed under. */
    Long containerId(ModifiableType modifiableType);

    <T extends BaseTarget> Map<Long, T> targets(ModifiableType modifiableType);

    <T extends BaseTarget> Collection<T> allTargets(ModifiableType modifiableType);

    <T extends BaseTarget> Collection<T> filteredTargets(ModifiableType modifiableType, String... filters);

    <T extends BaseTarget> Collection<T> overridableTargets(ModifiableType modifiableType, String... productTypes);

    void saveTarget(ModifiableType modifiableType, BaseTarget target, boolean useACopy);
}
