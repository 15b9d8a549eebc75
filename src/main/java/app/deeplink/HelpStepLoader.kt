/*
 * Builds the ordered list of help steps for the 3D view and turns one of them into a title and
 * text for display. loadStep rebuilds the list from scratch on every call. Mode-dependent intro
 * steps come first. Next come button steps read from a resource array, kept only if their key is
 * visible now; if none survive, every visible button is used instead. It then maps the requested
 * step to string resources, skipping forward by recursion past buttons that have no help text.
 */
package app.deeplink

import android.content.Context
import android.util.TypedValue
import app.configurator.menu2.ButtonLayoutAnimator.ButtonKey
import app.configurator2.AppController
import app.network.LazyValue
import app.settings.AppParameters
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d
import diagnostics2.ErrorReport
import java.io.Serializable

/** Loads a single help step in the 3D Viewer */
class HelpStepLoader {
    /**
     * Refilled on every loadStep call, so it reflects only the mode, resources and visible buttons
     * of the latest call. Non-button steps come first, then button steps in resource-array or
     * button-list order.
     */
    val steps = ArrayList<HelpStep>()

    /**
     * Result handed to the caller. index is the position actually resolved, which is larger than
     * the requested one when unsupported buttons were skipped. count is the full list size,
     * including any steps that would themselves be skipped.
     */
    class LoadedStep(
        val step: HelpStep,
        val title: String,
        val text: String,
        val index: Int,
        val count: Int
    )

