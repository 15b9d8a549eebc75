package app.api.calls;

import android.content.Context;

import functions.Supplier;

import com.talrerel.quadenix.core.model.enums.api.APIEndpoint;

import api.cache.ApiManager;
import util.AppUtils;
import app.util.Pair2;

import java.util.ArrayList;
import java.util.Objects;

import reactive.Flow;

import operators.FlowableWrapper;

public final class TimeEndpointSupplier implements Supplier {
    public final Context context;

    public TimeEndpointSupplier(Context context) {
        this.context = context;
    }

    @Override // functions.Supplier
    public final Object get() {
        Context context = this.context;
        AppUtils.checkNotNullParam(context, "$context");
        // Builds calls for the TIME endpoints and keeps only the flow of the first pair. An empty
        // result throws IndexOutOfBoundsException.
        Flow flow = (Flow) ((Pair2) ((ArrayList) ApiCallBuilder.INSTANCE.buildCalls(context, ApiManager.Companion.getEndpointsFor(APIEndpoint.TIME), false)).get(0)).second;
        // A null flow fails here, before any wrapper is created.
        Objects.requireNonNull(flow);
        return new FlowableWrapper<>(flow);
    }
}
