/*
 * Decides which configuration points of a piece of furniture are started and visible, and which
 * ConfigMode each runs in, from the furniture's ToolbarConfig and the static currentMode. setMode
 * updates currentMode and calls refreshPoints when an explicit, different mode arrives for a
 * furniture. refreshPoints walks every filtered point, applies the hiding rules and picks a mode
 * per point, and for points with an external model it syncs that model's REPLACE and SHADE pool
 * entries with the toolbar. It ends with findSoleSelected, which reads the started flags the loop
 * just wrote, and hides the one point it returns.
 */
package app.selection3;

import app.accessory.AccessoryMode;
import app.manipulation.ToolbarConfig;
import app.model.TaggedNode;
import app.scene4.Furniture2;
import app.scene4.Model3DObj;
import app.scene4.ModelFunctions;
import app.scene4.ObjectRule;
import collection.InnerArray;
import poi.ConfigPoint;
import poi.PoiObject;

/**
 * Computes the visibility and mode of {@link ConfigPoint}s.
 *
 */
public final class PoiSelection {

	/**
	 * Shared static state written by setMode; when null, refreshPoints uses the furniture's own
	 * config for the custom-mode checks.
	 */
	public static ToolbarConfig currentMode;

	/**
	 * @return the only started {@link ConfigPoint} of {@code furniture}. If there are none or
	 *         more than one, or if the point's copied model has more than one mode while the
	 *         toolbar is shown without being delete only, then this is {@code null}.
	 */
	public static ConfigPoint findSoleSelected(final Furniture2 furniture) {
		// Model3DObj instances never yield a selected point, and neither does a null furniture.
		if (furniture == null || (furniture instanceof Model3DObj)) {
			return null;
		}
		final ToolbarConfig mode = furniture.getPhysicsState().material;
		ConfigPoint single = null;
		// Furniture whose physics state is hidden skips the loop, so the result stays null.
		if (furniture.getPhysicsState().visible) {
			// Computed once: true when a toolbar is shown in any style other than ONLY_DELETE.
			final boolean isMultiplePoi =
					mode.hasToolbar() && mode.style != ToolbarConfig.ToolbarStyle.ONLY_DELETE;
			for (final ConfigPoint ponto : furniture.getPlacedObjectsFiltered()) {
				if (ponto != null && ponto.started) {
					// A second started point means there is no sole selection: with started flags
					// A=true, B=false, C=true the loop keeps A and returns null at C.
					if (single != null)
						return null;
					// Only checked while a multi-option toolbar is up; copiedFrom.pool.items must
					// be an InnerArray for this cast.
					if (isMultiplePoi && ponto.hasExternalModel()
							&& ((InnerArray) ponto.copiedFrom.pool.items).size > 1
					) {
						// the copied model holds more than one mode
						return null;
					}
					single = ponto;
				}
			}
		}
		return single;
	}

	public static void setMode(final ToolbarConfig newMode, final Furniture2 furniture) {
		// Previous mode, kept so the refresh below runs only on a real change.
		final ToolbarConfig clonedMode = currentMode;
		// A null newMode resets currentMode to the furniture's own config, or to null without
		// furniture, and never triggers a refresh.
		if (newMode == null) {
			currentMode =
					furniture == null ? null : furniture.getPhysicsState().material;
		} else
			currentMode = newMode;
		// Change is judged with equals, so setting an equal config again skips the refresh.
		if (newMode != null && furniture != null && !newMode.equals(clonedMode))
			refreshPoints(furniture);
	}

