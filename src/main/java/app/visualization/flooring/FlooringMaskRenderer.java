/*
 * Keeps one mask object per tracked plane and picks which plane's mesh acts as the crop mask for
 * flooring furniture. onUpdate defers the work of updateEntry to the pre-render frame stage. reset
 * also clears the entries on that stage, while dispose clears them at once. The entry map, the
 * current mask object and its plane id are shared across these calls, and the disposed flag turns
 * any update still queued into a no-op.
 */
package app.visualization.flooring;

import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.SimpleObj;

import util.AppUtils;

import app.ar.session.PlaneModel;
import app.engine.EngineManager;
import app.scene.transform.TransformComponent;
import app.scene.transform.TransformEngine;
import app.scene4.ColoredObj;
import app.scene4.Furniture2;
import app.selection4.HighlightRenderer;
import app.selection4.MaskRenderer;
import app.tracking.ChangeType;
import app.tracking.Trackable;
import app.tracking.PlaneOrientation;
import app.tracking.PlaneType;
import app.math.vector.Vector32;
import app.visualization.objects.DeferredActionQueue;

import ecs.Entity;
import ecs.EngineRegistry;

import frame.FrameEvents;

import app.math.quaternion.Quaternion2;

import math.Matrix42;

import shape.SimpleMesh;
import shape.SimpleMesh;

import render2.Renderer;

import app.math.vector.Vector22;

import provider.DynamicMeshProvider;

