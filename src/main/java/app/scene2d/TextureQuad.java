/*
 * An effect that draws a texture at its position with a width and height fixed when it is built.
 * The Factory loads the texture from the entity's resource cache and derives the size from the
 * scale in TextureParams. Asset failures are rethrown as component-creation errors. It never
 * reports a hit and draws nothing in the before pass.
 */
package app.scene2d;

import app.asset2.AssetSpec;
import app.cache.ResourceCache;
import app.cache.ResourceModule;
import app.render4.SpriteBatch2;
import asset.AssetLoader2;
import ecs.Engine;
import ecs.Entity;
import app.math.vector.Vector22;
import render.effect.Effect;
import render.effect.PostProcessEffect;
import render.effect.PostProcessEffect.EffectFactory;
import render.effect.PostProcessEffect.EffectKey;
import texture.Texture2;

public final class TextureQuad extends Effect<TextureQuad.TextureParams> {
    public static final long typeId = Effect.registerOption("TextureQuad2D", new Factory());

    public final Texture2 texture;
    public final int width;
    public final int height;

    private TextureQuad(Texture2 texture, int width, int height) {
        this.texture = texture;
        this.width = width;
        this.height = height;
    }

    @Override
    public Vector22 getPosition() {
        // Returns the drawn size, not the coordinates.
        return new Vector22(width, height);
    }

    @Override
    public void renderAfter(SpriteBatch2 batch) {
        // A white tint draws the texture in its own colours, whatever tint earlier draws left on
        // the batch.
        batch.setColor(1, 1, 1, 1);
        batch.drawTexture(texture, position.x, position.y, width, height);
    }

    @Override
    public void renderBefore(SpriteBatch2 batch) {
    }

    @Override
    public EffectDefault createEffect(float x, float y) {
        return EffectDefault.DEFAULT;
    }

    public static final class Factory implements EffectFactory {

        @Override
        public Effect create(Entity context, EffectKey options) {
            final TextureParams params = (TextureParams) options;
            try {
                // The entity must carry a ResourceModule component that is a ResourceCache.
                final Texture2 texture = ((ResourceCache) context.getComponent(ResourceModule.TYPE_ID)).get(Texture2.class, params.asset);
                // A scale of 0 keeps the texture's own size, otherwise it is the height and the width keeps the aspect ratio
                if (params.scale == 0) {
                    return new TextureQuad(texture, texture.getWidth(), texture.getHeight());
                }
                // The float scale is multiplied before dividing, so nothing truncates until the
                // cast. Scale 64 on a 128x32 texture gives 64*128/32 = 256 wide and 64 high.
                return new TextureQuad(texture, (int)(params.scale * texture.getWidth() / texture.getHeight()), (int)params.scale);
            } catch (AssetLoader2.AssetException e) {
                // The AssetException is kept as the cause.
                throw new Engine.EngineException.ComponentCreationException(
                    PostProcessEffect.class,
                    TextureQuad.class,
                    e
                );
            }
        }
    }

    public static final class TextureParams extends EffectKey {
        private final AssetSpec asset;
        /**
         * 0 selects the texture's own size in the Factory.
         */
        private float scale;

        public TextureParams(AssetSpec asset) {
            super(TextureQuad.typeId);
            this.asset = asset;
        }
    }
}
