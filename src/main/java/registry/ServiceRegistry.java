package registry;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds one provider per service interface; callers look a provider up by the interface class and
 * ask it for the service.
 */
public class ServiceRegistry {

    /** Supplies one service. */
    public interface Provider {
        Object create();
    }

    public final Map<Class<?>, Provider> factories = new HashMap<>();
}
