/*
 * An interface of accessors only: each method hands back the query object for one table of the
 * cache, and vacuum compacts the file. It adds these to what LocalHost declares. Nothing here
 * fixes whether an accessor returns a fresh object or a shared one. Several accessors share a
 * return type, so the type alone does not identify the table.
 */
package app.localdb

import app.cache.contracts.AssemblyThemeLinkStore
import app.cache.contracts.LocationTable
import app.cache.contracts.PriceConfigurationStore
import app.cache.contracts.ZoneTable
import app.query.AssemblyLocationsQueries
import app.query.AssemblyThemeQueries
import app.query.BatchQueries
import app.query.CatalogQueries
import app.query.CategoryQueries
import app.query.FieldQueries
import app.query.FurnitureQueries
import app.query.GroupQueries
import app.query.HomeQueries
import app.query.IdQueries
import app.query.IdSetQueries
import app.query.ListingQueries
import app.query.LookupQueries
import app.query.MatchQueries
import app.query.DownloadTask
import app.query.OrderedQueries
import app.query.PartCategoryProvider
import app.query.PartQueries
import app.query.PredefinedProjectQueries
import app.query.PriceQueries
import app.query.RefreshQueries
import app.query.ResetQueries
import app.query.ResultQueries
import app.query.SecondLookupQueries
import app.query.ShadeConfigQueries
import app.query.ShadeQueries
import app.query.ShadeSearchQueries
import app.query.SimpleQueries
import app.query.TaggedQueries
import app.query.TranslationQueries

/** The downloaded catalog cache, seen through the queries of each of its tables. */
interface LocalCache : LocalHost {
    fun accessories(): PartQueries
    /**
     * This returns the same type as shadeCategories; the two are told apart only by which accessor
     * is called.
     */
    fun accessoryCategories(): PartCategoryProvider
    fun assemblyLocations(): AssemblyLocationsQueries
    fun assemblyThemeLinks(): AssemblyThemeLinkStore
    fun assemblyThemes(): AssemblyThemeQueries
    fun catalogs(): CategoryQueries
    fun categories(): CatalogQueries
    fun collections(): HomeQueries
    fun documents(): ShadeQueries
    fun dynamicFieldLinks(): FieldQueries
    fun furnitureVariantLinks(): LookupQueries
    fun furnitureVideoLinks(): SecondLookupQueries
    fun furnitures(): FurnitureQueries
    fun langs(): IdQueries
    fun locationOverrides(): LocationTable
    fun optionItems(): TranslationQueries
    fun options(): BatchQueries
    /**
     * This shares DownloadTask with videoVersions, so code written against that type serves both.
     */
    fun photoVersions(): DownloadTask
    fun predefinedProjects(): PredefinedProjectQueries
    fun priceConfigurationLinks(): PriceQueries
    fun priceConfigurations(): PriceConfigurationStore
    fun productSheetFields(): GroupQueries
    /**
     * shadeTypes returns IdSetQueries as well.
     */
    fun productTypes(): IdSetQueries
    fun serverCaptures(): OrderedQueries
    fun shadeCategories(): PartCategoryProvider
    fun shadeTypes(): IdSetQueries
    fun shades(): ShadeConfigQueries
    fun structures(): ResetQueries
    fun tags(): TaggedQueries
    fun themeLinks(): ListingQueries
    fun themes(): ShadeSearchQueries
    fun userInfos(): ResultQueries
    fun versions(): SimpleQueries
    /**
     * This has the same return type as photoVersions.
     */
    fun videoVersions(): DownloadTask
    fun zoneLinks(): RefreshQueries
    fun zoneOverrides(): ZoneTable
    fun zones(): MatchQueries

    /** Rebuilds the database file, giving back the space of the rows deleted. */
    fun vacuum()
}
