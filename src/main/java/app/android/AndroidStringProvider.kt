/*
 * Maps each Strings key to text for the app, mostly by looking up a flavored string resource with
 * the held context, and hands any key it does not list to the inherited AndroidModelApp behaviour.
 * A few keys take other paths. The application id comes from a static call. The mail header has
 * its line breaks turned into HTML breaks. Three banner titles pass through
 * ExceptionUtils.formatTitle. The two SCREENSHOTATOR keys return local file paths made by copying
 * assets, not text. resolveAssetPath serves those two keys and always copies the shadow image
 * before the requested asset.
 */
package app.android

import android.content.Context
import app.deeplink.TypefaceUtils.copyAssetToFile
import app.deeplink.getFlavorString
import app2.AndroidModelApp
import com.talrerel.quadenix.android.TalrerelApplication
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.core.model.enums.application.Strings
import coroutines.ExceptionUtils

/**
 * The same context goes to the AndroidModelApp constructor and into androidContext, which both
 * text and resolveAssetPath use; AppServices builds this class with the application context.
 */
class AndroidStringProvider(context: Context): AndroidModelApp(context) {
    val androidContext: Context = context

    // Returns the local path of an asset, or "" if it is unavailable; the shadow image is always copied as well
    fun resolveAssetPath(path: String): String {
        // The result of this copy is discarded, so a null from it never changes what is returned;
        // both copies run again on every call, even for the same path.
        copyAssetToFile(androidContext, "emptyModel/shadow.jpg")
        val assetPath = copyAssetToFile(androidContext, path)
        return assetPath?.absolutePath ?: ""
    }

