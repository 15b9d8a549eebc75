/*
 * Holds the model's settings as public static fields in a class that cannot be instantiated, so
 * any code reads and assigns them directly, with no accessor. The plain fields keep their Java
 * defaults until something assigns them. Only the chooser's banner categories go through a setter,
 * which turns one string into a set, and a matching getter.
 */
package com.talrerel.quadenix.core.model.configuration;

import java.util.Collections;
import java.util.Set;

import app.util.TextUtils2;

/**
 * The application's settings the model reads: feature flags and numbers, set once at start-up
 * (and when the language or the settings change) from the configurator's parameters.
 */
public final class ModelConfiguration {
    /**
     * With this constructor private, there are no instances, and all state is static and shared by
     * the whole process.
     */
    private ModelConfiguration() {
    }

    /**
     * The numeric settings start at zero until start-up assigns them, so code that reads them
     * earlier gets 0.
     */
    public static float cameraDefaultAngleHorizontal;
    public static float cameraDefaultAngleVertical;
    public static int cameraFOV;
    public static long configuratorToolboxAnimDuration;
    public static long daysBeforeOutdatedCache;
    public static long daysBeforeRefreshSuggestion;
    /**
     * Unlike the other fields, these three strings start non-null, so code that reads them before
     * they are assigned gets a string rather than null.
     */
    public static String externalAnalyticsOrigin = "";
    public static String screenshotatorEmptyG3dj = "";
    public static String screenshotatorEmptyI3db = "";

    /**
     * Every flag from here on has no initializer and starts false. Code that reads one before
     * start-up assigns it sees that feature as off.
     */
    public static boolean areAccessoriesDisplayedBeforeShadesInRecap;
    public static boolean areAccessoriesDisplayedInRecap;
    public static boolean areAccessoryCategoriesDisplayedInChoosers;
    public static boolean areAccessorySectionsEnabled;
    public static boolean areAutomaticTestsEnabled;
    public static boolean areConfiguratorVideosEnabled;
    public static boolean areDatasheetWebLinksEnabled;
    public static boolean areEmptyCategoriesHidden;
    public static boolean areFurnitureReferencesHidden;
    public static boolean areInternalScreenshotsEnabled;
    public static boolean areNonConfigurableAccessoriesDisplayedInRecap;
    public static boolean areNonConfigurableShadesDisplayedInRecap;
    public static boolean areNonOverridableZoneIgnoredForPrice;
    public static boolean arePartPhotoUrlMirrored;
    public static boolean arePartTargetsHidden;
    public static boolean arePriceDetailsHidden;
    public static boolean arePricesEnabled;
    public static boolean areProjectsEnabled;
    public static boolean areRecapAccessoriesSortedLeftToRight;
    public static boolean areShadeCategoriesDisplayedInChoosers;
    public static boolean areShadeFamilyDisplayedInChoosers;
    public static boolean areShadeReferenceDisplayedInChoosers;
    public static boolean isARAvailable;
    public static boolean isASmartphone;
    public static boolean isAccessoryChangeOnMultiselectionEnabled;
    public static boolean isApplyEverywhereShadeToggleEnabled;
    public static boolean isApproximativeAccessoryMatchingEnabled;
    public static boolean isCartEnabled;
    public static boolean isCatalogAccessChooserEnabled;
    public static boolean isCatalogOpeningHintEnabled;
    public static boolean isConfiguratorAlbumEnabled;
    public static boolean isConfiguratorBannerRecapEnabled;
    public static boolean isConfiguratorBookmarksEnabled;
    public static boolean isConfiguratorDatasheetEnabled;
    public static boolean isConfiguratorDimensionsOrientationEnabled;
    public static boolean isConfiguratorFurnitureDuplicateEnabled;
    public static boolean isConfiguratorFurnitureReplaceEnabled;
    public static boolean isConfiguratorInAppConfigEnabled;
    public static boolean isConfiguratorInAppModularConfigEnabled;
    public static boolean isConfiguratorInAppPoiEnabled;
    public static boolean isConfiguratorInAppSeparatedConfigEnabled;
    public static boolean isConfiguratorNavigationEnabled;
    public static boolean isConfiguratorPriceDetailsPopupEnabled;
    public static boolean isDebugDownloadEnabled;
    public static boolean isDevelopmentMode;
    public static boolean isDirectSendEnabled;
    public static boolean isDirectSendWithoutRecapEnabled;
    public static boolean isDracoEnabled;
    public static boolean isFloorLayoutGenerationEnabled;
    public static boolean isI3DBEnabled;
    public static boolean isIntroductiveVideoEnabled;
    public static boolean isLastFurnitureDeletionEnabled;
    public static boolean isLongPressUsedToConfigure;
    public static boolean isMetricsDisplayEnabled;
    public static boolean isMultiSelectionEnabled;
    public static boolean isNoPriceWarningEnabled;
    public static boolean isPOICAtStartupEnabled;
    public static boolean isPOICButtonEnabled;
    public static boolean isProjectSavingAutomaticEnabled;
    public static boolean isProjectSavingPromptSingleProductEnabled;
    public static boolean isProjectSimplifiedCreationEnabled;
    public static boolean isScreenshotGenerator;
    public static boolean isScreenshotGeneratorTransparent;
    public static boolean isShadeChangeOnMultiselectionEnabled;
    public static boolean isShadePriceLinkedToFurnitureOption;
    /**
     * ChooserNavigationShades.hasSpringboard() returns this flag as it is when called, so the
     * shades navigation picks up a change on its next check.
     */
    public static boolean isShadeSpringboardEnabled;
    public static boolean isSystematicUpdateSuggestionEnabled;
    public static boolean isThemeButtonEnabled;
    public static boolean isThemeDisplayPriceComputed;
    public static boolean isThemeSearchEnabled;
    public static boolean isToolboxClosedOnConfigurationEvent;
    public static boolean isVuforiaDataNeeded;
    public static boolean isiOS;

    /** Categories whose banner is shown with the chooser, from the translated list. */
    private static Set<String> bannerCategoriesForChooser = Collections.emptySet();

    /**
     * Each call replaces the whole set rather than adding to it, so a later call drops the
     * categories of an earlier one. A null string gives the empty set, and any other string is
     * split by TextUtils2.splitToSet.
     */
    public static void setBannerCategoriesForChooser(final String categories) {
        bannerCategoriesForChooser = categories == null ? Collections.<String>emptySet() : TextUtils2.splitToSet(categories);
    }

    /**
     * Returns the very set the class holds, not a copy. While it is Collections.emptySet(), either
     * at start or after a null was set, adding to it throws UnsupportedOperationException.
     */
    public static Set<String> bannerCategoriesForChooser() {
        return bannerCategoriesForChooser;
    }
}
