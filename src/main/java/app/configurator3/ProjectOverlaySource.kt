package app.configurator3

import app.configurator.ScreenshotNamer
import app.configurator2.AppController
import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.enums.application.Strings
import com.talrerel.quadenix.core.model.objects.runtime.Project
import io.reactivex.rxjava3.core.FlowableEmitter
import io.reactivex.rxjava3.core.FlowableOnSubscribe
import model.TextContent

/**
 * The overlay of a screenshot of [project], by the settings' overlay mode: the project's page, its
 * furnitures (with or without their themes), the shades or a simple text. Emitted once (the
 * left-out DispatchingAdapter's kind 10).
 */
class ProjectOverlaySource(private val project: Project) : FlowableOnSubscribe<TextContent> {
    override fun subscribe(emitter: FlowableEmitter<TextContent>) {
        try {
            val overlay = TextContent()
            when (AppController.current().platform().getAccessSource()) {
                ScreenshotNamer.RecapLayout.CUSTOMER_PROJECT -> ScreenshotNamer.fillProjectPage(overlay, project)
                ScreenshotNamer.RecapLayout.FURNITURES -> ScreenshotNamer.fillBasicConfigurations(overlay, project, false)
                ScreenshotNamer.RecapLayout.FURNITURE_THEMES -> ScreenshotNamer.fillBasicConfigurations(overlay, project, true)
                ScreenshotNamer.RecapLayout.SIMPLE_TEXT -> {
                    // The footer shows only when the localized text is not empty.
                    overlay.shadow = false
                    val text = Model.instance().text(Strings.SCREENSHOT_OVERLAY)
                    overlay.hasFooter = text.isNotEmpty()
                    overlay.footer = text
                }
                ScreenshotNamer.RecapLayout.SHADE_ORIENTED -> ScreenshotNamer.fillShades(overlay, project)
                else -> {}
            }
            if (!emitter.isCancelled) {
                emitter.onNext(overlay)
                emitter.onComplete()
            }
        } catch (exception: Exception) {
            emitter.onError(exception)
        }
    }
}
