/*
 * Builds a sliding-door cupboard scene object from a CupboardConfig, all inside the constructor
 * and in a fixed order: rails, door width, one female anchor per door, points of interest, the
 * CupboardShell, optional niche walls, and finally a move of every composed child to
 * config.origin. Door points of interest read the door anchors back from the anchor list, so the
 * anchors must be set first. The constructor also writes back into the shared config: layout size
 * and width when no door width was given, and origin in both depth branches.
 */
package cupboard.model;

import anchors.AnchorTarget;
import anchor.Anchor2;
import anchor.AnchorList;
import app.asset2.TypedAsset;
import app.cupboard.CupboardDoor;
import app.cupboard.DoorStructure;
import app.math.vector.Vector32;
import app.model.TaggedNode;
import app.model.loader.ModelHelpers;
import app.scene.transform.TransformEngine;
import app.scene.transform.TransformComponent;
import app.scene4.Furniture2;
import app.scene4.PanelObj;
import collection.InnerArray;
import math.Matrix42;
import app.configurator.ResolutionContext;
import profile.ProfileShape;
import app.util.ApiMapping;

import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.quadenix.visualization.gdxengine.interfaces.Model3D;

import java.util.Iterator;

public final class Cupboard extends Furniture2 {
	public final CupboardConfig config;
	public CupboardShell shell;

	/**
	 * Sets every current composed child to the same absolute position; the constructor calls it
	 * last, after the rails and shell exist.
	 */
	public final void setChildrenPosition(Vector32 position) {
		Iterator<BasicObj> iterator = this.getComposedChildren().iterator();

		while (iterator.hasNext()) {
			iterator.next().setPosition(position.x, position.y, position.z, true);
		}

	}

	/**
	 * Does nothing, whatever the orientation.
	 */
	@Override
	public final void centerInstanceToPos(Model3D.Orientation orientation) {
	}

