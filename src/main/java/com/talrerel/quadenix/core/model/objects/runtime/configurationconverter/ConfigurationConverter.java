package com.talrerel.quadenix.core.model.objects.runtime.configurationconverter;

import com.talrerel.quadenix.core.model.interfaces.ConfigurationCreator;
import com.talrerel.quadenix.core.model.interfaces.Modifiable;
import com.talrerel.quadenix.core.model.interfaces.parts.PartInstance;
import com.talrerel.quadenix.core.model.objects.runtime.Configuration;
import com.talrerel.quadenix.core.model.objects.server.Accessory;
import com.talrerel.quadenix.core.model.objects.server.BasePart;
import com.talrerel.quadenix.core.model.objects.server.BaseTarget;
import com.talrerel.quadenix.core.model.objects.server.Catalog;
import com.talrerel.quadenix.core.model.objects.server.Shade;
import com.talrerel.quadenix.core.model.objects.server.Theme;

import java.util.ArrayList;
import java.util.List;

import app.functional.Function;
import app.util.Pair2;
import kotlin.Lazy;

/**
 * Writes a configuration as an id, and builds a configuration back from one. An id is the catalog
 * tag and the product reference (see {@link SplittedConfigurationId}), then one entry per part,
 * parents first: {@code A<parent id>.<location id>=<part>} for accessories and
 * {@code S<parent id>.<zone id>=<part>} for shades, each after a {@code |}. A part is written by id
 * (CLASSIC) or by reference.
 */
public final class ConfigurationConverter {
    /** How the parts are written in an id. */
    public enum ConfigurationIdStyle {
        /** By the parts' ids. */
        CLASSIC,
        /** By the parts' references. */
        MATCHING_REFERENCE,
        /** By the parts' references, and the parts the configuration would get anyway left out. */
        SIMPLIFIED_MATCHING_REFERENCE
    }

    private static final String ACCESSORY = "A";
    private static final String SHADE = "S";
    private static final String TARGET_SEPARATOR = ".";
    private static final String VALUE_SEPARATOR = "=";
    private static final String REFERENCE_MARK = "'";

    private final Configuration configuration;

    public ConfigurationConverter(final Configuration configuration) {
        this.configuration = configuration;
    }

    /** The catalog id (null when the id has none) and the product reference of a configuration id. */
    public static Pair2<Long, String> readProductCatalogAndReference(final String configurationId) {
        final SplittedConfigurationId splitted = SplittedConfigurationId.split(configurationId);
        return new Pair2<>(splitted.catalogId, splitted.productReference);
    }

    /** The id of the configuration, its parts written in the given style. */
    public String configurationId(final ConfigurationIdStyle style) {
        final StringBuilder id = new StringBuilder();
        final Catalog catalog = configuration.catalog();
        if (catalog != null) {
            id.append(SplittedConfigurationId.buildCatalogIdTag(catalog.getId()));
        }
        id.append(configuration.furniture().internalReference());
        final List<Accessory> accessories = new ArrayList<>(configuration.accessories().values());
        accessories.sort((first, second) -> Long.compare(first.relationship().location().level,
                second.relationship().location().level));
        for (final Accessory accessory : accessories) {
            appendPart(id, ACCESSORY, accessory, style);
        }
        for (final Shade shade : configuration.shades().values()) {
            appendPart(id, SHADE, shade, style);
        }
        return id.toString();
    }

    private void appendPart(final StringBuilder id, final String kind, final BasePart<?, ?> part,
                            final ConfigurationIdStyle style) {
        if (style == ConfigurationIdStyle.SIMPLIFIED_MATCHING_REFERENCE && !part.parentTarget().overridable()) {
            return;
        }
        final PartInstance instance = part.relationship();
        id.append(SplittedConfigurationId.PARTS_SEPARATOR).append(kind)
                .append(instance.location().parentId).append(TARGET_SEPARATOR)
                .append(instance.compatibility().targetId).append(VALUE_SEPARATOR);
        if (style == ConfigurationIdStyle.CLASSIC) {
            id.append(part.id());
        } else {
            id.append(REFERENCE_MARK).append(part.internalReference());
        }
    }

