package com.talrerel.quadenix.core.model.enums.cart;

/** Fields of the sender (quote) form, each in its category. */
public enum SenderFormField {
	FIRST_NAME(SenderFormCategory.NAME, false, false),
	LAST_NAME(SenderFormCategory.NAME, false, false),
	EMAIL(SenderFormCategory.EMAIL, false, false),
	PHONE(SenderFormCategory.PHONE, false, false),
	STREET(SenderFormCategory.ADDRESS, false, false),
	ZIPCODE(SenderFormCategory.ADDRESS, false, false),
	CITY(SenderFormCategory.ADDRESS, false, false),
	STORE(SenderFormCategory.STORE, false, true),
	STORE_NAME(SenderFormCategory.STORE, false, false),
	STORE_MANAGER_NAME(SenderFormCategory.STORE, false, false),
	ROOM_SURFACE(SenderFormCategory.ROOM, true, false),
	PROJECT_NAME(SenderFormCategory.PROJECT, false, false);

	public final SenderFormCategory category;
	/** A numeric field stores a BigDecimal, any other one a String. */
	public final boolean isNumeric;
	/** The value is chosen from a predefined list (a spinner). */
	public final boolean isPredefinedList;

	SenderFormField(SenderFormCategory category, boolean isNumeric, boolean isPredefinedList) {
		this.category = category;
		this.isNumeric = isNumeric;
		this.isPredefinedList = isPredefinedList;
	}
}