	public Cupboard(CupboardConfig config, Model3D model) {
		super(null, model);
		// RailsObj adds the (18, 0, 0) offset to the top rail points; the rails are then raised by
		// half the height and turned -90 degrees about Y through their transform component.
		RailsObj rails = new RailsObj(this, config.width, config.height, config.bottomRails,
			config.topRails, config.dimensions.label,
			new Vector32(18.0F, 0.0F, 0.0F));
		this.config = config;
		rails.setPosition(0.0F, config.height * 0.5F, 0.0F, true);
		TransformComponent component = (TransformComponent) rails.getComponent(TransformEngine.componentId);
		Matrix42 rotation = new Matrix42();
		Vector32 upAxis = Vector32.UNIT_Y;
		component.translate(rotation.rotationAbout(new Vector32(upAxis), (float) Math.toRadians(-90.0)));
		this.counter = 5;
		this.setOrientation(Model3D.Orientation.floor);
		float bottomRailsHeight = ProfileShape.bounds(config.bottomRails).y;
		DoorStructure layout = config.layout;
		boolean widthComputed;
		if (layout.size.x <= 0.0F) {
			// No door width given: split the cupboard width between the doors
			float width = config.width;
			float anchorWidth = ProfileShape.bounds(layout.maleAnchor).y;
			int doorCount = config.doorCount;
			Vector32 size = layout.size;
			// Neighbouring doors overlap by one anchor width: width 2000, anchor 20 and 2 doors
			// give (20 + 2000) / 2 = 1010, and with offset.y 0 the layout width is 1010 - 20 =
			// 990.
			size.setValues((anchorWidth * (doorCount - 1) + width) / doorCount, size.y, size.z);
			layout.width = layout.size.x - (ProfileShape.bounds(layout.maleAnchor).y / 2.0F - layout.offset.y) * 2.0F;
			widthComputed = true;
		} else {
			widthComputed = false;
		}
		InnerArray doorAnchors = new InnerArray();
		InnerArray extraAnchors = new InnerArray();
		DoorStructure doorLayout = this.config.layout;
		Vector32 doorSize = doorLayout.size;
		float doorWidth = doorSize.x;
		float doorHeight = doorSize.y;
		float overlap = ProfileShape.bounds(doorLayout.maleAnchor).y;

		for (int index = 0; index < this.config.doorCount; index++) {
			InnerArray tags = new InnerArray();
			// Each door anchor copies the first female anchor of the loaded door file, with the
			// index appended to id and name, and takes that anchor's first location as its only
			// tag.
			tags.add((String) ((Anchor2) this.config.doors.femaleAnchors.get(0)).locations.get(0));
			String number = String.valueOf(index);
			AnchorTarget anchor = new Anchor2((String) ((Anchor2) this.config.doors.femaleAnchors.get(0)).id + "_" + number,
				(String) ((Anchor2) this.config.doors.femaleAnchors.get(0)).name + " " + number, tags);
			Vector32 position = (Vector32) anchor.position;
			float halfWidth = this.config.width * 0.5F;
			float slot = index;
			// Doors alternate between the back and the front rail
			position.setValues(slot * overlap + (halfWidth - (slot + 0.5F) * doorWidth),
				ModelHelpers.multiplyAddF(doorHeight, 0.5F, bottomRailsHeight, 5.0F),
				(index % 2 == 0 ? CupboardDoor.Side.BACK : CupboardDoor.Side.FRONT) == CupboardDoor.Side.FRONT
					? 39.65F : -3.6499996F);
			doorAnchors.add(anchor);
		}

		if (!widthComputed) {
			// Given door width: spread the doors so that they cover the whole cupboard width
			Vector32 lastPosition = (Vector32) ((Anchor2) doorAnchors.get(doorAnchors.size - 1)).position;
			float lastX = lastPosition.x;
			float width = this.config.width;
			int doorCount = this.config.doorCount;
			float doorsWidth = doorCount * doorWidth;
			float gapCount = doorCount - 1;
			// This simplifies to -width/2 + doorWidth/2, so the last door's outer edge meets
			// -width/2 whatever the overlap, mirroring door 0.
			lastPosition.x = lastX - (overlap * gapCount + (width - doorsWidth));
			// spacing is the overlap the given width forces between neighbours, negative when the
			// doors leave gaps: width 2000 and 3 doors of 700 give 50, which places the doors at
			// 650, 0 and -650.
			float spacing = (doorsWidth - width) / gapCount;

			for (int index = 1; index < doorAnchors.size - 1; index++) {
				Vector32 position = (Vector32) ((Anchor2) doorAnchors.get(index)).position;
				float halfWidth = this.config.width * 0.5F;
				float slot = index;
				position.x = slot * spacing + (halfWidth - (0.5F + slot) * doorWidth);
			}
		}

		// Female anchors become exactly the door anchors; male anchors end up empty since
		// extraAnchors is never filled.
		this.anchors.femaleAnchors.clear();
		this.anchors.maleAnchors.clear();
		this.anchors.femaleAnchors.addAll(doorAnchors);
		this.anchors.maleAnchors.addAll(extraAnchors);
		AnchorList anchorList = this.anchors;
		InnerArray hiddenPois = new InnerArray();
		InnerArray pois = new InnerArray();
		AnchorTarget railsPoi = new TaggedNode("POI_config_rails", "Montants", true, false);
		Vector32 railsPosition = (Vector32) railsPoi.position;
		railsPosition.setValues(-this.config.width * 0.5F, this.config.height / 3.0F,
			ProfileShape.bounds(this.config.bottomRails).x * 0.5F + this.config.depth);
		pois.add(railsPoi);

		for (int index = 0; index < this.config.doorCount; index++) {
			TaggedNode doorPoi = new TaggedNode(ApiMapping.concat("POI_door_", index), "Personnalisez votre porte",
				false, true);
			// Relies on femaleAnchors holding the door anchors in door order, as set just above.
			AnchorTarget doorAnchor = (Anchor2) anchorList.femaleAnchors.get(index);
			Vector32 poiPosition = (Vector32) doorPoi.position;
			Vector32 anchorPosition = (Vector32) doorAnchor.position;
			// Each door point sits at half height, 20 in front of its anchor plus depth, and is
			// tagged with the anchor id.
			poiPosition.setValues(anchorPosition.x, this.config.height * 0.5F,
				this.config.depth + anchorPosition.z + 20.0F);
			doorPoi.tags.add((String) doorAnchor.id);
			pois.add(doorPoi);
		}

		// Visible points go to layers.head; tail receives the empty hidden list.
		ResolutionContext layers = this.layers;
		((InnerArray) layers.head).clear();
		((InnerArray) layers.head).addAll(pois);
		((InnerArray) layers.tail).clear();
		((InnerArray) layers.tail).addAll(hiddenPois);
		this.shell = new CupboardShell(this, this.config);
		if (this.config.depth <= 0.0F) {
			this.config.origin = new Vector32(0.0F, 0.0F, -18.0F);
			this.setChildrenPosition(this.config.origin);
		} else {
			// Niche walls around the cupboard
			float halfTopRails = ProfileShape.bounds(this.config.topRails).x / 2.0F;
			// Side walls 10 thick sit 5 outside each side, at x = ±(width/2 + 5); a top panel sits
			// 5 above the height, and the back panel is turned about X.
			PanelObj panel = new PanelObj(this, this.config.height, 10.0F, this.config.depth + 10.0F,
				"Material__niche");
			Vector32 sideAxis = Vector32.UNIT_Z;
			panel.setRotation(sideAxis, -90.0F, true);
			panel.setPosition(this.config.width * 0.5F + 5.0F, this.config.height * 0.5F,
				-this.config.depth * 0.5F + 18.0F + halfTopRails, true);
			TypedAsset nicheMaterial = CupboardMaterials.nicheMaterial;
			panel.applyShade(nicheMaterial);
			panel = new PanelObj(this, this.config.height, 10.0F, this.config.depth + 10.0F,
				"Material__niche");
			panel.setRotation(sideAxis, -90.0F, true);
			panel.setPosition(-(this.config.width * 0.5F) - 5.0F, this.config.height * 0.5F,
				-this.config.depth * 0.5F + 18.0F + halfTopRails, true);
			panel.applyShade(nicheMaterial);
			panel = new PanelObj(this, this.config.width + 20.0F, 10.0F, this.config.depth, "Material__niche");
			panel.setPosition(0.0F, this.config.height + 5.0F,
				-this.config.depth * 0.5F + 18.0F + halfTopRails + 5.0F, true);
			panel.applyShade(nicheMaterial);
			panel = new PanelObj(this, this.config.width + 20.0F, 10.0F, this.config.height + 10.0F,
				"Material__niche");
			panel.setRotation(Vector32.UNIT_X, -90.0F, true);
			panel.setPosition(0.0F, this.config.height * 0.5F + 5.0F,
				-this.config.depth + 18.0F + halfTopRails, true);
			panel.applyShade(nicheMaterial);
			// Example: depth 600 and a top rail x extent of 40 give z = 600 - 105 - 20 = 475.
			this.config.origin = new Vector32(0.0F, 0.0F,
				this.config.depth - 105.0F - ProfileShape.bounds(this.config.topRails).x / 2.0F);
			this.setChildrenPosition(this.config.origin);
		}

	}
}
