/*
 * Keeps the first catalog currency passed to validateCurrency and throws IllegalArgumentException
 * on a later different one; with allowDuplicates each call overwrites it instead.
 */
package com.talrerel.quadenix.core.model.objects.runtime.views.configuration.json

import com.talrerel.quadenix.core.model.objects.runtime.Configuration

class CurrencyValidator(private val allowDuplicates: Boolean = false) {

    private var currency: String? = null

    fun validateCurrency(configuration: Configuration): String {
        val currency =
            configuration.requireCatalog().safeCurrency() ?: ""
        if (this.currency == null || allowDuplicates) {
            this.currency = currency
        } else if (this.currency != currency) {
            throw IllegalArgumentException("Cannot compute price for products with difference currency (${this.currency} and $currency)")
        }
        return currency
    }

    fun lastCurrency(): String = currency ?: ""
}
