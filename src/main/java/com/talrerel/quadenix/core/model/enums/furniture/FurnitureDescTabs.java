package com.talrerel.quadenix.core.model.enums.furniture;

import java.util.Locale;

/** Tabs of a furniture's description. */
public enum FurnitureDescTabs {
	DETAILS,
	DETAILS_MORE,
	FULL_DESC,
	ALBUM,
	DIVIDER;

	/** Tabs a catalog lists, in its order; each gives one or more description tabs. */
	public enum ServerTabs {
		ALBUM("album"),
		DETAILS("details"),
		PRESENTATION("presentation"),
		PLAN("plan");

		public final String serverValue;

		ServerTabs(String serverValue) {
			this.serverValue = serverValue;
		}

		/** Exact, case-sensitive match; an unknown or null value throws. */
		public static ServerTabs fromValue(String value) {
			for (ServerTabs tab : values()) {
				if (tab.serverValue.equals(value)) {
					return tab;
				}
			}
			throw new IllegalArgumentException("Unrecognized furniture description tab : " + value);
		}

		/** Trimmed and lowercased first; null or unknown values throw. */
		public static ServerTabs safeFromValue(String value) {
			return fromValue(value == null ? "" : value.trim().toLowerCase(Locale.ENGLISH));
		}

		public String serverValue() {
			return serverValue;
		}
	}
}
