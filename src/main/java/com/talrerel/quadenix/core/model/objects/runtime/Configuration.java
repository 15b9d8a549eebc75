package com.talrerel.quadenix.core.model.objects.runtime;

import com.talrerel.quadenix.core.model.configuration.ModelConfiguration;
import com.talrerel.quadenix.core.model.enums.enums_3d.ConfigurationPartType;
import com.talrerel.quadenix.core.model.enums.furniture.DimensionsMode;
import com.talrerel.quadenix.core.model.interfaces.Modifiable;
import com.talrerel.quadenix.core.model.enums.prices.PriceDisplayMode;
import com.talrerel.quadenix.core.model.enums.prices.PromoPriceEnabling;
import com.talrerel.quadenix.core.model.enums.prices.TaxMode;
import com.talrerel.quadenix.core.model.enums.prices.UserPriceChoice;
import com.talrerel.quadenix.core.model.interfaces.Optionable;
import com.talrerel.quadenix.core.model.interfaces.Priceable;
import com.talrerel.quadenix.core.model.interfaces.Weightable;
import com.talrerel.quadenix.core.model.objects.runtime.configuration.ConfigurationTargets;
import com.talrerel.quadenix.core.model.objects.runtime.configurationconverter.ConfigurationConverter;
import com.talrerel.quadenix.core.model.objects.runtime.configuration.ModuleManager;
import com.talrerel.quadenix.core.model.utils.WeightUtils;
import com.talrerel.quadenix.core.model.interfaces.parts.ConfigurationListener;
import com.talrerel.quadenix.core.model.interfaces.parts.PartInstance;
import com.talrerel.quadenix.core.model.objects.runtime.price.ConfigurationPrices;
import com.talrerel.quadenix.core.model.objects.server.Accessory;
import com.talrerel.quadenix.core.model.objects.server.AssemblyTheme;
import com.talrerel.quadenix.core.model.objects.server.BasePart;
import com.talrerel.quadenix.core.model.objects.server.BaseTarget;
import com.talrerel.quadenix.core.model.objects.server.BaseTargetOverride;
import com.talrerel.quadenix.core.model.objects.server.Catalog;
import com.talrerel.quadenix.core.model.objects.server.FCollection;
import com.talrerel.quadenix.core.model.objects.server.Furniture;
import com.talrerel.quadenix.core.model.objects.server.PredefinedProject;
import com.talrerel.quadenix.core.model.objects.server.Shade;
import com.talrerel.quadenix.core.model.objects.server.Structure;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.accessories.PriceAccessor;
import app.functional.Function;
import app.util.Pair2;
import geometry.Rotation;
import geometry.Transformations;
import geometry.Translation;

/**
 * A furniture as the user configures it: its structure, the accessories and shades put on it (by
 * where they sit), its themes, its parametric dimensions, its prices and its place in the project.
 */
public class Configuration implements Serializable, Priceable, Comparable<Configuration> {
    /** Id in the project storage; -1 until stored. */
    private long id = -1L;
    /** Id in the project; the parts of the configuration are found under it. */
    private long instanceId = -1L;
    private Date creationDate = new Date();
    /** Name the configuration is exported under by the scripts. */
    public String exportName;
    /** Told of the parts added and removed; the project holding the configuration. */
    public ConfigurationListener configurationListener;

    private Furniture furniture;
    /** The predefined project's furniture the configuration was made from; null otherwise. */
    public Furniture predefinedProjectOrigin;
    private Structure structure;
    private PredefinedProject predefinedProject;
    private ParametricInformation parametricInformation;
    private final Map<PartInstance, Accessory> accessories = new LinkedHashMap<>();
    private final Map<PartInstance, Shade> shades = new LinkedHashMap<>();
    /** The states of the part instances, by the id of the instance (-1 for the structure). */
    private final Map<Long, InstanceState> instanceStates = new LinkedHashMap<>();
    private final ConfigurationPrices prices = new ConfigurationPrices(this);
    private final ThemeInstance themeInstance = new ThemeInstance(this);
    private final BaseThemeInstance<AssemblyTheme> assemblyThemeInstance = new AssemblyThemeInstance(this);
    private final Transformations transformations = new Transformations(new Translation(), new Rotation());
    /** The targets of the configuration's modifiables. */
    public final ConfigurationTargets targets = new ConfigurationTargets(this);


