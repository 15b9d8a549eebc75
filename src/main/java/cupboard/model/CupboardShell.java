/*
 * Builds the room around a cupboard from unselectable panels: a 2000-wide wall beside each side, a
 * floor, and a wall above when the cupboard is under 2500 high. Both bounding-box methods only
 * reset the boxes, so the shell reports a reset box whatever its panels.
 */
package cupboard.model;

import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.ComposedObj;

import app.scene4.PanelObj;
import app.math.vector.Vector32;
import app.geometry.OrientedBox;
import app.asset2.TypedAsset;
import profile.ProfileShape;

public final class CupboardShell extends ComposedObj {
	@Override
	public final OrientedBox getObjectBoundingBox() {
		OrientedBox box = this.boundingBox;
		box.reset();
		return box;
	}

	@Override
	public final void updateBoundingBoxes() {
		this.boundingBox.reset();
		this.worldBoundingBox.reset();
	}

	public CupboardShell(Cupboard cupboard, CupboardConfig config) {
		super(cupboard);
		float halfTopRails = ProfileShape.bounds(config.topRails).x / 2.0F;
		PanelObj panel = new PanelObj(this, 2000.0F, 10.0F, config.height, "Material__niche");
		Vector32 wallAxis = Vector32.UNIT_X;
		panel.setRotation(wallAxis, -90.0F, true);
		// Centred 1000 beyond the side, the 2000-wide wall starts at width/2: width 2000 puts it
		// from 1000 to 3000.
		panel.setPosition(config.width * 0.5F + 1000.0F, config.height * 0.5F, -config.depth + halfTopRails + 18.0F,
			true);
		TypedAsset nicheMaterial = CupboardMaterials.nicheMaterial;
		panel.applyShade(nicheMaterial);
		panel.setSelectable(false);
		panel = new PanelObj(this, 2000.0F, 10.0F, config.height, "Material__niche");
		panel.setRotation(wallAxis, -90.0F, true);
		panel.setPosition(-(config.width * 0.5F) - 1000.0F, config.height * 0.5F,
			-config.depth + halfTopRails + 18.0F, true);
		panel.applyShade(nicheMaterial);
		panel.setSelectable(false);
		panel = new PanelObj(this, config.width + 4000.0F, 10.0F, config.depth + 3000.0F, "Material__floor");
		float depth = config.depth;
		// The floor's z centre is (depth + 3000)/2 - depth, so it runs from -depth to 3000: depth
		// 600 gives a centre of 1200 over a length of 3600.
		panel.setPosition(0.0F, -5.0F, (depth + 3000.0F) * 0.5F + -depth, true);
		panel.applyShade(CupboardMaterials.floorMaterial);
		panel.setSelectable(false);
		float height = config.height;
		if (height < 2500.0F) {
			// Wall above the cupboard up to a 2500 high ceiling
			float remaining = 2500.0F - height;
			panel = new PanelObj(this, config.width + 4000.0F, 10.0F, remaining,
				"Material__niche");
			panel.setRotation(wallAxis, -90.0F, true);
			panel.setPosition(0.0F,
				remaining * 0.5F + config.height,
				-config.depth + halfTopRails + 18.0F, true);
			panel.applyShade(nicheMaterial);
			panel.setSelectable(false);
		}

	}
}
