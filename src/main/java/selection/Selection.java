package selection;

import app.iterable.Sequence;
import app.manipulation.ToolbarConfig;
import app.scene4.Furniture2;
import app.scene4.Model3DObj;
import app.selection2.ManipulationSelectionHandler;
import app.selection2.ReplaceSelectionHandler;
import app.selection2.SelectionHandler;
import app.selection3.PoiSelection;
import collection.InnerArray;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.BasicObj;
import java.util.Iterator;
import poi.ConfigPoint;
import poi.InfoPoint;

/**
 * A selected furniture together with its active zone.
 */
public final class Selection {
    /** Mode de selection avec/sans profondeur. */
    public static SelectionMode mode = SelectionMode.DEFAULT_MODE;

    public final Furniture2 furniture;
    public final String zoneId;

    /**
     * Constructeur.
     *
     * @param furniture Furniture.
     * @param zoneId    Id de zone active, ou à défaut la première zone du meuble.
     * @see #getSelectableItems()
     */
    public Selection(final Furniture2 furniture, final String zoneId) {
        this.furniture = furniture;
        // With no furniture or no zones the zone stays null. The other methods read the
        // furniture's physics state, so they expect a non-null furniture.
        if (furniture == null || !furniture.getPhysicsState().hasZones) {
            this.zoneId = null;
            return;
        }

        if (zoneId == null) {
            // With no zone given, the first zone id of simpleObj is used.
            final InnerArray<String> zones = furniture.simpleObj != null
                    ? furniture.simpleObj.getZoneIds()
                    : new InnerArray<>();
            this.zoneId = zones.isEmpty() ? null : zones.get(0);
            return;
        }
        this.zoneId = zoneId;
    }

    public boolean isCreatable() {
        return this.furniture.getPhysicsState().material.hasUi(PoiSelection.currentMode);
    }

    /**
     * Autorise l'edition du meuble dans son etat actuel.
     */
    public boolean isEditable() {
        return this.furniture.getPhysicsState().material.hasToolbar();
    }

    /**
     * Récuperer les elements qui on point dans le meuble.
     *
     * @return Les elements qui on point dans le meuble.
     */
    public Sequence<ConfigPoint> getSelectableItems() {
        // Read-only furniture returns its filtered placed objects as they are, without the deep
        // walk or the parent point.
        if (this.isReadOnly()) {
            return this.furniture.getPlacedObjectsFiltered();
        }
        final InnerArray<ConfigPoint> selectableItems;
        if (this.furniture.getPhysicsState().deepSelection) {
            //Parcours en profondeur des enfants du meuble.
            selectableItems = new InnerArray<>();
            // Children are handled last-in first-out. Config points are collected and never
            // descended into, sealed Model3DObj children are not opened, and any other type is
            // dropped.
            final InnerArray<BasicObj> pending = new InnerArray<>();
            final Iterator<BasicObj> children = this.furniture.getComposedChildren().iterator();
            while (children.hasNext()) {
                pending.add(children.next());
            }
            while (!pending.isEmpty()) {
                final BasicObj child = pending.get(pending.size - 1);
                pending.remove(pending.size - 1);
                if (child instanceof ConfigPoint) {
                    selectableItems.add((ConfigPoint) child);
                    continue;
                }
                if (child instanceof Model3DObj) {
                    final Model3DObj composed = (Model3DObj) child;
                    if (!composed.isStandalone) {
                        final Iterator<BasicObj> subChildren = composed.getComposedChildren().iterator();
                        while (subChildren.hasNext()) {
                            pending.add(subChildren.next());
                        }
                    }
                }
            }
        } else {
            selectableItems = this.furniture.getPlacedObjects();
        }
        // In ALL_POI mode the point in the parent that places this furniture is also selectable.
        // The furniture must then be a Model3DObj, or the cast throws.
        if (this.furniture.getPhysicsState().material.activeMode() == ToolbarConfig.UiMode.ALL_POI
                && this.furniture.getParent() != null) {
            final ConfigPoint parentPoi = this.furniture.getParent().findPlacedObject((Model3DObj) this.furniture);
            if (parentPoi != null) {
                selectableItems.add(parentPoi);
            }
        }
        return selectableItems;
    }

    public boolean isReadOnly() {
        return this.furniture.getPhysicsState().material.isPoiOnlyFor(PoiSelection.currentMode);
    }

    /**
     * @return true si le meuble est editable et que la barre d'outils ne propose que la suppression.
     */
    public boolean isDeleteOnly() {
        // Delete-only also requires the furniture to be editable.
        return this.isEditable()
                && this.furniture.getPhysicsState().material.activeStyle() == ToolbarConfig.ToolbarStyle.ONLY_DELETE;
    }

    /**
     * @return true when no single point of the furniture is targeted: nothing to replace, the
     * accessory menu stays free.
     */
    public boolean isFree() {
        return this.getSelectionTarget() == null;
    }

    /**
     * @return true when the points of the selection start no action: read-only, or a toolbar that
     * only deletes.
     */
    public boolean isPassive() {
        return this.isReadOnly() || this.isDeleteOnly();
    }

    /**
     * Définir si la visibilité de l'élément diffère de la visibilité donnée.
     *
     * @param newVisibility Nouvelle visibilité de l'élément.
     * @param point         Point d'intéret à vérifier.
     */
    public static boolean isVisibilityDifferent(final boolean newVisibility, final InfoPoint point) {
        // Used for InfoPoint faces.
        return Selection.isFaceVisibilityDifferent(newVisibility, point);
    }

    /**
     * Définir si la visibilité de l'élément diffère de la visibilité donnée.
     *
     * @param newVisibility Nouvelle visibilité de l'élément.
     * @param point         Point d'intéret à vérifier.
     */
    public static boolean isNodeVisibilityDifferent(final boolean newVisibility, final ConfigPoint point) {
        // Used for ConfigPoint elements.
        return Selection.isElementVisibilityDifferent(newVisibility, point);
    }

    /**
     * Définir si la visibilité de l'élément diffère de la visibilité donnée.
     *
     * @param newVisibility Nouvelle visibilité de l'élément.
     * @param element       Element à vérifier.
     */
    private static boolean isElementVisibilityDifferent(final boolean newVisibility, final ConfigPoint element) {
        return element.getVisibility() != newVisibility;
    }

    /**
     * Définir si la visibilité de la face diffère de la visibilité donnée.
     *
     * @param newVisibility Nouvelle visibilité de l'élément.
     * @param element       Element à vérifier.
     */
    private static boolean isFaceVisibilityDifferent(final boolean newVisibility, final InfoPoint element) {
        return element.getVisibility() != newVisibility;
    }

    /**
     * Récuperer le POI selectionné pour le meuble.
     *
     * @return Selection
     */
    public ConfigPoint getSelectionTarget() {
        return PoiSelection.findSoleSelected(this.furniture);
    }

    /**
     * Supprime le mode de selection.
     */
    public void resetSelectionMode() {
        // Clears through the handler of the current static mode, not the mode in effect when this
        // selection was built.
        mode.selectionMode.clearSelection(this);
    }

    public enum SelectionMode {
        /** Mode de selection classique. */
        DEFAULT_MODE(new ReplaceSelectionHandler()),
        /** Mode de selection modulaire avancé. */
        ADVANCED_MODULAR_MODE(new ManipulationSelectionHandler());
        /** Selection mode. */
        public final SelectionHandler selectionMode;

        SelectionMode(final SelectionHandler selectionMode) {
            this.selectionMode = selectionMode;
        }
    }
}
