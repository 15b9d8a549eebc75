package app.configurator.menu2

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.content.res.Resources
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import androidx.appcompat.content.res.AppCompatResources
import app.configurator2.AppController
import app.listeners.ClickHandler
import app.ui.callback.ActionDispatcher.Action
import com.talrerel.quadenix.android.util.views.layouts.TalrerelButtonContainer
import com.talrerel.quadenix.android.util.views.layouts.TalrerelButtonLayout
import com.talrerel.quadenix.android.util.views.layouts.TalrerelButtonLayout.Position
import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d
import com.talrerel.quadenix.android.acova.R
import java.util.Locale

/**
 * Builds the configurator's button menus (left, right, top and bottom layouts of a
 * TalrerelButtonContainer) for a 3D mode, keeps the menu items and groups by key, and opens,
 * closes and refreshes the groups.
 */
class ButtonLayoutAnimator {
    /** 1 when the tablet bottom menu is used, 2 for the side menus. */
    var mode = 2

    /** The 3D mode the layouts were last filled for. */
    var mode3d: Mode3d = Mode3d.VIEWER

    val buttons = HashMap<ButtonKey, MenuItem2>()
    val buttonGroups = HashMap<ButtonKey, ButtonGroup>()
    val groups: MutableMap<ButtonKey, ButtonGroup> get() = buttonGroups

    /** Items placed in the layouts by the last fill, in placement order. */
    val shownButtons = ArrayList<MenuItem2>()

    /** The layout holding the group, or null when no layout shows it. */
    fun findLayout(container: TalrerelButtonContainer, groupKey: ButtonKey): TalrerelButtonLayout? {
        for (position in Position.values()) {
            val layout = container.findButtonLayout(position) ?: continue
            if (layout.hasGroup(groupKey)) {
                return layout
            }
        }
        return null
    }

    /**
     * Creates the button view of the key in the layout's context and registers its item. A click
     * dispatches the key's action.
     */
    fun createButton(key: ButtonKey, layout: TalrerelButtonLayout): MenuItem2 {
        val item = buttons.getOrPut(key) { MenuItem2(key) }
        val view = ImageButton(layout.context)
        // Its own size: the layout's default params would stretch it across the 3D view.
        view.layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        view.contentDescription = key.name
        // Its face is the drawable named after the key (button_<key>), on the visualization
        // buttons' background, whose colours tell pressed, activated and disabled apart.
        view.setImageResource(layout.resources.getIdentifier("button_" + key.name.lowercase(Locale.ROOT), "drawable", layout.context.packageName))
        view.backgroundTintList = AppCompatResources.getColorStateList(layout.context, R.color.buttons_themable_visualization_background)
        // Fitted in the button's share of the layout, without the default button padding: an
        // ImageButton draws its face unscaled (scaleType CENTER), over its neighbours.
        view.scaleType = ImageView.ScaleType.FIT_CENTER
        view.setPadding(0, 0, 0, 0)
        view.setOnClickListener(ClickHandler(key, 15))
        // A new view shows the key's kept state (POII, MULTI_SELECTION... active).
        view.isActivated = key.isActivated()
        item.view = view
        item.parentView = layout
        item.changeVisibility(item.visible)
        return item
    }

    /**
     * Rebuilds the group holding the key, so a changed visibility shows: with new views, as
     * clearLayout does (the old ones fade out of the layout).
     */
    fun updateButton(container: TalrerelButtonContainer, key: ButtonKey, animate: Boolean, onEnd: (() -> Unit)?) {
        val item = buttons[key]
        val group = buttonGroups[item?.groupKey ?: key]
        val layout = group?.let { findLayout(container, it.groupKey) }
        if (group == null || layout == null) {
            onEnd?.invoke()
            return
        }
        group.mapKeys { itemKey -> createButton(itemKey, layout) }
        layout.replaceGroup(group.groupKey, group.buildLayout(), if (animate) onEnd else null)
        if (!animate) {
            onEnd?.invoke()
        }
    }

