/*
 * Holds the accessory buttons and the actions behind them, as the base of the menu. rebuildButtons
 * copies an offered set of modes into modeSet and builds one button per mode under a new UI root.
 * setMode stores the current checkable mode and marks its button, and activate sets a mode and
 * runs its action on the focused point. Picking a button activates its mode. show and fadeOut
 * tween a single alpha that readValues and applyValues exchange with the buttons.
 */
package app.accessory;

import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.SimpleObj;

import app.action.Action;
import app.action.DeleteAction;
import app.action.ReplaceAction;
import app.action.RotateAction;
import app.action.ShadeAction;
import app.ar.screen.ArScreenRenderer;
import app.cache.ResourceCache;
import app.cache.ResourceModule;
import app.component.TweenSystem;
import app.events.ObjectSelector;
import app.layout.AbstractLayout;
import app.layout.DiagonalLayout;
import app.layout.HorizontalLayout;
import app.layout.VerticalLayout;
import app.render6.PickHandler;
import app.scene.node.SceneNode;
import app.scene.node.SpriteNode;
import app.scene2d.Ui2D;
import app.selection3.PoiSelection;
import collection.InnerArray;
import ecs.EngineRegistry;
import provider.AbstractJsonProvider;
import layout.LayoutBase;
import layout.LayoutGroup;
import poi.ConfigPoint;
import render.effect.Effect;
import render.effect.PostProcessEffect;
import selection.Selection;
import selection.SelectionService;
import app.util.ApiMapping;

import java.util.EnumMap;
import java.util.Objects;

public class AccessoryObject extends SimpleObj implements PickHandler, TweenSystem.Tweenable {

    /**
     * Holds one action for each of the five AccessoryMode values, all put in the constructor, so
     * the lookup in activate always finds one.
     */
    public final EnumMap modeHandlers;
    /**
     * The modes currently offered. rebuildButtons replaces its items, and when it is empty, show
     * hides the object instead.
     */
    public final AbstractJsonProvider modeSet;

    /**
     * setMode only ever stores REPLACE, SHADE or FREE here.
     */
    public AccessoryMode mode;
    public final SelectionService panel;
    public final ObjectSelector context;

    public final InnerArray<AccessoryButton> buttons;

    public static final class AccessoryButton extends SpriteNode {

        public final AccessoryMode mode;

        public AccessoryButton(LayoutBase layoutOptions, AccessoryMode accessoryMode) {
            super(layoutOptions, accessoryMode.getUnchekedAsset(), accessoryMode.getCheckedAsset(), ArScreenRenderer.iconSize);
            this.mode = accessoryMode;
        }

        public static AccessoryMode modeOf(AccessoryButton accessoryButton) {
            return accessoryButton.mode;
        }
    }

    /** Handler for the free mode, which has no action. */
    public static final class FreeModeHandler extends app.action.Action {

        public FreeModeHandler(ObjectSelector objectSelector) {
            super(objectSelector);
        }

        @Override
        public final void perform(ConfigPoint configPoint, Selection selection, boolean z) {

        }
    }

    public AccessoryObject(SelectionService selectionPanel, ObjectSelector objectEventHandler) {
        super(null);
        this.modeHandlers = new EnumMap(AccessoryMode.class);
        this.buttons = new InnerArray<>(AccessoryMode.values().length);
        this.panel = selectionPanel;
        this.context = objectEventHandler;
        this.mode = AccessoryMode.FREE;
        this.modeSet = new AbstractJsonProvider(5, null);
        modeHandlers.put(AccessoryMode.FREE, new FreeModeHandler(objectEventHandler));
        modeHandlers.put(AccessoryMode.REPLACE, new ReplaceAction(objectEventHandler));
        modeHandlers.put(AccessoryMode.ROTATE, new RotateAction(objectEventHandler));
        modeHandlers.put(AccessoryMode.DELETE, new DeleteAction(objectEventHandler));
        modeHandlers.put(AccessoryMode.SHADE, new ShadeAction(objectEventHandler));
        hide();
    }

    /**
     * By operator precedence this reads DELETE or ROTATE or (REPLACE and SHADE). A set holding
     * only REPLACE gives false; one holding REPLACE and SHADE gives true.
     */
    public final boolean hasActiveMode() {
        return modeSet.has(AccessoryMode.DELETE) || modeSet.has(AccessoryMode.ROTATE) || modeSet.has(AccessoryMode.REPLACE) && (modeSet.has(AccessoryMode.SHADE));
    }

