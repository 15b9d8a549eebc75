/*
 * Exposes a function value that maps a Version to its markerUrl, for use with map-style calls.
 */
package app.cache.tables

import com.talrerel.quadenix.core.model.objects.server.Version

val VersionMarkerUrlMapper: (Version) -> String = { oldVersion: Version -> oldVersion.markerUrl }
