package app.deeplink

import android.content.Context
import android.text.Html
import android.text.Spanned
import androidx.core.text.HtmlCompat
import com.talrerel.quadenix.core.model.objects.server.Catalog
import com.talrerel.quadenix.core.model.objects.server.Category

/**
 * Display texts of names and links that the catalog data writes in HTML (entities, tags): the
 * titles of catalogs, categories, collections, products and projects, and HTML mail bodies.
 */
object CategoryTitleResolver {
    /** The formatted text of an HTML string, e.g. the body of an HTML mail. */
    @JvmStatic
    fun resolve(html: String): Spanned = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)

    /** A name as plain display text, its HTML resolved; [tagHandler] handles tags Android does not know. */
    @JvmStatic
    fun resolve(context: Context, name: String, tagHandler: Html.TagHandler?): String =
        HtmlCompat.fromHtml(name, HtmlCompat.FROM_HTML_MODE_LEGACY, null, tagHandler).toString()

    @JvmStatic
    fun nameTitle(context: Context, name: String, tagHandler: Html.TagHandler?): String =
        resolve(context, name, tagHandler)

    @JvmStatic
    fun catalogTitle(context: Context, catalog: Catalog): String = nameTitle(context, catalog.name, null)

    @JvmStatic
    fun categoryTitle(context: Context, category: Category): String = nameTitle(context, category.name(), null)

    @JvmStatic
    fun titleOf(context: Context, category: Category): String = categoryTitle(context, category)
}
