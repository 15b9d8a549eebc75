/*
 * A shade part with a base surface and unit that works out how many units cover a target surface
 * and can carry price configuration rules. Runtime state is mutable: the target surface, the
 * rotation offset and the server shade type. setSurfaceToFill clears the cached unit count so
 * numberOfUnitsForSurface recomputes it. Every public copy variant goes through one private copy
 * that rebuilds the temp data, then transfers type, target surface and price rules, and copies the
 * rotation offset only when runtime info is requested. Recap visibility depends on whether an
 * IGNORE_PRICE rule is active in the current configuration.
 */
package com.talrerel.quadenix.core.model.objects.server;

import com.talrerel.quadenix.core.model.configuration.ModelConfiguration;
import com.talrerel.quadenix.core.model.enums.SortingOrder;
import com.talrerel.quadenix.core.model.enums.enums_3d.ConfigurationPartType;
import com.talrerel.quadenix.core.model.enums.prices.ConfigurableType;
import com.talrerel.quadenix.core.model.enums.prices.Variable;
import com.talrerel.quadenix.core.model.interfaces.Modifiable;
import com.talrerel.quadenix.core.model.interfaces.Optionable;
import com.talrerel.quadenix.core.model.interfaces.PriceConfigurable;
import com.talrerel.quadenix.core.model.interfaces.Taggable;
import com.talrerel.quadenix.core.model.interfaces.parts.PartInstance;
import com.talrerel.quadenix.core.model.objects.runtime.Configuration;
import com.talrerel.quadenix.core.model.objects.runtime.ItemSorting;
import com.talrerel.quadenix.core.model.objects.runtime.configuration.ModuleManager;
import com.talrerel.quadenix.core.model.objects.server.parts.categories.ShadeCategory;
import com.talrerel.quadenix.core.model.objects.server.types.ServerShadeType;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import app.flooring.ShadeType;

import app.util.DateUtils;
import app.util.Pair2;