    /**
     * Non-checkable modes collapse to FREE, and only the button whose mode is the current
     * checkable mode gets showAlternate. For example, setMode(DELETE) leaves the mode as FREE with
     * no button marked.
     */
    public final void setMode(AccessoryMode accessoryMode) {
        mode = accessoryMode.isCheckable() ? accessoryMode : AccessoryMode.FREE;
        for (AccessoryButton accessoryButton : buttons) {
            accessoryButton.showAlternate = this.mode == AccessoryButton.modeOf(accessoryButton) && this.mode.isCheckable();
        }
    }

    /**
     * The offered modes are replaced first, so modeSet changes even when the layout style matches
     * no case and no buttons are built.
     */
    public final void rebuildButtons(AbstractJsonProvider mode2) {
        ((InnerArray) modeSet.items).clear();
        ((InnerArray) modeSet.items).addAll((InnerArray) mode2.items);
        final LayoutGroup layoutOptions = new LayoutGroup(null);
        AbstractLayout layout = null;
        // ONLY_DELETE shares the vertical layout; any other style leaves layout null.
        switch (PoiSelection.currentMode.style) {
            case ONLY_DELETE:
            case VERTICAL:
                layout = new VerticalLayout(layoutOptions);
                break;
            case HORIZONTAL:
                layout = new HorizontalLayout(layoutOptions);
                break;
            case CIRCLE_ARC:
                layout = new DiagonalLayout(layoutOptions);
                break;
        }
        buttons.clear();
        if (layout != null) {
            for (Object item : (InnerArray) this.modeSet.items) {
                final AccessoryMode accessoryMode = (AccessoryMode) item;
                AccessoryButton accessoryButton = new AccessoryButton(layout, accessoryMode);
                accessoryButton.showAlternate = this.mode == AccessoryButton.modeOf(accessoryButton) && this.mode.isCheckable();
                buttons.add(accessoryButton);
            }
        }
        final Ui2D component = (Ui2D) getComponent(PostProcessEffect.typeId);
        // With no UI component yet, a new entity is built around the group and the method ends.
        // Otherwise the nodes reached from the new params are bound to the component's resource
        // cache before the component's root is swapped.
        if (component == null) {
            EngineRegistry.buildEntity(this, new Ui2D.UiParams(layoutOptions));
            return;
        }
        final Ui2D.UiParams params = new Ui2D.UiParams(layoutOptions);
        final ResourceCache resourceCache = (ResourceCache) component.context.getComponent(ResourceModule.TYPE_ID);
        final SceneNode sceneNode = Ui2D.UiParams.getNode(params);
        final app.iterable.Sequence.Action adapter = node -> ((SceneNode) node).bind(resourceCache);
        Objects.requireNonNull(sceneNode);
        ApiMapping.forEach(sceneNode, adapter);
        component.root = Ui2D.UiParams.getNode(params);
    }

    /**
     * The action comes from the argument, not the stored mode. So activate(DELETE) runs
     * DeleteAction while the mode becomes FREE. It acts on the point focused in context and on the
     * current selection.
     */
    public final void activate(AccessoryMode accessoryMode, boolean z) {
        ConfigPoint point;
        setMode(accessoryMode);
        app.action.Action handler = (app.action.Action) modeHandlers.get(accessoryMode);
        point = context.poiFocus.selected;
        handler.perform(point, panel.current, z);
    }

    @Override
    public final void readValues(float[] values) {
        // The tween drives one value: the first button's alpha, or 0 when there are no buttons.
        // applyValues writes it to every button.
        values[0] = buttons.isEmpty() ? 0f : buttons.get(0).alpha;
    }

    @Override
    public final void applyValues(float[] values) {
        for (AccessoryButton accessoryButton : buttons) {
            accessoryButton.alpha = values[0];
        }
    }

    @Override
    public final void onPicked(Effect.EffectDefault currentTarget) {
        final AccessoryButton hit = (AccessoryButton) ((Ui2D.HitResult2) currentTarget).hit;
        // A miss or the already current mode does nothing. Because non-checkable modes leave the
        // mode FREE, DELETE or ROTATE can be picked repeatedly.
        if (hit != null && mode != hit.mode) {
            activate(hit.mode, true);
        }
    }

    @Override
    public final void show() {
        // Calls super.show only when not yet visible, then tweens with target 1. fadeOut passes 0
        // and leaves visibility as it is.
        if (!((InnerArray) modeSet.items).isEmpty()) {
            if (!getVisibility()) {
                super.show();
            }
            TweenSystem.startTween(this, 0.3f, 1);
        } else {
            hide();
        }
    }

    public final void fadeOut() {
        TweenSystem.startTween(this, 0.3f, 0);
    }
}
