/*
 * Produces the pieces of a project recap mail: recapViews turns the requested configuration ids of
 * a project into recap views in grouped order, and the TextFormatter companion turns those views
 * plus a GenerationInfo into text. Output format follows generationInfo.generationStyle.isHtml,
 * which picks HTML breaks and tags over plain newlines. fillPlaceholders substitutes sender form
 * fields, room surface, floor tile count and the current date into a localized template.
 * priceSection renders the price total with an optional indicative note, or a fallback label.
 */
package mailing

import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.enums.application.Strings
import com.talrerel.quadenix.core.model.enums.cart.SenderFormField
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.Project
import com.talrerel.quadenix.core.model.objects.runtime.price.ConfigurationPrices
import com.talrerel.quadenix.core.model.objects.runtime.views.project.ProjectRecapView
import com.talrerel.quadenix.core.model.objects.runtime.views.project.RecapViewsByProject
import com.talrerel.quadenix.core.model.utils.parts.FloorLayout
import util.DateFormatter
import mailing.MailGeneration.GenerationInfo
import app.presenter.BasePresenter
import app.util.HtmlUtils
import app.util.Pair2
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Date

class MailBuilder : BasePresenter(), MailGeneration {

    //region Project recap.
    /** Builds mail recap for current project and configurations. */
    fun recapViews(configurationIds: Collection<Long>, project: Project): List<ProjectRecapView> {
        // Works on a copy, so the id reset below is done on configurations taken from the copy
        // rather than fetched from the caller's project.
        val project = project.copy()
        // Ids with no matching configuration give null and are dropped by mapNotNull, so the
        // result can be shorter than configurationIds; each found configuration gets id -1 before
        // its view is built.
        val views =
            configurationIds.mapNotNull { configurationId: Long ->
                project
                    .getConfiguration(configurationId, false)
                    ?.let {
                        it.id = -1L
                        ProjectRecapView.classicUsage(it, project)
                    }
            }
        // Groups the views by project, then flattens the groups back into one list in grouped
        // order.
        val sortedViews =
            sortByProject(views)
                .flatMap { it.items() }
        return sortedViews
    }

    fun sortByProject(items: Collection<ProjectRecapView>): List<RecapViewsByProject> =
        ProjectRecapView.sortByProject(items)
    //endregion

