package views

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import app.search.ui.ProjectListView
import com.talrerel.quadenix.android.runtimeObjects.navigation.projects.ProjectNavigationItem

/**
 * One level of the projects breadcrumb: drawn in [color], and a click opens [item] again in
 * [controller].
 */
class BreadcrumbSpan(
    private val color: Int,
    private val controller: ProjectListView,
    private val item: ProjectNavigationItem,
) : ClickableSpan() {
    override fun onClick(widget: View) {
        controller.handleNavigation(item)
    }

    override fun updateDrawState(ds: TextPaint) {
        ds.color = color
        ds.isUnderlineText = false
    }
}
