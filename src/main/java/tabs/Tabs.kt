package tabs

import java.io.Serializable

/** The option tabs of a parametric configuration. */
object Tabs {
    /** One chosen option; serializable, as the configuration data it sits in is. */
    class TabItem : Serializable
}
