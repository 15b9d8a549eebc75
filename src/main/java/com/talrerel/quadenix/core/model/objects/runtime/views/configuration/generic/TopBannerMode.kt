/*
 * Enumerates top-banner display modes as fixed sets of flags. All three banner modes enable the
 * banner, parts only, target sorting and category part names. The modular and product-chooser
 * modes also hide modular configurations and each enables one chooser. NO_BANNER leaves every flag
 * false.
 */
package com.talrerel.quadenix.core.model.objects.runtime.views.configuration.generic

enum class TopBannerMode(
    val isBannerEnabled: Boolean = false,
    val onlyParts: Boolean = false,
    val sortPartsByTarget: Boolean = false,
    val partNamesWithCategories: Boolean = false,
    val hideModularConfigurations: Boolean = false,
    val displayAccessoryChooser: Boolean = false,
    val displayProductChooser: Boolean = false
) {
    BANNER(
        isBannerEnabled = true,
        onlyParts = true,
        sortPartsByTarget = true,
        partNamesWithCategories = true
    ),
    BANNER_MODULAR(
        isBannerEnabled = true,
        onlyParts = true,
        sortPartsByTarget = true,
        partNamesWithCategories = true,
        hideModularConfigurations = true,
        displayAccessoryChooser = true
    ),
    BANNER_PRODUCT_CHOOSER(
        isBannerEnabled = true,
        onlyParts = true,
        sortPartsByTarget = true,
        partNamesWithCategories = true,
        hideModularConfigurations = true,
        displayProductChooser = true
    ),
    // no banner
    NO_BANNER;

    /**
     * A mutable property on an enum constant is a single value per mode shared by all code in the
     * process, so setting it affects every user of that mode.
     */
    var displayShadeCategoryChooser = false
}
