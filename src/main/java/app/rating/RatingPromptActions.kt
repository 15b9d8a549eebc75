/*
 * Resets the rating start count and pushes the next pop-up one month ahead by default; also lists
 * feedback categories with their analytics keys.
 */
package app.rating

object RatingPromptActions {

    fun resetRatingCount(months: Int = 1) = RatingPreferences.edit(RatingCountReset(months))

    enum class FeedbackCategory(val analyticsKey: String) {
        AR_PROBLEMS("ar_problems"),
        BUGS("bugs"),
        DOWNLOAD_PROBLEMS("download_problems"),
        MISSING_PRODUCTS("missing_products"),
        MISSING_PURCHASE("missing_purchase"),
        OTHER("other")
    }
}
