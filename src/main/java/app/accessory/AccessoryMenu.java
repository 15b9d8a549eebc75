/*
 * Shows a menu of accessory buttons above the selected furniture and sends choices on to actions.
 * The constructor adds actions keyed by ConfigMode next to the AccessoryMode actions kept by
 * AccessoryObject. It then subscribes callbacks to the scene component and to the selection
 * service. The static handleChange and handleSelect forward to the private onUpdate and onHide.
 * onSelect picks the current accessory mode, rebuilds the buttons from the current selection's
 * pool, and then runs either a mode action or the action for the selection's target point. update
 * clamps the menu's UI into the viewport.
 */
package app.accessory;

import java.util.EnumMap;

import app.action.Action;
import app.action.ReplaceAction;
import app.action.ShadeAction;
import app.events.ObjectSelector;
import app.manipulation.PoiViewport;
import app.math.vector.Vector32;
import app.planes.ModeCallback;
import app.scene4.UpdateDispatcher;
import ecs.EngineRegistry;
import app.geometry.Rect2;
import provider.AbstractJsonProvider;
import poi.ConfigPoint;
import render.effect.Effect;
import render.effect.PostProcessEffect;
import scene.SceneComponent;
import scene.SceneState;
import selection.Selection;
import selection.SelectionService;
import app.render4.Spatial;
import touch.FocusToggleHandler;
import touch.ObjectTouchHandler.TouchAction;

/**
 * Menu to be show above a selected poi
 */
public final class AccessoryMenu extends AccessoryObject {

    /**
     * Actions keyed by the ConfigMode of a selection target. Only CONFIG, SHADE and ADD_ACCESSORY
     * get entries, so onSelect needs the target's mode to be one of them, because the lookup
     * result is called with no null check.
     */
    public final EnumMap handlers = new EnumMap(ConfigPoint.ConfigMode.class);

    public AccessoryMenu(SelectionService panel, ObjectSelector objectEventHandler) {
        super(panel, objectEventHandler);
        handlers.put(ConfigPoint.ConfigMode.CONFIG, new ReplaceAction(objectEventHandler));
        handlers.put(ConfigPoint.ConfigMode.SHADE, new ShadeAction(objectEventHandler));
        handlers.put(
                ConfigPoint.ConfigMode.ADD_ACCESSORY,
                new app.action.Action(objectEventHandler) {
                    @Override
                    public final void perform(ConfigPoint configPoint, Selection selection, boolean z) {
                        // SHADE wins when the point's data is enabled, else REPLACE for a CONFIG
                        // point, else ADD. For example, a CONFIG point with enabled data
                        // dispatches SHADE.
                        TouchAction touchAction = TouchAction.ADD;
                        if (configPoint.data.enabled) {
                            touchAction = TouchAction.SHADE;
                        } else if (configPoint.mode == ConfigPoint.ConfigMode.CONFIG) {
                            touchAction = TouchAction.REPLACE;
                        }
                        this.dispatch(configPoint, selection, touchAction);
                    }
                }
        );
        ((SceneComponent) EngineRegistry.findEngine(SceneComponent.TYPE_ID)).subscribe(
                new ModeCallback(this, objectEventHandler, 1)
        );
        panel.subscribe(
                new UpdateDispatcher(this, 14)
        );
    }

    /**
     * Acts only when the selector reports a selection and hasActiveMode holds. An enabled scene
     * then hides the menu and a disabled one shows it.
     */
    private void onUpdate(ObjectSelector objectEventHandler, SceneState scene) {
        final boolean selected = objectEventHandler.selected;
        if (selected && hasActiveMode()) {
            if (scene.enabled) {
                hide();
            } else {
                show();
            }
        }
    }

