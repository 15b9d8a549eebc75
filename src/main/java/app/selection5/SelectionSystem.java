/*
 * Renders selection highlights in preUpdate by running three passes over the selection groups in
 * reverse declaration order. WriteStencilEffect writes the selected representations into the
 * stencil with color masked off. ColoredBorderEffect fills them and then draws the group's
 * enabled, unselected representations. OverlayEffect, when switched on, draws a full-screen quad
 * against the stencil. Components add their states to the per-group selectedStates and
 * enabledStates sets this system owns, each pass reads them, all passes drive the one inherited
 * renderContext, and afterwards every tracked representation's stencil test is reset.
 */
package app.selection5;

import ecs.Component2;
import ecs.Engine;
import ecs.EngineRegistry;
import ecs.Entity;
import ecs.SimpleEntity;

import app.render3d.EnvironmentProgram;
import app.render3d.Representation3D;

import app.render4.Spatial;

import graphics.Color2;

import poi.PoiPartFactory;

import scene.node.Node2;

import pipeline.RenderPipeline;

import util.AppUtils;

import java.util.Collection;
import java.util.EnumMap;
import java.util.HashSet;

public final class SelectionSystem extends EnvironmentProgram.EnvironmentSystem {
	/**
	 * Id from EngineRegistry.register, returned both by getComponentType and by
	 * SelectionComponent.getComponentId.
	 */
	public static final int SELECTION_STENCIL_KEY =
			EngineRegistry.register(PoiPartFactory.SEVENTH_FACTORY);

	public interface Effect {
		void render(Spatial spatial, final SelectionSystem selectionSystem);
	}

	public static final class WriteStencilEffect implements Effect {
		@Override
		public final void render(final Spatial spatial, final SelectionSystem selectionSystem) {
			final int groupCount = SelectionConfig.SelectionGroup.values().length;
			final RenderPipeline fillStateB = SelectionSystem.getFillStateB(selectionSystem);

			for (int i = 0; i < groupCount; ++i) {
				// With two groups, i = 0 picks SELECTION_GROUP_2 and i = 1 picks
				// SELECTION_GROUP_1.
				final SelectionConfig.SelectionGroup group =
						SelectionConfig.SelectionGroup.values()[groupCount - 1 - i];

				// Set before the empty check, so after the loop currentGroup holds the last group
				// visited even if nothing was drawn for it.
				SelectionConfig.currentGroup.value = group;

				final Collection<SelectionComponent.SelectionState> groupStates =
						selectionSystem.selectedStates.get(group);

				// An empty group skips begin and end entirely, so no pipeline state is touched for
				// it.
				if (groupStates.isEmpty()) {
					continue;
				}

				// Write stencil.
				fillStateB.begin(spatial);
				fillStateB.enableStencil();
				// With every color channel masked off, these draws change no color; what they
				// leave behind is the stencil write each owner's shader key is given below.
				fillStateB.setColorMask(false, false, false, false);
				fillStateB.applyDepthState();
				fillStateB.applyBlendState();
				fillStateB.prepareStencilPass();

				SelectionConfig.blendFlag.value = Boolean.FALSE;

				for (final SelectionComponent.SelectionState container : groupStates) {
					// The owner's shader key is rewritten per group, so a representation selected
					// in both groups draws with the key of whichever group is in progress.
					container.owner.sceneShaderKey.setStencilWrite(group.getStencilKey(), 0);
					// arguments come from SelectionComponent.select, either the caller's strings
					// or the representation's filtered assets.
					fillStateB.drawFiltered(
							SelectionSystem.getEntityMeshB(container.owner),
							RenderPipeline.ShaderType.SELECTION_SHADER,
							container.owner.sceneShaderKey,
							container.arguments);
				}

				fillStateB.end();
			}
		}
	}

	public static final class ColoredBorderEffect implements Effect {
		/**
		 * Static, so switching it off drops the fill and border for every SelectionSystem
		 * instance.
		 */
		public static boolean enabled = true;

