package app.planes;

import app.errors.InvalidTypeException;

import app.scene4.Furniture2;

import app.tracking.Trackable;
import app.tracking.ChangeType;
import app.tracking.FlooringMode;

import app.visualization.flooring.FlooringRenderer;
import app.visualization.flooring.RendererFactory;

/**
 * Implements {@link FlooringRenderer} interface by wrapping an implementation matching the current
 * {@link #handlerType}. The wrapped instance is disposed and recreated when {@link #setHandlerType} is called with
 * another type.
 */
public final class PlaneHandlerProxy implements FlooringRenderer {
	/** Wrapped implementation. */
	public FlooringRenderer delegate;

	/** Type of the wrapped implementation. */
	public FlooringMode handlerType;

	@Override
	public void onAdded(Furniture2 furniture) {
		// The delegate is null until setHandlerType runs, so forwarding calls require it to have
		// run first.
		delegate.onAdded(furniture);
	}

	@Override
	public void onUpdate(Trackable animType, ChangeType changeType, Iterable<? extends Furniture2> furnitures) {
		delegate.onUpdate(animType, changeType, furnitures);
	}

	@Override
	public void reset(Iterable<? extends Furniture2> anchoredObj) {
		delegate.reset(anchoredObj);
	}

	/**
	 * Sets the type of {@link FlooringRenderer} to handle planes. Each type has its own implementation and render
	 * logic. Implementation is kept as long as the type does not change, and then only receives
	 * {@link PlaneHandlerProxy#updatePlanes(Iterable)}.
	 */
	public final void setHandlerType(FlooringMode handlerType, Iterable<? extends Furniture2> planes) {
		// Null is rejected; callers wanting no rendering pass FlooringMode.NONE.
		if (handlerType == null) {
			throw new InvalidTypeException(null + " is not a plane handler type, use " + FlooringMode.NONE);
		}
		// A delegate is created on the first call or on a type change, after disposing the old
		// one. A fresh delegate does not receive the planes; only an unchanged type forwards them.
		if (delegate == null || handlerType != this.handlerType) {
			if (delegate != null) {
				delegate.dispose();
			}
			this.handlerType = handlerType;
			delegate = (FlooringRenderer) RendererFactory.Holder.INSTANCE.create(handlerType);
		} else {
			delegate.reset(planes);
		}
	}

	@Override
	public void dispose() {
		// Does nothing if no delegate was ever created.
		if (delegate != null) {
			delegate.dispose();
		}
	}
}
