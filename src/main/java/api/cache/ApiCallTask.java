/*
 * Acts as an RxJava Supplier that records one finished API call in the shared
 * DownloadProgressTracker. It adds the call's endpoint steps to the tracker's steps-before total,
 * logs the API name, and returns the recomputed progress.
 */
package api.cache;

import app.model.loader.ModelHelpers;
import io.reactivex.rxjava3.functions.Supplier;
import com.talrerel.quadenix.core.model.enums.api.APIEndpoint;
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall;

public final class ApiCallTask implements Supplier {
	public final APIEndpoint endpoint;
	public final ApiCall call;

	@Override
	public final Object get() {
		APIEndpoint endpoint = this.endpoint;
		ApiCall call = this.call;
		DownloadProgressTracker tracker = DownloadProgressTracker.INSTANCE;
		EndpointCalls calls = ApiManager.Companion.getEndpointConfig(endpoint);
		int stepsBefore = tracker.getEndpointStepsBefore();
		// Caps this call's increment at the tracker's API step count.
		stepsBefore += Math.min(
			tracker.endpointSteps(calls, call, true),
			tracker.getApiSteps());
		tracker.setEndpointStepsBefore(stepsBefore);
		tracker.logState(ModelHelpers.newBuilderFrom("Api finished : ").append(calls.getApiName()).toString());
		return DownloadProgressTracker.computeProgress(false);
	}

	public ApiCallTask(APIEndpoint endpoint, ApiCall call) {
		this.endpoint = endpoint;
		this.call = call;
	}
}
