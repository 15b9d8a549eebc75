package app.flooring;

import texture.TextureData.Pixels;

import app.math.vector.Vector32;

/**
 * Represents position, scale and material of a placed object.
 */
public final class PlacedItemTransform {
	public PlacedItemTransform() {
		position = new Vector32(0, 0, 0);
		rotation = new Vector32(0, 0, 0);
		// Scale starts at zero on every axis, so a default instance has no size until scale is
		// set.
		scale = new Vector32(0, 0, 0);
	}

	/**
	 * Copies data from another node.
	 */
	public PlacedItemTransform(PlacedItemTransform other) {
		position = new Vector32(other.position);
		rotation = new Vector32(other.rotation);
		this.scale = new Vector32(other.scale);

		opacity = other.opacity;
		// The material reference is shared with the source, not duplicated.
		material = other.material;
	}

	public Vector32 position;
	public Vector32 rotation;
	public Vector32 scale;
	public float opacity;
	public Pixels material;
}