    /**
     * Rebuilds the groups of the layout that hold a hidden, inactive or view-less button.
     *
     * @return true if some buttons required updating
     */
    fun clearLayout(layout: TalrerelButtonLayout, onEnd: (() -> Unit)?): Boolean {
        val keys = ArrayList<ButtonKey>()
        layout.collectGroupKeys(keys)
        var updated = false
        for (key in keys) {
            val group = buttonGroups[key] ?: continue
            if (group.collectButtons().any { !it.visible || !it.active || it.view == null }) {
                group.mapKeys { itemKey -> createButton(itemKey, layout) }
                layout.replaceGroup(key, group.buildLayout(), null)
                updated = true
            }
        }
        onEnd?.invoke()
        return updated
    }

    /**
     * The project group shows the first key as its button and the second as its child; both are
     * enabled only when the project has content.
     */
    fun setProjectEditButtons(
        container: TalrerelButtonContainer,
        first: ButtonKey,
        second: ButtonKey,
        enabled: Boolean,
    ) {
        val layout = findLayout(container, ButtonKey.PROJECT_EDIT) ?: return
        // A menu (the capture's edit) is a group of its own, beside this one.
        val keys = listOf(first, second).filter { !it.menu }
        val group = ButtonGroup(ButtonKey.PROJECT_EDIT, createButton(keys.first(), layout))
        for (key in keys.drop(1)) {
            val child = createButton(key, layout)
            child.setGroup(group)
            group.children.add(child)
        }
        for (item in group.collectButtons()) {
            item.view?.isEnabled = enabled
        }
        buttonGroups[ButtonKey.PROJECT_EDIT] = group
        layout.replaceGroup(ButtonKey.PROJECT_EDIT, group.buildLayout(), null)
    }

    /** Enables or disables the key's button, when it has a view. */
    fun setEnabled(key: ButtonKey, enabled: Boolean) {
        buttons[key]?.view?.isEnabled = enabled
    }

    /** Opens or closes a group with a secondary button; onEnd runs once the layout is replaced. */
    fun toggleGroup(container: TalrerelButtonContainer, groupKey: ButtonKey, opened: Boolean, onEnd: (() -> Unit)?) {
        val group = buttonGroups[groupKey]
        val layout = findLayout(container, groupKey)
        if (group == null || layout == null) {
            onEnd?.invoke()
            return
        }
        group.opened = opened
        // New views, as updateButton makes: the shown ones stay in the layout while they fade out.
        group.mapKeys { itemKey -> createButton(itemKey, layout) }
        layout.replaceGroup(groupKey, group.buildLayout(), onEnd ?: {})
    }

    /** Opens (or closes) the menu group, closing any other open menu first. */
    fun show(container: TalrerelButtonContainer, groupKey: ButtonKey, opened: Boolean, onEnd: (() -> Unit)?) {
        for (group in buttonGroups.values.toList()) {
            if (group.groupKey != groupKey && group.hasSecondary && group.opened) {
                toggleGroup(container, group.groupKey, false, null)
            }
        }
        val group = buttonGroups[groupKey]
        toggleGroup(container, groupKey, if (group != null && group.opened) false else opened, onEnd)
    }

    /** Empties the four layouts and forgets the groups before a fill for the mode. */
    fun resetContainer(container: TalrerelButtonContainer, mode: Mode3d) {
        mode3d = mode
        for (group in buttonGroups.values) {
            group.updateVisibility(false)
        }
        buttonGroups.clear()
        shownButtons.clear()
        for (position in Position.values()) {
            container.findButtonLayout(position)?.removeAllViews()
        }
    }

    fun leftButtons(layout: TalrerelButtonLayout, mode: Mode3d, sideMenu: Boolean): List<MenuItem2> =
        fill(layout, Slot.LEFT, mode, sideMenu)

    fun rightButtons(layout: TalrerelButtonLayout, mode: Mode3d, sideMenu: Boolean): List<MenuItem2> =
        fill(layout, Slot.RIGHT, mode, sideMenu)

