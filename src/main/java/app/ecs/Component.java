package app.ecs;

import ecs.Component2;

/**
 * A component written with the system names: attach, detach and its type id stand for
 * Component2's activate, deactivate and component id.
 */
public interface Component extends Component2 {
    void onAttach();

    void onDetach();

    int typeId();

    @Override
    default void activate() {
        onAttach();
    }

    @Override
    default void deactivate() {
        onDetach();
    }

    @Override
    default int getComponentId() {
        return typeId();
    }
}
