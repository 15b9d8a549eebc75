/*
 * Holds the render input for one environment asset. It keeps a separate array of cubemap layers
 * and the texture holder, plus a lighting rig built from the model context's vectors with its
 * first three transforms copied. It also keeps the context's light and camera arrays. dispose
 * releases every layer and then the texture holder, leaving the light arrays alone.
 */
package app.render.scene;

import com.badlogic.gdx.math.Matrix4;

import java.util.NoSuchElementException;
import java.util.Objects;

import app.gdx.texture.CubemapTexture;
import app.gdx.texture.TextureHolder;
import app.asset2.AssetKey;
import collection.InnerArray;
import model.ModelContext;
import light.LightSet;
import rendering.LightingRig;
import render.RenderInput;
import texture.Texture2;

public final class SceneRenderer implements RenderInput
{
  public final TextureHolder context;
  public final LightingRig lighting;
  /**
   * Holds the model context's cameras (data.cameras) and shares that array with the context.
   */
  public final InnerArray<LightSet.DirectionalLight> events;
  /**
   * Holds the model context's lights (data.lights) and shares that array with the context.
   */
  public final InnerArray<LightSet.PonctualLight> passes;
  public final InnerArray<CubemapTexture> layers;
  public final InnerArray<Matrix4> transforms;
  /** The environment asset this renderer was made from. */
  public final AssetKey key;

  public SceneRenderer(final AssetKey assets, final InnerArray<CubemapTexture> layers, final Texture2 context, final ModelContext data)
  {
    // A new array is filled from the argument, so adding to or removing from the caller's array
    // later leaves this one unchanged.
    this.layers = new InnerArray<CubemapTexture>();
    this.transforms = new InnerArray<Matrix4>(3);
    this.layers.addAllSafe(layers);
    this.key = assets;
    final String name = assets.name;
    // The texture passed in must be a TextureHolder at runtime, or this cast throws.
    this.context = (TextureHolder)context;
    this.lighting = new LightingRig(data.vectors);
    // Needs at least three rig entries. Each transform is copied into a new Matrix4, so later
    // changes to the rig's matrices do not reach these.
    for (int i = 0; i < 3; i++)
    {
      this.transforms.add(new Matrix4(this.lighting.entries[i].transform));
    }
    this.passes = data.lights;
    this.events = data.cameras;
  }

  /**
   * index must lie within the layers array.
   */
  public final CubemapTexture getLayer(final int index)
  {
    return this.layers.get(index);
  }

  @Override
  public final void dispose()
  {
    final InnerArray<CubemapTexture> argument = this.layers;
    Objects.requireNonNull(argument);
    final InnerArray array2 = argument;
    for (int i = 0; i < array2.size; ++i)
    {
      if (i >= array2.size)
        throw new NoSuchElementException("[InnerArrayIterator] : Out of bound next operation.");
      ((CubemapTexture)array2.elements[i]).dispose();
    }
    this.context.dispose();
  }

  @Override
  public AssetKey getKey()
  {
    return key;
  }
}
