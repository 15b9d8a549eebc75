/*
 * Loads the shared floor and niche material assets once in the static initializer; label is set
 * per instance, and Cupboard uses it as the rail material name.
 */
package cupboard.model;

import app.asset2.TypedAsset;
import source.BinaryData;

public final class CupboardMaterials {
	public static final TypedAsset floorMaterial;
	public static final TypedAsset nicheMaterial;
	public String label;

	static {
		BinaryData materialsDir = new BinaryData("3d/profiles/materials");
		floorMaterial = TypedAsset.materialAsset("3d/profiles/materials/floor_material.g3dj", materialsDir, true);
		nicheMaterial = TypedAsset
			.materialAsset("3d/profiles/materials/niche_material.g3dj", materialsDir, true);
	}
}
