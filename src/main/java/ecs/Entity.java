/*
 * Describes an entity that holds at most one component per integer id and may have a parent
 * entity. It also defines the exception raised when a required component is absent.
 */
package ecs;

import exception.ContextException;
import app.model.loader.ModelHelpers;

public interface Entity {

    <ComponentType extends Component2> ComponentType requireComponent(int componentId);

    Entity getParent();

    boolean hasComponent(int componentId);

    <ComponentType extends Component2> ComponentType getComponent(int componentId);

    void addNewComponent(Component2 component);

    boolean removeComponent(int componentId);

    public static class EntityException extends ContextException {

        /**
         * The context is always Entity.class, so these errors report against the interface rather
         * than any concrete entity class.
         */
        public EntityException(String message) {
            super(Entity.class, message);
        }

        public final static class MissingComponentException extends EntityException {

            public MissingComponentException(int componentId) {
                // findEngine returns null when no engine has this type; the message then names
                // the component id. Otherwise the text names the engine class.
                super(ModelHelpers.newBuilderFrom("The "
                ).append(EngineRegistry.findEngine(componentId) == null ? "id " + componentId
                        : EngineRegistry.findEngine(componentId).getClass().getSimpleName()
                ).append(" component is missing from the entity").toString());
            }
        }
    }
}