public class Shade extends BasePart<Shade, ShadeCategory>
        implements PriceConfigurable {

    private final List<PriceConfiguration> priceConfigurations = new ArrayList<>();
    private final BigDecimal surface;
    private final String unit;
    private final ShadeType typeFromClassifier;

    public Float rotationOffset;
    private PriceConfigurableInfo priceConfigurableInfo;
    private BigDecimal surfaceToFill;
    private BigDecimal unitsToUse;
    private ServerShadeType type;

    public Shade(ShadeTempData tempData) {
        super(tempData);
        typeFromClassifier = tempData.typeFromClassifier;
        surface = tempData.surface;
        unit = tempData.unit;
    }

    public boolean hasUnitDetails(boolean withUnit) {
        boolean hasSurfaceDetails = surfaceToFill != null && surface() != null;
        // withUnit false needs only surfaceToFill and surface; withUnit true also requires a unit.
        return withUnit ? hasSurfaceDetails && unit != null : hasSurfaceDetails;
    }

    @Override
    public boolean isDisplayedInRecapInternal() {
        // With no price rules, or no current configuration, the shade is always listed.
        if (!hasPriceConfigurations()) {
            return true;
        }
        final Configuration currentConfiguration = configuration();
        if (currentConfiguration == null) {
            return true;
        }
        for (final PriceConfiguration configuration : priceConfigurations) {
            // A single activated IGNORE_PRICE rule hides the shade, whatever the other rules are.
            if ( configuration.variable() == Variable.IGNORE_PRICE
                    && currentConfiguration.prices().configurables().isRuleActivated(this, configuration)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public BigDecimal mainValueFor(Variable variable) {
        // Both supported variables use rawPrice(true); any other variable throws
        // IllegalArgumentException.
        switch (variable) {
            case IGNORE_PRICE:
            case PERCENT_FURNITURE_PRICE:
                return rawPrice(true);
            default:
                throw new IllegalArgumentException("Price configuration variable not supported");
        }
    }

    @Override
    public ModuleManager moduleManager() {
        Optionable parentOptionable = parentOptionable();
        // A shade without a parent optionable has no module manager and gets null.
        if (parentOptionable == null) {
            return null;
        }
        return parentOptionable.moduleManager();
    }

    public BigDecimal numberOfUnitsForSurface() {
        if (unitsToUse == null && hasUnitDetails(false)) {
            // Rounds up to whole units: filling 10.5 with units of 2 gives 5.25, stored as 6. A
            // zero surface makes BigDecimal.divide throw ArithmeticException. The value stays
            // cached until setSurfaceToFill.
            unitsToUse = surfaceToFill.divide(surface, 0, RoundingMode.CEILING);
        }
        // Null while surfaceToFill or surface is missing.
        return unitsToUse;
    }

    @Override
    public PriceConfigurableInfo priceConfigurableInfo() {
        if (priceConfigurableInfo == null) {
            // Built once from the relationship's parent id at first call; later calls return the
            // same object.
            priceConfigurableInfo = new PriceConfigurableInfo(ConfigurableType.SHADE, id(), relationship().location().parentId);
        }
        return priceConfigurableInfo;
    }

    public void setSurfaceToFill(final BigDecimal value) {
        surfaceToFill = value;
        // Clearing the cache makes the next numberOfUnitsForSurface call use the new target.
        unitsToUse = null;
    }

    // Copy methods //
    @Override
    public final Shade copy() {
        return copy(id(), relationship(), true);
    }

    @Override
    public final Shade copyWithoutRuntimeInfo(final PartInstance newRelationship) {
        return copy(id(), newRelationship, false);
    }
    public final Shade copy(final long instanceId) {
        return copy(instanceId, relationship(), true);
    }
    public final Shade copy(final PartInstance newRelationship) {
        return copy(id(), newRelationship, true);
    }

    private Shade copy(final long instanceId,
                          final PartInstance newRelationship,
                          final boolean copyRuntimeInfo) {
        final ShadeTempData tempData = new ShadeTempData();
        // Fills the shared base-part data for the new relationship; the id is set afterwards so
        // copy(long) can give the copy another instance id.
        fillTempData(tempData, newRelationship);
        tempData.id = instanceId;
        tempData.typeFromClassifier = this.typeFromClassifier;
        tempData.surface = surface;
        tempData.unit = unit;
        final Shade ret = new Shade(tempData);
        copyExtraInfoIn(ret);
        ret.type = this.type;
        // Goes through the setter, so the copy's unit cache starts empty and is recomputed from
        // the copied values.
        ret.setSurfaceToFill(surfaceToFill);
        // The copy gets its own list, but it holds the same PriceConfiguration objects.
        ret.priceConfigurations.addAll(priceConfigurations);
        // copyWithoutRuntimeInfo skips this step, leaving the copy's rotationOffset null.
        if (copyRuntimeInfo) {
            ret.copyRuntimeInfo(this);
        }
        return ret;
    }

    @Override
    public int compareRuntimeInfo(final BasePart<?, ?> other) {
        // Casts other to Shade, so any other part type throws ClassCastException; only target
        // surfaces are compared.
        return DateUtils.compareNullable(surfaceToFill, ((Shade) other).surfaceToFill);
    }

    public final void copyRuntimeInfo(final Shade other) {
        this.rotationOffset = other.rotationOffset;
    }
    // END - Copy methods //

    @Override
    public Pair2<String, Long> getFileableInfoInternal() {
        return new Pair2<>("shade", id());
    }

    public final ServerShadeType getType() {
        return type;
    }

    @Override
    public boolean hasPriceConfigurations() {
        return !priceConfigurations.isEmpty();
    }

    @Override
    public int hashCode() {
        // Adds the target surface to the base hash, so calling setSurfaceToFill changes the hash.
        return DateUtils.combineHash(super.hashCode(), surfaceToFill);
    }

    @Override
    public boolean isDisplayedInRecapIfNotOverridable() {
        return ModelConfiguration.areNonConfigurableShadesDisplayedInRecap;
    }

    @Override
    public boolean isPhotoMirrorNeeded() {
        return false;
    }

    @Override
    public int locationHashcode() {
        return relationship().hashCode();
    }

    @Override
    public Modifiable.ModifiableType modifiableType() {
        return Modifiable.ModifiableType.SHADES;
    }

    @Override
    public ConfigurationPartType partType() {
        return ConfigurationPartType.shade;
    }

    @Override
    public List<PriceConfiguration> priceConfigurations() {
        return priceConfigurations;
    }

    public final void setType(ServerShadeType value) {
        type = value;
    }

    public final ShadeType shadeType() {
        // Combines the server type, which is null until setType is called, with the classifier
        // type, which defaults to ShadeType.DEFAULT.
        return ServerShadeType.getShadeType(type, typeFromClassifier);
    }

    public final Long shadeTypeId() {
        return typeId;
    }

    @Override
    public SortingOrder sortingOrder(ItemSorting itemSorting) {
        return itemSorting.shades;
    }

    public BigDecimal surface() {
        return surface;
    }

    public BigDecimal surfaceToFill() {
        return surfaceToFill;
    }

    @Override
    public Taggable.TaggableType taggableType() {
        return Taggable.TaggableType.SHADE;
    }

    public String unit() {
        return unit;
    }

    @Override
    public Collection<Zone> zones() {
        // Shades expose no zones.
        return Collections.emptyList();
    }

    public static class ShadeTempData extends PartTempData {
        public BigDecimal surface;
        public String unit;
        public ShadeType typeFromClassifier = ShadeType.DEFAULT;
    }
}
