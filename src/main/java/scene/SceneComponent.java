/*
 * Runs an optional overlay pass and keeps a snapshot for a scene whose on/off state comes from
 * SceneState. setState stores the state, creates or drops the TextureHolder snapshot, notifies
 * subscribers and, when enabled with a model, rebuilds the private entity's UI components. Each
 * frame, preUpdate loads the snapshot and update draws the overlay's before and after passes; when
 * needsReload is set, update publishes the snapshot pixels, disables the state and applies it
 * again. visibilityChanges fires once per change of enabled.
 */
package scene;

import app.component.ComponentFactory2;
import app.scene2d.TextBlockBuilder;
import app.scene2d.Ui2D;
import app.main.DeviceInfo2;
import app.observable.IdleSubject;
import app.observable.Subject;
import app.render4.Spatial;
import app.render4.TextureHolder;
import collection.InnerArray;
import graphics.Color2;
import core.Config2;
import ecs.Component2;
import ecs.Engine;
import ecs.Entity;
import ecs.EngineRegistry;
import ecs.SimpleEntity;
import event.Observable2;
import texture.TextureData;
import model.TextContent;
import render.effect.Effect;
import render.effect.PostProcessEffect;
import util.AppUtils;
import app.math.vector.Vector22;
import java.util.Iterator;

public final class SceneComponent extends PostProcessEffect.EffectLayer implements Observable2<SceneState> {
	public static final int TYPE_ID =
		EngineRegistry.register(ComponentFactory2.KIND_2);


	public static final class ViewportSize {
		public static final Vector22 DEFAULT_SIZE =
			new Vector22(0, 0);


		// Falls back to the screen size while no viewport size is set
		public static Vector22 getViewportSize() {
			final Config2 settings =
				AppUtils.getConfig();
			final Vector22 viewportSize =
				DEFAULT_SIZE;

			// DEFAULT_SIZE starts at (0,0); a non-zero value written into that shared vector is
			// returned as the same instance, not a copy.
			if (viewportSize.isZero()) {
				final DeviceInfo2 deviceInfo = (DeviceInfo2) settings;

				return new Vector22(
					deviceInfo.getScreenWidth(),
					deviceInfo.getScreenHeight()
				);
			}

			return viewportSize;
		}

	}


	public final IdleSubject<Boolean> visibilityChanges = new IdleSubject<>();

	public final InnerArray updateListeners = new InnerArray<>();

	/**
	 * Carries the UI components built from the state's model; they are removed on each enabled
	 * setState and on dispose.
	 */
	public final SimpleEntity entity = new SimpleEntity(null);

	public final TextBlockBuilder sizes;

	public SceneState state;

	/**
	 * Requests a single snapshot hand-off, and update clears the flag once the pixels are
	 * published.
	 */
	public boolean needsReload;
	public TextureHolder snapshot;

	public IdleSubject<TextureData.Pixels> pendingState;

	/**
	 * The enabled value last reported on visibilityChanges, so a change produces one notification.
	 */
	public boolean wasEnabled;


	public SceneComponent(EngineRegistry registry) {
		sizes =
			createSizes();

		this.state =
			new SceneState();
		this.pendingState =
			new IdleSubject<>();
		this.wasEnabled =
			false;
	}


	/**
	 * pendingState and snapshot are nulled after disposal, so a second dispose skips them.
	 */
	@Override
	public void dispose() {
		final Subject pendingState =
			this.pendingState;

		if (pendingState != null) {
			pendingState.dispose();
		}

		EngineRegistry.removeAllComponents(entity);

		this.pendingState = null;

		final TextureHolder snapshot =
			this.snapshot;

		if (snapshot != null) {
			snapshot.dispose();
			this.snapshot = null;
		}
	}


	@Override
	public void update(Spatial spatial) {
		if (state.enabled) {
			Effect overlay =
				(Effect) entity.getComponent(
					PostProcessEffect.typeId);

			if (overlay != null) {
				// Each pass gets its own setTarget, enableBlending and flush, so the after pass
				// starts from the same batch setup as the before pass.
				batch.setTarget(spatial);

				batch.enableBlending();

				overlay.renderBefore(batch);

				batch.flush();

				batch.setTarget(spatial);
				batch.enableBlending();

				overlay.renderAfter(batch);

				batch.flush();
			}


			// Pixels are published before dispose, because the snapshot is dropped right after.
			// Disabling and reapplying the state then notifies the update listeners.
			if (needsReload) {
				pendingState.notifyObservers(snapshot.getPixels());
				snapshot.dispose();
				snapshot = null;
				needsReload = false;

				final SceneState state =
					this.state;

				state.enabled = false;

				setState(state);
			}
		}

		if (wasEnabled != state.enabled) {
			visibilityChanges.notifyObservers(state.enabled);
			wasEnabled = state.enabled;
		}
	}



	/**
	 * Needs snapshot to be non-null while enabled; setState creates one whenever the new state is
	 * enabled.
	 */
	@Override
	public void preUpdate(Spatial spatial) {
		if (state.enabled) {
			snapshot.load();
		}
	}


	/**
	 * Any existing snapshot is disposed before it is replaced or cleared, so at most one
	 * TextureHolder is held; AppUtils.initialized mirrors enabled.
	 */
	public void setState(SceneState state) {
		this.state = state;

		AppUtils.initialized =
			state.enabled;

		if (snapshot != null) {
			snapshot.dispose();
		}

		snapshot = state.enabled
			? AppUtils.createInstance(TextureHolder.class)
			: null;

		final Iterator it =
			updateListeners.iterator();

		while (it.hasNext()) {
			((Observable2.Listener) it.next()).onUpdate(state);
		}

		if (state.enabled) {
			EngineRegistry.removeAllComponents(entity);

			TextContent model =
				state.model;

			// The rebuilt overlay Effect starts disabled.
			if (model != null) {
				EngineRegistry.buildEntity(entity,
					new Ui2D.UiParams(sizes.create(model)));
				((Effect) entity.getComponent(PostProcessEffect.typeId))
					.enabled = false;
			}
		}
	}


	@Override
	public void subscribe(Observable2.Listener<SceneState> listener) {
		updateListeners.add(listener);
	}


	@Override
	public int getComponentType() {
		return TYPE_ID;
	}


	/**
	 * Six text sizes per density bucket: DENSITY_3 and DENSITY_4 share the largest set, and any
	 * other bucket falls back to the smallest.
	 */
	private static TextBlockBuilder createSizes() {
		final Color2 textColor =
			TextBlockBuilder.textColor;

		switch (((DeviceInfo2) AppUtils.getConfig()).getDensityBucket()) {
			case DENSITY_1_5:
				return new TextBlockBuilder(
					22, 18, 15, 14,
					15, 15);

			case DENSITY_2:
				return new TextBlockBuilder(
					32, 26, 24, 22,
					20, 15);

			case DENSITY_3:
			case DENSITY_4:
				return new TextBlockBuilder(
					42, 36, 34, 30,
					25, 15);

			default:
				return new TextBlockBuilder(
					15, 13, 12, 11,
					15, 12);
		}
	}


	@Override
	public Component2 createComponent(Entity entity, Engine.EngineKey component) {
		return null;
	}


}
