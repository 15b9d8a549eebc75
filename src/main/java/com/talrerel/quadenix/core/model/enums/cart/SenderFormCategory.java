package com.talrerel.quadenix.core.model.enums.cart;

/** Groups of fields in the sender (quote) form. */
public enum SenderFormCategory {
	NAME,
	EMAIL,
	PHONE,
	ADDRESS,
	STORE,
	ROOM,
	PROJECT;
}