    /** The assembly theme of the configuration, on the locations of its accessories. */
    private static final class AssemblyThemeInstance extends BaseThemeInstance<AssemblyTheme> {
        AssemblyThemeInstance(final Configuration configuration) {
            super(configuration, Modifiable.ModifiableType.ACCESSORIES);
        }

        @Override
        public boolean hasThemeWithPrice() {
            return theme() != null && theme().useThemePrice();
        }

        @Override
        public AssemblyTheme copyOf(final AssemblyTheme object) {
            return object != null ? object.copy() : null;
        }
    }

    public Configuration() {
    }

    /** A stored configuration, with its storage id and the date it was created. */
    public Configuration(final long id, final Date creationDate) {
        this.id = id;
        this.creationDate = creationDate == null ? new Date() : creationDate;
    }

    // region Identity

    public long getId() { return id; }

    public void setId(final long id) { this.id = id; }

    public long instanceId() { return instanceId; }

    public void setInstanceId(final long instanceId) { this.instanceId = instanceId; }

    public Date getCreationDate() { return creationDate; }

    public void setCreationDate(final Date creationDate) { this.creationDate = creationDate; }

    // endregion

    // region Furniture, structure and what the configuration stands for

    public boolean hasFurniture() { return furniture != null; }

    public Furniture furniture() { return furniture; }

    /** The furniture; with required, a configuration without one is an error. */
    public Furniture furniture(final boolean required) {
        if (required && furniture == null) {
            throw new IllegalStateException("Configuration " + instanceId + " has no furniture");
        }
        return furniture;
    }

    public void setFurniture(final Furniture furniture) {
        if (this.furniture != null && this.furniture != furniture) {
            this.furniture.linkTo(null);
        }
        this.furniture = furniture;
        if (furniture != null) {
            furniture.linkTo(this);
        }
    }

    public Structure structure() { return structure; }

    public void setStructure(final Structure structure) {
        this.structure = structure;
        if (structure != null) {
            structure.linkTo(this);
        }
    }

    public PredefinedProject predefinedProject() { return predefinedProject; }

    public void setPredefinedProject(final PredefinedProject predefinedProject) {
        this.predefinedProject = predefinedProject;
    }

    /** True when the configuration stands for a predefined project whose project is read. */
    public boolean hasLoadedPredefinedProject() {
        return predefinedProject != null && predefinedProject.isProjectLoaded();
    }

    public boolean hasParametricInformation() { return parametricInformation != null; }

    public ParametricInformation parametricInformation() { return parametricInformation; }

    public void setParametricInformation(final ParametricInformation parametricInformation) {
        this.parametricInformation = parametricInformation;
    }

    /** Null without furniture. */
    @Override
    public Catalog catalog() { return furniture == null ? null : furniture.catalog(); }

    public Catalog requireCatalog() {
        final Catalog catalog = catalog();
        if (catalog == null) {
            throw new IllegalStateException("Configuration " + instanceId + " has no catalog");
        }
        return catalog;
    }

    public String reference() { return furniture == null ? null : furniture.reference(); }

    public String name() { return furniture == null ? null : furniture.name(); }

    public String externalName() { return furniture == null ? null : furniture.externalName(); }

    public String mainPhoto() { return furniture == null ? null : furniture.mainPhoto(); }

    @Override
    public String ecomobilierCode() { return furniture == null ? null : furniture.ecomobilierCode(); }

    public boolean isRoom() { return furniture != null && furniture.isRoom(); }

    public boolean isModular() { return furniture != null && furniture.isModular(); }

    public boolean hasCollection() { return furniture != null && furniture.collection() != null; }

    /** The collection of the furniture; null without one. */
    public FCollection collection() { return furniture == null ? null : furniture.collection(); }

    /** Whether the furniture is configured on points of interest only: as set now, or as the server set it. */
    public boolean isForcingPOIUsage(final boolean current) {
        if (furniture == null) {
            return false;
        }
        return current ? furniture.isForcingPOIUsage : furniture.isForcingPOIUsageServerValue;
    }

    /** How the dimensions of the furniture are shown. */
    public DimensionsMode dimensionsMode() {
        return furniture == null ? DimensionsMode.CLASSIC : furniture.dimensionsMode;
    }

