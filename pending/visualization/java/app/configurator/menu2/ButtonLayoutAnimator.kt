package app.configurator.menu2

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import androidx.annotation.BoolRes
import androidx.annotation.StringRes
import app.deeplink.getFlavorString
import app.listeners.ClickHandler
import app.ui.callback.ActionDispatcher
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.util.views.TalrerelTextView
import com.talrerel.quadenix.android.util.views.layouts.TalrerelButtonContainer
import com.talrerel.quadenix.android.util.views.layouts.TalrerelButtonLayout
import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d

/**
 * The configurator's buttons: which groups each button layout holds in each 3D mode, the views
 * of the buttons, and the animations that swap them.
 */
class ButtonLayoutAnimator {
    /** 1: side menu (tablet with the bottom UI), 2: bottom menu. */
    var mode = 2
    val buttons = HashMap<ButtonKey, MenuItem2>()
    val buttonGroups = HashMap<ButtonKey, ButtonGroup>()
    /** Keys of the buttons put in the layouts since the last reset, in order. */
    val shownButtons = ArrayList<ButtonKey>()
    /** The holder last given to a layout for each group, to replace only what changed. */
    private val builtGroups = HashMap<ButtonKey, TalrerelButtonLayout.GroupHolder>()
    /** The mode the layouts were last reset for. */
    var currentMode: Mode3d = Mode3d.VIEWER
        private set

    fun findLayout(container: TalrerelButtonContainer, groupKey: ButtonKey): TalrerelButtonLayout? =
        container.findButtonLayouts(null).firstOrNull { it.hasGroup(groupKey) }

    /** The item of the key (kept if known, so its state survives) with a new view for the layout. */
    fun createButton(key: ButtonKey, layout: TalrerelButtonLayout): MenuItem2 {
        val item = buttons.getOrPut(key) { MenuItem2(key) }
        val view = LayoutInflater.from(layout.context).inflate(R.layout.item_button, layout, false)
        val text: TalrerelTextView = view.findViewById(R.id.item_button_text)
        text.text = if (key.label != 0) layout.context.getFlavorString(key.label) else ""
        view.findViewById<View>(R.id.item_button_bookmark).visibility = View.GONE
        view.isActivated = key.isActivated()
        view.setOnClickListener(ClickHandler(key, 15))
        item.parentView = layout
        item.view = view
        item.changeVisibility(item.visible)
        return item
    }

    /** Rebuilds the group of the key in its layout; onEnd runs once the layout is updated. */
    fun updateButton(container: TalrerelButtonContainer, key: ButtonKey, animate: Boolean, onEnd: (() -> Unit)?) {
        val groupKey = buttons[key]?.groupKey ?: key
        val group = buttonGroups[groupKey]
        val layout = if (group == null) null else findLayout(container, groupKey)
        if (group == null || layout == null) {
            onEnd?.invoke()
            return
        }
        replace(layout, group, animate, onEnd)
    }

    /**
     * Rebuilds every group of the layout and gives the layout those that changed.
     *
     * @return true if some buttons required updating
     */
    fun clearLayout(layout: TalrerelButtonLayout, onEnd: (() -> Unit)?): Boolean {
        val keys = ArrayList<ButtonKey>()
        layout.collectGroupKeys(keys)
        var updated = false
        for (key in keys) {
            val group = buttonGroups[key] ?: continue
            updated = replace(layout, group, true, null) or updated
        }
        onEnd?.invoke()
        return updated
    }

    private fun replace(layout: TalrerelButtonLayout, group: ButtonGroup, animate: Boolean, onEnd: (() -> Unit)?): Boolean {
        val holder = group.buildLayout()
        if (holder == builtGroups[group.groupKey]) {
            onEnd?.invoke()
            return false
        }
        if (!animate) {
            for (button in holder.buttons) {
                button.animateIn = false
            }
        }
        builtGroups[group.groupKey] = holder
        layout.replaceGroup(group.groupKey, holder, onEnd)
        return true
    }

    /** Opens or closes a group that has a toggle (its secondary item). */
    fun toggleGroup(container: TalrerelButtonContainer, groupKey: ButtonKey, opened: Boolean, onEnd: (() -> Unit)?) {
        val group = buttonGroups[groupKey]
        if (group == null || !group.hasSecondary) {
            onEnd?.invoke()
            return
        }
        group.opened = opened
        updateButton(container, groupKey, true, onEnd)
    }

