/*
 * Builds one UserCapture for each upstream PlacedItemTransform by handing UserCapture.from a
 * CaptureFactory over that transform.
 */
package app.results

import app.flooring.PlacedItemTransform
import com.talrerel.quadenix.core.model.objects.runtime.environments.captures.UserCapture
import kotlinx.coroutines.flow.FlowCollector

class UserCaptureResultsEmitter<T>(private val collector: FlowCollector<UserCapture>) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val data: PlacedItemTransform = value as PlacedItemTransform
        // A fresh factory per value keeps each transform's material with its own factory.
        val newCapture = UserCapture.from(CaptureFactory(data))
        collector.emit(newCapture)
    }
}
