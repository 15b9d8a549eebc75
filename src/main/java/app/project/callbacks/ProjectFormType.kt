/*
 * Describes each kind of project form as a fixed row of settings: an optional screenshot type
 * followed by six boolean flags, passed positionally in constructor order.
 * ProjectSaver.exportProject reads screenshotType to choose between taking a screenshot and
 * passing a null file to the share handlers.
 */
package app.project.callbacks

import app.configurator.ScreenshotNamer.ScreenshotType

/**
 * Different types of forms to be sent.
 */
enum class ProjectFormType(
    val screenshotType: ScreenshotType?,
    val addToCart: Boolean,
    val addToProjects: Boolean,
    val onlyForSalable: Boolean,
    val needsInternet: Boolean,
    val needsPriceCheck: Boolean,
    private val enableSecondaryMailSend: Boolean
) {
    /**
     * Arguments follow constructor order; CART is the only entry with addToCart true, and
     * WEBVIEW_JS_CART is the only one with onlyForSalable true.
     */
    CART(ScreenshotType.PROJECT, true, true, false, false, false, false),
    EASY_ORDER_QUOTE(ScreenshotType.PROJECT, false, true, false, true, false, false),
    /**
     * Only this entry and WIN_FORM set needsPriceCheck.
     */
    ECOLIX_QUOTE(null, false, true, false, true, true, true),
    FURNITURE_LINK(null, false, false, false, false, false, false),
    MAIL(ScreenshotType.PROJECT, false, true, false, false, false, false),
    MAIL_WITH_PDF(ScreenshotType.PROJECT, false, false, false, false, false, false),
    PRINT(ScreenshotType.PROJECT, false, false, false, false, false, false),
    QUOTE_FORM(ScreenshotType.PROJECT, false, true, false, false, false, false),
    QUOTE_FORM_WITH_PDF(ScreenshotType.PROJECT, false, true, false, false, false, false),
    SPI_FORM(ScreenshotType.PROJECT, false, true, false, true, false, false),
    WEBVIEW_JS_CART(null, false, false, true, true, false, false),
    WEBVIEW_JS_FORM(null, false, false, false, true, false, false),
    WEBVIEW_JS_FORM_WITH_PHOTO(ScreenshotType.PROJECT, false, false, false, true, false, false),
    WEBVIEW_URL_PARAMETERS_FORM(null, false, true, false, true, false, true),
    WIN_FORM(ScreenshotType.PROJECT, false, true, false, true, true, false);

    /**
     * Only way to read the private enableSecondaryMailSend flag; it is true only for ECOLIX_QUOTE
     * and WEBVIEW_URL_PARAMETERS_FORM.
     */
    fun enableMail(): Boolean = enableSecondaryMailSend
}
