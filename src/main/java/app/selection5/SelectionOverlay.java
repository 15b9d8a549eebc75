/*
 * The constructor reads the screen size from the device info, builds an unindexed quad centred on
 * the origin from it, wraps it in an asset group, creates an entity from that through
 * EngineRegistry and clears the enabled flag of the entity's representation.
 */
package app.selection5;

import ecs.EngineRegistry;
import ecs.SimpleEntity;

import app.asset2.AssetGroup;

import app.main.DeviceInfo2;

import app.math.vector.Vector32;

import app.render3d.EnvironmentProgram;
import app.render3d.Representation3D;

import app.render4.Spatial;

import shape.Quad;

import graphics.Color2;

import provider.StaticMeshProvider;

import pipeline.RenderPipeline;

import app.util.Alphabet;

import util.AppUtils;

/**
 * Holds the full-screen quad entity and the shader info that OverlayEffect draws with.
 * SelectionSystem.dispose destroys the entity.
 */
public final class SelectionOverlay {
	public static final Spatial.Movable overlayLayer =
			AppUtils.createInstance(Spatial.Movable.class);
	public static final Color2 overlayColor = new Color2(1.0f, 1.0f, 1.0f, 0.5f);
	public static final Color2 overlayBorderColor =
			new Color2(1.0f, 1.0f, 1.0f, 0.5f);

	/**
	 * Static flag so the static colors are premultiplied by the first overlay constructed only,
	 * not once per instance.
	 */
	private static boolean colorsPremultiplied;

	public SimpleEntity entity;
	public RenderPipeline.RenderInfo overlayShader;

	public SelectionOverlay() {
		if (!SelectionOverlay.colorsPremultiplied) {
			SelectionOverlay.overlayColor.premultiply();
			SelectionOverlay.overlayBorderColor.premultiply();
			SelectionOverlay.colorsPremultiplied = true;
		}

		this.overlayShader = new RenderPipeline.RenderInfo(RenderPipeline.ShaderType.OVERLAY_SHADER);

		if (this.entity == null) {
			// Create overlay entity.
			final DeviceInfo2 deviceInfo = (DeviceInfo2) AppUtils.getDeviceInfo();
			final float screenWidth = deviceInfo.getScreenWidth();
			final float screenHeight = deviceInfo.getScreenHeight();

			// Corners run counter-clockwise from the top-right with y up; for a 1080 by 1920
			// screen they are (540, 960), (-540, 960), (-540, -960) and (540, -960).
			final Quad m = new Quad();
			m.indexed = false;

			// Create quad.
			m.corners[0] = new Vector32(screenWidth / 2, screenHeight / 2, 0);
			m.corners[1] = new Vector32(-screenWidth / 2, screenHeight / 2, 0);
			m.corners[2] = new Vector32(-screenWidth / 2, -screenHeight / 2, 0);
			m.corners[3] = new Vector32(screenWidth / 2, -screenHeight / 2, 0);

			final AssetGroup asset = new AssetGroup(Alphabet.of("Overlay3D"), m);
			// The entity's Representation3D is looked up with the stencil key and its enabled flag
			// cleared; OverlayEffect still draws its scene directly through drawWithInfo.
			this.entity = (SimpleEntity) EngineRegistry.createEntity(new StaticMeshProvider(asset));
			((Representation3D) this.entity.getComponent(EnvironmentProgram.stencilKey)).enabled = false;
		}
	}
}