    fun show(container: TalrerelButtonContainer, groupKey: ButtonKey, opened: Boolean, onEnd: (() -> Unit)?) {
        toggleGroup(container, groupKey, opened, onEnd)
    }

    fun setEnabled(key: ButtonKey, enabled: Boolean) {
        buttons[key]?.view?.isEnabled = enabled
    }

    /** The project group shows first, with second as its child; both are enabled when the project has content. */
    fun setProjectEditButtons(container: TalrerelButtonContainer, first: ButtonKey, second: ButtonKey, enabled: Boolean) {
        val groupKey = ButtonKey.PROJECT_EDIT
        val layout = findLayout(container, groupKey) ?: return
        val group = ButtonGroup(groupKey, createButton(first, layout))
        val child = createButton(second, layout)
        child.setGroup(group)
        group.children.add(child)
        for (item in group.collectButtons()) {
            item.view?.isEnabled = enabled
        }
        buttonGroups[groupKey] = group
        replace(layout, group, true, null)
    }

    /** Empties the layouts before they are filled for the given mode. */
    fun resetContainer(container: TalrerelButtonContainer, mode: Mode3d) {
        for (layout in container.findButtonLayouts(null)) {
            layout.removeAllViews()
        }
        buttonGroups.clear()
        builtGroups.clear()
        currentMode = mode
    }

    fun leftButtons(layout: TalrerelButtonLayout, mode: Mode3d, sideMenu: Boolean): List<TalrerelButtonLayout.GroupHolder> =
        build(layout, groupsOf(TalrerelButtonLayout.Position.LEFT, mode, sideMenu))

    fun rightButtons(layout: TalrerelButtonLayout, mode: Mode3d, sideMenu: Boolean): List<TalrerelButtonLayout.GroupHolder> =
        build(layout, groupsOf(TalrerelButtonLayout.Position.RIGHT, mode, sideMenu))

    /** No button is placed at the top: the top bar holds the title and the price. */
    fun topButtons(): List<TalrerelButtonLayout.GroupHolder> = emptyList()

    fun bottomButtons(layout: TalrerelButtonLayout, mode: Mode3d, sideMenu: Boolean): List<TalrerelButtonLayout.GroupHolder> =
        build(layout, groupsOf(TalrerelButtonLayout.Position.BOTTOM, mode, sideMenu))

    /** Fades out the buttons of the layout, for a mode change. */
    fun collectAnimators(animators: MutableList<Animator>, layout: TalrerelButtonLayout?) {
        if (layout == null) return
        for (i in 0 until layout.childCount) {
            val child = layout.getChildAt(i)
            animators.add(ObjectAnimator.ofFloat(child, View.ALPHA, child.alpha, 0f))
        }
    }

    /** Registers the groups (first key the primary, a toggle when the group has one) and builds their holders. */
    private fun build(layout: TalrerelButtonLayout, groups: List<List<ButtonKey>>): List<TalrerelButtonLayout.GroupHolder> {
        val holders = ArrayList<TalrerelButtonLayout.GroupHolder>()
        val resources = layout.resources
        for (keys in groups) {
            val shown = keys.filter { isAvailable(it, layout.context, resources) }
            if (shown.isEmpty()) continue
            val groupKey = shown[0]
            val toggle = groupKey.openedKey
            val group = ButtonGroup(groupKey, createButton(groupKey, layout), toggle?.let { createButton(it, layout) })
            for (i in 1 until shown.size) {
                val child = createButton(shown[i], layout)
                child.setGroup(group)
                group.children.add(child)
            }
            buttonGroups[groupKey] = group
            shownButtons.addAll(shown)
            val holder = group.buildLayout()
            builtGroups[groupKey] = holder
            holders.add(holder)
        }
        return holders
    }

