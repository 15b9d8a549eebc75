package app.quote

import com.talrerel.quadenix.core.model.objects.runtime.SenderFormResult
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.json.quote.QuoteResponse
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.json.quote.QuoteStyle
import com.talrerel.quadenix.core.model.objects.runtime.views.project.ProjectRecapView

/** Quote requests for the current catalog: its quote style, the request itself and the cart page. */
interface QuoteContract {
    fun quoteStyle(): QuoteStyle?

    suspend fun requestQuote(result: SenderFormResult, recaps: List<ProjectRecapView>): QuoteResponse

    fun getCartUrl(): String?
}