    /**
     * Each call looks the value up again and nothing is cached; any key not matched by a branch
     * falls to super.text, so adding a branch overrides the inherited value for that key and
     * removing one hands it back.
     */
    override fun text(stringType: Strings): String {
        // with puts androidContext in scope as the receiver for every branch, so the unqualified
        // getFlavorString calls are made with that context.
        return with(androidContext) {
            when (stringType) {
                Strings.ANALYTICS_SERVICE_KEY -> getFlavorString(R.string.analytics_service_key)
                // The application id is the only value here read from a static call instead of a
                // resource, so it does not depend on the context held by this instance.
                Strings.APPLICATION_ID -> TalrerelApplication.applicationId()
                Strings.BAD_VERSION -> getFlavorString(R.string.error_bad_version)
                // The escaped two-character sequence, a backslash followed by n, is checked first
                // and, when present, is the only thing replaced; real newline characters are
                // replaced only when no escaped one exists. For example, a header reading Dear,
                // backslash, n, Team becomes "Dear<br/>Team", and a header with neither form is
                // returned unchanged.
                Strings.CART_EMAIL_CONTACT -> getFlavorString(R.string.mail_header).run {
                    when {
                        contains("\\n") -> replace("\\n", "<br/>")
                        contains("\n") -> replace("\n", "<br/>")
                        else -> this
                    }
                }
                // CART_EMAIL_CONFIG_HEADER reads the article resource; from here on key names and
                // resource names often differ, so search by key when changing a mapping.
                Strings.CART_EMAIL_CONFIG_HEADER -> getFlavorString(R.string.article)
                Strings.CART_EMAIL_COURTESY -> getFlavorString(R.string.mail_end)
                Strings.CART_EMAIL_GENERIC_TEXT -> getFlavorString(R.string.mail_generic_text)
                Strings.CART_EMAIL_INTRODUCTION -> getFlavorString(R.string.mail_intro)
                Strings.CART_EMAIL_INTRODUCTION_BIS -> getFlavorString(R.string.mail_intro_bis)
                // The parametric depth and height labels reuse the same depth and height resources
                // as CATALOG_DEFAULT_DIMENSION_Y and Z below, so editing one resource changes both
                // the email and the catalog text.
                Strings.CART_EMAIL_PARAMETRIC_TITLE -> getFlavorString(R.string.dimensions)
                Strings.CART_EMAIL_PARAMETRIC_DEPTH -> getFlavorString(R.string.depth)
                Strings.CART_EMAIL_PARAMETRIC_DOOR_COUNT -> getFlavorString(R.string.doors_count)
                Strings.CART_EMAIL_PARAMETRIC_HEIGHT -> getFlavorString(R.string.height)
                Strings.CART_EMAIL_PARAMETRIC_UNITS -> getFlavorString(R.string.mm)
                Strings.CART_EMAIL_PARAMETRIC_WIDTH -> getFlavorString(R.string.width)
                Strings.CART_EMAIL_PRICE_INDICATIVE -> getFlavorString(R.string.indicated_price)
                Strings.CART_EMAIL_PRICE_TOTAL -> getFlavorString(R.string.total_price)
                Strings.CART_EMAIL_PRICE_WITH_ACCESSORIES -> getFlavorString(R.string.sentence_mail_price_detail)
                Strings.CART_EMAIL_QUANTITY -> getFlavorString(R.string.quantity)
                Strings.CART_EMAIL_SUBJECT -> getFlavorString(R.string.cart_mail_subject)
                // The catalog's X dimension is labelled with the length resource, not with the
                // width resource used for the email's width label.
                Strings.CATALOG_DEFAULT_DIMENSION_X -> getFlavorString(R.string.length)
                Strings.CATALOG_DEFAULT_DIMENSION_Y -> getFlavorString(R.string.depth)
                Strings.CATALOG_DEFAULT_DIMENSION_Z -> getFlavorString(R.string.height)
                Strings.COLON -> getFlavorString(R.string.colon)
                Strings.CONFIGURATOR_BANNER_CATEGORIES_WITH_CHOOSER -> getFlavorString(R.string.configurator_banner_chooser_categories)
                // Only these three banner titles pass through ExceptionUtils.formatTitle; the
                // neighbouring banner and configurator texts are returned as looked up.
                Strings.CONFIGURATOR_BANNER_CHOOSER_TITLE -> ExceptionUtils.formatTitle(getFlavorString(R.string.material))
                Strings.CONFIGURATOR_BANNER_ACCESSORY_CHOOSER_TITLE -> ExceptionUtils.formatTitle(getFlavorString(R.string.banner_accessory_chooser))
                Strings.CONFIGURATOR_BANNER_PRODUCT_CHOOSER_TITLE -> ExceptionUtils.formatTitle(getFlavorString(R.string.module))
                Strings.CONFIGURATOR_N_PRODUCTS -> getFlavorString(R.string.products_n)
                Strings.CONFIGURATOR_SELECTION_MULTIPLE -> getFlavorString(R.string.furniture_selections)
                Strings.CURRENCY_DEFAULT -> getFlavorString(R.string.inn_money_symbol)
                Strings.CREDENTIALS_AUTOLOG -> getFlavorString(R.string.default_login)
                Strings.ERROR_CAPTURE_CREATION -> getFlavorString(R.string.error_capture_creation)
                Strings.ERROR_GENERIC -> getFlavorString(R.string.error_generic)
                Strings.ERROR_MASK_CREATION -> getFlavorString(R.string.error_mask_creation)
                Strings.ERROR_NO_MARKER -> getFlavorString(R.string.error_no_marker)
                // ERROR_NO_MODEL and ERROR_ON_MODEL both read error_on_model, so they show the
                // same message.
                Strings.ERROR_NO_MODEL -> getFlavorString(R.string.error_on_model)
                Strings.ERROR_ON_ACCESSORY -> getFlavorString(R.string.error_on_accessory)
                Strings.ERROR_ON_ACCESSORY_NO_ROOM -> getFlavorString(R.string.error_on_accessory_no_space)
                Strings.ERROR_ON_ELEMENT -> getFlavorString(R.string.error_on_element)
                Strings.ERROR_ON_ELEMENT_DOWNLOAD -> getFlavorString(R.string.error_on_element_download)
                // error_not_enough_space is shared by this key and
                // ERROR_ON_MODEL_NOT_ENOUGH_SPACE, so element and model errors of this kind read
                // the same.
                Strings.ERROR_ON_ELEMENT_NOT_ENOUGH_SPACE -> getFlavorString(R.string.error_not_enough_space)
                Strings.ERROR_ON_MODEL -> getFlavorString(R.string.error_on_model)
                Strings.ERROR_ON_MODEL_DOWNLOAD -> getFlavorString(R.string.error_on_model_download)
                Strings.ERROR_ON_MODEL_NOT_ENOUGH_SPACE -> getFlavorString(R.string.error_not_enough_space)
                Strings.ERROR_ON_MODEL_NO_ROOM -> getFlavorString(R.string.error_on_model_no_space)
                Strings.ERROR_ON_MODEL_REMOVE -> getFlavorString(R.string.error_on_model_remove)
                Strings.ERROR_PROJECT_INVALID -> getFlavorString(R.string.error_project_invalid)
                Strings.ERROR_PROJECT_DELETED -> getFlavorString(R.string.error_project_deleted)
                Strings.ERROR_PROJECT_VERSION_NEEDS_APP_UPDATE -> getFlavorString(R.string.error_project_version_update_app)
                Strings.ERROR_PROJECT_VERSION_UNREADABLE -> getFlavorString(R.string.error_project_version_unreadable)
                Strings.ERROR_SCREENSHOT_CREATION -> getFlavorString(R.string.error_screenshot_creation)
                Strings.ERROR_WEB_LINK_MISSING -> getFlavorString(R.string.error_web_link_missing)
                Strings.ERROR_WHITE_PAGE_DETECTION -> getFlavorString(R.string.error_white_page_detection)
                Strings.ERROR_WHITE_PAGE_DETECTION_AMBIGUOUS -> getFlavorString(R.string.error_white_page_ambiguous)
                Strings.EXTERNAL_ANALYTICS_ORIGIN -> getFlavorString(R.string.external_analytics_origin)
                Strings.FURNITURE_MAX_LOAD_TITLE_KG -> getFlavorString(R.string.kilo_max)
                Strings.FURNITURE_MAX_LOAD_TITLE_LB -> getFlavorString(R.string.lbs_max)
                Strings.FURNITURE_WEIGHT_UNIT_KG -> getFlavorString(R.string.kg)
                Strings.FURNITURE_WEIGHT_UNIT_LB -> getFlavorString(R.string.lbs)
                Strings.LANGUAGE_CODE -> getFlavorString(R.string.language_code)
                // The POI title and description both read sentence_no_information, so they return
                // the same text.
                Strings.NO_POI_TTLE -> getFlavorString(R.string.sentence_no_information)
                Strings.NO_POI_DESCRIPTION -> getFlavorString(R.string.sentence_no_information)
                Strings.PART_CHOOSER_ACCESSORY_TITLE -> getFlavorString(R.string.accessories)
                Strings.PART_CHOOSER_DEFAULT_CATEGORY -> getFlavorString(R.string.others)
                Strings.PART_CHOOSER_THEME_TITLE -> getFlavorString(R.string.shades)
                // PHOTO_UPLOAD_SERVICE_KEY and QUOTE_SERVICE_KEY both return core_service_key,
                // while ANALYTICS_SERVICE_KEY has its own resource.
                Strings.PHOTO_UPLOAD_SERVICE_KEY -> getFlavorString(R.string.core_service_key)
                Strings.PROJECT_DEFAULT_NAME -> getFlavorString(R.string.my_project)
                Strings.QUOTE_SERVICE_KEY -> getFlavorString(R.string.core_service_key)
                // The accessories resource also backs PART_CHOOSER_ACCESSORY_TITLE and
                // RECAP_ASSEMBLY_THEME_HEADER, and shades backs three keys in the same way.
                Strings.RECAP_ACCESSORY_HEADER -> getFlavorString(R.string.accessories)
                Strings.RECAP_BASE_PRICE -> getFlavorString(R.string.price)
                Strings.RECAP_REFERENCE -> getFlavorString(R.string.reference)
                Strings.RECAP_ON -> getFlavorString(R.string.on)
                Strings.RECAP_SHORT_REFERENCE -> getFlavorString(R.string.reference_short)
                // RECAP_OPAQUE reads the resource named doubled.
                Strings.RECAP_OPAQUE -> getFlavorString(R.string.doubled)
                Strings.RECAP_ROTATED -> getFlavorString(R.string.rotated)
                Strings.RECAP_SHADE_HEADER -> getFlavorString(R.string.shades)
                Strings.RECAP_ASSEMBLY_THEME_HEADER -> getFlavorString(R.string.accessories)
                Strings.RECAP_THEME_HEADER -> getFlavorString(R.string.shades)
                Strings.ROOM_SURFACE_INFORMATION -> getFlavorString(R.string.room_surface_information)
                Strings.SCREENSHOT_OVERLAY -> getFlavorString(R.string.sentence_screenshot_overlay)
                Strings.SCREENSHOT_PROJECT_CUSTOMER -> getFlavorString(R.string.customer)
                Strings.SCREENSHOT_PROJECT_LOGIN -> getFlavorString(R.string.seller)
                // These two keys return an absolute file path instead of display text, or "" when
                // the asset copy gives null; each lookup copies the asset again, together with the
                // shadow image.
                Strings.SCREENSHOTATOR_EMPTY_G3DJ -> resolveAssetPath("emptyModel/empty.g3dj")
                Strings.SCREENSHOTATOR_EMPTY_I3DB -> resolveAssetPath("emptyModel/empty.i3db")
                Strings.SEARCH_ITEM_ALL -> getFlavorString(R.string.all)
                Strings.SEARCH_STRING_LABEL -> getFlavorString(R.string.sentence_search_input)

                // Each price key maps to its own resource; a Strings key left out of every branch,
                // including any newly added one, falls to super.text.
                Strings.PRICE_ECOTAX -> getFlavorString(R.string.ecotax)
                Strings.PRICE_TOTAL -> getFlavorString(R.string.total)
                Strings.PRICE_TOTAL_WITH_TAXES -> getFlavorString(R.string.total_with_taxes)
                Strings.PRICE_TOTAL_WITH_TAXES_AND_ECOTAX -> getFlavorString(R.string.total_with_taxes_and_ecotax)
                Strings.PRICE_SENTENCE_ECOTAX_INCLUDED -> getFlavorString(R.string.sentence_ecotax)

                else -> super.text(stringType)
            }
        }
    }
}
