package com.talrerel.quadenix.core.model.objects.runtime.search.generic.furnitures;

import com.talrerel.quadenix.core.model.objects.runtime.search.generic.Search;

/** A search in the furnitures of a catalog, by its product sheet fields. */
public class FurnitureSearch extends Search<FurnitureField> {
}