    /** The top buttons of the mode last filled (the editors' cancel buttons). */
    fun topButtons(): List<MenuItem2> =
        ButtonKey.values().filter { it.slot == Slot.TOP && mode3d in it.modes }.mapNotNull { buttons[it] }

    fun bottomButtons(layout: TalrerelButtonLayout, mode: Mode3d, sideMenu: Boolean): List<MenuItem2> =
        fill(layout, Slot.BOTTOM, mode, sideMenu)

    /** Fills every layout of the container for the mode last applied, groups included. */
    fun refill(container: TalrerelButtonContainer, sideMenu: Boolean) {
        val mode = mode3d
        container.findButtonLayout(Position.LEFT)?.let { leftButtons(it, mode, sideMenu) }
        container.findButtonLayout(Position.RIGHT)?.let { rightButtons(it, mode, sideMenu) }
        container.findButtonLayout(Position.TOP)?.let { fill(it, Slot.TOP, mode, sideMenu) }
        container.findButtonLayout(Position.BOTTOM)?.let { bottomButtons(it, mode, sideMenu) }
    }

    /** Fade-out animators of the layout's buttons. */
    fun collectAnimators(animators: MutableList<Animator>, layout: TalrerelButtonLayout?) {
        if (layout == null) return
        for (i in 0 until layout.childCount) {
            animators.add(ObjectAnimator.ofFloat(layout.getChildAt(i), View.ALPHA, 1f, 0f))
        }
    }

    /**
     * Builds the groups of the slot for the mode, adds them to the layout and returns their items.
     * With the side menu (tablet without bottom menu), the bottom buttons go to the right layout.
     */
    private fun fill(layout: TalrerelButtonLayout, slot: Slot, mode: Mode3d, sideMenu: Boolean): List<MenuItem2> {
        val context = layout.context
        val slots = when {
            sideMenu && slot == Slot.RIGHT -> listOf(Slot.RIGHT, Slot.BOTTOM)
            sideMenu && slot == Slot.BOTTOM -> emptyList()
            else -> listOf(slot)
        }
        val result = ArrayList<MenuItem2>()
        for (key in ButtonKey.values()) {
            // A group's opened key is a button of that group, not a group of its own.
            if (key.slot !in slots || key.group != null || mode !in key.modes || ButtonKey.values().any { it.secondary == key }) continue
            val members = ButtonKey.values().filter { it.group == key && mode in it.modes && it.visible(context, mode) }
            if (!key.visible(context, mode) && members.isEmpty()) continue
            val primary = createButton(key, layout)
            // A menu's button stays in place as its opened button.
            val secondary = (key.secondary ?: key.takeIf { it.menu })?.let { createButton(it, layout) }
            val group = ButtonGroup(key, primary, secondary)
            for (member in members) {
                val item = createButton(member, layout)
                item.setGroup(group)
                group.children.add(item)
            }
            buttonGroups[key] = group
            val holder = group.buildLayout()
            layout.addGroup(holder)
            // The buttons that the group shows: a closed group's others are not in the layout.
            result.addAll(group.collectButtons().filter { item -> holder.buttons.any { it.view === item.view } }.distinct())
        }
        shownButtons.addAll(result)
        return result
    }

    /** Where a key's group goes. */
    enum class Slot { LEFT, RIGHT, TOP, BOTTOM }

