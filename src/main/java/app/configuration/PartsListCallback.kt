/*
 * Forwards the received list unchanged to the wrapped callback.
 */
package app.configuration

import com.talrerel.quadenix.core.model.objects.server.BasePart

/**
 * Proxy to wrap a callback.
 */
internal class PartsListCallback(
    private val callback: (List<BasePart<*, *>>) -> Unit) :
    (List<BasePart<*, *>>) -> Unit
{
    override fun invoke(parts: List<BasePart<*, *>>)
    {
        callback(parts)
    }
}
