/*
 * Holds one menu button's state: its key, owning group key, active and visible flags, and the
 * views it is bound to, which ButtonGroup reads and clears.
 */
package app.configurator.menu2

import android.view.View
import java.io.Serializable

class MenuItem2(val key: ButtonLayoutAnimator.ButtonKey) : Serializable {
    var parentView: View? = null
    var view: View? = null

    var groupKey: ButtonLayoutAnimator.ButtonKey? = null

    var active = true
    var visible = true

    fun setGroup(group: ButtonGroup) {
        this.groupKey = group.groupKey
    }

    fun clearViews() {
        parentView = null
        view = null
    }

    fun reveal() {
        active = true
        changeVisibility(true)
    }

    /**
     * The flag changes even with no view bound; a bound view hidden this way turns INVISIBLE,
     * keeping its layout space, and stops taking clicks.
     */
    fun changeVisibility(visible: Boolean) {
        this.visible = visible
        this.view?.let{
            it.visibility = if(visible) View.VISIBLE else View.INVISIBLE
            it.isClickable = visible
        }
    }

    override fun toString(): String {
        return key.toString()
    }
}
