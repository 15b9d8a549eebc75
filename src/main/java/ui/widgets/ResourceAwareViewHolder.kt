package ui.widgets

import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import android.view.View
import androidx.annotation.IdRes
import com.talrerel.quadenix.android.acova.R

abstract class ResourceAwareViewHolder(val root: View) {
    val context: Context = root.context
    val resources: Resources = context.resources

    /**
     * Flags are read once at construction and are not refreshed for this holder afterwards.
     */
    val menuBottomUi = resources.getBoolean(R.bool.configurator_menu_bottom_ui)
    val tablet = resources.getBoolean(R.bool.is_tablet)
    val landscape = resources.getBoolean(R.bool.is_landscape)

    /**
     * LazyContentHolder calls onCreate on attach and onDestroy on detach.
     */
    open fun onCreate(savedInstanceState: Bundle?) {}
    open fun onDestroy() {}

    /**
     * Find a view.
     *
     * @param id id of the view.
     * @param T a type that is a view.
     * @return the found view.
     */
    inline fun <reified T : View> findView(@IdRes id: Int) =
        root.findViewById<T>(id)
}