    private fun isAvailable(key: ButtonKey, context: Context, res: Resources): Boolean = when (key) {
        ButtonKey.CART -> CartVisibilityPredicate(false, false)(res) || CartVisibilityPredicate(true, false)(res)
        ButtonKey.PHOTO -> PhotoButtonVisible(res)
        ButtonKey.PHOTO_SHARE -> PhotoShareVisible(context, false)(res)
        ButtonKey.POIC -> ShowPoicPredicate(res)
        ButtonKey.THEMES -> ThemeButtonEnabled(res)
        ButtonKey.VIDEOS -> VideosEnabled(res)
        ButtonKey.BOOKMARKS -> BookmarksEnabledPredicate(res)
        ButtonKey.DATASHEET -> DatasheetEnabled(res)
        ButtonKey.MULTI_SELECTION -> MultiSelectionEnabled(res)
        ButtonKey.PRICE_TOGGLE -> PriceToggleEnabled(res)
        ButtonKey.WEB -> WebLinkIn3dEnabled(res)
        ButtonKey.NEXT_PRODUCT, ButtonKey.PREVIOUS_PRODUCT -> NavigationEnabledPredicate(res)
        ButtonKey.RESET, ButtonKey.RESET_AR -> readBool(res, R.bool.configurator_button_reset)
        ButtonKey.PROJECT_EDIT, ButtonKey.PROJECT_SAVE -> ProjectsButtonVisible(false, currentMode)(res)
        else -> true
    }

    /** The groups of one side for a mode; with the side menu, the bottom groups go to the right. */
    private fun groupsOf(position: TalrerelButtonLayout.Position, mode: Mode3d, sideMenu: Boolean): List<List<ButtonKey>> {
        val editor: List<List<ButtonKey>>? = when (mode) {
            Mode3d.MASK_EDITOR -> keys(ButtonKey.DRAWING_UNDO, ButtonKey.DRAWING_REDO, ButtonKey.DRAWING_CLEAR, ButtonKey.DRAWING_VALIDATE)
            Mode3d.LINE_EDITOR -> keys(ButtonKey.LINE_EDITOR_CLEAR, ButtonKey.LINE_EDITOR_VALIDATE_RESULT)
            Mode3d.ERASER -> keys(
                ButtonKey.ERASER_CORRECTION_CANCEL, ButtonKey.ERASER_CORRECTION_RESET,
                ButtonKey.ERASER_CORRECTION_APPLY, ButtonKey.ERASER_CORRECTION_VALIDATE,
            )
            Mode3d.WHITEPAGE_CAMERA -> keys(ButtonKey.WHITEPAGE_CANCEL, ButtonKey.WHITEPAGE_TAKE_PHOTO)
            Mode3d.WHITEPAGE_EDITOR -> keys(ButtonKey.WHITEPAGE_CANCEL, ButtonKey.WHITEPAGE_OPEN_CAMERA)
            Mode3d.VERTICALITY -> keys(ButtonKey.VERTICALITY_VALIDATE)
            else -> null
        }
        if (editor != null) {
            // The editors keep their own actions, at the bottom.
            return if (position == TalrerelButtonLayout.Position.BOTTOM) editor else emptyList()
        }
        val left = listOf(
            listOf(ButtonKey.ADD_FURNITURE, ButtonKey.DUPLICATE, ButtonKey.REMOVE_FURNITURE, ButtonKey.REPLACE_FURNITURE),
            listOf(ButtonKey.THEMES),
            listOf(ButtonKey.CONFIGURE_SHADES),
            listOf(ButtonKey.CONFIGURE_ACCESSORIES),
            listOf(ButtonKey.POIC),
            listOf(ButtonKey.POII),
        )
        val right = ArrayList<List<ButtonKey>>()
        right.add(listOf(if (mode == Mode3d.AR) ButtonKey.RESET_AR else ButtonKey.RESET))
        right.add(listOf(ButtonKey.CAMERA_MODES, ButtonKey.SWITCH_360, ButtonKey.SWITCH_AR))
        right.add(listOf(ButtonKey.PHOTO))
        right.add(listOf(ButtonKey.PROJECT_EDIT, projectEditKey()))
        if (mode.displayCapture()) {
            right.add(listOf(ButtonKey.PROJECT_CREATE_CAPTURE, ButtonKey.CAPTURE_EDIT))
        }
        right.add(listOf(ButtonKey.MULTI_SELECTION))
        right.add(listOf(ButtonKey.PRICE_TOGGLE))
        val bottom = keys(
            ButtonKey.PREVIOUS_PRODUCT, ButtonKey.BOOKMARKS, ButtonKey.DATASHEET, ButtonKey.WEB,
            ButtonKey.VIDEOS, ButtonKey.CART, ButtonKey.DIRECT_SEND, ButtonKey.NEXT_PRODUCT,
        )
        return when (position) {
            TalrerelButtonLayout.Position.LEFT -> left
            TalrerelButtonLayout.Position.RIGHT -> if (sideMenu) right + bottom else right
            TalrerelButtonLayout.Position.BOTTOM -> if (sideMenu) emptyList() else bottom
            TalrerelButtonLayout.Position.TOP -> emptyList()
        }
    }

