/*
 * Plain data holder pairing a quaternion state, an offset, a width and a height with the plane
 * surface it rests on.
 */
package app.flooring;

import app.math.vector.Vector32;

import app.ar.session.PlaneModel;

import app.math.quaternion.Quaternion2;

public final class Placement {
	public Quaternion2 state = new Quaternion2();
	public PlaneModel surface;
	public Vector32 offset = new Vector32(0, 0, 0);
	public float width, height;
}