		@Override
		public final void render(final Spatial spatial, final SelectionSystem selectionSystem) {
			if (!enabled) {
				return;
			}

			final int groupCount = SelectionConfig.SelectionGroup.values().length;

			for (int i = 0; i < groupCount; ++i) {
				final SelectionConfig.SelectionGroup group =
						SelectionConfig.SelectionGroup.values()[groupCount - 1 - i];

				SelectionConfig.currentGroup.value = group;

				final Collection<SelectionComponent.SelectionState> groupStates =
						selectionSystem.selectedStates.get(group);

				if (groupStates.isEmpty()) {
					continue;
				}

				// Fill object.
				SelectionSystem.getPassStateY(selectionSystem).begin(spatial);
				// Every getter used in this pass returns the same renderContext, so these calls
				// configure one pipeline in sequence.
				SelectionSystem.getPassStateZ(selectionSystem).prepareColorPass();

				SelectionSystem.getFillStateA(selectionSystem).applyDepthState();

				SelectionSystem.getFillStateC(selectionSystem).applyBlendState();
				SelectionSystem.getFillStateD(selectionSystem).setColorMask(true, true, true, true);

				SelectionSystem.getFillStateE(selectionSystem).enableStencil();

				// Blending is on for the fill, unlike the stencil-only draws of
				// WriteStencilEffect.
				SelectionConfig.blendFlag.value = Boolean.TRUE;

				for (final SelectionComponent.SelectionState container : groupStates) {
					// Tests against the group's key and sets the write to (0, key), the reverse of
					// the (key, 0) write that WriteStencilEffect used.
					container.owner.sceneShaderKey.setStencilTest(group.getStencilKey(), 0);
					container.owner.sceneShaderKey.setStencilWrite(0, group.getStencilKey());
					SelectionSystem.getSelectionStateX(selectionSystem).drawFiltered(
							SelectionSystem.getEntityMeshC(container.owner),
							RenderPipeline.ShaderType.SELECTION_SHADER,
							container.owner.sceneShaderKey,
							container.arguments);
				}
				SelectionSystem.getSelectionStateY(selectionSystem).end();

				// Render border.
				SelectionSystem.getSelectionStateZ(selectionSystem).begin(spatial);
				SelectionSystem.getBorderStencilState(selectionSystem).prepareColorPass();
				SelectionSystem.getBorderColorState(selectionSystem).applyDepthState();
				SelectionSystem.getBorderDepthState(selectionSystem).applyBlendState();
				SelectionSystem.getBorderBlendState(selectionSystem).enableStencil();

				SelectionConfig.blendFlag.value = Boolean.TRUE;

				// This loop covers enabledStates, the group's unselected states, not the selected
				// ones drawn above.
				for (final SelectionComponent.SelectionState container : selectionSystem.enabledStates.get(group)) {
					// The stencil write is set for every state, but only owners whose enabled flag
					// is set are drawn, and through draw rather than drawFiltered, so the state's
					// arguments are not passed.
					container.owner.sceneShaderKey.setStencilWrite(group.getStencilKey(), group.getStencilKey());
					if (container.owner.enabled) {
						SelectionSystem.getOverlayDrawState(selectionSystem).draw(
								SelectionSystem.getEntityMeshA(container.owner),
								RenderPipeline.ShaderType.SELECTION_SHADER,
								container.owner.sceneShaderKey);
					}
				}

				SelectionSystem.getOverlayEndState(selectionSystem).end();
			}
		}
	}

	public static final class OverlayEffect implements Effect {
		/**
		 * Defaults to false, so the overlay pass returns at once until it is switched on.
		 */
		public static boolean enabled;
		public static final Color2 overlayColor = new Color2(1.0f, 1.0f, 1.0f, 0.5f).premultiply();

