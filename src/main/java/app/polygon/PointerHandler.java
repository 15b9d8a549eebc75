package app.polygon;

import app.math.vector.Vector22;
import app.polygon2.FixedPointStep;
import app.undo.UndoManager;

/**
 * Maintain a polygon.
 */
public abstract class PointerHandler {

	/** Size mapping. */
	public final ScaleCalculator target;
	/** Model. */
	public final UndoManager model;
	/** Tracker. */
	public final SpringTracker spring;

	/** Touch identifier, -1 initially. */
	public int pointerId = -1;
	/** Last pointer position. */
	public FixedPointStep state;

	/**
	 * @param tracker Tracker.
	 */
	public PointerHandler(
		final UndoManager model,
		final ScaleCalculator actor,
		final SpringTracker tracker
	) {
		// The handler keeps the size mapping, model and tracker it is given, so these are the same
		// instances the caller holds; it makes no copies.
		this.target = actor;
		this.model = model;
		this.spring =  tracker;
	}

	/** Modify {@link #model}. */
	public abstract void onDrag(int pointer, Vector22 vector2);

	/** Reset state. */
	public abstract void onRelease(final int pointer);

}
