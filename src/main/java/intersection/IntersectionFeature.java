/*
 * Registers the engine that attaches IntersectionComponent to entities and ties each new component
 * to the entity's transform. Creation requires the TransformComponent, builds the component from
 * an IntersectionConfig, subscribes it to transform changes, pushes the current world position
 * once so the bounds start in world space, and adds it as a transform modifier. Asset load
 * failures are rethrown as ComponentCreationException.
 */
package intersection;

import app.asset2.AssetKey;
import app.cache.ResourceModule;
import app.scene.transform.TransformComponent;
import app.scene.transform.TransformEngine;
import asset.AssetLoader2;
import ecs.Component2;
import ecs.Engine;
import ecs.EngineRegistry;
import ecs.Entity;

public final class IntersectionFeature extends Engine {
	public static final int TYPE_ID =
		EngineRegistry.register(new EngineRegistry.EngineFactory() {

			@Override
			public Engine<?, ?> create(EngineRegistry registry) {
				return new IntersectionFeature();
			}

		});

	/**
	 * These two must be on the entity first, matching the requireComponent calls made during
	 * creation.
	 */
	public static final int[] DEPENDENCIES =
		new int[] {
			ResourceModule.TYPE_ID,
			TransformEngine.componentId
		};

	/**
	 * useCache and useShadow both default to false, so a bare config builds no shape caches.
	 */
	public static final class IntersectionConfig extends EngineKey {

		public final AssetKey sceneNode;

		public boolean useCache =
			false;

		public boolean useShadow =
			false;


		public IntersectionConfig(AssetKey sceneNode) {
			super(TYPE_ID);
			this.sceneNode = sceneNode;
		}

	}





	@Override
	public int getComponentType() {
		return TYPE_ID;
	}


	@Override
	public int[] getDependencies() {
		return DEPENDENCIES;
	}


	@Override
	public Component2 createComponent(Entity entity, EngineKey description) {
		final IntersectionConfig	description2 = (IntersectionConfig) description;

		final IntersectionComponent res;

		try {
			final TransformComponent transformFeature =
				(TransformComponent) entity.requireComponent(TransformEngine.componentId);

			res = new IntersectionComponent(entity, description2, this);
			transformFeature.subscribe(res);
			res.onUpdate(transformFeature.worldPosition);
			transformFeature.modifiers.add(res);
		} catch (AssetLoader2.AssetException ae) {
			throw new Engine.EngineException.ComponentCreationException(IntersectionFeature.class, IntersectionComponent.class, ae);
		}

		return res;
	}


}
