/*
 * Resolves UI strings through a per-build flavor key: a generic string resource id is swapped for
 * a flavor-specific resource id when the current flavor has one, and the chosen resource is then
 * read, formatted if arguments were given. The key comes from the flavor_key resource and is
 * cached in FlavorHolder, so later lookups skip the resource read. Thin wrappers let fragments,
 * controllers and view holders reach the same lookup. The file also shows the terms of use dialog,
 * whose texts come through the same lookup, and it reuses a dialog already in the fragment manager
 * under a fixed tag.
 */
package app.deeplink

import android.content.Context
import android.os.Bundle
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import android.content.DialogInterface
import com.talrerel.quadenix.android.acova.R
import app.dialog.TermsOfUseDialogFragment
import flavor.FlavorHolder
import app.fragments.BaseFragmentController
import ui.widgets.ResourceAwareViewHolder

// The flavor key is read from resources once and then kept in the shared holder.
private val Context.flavorKey: String
    get() = FlavorHolder.flavorKey ?: getString(R.string.flavor_key).also {
        // The holder is written only while it is still null, so the first key read wins and later
        // reads return the cached value without touching resources again.
        if (FlavorHolder.flavorKey == null) FlavorHolder.flavorKey = it
    }

// Returns the string for the given id, replaced by the current flavor's own variant where one exists.
fun Context.getFlavorString(@StringRes id: Int, vararg formatArgs: Any?): String {
    // A two-level lookup: the outer when matches the requested generic id, the inner when matches
    // the flavor key, and any unmatched id or flavor falls through to the id itself. For example,
    // asking for R.string.send under a flavor with no entry in its inner when returns
    // R.string.send unchanged. Every flavor resource named here must exist in R for the code to
    // compile, even in builds that never select it.
    fun getReplacementStringRes(@StringRes id: Int): Int = when (id) {
        // The inner when reads flavorKey on each call, but after the first read the getter only
        // returns the cached holder value.
        R.string.accessories -> {
            when (flavorKey) {
                "ambiance" -> R.string.ambiance_accessories
                "variance" -> R.string.variance_accessories
                "spacia" -> R.string.spacia_accessories
                "maga" -> R.string.maga_accessories
                "visio" -> R.string.visio_accessories
                "monsieurmeuble" -> R.string.monsieurmeuble_accessories
                else -> id
            }
        }
        // Only two flavors override this text; for every other key the generic id is returned.
        R.string.apply_everywhere -> {
            when (flavorKey) {
                "story" -> R.string.story_apply_everywhere
                "tousalon" -> R.string.tousalon_apply_everywhere
                else -> id
            }
        }
        // Two flavor keys share one replacement resource here, so both show the same banner text.
        R.string.banner_accessory_chooser -> {
            when (flavorKey) {
                "stressless", "stresslessgp" -> R.string.stressless_banner_accessory_chooser
                else -> id
            }
        }
        // Cart mail subjects vary per flavor; adding a flavor means adding both an inner branch
        // and a matching resource.
        R.string.cart_mail_subject -> {
            when (flavorKey) {
                "maga" -> R.string.maga_cart_mail_subject
                "acovapro" -> R.string.acovapro_cart_mail_subject
                "acova" -> R.string.acova_cart_mail_subject
                else -> id
            }
        }
        R.string.catalog -> {
            when (flavorKey) {
                "monsieurmeuble" -> R.string.monsieurmeuble_catalog
                else -> id
            }
        }
        R.string.catalog_change -> {
            when (flavorKey) {
                "zehnder" -> R.string.zehnder_catalog_change
                else -> id
            }
        }
        R.string.catalog_choice -> {
            when (flavorKey) {
                "zehnder" -> R.string.zehnder_catalog_choice
                else -> id
            }
        }
        R.string.create_project -> {
            when (flavorKey) {
                "stressless", "stresslessgp" -> R.string.stressless_create_project
                else -> id
            }
        }
        // For one flavor the default login is swapped for a flavor resource; any other key gets
        // the generic default.
        R.string.default_login -> {
            when (flavorKey) {
                "mdm" -> R.string.mdm_autolog_login
                else -> id
            }
        }
        // Paired with the login branch above: the same flavor gets its own default password
        // resource, other flavors the generic one.
        R.string.default_password -> {
            when (flavorKey) {
                "mdm" -> R.string.mdm_autolog_password
                else -> id
            }
        }
        // Three flavors each get their own wording for the 3D display action.
        R.string.display_in_3d -> {
            when (flavorKey) {
                "technilat" -> R.string.technilat_display_in_3d
                "sofadreams" -> R.string.sofadreams_display_in_3d
                "mdm" -> R.string.mdm_display_in_3d
                else -> id
            }
        }
        R.string.error_on_accessory -> {
            when (flavorKey) {
                "maga" -> R.string.maga_error_on_accessory
                else -> id
            }
        }
        R.string.error_on_accessory_no_space -> {
            when (flavorKey) {
                "maga" -> R.string.maga_error_on_accessory_no_space
                else -> id
            }
        }
        // The invalid project error has two flavor variants; callers passing format arguments must
        // match the placeholders of whichever resource is picked.
        R.string.error_project_invalid -> {
            when (flavorKey) {
                "cuircenter" -> R.string.cuircenter_error_project_invalid
                "rb" -> R.string.rb_error_project_invalid
                else -> id
            }
        }
        R.string.gamepad_add -> {
            when (flavorKey) {
                "luissilva" -> R.string.luissilva_gamepad_add
                else -> id
            }
        }
        R.string.gamepad_dimensions -> {
            when (flavorKey) {
                "luissilva" -> R.string.luissilva_gamepad_dimensions
                else -> id
            }
        }
        R.string.gamepad_finish -> {
            when (flavorKey) {
                "artepy" -> R.string.artepy_gamepad_finish
                else -> id
            }
        }
        // The longest inner list: nine flavor keys each map to their own options label, and any
        // other key keeps the generic one.
        R.string.gamepad_options -> {
            when (flavorKey) {
                "luissilva" -> R.string.luissilva_gamepad_options
                "ambiance" -> R.string.ambiance_gamepad_options
                "artepy" -> R.string.artepy_gamepad_options
                "variance" -> R.string.variance_gamepad_options
                "spacia" -> R.string.spacia_gamepad_options
                "tousalon" -> R.string.tousalon_gamepad_options
                "visio" -> R.string.visio_gamepad_options
                "agencelf" -> R.string.agencelf_gamepad_options
                "technilat" -> R.string.technilat_gamepad_options
                else -> id
            }
        }
        // Here one replacement resource covers two keys, while three other flavors each have a
        // resource of their own.
        R.string.gamepad_project -> {
            when (flavorKey) {
                "stressless", "stresslessgp" -> R.string.stressless_gamepad_project
                "artepy" -> R.string.artepy_gamepad_project
                "rb" -> R.string.rb_gamepad_project
                "cuircenter" -> R.string.cuircenter_gamepad_project
                else -> id
            }
        }
        R.string.gamepad_send -> {
            when (flavorKey) {
                "ambiance" -> R.string.ambiance_gamepad_send
                "artepy" -> R.string.artepy_gamepad_send
                "variance" -> R.string.variance_gamepad_send
                "spacia" -> R.string.spacia_gamepad_send
                "leroymerlin" -> R.string.leroymerlin_gamepad_send
                "visio" -> R.string.visio_gamepad_send
                else -> id
            }
        }
        R.string.gamepad_shades -> {
            when (flavorKey) {
                "monsieurmeuble" -> R.string.monsieurmeuble_gamepad_shades
                else -> id
            }
        }
        R.string.gamepad_switch_ar -> {
            when (flavorKey) {
                "luissilva" -> R.string.luissilva_gamepad_switch_ar
                else -> id
            }
        }
        R.string.help_3d_validate_send -> {
            when (flavorKey) {
                "ambiance" -> R.string.ambiance_help_3d_validate_send
                "variance" -> R.string.variance_help_3d_validate_send
                "spacia" -> R.string.spacia_help_3d_validate_send
                "leroymerlin" -> R.string.leroymerlin_help_3d_validate_send
                "visio" -> R.string.visio_help_3d_validate_send
                "stressless", "stresslessgp" -> R.string.stressless_help_3d_validate_send
                else -> id
            }
        }
        R.string.help_3d_validate_send_title -> {
            when (flavorKey) {
                "stressless", "stresslessgp" -> R.string.stressless_help_3d_validate_send_title
                else -> id
            }
        }
        R.string.help_3d_weblink -> {
            when (flavorKey) {
                "acovapro" -> R.string.acovapro_help_3d_weblink
                else -> id
            }
        }
        // Two of these keys share a name prefix but still get separate home labels.
        R.string.home -> {
            when (flavorKey) {
                "acovapro" -> R.string.acovapro_home
                "acova" -> R.string.acova_home
                "sealy" -> R.string.sealy_home
                else -> id
            }
        }
        R.string.indicated_price -> {
            when (flavorKey) {
                "duvivier" -> R.string.duvivier_indicated_price
                "casabianca" -> R.string.casabianca_indicated_price
                "monsieurmeuble" -> R.string.monsieurmeuble_indicated_price
                else -> id
            }
        }
        // A single flavor replaces the generic mail body text.
        R.string.mail_generic_text -> {
            when (flavorKey) {
                "luissilva" -> R.string.luissilva_mail_generic_text
                else -> id
            }
        }
        R.string.mail_header -> {
            when (flavorKey) {
                "maga" -> R.string.maga_mail_header
                "lmdc" -> R.string.lmdc_mail_header
                else -> id
            }
        }
        R.string.mail_intro -> {
            when (flavorKey) {
                "ambiance" -> R.string.ambiance_mail_intro
                "artepy" -> R.string.artepy_mail_intro
                "variance" -> R.string.variance_mail_intro
                "spacia" -> R.string.spacia_mail_intro
                "maga" -> R.string.maga_mail_intro
                "visio" -> R.string.visio_mail_intro
                else -> id
            }
        }
        R.string.mail_intro_bis -> {
            when (flavorKey) {
                "visio" -> R.string.visio_mail_intro_bis
                else -> id
            }
        }
        // The project, projects, my_project and related branches below use the same set of
        // flavors, so a flavor's project wording changes together across screens.
        R.string.my_project -> {
            when (flavorKey) {
                "rb" -> R.string.rb_my_project
                "cuircenter" -> R.string.cuircenter_my_project
                "stressless", "stresslessgp" -> R.string.stressless_my_project
                else -> id
            }
        }
        R.string.no_accessory -> {
            when (flavorKey) {
                "maga" -> R.string.maga_no_accessory
                else -> id
            }
        }
        R.string.project -> {
            when (flavorKey) {
                "rb" -> R.string.rb_project
                "cuircenter" -> R.string.cuircenter_project
                "stressless", "stresslessgp" -> R.string.stressless_project
                else -> id
            }
        }
        R.string.projects -> {
            when (flavorKey) {
                "rb" -> R.string.rb_projects
                "cuircenter" -> R.string.cuircenter_projects
                "stressless", "stresslessgp" -> R.string.stressless_projects
                else -> id
            }
        }
        R.string.screen_shot -> {
            when (flavorKey) {
                "piscinesibiza" -> R.string.piscinesibiza_screen_shot
                else -> id
            }
        }
        R.string.screenshot_mail_subject -> {
            when (flavorKey) {
                "bobochic" -> R.string.bobochic_screenshot_mail_subject
                else -> id
            }
        }
        R.string.see_at_home -> {
            when (flavorKey) {
                "sofadreams" -> R.string.sofadreams_see_at_home
                else -> id
            }
        }
        // Three flavors point the website label at their own resources.
        R.string.see_on_website -> {
            when (flavorKey) {
                "cetih" -> R.string.cetih_see_on_website
                "leroymerlin" -> R.string.leroymerlin_see_on_website
                "acovapro" -> R.string.acovapro_see_on_website
                else -> id
            }
        }
        R.string.send -> {
            when (flavorKey) {
                "ambiance" -> R.string.ambiance_send
                "variance" -> R.string.variance_send
                "spacia" -> R.string.spacia_send
                "leroymerlin" -> R.string.leroymerlin_send
                "visio" -> R.string.visio_send
                else -> id
            }
        }
        // One branch maps two flavor keys to send_to_store, a resource without a flavor prefix, so
        // those flavors share a generic alternative text.
        R.string.send_by_mail -> {
            when (flavorKey) {
                "sofadreams" -> R.string.sofadreams_send_by_mail
                "maga", "lmdc" -> R.string.send_to_store
                else -> id
            }
        }
        R.string.sentence_ar_needs_click -> {
            when (flavorKey) {
                "ambiance" -> R.string.ambiance_sentence_ar_needs_click
                "variance" -> R.string.variance_sentence_ar_needs_click
                "spacia" -> R.string.spacia_sentence_ar_needs_click
                "visio" -> R.string.visio_sentence_ar_needs_click
                else -> id
            }
        }
        R.string.sentence_ar_searching -> {
            when (flavorKey) {
                "piscinesibiza" -> R.string.piscinesibiza_sentence_ar_searching
                "stressless", "stresslessgp" -> R.string.stressless_sentence_ar_searching
                else -> id
            }
        }
        R.string.sentence_contact_form_mail_end -> {
            when (flavorKey) {
                "artepy" -> R.string.artepy_sentence_contact_form_mail_end
                else -> id
            }
        }
        R.string.sentence_contact_form_mail_start -> {
            when (flavorKey) {
                "artepy" -> R.string.artepy_sentence_contact_form_mail_start
                else -> id
            }
        }
        R.string.sentence_ecotax -> {
            when (flavorKey) {
                "maga" -> R.string.maga_sentence_ecotax
                else -> id
            }
        }
        // One flavor is mapped to a resource whose name does not follow the id's own suffix, so
        // renaming resources must be checked branch by branch.
        R.string.sentence_help_home -> {
            when (flavorKey) {
                "bobochic" -> R.string.bobochic_sentence_game
                "rb" -> R.string.rb_sentence_help_home
                "highpoint" -> R.string.highpoint_sentence_help_home
                else -> id
            }
        }
        R.string.sentence_price_info -> {
            when (flavorKey) {
                "stressless", "stresslessgp" -> R.string.stressless_sentence_price_info
                else -> id
            }
        }
        R.string.sentence_project_needs_creation -> {
            when (flavorKey) {
                "rb" -> R.string.rb_sentence_project_needs_creation
                "cuircenter" -> R.string.cuircenter_sentence_project_needs_creation
                "stressless", "stresslessgp" -> R.string.stressless_sentence_project_needs_creation
                else -> id
            }
        }
        R.string.sentence_store_feedback_message -> {
            when (flavorKey) {
                "quatrepieds" -> R.string.quatrepieds_sentence_store_feedback_message
                else -> id
            }
        }
        R.string.sentence_sync_for_view_all -> {
            when (flavorKey) {
                "rb" -> R.string.rb_sentence_sync_for_view_all
                else -> id
            }
        }
        R.string.sentence_warning_empty_project_name -> {
            when (flavorKey) {
                "cuircenter" -> R.string.cuircenter_sentence_warning_empty_project_name
                "rb" -> R.string.rb_sentence_warning_empty_project_name
                else -> id
            }
        }
        // Shade tools text has two flavor variants; other flavors fall through to the generic id.
        R.string.shade_tools -> {
            when (flavorKey) {
                "story" -> R.string.story_shade_tools
                "tousalon" -> R.string.tousalon_shade_tools
                else -> id
            }
        }
        R.string.shades -> {
            when (flavorKey) {
                "monsieurmeuble" -> R.string.monsieurmeuble_shades
                else -> id
            }
        }
        R.string.synchronization -> {
            when (flavorKey) {
                "mdm" -> R.string.mdm_synchronization
                else -> id
            }
        }
        R.string.trends -> {
            when (flavorKey) {
                "leroymerlin" -> R.string.leroymerlin_trends
                "tujague" -> R.string.tujague_trends
                else -> id
            }
        }
        R.string.tuto_option_text -> {
            when (flavorKey) {
                "ambiance" -> R.string.ambiance_tuto_option_text
                "variance" -> R.string.variance_tuto_option_text
                "spacia" -> R.string.spacia_tuto_option_text
                "piscinesibiza" -> R.string.piscinesibiza_tuto_option_text
                "visio" -> R.string.visio_tuto_option_text
                else -> id
            }
        }
        R.string.tuto_option_title -> {
            when (flavorKey) {
                "ambiance" -> R.string.ambiance_tuto_option_title
                "variance" -> R.string.variance_tuto_option_title
                "spacia" -> R.string.spacia_tuto_option_title
                "maga" -> R.string.maga_tuto_option_title
                "visio" -> R.string.visio_tuto_option_title
                else -> id
            }
        }
        R.string.tuto_project_title -> {
            when (flavorKey) {
                "rb" -> R.string.rb_tuto_project_title
                "cuircenter" -> R.string.cuircenter_tuto_project_title
                "stressless", "stresslessgp" -> R.string.stressless_tuto_project_title
                else -> id
            }
        }
        R.string.videos -> {
            when (flavorKey) {
                "stressless", "stresslessgp" -> R.string.stressless_videos
                else -> id
            }
        }
        R.string.videos_title -> {
            when (flavorKey) {
                "stressless", "stresslessgp" -> R.string.stressless_videos_title
                else -> id
            }
        }
        // Web link and website_in_menu below are overridden for largely the same flavors, and each
        // needs its own resource per flavor.
        R.string.web_link -> {
            when (flavorKey) {
                "poldem" -> R.string.poldem_web_link
                "cuircenter" -> R.string.cuircenter_web_link
                "mdm" -> R.string.mdm_web_link
                "quatrepieds" -> R.string.quatrepieds_web_link
                "rb" -> R.string.rb_web_link
                "galerias" -> R.string.galerias_web_link
                "bobochic" -> R.string.bobochic_web_link
                "lmdc" -> R.string.lmdc_web_link
                else -> id
            }
        }
        R.string.website_in_menu -> {
            when (flavorKey) {
                "poldem" -> R.string.poldem_website_in_menu
                "cuircenter" -> R.string.cuircenter_website_in_menu
                "rb" -> R.string.rb_website_in_menu
                "quatrepieds" -> R.string.quatrepieds_website_in_menu
                "galerias" -> R.string.galerias_website_in_menu
                "bobochic" -> R.string.bobochic_website_in_menu
                "lmdc" -> R.string.lmdc_website_in_menu
                else -> id
            }
        }
        else -> id
    }

    // The generic id is resolved to the final resource id once, before any string is read.
    val stringRes = getReplacementStringRes(id)
    // With no arguments the raw string is read without format processing, so literal percent signs
    // in untemplated texts stay as written; with arguments the resource is formatted and its
    // placeholders must match them.
    return if (formatArgs.isEmpty()) {
        getString(stringRes)
    }else{
        getString(stringRes, *formatArgs)
    }
}

