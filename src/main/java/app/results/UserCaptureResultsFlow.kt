/*
 * Exposes the upstream transform flow as UserCapture values. GdxStatusSource collects it on
 * Dispatchers.IO.
 */
package app.results

import app.flooring.PlacedItemTransform
import com.talrerel.quadenix.core.model.objects.runtime.environments.captures.UserCapture
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class UserCaptureResultsFlow(val upstream: Flow<PlacedItemTransform>) : Flow<UserCapture> {
    override suspend fun collect(collector: FlowCollector<UserCapture>) {
        // Every collect subscribes upstream again through a new emitter.
        upstream.collect(UserCaptureResultsEmitter(collector))
    }
}