    /**
     * The configurator's buttons: the action a click dispatches, the slot, the modes that show it,
     * the group it belongs to (null for a group's own button), the secondary (opened) key of a
     * group, and whether the flavor and data show it.
     */
    enum class ButtonKey(
        @get:JvmName("getButtonInput\$Inspi_acovaDsRelease")
        internal val buttonInput: Action,
        val slot: Slot,
        val modes: Set<Mode3d>,
        val group: ButtonKey? = null,
        val secondary: ButtonKey? = null,
        val visible: (Context, Mode3d) -> Boolean = { _, _ -> true },
        /** A menu: its button opens and closes its members. */
        val menu: Boolean = false,
    ) {
        CAMERA_MODES_OPENED(Action.CAMERA_MODES, Slot.LEFT, CONFIGURATOR),
        CAMERA_MODES(Action.CAMERA_MODES, Slot.LEFT, CONFIGURATOR, secondary = CAMERA_MODES_OPENED),
        SWITCH_360(Action.SWITCH_3D, Slot.LEFT, CAMERA + FREEZES, CAMERA_MODES),
        SWITCH_AR(Action.SWITCH_3D, Slot.LEFT, setOf(Mode3d.VIEWER) + FREEZES, CAMERA_MODES, visible = { _, _ -> com.talrerel.quadenix.core.model.configuration.ModelConfiguration.isARAvailable }),
        PROJECT_CREATE_CAPTURE(Action.PROJECT_CREATE, Slot.LEFT, CAMERA, CAMERA_MODES, visible = { c, m -> ProjectsButtonVisible(false, m)(c.resources) }),
        RESET_AR(Action.RESET, Slot.LEFT, CAMERA, visible = { c, _ -> ResetButtonVisible(true)(c.resources) }),
        THEMES(Action.THEMES, Slot.LEFT, CONFIGURATOR, visible = { c, _ -> ThemeButtonEnabled(c.resources) }),
        POIC(Action.POIC, Slot.LEFT, CONFIGURATOR, visible = { c, _ -> ShowPoicPredicate(c.resources) }),
        MULTI_SELECTION(Action.PROJECT_TOP_MULTISELECTION, Slot.LEFT, CONFIGURATOR, visible = { c, _ -> MultiSelectionEnabled(c.resources) }),
        PRICE_TOGGLE(Action.PRICE_TOGGLE, Slot.LEFT, CONFIGURATOR, visible = { c, _ -> PriceToggleEnabled(c.resources) }),

        ADD_FURNITURE(Action.ADD_FURNITURE, Slot.RIGHT, CONFIGURATOR, visible = { c, _ -> ConfiguratorFlagPredicate(c.resources) }),
        DUPLICATE(Action.DUPLICATE_FURNITURE, Slot.RIGHT, CONFIGURATOR, ADD_FURNITURE, visible = { c, _ -> ConfiguratorFlagPredicate(c.resources) }),
        REMOVE_FURNITURE(Action.REMOVE_FURNITURE, Slot.RIGHT, CONFIGURATOR, ADD_FURNITURE, visible = { c, _ -> ConfiguratorFlagPredicate(c.resources) }),
        REPLACE_FURNITURE(Action.REPLACE_FURNITURE, Slot.RIGHT, CONFIGURATOR, ADD_FURNITURE, visible = { c, _ -> ConfiguratorFlagPredicate(c.resources) }),
        CONFIGURE_ACCESSORIES(Action.CONFIGURE_ACCESSORIES, Slot.RIGHT, CONFIGURATOR, visible = { c, _ -> SeparatedConfigCheck(c.resources) }),
        CONFIGURE_SHADES(Action.CONFIGURE_SHADES, Slot.RIGHT, CONFIGURATOR, visible = { c, _ -> SeparatedConfigPredicate(c.resources) }),

        PROJECT_EDIT(Action.PROJECT_EDIT, Slot.BOTTOM, CONFIGURATOR, visible = { c, m -> ProjectsButtonVisible(false, m)(c.resources) }),
        PROJECT_CREATE_ROOM(Action.PROJECT_CREATE, Slot.BOTTOM, CONFIGURATOR, PROJECT_EDIT, visible = { c, m -> ProjectsButtonVisible(false, m)(c.resources) }),
        CAPTURE_EDIT(Action.EDIT_CAPTURE, Slot.BOTTOM, FREEZES, menu = true),
        // The capture's editors, which its edit button opens: the mask, the lines and the eraser.
        DRAWING_BEGIN(Action.DRAWING_BEGIN, Slot.BOTTOM, FREEZES, CAPTURE_EDIT),
        LINE_EDITOR_BEGIN(Action.LINE_EDITOR_BEGIN, Slot.BOTTOM, FREEZES, CAPTURE_EDIT),
        ERASER_CORRECTION_BEGIN(Action.ERASER_FIX_BEGIN, Slot.BOTTOM, FREEZES, CAPTURE_EDIT),
        PHOTO(Action.PHOTO, Slot.BOTTOM, CONFIGURATOR, visible = { c, _ -> PhotoButtonVisible(c.resources) }),
        PHOTO_SHARE(Action.PHOTO, Slot.BOTTOM, CONFIGURATOR, visible = { c, _ -> PhotoShareVisible(c, false)(c.resources) }),
        CART(Action.CART, Slot.BOTTOM, CONFIGURATOR, visible = { c, _ -> CartVisibilityPredicate(false, false)(c.resources) }),
        BOOKMARKS(Action.BOOKMARKS, Slot.BOTTOM, CONFIGURATOR, visible = { c, _ -> BookmarksEnabledPredicate(c.resources) }),
        DATASHEET(Action.DATASHEET, Slot.BOTTOM, CONFIGURATOR, visible = { c, _ -> DatasheetEnabled(c.resources) }),
        VIDEOS(Action.VIDEOS, Slot.BOTTOM, CONFIGURATOR, visible = { c, _ -> VideosEnabled(c.resources) }),
        WEB(Action.WEB, Slot.BOTTOM, CONFIGURATOR, visible = { c, _ -> WebLinkIn3dEnabled(c.resources) }),
        MENU_GENERAL(Action.MENU_GENERAL, Slot.BOTTOM, CONFIGURATOR, menu = true),
        MENU_CONFIGURATOR(Action.MENU_CONFIGURATOR, Slot.BOTTOM, CONFIGURATOR, menu = true),
        MENU_END_ACTIONS(Action.MENU_END_ACTIONS, Slot.BOTTOM, CONFIGURATOR, menu = true),
        // The menus' buttons: the view's reset and dimensions where the flavor does not make them
        // main buttons, the product navigation, the project's save and direct send.
        RESET(Action.RESET, Slot.BOTTOM, setOf(Mode3d.VIEWER), MENU_GENERAL, visible = { c, _ -> ResetButtonVisible(false)(c.resources) }),
        POII(Action.POII, Slot.BOTTOM, CONFIGURATOR, MENU_GENERAL, visible = { c, _ -> DimensionsMainCheck(false)(c.resources) }),
        PREVIOUS_PRODUCT(Action.PREVIOUS_PRODUCT, Slot.BOTTOM, CONFIGURATOR, MENU_CONFIGURATOR, visible = { c, _ -> NavigationEnabledPredicate(c.resources) }),
        NEXT_PRODUCT(Action.NEXT_PRODUCT, Slot.BOTTOM, CONFIGURATOR, MENU_CONFIGURATOR, visible = { c, _ -> NavigationEnabledCheck(c.resources) }),
        PROJECT_SAVE(Action.PROJECT_SAVE, Slot.BOTTOM, CONFIGURATOR, MENU_END_ACTIONS, visible = { c, m -> ProjectsButtonVisible(false, m)(c.resources) }),
        DIRECT_SEND(Action.DIRECT_SEND, Slot.BOTTOM, CONFIGURATOR, MENU_END_ACTIONS, visible = { c, _ -> DirectSendInMoreCheck(c, false)(c.resources) }),

        DRAWING_UNDO(Action.DRAWING_UNDO, Slot.BOTTOM, setOf(Mode3d.MASK_EDITOR)),
        DRAWING_REDO(Action.DRAWING_REDO, Slot.BOTTOM, setOf(Mode3d.MASK_EDITOR)),
        DRAWING_CLEAR(Action.DRAWING_CLEAR, Slot.BOTTOM, setOf(Mode3d.MASK_EDITOR)),
        DRAWING_VALIDATE(Action.DRAWING_VALIDATE, Slot.BOTTOM, setOf(Mode3d.MASK_EDITOR)),
        LINE_EDITOR_CLEAR(Action.LINE_EDITOR_CLEAR, Slot.TOP, setOf(Mode3d.LINE_EDITOR)),
        LINE_EDITOR_VALIDATE_RESULT(Action.LINE_EDITOR_VALIDATE_RESULT, Slot.BOTTOM, setOf(Mode3d.LINE_EDITOR)),
        ERASER_CORRECTION_CANCEL(Action.ERASER_FIX_CANCEL, Slot.TOP, setOf(Mode3d.ERASER)),
        ERASER_CORRECTION_RESET(Action.ERASER_FIX_RESET, Slot.BOTTOM, setOf(Mode3d.ERASER)),
        ERASER_CORRECTION_APPLY(Action.ERASER_FIX_APPLY, Slot.BOTTOM, setOf(Mode3d.ERASER)),
        ERASER_CORRECTION_VALIDATE(Action.ERASER_FIX_VALIDATE, Slot.BOTTOM, setOf(Mode3d.ERASER)),
        WHITEPAGE_CANCEL(Action.WHITEPAGE_CANCEL, Slot.TOP, setOf(Mode3d.WHITEPAGE_CAMERA, Mode3d.WHITEPAGE_EDITOR)),
        WHITEPAGE_OPEN_CAMERA(Action.WHITEPAGE_OPEN_CAMERA, Slot.BOTTOM, setOf(Mode3d.WHITEPAGE_EDITOR)),
        WHITEPAGE_TAKE_PHOTO(Action.WHITEPAGE_TAKE_PHOTO, Slot.BOTTOM, setOf(Mode3d.WHITEPAGE_CAMERA)),
        VERTICALITY_VALIDATE(Action.VERTICALITY_VALIDATE, Slot.BOTTOM, setOf(Mode3d.VERTICALITY)),
        ;

        /** Kept on the key, so the state holds while the button has no view. */
        private var activated = false

        fun isActivated(): Boolean = activated

        fun setIsActivated(activated: Boolean) {
            this.activated = activated
        }
    }

