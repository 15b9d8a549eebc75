package core;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the main service provider: holds one provider per service type and creates the
 * services on request.
 */
public abstract class GsonFactories {

    /** Creates one service instance. */
    public interface Provider {
        Object create();
    }

    public final Map<Class<?>, Provider> factories = new HashMap<>();

    public final void register(final Class<?> type, final Provider provider) {
        factories.put(type, provider);
    }

    @SuppressWarnings("unchecked")
    public final <T> T create(final Class<T> type) {
        final Provider provider = factories.get(type);
        if (provider == null) {
            throw new IllegalArgumentException("No provider registered for " + type.getName());
        }
        return (T) provider.create();
    }

    /** Called once the view is ready: installs the input handling. */
    public void initialize() {
        setupInput();
    }

    public abstract void setupInput();

    public abstract void log(String logMessage);

    public abstract Config2 getConfig();
}