		@Override
		public final void render(final Spatial spatial, final SelectionSystem selectionSystem) {
			if (!OverlayEffect.enabled) {
				return;
			}

			final int groupCount = SelectionConfig.SelectionGroup.values().length;

			for (int i = 0; i < groupCount; ++i)
			{
				final SelectionConfig.SelectionGroup group =
						SelectionConfig.SelectionGroup.values()[groupCount - 1 - i];

				SelectionConfig.currentGroup.value = group;

				final Collection<SelectionComponent.SelectionState> groupStates =
						selectionSystem.selectedStates.get(group);

				if (groupStates.isEmpty()) {
					continue;
				}

				SelectionSystem.getOverlayBeginState(selectionSystem).setColorMask(true, true, true, true);

				// One RenderInfo serves every group, so these stencil settings are overwritten on
				// each iteration.
				SelectionSystem.getOverlay(selectionSystem).overlayShader.setStencilTest(group.getStencilKey(), 0);
				SelectionSystem.getOverlay(selectionSystem).overlayShader.setStencilWrite(0, group.getStencilKey());

				final SelectionOverlay overlay = SelectionSystem.getOverlay(selectionSystem);
				final RenderPipeline renderContext = SelectionSystem.getOverlayStateMain(selectionSystem);

				// The entity is null after dispose. The stencil settings above are still applied,
				// but nothing is drawn.
				if (overlay.entity != null) {
					// Drawn under the static overlayLayer spatial instead of the spatial passed to
					// render, with restoreState following end.
					renderContext.begin(SelectionOverlay.overlayLayer);
					renderContext.applyBlendState();
					renderContext.setColorMask(true, true, true, true);
					renderContext.drawWithInfo(
							((Representation3D) overlay.entity.getComponent(EnvironmentProgram.stencilKey)).scene,
							overlay.overlayShader);
					renderContext.end();
					renderContext.restoreState();
				}
			}
		}
	}

	/**
	 * values() lists the passes in declaration order, so preUpdate runs the stencil write before
	 * the fill and border and both before the overlay; reordering these constants changes the draw
	 * order.
	 */
	public enum RenderPass implements Effect {
		WRITE_STENCIL(new WriteStencilEffect()),
		RENDER_COLORED_BORDER(new ColoredBorderEffect()),
		OVERLAY(new OverlayEffect());

		private final Effect effect;

		RenderPass(final Effect effect) {
			this.effect = effect;
		}

		@Override
		public void render(final Spatial spatial, final SelectionSystem selectionSystem) {
			this.effect.render(spatial, selectionSystem);
		}
	}

	/**
	 * Keyed by group; each value is a HashSet of SelectionState, which does not override equals,
	 * so membership is by identity.
	 */
	public final EnumMap<SelectionConfig.SelectionGroup, Collection<SelectionComponent.SelectionState>>
			selectedStates = new EnumMap<>(SelectionConfig.SelectionGroup.class);
	public final EnumMap<SelectionConfig.SelectionGroup, Collection<SelectionComponent.SelectionState>>
			enabledStates = new EnumMap<>(SelectionConfig.SelectionGroup.class);

	public final SelectionOverlay overlay;

	/**
	 * The overlay, and with it the quad entity, is created first; then every group gets an empty
	 * set in both maps, which SelectionComponent relies on when it calls get(group) without a null
	 * check.
	 */
	public SelectionSystem(final EngineRegistry engineRegistry) {
		final int groupCount = SelectionConfig.SelectionGroup.values().length;

		this.overlay = new SelectionOverlay();

		for (int i = 0; i < groupCount; ++i)
		{
			final SelectionConfig.SelectionGroup group =
					SelectionConfig.SelectionGroup.values()[i];
			this.selectedStates.put(group, new HashSet<>());
			this.enabledStates.put(group, new HashSet<>());
		}
	}

	@Override
	public final void dispose() {
		final SelectionOverlay overlay = this.overlay;
		final SimpleEntity entity = overlay.entity;
		if (entity != null) {
			EngineRegistry.destroyEntity(entity);
			// Clearing the field after destroying the entity makes a second dispose do nothing and
			// makes OverlayEffect skip its draw.
			overlay.entity = null;
		}
	}

