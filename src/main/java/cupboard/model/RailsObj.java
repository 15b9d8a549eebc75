/*
 * Builds cupboard rails as extruded profiles: each non-empty point list gets a RailsShader child,
 * whose ProfileExtrudeFactory extrudes it along the rail width. Top rail points are copied, lifted
 * by the rail height plus an offset, and kept in shadowPoints. The Shadable attribute methods do
 * nothing. setMaterialName renames nodes in the children's representations and then backs the
 * materials up.
 */
package cupboard.model;

import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.ComposedObj;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.Shadable;

import app.scene4.ObjectRule;
import app.scene4.Furniture2;
import app.scene4.ShadableObj;
import app.render3d.Representation3D;
import app.render3d.EnvironmentProgram;
import app.math.vector.Vector32;
import app.scene2.ProfileExtrudeFactory;
import scene.node.Node2;
import material.MaterialUsage;
import collection.InnerArray;
import app.math.quaternion.Quaternion2;
import ecs.EngineRegistry;
import ecs.Entity;

import java.util.Iterator;

public final class RailsObj extends ComposedObj implements Shadable {
	public final float width;
	public final float height;
	public final InnerArray<Vector32> points;
	public InnerArray<Vector32> shadowPoints;

	@Override
	public final <Data> void createAttribute(MaterialUsage usage, Data data) {
	}

	@Override
	public final <Data> void createAttribute(String name, MaterialUsage usage, Data data) {
	}

	@Override
	public final <Data> void updateAttribute(String name, MaterialUsage usage, Data data) {
	}

	/**
	 * For each child with a representation under stencilKey, renames the parent of every node
	 * matched by ObjectRule.LINKED_MODEL; children without one are skipped.
	 */
	public final void setMaterialName(String materialName) {
		Iterator<BasicObj> iterator = this.getComposedChildren().iterator();

		while (iterator.hasNext()) {
			Entity child = iterator.next();
			if (child != null) {
				Representation3D representation = (Representation3D) child.getComponent(EnvironmentProgram.stencilKey);
				if (representation != null) {
					Iterator nodes = representation.scene.getContainer().filter(ObjectRule.LINKED_MODEL).iterator();

					while (nodes.hasNext()) {
						((Node2.Container) nodes.next()).getParent().setName(materialName);
					}
				}
			}
		}
		this.backupMaterials();
	}

	public static boolean hasMaterial(Node2.Container node) {
		return isMaterialSet(node);
	}

	/**
	 * A node counts as having a material when it has a parent, which is the node setMaterialName
	 * renames.
	 */
	private static boolean isMaterialSet(Node2.Container node) {
		return node.getParent() != null;
	}

	public RailsObj(Furniture2 parent, float width, float height, InnerArray<Vector32> points,
					InnerArray<Vector32> topPoints, String materialName, Vector32 offset) {
		super(parent);
		this.width = width;
		this.height = height;
		if (offset == null) {
			offset = new Vector32(0.0F, 0.0F, 0.0F);
		}

		// Stored as given; bottom points get no shift.
		this.points = points;
		if (topPoints != null) {
			// Top rail points are lifted by the rail height and shifted by the offset
			Quaternion2 rotation = new Quaternion2();
			// shift is height on Y plus offset: height 2500 and the (18, 0, 0) that Cupboard
			// passes give (18, 2500, 0).
			Vector32 shift = new Vector32(Vector32.UNIT_Y);
			shift.scale(height);
			shift.add(offset.x, offset.y, offset.z);
			InnerArray<Vector32> moved = new InnerArray<>();
			Iterator pointIterator = topPoints.iterator();

			while (pointIterator.hasNext()) {
				Vector32 point = new Vector32((Vector32) pointIterator.next());
				point.mulByMatrix4(rotation);
				point.add(shift);
				moved.add(point);
			}

			this.shadowPoints = moved;
		}

		// A null or empty list makes no shader, so without top points only one extrusion exists.
		if (this.points != null && !this.points.isEmpty()) {
			new RailsObj.RailsShader(this, this.width, this.points, materialName);
		}

		if (this.shadowPoints != null && !this.shadowPoints.isEmpty()) {
			new RailsObj.RailsShader(this, this.width, this.shadowPoints, materialName);
		}

		// The initial position is (width/2, -height/2, 0); Cupboard sets the rails' position again
		// after construction.
		this.setPosition(this.width / 2.0F, -this.height / 2.0F, 0.0F, false);
		this.backupMaterials();
	}

	public static final class RailsShader extends ShadableObj {
		public RailsShader(BasicObj owner, float width, InnerArray<Vector32> points, String materialName) {
			super(owner);
			EngineRegistry.attach(this, new ProfileExtrudeFactory(points, width, materialName));
		}
	}
}
