/*
 * An effect that draws a textured button with a dark border and a light fill, and reports clicks
 * that land inside the bordered area. At class load, registerOption ties the type id to a Factory,
 * which builds the button from the texture in ButtonParams. createEffect tests against bounds that
 * only setPosition updates, so the button should be positioned before it is hit-tested.
 * renderBefore paints the frame and fill, and renderAfter draws the tinted texture over them.
 */
package app.scene2d;

import app.render4.SpriteBatch2;
import graphics.Palette;
import ecs.Entity;
import app.math.vector.Vector22;
import render.effect.Effect;
import render.effect.PostProcessEffect.EffectFactory;
import render.effect.PostProcessEffect.EffectKey;
import app.geometry.Rect2;
import texture.Texture2;

public final class Button2D extends Effect<Button2D.ButtonParams> {
    public static final long typeId = Effect.registerOption("Button2D", new Factory());
    public final Rect2 bounds = new Rect2();

    public Texture2 texture;

    private Button2D(Texture2 texture) {
        this.texture = texture;
    }

    @Override
    public EffectDefault createEffect(float x, float y) {
        // Both edges are inclusive. With setPosition(10, 20) and a 32x16 texture, the bounds are
        // x=7, width=38, so the point x=45 still hits, because 7 <= 45 <= 45.
        if (bounds.x <= x && bounds.x + bounds.width >= x) {
            if (bounds.y <= y && bounds.y + bounds.height >= y) {
                return new EffectDefault(x, y);
            }
        }
        // A miss returns the shared DEFAULT result rather than null.
        return EffectDefault.DEFAULT;
    }

    @Override
    public void renderBefore(SpriteBatch2 batch) {
        // Border: a slightly larger rectangle behind the button
        batch.setColor(Palette.DARK);
        // Growing by 3 on each side adds 6 to each dimension.
        batch.fillRect(
            position.x - 3,
            position.y - 3,
            texture.getWidth() + 6,
            texture.getHeight() + 6
        );
        // The fill covers only the texture area, which leaves a 3px dark frame visible around it.
        batch.setColor(Palette.LIGHT);
        batch.fillRect(
            position.x,
            position.y,
            texture.getWidth(),
            texture.getHeight()
        );
    }

    @Override
    public void renderAfter(SpriteBatch2 batch) {
        batch.setColor(Palette.DARK);
        batch.drawTexture(
            texture,
            position.x,
            position.y,
            texture.getWidth(),
            texture.getHeight()
        );
        // Resets the tint to opaque white so later draws on the same batch are not darkened.
        batch.setColor(1, 1, 1, 1);
    }

    @Override
    public void setPosition(float x, float y) {
        super.setPosition(x, y);
        // Clickable area includes the 3px border
        bounds.x = position.x - 3;
        bounds.y = position.y - 3;
        bounds.width = texture.getWidth() + 6;
        bounds.height = texture.getHeight() + 6;
    }

    @Override
    public Vector22 getPosition() {
        // Returns the bordered size, not the coordinates.
        return new Vector22(bounds.width, bounds.height);
    }

    public static final class Factory implements EffectFactory {
        @Override
        public Effect create(Entity context, EffectKey options) {
            // Any EffectKey other than ButtonParams fails here with a ClassCastException.
            final ButtonParams params = (ButtonParams) options;
            return new Button2D(params.texture);
        }
    }

    public static final class ButtonParams extends EffectKey {
        private final Texture2 texture;

        public ButtonParams(Texture2 texture) {
            super(Button2D.typeId);
            this.texture = texture;
        }

        public static Texture2 getTexture(ButtonParams params) {
            return params.texture;
        }
    }
}
