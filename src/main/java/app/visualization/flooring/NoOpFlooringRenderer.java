/*
 * Flooring renderer that ignores every call, so callers can hold a renderer without checking the
 * flooring mode. RendererFactory returns it for any mode other than FLOORING_APP.
 */
package app.visualization.flooring;

import app.scene4.Furniture2;
import app.tracking.ChangeType;
import app.tracking.Trackable;

public final class NoOpFlooringRenderer implements FlooringRenderer {

  public NoOpFlooringRenderer() {}

  @Override public void reset( final Iterable<? extends Furniture2> entities ) {}

  @Override public void onUpdate( final Trackable plane,
      final ChangeType changeType,
      final Iterable<? extends Furniture2> entities ) {}

  @Override public void onAdded( final Furniture2 entity ) {}

  @Override public void dispose() {}
}
