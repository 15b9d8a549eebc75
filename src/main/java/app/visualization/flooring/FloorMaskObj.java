/*
 * Groups the visuals for one tracked plane: a floor shape tinted with a random translucent color,
 * and a colored crop mask, both created hidden. FlooringMaskRenderer sets the plane data, scales
 * and places the floor, and replaces the crop mask on each update.
 */
package app.visualization.flooring;

import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.ComposedObj;

import app.scene4.ColoredObj;
import app.tracking.Trackable;
import app.visualization.objects.VisualObj;

import ecs.EngineRegistry;

import graphics.Color2;

import math.Matrix42;

import shapes.FloorShape;

public final class FloorMaskObj extends ComposedObj {

  public ColoredObj cropMask;
  public Trackable data;

  public final VisualObj floorObj;

  public FloorMaskObj() {
    super( null );
    final float alpha = 0.7f;

    // Each channel is random in [0.2, 0.8), which keeps colors away from pure black and white;
    // alpha is fixed at 0.7.
    final Color2 floorColor = new Color2( ( float ) Math.random() * 0.6f + 0.2f,
        ( float ) Math.random() * 0.6f + 0.2f, ( float ) Math.random() * 0.6f + 0.2f, alpha );
    final Matrix42 matrix = new Matrix42();
    final FloorShape visualModel = new FloorShape( 1, 1, matrix, floorColor );

    floorObj = new VisualObj(this);
    EngineRegistry.buildEntity(floorObj, visualModel);
    floorObj.hide();

    cropMask = new ColoredObj( this );
    cropMask.hide();

    // Stays null until the renderer assigns the tracked plane.
    data = null;
  }
}
