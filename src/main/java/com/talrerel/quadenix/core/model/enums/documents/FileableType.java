package com.talrerel.quadenix.core.model.enums.documents;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** Kinds of items documents are attached to; documents keep this type as its server value. */
public final class FileableType {
	private static final List<String> ALL = Arrays.asList(
			"furniture", "accessory", "shade", "structure", "theme", "assembly_theme", "category", "catalog",
			"company", "collection", "option", "homepage", "homepage_shortcut", "trend", "capture",
			"point_of_information", "photo_point_of_information", "predefined_project", "video", "markerset");

	private FileableType() {
	}

	/** Exact, case-sensitive match; an unknown or null type throws. */
	public static String fromValue(String value) {
		if (!ALL.contains(value)) {
			throw new IllegalArgumentException("Unrecognized fileable type : " + value);
		}
		return value;
	}

	/** Trimmed and lowercased first; null or unknown types throw. */
	public static String safeFromValue(String value) {
		return fromValue(value == null ? "" : value.trim().toLowerCase(Locale.ENGLISH));
	}
}
