package app.sources;

import provider.SourceContext;
import provider.SourceResult;

/**
 * Opens the default source (FactoryKind.SOURCE, the handler used until another is set). It holds
 * nothing of its own, so opening it gives a result with nothing in it, whatever the context.
 */
public final class SourceOpener {
    private SourceOpener() {
    }

    public static SourceResult open(SourceContext context) {
        return new SourceResult();
    }
}
