/*
 * Supplies a Flowable for the time endpoint. It asks ApiCallBuilder for the calls built from the
 * TIME endpoint configuration and returns the first call's stream, wrapped so subscribers see only
 * a plain Flowable.
 */
package app.api.calls;

import android.content.Context;

import io.reactivex.rxjava3.functions.Supplier;

import com.talrerel.quadenix.core.model.enums.api.APIEndpoint;

import api.cache.ApiManager;
import util.AppUtils;
import app.util.Pair2;

import java.util.ArrayList;
import java.util.Objects;

import io.reactivex.rxjava3.core.Flowable;

import io.reactivex.rxjava3.internal.operators.flowable.FlowableHide;

public final class TimeEndpointSupplier implements Supplier {
    public final Context context;

    public TimeEndpointSupplier(Context context) {
        this.context = context;
    }

    @Override // functions.Supplier
    public final Object get() {
        Context context = this.context;
        AppUtils.checkNotNullParam(context, "$context");
        // Only the first built pair is used, and the stream is its second element. An empty call
        // list makes ArrayList.get(0) throw IndexOutOfBoundsException.
        Flowable flow = (Flowable) ((Pair2) ((ArrayList) ApiCallBuilder.INSTANCE.buildCalls(context, ApiManager.Companion.getEndpointConfig(APIEndpoint.TIME), false)).get(0)).second;
        Objects.requireNonNull(flow);
        // FlowableHide hides the source's concrete type from downstream operators.
        return new FlowableHide<>(flow);
    }
}
