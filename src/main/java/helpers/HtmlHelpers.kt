package helpers

import android.text.Spanned
import androidx.core.text.HtmlCompat

/** Bare http(s) urls, not already inside an attribute or a link's text. */
private val BARE_URL = Regex("""(?<![="'>\w/])(https?://[^\s<>"']+)""")

/** Parses HTML text into styled text; its links become URL spans. */
fun htmlToSpanned(html: String): Spanned =
    HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)

/** Wraps each bare url of the text in an HTML link to itself, e.g. "see https://a.b" gives "see <a href="https://a.b">https://a.b</a>". */
fun replaceHTMLLink(text: String): String =
    BARE_URL.replace(text) { "<a href=\"${it.value}\">${it.value}</a>" }
