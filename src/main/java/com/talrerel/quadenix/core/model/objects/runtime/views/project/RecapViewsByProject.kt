package com.talrerel.quadenix.core.model.objects.runtime.views.project

import com.talrerel.quadenix.core.model.objects.runtime.Project
import com.talrerel.quadenix.core.model.objects.runtime.price.ConfigurationPrices
import app.util.Pair2

/** The recap views of one project. */
class RecapViewsByProject(private val project: Project, private val items: List<ProjectRecapView>) {
    fun project(): Project = project

    fun items(): List<ProjectRecapView> = items

    fun hasMultipleItems(): Boolean = items.size > 1

    /** The number of products ordered: the quantities summed. */
    fun productCount(): Int = items.sumOf { it.quantity }

    /** The total of the items, each counted by its quantity, as the cart shows it. */
    fun productsPriceAsString(): String? =
        ConfigurationPrices.priceForCartTotal(items.map { Pair2(it.quantity, it.configuration) })
}