    //region Format project recap.
    companion object TextFormatter {

        /** Fills placeholders with values. */
        private fun fillPlaceholders(
            text: Strings,
            generationInfo: GenerationInfo,
            views: Collection<ProjectRecapView>,
        ): String {
            val generationStyle = generationInfo.generationStyle
            val isHTML = generationStyle.isHtml
            // Each bracketed token below is replaced only when its value is known; otherwise the
            // token stays in the text.
            var textOutput: String = Model.instance().text(text)

            // Sender placeholders are only touched when a sender form is set; with no form,
            // [PHONE], [NAME], [ADDRESS] and the rest stay as written.
            generationInfo.senderForm?.let { senderForm ->
                senderForm.stringValueOf(SenderFormField.PHONE)?.let { phone ->
                    textOutput = textOutput.replace("[PHONE]", phone)
                }
                // First and last name get one space between them only when both exist: "Ann" and
                // "Lee" give "Ann Lee", while only "Lee" gives "Lee".
                val nameBuilder = StringBuilder(16)
                senderForm.stringValueOf(SenderFormField.FIRST_NAME)?.let { firstName ->
                    nameBuilder.append(firstName)
                }
                senderForm.stringValueOf(SenderFormField.LAST_NAME)?.let { lastName ->
                    if (nameBuilder.isNotEmpty()) nameBuilder.append(" ")
                    nameBuilder.append(lastName)
                }
                if (nameBuilder.isNotEmpty()) {
                    textOutput = textOutput.replace("[NAME]", nameBuilder.toString())
                }
                // The street is followed by a break chosen by isHTML, then the zip code, then a
                // space and the city; the space is added whenever anything precedes the city,
                // including right after the street's break.
                val addressBuilder = StringBuilder(16)
                senderForm.stringValueOf(SenderFormField.STREET)?.let { street ->
                    addressBuilder.append(street)
                    HtmlUtils.appendBreak(addressBuilder, isHTML)
                }
                senderForm.stringValueOf(SenderFormField.ZIPCODE)?.let { zipcode ->
                    addressBuilder.append(zipcode)
                }
                senderForm.stringValueOf(SenderFormField.CITY)?.let { city ->
                    if (addressBuilder.isNotEmpty()) addressBuilder.append(" ")
                    addressBuilder.append(city)
                }
                if (addressBuilder.isNotEmpty()) {
                    textOutput = textOutput.replace("[ADDRESS]", addressBuilder.toString())
                }
                senderForm.stringValueOf(SenderFormField.STORE_NAME)?.let { storeName ->
                    textOutput = textOutput.replace("[STORE_NAME]", storeName)
                }
                senderForm.stringValueOf(SenderFormField.STORE_MANAGER_NAME)?.let { storeManagerName ->
                    textOutput = textOutput.replace("[STORE_MANAGER_NAME]", storeManagerName)
                }
                // The tile count is only filled in when a room surface exists, and falls back to
                // "0" when it cannot be computed.
                senderForm.numericValueOf(SenderFormField.ROOM_SURFACE)?.let { roomSurface ->
                    textOutput = textOutput.replace("[ROOM_SURFACE]", "${formatSurface(roomSurface)}m²")
                    if (textOutput.contains("[FLOOR_TILES_COUNT]")) {
                        // Only the first view's configuration picks the tile; an empty views list
                        // gives null and thus "0".
                        val configuration = views.firstOrNull()?.configuration
                        textOutput = textOutput.replace("[FLOOR_TILES_COUNT]", floorTilesCount(configuration, roomSurface) ?: "0")
                    }
                }
            }
            // [DATE] is filled in with the current time, whether or not a sender form is set.
            if (textOutput.contains("[DATE]")) {
                textOutput = textOutput.replace("[DATE]", DateFormatter.format(Date()))
            }
            return textOutput
        }

        /** @return Price total text, with indicative note for email. */
        fun priceSection(
            views: Collection<ProjectRecapView>,
            generationInfo: GenerationInfo,
            priceLabel: String? = null,
            isEmail: Boolean = true,
        ): String {
            val builder = StringBuilder()
            val isHTML = generationInfo.generationStyle.isHtml
            // The separator passed to the total matches the output format; a null total means no
            // price is available.
            val priceTotal = ConfigurationPrices.priceForMailTotal(views.map { Pair2(it.quantity, it.configuration) }, if (generationInfo.generationStyle.isHtml) "<br/>" else "\n")
            // When priceTotal is null, the elvis after this block appends priceLabel if given,
            // else the result is an empty string; the block always yields a non-null value, so the
            // label never follows a total.
            priceTotal?.let {
                // A line break after the bold total is requested only for HTML email output.
                val isLineBreak = isEmail && isHTML
                val priceBuilder = StringBuilder()
                    .apply {
                        if (isEmail) {
                            append(Model.instance().capitalizedWithColon(Strings.CART_EMAIL_PRICE_TOTAL))
                            append(" ")
                        }
                        append(priceTotal)
                    }
                    .toString()
                HtmlUtils.appendBold(builder, priceBuilder, isLineBreak)
                if (isEmail) {
                    HtmlUtils.appendBreak(builder, isHTML)
                    // The indicative note comes after a break, in italics and wrapped in small
                    // tags.
                    Model.instance().text(Strings.CART_EMAIL_PRICE_INDICATIVE)
                        .let { StringBuilder(it.length + 10).apply { HtmlUtils.appendItalic(this, it, isHTML) }.toString() }
                        .also { HtmlUtils.appendWrapped(builder, it, "<small>", "</small>", 0, 1, isHTML) }
                }
            } ?: priceLabel?.let { builder.append(it) }
            return builder.toString()
        }

        // Rounds half-even to two decimals, strips trailing zeros and avoids exponent notation:
        // 20.005 gives "20", and 100 gives "100" rather than "1E+2".
        internal fun formatSurface(roomSurface: BigDecimal): String =
            roomSurface.setScale(2, RoundingMode.HALF_EVEN).stripTrailingZeros().toPlainString()

        // Returns null with no configuration, no accessory on the -1 link, no tile surface, or a
        // surface of zero or less.
        internal fun floorTilesCount(configuration: Configuration?, roomSurface: BigDecimal): String? {
            configuration ?: return null
            // -1 is the furniture link id.
            val floorTile = configuration.accessoriesOnParent(-1L).firstOrNull() ?: return null
            val floorTileSurface = floorTile.surface() ?: return null
            if (floorTileSurface <= BigDecimal.ZERO) return null
            // divide keeps roomSurface's scale, so 12.5 / 0.36 gives 34.7; the quotient is scaled
            // by EXTRA_TILES_FACTOR, raised to at least 1 and rounded half-even to a whole count.
            return roomSurface
                .divide(floorTileSurface, RoundingMode.HALF_EVEN)
                .times(FloorLayout.EXTRA_TILES_FACTOR)
                .max(BigDecimal.ONE)
                .setScale(0, RoundingMode.HALF_EVEN)
                .toPlainString()
        }
    }
    //endregion
}