    /**
     * First maps the point's ConfigMode to a checkable accessory mode, falling back to FREE when
     * the selection isn't editable or the mode isn't offered. The modeSet tested here is still the
     * one from the previous rebuild. A point without an external model forces FREE and a fade-out.
     * Other ConfigModes keep the current mode.
     */
    public final void onSelect(ConfigPoint configPoint, boolean z) {
        final Selection selection = panel.current;
        if (configPoint.hasExternalModel()) {
            switch (configPoint.mode) {
                case CONFIG:
                    if (selection.isEditable() && modeSet.has(AccessoryMode.REPLACE)) {
                        setMode(AccessoryMode.REPLACE);
                    } else {
                        setMode(AccessoryMode.FREE);
                    }
                    break;
                case SHADE:
                    if (selection.isEditable() && modeSet.has(AccessoryMode.SHADE)) {
                        setMode(AccessoryMode.SHADE);
                    } else {
                        setMode(AccessoryMode.FREE);
                    }
                    break;
                default:
                    break;
            }
        } else {
            setMode(AccessoryMode.FREE);
            fadeOut();
        }
        // With no target or a passive selection, the buttons are rebuilt and a mode is
        // re-activated. Otherwise the target's ConfigMode action runs.
        final ConfigPoint poiPoint = selection.getSelectionTarget();
        if (selection.isPassive() || poiPoint == null) {
            if (selection.isEditable()) {
                final Selection selection2 = this.panel.current;
                if (selection2 != null) {
                    // This local modeSet shadows the field and holds the furniture's pool.
                    // rebuildButtons copies its items into the field, and the switch below tests
                    // this local one.
                    final AbstractJsonProvider modeSet = selection2.furniture.pool;
                    rebuildButtons(modeSet);
                    // With no active mode after the rebuild, SHADE is activated in preference to
                    // REPLACE and the menu fades out instead of showing.
                    if (!hasActiveMode()) {
                        if (this.modeSet.has(AccessoryMode.SHADE)) {
                            activate(AccessoryMode.SHADE, z);
                        } else if (this.modeSet.has(AccessoryMode.REPLACE)) {
                            activate(AccessoryMode.REPLACE, z);
                        }
                        fadeOut();
                    } else {
                        // Keeps the mode chosen above if the new pool still offers it, re-running
                        // its action. A mode the pool lacks drops to FREE and turns focus off.
                        switch (this.mode) {
                            case REPLACE:
                                if (modeSet.has(AccessoryMode.REPLACE)) {
                                    activate(AccessoryMode.REPLACE, z);
                                } else {
                                    setMode(AccessoryMode.FREE);
                                    FocusToggleHandler.disableFocus();
                                }
                                break;
                            case SHADE:
                                if (modeSet.has(AccessoryMode.SHADE)) {
                                    activate(AccessoryMode.SHADE, z);
                                } else {
                                    setMode(AccessoryMode.FREE);
                                    FocusToggleHandler.disableFocus();
                                }
                                break;
                            default:
                                setMode(AccessoryMode.FREE);
                                break;
                        }
                        show();
                    }
                }
            }
        } else {
            // Selecting the target point itself does nothing. A different point runs the action
            // for the target's ConfigMode and hides the menu.
            if (configPoint != poiPoint) {
                app.action.Action handler = (app.action.Action) handlers.get(poiPoint.mode);
                handler.perform(poiPoint, this.panel.current, z);
                hide();
            }
        }
    }

    @Override
    public final void update(Spatial spatial) {
        final Selection selection = this.panel.current;
        // Positions the menu only while it is visible and a selection exists, mapping the
        // furniture's position through spatial.
        if (getVisibility() && selection != null) {
            final Vector32 translated = spatial.translated(selection.furniture.getPosition());
            final float x = translated.x;
            final float y = translated.y;
            final Rect2 rect2 = PoiViewport.viewport;
            final Effect component = (Effect) getComponent(PostProcessEffect.typeId);
            // Clamps the projected point into the viewport, with the upper bound reduced by the
            // menu's size (the UI component's getPosition gives its root's size). For example,
            // viewport x 0 and width 1000, menu width 50 and projected 990 give 950.
            component.setPosition(
                    Math.max(Math.min(x, (rect2.x + rect2.width) - component.getPosition().x), rect2.x),
                    Math.max(Math.min(y, (rect2.y + rect2.height) - component.getPosition().y), rect2.y)
            );
        }
    }

    /**
     * Fades out no matter which selection is passed; the argument isn't read.
     */
    private void onHide(Selection selection) {
        fadeOut();
    }

    public static void handleChange(AccessoryMenu menu, ObjectSelector selector, SceneState state) {
        menu.onUpdate(selector, state);
    }

    public static void handleSelect(AccessoryMenu menu, Selection selection) {
        menu.onHide(selection);
    }
}
