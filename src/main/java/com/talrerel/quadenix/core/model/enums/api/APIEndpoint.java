/*
 * Lists each backend endpoint with its path and how it may be fetched, and builds the ApiCall
 * objects that request it. directCall fetches a whole endpoint with the endpoint's own call mode.
 * diffCall and toRemoveCall add a suffix to the path and exist only for diff-compatible endpoints;
 * for the others they return null. The three flags are fixed per constant, so a new endpoint needs
 * them chosen in its constructor arguments.
 */
package com.talrerel.quadenix.core.model.enums.api;

import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall;

import java.util.HashMap;
import java.util.Map;

/**
 * The backend's endpoints. apiName is the endpoint's path, relative to the base url of the
 * backend; a table endpoint also answers "<path>/diff" (rows changed since a date) and
 * "<path>/toRemove" (ids no longer held).
 */
public enum APIEndpoint {
	/**
	 * From here through ZONE_OVERRIDES, every constant is a GET table with all three flags true:
	 * its answer is a list, it has diff and toRemove calls, and its rows may come from cached
	 * JSON.
	 */
	ACCESSORIES("accessories", ApiCallMode.GET, true, true, true),
	ACCESSORY_CATEGORIES("accessory_categories", ApiCallMode.GET, true, true, true),
	ACCESSORY_CATEGORY_LINKS("accessory_category_links", ApiCallMode.GET, true, true, true),
	ASSEMBLY_CONFIGURATIONS("assembly_configurations", ApiCallMode.GET, true, true, true),
	ASSEMBLY_LINKS("assembly_links", ApiCallMode.GET, true, true, true),
	ASSEMBLY_LOCATIONS("assembly_locations", ApiCallMode.GET, true, true, true),
	ASSEMBLY_LOCATION_LINKS("assembly_location_links", ApiCallMode.GET, true, true, true),
	ASSEMBLY_THEMES("assembly_themes", ApiCallMode.GET, true, true, true),
	ASSEMBLY_THEME_LINKS("assembly_theme_links", ApiCallMode.GET, true, true, true),
	CATALOGS("catalogs", ApiCallMode.GET, true, true, true),
	CATALOG_CONFIGURATIONS("catalog_configurations", ApiCallMode.GET, true, true, true),
	CATALOG_LANG_LINKS("catalog_lang_links", ApiCallMode.GET, true, true, true),
	CATEGORIES("categories", ApiCallMode.GET, true, true, true),
	CATEGORY_CAPTURES_LINKS("category_captures_links", ApiCallMode.GET, true, true, true),
	COLLECTIONS("collections", ApiCallMode.GET, true, true, true),
	COMPANIES("companies", ApiCallMode.GET, true, true, true),
	DOCUMENTS("documents", ApiCallMode.GET, true, true, true),
	DRESSING_CONFIGURATION("dressing_configurations", ApiCallMode.GET, true, true, true),
	DRESSING_SHADE_LINKS("dressing_shade_links", ApiCallMode.GET, true, true, true),
	DYNAMIC_FIELD_LINKS("dynamic_field_links", ApiCallMode.GET, true, true, true),
	FURNITURES("furnitures", ApiCallMode.GET, true, true, true),
	FURNITURE_VARIANTS("furniture_variants", ApiCallMode.GET, true, true, true),
	FURNITURE_VARIANT_LINKS("furniture_variant_links", ApiCallMode.GET, true, true, true),
	FURNITURE_VIDEO_LINKS("furniture_video_links", ApiCallMode.GET, true, true, true),
	HOMEPAGES("homepages", ApiCallMode.GET, true, true, true),
	LANGS("langs", ApiCallMode.GET, true, true, true),
	LOCATION_OVERRIDES("location_overrides", ApiCallMode.GET, true, true, true),
	OPTIONS("options", ApiCallMode.GET, true, true, true),
	OPTION_ITEM("option_items", ApiCallMode.GET, true, true, true),
	PHOTO_VERSION("photo_versions", ApiCallMode.GET, true, true, true),
	POIS("pois", ApiCallMode.GET, true, true, true),
	PPOIS("ppois", ApiCallMode.GET, true, true, true),
	PREDEFINED_PROJECT("predefined_projects", ApiCallMode.GET, true, true, true),
	PRICE_CONFIGURATION("price_configurations", ApiCallMode.GET, true, true, true),
	PRICE_CONFIGURATION_LINK("price_configuration_links", ApiCallMode.GET, true, true, true),
	PRODUCT_SHEET_FIELDS("product_sheet_fields", ApiCallMode.GET, true, true, true),
	PRODUCT_TYPES("product_types", ApiCallMode.GET, true, true, true),
	SERVER_CAPTURES("server_captures", ApiCallMode.GET, true, true, true),
	SHADES("shades", ApiCallMode.GET, true, true, true),
	SHADE_CATEGORIES("shade_categories", ApiCallMode.GET, true, true, true),
	SHADE_CATEGORY_LINKS("shade_category_links", ApiCallMode.GET, true, true, true),
	SHADE_TYPES("shade_types", ApiCallMode.GET, true, true, true),
	STRUCTURES("structures", ApiCallMode.GET, true, true, true),
	TAGS("tags", ApiCallMode.GET, true, true, true),
	TAG_LINKS("tag_links", ApiCallMode.GET, true, true, true),
	THEMES("themes", ApiCallMode.GET, true, true, true),
	THEME_LINKS("theme_links", ApiCallMode.GET, true, true, true),
	TRENDS("trends", ApiCallMode.GET, true, true, true),
	USER_INFOS("user_infos", ApiCallMode.GET, true, true, true),
	VIDEOS("videos", ApiCallMode.GET, true, true, true),
	VIDEO_VERSIONS("video_versions", ApiCallMode.GET, true, true, true),
	ZONES("zones", ApiCallMode.GET, true, true, true),
	ZONE_LINKS("zone_links", ApiCallMode.GET, true, true, true),
	ZONE_OVERRIDES("zone_overrides", ApiCallMode.GET, true, true, true),
	/**
	 * VERSION, TIME and SECURITY answer a single object and have no diff or cache, so diffCall and
	 * toRemoveCall return null for them.
	 */
	VERSION("version", ApiCallMode.GET, false, false, false),
	TIME("time", ApiCallMode.GET, false, false, false),
	/**
	 * Its path matches ApiService.downloadCompleteEvent, and its direct mode is POST, so
	 * directCall builds a POST for it.
	 */
	SECURITY("downloadCompleteEvent", ApiCallMode.POST, false, false, false),
	/**
	 * JSONS answers a list but cannot come from cached JSON, since it is itself the list that the
	 * cached JSON files are found through.
	 */
	JSONS("jsons", ApiCallMode.GET, true, false, false),
	/**
	 * With diff off, this list can be fetched only whole, through directCall.
	 */
	CATALOG_ACCESSES("catalog_accesses", ApiCallMode.GET, true, false, false);