	/**
	 * Refreshes the visibility and mode of the {@link ConfigPoint}s.
	 *
	 * @param furniture the furniture whose points are refreshed.
	 */
	public static void refreshPoints(final Furniture2 furniture) {
		// Requires a non-null furniture whose physics state has a non-null config, since both are
		// dereferenced before the loop.
		final Iterable<ConfigPoint> poiSet = furniture.getPlacedObjectsFiltered();
		final ToolbarConfig mode = furniture.getPhysicsState().material;
		// One visibility value for all points, from the furniture's config checked against
		// currentMode.
		final boolean visible = mode.hasUi(currentMode);

		for (final ConfigPoint pointOfInterest : poiSet) {
			final TaggedNode tag = pointOfInterest.data;
			// Under an active custom mode (currentMode's flag, or the furniture's when currentMode
			// is null) an enabled tag must hold exactly one entry; with zero or two, the point is
			// stopped and hidden.
			if (tag.enabled &&
					(currentMode == null ? mode.hasCustomMode : currentMode.hasCustomMode)
					&& tag.tags.size != 1) {
				pointOfInterest.started = false;
				pointOfInterest.visible = false;
				continue;
			}
			// Copied points appear only under a custom mode; otherwise they are stopped and
			// hidden. Unlike the later exit, these two exits do not call setState.
			if (pointOfInterest.copied &&
					(currentMode == null ? !mode.hasCustomMode : !currentMode.hasCustomMode)) {
				pointOfInterest.started = false;
				pointOfInterest.visible = false;
				continue;
			}
			// Both flags start from the shared visibility; the switches below may clear visible
			// but always leave started true.
			pointOfInterest.started = visible;
			pointOfInterest.visible = visible;
			final Furniture2 parent = pointOfInterest.getParent();
			// Precedence makes this (enabled and empty) ? copyable parent : (external ? fixed
			// model with scaled bounds : hasSlot). An enabled tag reaches here empty only when no
			// custom mode is active, since the check above rejects empty tags under one.
			final boolean isPaint = tag.enabled && tag.tags.isEmpty() ?
					parent.modelSpecs.any(ModelFunctions.IS_COPYABLE) :
					pointOfInterest.hasExternalModel() ?
							(pointOfInterest.copiedFrom.isFixed && pointOfInterest.copiedFrom.modelSpecs.any(ObjectRule.SCALED_BOUNDS)) :
							pointOfInterest.hasSlot;

			// Only points with a disabled tag can be decorative, and they also need a slot or a
			// shade anchor.
			final boolean hasDecoratives =
					!tag.enabled && (pointOfInterest.hasSlot || pointOfInterest.hasShadeAnchor);

			// Stopped, hidden and set to POI_UNVISIBLE when the furniture shows no UI or the point
			// is neither paintable nor decorative.
			if (!visible || (!hasDecoratives && !isPaint)) {
				pointOfInterest.started = false;
				pointOfInterest.visible = false;
				pointOfInterest.setState(PoiObject.PoiState.POI_UNVISIBLE);
				continue;
			}

			if (pointOfInterest.hasExternalModel()) {
				final Furniture2 model = pointOfInterest.copiedFrom;
				// ONLY_ADD_POI always hides external-model points, and ALL_POI prefers CONFIG for
				// decorative points, falling back to SHADE. A mode with no case here leaves the
				// point visible with its mode unchanged.
				switch (mode.mode) {
					case ONLY_ADD_POI:
						pointOfInterest.visible = false;
						break;
					case ONLY_SHADE_POI:
					case ADD_AND_SHADE_POI:
						if (isPaint) {
							pointOfInterest.setMode(ConfigPoint.ConfigMode.SHADE);
						} else {
							pointOfInterest.visible = false;
						}
						break;
					case ONLY_ACCESSORY_POI:
						if (hasDecoratives) {
							pointOfInterest.setMode(ConfigPoint.ConfigMode.CONFIG);
						} else {
							pointOfInterest.visible = false;
						}
						break;
					case ALL_POI:
						pointOfInterest.setMode(hasDecoratives ? ConfigPoint.ConfigMode.CONFIG :
								ConfigPoint.ConfigMode.SHADE);
						break;
				}
				if (mode.hasToolbar()) {
					// ONLY_DELETE strips both REPLACE and SHADE from the model's pool; other
					// styles add each entry when its flag holds and remove it otherwise, checking
					// has first so repeated refreshes never add an entry twice.
					if (mode.style == ToolbarConfig.ToolbarStyle.ONLY_DELETE) {
						((InnerArray) model.pool.items).remove(AccessoryMode.REPLACE);
						((InnerArray) model.pool.items).remove(AccessoryMode.SHADE);
					} else {
						if (hasDecoratives) {
							if (!model.pool.has(AccessoryMode.REPLACE))
								((InnerArray) model.pool.items).add(AccessoryMode.REPLACE);
						} else
							((InnerArray) model.pool.items).remove(AccessoryMode.REPLACE);

						if (isPaint) {
							if (!model.pool.has(AccessoryMode.SHADE))
								((InnerArray) model.pool.items).add(AccessoryMode.SHADE);
						} else
							((InnerArray) model.pool.items).remove(AccessoryMode.SHADE);
					}
				}
			} else {
				// Same decision without an external model, except that decorative points get
				// ADD_ACCESSORY instead of CONFIG and ONLY_ADD_POI can show them.
				switch (mode.mode) {
					case ONLY_ADD_POI:
						if (hasDecoratives) {
							pointOfInterest.setMode(ConfigPoint.ConfigMode.ADD_ACCESSORY);
						} else
							pointOfInterest.visible = false;
						break;
					case ONLY_SHADE_POI:
						if (isPaint) {
							pointOfInterest.setMode(ConfigPoint.ConfigMode.SHADE);
						} else
							pointOfInterest.visible = false;
						break;
					case ONLY_ACCESSORY_POI:
						if (hasDecoratives) {
							pointOfInterest.setMode(ConfigPoint.ConfigMode.ADD_ACCESSORY);
						} else
							pointOfInterest.visible = false;
						break;
					case ADD_AND_SHADE_POI:
						// A point that is not paintable stays visible here with its mode
						// unchanged.
						if (isPaint) {
							pointOfInterest.setMode(ConfigPoint.ConfigMode.SHADE);
						}
						break;
					case ALL_POI:
						if (hasDecoratives) {
							pointOfInterest.setMode(ConfigPoint.ConfigMode.ADD_ACCESSORY);
						} else {
							pointOfInterest.setMode(ConfigPoint.ConfigMode.SHADE);
						}
						break;
				}
			}
		}

		// the only selected point is hidden
		final PoiObject soleSelectedConfigPoint = findSoleSelected(furniture);
		// Has to run after the loop because findSoleSelected reads the started flags written
		// above; a point hidden inside a switch still counts, since its started flag stayed true.
		if (soleSelectedConfigPoint != null) {
			soleSelectedConfigPoint.visible = false;
		}
	}
}
