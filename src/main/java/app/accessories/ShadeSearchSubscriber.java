/*
 * Adapts ShadeLoader.countShades into a Flowable source. On subscription it passes the
 * configuration, the shade search output, the part instance and the emitter to the loader. Unlike
 * the other sources in this package it has no try or catch, so emission, completion and error
 * signalling all depend on countShades, and a thrown exception leaves subscribe as declared.
 */
package app.accessories;

import com.talrerel.quadenix.core.model.interfaces.parts.PartInstance;
import com.talrerel.quadenix.core.model.objects.runtime.Configuration;
import com.talrerel.quadenix.core.model.objects.runtime.search.shades.ShadeSearch;
import io.reactivex.rxjava3.core.FlowableOnSubscribe;
import io.reactivex.rxjava3.core.FlowableEmitter;
import kotlin.jvm.internal.Intrinsics;

public final class ShadeSearchSubscriber implements FlowableOnSubscribe {
    public final ShadeLoader owner;
    public final Configuration target;
    public final ShadeSearch.ShadeSearchOutput shadeSearch;
    /**
     * The part instance whose shades are counted, set once at construction.
     */
    public final PartInstance instance;

    public ShadeSearchSubscriber(ShadeLoader shadeLoader, Configuration configuration, ShadeSearch.ShadeSearchOutput shadeSearchOutput, PartInstance partInstance) {
        this.owner = shadeLoader;
        this.target = configuration;
        this.shadeSearch = shadeSearchOutput;
        this.instance = partInstance;
    }

    @Override
    public final void subscribe(FlowableEmitter emitter) throws Exception {
        ShadeLoader shadeLoader = this.owner;
        Configuration configuration = this.target;
        ShadeSearch.ShadeSearchOutput shadeSearchOutput = this.shadeSearch;
        PartInstance partInstance = this.instance;
        // Each of the four values must be non-null; a null throws before countShades is reached.
        Intrinsics.checkNotNullParameter(shadeLoader, "this$0");
        Intrinsics.checkNotNullParameter(configuration, "$target");
        Intrinsics.checkNotNullParameter(shadeSearchOutput, "$shadeSearch");
        Intrinsics.checkNotNullParameter(partInstance, "$instance");
        // The emitter is handed over directly, and nothing here calls onComplete or onError
        // afterwards.
        shadeLoader.countShades(configuration, shadeSearchOutput, partInstance, emitter);
    }
}