    /**
     * Returns null when atIndex is at or past the end of the rebuilt list; only this upper bound
     * is checked. getButtonKeys is called once per pass and again on each skip, so it should
     * describe the buttons visible at that moment.
     */
    fun loadStep(context: Context, atIndex: Int, getButtonKeys: () -> List<ButtonKey>): LoadedStep? {
        // Clearing first makes every call, including the recursive skip below, start from an empty
        // list instead of appending to the previous one.
        steps.clear()
        // Each entry of this array is an id reference. The typed array must be recycled, which the
        // finally block does even when an unknown id throws.
        val stepTargets = context.resources.obtainTypedArray(R.array.fragment_visualization_help_steps)
        try {
            val mode = AppController.getInstance().data().mode3d
            when (mode) {
                // The viewer intro GIF has no image URL or text resource, so its title later falls
                // back to discover_3d.
                Mode3d.VIEWER -> steps.add(HelpStep(StepType.GIF))
                Mode3d.AR -> {
                    // The centred-photo step is added only when the cached flag says AR Core is
                    // not available.
                    if (!AppParameters.getCachedBoolean(context, "IS_AR_CORE_AVAILABLE")) {
                        steps.add(HelpStep(StepType.CENTER_PHOTO))
                    }
                    // Add gifs if flavor wants them
                    val enableArHelpGifs = context.resources.getBoolean(R.bool.enable_configurator_ar_help_gifs)
                    // The switch comes from a boolean resource, so the AR GIF steps are turned on
                    // or off per build without code changes.
                    if (enableArHelpGifs) {
                        // A null listing is treated as an empty folder, so no GIF steps are added
                        // and nothing fails.
                        val arAssets = context.assets.list("ar_gifs") ?: emptyArray()
                        // Each GIF is looked up by exact file name and turned into an
                        // android_asset URL only if present. A build that ships only some of the
                        // three files gets only those steps, still in 1-2-3 order.
                        val ar1 = arAssets.firstOrNull { it == "ar_help_1.gif" }
                            ?.let { "file:///android_asset/ar_gifs/$it" }
                        val ar2 = arAssets.firstOrNull { it == "ar_help_2.gif" }
                            ?.let { "file:///android_asset/ar_gifs/$it" }
                        val ar3 = arAssets.firstOrNull { it == "ar_help_3.gif" }
                            ?.let { "file:///android_asset/ar_gifs/$it" }
                        if (ar1 != null) steps.add(HelpStep(StepType.GIF, imageUrl = ar1, textRes = R.string.help_ar_gif_1))
                        if (ar2 != null) steps.add(HelpStep(StepType.GIF, imageUrl = ar2, textRes = R.string.help_ar_gif_2))
                        if (ar3 != null) steps.add(HelpStep(StepType.GIF, imageUrl = ar3, textRes = R.string.help_ar_gif_3))
                    }
                }
                else -> {}
            }
            // Captured once, before the resource steps are added, so the filter and the fallback
            // below both judge against the same snapshot of visible buttons.
            val buttonKeysAtStart = getButtonKeys()
            // Filtering removes only BUTTON steps, and everything added so far is a GIF or
            // CENTER_PHOTO step, so the size never drops below this mark. Equality afterwards
            // means no button step survived.
            val stepsBeforeButtons = steps.size
            if (stepTargets.length() > 0) {
                val value = TypedValue()
                for (i in 0 until stepTargets.length()) {
                    // getValue fills the reused TypedValue, whose resourceId is the id the array
                    // entry points to.
                    stepTargets.getValue(i, value)
                    // An id not handled here aborts the whole load with IllegalArgumentException,
                    // and the finally block still recycles the array.
                    when (value.resourceId) {
                        R.id.fragment_visualization_help_step_catalog -> steps.add(HelpStep(StepType.BUTTON, action = ButtonKey.ADD_FURNITURE))
                        // One resource entry can expand to two steps; the filter below drops
                        // either one whose key is not visible.
                        R.id.fragment_visualization_help_step_reset -> {
                            steps.add(HelpStep(StepType.BUTTON, action = ButtonKey.RESET))
                            steps.add(HelpStep(StepType.BUTTON, action = ButtonKey.RESET_AR))
                        }
                        R.id.fragment_visualization_help_step_project -> {
                            steps.add(HelpStep(StepType.BUTTON, action = ButtonKey.PROJECT_CREATE_ROOM))
                            steps.add(HelpStep(StepType.BUTTON, action = ButtonKey.PROJECT_CREATE_CAPTURE))
                        }
                        R.id.fragment_visualization_help_step_cart -> steps.add(HelpStep(StepType.BUTTON, action = ButtonKey.CART))
                        R.id.fragment_visualization_help_step_themes -> steps.add(HelpStep(StepType.BUTTON, action = ButtonKey.THEMES))
                        R.id.fragment_visualization_help_step_switch360 -> steps.add(HelpStep(StepType.BUTTON, action = ButtonKey.SWITCH_360))
                        R.id.fragment_visualization_help_step_switchar -> steps.add(HelpStep(StepType.BUTTON, action = ButtonKey.SWITCH_AR))
                        R.id.fragment_visualization_help_step_poic -> steps.add(HelpStep(StepType.BUTTON, action = ButtonKey.POIC))
                        R.id.fragment_visualization_help_step_poii -> steps.add(HelpStep(StepType.BUTTON, action = ButtonKey.POII))
                        R.id.fragment_visualization_help_step_screenshot -> steps.add(HelpStep(StepType.BUTTON, action = ButtonKey.PHOTO))
                        R.id.fragment_visualization_help_step_direct_send -> steps.add(HelpStep(StepType.BUTTON, action = ButtonKey.DIRECT_SEND))
                        else -> throw IllegalArgumentException("Unknow target for step by step help")
                    }
                }
                // Filter step not available when button is not displayed
                val iterator = steps.iterator()
                // Removal goes through the iterator because removing from the list while looping
                // over it directly would throw ConcurrentModificationException.
                while (iterator.hasNext()) {
                    val step = iterator.next()
                    if (step.type == StepType.BUTTON) {
                        // Example: with visible keys [RESET, CART] and resource entries reset and
                        // cart, the steps RESET, RESET_AR, CART become RESET, CART.
                        if (!buttonKeysAtStart.contains(step.action)) {
                            iterator.remove()
                        }
                    }
                }
            }
            // If no step was added from the resource list, add one for each available button
            if (steps.size <= stepsBeforeButtons) {
                // Fallback used when the array is empty or none of its buttons are visible. Every
                // visible key becomes a step in the order getButtonKeys returned it, so duplicate
                // keys give duplicate steps.
                val remainingAction = buttonKeysAtStart
                remainingAction.forEach { action ->
                    when (action) {
                        // CAMERA_MODES_OPENED is left out; return@forEach only skips this key and
                        // does not leave loadStep.
                        ButtonKey.CAMERA_MODES_OPENED -> return@forEach
                        else -> steps.add(HelpStep(StepType.BUTTON, action = action))
                    }
                }
            }
        } finally {
            // Runs on every exit from the build, including the throw for an unknown id, and before
            // the lookup, so the recursive call below opens a fresh array.
            stepTargets.recycle()
        }
        // Example: with three steps, indices 0 to 2 resolve, and atIndex 3 gives 3 > 2, so the
        // result is null.
        if (atIndex > steps.size - 1) {
            return null
        }
        val step = steps[atIndex]
        var title = ""
        var text = ""

        // Titles and texts come from flavor strings keyed by the step's button. Several buttons
        // share the same pair, such as RESET and RESET_AR, or the project keys and PROJECT_SAVE.
        when(step.type) {
            StepType.BUTTON -> {
                when (step.action) {
                    ButtonKey.CAMERA_MODES -> {
                        title = context.getFlavorString(R.string.see_at_home)
                        text = context.getFlavorString(R.string.tuto_ar_text)
                    }
                    ButtonKey.RESET, ButtonKey.RESET_AR -> {
                        title = context.getFlavorString(R.string.help_3d_center_product_title)
                        text = context.getFlavorString(R.string.help_3d_center_product)
                    }
                    ButtonKey.CONFIGURE_ACCESSORIES,
                    ButtonKey.POIC -> {
                        title = context.getFlavorString(R.string.tuto_option_title)
                        text = context.getFlavorString(R.string.tuto_option_text)
                    }
                    ButtonKey.CONFIGURE_SHADES,
                    ButtonKey.THEMES -> {
                        title = context.getFlavorString(R.string.help_3d_change_shade_title)
                        text = context.getFlavorString(R.string.help_3d_change_shade)
                    }
                    ButtonKey.PROJECT_CREATE_ROOM,
                    ButtonKey.PROJECT_CREATE_CAPTURE,
                    ButtonKey.PROJECT_EDIT,
                    ButtonKey.CAPTURE_EDIT -> {
                        title = context.getFlavorString(R.string.tuto_project_title)
                        text = context.getFlavorString(R.string.tuto_project_text)
                    }
                    ButtonKey.ADD_FURNITURE -> {
                        title = context.getFlavorString(R.string.tuto_catalog_title)
                        text = context.getFlavorString(R.string.tuto_catalog_text)
                    }
                    ButtonKey.CART -> {
                        title = context.getFlavorString(R.string.help_3d_validate_project_title)
                        text = context.getFlavorString(R.string.help_3d_validate_project)
                    }
                    ButtonKey.PROJECT_SAVE -> {
                        title = context.getFlavorString(R.string.tuto_project_title)
                        text = context.getFlavorString(R.string.tuto_project_text)
                    }
                    ButtonKey.WEB -> {
                        title = context.getFlavorString(R.string.website)
                        text = context.getFlavorString(R.string.help_3d_weblink)
                    }
                    ButtonKey.VIDEOS -> {
                        title = context.getFlavorString(R.string.help_3d_video_title)
                        text = context.getFlavorString(R.string.help_3d_video)
                    }
                    ButtonKey.DATASHEET -> {
                        title = context.getFlavorString(R.string.furniture_detail)
                        text = context.getFlavorString(R.string.tuto_datasheet_text)
                    }
                    ButtonKey.BOOKMARKS -> {
                        title = context.getFlavorString(R.string.tuto_favorite_title)
                        text = context.getFlavorString(R.string.tuto_favorite_text)
                    }
                    ButtonKey.DIRECT_SEND -> {
                        title = context.getFlavorString(R.string.help_3d_validate_send_title)
                        text = context.getFlavorString(R.string.help_3d_validate_send)
                    }
                    ButtonKey.POII -> {
                        title = context.getFlavorString(R.string.help_3d_poii_title)
                        text = context.getFlavorString(R.string.help_3d_poii)
                    }
                    ButtonKey.PHOTO,
                    ButtonKey.PHOTO_SHARE -> {
                        title = context.getFlavorString(R.string.screen_shot)
                        text = context.getFlavorString(R.string.help_3d_screenshot)
                    }
                    ButtonKey.MULTI_SELECTION -> {
                        title = context.getFlavorString(R.string.multiselection)
                        text = context.getFlavorString(R.string.help_3d_multiselection)
                    }
                    ButtonKey.SWITCH_360 -> {
                        title = context.getFlavorString(R.string.tuto_3d_title)
                        text = context.getFlavorString(R.string.tuto_3d_text)
                    }
                    ButtonKey.SWITCH_AR -> {
                        title = context.getFlavorString(R.string.tuto_ar_title)
                        text = context.getFlavorString(R.string.help_3d_switch_ar)
                    }
                    ButtonKey.PREVIOUS_PRODUCT -> {
                        title = context.getFlavorString(R.string.previous)
                        text = context.getFlavorString(R.string.help_3d_previous_product)
                    }
                    ButtonKey.NEXT_PRODUCT -> {
                        title = context.getFlavorString(R.string.next)
                        text = context.getFlavorString(R.string.help_3d_next_product)
                    }
                    ButtonKey.REMOVE_FURNITURE -> {
                        title = context.getFlavorString(R.string.delete)
                        text = context.getFlavorString(R.string.help_3d_remove_product)
                    }
                    ButtonKey.REPLACE_FURNITURE -> {
                        title = context.getFlavorString(R.string.replace)
                        text = context.getFlavorString(R.string.help_3d_replace_product)
                    }
                    ButtonKey.VERTICALITY_VALIDATE -> {
                        title = context.getFlavorString(R.string.validate)
                        text = context.getFlavorString(R.string.help_3d_validate_and_save)
                    }
                    ButtonKey.WHITEPAGE_TAKE_PHOTO -> {
                        title = context.getFlavorString(R.string.help_3d_take_photo_whitepage_title)
                        text = context.getFlavorString(R.string.help_3d_take_photo_whitepage)
                    }
                    ButtonKey.WHITEPAGE_CANCEL -> {
                        title = context.getFlavorString(android.R.string.cancel)
                        text = context.getFlavorString(R.string.help_3d_cancel_whitepage)
                    }
                    ButtonKey.ERASER_CORRECTION_APPLY -> {
                        title = context.getFlavorString(R.string.erase)
                        text = context.getFlavorString(R.string.help_3d_start_eraser)
                    }
                    ButtonKey.ERASER_CORRECTION_RESET -> {
                        title = context.getFlavorString(R.string.reset)
                        text = context.getFlavorString(R.string.help_3d_reset_picture)
                    }
                    ButtonKey.ERASER_CORRECTION_CANCEL -> {
                        title = context.getFlavorString(android.R.string.cancel)
                        text = context.getFlavorString(R.string.help_3d_cancel_changes)
                    }
                    ButtonKey.ERASER_CORRECTION_VALIDATE -> {
                        title = context.getFlavorString(R.string.validate)
                        text = context.getFlavorString(R.string.help_3d_validate_and_save)
                    }
                    ButtonKey.LINE_EDITOR_CLEAR -> {
                        title = context.getFlavorString(R.string.help_3d_clear_lines_title)
                        text = context.getFlavorString(R.string.help_3d_clear_lines)
                    }
                    ButtonKey.LINE_EDITOR_VALIDATE_RESULT -> {
                        title = context.getFlavorString(R.string.validate)
                        text = context.getFlavorString(R.string.help_3d_validate_lines)
                    }
                    ButtonKey.DRAWING_VALIDATE -> {
                        title = context.getFlavorString(R.string.validate)
                        text = context.getFlavorString(R.string.help_3d_mask_validate)
                    }
                    ButtonKey.DRAWING_CLEAR -> {
                        title = context.getFlavorString(R.string.delete)
                        text = context.getFlavorString(R.string.help_3d_delete_mask)
                    }
                    ButtonKey.WHITEPAGE_OPEN_CAMERA -> {
                        title = context.getFlavorString(R.string.help_3d_open_whitepage_title)
                        text = context.getFlavorString(R.string.help_3d_open_whitepage)
                    }
                    ButtonKey.PRICE_TOGGLE -> {
                        title = context.getFlavorString(R.string.price)
                        text = context.getFlavorString(R.string.help_3d_price_toggle)
                    }
                    ButtonKey.DRAWING_UNDO -> {
                        title = context.getFlavorString(R.string.cancel)
                        text = context.getFlavorString(R.string.help_3d_undo)
                    }
                    ButtonKey.DRAWING_REDO -> {
                        title = context.getFlavorString(R.string.redo)
                        text = context.getFlavorString(R.string.help_3d_redo)
                    }
                    else -> {
                        // The report is marked silent, then the lookup restarts one index further
                        // on, rebuilding the list and calling getButtonKeys again. Consecutive
                        // unsupported steps are skipped one per recursion, and running past the
                        // end returns null.
                        ErrorReport.writer.report(IllegalArgumentException("Unsupported help step : ${step.action}")).state.silent()
                        // Example: if step 2 of 5 has no help text, a request for 2 returns the
                        // step at 3 with index 3 and count 5.
                        return loadStep(context, atIndex + 1, getButtonKeys)
                    }
                }
            }
            StepType.CENTER_PHOTO,
            StepType.GIF -> {
                // GIF and CENTER_PHOTO steps only need a title, and text stays empty. The AR GIFs
                // carry their own text resource, while the viewer GIF and the centred photo fall
                // back to discover_3d.
                title = context.getFlavorString(step.textRes ?: R.string.discover_3d)
                text = ""
            }
            else -> throw IllegalArgumentException("Unsuported step type : ${step.type}")
        }
        // index is the atIndex of the pass that found a supported step, and count is steps.size
        // after filtering.
        return LoadedStep(step, title, text, atIndex, steps.size)
    }

    /**
     * Only the fields matching type are set: action for BUTTON, imageUrl and textRes for the AR
     * GIFs, and none for the viewer GIF or the centred photo.
     */
    class HelpStep(
        val type: StepType,
        val action: ButtonKey? = null,
        val imageUrl: String? = null,
        val textRes: Int? = null
    ): Serializable

    /**
     * BUTTON steps are filtered against the visible keys. CENTER_PHOTO and GIF steps are never
     * filtered and always precede the button steps.
     */
    enum class StepType {
        BUTTON,
        CENTER_PHOTO,
        GIF
    }

    /**
     * Built from the no-argument constructor, so any instance it yields starts with an empty steps
     * list that the first loadStep fills.
     */
    companion object: LazyValue<HelpStepLoader>(::HelpStepLoader)
}
