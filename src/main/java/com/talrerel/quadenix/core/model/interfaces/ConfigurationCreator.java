package com.talrerel.quadenix.core.model.interfaces;

import com.talrerel.quadenix.core.model.enums.FillMode;
import com.talrerel.quadenix.core.model.enums.enums_3d.ConfigurationPartType;
import com.talrerel.quadenix.core.model.interfaces.parts.PartInstance;
import com.talrerel.quadenix.core.model.objects.runtime.Configuration;
import com.talrerel.quadenix.core.model.objects.runtime.configurationconverter.PartToDisplay;
import com.talrerel.quadenix.core.model.objects.server.Accessory;
import com.talrerel.quadenix.core.model.objects.server.BasePart;
import com.talrerel.quadenix.core.model.objects.server.Catalog;
import com.talrerel.quadenix.core.model.objects.server.Shade;
import com.talrerel.quadenix.core.model.objects.server.Theme;

import java.util.List;
import java.util.Map;

import app.functional.Function;
import app.util.Pair2;

/**
 * Builds configurations and their parts from the catalog, as the configuration converter and the
 * generators ask for them.
 */
public interface ConfigurationCreator {
    void onNonFatalError(Throwable error);

    /** The configuration of a furniture (by id, else by reference), its themes made by the given creators. */
    Configuration createConfiguration(Long furnitureId, String productReference,
                                      List<Function<Configuration, Theme>> themeCreators, boolean asDefault);

    /** Whether the parts created are compared with the ones registered before. */
    boolean needsDiff();

    void clearRegisteredParts();

    void registerNewPart(Map<Pair2<ConfigurationPartType, Long>, BasePart<?, ?>> newParts);

    void registerRemovedParts(Map<Pair2<ConfigurationPartType, Long>, BasePart<?, ?>> removedParts);

    BasePart<?, ?> createPart(Configuration target, PartToDisplay partToDisplay);

    boolean isPartAvailable(Configuration target, PartToDisplay partToDisplay);

    void fillConfigurationData(List<Configuration> configurations);

    void fillAccessoryData(Catalog catalog, List<Accessory> accessories);

    void fillConstructionData(Catalog catalog, List<Accessory> accessories);

    void fillShadesData(Catalog catalog, List<Shade> shades);

    void onConfigurationReady(Configuration configuration);

    List<Shade> getShadesForZoneNow(Configuration configuration, PartInstance partInstance, FillMode fillMode);

    List<Accessory> getAccessoriesForLocationNow(Configuration configuration, PartInstance partInstance,
                                                 FillMode fillMode);

    Theme createTheme(Configuration configuration, Long id, String reference);

    List<Theme> dressingThemes(Configuration configuration);

    /** Whether parts are filled for all the configurations at once. */
    boolean useBatchedFill();
}
