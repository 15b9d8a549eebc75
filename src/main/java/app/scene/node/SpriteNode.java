/*
 * Square sprite node that loads two textures from a resource cache in bind and draws one of them
 * with a configurable alpha. showAlternate picks which texture is drawn.
 */
package app.scene.node;

import app.asset2.AssetKey;
import app.cache.ResourceCache;
import app.render4.SpriteBatch2;
import layout.LayoutBase;
import texture.Texture2;

/**
 * A textured sprite scene node that toggles between two textures.
 */
public class SpriteNode extends SceneNode {

    public final AssetKey primaryRef;
    public final AssetKey alternateRef;
    public Texture2 primaryTexture;
    public Texture2 alternateTexture;
    public boolean showAlternate;
    public float alpha = 1.0f;

    public SpriteNode(LayoutBase parent, AssetKey defaultTextureRef, AssetKey alternateTextureRef, float size) {
        super(parent);
        // The arguments are stored crosswise: primaryRef holds alternateTextureRef and
        // alternateRef holds defaultTextureRef. With the choice made in drawContent, showAlternate
        // false draws the default texture and true draws the alternate one.
        this.primaryRef = alternateTextureRef;
        this.alternateRef = defaultTextureRef;
        // Size is set after super has already registered the node, so the parent saw a zero size
        // at registration.
        this.size.set(size, size);
    }

    @Override
    public final void bind(ResourceCache resources) {
        // Must run before drawContent; until it does, both textures are null.
        primaryTexture = resources.get(Texture2.class, primaryRef);
        alternateTexture = resources.get(Texture2.class, alternateRef);
    }

    @Override
    public final void drawContent(SpriteBatch2 batch) {
        batch.enableBlending();
        batch.setColor(1.0f, 1.0f, 1.0f, alpha);
        var tex = showAlternate ? primaryTexture : alternateTexture;
        batch.drawTexture(tex, absolutePosition.x, absolutePosition.y, size.x, size.y);
        // The colour is reset to opaque white so this node's alpha does not carry over to later
        // draws on the batch.
        batch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
    }

    @Override
    public final void drawOverlay(SpriteBatch2 batch) { }
}
