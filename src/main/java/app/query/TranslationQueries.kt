/*
 * Declares a translation lookup by link type and by collections of name and reference prefixes.
 */
package app.query

import app.accessories.OptionLinkLoader
import app.data.row.Row

interface TranslationQueries {
    fun findTranslations(linkType: OptionLinkLoader.LinkType, namePrefixes: Collection<String>, referencePrefixes: Collection<String>): Row
}
