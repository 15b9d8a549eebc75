/*
 * Contract for a renderer that reacts to plane tracking changes and furniture additions; reset
 * clears its current state and dispose ends its use.
 */
package app.visualization.flooring;

import app.scene4.Furniture2;
import app.tracking.ChangeType;
import app.tracking.Trackable;

public interface FlooringRenderer {

  void reset( Iterable<? extends Furniture2> entities );

  void onUpdate( Trackable plane, ChangeType changeType, Iterable<? extends Furniture2> entities );

  void onAdded( final Furniture2 entity );

  void dispose();
}
