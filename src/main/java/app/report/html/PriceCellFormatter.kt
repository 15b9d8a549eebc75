/*
 * Produces the price cell text and the CSS layout for an HTML price report. formatPrice turns a
 * server price into catalog-formatted text, bold in HTML output and plain otherwise, with a dash
 * when no price string is available. The CssClass constants pair the shared column class with a
 * width class from the stylesheet, which splits a row into twelve parts.
 */
package app.report.html

import app.util.HtmlUtils.CssClass
import app.util.HtmlUtils.appendBold
import com.talrerel.quadenix.core.model.objects.server.Catalog
import com.talrerel.quadenix.core.model.utils.PriceUtils
import mailing.MailGeneration
import java.math.BigDecimal

internal object PriceCellFormatter {
    private const val COLUMN = "column"
    /**
     * Column widths add up to a full row: large-1, large-7 and two large-2 cells give 1 + 7 + 2 +
     * 2 = 12 twelfths.
     */
    val large1Class: CssClass = CssClass(COLUMN, "large-1")
    val large7Class: CssClass = CssClass(COLUMN, "large-7")
    val large2Class: CssClass = CssClass(COLUMN, "large-2")
    val large2OffsetClass: CssClass = CssClass(COLUMN, "large-2")

    @Suppress("FunctionNaming")
    internal fun formatPrice(catalog: Catalog?, serverPrice: BigDecimal, info: MailGeneration.GenerationInfo): String {
        val sb: StringBuilder = StringBuilder().apply {
            val isHtml: Boolean = info.generationStyle.isHtml
            val priceString: String? = PriceUtils.priceAsString(catalog, serverPrice)
            if (priceString != null) {
                appendBold(this, "$priceString", isHtml)
            } else {
                append("-")
            }
        }

        return sb.toString()
    }

    /**
     * Each large-N class is N/12 of the row: large-7 is 7/12, or 58.33333%. Columns float left
     * with border-box sizing, so their padding stays inside those widths, and .row hides overflow
     * so it still wraps its floated cells.
     */
    val stylesheet: () -> String = {
        "<style>\n                body{\n                    font-family: Roboto, sans serif;\n                }\n                 .row{\n                     width: 94%;\n                     overflow: auto;\n                     border-width: 1px;\n                     height: auto;\n                     margin-right: auto;\n                     margin-left: auto;\n                }\n                 .row-table{\n                     border-bottom-style: solid;\n                     padding-bottom: 6px;\n                     padding-top: 6px;\n                }\n                 .row-big{\n                     padding-bottom: 10px;\n                     padding-top: 2px;\n                }\n                 .row-start{\n                     padding-bottom: 10px;\n                     padding-top: 80px;\n                }\n                 .column{\n                     width:100%;\n                     height: auto;\n                     float: left;\n                     padding-left: .9375rem;\n                     padding-right: .9375rem;\n                     box-sizing: border-box;\n                }\n                 .large-1{\n                     width: 8.33333%;\n                }\n                 .large-2{\n                     width: 16.66667%;\n                }\n                 .large-3{\n                     width: 25%;\n                }\n                 .large-4{\n                     width: 33.33333%;\n                }\n                 .large-5{\n                     width: 41.66667%;\n                }\n                 .large-6{\n                     width: 50%;\n                }\n                 .large-7{\n                     width: 58.33333%;\n                }\n                 .large-8{\n                     width: 66.66667%;\n                }\n                 .large-9{\n                     width: 75%;\n                }\n                 .large-10{\n                     width: 83.33333%;\n                }\n                 .large-11{\n                     width: 91.66667%;\n                }\n                 .large-12{\n                     width: 100%;\n                }\n                 p {\n                     margin: 0;\n                     padding: 0;\n                }\n                 .pid{\n                     font-style: italic;\n                }\n                 .main-item{\n                     font-weight: bold;\n                }\n        </style>"
    }
}
