/*
 * Hands a state stream error to the fragment's base activity as the state of a silent error
 * report.
 */
package app.visualization.ar

import diagnostics2.ErrorReport

class ArStateErrorReporter(private val arCameraFragment: ArCameraFragment) : (Throwable) -> Unit {
    override fun invoke(t: Throwable) {
        arCameraFragment.baseActivity!!.handle(
            ErrorReport.silentReport(t).state
        )
    }
}