    /** A parametric furniture: its structure's model is a parametric file, built to the dimensions the user gives. */
    public boolean isParametric() {
        return structure != null && structure.isParametric();
    }

    /**
     * Whether the parts are changed on points of interest rather than in the configurator's in-app
     * panel: where the furniture forces it (as set now, or as the server set it), or where the
     * in-app panel is not enabled for this kind of configuration.
     */
    public boolean isUsingPOIs(final boolean current) {
        if (furniture == null) {
            return true;
        }
        final boolean inAppEnabled = isModular() ? ModelConfiguration.isConfiguratorInAppModularConfigEnabled
                : ModelConfiguration.isConfiguratorInAppConfigEnabled;
        return isForcingPOIUsage(current) || !inAppEnabled;
    }

    /** Whether the parts are changed in the configurator's in-app panel. */
    public boolean isUsingInAppConfig() { return !isUsingPOIs(true); }

    /** Whether the points of interest open with the configuration menu (the in-app POI setting). */
    public boolean isPOIOpeningLinkedWithConfigurationMenu() { return ModelConfiguration.isConfiguratorInAppPoiEnabled; }

    /** Whether the points of interest close with the configuration menu (the in-app POI setting). */
    public boolean isPOIClosingLinkedToConfigurationMenu() { return ModelConfiguration.isConfiguratorInAppPoiEnabled; }

    /** A configuration is shown once it has its furniture. */
    public boolean canBeDisplayed() { return furniture != null; }

    public Transformations transformations() { return transformations; }

    /** Writes the configuration as an id. */
    public ConfigurationConverter getConvert() { return new ConfigurationConverter(this); }

    /** Takes the given position and rotation; the configuration keeps its own instance. */
    public void setTransformations(final Transformations transformations) { this.transformations.set(transformations); }

    // endregion

    // region Parts

    /** The accessories, by where they sit. */
    public Map<PartInstance, Accessory> accessories() { return accessories; }

    /** The shades, by where they sit. */
    public Map<PartInstance, Shade> shades() { return shades; }

    /** Puts a part in the configuration, in place of the one sitting where it does; linked to it when asked. */
    public void storeDisplayedPart(final BasePart<?, ?> part, final boolean link) {
        if (part instanceof Accessory) {
            accessories.put(part.relationship(), (Accessory) part);
            if (configurationListener != null) {
                configurationListener.onAccessoryAdded(this, (Accessory) part);
            }
        } else if (part instanceof Shade) {
            shades.put(part.relationship(), (Shade) part);
        } else {
            throw new IllegalArgumentException("Unsupported part " + part);
        }
        if (link) {
            part.linkTo(this);
        }
    }

    /** Removes the accessory sitting where the given one does; the removed one is returned. */
    public Accessory removeAccessory(final Accessory accessory) {
        final Accessory removed = accessories.remove(accessory.relationship());
        if (removed != null && configurationListener != null) {
            configurationListener.onAccessoryRemoved(this, removed, null);
        }
        return removed;
    }

    /** Removes the part sitting where the given one does, when it is that part. */
    public void removePart(final BasePart<?, ?> part) {
        if (part instanceof Accessory) {
            if (accessories.get(part.relationship()) == part) {
                removeAccessory((Accessory) part);
            }
        } else if (shades.get(part.relationship()) == part) {
            shades.remove(part.relationship());
        }
    }

    /** Removes what hung on a removed accessory: its shades and, in turn, the accessories on it. */
    public void cleanAnchorConfiguration(final Accessory accessory) {
        final long parentId = accessory.idAsParent();
        for (final Shade shade : shadesOnParent(parentId)) {
            shades.remove(shade.relationship());
        }
        for (final Accessory child : accessoriesOnParent(parentId)) {
            accessories.remove(child.relationship());
            if (configurationListener != null) {
                configurationListener.onAccessoryRemoved(this, accessory, child);
            }
            cleanAnchorConfiguration(child);
        }
        instanceStates.remove(parentId);
    }

    public void clearAccessories() { accessories.clear(); }

    public void clearShades() { shades.clear(); }

