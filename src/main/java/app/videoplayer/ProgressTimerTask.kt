/*
 * On each timer tick, passes controller.updateProgress to the listener's runExitAction.
 */
package app.videoplayer

import java.util.TimerTask

class ProgressTimerTask(private val controller: VideoController) : TimerTask() {
	override fun run() {
		controller.externalListener.runExitAction { controller.updateProgress() }
	}
}
