package app.ui.presenters;

/**
 * A touch inside the bounds of the overlay's page, published by BoundsChecker on the presenter's
 * selection subject.
 */
public final class OverlaySelection {
}
