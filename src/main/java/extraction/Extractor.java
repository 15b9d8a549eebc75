package extraction;

import provider.Source;
import provider.SourceContext;
import provider.SourceResult;

/** Takes what a source holds: the source is opened with a fresh context. */
public final class Extractor {

    private Extractor() {
    }

    public static SourceResult extract(Source source) {
        return source.open(new SourceContext());
    }
}
