/*
 * Lists the kinds of summary-view items and their sort ranks. Each constant has a classic rank, a
 * rank used when accessories are shown before shades (the classic one by default), and one banner
 * rank shared by all three banner modes.
 */
package com.talrerel.quadenix.core.model.objects.runtime.views.configuration.generic

import com.talrerel.quadenix.core.model.configuration.ModelConfiguration

enum class ConfigurationViewType(
    classicSort: Int,
    accessoriesFirst: Int = classicSort,
    bannerSort: Int
) {
    FURNITURE(0, bannerSort = -1),
    ACCESSORY_CHOOSER(1, bannerSort = 0),
    PRODUCT_CHOOSER(2, bannerSort = 0),

    SHADE_HEADER(3, 6, -1),
    SHADE(4, 7, 1),
    SHADE_CATEGORY_CHOOSER(5, bannerSort = 1),

    ACCESSORY_HEADER(6, 3, -1),
    ACCESSORY(7, 4, 1);

    private val sorting = mutableMapOf<TopBannerMode, Int>()

    init {
        // The flag is read once, when the enum initializes. For example, SHADE ranks 4 normally
        // but 7 with accessories first, and ACCESSORY moves from 7 to 4.
        sorting[TopBannerMode.NO_BANNER] = if (ModelConfiguration.areAccessoriesDisplayedBeforeShadesInRecap) accessoriesFirst
                                else classicSort
        sorting[TopBannerMode.BANNER] = bannerSort
        sorting[TopBannerMode.BANNER_MODULAR] = bannerSort
        sorting[TopBannerMode.BANNER_PRODUCT_CHOOSER] = bannerSort
    }

    /**
     * init fills every TopBannerMode constant, so the lookup finds a rank for each mode.
     */
    fun sortOrder(usage: TopBannerMode) = sorting[usage]!!
}
