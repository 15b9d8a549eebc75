package listeners

import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.SenderFormResult

interface SenderFormListener {
    /**
     * The result may be null, so readers must check it.
     */
    fun getFormResult(): SenderFormResult?
    fun onConfigurationSent(configuration: Configuration)
    fun onCancel()

    /** The recap's rows changed (a variant was chosen): the shown rows are refreshed. */
    fun onRecapRefresh()
}
