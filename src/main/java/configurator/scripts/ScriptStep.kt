package configurator.scripts

import app.camera.CameraPoseData

/// A script step.
class ScriptStep(
	val name: String?,
	val source: CameraPoseData,
	val index: Int?,
	val label: String?
)
