/*
 * Serializable pair of instance ids plus a mutable handledByUI flag, initially false.
 */
package app.caldaro

import java.io.Serializable

data class CaldaRoInfo(
    val configurationInstanceId: Long,
    val accessoryInstanceId: Long,
    var handledByUI: Boolean = false,
) : Serializable