    private fun keys(vararg keys: ButtonKey): List<List<ButtonKey>> = keys.map { listOf(it) }

    /** Run when a button's action is done. */
    interface ButtonAction {
        fun onAction()
    }

    /** Run once the buttons of a mode are in place. */
    interface ButtonsAction {
        fun onDone()
    }

    /**
     * The configurator's buttons. Each one dispatches its input when clicked; [openedKey] is the
     * key shown while a menu group is opened. The activated flag lives on the key, so it is kept
     * while the button has no view.
     */
    enum class ButtonKey(val buttonInput: ActionDispatcher.Action, @StringRes val label: Int = 0, val openedKey: ButtonKey? = null) {
        ADD_FURNITURE(ActionDispatcher.Action.ADD_FURNITURE, R.string.tuto_catalog_title),
        DUPLICATE(ActionDispatcher.Action.DUPLICATE_FURNITURE, R.string.duplicate),
        REMOVE_FURNITURE(ActionDispatcher.Action.REMOVE_FURNITURE, R.string.delete),
        REPLACE_FURNITURE(ActionDispatcher.Action.REPLACE_FURNITURE, R.string.replace),
        THEMES(ActionDispatcher.Action.THEMES, R.string.help_3d_change_shade_title),
        CONFIGURE_SHADES(ActionDispatcher.Action.CONFIGURE_SHADES, R.string.help_3d_change_shade_title),
        CONFIGURE_ACCESSORIES(ActionDispatcher.Action.CONFIGURE_ACCESSORIES, R.string.tuto_option_title),
        POIC(ActionDispatcher.Action.POIC, R.string.tuto_option_title),
        POII(ActionDispatcher.Action.POII, R.string.help_3d_poii_title),
        RESET(ActionDispatcher.Action.RESET, R.string.reset),
        RESET_AR(ActionDispatcher.Action.RESET, R.string.reset),
        CAMERA_MODES_OPENED(ActionDispatcher.Action.CAMERA_MODES, R.string.see_at_home),
        CAMERA_MODES(ActionDispatcher.Action.CAMERA_MODES, R.string.see_at_home, CAMERA_MODES_OPENED),
        SWITCH_360(ActionDispatcher.Action.SWITCH_3D, R.string.tuto_3d_title),
        SWITCH_AR(ActionDispatcher.Action.SWITCH_3D, R.string.tuto_ar_title),
        PHOTO(ActionDispatcher.Action.PHOTO, R.string.screen_shot),
        PHOTO_SHARE(ActionDispatcher.Action.PHOTO, R.string.screen_shot),
        PROJECT_EDIT(ActionDispatcher.Action.PROJECT_EDIT, R.string.tuto_project_title),
        PROJECT_SAVE(ActionDispatcher.Action.PROJECT_SAVE, R.string.tuto_project_title),
        PROJECT_CREATE_ROOM(ActionDispatcher.Action.PROJECT_CREATE, R.string.tuto_project_title),
        PROJECT_CREATE_CAPTURE(ActionDispatcher.Action.PROJECT_CREATE, R.string.tuto_project_title),
        CAPTURE_EDIT(ActionDispatcher.Action.EDIT_CAPTURE, R.string.tuto_project_title),
        MULTI_SELECTION(ActionDispatcher.Action.PROJECT_TOP_MULTISELECTION, R.string.multiselection),
        PRICE_TOGGLE(ActionDispatcher.Action.PRICE_TOGGLE, R.string.price),
        PREVIOUS_PRODUCT(ActionDispatcher.Action.PREVIOUS_PRODUCT, R.string.previous),
        NEXT_PRODUCT(ActionDispatcher.Action.NEXT_PRODUCT, R.string.next),
        BOOKMARKS(ActionDispatcher.Action.BOOKMARKS, R.string.tuto_favorite_title),
        DATASHEET(ActionDispatcher.Action.DATASHEET, R.string.furniture_detail),
        WEB(ActionDispatcher.Action.WEB, R.string.website),
        VIDEOS(ActionDispatcher.Action.VIDEOS, R.string.help_3d_video_title),
        CART(ActionDispatcher.Action.CART, R.string.cart),
        DIRECT_SEND(ActionDispatcher.Action.DIRECT_SEND, R.string.help_3d_validate_send_title),
        MENU_GENERAL_OPENED(ActionDispatcher.Action.MENU_GENERAL),
        MENU_GENERAL(ActionDispatcher.Action.MENU_GENERAL, 0, MENU_GENERAL_OPENED),
        MENU_CONFIGURATOR_OPENED(ActionDispatcher.Action.MENU_CONFIGURATOR),
        MENU_CONFIGURATOR(ActionDispatcher.Action.MENU_CONFIGURATOR, 0, MENU_CONFIGURATOR_OPENED),
        MENU_END_ACTIONS_OPENED(ActionDispatcher.Action.MENU_END_ACTIONS),
        MENU_END_ACTIONS(ActionDispatcher.Action.MENU_END_ACTIONS, 0, MENU_END_ACTIONS_OPENED),
        DRAWING_UNDO(ActionDispatcher.Action.DRAWING_UNDO, R.string.cancel),
        DRAWING_REDO(ActionDispatcher.Action.DRAWING_REDO, R.string.redo),
        DRAWING_CLEAR(ActionDispatcher.Action.DRAWING_CLEAR, R.string.delete),
        DRAWING_VALIDATE(ActionDispatcher.Action.DRAWING_VALIDATE, R.string.validate),
        LINE_EDITOR_CLEAR(ActionDispatcher.Action.LINE_EDITOR_CLEAR, R.string.help_3d_clear_lines_title),
        LINE_EDITOR_VALIDATE_RESULT(ActionDispatcher.Action.LINE_EDITOR_VALIDATE_RESULT, R.string.validate),
        ERASER_CORRECTION_CANCEL(ActionDispatcher.Action.ERASER_FIX_CANCEL, R.string.cancel),
        ERASER_CORRECTION_RESET(ActionDispatcher.Action.ERASER_FIX_RESET, R.string.reset),
        ERASER_CORRECTION_APPLY(ActionDispatcher.Action.ERASER_FIX_APPLY, R.string.erase),
        ERASER_CORRECTION_VALIDATE(ActionDispatcher.Action.ERASER_FIX_VALIDATE, R.string.validate),
        WHITEPAGE_CANCEL(ActionDispatcher.Action.WHITEPAGE_CANCEL, R.string.cancel),
        WHITEPAGE_TAKE_PHOTO(ActionDispatcher.Action.WHITEPAGE_TAKE_PHOTO, R.string.help_3d_take_photo_whitepage_title),
        WHITEPAGE_OPEN_CAMERA(ActionDispatcher.Action.WHITEPAGE_OPEN_CAMERA, R.string.help_3d_open_whitepage_title),
        VERTICALITY_VALIDATE(ActionDispatcher.Action.VERTICALITY_VALIDATE, R.string.validate);