import app.render3d.EnvironmentProgram;
import app.render3d.Representation3D;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public final class FlooringMaskRenderer implements FlooringRenderer {

  /**
   * Keyed by plane id; each entry lives until its plane is removed or the entries are cleared.
   */
  public final HashMap<String, FloorMaskObj> objects;

  /**
   * The crop mask currently applied to flooring furniture, or null when none is.
   */
  public SimpleObj cropMaskObj;
  /**
   * Id of the plane whose mesh supplies cropMaskObj; it is cleared together with that mask when
   * the plane is removed.
   */
  public String maskKey;

  public boolean disposed = false;

  public FlooringMaskRenderer() {
    objects = new HashMap<>();
  }

  private void updateEntry( final Trackable plane,
      final ChangeType changeType,
      final Iterable<? extends Furniture2> entities ) {
    // Updates are queued, so one can still run after dispose; this check makes it do nothing.
    if ( disposed ) {
      return;
    }

    final PlaneModel model = ( PlaneModel ) plane;
    final String id = model.id;

    if ( changeType == ChangeType.REMOVED ) {
      if ( objects.containsKey( id ) ) {
        objects.remove( id ).remove();
      }
      // Removing the plane that owns the mask also drops the mask, so later updates need a ground
      // plane to set a new one.
      if ( id.equals( maskKey ) ) {
        maskKey = null;
        cropMaskObj = null;
      }
    } else {
      final FloorMaskObj floor;

      // Entries are reused by plane id, so repeated updates for one plane change a single object.
      if ( objects.containsKey( id ) ) {
        floor = objects.get( id );
      } else {
        floor = new FloorMaskObj();
        objects.put( id, floor );
      }

      floor.data = plane;

      // The entity is placed from the plane's rotation and translation only; its size is applied
      // separately through setScale.
      final Matrix42 matrix = new Matrix42( model.transform );

      final Vector32 position = matrix.getTranslation();
      final Quaternion2 rotation = new Quaternion2();
      matrix.decompose( rotation, true );
      final Quaternion2 newRotation =
          new Quaternion2( rotation.x, rotation.y, rotation.z, rotation.w );

      final Vector22 extent = model.extent;
      final float sx, sz = extent.y;

      // Vertical planes are stretched to 10000 along X; for example, extent (2, 3) gives scale (2,
      // 1, 3) when horizontal and (10000, 1, 3) when vertical.
      if ( model.getOrientation() == PlaneOrientation.VERTICAL ) {
        sx = 10000;
      } else {
        sx = extent.x;
      }

      ( ( TransformComponent ) floor.getComponent( TransformEngine.componentId ) ).setPosition(
          new Matrix42( newRotation, position ) );
      floor.floorObj.setScale( sx, 1, sz, false );

      final int rawVCount = model.mesh.vertexCount;
      final int rawICount = model.mesh.triangleCount * 3;
      final float[] vertices = model.mesh.vertices;
      final int[] indices = model.mesh.indices;

      // Each int index is cast to short, which keeps only its low 16 bits, because drawIndexed
      // takes short indices.
      final short[] shortIndices = new short[indices.length];
      for ( int i = 0; i < indices.length; i++ ) {
        shortIndices[i] = ( short ) indices[i];
      }

      // The crop mask is rebuilt on every update, so the mesh drawn below always starts from a
      // fresh, hidden object.
      floor.cropMask.remove();
      floor.cropMask = new ColoredObj( floor );
      floor.cropMask.hide();

      final ColoredObj meshObj = floor.cropMask;
      // Caps are 10000 vertices and 30000 indices, that is 10000 triangles; for example, 12000
      // triangles give 36000 indices, so the mesh is only logged and not drawn.
      if ( rawVCount <= 10000 && rawICount <= 30000 ) {
        // The mesh entity is built lazily on first use.
        if ( meshObj.outline == null ) {
          final shape.DynamicMesh buffer = new shape.DynamicMesh( rawVCount, vertices, rawICount, shortIndices,
              SimpleMesh.VertexComponent.COMPONENT_POSITION.value, meshObj.color );
          EngineRegistry.buildEntity( meshObj, new DynamicMeshProvider( buffer ) );
          meshObj.setSelectable( false );
          meshObj.outline =
              ( ( Representation3D ) meshObj.getComponent( EnvironmentProgram.stencilKey ) ).scene;
        }
        ( ( Renderer ) meshObj.outline ).drawIndexed( rawVCount, vertices, rawICount,
            shortIndices );
      } else {
        // The message is split on newlines and each line is logged with its own prefix.
        final String[] lines = String.format( "[3D] %s %s %s", "", "",
            String.format( "Too many faces for mesh: " + meshObj ) ).split( "\n" );
        for ( final String line : lines ) {
          AppUtils.log( "[3D]: " + line );
        }
      }

      // An enabled plane counts as ground; any other plane counts as UNKOWN.
      final PlaneType core =
          model.enabled ? PlaneType.GROUND : PlaneType.UNKOWN;

      // A ground plane takes over the mask, and the plane that already owns it keeps it; the last
      // such plane updated wins maskKey.
      if ( core == PlaneType.GROUND || model.id.equals( maskKey ) ) {
        final SimpleObj mask = floor.cropMask;
        // Throws NullPointerException with this message rather than storing a null mask.
        Objects.requireNonNull( mask, "Cannot set a null mask!" );

        cropMaskObj = mask;

        // Crop effects are switched on for flooring furniture before the mask is added.
        for ( final Furniture2 furniture : entities ) {
          if ( furniture != null && furniture.modelSettings.isFlooring ) {
            furniture.enableCropEffect();
          }
        }

        mask.addCropMask( true );

        maskKey = model.id;
      }

      final List<Entity> toUpdate = new ArrayList<>();

      // Only vertical planes get their mask attachment applied.
      for ( final FloorMaskObj obj : objects.values() ) {
        // Scans every entry, not only the plane just updated, so each vertical plane's attachment
        // is activated again on any update.
        if ( obj.data != null &&
            ( ( PlaneModel ) obj.data ).getOrientation() == PlaneOrientation.VERTICAL ) {
          toUpdate.add( ( ( PlaneModel ) obj.data ).getOrientation() == PlaneOrientation.VERTICAL ?
              obj.floorObj :
              obj.cropMask );
        }
      }

      for ( final Entity entity : toUpdate ) {
        ( ( MaskRenderer.MaskAttachment ) entity.requireComponent(
            MaskRenderer.maskTypeId ) ).activate();
      }
    }
  }

  /**
   * Undoes the mask state at once: crop effects off, mask id and selection cleared, highlight
   * removed. Removing the entries waits for the pre-render stage.
   */
  @Override public void reset( final Iterable<? extends Furniture2> entities ) {
    for ( final Furniture2 furniture : entities ) {
      if ( furniture != null && furniture.modelSettings.isFlooring ) {
        furniture.disableCropEffect();
      }
    }

    maskKey = null;

    final EngineManager manager = EngineManager.getInstance();
    if ( manager.input != null ) {
      manager.input.selected.clear();
    }

    // requireComponent may return null here, which the check handles by skipping removeSelection.
    if ( cropMaskObj != null ) {
      final HighlightRenderer.HighlightAttachment attachment =
          ( HighlightRenderer.HighlightAttachment ) cropMaskObj.requireComponent(
              HighlightRenderer.selectionTypeId );
      if ( attachment != null ) {
        attachment.removeSelection();
      }

      cropMaskObj = null;
    }

    DeferredActionQueue.InstanceHolder.instance.queues.get( FrameEvents.FrameStages.PRE_RENDER )
        .push( () -> clearEntries() );
  }

  @Override public void onUpdate( final Trackable plane,
      final ChangeType changeType,
      final Iterable<? extends Furniture2> entities ) {
    final PlaneModel model = ( PlaneModel ) plane;
    // Planes of UNKOWN orientation are ignored and never reach updateEntry.
    if ( model.getOrientation() != PlaneOrientation.UNKOWN ) {

      DeferredActionQueue.InstanceHolder.instance.queues.get( FrameEvents.FrameStages.PRE_RENDER )
          .push( () -> updateEntry( model, changeType, entities ) );
    }
  }

  @Override public void onAdded( final Furniture2 furniture ) {
    // Furniture added while a mask is active gets the crop effect straight away; otherwise it
    // waits for the next ground update.
    if ( cropMaskObj != null && furniture.modelSettings.isFlooring ) {
      furniture.enableCropEffect();
    }
  }

  @Override public void dispose() {
    // Set before clearing so queued updates find the renderer disposed and do not recreate
    // entries.
    disposed = true;
    clearEntries();
  }

  /**
   * Removes every mask object from the scene before emptying the map; cropMaskObj and maskKey are
   * left as they are.
   */
  public void clearEntries() {
    for ( final FloorMaskObj mask : objects.values() ) {
      mask.remove();
    }

    objects.clear();
  }
}
