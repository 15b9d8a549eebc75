package app.accessories;

import com.talrerel.quadenix.core.model.interfaces.parts.PartInstance;
import com.talrerel.quadenix.core.model.objects.runtime.Configuration;
import com.talrerel.quadenix.core.model.objects.runtime.search.shades.ShadeSearch;

public final class ShadeSearchSubscriber implements ze.h_2 {
    public final ShadeLoader owner;
    public final Configuration target;
    public final ShadeSearch.ShadeSearchOutput shadeSearch;
    public final PartInstance instance;

    public ShadeSearchSubscriber(ShadeLoader shadeLoader, Configuration configuration, ShadeSearch.ShadeSearchOutput shadeSearchOutput, PartInstance partInstance) {
        this.owner = shadeLoader;
        this.target = configuration;
        this.shadeSearch = shadeSearchOutput;
        this.instance = partInstance;
    }

    /**
     * Runs the shade count for the captured configuration, search output and part instance when
     * subscribed. The emitter goes to countShades, which is responsible for the items and for
     * completion. There is no try/catch here, so an exception from countShades propagates out of
     * g.
     */
    @Override
    public final void g(ze.g emitter) {
        ShadeLoader shadeLoader = this.owner;
        Configuration configuration = this.target;
        ShadeSearch.ShadeSearchOutput shadeSearchOutput = this.shadeSearch;
        PartInstance partInstance = this.instance;
        l.a_2.B(shadeLoader, "this$0");
        l.a_2.B(configuration, "$target");
        l.a_2.B(shadeSearchOutput, "$shadeSearch");
        l.a_2.B(partInstance, "$instance");
        shadeLoader.countShades(configuration, shadeSearchOutput, partInstance, emitter);
    }
}
