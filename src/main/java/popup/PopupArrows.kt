/*
 * Manages two arrow icons inside a root view. It looks both views up lazily by id, records which
 * ones are showing in iconState, and fades them in or out with ViewAnimator. onCreate restores
 * iconState from a saved bundle under stateKey and hides both views. hideIcons fades out only the
 * icons the state marks as showing, then resets the state. The owning popup writes iconState back
 * under stateKey when it saves its own state.
 */
package popup

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.annotation.IdRes
import app.deeplink.AnimationMode
import app.deeplink.Transition2
import app.deeplink.ViewAnimator
import ui.widgets.ResourceAwareViewHolder

class PopupArrows(
    key: Any,
    root: View,
    @IdRes val firstIconId: Int,
    @IdRes val secondIconId: Int,
) : ResourceAwareViewHolder(root) {
    interface IconsListener {
        fun onShown()
        fun onHidden()
    }

    var iconState: IconState = IconState.NO_ICONS
    /**
     * The key's string form is appended to a fixed prefix, so each instance reads its own bundle
     * entry.
     */
    val stateKey = "HOME_FRAGMENT_ICONS_STATE_TAG$key"

    override fun onCreate(savedInstanceState: Bundle?) {
        // With no bundle or no saved entry, the state stays NO_ICONS.
        iconState = savedInstanceState?.getSerializable(stateKey) as IconState? ?: IconState.NO_ICONS
        firstIconView?.visibility = View.GONE
        secondIconView?.visibility = View.GONE
    }

    /**
     * The view is looked up on first access and then cached. A missing view makes every fade on it
     * do nothing.
     */
    val firstIconView: ImageView? by lazy { findView(firstIconId) as ImageView? }
    val secondIconView: ImageView? by lazy { findView(secondIconId) as ImageView? }

    fun hideIcons(animType: AnimationMode) {
        when (iconState) {
            // PREVIOUS_ICON fades the second view and NEXT_ICON fades the first. This matches
            // PopupDetails, which passes the next id first and the previous id second.
            IconState.PREVIOUS_ICON -> fadeOutSecondIcon(animType)
            IconState.NEXT_ICON -> fadeOutFirstIcon(animType)
            IconState.ALL_ICONS -> {
                fadeOutSecondIcon(animType)
                fadeOutFirstIcon(animType)
            }

            IconState.NO_ICONS -> {}
        }
        // The state resets even for NO_ICONS. The fade methods themselves never change iconState.
        iconState = IconState.NO_ICONS
    }

    fun fadeOutFirstIcon(animType: AnimationMode) {
        firstIconView?.let { ViewAnimator.create(it, Transition2.ALPHA_OUT).setTiming(animType).start() }
    }

    fun fadeOutSecondIcon(animType: AnimationMode) {
        secondIconView?.let { ViewAnimator.create(it, Transition2.ALPHA_OUT).setTiming(animType).start() }
    }

    fun fadeInFirstIcon(animType: AnimationMode) {
        firstIconView?.let { ViewAnimator.create(it, Transition2.ALPHA_IN).setTiming(animType).start() }
    }

    fun fadeInSecondIcon(animType: AnimationMode) {
        secondIconView?.let { ViewAnimator.create(it, Transition2.ALPHA_IN).setTiming(animType).start() }
    }

    companion object {
        const val defaultId: Int = 0
    }

    enum class IconState {
        NO_ICONS,
        PREVIOUS_ICON,
        NEXT_ICON,
        ALL_ICONS,
    }
}
