/*
 * Shows, moves or hides the floating help bubble and its arrow in the AR button container. A
 * non-null step picks an anchor and size by step type, installs a fresh HelpConfig, binds content
 * through the fragment and fades the bubble in. On the first show, or for the enabled step at
 * index 0, the size is applied at once; otherwise position and size animate over 400 ms from the
 * current bubble. A null step fades out any shown bubble and refreshes the buttons.
 */
package app.visualization.ar

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import app.animations.AnimationUpdateListener
import app.animations.ClearSelectionAction
import app.animations.ContainerAnimationListener
import app.configurator.menu2.ButtonLayoutAnimator
import app.deeplink.HelpStepLoader
import app.deeplink.Transition2
import app.deeplink.ViewAnimator
import app.deeplink.ViewStyleHelper
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.activities.fragments.visualization.VisualizationMainFragment
import com.talrerel.quadenix.android.util.views.layouts.TalrerelButtonContainer

internal class ShowStepHelpAction(private val step: HelpStepLoader.LoadedStep?, private val fragment: VisualizationMainFragment) : (ArScreen) -> Unit {
  override fun invoke(view: ArScreen) {
    if (step != null) {
      val key: ButtonLayoutAnimator.ButtonKey?
      val position: TalrerelButtonContainer.HelpPosition
      val heightRes: Int
      val widthRes: Int
      // BUTTON anchors the bubble to the step's button key. GIF and CENTER_PHOTO have no key and
      // use the bottom and centre positions, each with its own size resources. Any other type
      // throws.
      when (step.step.type) {
        HelpStepLoader.StepType.BUTTON -> {
          key = step.step.action
          position = TalrerelButtonContainer.HelpPosition.BUTTON
          heightRes = R.dimen.visualization_step_by_step_help_height
          widthRes = R.dimen.visualization_step_by_step_help_width
        }
        HelpStepLoader.StepType.GIF -> {
          key = null
          position = TalrerelButtonContainer.HelpPosition.BOTTOM
          heightRes = R.dimen.visualization_step_by_step_help_gif_height
          widthRes = R.dimen.visualization_step_by_step_help_gif_width
        }
        HelpStepLoader.StepType.CENTER_PHOTO -> {
          key = null
          position = TalrerelButtonContainer.HelpPosition.CENTER
          heightRes = R.dimen.visualization_step_by_step_help_center_photo_height
          widthRes = R.dimen.visualization_step_by_step_help_center_photo_width
        }
        else -> throw IllegalArgumentException("Unsuported step type : " + step.step.type)
      }
      val container = view.buttonContainer
      // Only the step at index 0 is enabled, so it takes the immediate-size path instead of
      // animating from the previous bubble.
      val new = TalrerelButtonContainer.HelpConfig(
          buttonKey = key,
          position = position,
          height = view.resources.getDimensionPixelOffset(heightRes),
          width = view.resources.getDimensionPixelOffset(widthRes),
          enabled = step.index == 0
      )
      val loader = app.functional.Consumer<View> { helpView -> fragment.bindStepHelp(helpView, step) }
      // Read before helpConfig is replaced: null means no bubble was showing, so there is nothing
      // to animate from.
      val firstShow = container.helpConfig == null
      ViewStyleHelper.clearTagAction(container.bigHelpView)
      container.helpConfig = new
      // Stale bounds and running animations from a previous step are cleared before the new
      // content is bound.
      container.bounds = null
      container.lastBounds = null
      container.cancelAnimations()
      if (firstShow) {
        // A newly shown bubble starts transparent, so it is not seen before the alpha-in
        // transition.
        container.bigHelpView.alpha = 0f
      }
      // The arrow is hidden and layout disabled while the new content and bounds are prepared.
      container.arrowPaint.alpha = 0
      container.arrowPaintStroke.alpha = 0
      container.layoutEnabled = false
      loader.call(container.bigHelpView)
      // helpConfig was set to new above; the !! throws only if bindStepHelp cleared it.
      val config = container.helpConfig!!
      // first: target position of the help view, second: arrow path (if any)
      val resizeData = container.computeHelpBounds(new, config.height, config.width)
      // When there is no arrow path, the old path is reset so the previous arrow is not drawn
      // again.
      if (resizeData.second != null) {
        container.arrowPath.set(resizeData.second!!)
      } else {
        container.arrowPath.reset()
      }
      ViewAnimator.create(container.bigHelpView, Transition2.ALPHA_IN).start()
      // The second argument is 0 on the first show and 400 when replacing a bubble, the same 400
      // used by the resize below.
      container.animateArrowAlpha(255, if (firstShow) 0 else 400)
      if (firstShow || new.enabled) {
        container.layoutEnabled = true
        // maxSize takes the width as x and the height as y, capping the bubble at its config size.
        container.maxSize.set(container.helpConfig!!.width, container.helpConfig!!.height)
      } else {
        // The resize starts from the current on-screen size. For example, a 300x200 px bubble
        // moving to a 500x400 px config grows on both axes.
        val startHeight = container.bigHelpView.height
        val startWidth = container.bigHelpView.width
        container.maxSize.set(startWidth, startHeight)
        // AT_MOST specs at the current size keep the remeasured bubble no larger than it is now,
        // even though new content was just bound.
        val widthSpec = View.MeasureSpec.makeMeasureSpec(container.maxSize.x, View.MeasureSpec.AT_MOST)
        val heightSpec = View.MeasureSpec.makeMeasureSpec(container.maxSize.y, View.MeasureSpec.AT_MOST)
        container.bigHelpView.measure(widthSpec, heightSpec)
        // Laying out at its own current edges applies the new measurement without moving the
        // bubble.
        container.bigHelpView.layout(container.bigHelpView.left, container.bigHelpView.top, container.bigHelpView.right, container.bigHelpView.bottom)
        container.requestLayout()
        // The first element holds the target x and y at indices 0 and 1.
        val newBounds = resizeData.first
        val posAnimator = container.bigHelpView.animate()
            .x(newBounds[0].toFloat())
            .y(newBounds[1].toFloat())
            .setDuration(400)
            .setInterpolator(AccelerateDecelerateInterpolator())
        container.viewAnimators.add(posAnimator)
        posAnimator.start()
        // Width and height run as separate ValueAnimators, played together in one set with the
        // same 400 ms duration and interpolator.
        val horizontalAnimator = ValueAnimator.ofInt(startWidth, new.width)
        horizontalAnimator.addUpdateListener(ContainerAnimationListener(container, 0))
        val verticalAnimator = ValueAnimator.ofInt(startHeight, new.height)
        verticalAnimator.addUpdateListener(AnimationUpdateListener(container, 0))
        val sizeAnimator = AnimatorSet()
        sizeAnimator
            .setDuration(400)
            .setInterpolator(AccelerateDecelerateInterpolator())
        sizeAnimator.playTogether(verticalAnimator, horizontalAnimator)
        container.animators.add(sizeAnimator)
        sizeAnimator.start()
        // The 400 ms delay matches the animators' duration, so changing one means changing the
        // other.
        container.animationHandler.postDelayed({
          // The resize is over: the bubble is laid out at its config size again.
          container.layoutEnabled = true
          container.maxSize.set(new.width, new.height)
          container.requestLayout()
        }, 400)
      }
    } else {
      val container = view.buttonContainer
      // Acts only when a bubble is shown; the buttons are refreshed either way.
      if (container.helpConfig != null) {
        container.cancelAnimations()
        container.layoutEnabled = true
        val config = container.helpConfig!!
        // The previous bounds are restored before the fade-out starts.
        container.bounds = container.lastBounds
        val action = ClearSelectionAction(container, config)
        val fade = ViewAnimator.create(container.bigHelpView, Transition2.ALPHA_OUT)
        // ClearSelectionAction runs when the fade ends, using the config captured before it
        // started.
        fade.onEnd = action
        fade.start()
        // The arrow goes to alpha 0 with a second argument of 0 while the bubble fades.
        container.animateArrowAlpha(0, 0)
      }
      view.refreshButtons()
    }
  }
}
