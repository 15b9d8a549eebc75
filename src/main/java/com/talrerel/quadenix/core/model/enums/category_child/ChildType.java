package com.talrerel.quadenix.core.model.enums.category_child;

/** Kinds of children a category lists. */
public enum ChildType {
	FURNITURE,
	SERVER_CAPTURE;
}