    /** One action run after a button change. */
    interface ButtonAction {
        fun onAction()

        fun run() = onAction()
    }

    /** Runs once the buttons are in place. */
    interface ButtonsAction {
        fun onDone()
    }

    companion object {
        @JvmField
        val companion: Companion = this

        fun readBool(resources: Resources, id: Int): Boolean = resources.getBoolean(id)

        fun readContextBool(context: Context, id: Int): Boolean = context.resources.getBoolean(id)

        fun isResourceTrue(context: Context, id: Int): Boolean = context.resources.getBoolean(id)

        /** Shows or hides every button of the last fill. */
        fun showButtons(owner: ButtonLayoutAnimator, container: TalrerelButtonContainer, visible: Boolean) {
            for (item in owner.shownButtons) {
                item.view?.visibility = if (visible) View.VISIBLE else View.INVISIBLE
            }
            container.invalidate()
        }

        /** Switches the layouts to the mode: they are emptied and the mode kept for the refill. */
        fun applyMode(owner: ButtonLayoutAnimator, container: TalrerelButtonContainer, mode: Mode3d) {
            owner.resetContainer(container, mode)
        }

        /** The edit key of the project group: the capture's in photo modes, the project's otherwise. */
        fun projectEditKey(): ButtonKey =
            if (AppController.getChooserState().data().mode3d in FREEZES) ButtonKey.CAPTURE_EDIT else ButtonKey.PROJECT_EDIT

        /** Buttons enabled in camera modes only while the content is displayed. */
        fun cameraButtons(): Set<ButtonKey> =
            setOf(ButtonKey.PHOTO, ButtonKey.PHOTO_SHARE, ButtonKey.PROJECT_CREATE_CAPTURE, ButtonKey.RESET_AR)
    }
}

private val CAMERA: Set<Mode3d> = setOf(Mode3d.AR)
private val FREEZES: Set<Mode3d> = setOf(Mode3d.FREEZE, Mode3d.FREEZE_WHITE_PAGE, Mode3d.FREEZE_PRECOMPUTED)
private val CONFIGURATOR: Set<Mode3d> = setOf(Mode3d.VIEWER) + CAMERA + FREEZES