        private var activated = false

        fun isActivated(): Boolean = activated

        fun setIsActivated(activated: Boolean) {
            this.activated = activated
        }
    }

    companion object {
        fun readBool(res: Resources, @BoolRes id: Int): Boolean = res.getBoolean(id)

        fun readContextBool(context: Context, @BoolRes id: Int): Boolean = context.resources.getBoolean(id)

        fun isResourceTrue(context: Context, @BoolRes id: Int): Boolean = context.resources.getBoolean(id)

        /** Shows or hides every button layout of the container. */
        fun showButtons(owner: ButtonLayoutAnimator, container: TalrerelButtonContainer, visible: Boolean) {
            for (layout in container.findButtonLayouts(null)) {
                layout.alpha = if (visible) 1f else 0f
                layout.visibility = if (visible) View.VISIBLE else View.INVISIBLE
            }
        }

        /** Once the old buttons have faded out: the layouts are emptied for the new mode. */
        fun applyMode(owner: ButtonLayoutAnimator, container: TalrerelButtonContainer, mode: Mode3d) {
            owner.resetContainer(container, mode)
        }

        /** The key of the button that edits the current project. */
        fun projectEditKey(): ButtonKey = ButtonKey.PROJECT_EDIT

        /** The buttons that act on the camera, enabled only while its content is displayed. */
        fun cameraButtons(): Collection<ButtonKey> = listOf(
            ButtonKey.WHITEPAGE_TAKE_PHOTO,
            ButtonKey.VERTICALITY_VALIDATE,
            ButtonKey.RESET_AR,
            ButtonKey.PHOTO,
        )
    }
}