    /** True when the part is the one of the configuration where it sits. */
    public boolean containsPartInstance(final BasePart<?, ?> part) {
        final Map<PartInstance, ? extends BasePart<?, ?>> parts =
                part.partType() == ConfigurationPartType.shade ? shades : accessories;
        return parts.get(part.relationship()) == part;
    }

    public Accessory accessoryForInstanceId(final long instanceId) {
        for (final Accessory accessory : accessories.values()) {
            if (accessory.relationship().id() == instanceId) {
                return accessory;
            }
        }
        return null;
    }

    public List<Accessory> accessoriesOnParent(final long parentId) {
        final List<Accessory> result = new ArrayList<>();
        for (final Accessory accessory : accessories.values()) {
            if (accessory.relationship().location().parentId == parentId) {
                result.add(accessory);
            }
        }
        return result;
    }

    /** The accessories of the parent on the given anchors. */
    public List<Accessory> accessoriesOnLocation(final long parentId, final List<PartInstance.PartTarget> anchors) {
        final List<Accessory> result = new ArrayList<>();
        for (final Accessory accessory : accessoriesOnParent(parentId)) {
            for (final PartInstance.PartTarget target : accessory.relationship().location().targets) {
                if (anchors.contains(target)) {
                    result.add(accessory);
                    break;
                }
            }
        }
        return result;
    }

    public Accessory accessoryOnParentAndLocation(final long parentId, final long locationId) {
        for (final Accessory accessory : accessories.values()) {
            final PartInstance relationship = accessory.relationship();
            if (relationship.location().parentId == parentId && relationship.compatibility().targetId == locationId) {
                return accessory;
            }
        }
        return null;
    }

    public List<Shade> shadesOnParent(final long parentId) {
        final List<Shade> result = new ArrayList<>();
        for (final Shade shade : shades.values()) {
            if (shade.relationship().location().parentId == parentId) {
                result.add(shade);
            }
        }
        return result;
    }

    public Shade shadeOnParentAndZone(final long parentId, final long zoneId) {
        for (final Shade shade : shades.values()) {
            final PartInstance relationship = shade.relationship();
            if (relationship.location().parentId == parentId && relationship.compatibility().targetId == zoneId) {
                return shade;
            }
        }
        return null;
    }

    /** The shades by the id of what they are on (-1 for the structure). */
    public Map<Long, List<Shade>> shadesByParentId() {
        final Map<Long, List<Shade>> result = new LinkedHashMap<>();
        for (final Shade shade : shades.values()) {
            final long parentId = shade.relationship().location().parentId;
            List<Shade> list = result.get(parentId);
            if (list == null) {
                list = new ArrayList<>();
                result.put(parentId, list);
            }
            list.add(shade);
        }
        return result;
    }

    /**
     * The structure (for its parent id) or the accessory whose children are under the id. With a
     * loose lookup, an unknown id gives the structure.
     */
    public Modifiable modifiableForInstanceId(final long parentId, final boolean looseLookup) {
        if (structure != null && structure.idAsParent() == parentId) {
            return structure;
        }
        for (final Accessory accessory : accessories.values()) {
            if (accessory.idAsParent() == parentId) {
                return accessory;
            }
        }
        return looseLookup ? structure : null;
    }

    /** The state of the instance with the given id (-1 for the structure), made when first asked. */
    public InstanceState instanceState(final long instanceId) {
        InstanceState state = instanceStates.get(instanceId);
        if (state == null) {
            state = new InstanceState();
            instanceStates.put(instanceId, state);
        }
        return state;
    }

    /** The rotation of a shade: a quarter turn where its parent's shades are turned. */
    public Float rotationOffset(final Shade shade) {
        return instanceState(shade.relationship().location().parentId).isRotated() ? 90.0f : 0.0f;
    }

    /** The structure, then the accessories. */
    public List<Modifiable> allModifiables() {
        final List<Modifiable> result = new ArrayList<>();
        if (structure != null) {
            result.add(structure);
        }
        result.addAll(accessories.values());
        return result;
    }

    /** The target the instance sits on, in its parent. */
    @SuppressWarnings("unchecked")
    public <T extends BaseTarget> T targetForInstance(final PartInstance instance,
                                                      final Modifiable.ModifiableType modifiableType) {
        final Modifiable modifiable = modifiableForInstanceId(instance.location().parentId, false);
        if (modifiable == null) {
            return null;
        }
        return (T) modifiable.targets(modifiableType).get(instance.compatibility().targetId);
    }

