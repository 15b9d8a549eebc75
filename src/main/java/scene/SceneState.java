/*
 * Holds a scene request in final fields except enabled, which SceneComponent clears after a
 * snapshot hand-off.
 */
package scene;

import app.visualization.scene.TextStyle;

import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.manip.SceneScaleHandler;

import model.TextContent;

import app.camera.CameraPoseData;

public final class SceneState {
	public static enum SceneMode {
		CURRENT,
		DEFAULT,
		CUSTOM
	}
	
	
	public final TextContent	model;
	public final SceneMode				mode;
	public final SceneScaleHandler.InnerPoseCamera pose;
	public final boolean				reset;
	public boolean						enabled;
	public final TextStyle settings;

	
	public SceneState() {
		this.model = null;
		this.mode = SceneMode.CURRENT;
		this.pose = null;
		this.reset = false;
		this.enabled = false;
		this.settings = TextStyle.MEDIUM_STYLE;
	}

	
	/**
	 * reset is true only when a text style is given; a null style falls back to MEDIUM_STYLE and a
	 * null camera leaves pose null. Unlike the no-argument constructor, this one starts enabled.
	 */
	public SceneState(TextContent model,
								SceneMode mode,
								CameraPoseData camera,
								TextStyle settings) {
		this.model = model;
		this.mode = mode;
		this.pose = camera != null ? new SceneScaleHandler.InnerPoseCamera(camera) : null;
		this.reset = settings != null;
		this.enabled = true;
		this.settings = settings != null ? settings : TextStyle.MEDIUM_STYLE;
	}

}