/** The same string, for callers that pass the context as the first argument. */
@JvmName("getFlavorStringOf")
fun getFlavorString(context: Context, @StringRes id: Int, vararg formatArgs: Any?): String =
    context.getFlavorString(id, *formatArgs)

/**
 * Resolves through the fragment's context, so it must be called only while that context is
 * non-null, otherwise the !! throws.
 */
fun Fragment.getFragmentString(@StringRes id: Int, vararg formatArgs: Any?): String =
    context!!.getFlavorString(id, *formatArgs)

/**
 * Uses the controller's activity as the context; a null activity makes the !! throw.
 */
fun BaseFragmentController.getActivityString(@StringRes id: Int, vararg formatArgs: Any?): String =
    activity!!.getFlavorString(id, *formatArgs)

/**
 * Delegates to the holder's context with the same flavor lookup and formatting rules.
 */
fun ResourceAwareViewHolder.getHolderString(@StringRes id: Int, vararg formatArgs: Any?): String =
    context.getFlavorString(id, *formatArgs)

// Shows the terms of use dialog unless the company name for the terms is blank; returns whether it is shown.
fun showTermsOfUseDialog(
    context: Context,
    manager: FragmentManager,
    clickListener: (DialogInterface, Int) -> Unit,
    forceEnable: Boolean): Boolean {
    // The company name passes through the flavor lookup, which has no branch for this id, so the
    // plain resource decides; a blank value returns false before the fragment manager is touched.
    if (context.getFlavorString(R.string.terms_of_use_company_name).isBlank()) return false
    // A dialog already added under the tag is reused, so repeated calls don't stack a second terms
    // dialog.
    var dialog = manager.findFragmentByTag(DIALOG_TAG_TERMS_OF_USE) as TermsOfUseDialogFragment?
    if (dialog == null) {
        val title = context.getFlavorString(R.string.cgu)
        // When forceEnable is true the buttons read accept and refuse; otherwise there is a single
        // close button and no negative text.
        val positiveText = context.getFlavorString(if (forceEnable) R.string.accept else R.string.close)
        val negativeText = if (forceEnable) context.getFlavorString(R.string.refuse) else null
        dialog = TermsOfUseDialogFragment()
        val arguments = Bundle()
        // The arguments are keyed by plain string literals, so a key renamed here must be renamed
        // wherever the dialog reads it.
        arguments.putBoolean("DestructiveModeKey", false)
        arguments.putString("TitleKey", title)
        arguments.putString("PositiveTextKey", positiveText)
        if (negativeText != null) {
            arguments.putString("NegativeTextKey", negativeText)
        } else {
            // Without a negative text the cancel button flag is set to false instead.
            arguments.putBoolean("CancelButtonKey", false)
        }
        // forceEnable is also passed on as an argument, alongside the button texts derived from
        // it.
        arguments.putBoolean("ForceEnable", forceEnable)
        dialog.arguments = arguments
        // Showing under the shared tag is what lets the lookup above find this dialog on later
        // calls.
        dialog.show(manager, DIALOG_TAG_TERMS_OF_USE)
    }
    // The listener is not stored in the arguments, so it is set on every call, for a new or a
    // reused dialog, giving the dialog the caller's current listener.
    dialog.positiveCallback = clickListener
    return true
}

/**
 * One constant serves both the lookup and the show call, keeping the two tags equal.
 */
private const val DIALOG_TAG_TERMS_OF_USE = "TermsOfUseDialog"
