package app.android

import android.widget.Toast
import java.lang.ref.WeakReference

/** Shows the settings' toast on the UI thread, replacing the one still on screen. */
class ShowToastRunnable(
    private val delegate: ConfiguratorDelegate,
    private val message: String,
    private val showLong: Boolean,
) : Runnable {
    override fun run() {
        val activity = delegate.activity ?: return
        delegate.toast?.get()?.cancel()
        val toast = Toast.makeText(activity, message, if (showLong) Toast.LENGTH_LONG else Toast.LENGTH_SHORT)
        delegate.toast = WeakReference(toast)
        delegate.lastToastTime = System.currentTimeMillis()
        toast.show()
    }
}
