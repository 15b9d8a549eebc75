package com.talrerel.quadenix.core.model.enums.documents;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** File types of the documents the server lists; documents keep their type as its server value. */
public final class FileType {
	/** Files a 3D model is built from. */
	private static final List<String> MODELS = Arrays.asList("anchor", "model", "bin");
	private static final List<String> ALL = Arrays.asList(
			"anchor", "model", "bin", "param", "photo", "videofile", "xmlfile", "datfile", "project", "ttf");

	private FileType() {
	}

	/** Exact, case-sensitive match; an unknown or null type throws. */
	public static String fromValue(String value) {
		if (!ALL.contains(value)) {
			throw new IllegalArgumentException("Unrecognized file type : " + value);
		}
		return value;
	}

	/** Trimmed and lowercased first; null or unknown types throw. */
	public static String safeFromValue(String value) {
		return fromValue(value == null ? "" : value.trim().toLowerCase(Locale.ENGLISH));
	}

	public static List<String> modelsFileTypes() {
		return MODELS;
	}

	public static boolean isModelFileType(String type) {
		return MODELS.contains(type);
	}
}