    /**
     * The value of a target, as overridden for it by the accessory holding it, else by the
     * furniture, else its own.
     */
    public Object targetValueInternal(final BaseTarget target, final Accessory targetedAccessory,
                                      final BaseTargetOverride.OverrideType type) {
        final Pair2<Modifiable.ModifiableType, Long> key = new Pair2<>(target.modifiableType(), target.id());
        if (targetedAccessory != null) {
            final BaseTargetOverride override = targetedAccessory.targetOverrides().get(key);
            if (override != null && override.valueOf(type) != null) {
                return override.valueOf(type);
            }
        }
        if (furniture != null) {
            final BaseTargetOverride override = furniture.targetOverrides().get(key);
            if (override != null && override.valueOf(type) != null) {
                return override.valueOf(type);
            }
        }
        return target.rawValueOf(type);
    }

    /** The modules of the configuration, from left to right: one per module root. */
    public List<ModuleManager> allModules() {
        final Map<Modifiable, ModuleManager> modules = new LinkedHashMap<>();
        for (final Modifiable modifiable : allModifiables()) {
            final ModuleManager manager = modifiable.moduleManager();
            if (manager != null && (modifiable == structure || modifiable.isModular())) {
                final Modifiable root = manager.moduleRootModifiable();
                if (!modules.containsKey(root)) {
                    modules.put(root, root.moduleManager());
                }
            }
        }
        final List<ModuleManager> result = new ArrayList<>(modules.values());
        result.sort((first, second) -> Integer.compare(first.moduleIndexFromLeft(), second.moduleIndexFromLeft()));
        return result;
    }

    /** The weight of the furniture and its accessories; null when none has one. */
    public BigDecimal weight() {
        final List<Weightable> weightables = new ArrayList<>();
        if (furniture != null) {
            weightables.add(furniture);
        }
        weightables.addAll(accessories.values());
        return WeightUtils.weightSum(weightables);
    }

    /** The furniture, accessories and shades, which options may apply to. */
    public Set<Optionable> currentOptionables() {
        final Set<Optionable> result = new LinkedHashSet<>();
        if (furniture != null) {
            result.add(furniture);
        }
        result.addAll(accessories.values());
        result.addAll(shades.values());
        return result;
    }

    // endregion

    // region Themes

    public ThemeInstance themeInstance() { return themeInstance; }

    public BaseThemeInstance<AssemblyTheme> assemblyThemeInstance() { return assemblyThemeInstance; }

    // endregion

    // region Prices

    public ConfigurationPrices prices() { return prices; }

    /** Whether prices are shown: by the user's choice when asked, else by the furniture's setting. */
    public boolean displayPrice(final boolean withUserChoice) {
        if (withUserChoice) {
            return prices.displayPrice();
        }
        return furniture != null && furniture.displayPrice(
                com.talrerel.quadenix.core.model.enums.prices.UserPriceChoice.DISABLED);
    }

    /** A furniture (not a room) whose price the catalog shows can be sold. */
    public boolean isAvailableForSale() { return !isRoom() && displayPrice(false); }

    /** The parts of a kind are priced by their theme where it has a price of its own. */
    public boolean ignorePartPrices(final ConfigurationPartType partType) {
        if (partType == ConfigurationPartType.accessory) {
            return assemblyThemeInstance.hasThemeWithPrice();
        }
        if (partType == ConfigurationPartType.shade) {
            return themeInstance.hasThemeWithPrice();
        }
        return false;
    }

    /** The total of the configuration. */
    @Override
    public BigDecimal price() { return prices.total(); }

    @Override
    public String priceAsString() { return prices.totalAsString(); }

    @Override
    public BigDecimal rawPrice(final boolean withPromoPrice) {
        return prices.totalInternal(priceable -> priceable.rawPrice(withPromoPrice));
    }

    @Override
    public BigDecimal startingPrice() { return prices.totalStartingPrice(); }

    @Override
    public BigDecimal startingPromoPrice() { return prices.totalStartingPromoPrice(); }

    @Override
    public BigDecimal startingEcotax() { return prices.totalStartingEcotax(); }

    @Override
    public BigDecimal startingEcomobilier() { return prices.totalStartingEcomobilier(); }