	@Override
	public final void preUpdate(final Spatial spatial) {
		// The passes run only while AppUtils.initialized is false; once it is true this method
		// returns before drawing or resetting anything.
		if (AppUtils.initialized) {
			return;
		}

		for (final RenderPass pass : RenderPass.values()) {
			pass.render(spatial, this);
		}

		// Reset the stencil settings of every tracked representation.
		final int groupCount = SelectionConfig.SelectionGroup.values().length;

		for (int i = 0; i < groupCount; ++i)
		{
			final SelectionConfig.SelectionGroup group =
					SelectionConfig.SelectionGroup.values()[groupCount - 1 - i];

			// Every tracked state gets the stencil test (key, key) for its group, replacing the
			// per-pass settings left on the shader keys; because groups run in reverse, a state
			// tracked in both groups ends with GROUP_1's key.
			for (final SelectionComponent.SelectionState container : this.selectedStates.get(group)) {
				container.owner.sceneShaderKey.setStencilTest(group.getStencilKey(), group.getStencilKey());
			}
			for (final SelectionComponent.SelectionState container : this.enabledStates.get(group)) {
				container.owner.sceneShaderKey.setStencilTest(group.getStencilKey(), group.getStencilKey());
			}
		}

		// The color mask is restored to all channels and the pipeline state reset, so rendering
		// after this system does not inherit the passes' state.
		this.renderContext.setColorMask(true, true, true, true);
		this.renderContext.resetState();
	}

	@Override
	public final void update(final Spatial spatial) {
	}

	/**
	 * This and the other RenderPipeline getters below all return renderContext, and the Node2
	 * getters all return the representation's scene; the effects reach the pipeline only through
	 * them.
	 */
	private static RenderPipeline getBorderStencilState(final SelectionSystem selectionSystem) {
		return selectionSystem.renderContext;
	}

	private static RenderPipeline getBorderColorState(final SelectionSystem selectionSystem) {
		return selectionSystem.renderContext;
	}

	private static RenderPipeline getBorderDepthState(final SelectionSystem selectionSystem) {
		return selectionSystem.renderContext;
	}

	private static RenderPipeline getBorderBlendState(final SelectionSystem selectionSystem) {
		return selectionSystem.renderContext;
	}

	private static Node2 getEntityMeshA(final Representation3D representation) {
		return representation.scene;
	}

	private static RenderPipeline getOverlayDrawState(final SelectionSystem selectionSystem) {
		return selectionSystem.renderContext;
	}

	private static Node2 getEntityMeshB(final Representation3D representation) {
		return representation.scene;
	}

	private static RenderPipeline getOverlayEndState(final SelectionSystem selectionSystem) {
		return selectionSystem.renderContext;
	}

	private static RenderPipeline getOverlayBeginState(final SelectionSystem selectionSystem) {
		return selectionSystem.renderContext;
	}

	private static SelectionOverlay getOverlay(final SelectionSystem selectionSystem) {
		return selectionSystem.overlay;
	}

	private static RenderPipeline getOverlayStateMain(final SelectionSystem selectionSystem) {
		return selectionSystem.renderContext;
	}

	private static RenderPipeline getFillStateA(final SelectionSystem selectionSystem) {
		return selectionSystem.renderContext;
	}

	private static RenderPipeline getFillStateB(final SelectionSystem selectionSystem) {
		return selectionSystem.renderContext;
	}

	private static Node2 getEntityMeshC(final Representation3D representation) {
		return representation.scene;
	}

	private static RenderPipeline getFillStateC(final SelectionSystem selectionSystem) {
		return selectionSystem.renderContext;
	}

	private static RenderPipeline getFillStateD(final SelectionSystem selectionSystem) {
		return selectionSystem.renderContext;
	}

	private static RenderPipeline getFillStateE(final SelectionSystem selectionSystem) {
		return selectionSystem.renderContext;
	}

	private static RenderPipeline getSelectionStateX(final SelectionSystem selectionSystem) {
		return selectionSystem.renderContext;
	}

	private static RenderPipeline getSelectionStateY(final SelectionSystem selectionSystem) {
		return selectionSystem.renderContext;
	}

	private static RenderPipeline getSelectionStateZ(final SelectionSystem selectionSystem) {
		return selectionSystem.renderContext;
	}

	private static RenderPipeline getPassStateY(final SelectionSystem selectionSystem) {
		return selectionSystem.renderContext;
	}

	private static RenderPipeline getPassStateZ(final SelectionSystem selectionSystem) {
		return selectionSystem.renderContext;
	}

	@Override
	public Component2 createComponent(final Entity entity, final Engine.EngineKey key) {
		// The new component adds one state per group to this system's enabledStates while it is
		// being constructed.
		return new SelectionComponent(this, entity);
	}

	@Override
	public final int getComponentType() {
		return SelectionSystem.SELECTION_STENCIL_KEY;
	}
}