	/**
	 * The path relative to the base url. The diff and toRemove calls append to it, so SHADES gives
	 * "shades/diff" and "shades/toRemove".
	 */
	private final String apiName;
	/**
	 * Only directCall reads this. diffCall always builds a GET and toRemoveCall always builds a
	 * POST, whatever the value here.
	 */
	private final ApiCallMode directCallMode;
	/** The answer is a JSON array of rows, rather than one object. */
	private final boolean list;
	/**
	 * This one flag gates both diffCall and toRemoveCall, so an endpoint cannot have one without
	 * the other.
	 */
	private final boolean diffCompatible;
	private final boolean cachedJsonCompatible;

	APIEndpoint(String apiName, ApiCallMode directCallMode, boolean list, boolean diffCompatible, boolean cachedJsonCompatible) {
		this.apiName = apiName;
		this.directCallMode = directCallMode;
		this.list = list;
		this.diffCompatible = diffCompatible;
		this.cachedJsonCompatible = cachedJsonCompatible;
	}

	public String getApiName() {
		return apiName;
	}

	public ApiCallMode getDirectCallMode() {
		return directCallMode;
	}

	public boolean isList() {
		return list;
	}

	public boolean isDiffCompatible() {
		return diffCompatible;
	}

	/** Whether the endpoint's rows may come from the cached JSON files that JSONS lists. */
	public boolean isCachedJsonCompatible() {
		return cachedJsonCompatible;
	}

	/** The call that fetches the whole endpoint; GET parameters go in the query. */
	public ApiCall directCall(Map<String, Object> queryParameters) {
		// The call mode comes from directCallMode, and queryParameters is passed on as given.
		return new ApiCall(ApiType.TALREREL, directCallMode, apiName, null, null, null, queryParameters);
	}

	public ApiCall directCall() {
		// Passes a fresh empty map instead of null, so ApiCall always receives a map here.
		return directCall(new HashMap<>());
	}

	/** The rows changed since date (seconds); null for an endpoint without diff. */
	public ApiCall diffCall(String applicationId, long date) {
		// Callers must check for null before using the result.
		if (!diffCompatible) {
			return null;
		}
		// For example, THEMES with application "abc" and date 1000 gives a GET to "themes/diff"
		// with application=abc and since=1000. The date is stored boxed as a Long.
		Map<String, Object> parameters = new HashMap<>();
		parameters.put("application", applicationId);
		parameters.put("since", date);
		return new ApiCall(ApiType.TALREREL, ApiCallMode.GET, apiName + "/diff", null, null, null, parameters);
	}

	/** The call that answers which of the given ids the backend no longer holds. */
	public ApiCall toRemoveCall() {
		// Uses the same gate as diffCall, so an endpoint without diff has no removal check either.
		if (!diffCompatible) {
			return null;
		}
		// The call carries no parameters. ApiService.toRemove takes the ids and the last update
		// date as form fields.
		return new ApiCall(ApiType.TALREREL, ApiCallMode.POST, apiName + "/toRemove", null, null, null, null);
	}
}
