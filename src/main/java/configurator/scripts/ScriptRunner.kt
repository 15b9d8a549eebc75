/*
 * Parses a JSON batch script into a queue of BatchScriptSettings and steps through their camera
 * positions. The constructor reads the required script value, the optional
 * keep_output_between_runs flag (false when absent) and each batches entry. It then loads the
 * first batch as current.
 */
package configurator.scripts

import app.configurator2.AppController
import z5.Resolution
import json.JsonParser

class ScriptRunner(script: String) {
	val items = ArrayList<BatchScriptSettings>()
	val script: String
	val keepOutputBetweenRuns: Boolean
	var current: BatchScriptSettings

	init {
		val scriptFile = JsonParser.parse(script)

		this.script = scriptFile.getChildValue("script")!!
		this.keepOutputBetweenRuns =
			scriptFile.findChild("keep_output_between_runs")?.getValue()?.toBoolean()
				?: false

		val batches = scriptFile.getFirstChild("batches").items
		for (batch in batches) {
			items.add(BatchScriptSettings(batch))
		}

		// Construction throws when batches is empty, because loadNextBatch removes index 0.
		this.current = this.loadNextBatch()
	}

	val itemNames: List<String?>?
		get() = if (this.current.cameraPositions.isEmpty()) null else this.current.cameraPositions.map { it.name }

	/**
	 * When the counter is past the camera positions, for example when there are none, a step is
	 * built from the app's current camera settings.
	 */
	fun currentItem(): ScriptStep {
		val next: ScriptStep = when {
			this.current.counter < this.current.cameraPositions.size -> this.current.cameraPositions[this.current.counter]
			else -> ScriptStep(
				null,
				AppController.instance().data().buildCameraSettings(),
				null,
				null
			)
		}

		return next
	}
	fun hasMoreBatches(): Boolean = (
		this.current.hasExplicitSelection() || this.items.isNotEmpty()
	)

	fun loadNextBatch(): BatchScriptSettings {
		this.current = this.items.removeAt(0)
		this.current.resolution?.let {
			val size = Resolution(0, 0)
			size.width = it.width
			size.height = it.height
		}

		return this.current
	}

	fun advanceStep() {
		if (this.current.counter + 1 < this.current.cameraPositions.size) {
			// The counter wraps: with 3 positions it runs 0, 1, 2 and then back to 0.
			this.current.counter++
		} else {
			this.current.counter = 0
		}
	}
}
