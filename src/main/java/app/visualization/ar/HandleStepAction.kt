/*
 * Advances the AR screen's step-by-step help to the step after the given one. For a button step it
 * opens the target's group first when that group is collapsed and has secondary buttons, then
 * shows the help from the toggle's completion action. Other step types refresh the buttons and
 * show the help at once. When the loader returns no step, onSendFinished is called on the AR
 * presenter instead.
 */
package app.visualization.ar

import app.configurator.menu2.RunnableAction
import app.configurator2.AppController
import app.deeplink.HelpStepLoader
import com.talrerel.quadenix.android.activities.fragments.visualization.VisualizationMainFragment

internal class HandleStepAction(private val step: HelpStepLoader.LoadedStep?, private val fragment: VisualizationMainFragment) : (ArScreen) -> Unit {
  override fun invoke(arScreen: ArScreen) {
    // A null step maps to -1, so the loader is asked for index 0.
    val stepIndex = step?.index ?: -1
    val stepLoader = HelpStepLoader.get()
    val loadedStep = stepLoader.loadStep(arScreen.context, stepIndex + 1, CollectButtonIdsAction(arScreen))
    if (loadedStep != null) {
      val runnable = Runnable { ShowStepHelpAction(loadedStep, fragment).invoke(arScreen) }
      when (loadedStep.step.type) {
        HelpStepLoader.StepType.BUTTON -> {
          val buttonManager = arScreen.buttonManager
          val container = arScreen.buttonContainer
          // The !! throws if a BUTTON step has no action key.
          val key = loadedStep.step.action!!
          var refresh = true
          val buttonData = buttonManager.buttons[key]
          // A key with no button still shows the help, and the buttons are then refreshed.
          if (buttonData == null) {
            runnable.run()
          } else {
            val buttonGroup = buttonManager.buttonGroups[buttonData.groupKey]
            // A collapsed group with secondary buttons is opened first; the help runs when the
            // toggle completes, and no refresh is done here.
            if (buttonGroup != null && buttonGroup.hasSecondary && !buttonGroup.opened) {
              buttonManager.toggleGroup(container, buttonGroup.groupKey, true, RunnableAction(runnable))
              refresh = false
            } else {
              runnable.run()
              // An already opened group with secondary buttons is likewise left without a refresh.
              if (buttonGroup != null && buttonGroup.hasSecondary && buttonGroup.opened) {
                refresh = false
              }
            }
          }
          if (refresh) {
            arScreen.refreshButtons()
          }
        }
        else -> {
          arScreen.refreshButtons()
          runnable.run()
        }
      }
    } else {
      AppController.getChooserState().arPresenter.onSendFinished()
    }
  }
}
