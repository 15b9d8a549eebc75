package app.fragments

import android.content.Context
import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.objects.server.Catalog

class CorrectedPriceCoefficientGetter(private val catalog: Catalog) : (Context) -> Double {
    /**
     * The context is unused, because the coefficient comes from the model for this catalog.
     */
    override fun invoke(it: Context) = Model.instance().correctedPriceCoefficient(catalog).toDouble()
}
