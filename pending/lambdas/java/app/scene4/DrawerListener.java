package app.scene4;

/**
 * Support listener that carries the drawer whose preview follows the cursor's updates.
 */
public final class DrawerListener implements SupportedObj.SupportListener {
    public final Object drawer;

    public DrawerListener(Object drawer) {
        this.drawer = drawer;
    }
}
