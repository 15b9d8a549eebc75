package com.talrerel.quadenix.android.activities.fragments.home

import com.talrerel.quadenix.core.model.objects.server.Furniture

/**
 * Keeps the furniture that a photo point loaded, for the popup shown once the load completes.
 */
class FurnitureLoadHandler(private val fragment: HomeFragment) : (Furniture) -> Unit {
    override fun invoke(furniture: Furniture) {
        fragment.furniture = furniture
    }
}