    /**
     * The part instance of a raw location, {@code <parent id>.<location id>} as an id writes it,
     * for parts of the given type; throws when the configuration has no such parent or location.
     */
    public PartInstance rawLocationToPartInstance(final Modifiable.ModifiableType type, final String rawLocation) {
        final int targetStart = rawLocation.indexOf(TARGET_SEPARATOR);
        if (targetStart < 0) {
            throw new IllegalArgumentException("Malformed location : " + rawLocation);
        }
        final long parentId = Long.parseLong(rawLocation.substring(0, targetStart));
        final long targetId = Long.parseLong(rawLocation.substring(targetStart + 1));
        final Modifiable parent = configuration.modifiableForInstanceId(parentId, false);
        if (parent == null) {
            throw new IllegalArgumentException("No parent " + parentId + " for location " + rawLocation);
        }
        final BaseTarget target = parent.<BaseTarget>targets(type).get(targetId);
        if (target == null) {
            throw new IllegalArgumentException("No " + type + " location " + rawLocation);
        }
        return PartInstance.from(configuration, parent, target);
    }

    /** The configuration of an id, without themes. */
    public static Configuration readConfigurationId(final String configurationId,
                                                    final Lazy<? extends ConfigurationCreator> creatorProvider,
                                                    final boolean asDefault) {
        return readConfigurationId(configurationId, creatorProvider, null, asDefault);
    }

    /**
     * The configuration of an id: the product's configuration, made by the creator with the given
     * themes, then each part of the id put on its target. Parts whose parent or target is not in
     * the configuration are left out.
     */
    @SuppressWarnings("unchecked")
    public static Configuration readConfigurationId(final String configurationId,
                                                    final Lazy<? extends ConfigurationCreator> creatorProvider,
                                                    final List<? extends Function<?, ?>> themeCreators,
                                                    final boolean asDefault) {
        final SplittedConfigurationId splitted = SplittedConfigurationId.split(configurationId);
        final ConfigurationCreator creator = creatorProvider.getValue();
        final Configuration configuration = creator.createConfiguration(null, splitted.productReference,
                (List<Function<Configuration, Theme>>) (List<?>) themeCreators, asDefault);
        if (splitted.parts.isEmpty()) {
            return configuration;
        }
        for (final String entry : splitted.parts.split("\\|")) {
            final PartToDisplay part = partOf(configuration, entry);
            if (part != null && creator.isPartAvailable(configuration, part)) {
                configuration.storeDisplayedPart(creator.createPart(configuration, part), true);
            }
        }
        return configuration;
    }

    private static PartToDisplay partOf(final Configuration configuration, final String entry) {
        final Modifiable.ModifiableType type;
        if (entry.startsWith(ACCESSORY)) {
            type = Modifiable.ModifiableType.ACCESSORIES;
        } else if (entry.startsWith(SHADE)) {
            type = Modifiable.ModifiableType.SHADES;
        } else {
            throw new IllegalArgumentException("Malformed part in configuration id : " + entry);
        }
        final int targetStart = entry.indexOf(TARGET_SEPARATOR);
        final int valueStart = entry.indexOf(VALUE_SEPARATOR);
        if (targetStart < 0 || valueStart < targetStart) {
            throw new IllegalArgumentException("Malformed part in configuration id : " + entry);
        }
        final long parentId = Long.parseLong(entry.substring(1, targetStart));
        final long targetId = Long.parseLong(entry.substring(targetStart + 1, valueStart));
        final String value = entry.substring(valueStart + 1);
        final Modifiable parent = configuration.modifiableForInstanceId(parentId, false);
        if (parent == null) {
            return null;
        }
        final BaseTarget target = parent.<BaseTarget>targets(type).get(targetId);
        if (target == null) {
            return null;
        }
        final PartInstance instance = PartInstance.from(configuration, parent, target);
        return value.startsWith(REFERENCE_MARK)
                ? PartToDisplay.fromReference(type, instance, parent, value.substring(REFERENCE_MARK.length()))
                : PartToDisplay.fromId(type, instance, parent, Long.parseLong(value));
    }
}
