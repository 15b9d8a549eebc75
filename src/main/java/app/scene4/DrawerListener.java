package app.scene4;

/**
 * Links a floor plan's cursor to the plan being drawn: SupportedObj forwards the cursor's pose
 * updates to the drawer's preview through it.
 */
public final class DrawerListener implements SupportedObj.SupportListener {
    public final FloorPlanObj drawer;

    public DrawerListener(FloorPlanObj drawer) {
        this.drawer = drawer;
    }
}
