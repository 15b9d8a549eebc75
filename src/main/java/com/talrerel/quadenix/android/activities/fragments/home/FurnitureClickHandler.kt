/*
 * Click callback that stores the chosen furniture, or null to clear it, on the home fragment.
 */
package com.talrerel.quadenix.android.activities.fragments.home

import com.talrerel.quadenix.core.model.objects.server.Furniture

class FurnitureClickHandler(
    private val fragment: HomeFragment
) :
    Function1<Furniture?, Unit> {
    override fun invoke(furn: Furniture?) {
        fragment.furniture = furn
    }

}