    @Override
    public BigDecimal costPrice() { return prices.totalCostPrice(); }

    /** The total without the promotional prices. */
    @Override
    public BigDecimal crossedOutPrice() {
        return (BigDecimal) withPriceDisplayMode(null, null, null, null, PromoPriceEnabling.DISABLED,
                PriceAccessor.selectorPriceA);
    }

    @Override
    public BigDecimal ecotax() { return prices.totalEcotax(); }

    @Override
    public String ecotaxAsString() { return prices.totalEcotaxAsString(); }

    @Override
    public BigDecimal ecomobilier() { return prices.totalEcomobilier(); }

    @Override
    public <RETURN> RETURN withPriceDisplayMode(final TaxMode taxMode, final PriceDisplayMode ecotaxMode,
                                                final PriceDisplayMode ecomobilierMode,
                                                final UserPriceChoice userPriceChoice,
                                                final PromoPriceEnabling promoPriceEnabling,
                                                final Function<Priceable, RETURN> priceableConsumer) {
        return prices.withPriceDisplayMode(taxMode, ecotaxMode, ecomobilierMode, userPriceChoice, promoPriceEnabling,
                this, priceableConsumer);
    }

    @Override
    public boolean hasPromoPrice() {
        if (furniture != null && furniture.hasPromoPrice()) {
            return true;
        }
        for (final Optionable part : currentOptionables()) {
            if (part instanceof BasePart && ((BasePart<?, ?>) part).hasPromoPrice()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean hasCrossedOutPrice() {
        if (furniture != null && furniture.hasCrossedOutPrice()) {
            return true;
        }
        for (final Optionable part : currentOptionables()) {
            if (part instanceof BasePart && ((BasePart<?, ?>) part).hasCrossedOutPrice()) {
                return true;
            }
        }
        return false;
    }

    // endregion

    // region Copies

    /** Removes the chosen parts (accessories and shades), keeping the furniture and structure. */
    public void clearConfig() {
        accessories.clear();
        shades.clear();
    }

    /** Empties the configuration. */
    public void clearAll() {
        setFurniture(null);
        structure = null;
        predefinedProject = null;
        predefinedProjectOrigin = null;
        parametricInformation = null;
        accessories.clear();
        shades.clear();
        instanceStates.clear();
        themeInstance.reset(true);
        assemblyThemeInstance.reset(true);
    }

    /** Makes this configuration a new one: not stored, with no id in the project, created now. */
    public void clearState() {
        id = -1L;
        instanceId = -1L;
        creationDate = new Date();
    }

    /** A copy holding copies of the furniture, structure and parts, linked to it. */
    public Configuration copy() {
        final Configuration copy = new Configuration();
        copy.copyIn(this);
        copy.id = id;
        copy.instanceId = instanceId;
        copy.creationDate = creationDate;
        copy.exportName = exportName;
        return copy;
    }

    /** Replaces the content of this configuration by copies of the other's; ids are kept. */
    public void copyIn(final Configuration other) {
        clearAll();
        setFurniture(other.furniture == null ? null : other.furniture.copy());
        setStructure(other.structure == null ? null : other.structure.copy());
        predefinedProject = other.predefinedProject;
        predefinedProjectOrigin = other.predefinedProjectOrigin;
        parametricInformation = other.parametricInformation;
        for (final Accessory accessory : other.accessories.values()) {
            storeDisplayedPart(accessory.copy(), true);
        }
        for (final Shade shade : other.shades.values()) {
            storeDisplayedPart(shade.copy(), true);
        }
        instanceStates.clear();
        for (final Map.Entry<Long, InstanceState> entry : other.instanceStates.entrySet()) {
            instanceState(entry.getKey()).copyIn(entry.getValue());
        }
        themeInstance.copyIn(other.themeInstance);
        assemblyThemeInstance.copyIn(other.assemblyThemeInstance);
        transformations.set(other.transformations);
    }

    // endregion

    /** By creation date, then instance id. */
    @Override
    public int compareTo(final Configuration other) {
        final int compare = creationDate.compareTo(other.creationDate);
        return compare != 0 ? compare : Long.compare(instanceId, other.instanceId);
    }

    @Override
    public String toString() {
        return "Configuration{" + instanceId + ", " + reference() + "}";
    }
}
