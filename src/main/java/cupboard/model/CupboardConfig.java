/*
 * Collects what a Cupboard needs from a sized model. It loads the bottom and top rail profiles
 * named among the model's items, reads the door anchors from the scene file named by the model's
 * secondary shape, and builds the door layout. Rail points are copied into new vectors and shifted
 * by half their profile height, bottom up and top down. A static table maps profile name fragments
 * to 2D offsets, which offsetFor looks up by substring.
 */
package cupboard.model;

import scene.SceneData;
import anchor.AnchorList;
import app.asset2.AssetKey;
import app.asset2.AssetSpec;
import app.cupboard.DoorStructure;
import app.engine.EngineManager;
import app.math.vector.Vector32;
import collection.InnerArray;
import exception.ContextException;
import app.math.vector.Vector22;
import model.parttype.PartType;
import profile.ProfileShape;

import com.talrerel.quadenix.visualization.gdxengine.interfaces.SizedModel3D;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class CupboardConfig {
	/**
	 * Replaced by Cupboard's constructor in both depth branches.
	 */
	public Vector32 origin = new Vector32(0.0F, 0.0F, 0.0F);
	public InnerArray<Vector32> topRails;
	public InnerArray<Vector32> bottomRails;
	public AnchorList doors;
	public float width;
	public float height;
	public float depth;
	public int doorCount;
	/**
	 * Cupboard passes its label to the rails as material name.
	 */
	public final CupboardMaterials dimensions = new CupboardMaterials();
	public DoorStructure layout;
	/**
	 * Public and mutable; the constructor refills it with the defaults when it is null or empty.
	 */
	public static HashMap presetOffsets = (HashMap) defaultOffsets();

	public CupboardConfig(SizedModel3D model, float width, float height, float depth, int doorCount,
			float doorWidth) {
		String anchorFile = model.secondaryShape.name;
		InnerArray parts = model.items;
		Iterator partIterator = parts.iterator();

		while (partIterator.hasNext()) {
			AssetKey part = (AssetKey) partIterator.next();
			// Items whose name maps to no PartType are skipped. Every typed part is loaded before
			// the switch, yet only BOTTOM_RAIL and TOP_RAIL are kept, and a later part of the same
			// type overwrites an earlier one.
			PartType type = PartType.defineType(part.name);
			if (type != null) {
				String path = part.name;
				AssetSpec spec = new AssetSpec(path, null, ProfileShape.class, false);
				ProfileShape profile = (ProfileShape) EngineManager.getSettings().load(spec);
				switch (type) {
					case BOTTOM_RAIL: {
						InnerArray profilePoints = profile.points;
						// A profile 40 high adds 20 to y on every point; the top rail below
						// subtracts 20 instead.
						float halfHeight = ProfileShape.bounds(profilePoints).y / 2.0F;
						InnerArray<Vector32> shifted = new InnerArray<>();
						Iterator pointIterator = profilePoints.iterator();

						while (pointIterator.hasNext()) {
							Vector32 point = new Vector32((Vector32) pointIterator.next());
							point.add(0.0F, halfHeight, 0.0F);
							shifted.add(point);
						}
						this.bottomRails = shifted;
						break;
					}
					case TOP_RAIL: {
						InnerArray profilePoints = profile.points;
						float halfHeight = ProfileShape.bounds(profilePoints).y / 2.0F;
						InnerArray<Vector32> shifted = new InnerArray<>();
						Iterator pointIterator = profilePoints.iterator();

						while (pointIterator.hasNext()) {
							Vector32 point = new Vector32((Vector32) pointIterator.next());
							point.subtract(0.0F, halfHeight, 0.0F);
							shifted.add(point);
						}
						this.topRails = shifted;
						break;
					}
					default:
						break;
				}
			}
		}

		// Checked only after the profiles have been loaded.
		if (anchorFile == null || anchorFile.isEmpty()) {
			throw new CupboardConfig.EmptyAnchorException("Cupboard anchor file empty or null");
		}

		HashMap offsets = CupboardConfig.presetOffsets;
		if (offsets == null || offsets.isEmpty()) {
			CupboardConfig.presetOffsets = (HashMap) defaultOffsets();
		}

		this.width = width;
		this.height = height;
		this.depth = depth;
		this.doorCount = doorCount;
		this.doors = ((SceneData) EngineManager.getSettings().load(AssetSpec.emptyAsset(anchorFile))).anchors;
		// Door height leaves out the bottom rail profile height and 10 more: height 2500 with a 40
		// high rail gives 2450. This reads bottomRails, which only a BOTTOM_RAIL part in the loop
		// sets.
		float layoutHeight = height - ProfileShape.bounds(this.bottomRails).y - 10.0F;
		this.layout = new DoorStructure(model, doorWidth, layoutHeight, this.dimensions);
	}

	public static Vector32 offsetFor(String name) {
		// Only the text from the last dot on is dropped, and a leading dot is kept: "x.y.obj"
		// becomes "x.y", while ".obj" stays whole.
		int lastDot = name.lastIndexOf(".");
		if (lastDot > 0) {
			name = name.substring(0, lastDot);
		}

		for (Map.Entry entry : (Set<Map.Entry>) presetOffsets.entrySet()) {
			// The lowercased name is tested for each key as a substring; with several matching
			// keys the HashMap's iteration order decides. The offset comes back negated in x and
			// y, so (3, -9) gives (-3, 9, 0).
			if (name.toLowerCase().contains((CharSequence) entry.getKey())) {
				return new Vector32(-((Vector22) entry.getValue()).x, -((Vector22) entry.getValue()).y, 0.0F);
			}
		}

		return new Vector32(0.0F, 0.0F, 0.0F);
	}

	/**
	 * Builds a new map on each call, so changes to presetOffsets leave later defaults unchanged.
	 */
	public static Map<String, Vector22> defaultOffsets() {
		HashMap<String, Vector22> offsets = new HashMap<>();
		offsets.put("p_opm_aci_p7000_v01", new Vector22(0.0F, -13.0F));
		offsets.put("p_opm_aci_p2000", new Vector22(0.0F, -10.0F));
		offsets.put("p_opm_aci_p8000", new Vector22(-5.0F, -9.0F));
		offsets.put("p_opm_aci_railbas_v02", new Vector22(0.0F, 0.0F));
		offsets.put("p_opm_aci_railhaut", new Vector22(0.0F, 0.0F));
		offsets.put("p_opm_aci_traverse10mm_v01", new Vector22(0.0F, -5.0F));
		offsets.put("p_opm_aci_h_pvc", new Vector22(0.0F, 0.0F));
		offsets.put("p_opm_alu_h_v01", new Vector22(0.0F, 0.0F));
		offsets.put("p_opm_alu_bahia", new Vector22(1.0F, -5.0F));
		offsets.put("p_opm_alu_eden", new Vector22(3.0F, -9.0F));
		offsets.put("p_opm_alu_montant_shaker", new Vector22(-1.0F, 13.0F));
		offsets.put("p_opm_alu_profil_fin", new Vector22(-8.0F, -12.0F));
		offsets.put("p_opm_alu_railbas_v01l1530", new Vector22(0.0F, 0.0F));
		offsets.put("p_opm_alu_railhaut", new Vector22(0.0F, 0.0F));
		offsets.put("p_opm_alu_rio_v01", new Vector22(1.0F, 0.0F));
		offsets.put("p_opm_alu_s13000_v01", new Vector22(-4.0F, 3.0F));
		offsets.put("p_opm_alu_s9000_v01", new Vector22(-5.0F, 8.0F));
		offsets.put("p_opm_alu_sileo", new Vector22(1.0F, -5.0F));
		offsets.put("p_opm_alu_smart_v01", new Vector22(-4.0F, -1.0F));
		offsets.put("p_opm_alu_traverse10mm_v01", new Vector22(0.0F, -6.0F));
		return offsets;
	}

	public static final class EmptyAnchorException extends ContextException {
		public EmptyAnchorException(String message) {
			super(CupboardConfig.class, message);
		}
	}
}
