/*
 * Builds a new flooring renderer on each call: a mask renderer for FlooringMode.FLOORING_APP,
 * otherwise a no-op renderer.
 */
package app.visualization.flooring;

import event.Factory;

import app.tracking.FlooringMode;

public final class RendererFactory implements Factory {

  /**
   * Holds one shared factory, created when Holder is first used.
   */
  public static final class Holder {
    public static final RendererFactory INSTANCE = new RendererFactory();
  }

  @Override public Object create( final Object key ) {
    // A null key gives the no-op renderer; a key of another type throws ClassCastException.
    return ( FlooringMode ) key == FlooringMode.FLOORING_APP ?
        new FlooringMaskRenderer() :
        new NoOpFlooringRenderer();
  }
}
