/*
 * Draws a point-of-interest marker as a post-processing effect and hit-tests taps against it.
 * Params carries the style, scale and point position. The static Factory is registered under
 * TYPE_ID when the class loads; it resolves textures from the entity's ResourceCache, picks
 * PointRender or SizedPointRender, and places the result at the point. Subclasses share position,
 * the corner origin position2, alpha and halfWidth, which setPosition and createEffect rely on.
 */
package app.render;

import app.asset2.AssetKey;
import app.cache.ResourceCache;
import app.cache.ResourceModule;
import app.main.DeviceInfo2;
import ecs.Entity;
import app.math.vector.Vector22;
import texture.Texture2;
import texture.TextureRegion2;
import poi.PoiStyle;
import render.effect.Effect;
import render.effect.PostProcessEffect;
import util.AppUtils;

public abstract class BasePointRender extends Effect<BasePointRender.Params> {

    public static final class Params extends PostProcessEffect.EffectKey {

        public final Vector22 point;
        public final PoiStyle config;
        public final float scale;

        public Params(PoiStyle config, float scale) {
            // Every Params is keyed by the same type id, so the single factory registered below
            // handles all of them.
            super(BasePointRender.getTypeId());
            // The point starts at the origin until setPoint is called; the factory reads it only
            // once, when it creates the render.
            this.point = new Vector22(0, 0);
            this.config = config;
            this.scale = scale;
        }

        public void setPoint(float x, float y) {
            this.point.x = x;
            this.point.y = y;
        }
    }

    public static final class Factory implements PostProcessEffect.EffectFactory {

        @Override
        public Effect create(Entity entity, PostProcessEffect.EffectKey key) {
            final Params params = ((Params) key);
            // The entity must carry a ResourceCache component, because both the default and the
            // custom texture are looked up there by key.
            final ResourceCache cache = (ResourceCache) entity.getComponent(ResourceModule.TYPE_ID);
            final Texture2 resTexture = cache.get(Texture2.class, params.config.defaultTexture);
            final AssetKey key2 = params.config.customTexture;

            // A custom texture is drawn at the size of the default one.
            final BasePointRender render;
            if (key2 == null) {
                // The scale from Params becomes the render's initial alpha.
                render = new PointRender(resTexture, params.config, params.scale);
            } else {
                final Texture2 graphicResource = cache.get(Texture2.class, key2);
                render = new SizedPointRender(graphicResource, params.config, params.scale, resTexture.getWidth(), resTexture.getHeight());
            }

            render.setPosition(params.point.x, params.point.y);
            return render;
        }
    }

    /**
     * Registration runs during static initialisation, so the factory is usable as soon as this
     * class has loaded.
     */
    public static final long TYPE_ID = Effect.registerOption("ConfigPointRender", new Factory());

    public static long getTypeId() {
        return TYPE_ID;
    }

    public final Vector22 position2;
    public final TextureRegion2 texture;
    public final float handleRadius;
    public float alpha;
    public PoiStyle config;
    public float halfWidth;

    public BasePointRender(Texture2 graphicRes, PoiStyle cfg, float ca) {
        this.position2 = new Vector22(0.0f, 0.0f);
        // The density bucket value is both the ring thickness that PointRender draws and the
        // margin added to halfWidth.
        this.handleRadius = ((DeviceInfo2) AppUtils.getDeviceInfo()).getDensityBucket().value;
        this.texture = new TextureRegion2(graphicRes);
        this.alpha = ca;
        this.config = cfg;
        // E.g. a 32-pixel-wide texture with handleRadius 2 gives halfWidth 16 + 2 = 18.
        this.halfWidth = (graphicRes.getWidth() / 2.0f) + handleRadius;
    }

    @Override
    public final void dispose() {

    }

    @Override
    public final Vector22 getPosition() {
        // Returns a fresh vector, so changing it does not move the render.
        return new Vector22(position.x, position.y);
    }

    // Hit test: a visible point reacts within 1.5 times its half width.
    @Override
    public final EffectDefault createEffect(float x, float y) {
        // Compares squared distances to avoid a square root: with halfWidth 18, t is 27, so a tap
        // hits when dist <= 729 and alpha exceeds 0.001.
        final float difX = x - position.x;
        final float difY = y - position.y;
        final float dist = (difX * difX) + (difY * difY);
        final float t = halfWidth * 1.5f;
        if (alpha > 0.001f && dist <= (t * t)) {
            return new EffectDefault(x, y);
        } else {
            return EffectDefault.DEFAULT;
        }
    }

    @Override
    public final boolean isEnabled() {
        // Zero alpha disables the render even while enabled is set.
        return enabled && alpha > 0.0f;
    }

    @Override
    public void setPosition(float px, float py) {
        super.setPosition(px, py);
        // position2 is the region's corner, so the texture is centred on the point: a 32x32 region
        // at (100,100) gets the origin (84,84).
        final float w2 = texture.regionWidth / 2.0f;
        final float h2 = texture.regionHeight / 2.0f;
        final float x = px - w2;
        final float y = py - h2;
        position2.x = x;
        position2.y = y;
    }
}
