/*
 * Wraps a SceneNode tree as an effect. The Factory binds each node to the entity's resource cache
 * before constructing the effect. Moving the effect moves the root, and the root's size serves as
 * getPosition. Hits resolve to the first node in iteration order that contains the point. The
 * overlay is drawn in the before pass and the tree itself in the after pass.
 */
package app.scene2d;

import app.cache.ResourceCache;
import app.cache.ResourceModule;
import app.render4.SpriteBatch2;
import app.scene.node.SceneNode;
import ecs.Entity;
import app.math.vector.Vector22;
import java.util.Iterator;
import render.effect.Effect;
import render.effect.PostProcessEffect.EffectFactory;
import render.effect.PostProcessEffect.EffectKey;

public final class Ui2D extends Effect<Ui2D.UiParams> {
    public static final long typeId = Effect.registerOption("UI2D", new Factory());

    public final Entity context;

    public SceneNode root;

    public Ui2D(Entity context, SceneNode root) {
        this.root = root;
        this.context = context;
        // Adopts the root's current position; setPosition then passes the same values back to the
        // root.
        final Vector22 rootPos = root.position;
        setPosition(rootPos.x, rootPos.y);
    }

    @Override
    public Vector22 getPosition() {
        // Returns the root's own size vector, so a caller that changes it changes the root's size.
        return root.size;
    }

    @Override
    public void setPosition(float x, float y) {
        super.setPosition(x, y);
        // Keeps the tree aligned with the effect on every move.
        root.setPosition(x, y);
    }

    private static void attach(final ResourceCache cache, final SceneNode root) {
        root.bind(cache);
    }

    private static boolean contains(final float x, final float y, final SceneNode root) {
        return root.containsPoint(x, y);
    }

    public static final class HitResult2 extends EffectDefault {
        public final SceneNode hit;

        public HitResult2(float x, float y, SceneNode hit) {
            super(x, y);
            this.hit = hit;
        }
    }

    @Override
    public EffectDefault createEffect(float x, float y) {
        // First node of the tree that contains the point
        final Iterator<SceneNode> iterator = root.iterator();
        SceneNode node = null;
        while (iterator.hasNext()) {
            final SceneNode candidate = iterator.next();
            if (contains(x, y, candidate)) {
                node = candidate;
                break;
            }
        }
        // A point outside every node returns the shared DEFAULT result.
        if (node == null) {
            return EffectDefault.DEFAULT;
        }
        return new HitResult2(x, y, node);
    }

    @Override
    public void renderBefore(SpriteBatch2 batch) {
        root.renderOverlay(batch);
    }

    @Override
    public void renderAfter(SpriteBatch2 batch) {
        root.render(batch);
    }

    public static final class Factory implements EffectFactory {
        @Override
        public Effect create(Entity context, EffectKey options) {
            final UiParams params = (UiParams) options;
            final ResourceCache cache = (ResourceCache) context.getComponent(ResourceModule.TYPE_ID);
            // Each element is cast to SceneNode and bound to the cache before the effect exists,
            // so it can render immediately.
            params.node.forEach(node -> attach(cache, (SceneNode) node));
            return new Ui2D(context, params.node);
        }
    }

    public static final class UiParams extends EffectKey {
        private final SceneNode node;

        public UiParams(SceneNode node) {
            super(Ui2D.typeId);
            this.node = node;
        }

        public static SceneNode getNode(UiParams params) {
            return params.node;
        }
    }
}
