package ecs;

public interface Component2 {
    void activate();
    void deactivate();
    void dispose();
    int getComponentId();

    // Base for components that need no activation hooks.
    public abstract class ComponentBase implements Component2 {
        /**
         * Final, so subclasses cannot hook into activation; both methods always do nothing.
         */
        @Override
        public final void activate() {
        }

        @Override
        public final void deactivate() {
        }
    }
}
