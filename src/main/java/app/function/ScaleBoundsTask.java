/*
 * Builds scale-bar components for entities that carry a ScaleState requirement. createComponent
 * takes one of three paths: a disabled state gives a LinkedScaleBar with no box; a
 * FurnitureFunction container in the entity's stencil representation gives an OrientedBox derived
 * from the container's mesh normals and positions; otherwise a box is sized from the state's min
 * vector and unit. The static helpers act as comparators, mappers and predicates for the
 * Reductions, MappedIterable and ThresholdPredicate calls, so changing one changes how the box is
 * derived.
 */
package app.function;

import app.component.ComponentFactory2;
import collection.InnerArray;
import ecs.Component2;
import ecs.Engine;
import ecs.EngineRegistry;
import ecs.Entity;
import app.geometry.OrientedBox;
import intersection.IntersectionComponent;
import intersection.IntersectionFeature;
import app.iterable.MappedIterable;
import app.iterable.PredicateFilteredIterable;
import app.iterable.Reductions;
import math.Matrix42;
import app.math.vector.Vector22;
import app.math.vector.Vector32;
import app.renderable.MeshPartPicker;
import app.renderable.NormalIterable;
import app.renderable.PositionIterable;
import app.render3d.EnvironmentProgram;
import app.render3d.Representation3D;
import app.scalebar.LinkedScaleBar;
import app.scalebar.PlainScaleBar;
import app.scalebar.ScaleBar;
import app.scene.transform.TransformComponent;
import app.scene.transform.TransformEngine;
import scene.node.Node2;
import app.furniture.link.FurnitureFunction;

import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.manip.TrackballDispatchKind;

import java.util.Objects;

public final class ScaleBoundsTask extends Engine {
  /**
   * Registered once at class initialisation; getComponentType returns it and ScaleState passes it
   * to its super constructor, which ties requirements to this engine.
   */
  public static final int TYPE_ID = EngineRegistry.register(ComponentFactory2.KIND_3);
  /**
   * Returned by getDependencies: the transform and intersection component types this engine relies
   * on.
   */
  public static final int[] REQUIRED_TYPES =
      new int[] {TransformEngine.componentId, IntersectionFeature.TYPE_ID};

  public static boolean hasDimensions(Node2.Container container) {
    // Short-circuits: the behavior is cast to MeshPartPicker only when the container's own id
    // lacks "dimensions", and any other behavior type then throws ClassCastException.
    return container.getBehavior() != null
        && (container.id().contains("dimensions")
            || ((MeshPartPicker) container.getBehavior()).meshPart.id.contains("dimensions"));
  }

  /** Returns the mean of the values below the overall mean and the mean of the values above it. */
  public static Vector22 computeBounds(InnerArray<Float> values) {
    // Each side falls back to the overall value when its subset is empty. For example, all-equal
    // input yields min == max == mean, because values equal to the mean pass neither strict test.
    float mean = (Float) Reductions.reduceOrNull(values, TrackballDispatchKind.KIND_20) / values.size;
    // Kind 0 selects lessThan in ThresholdPredicate and kind 1 selects greaterThan, so both
    // subsets are strict.
    InnerArray<Float> below =
        new InnerArray<>(new PredicateFilteredIterable(new ThresholdPredicate(mean, 0), values));
    float min =
        below.size == 0
            ? mean
            : (Float) Reductions.reduceOrNull(below, TrackballDispatchKind.KIND_21) / below.size;
    InnerArray<Float> above =
        new InnerArray<>(new PredicateFilteredIterable(new ThresholdPredicate(mean, 1), values));
    float max =
        above.size == 0
            ? mean
            : (Float) Reductions.reduceOrNull(above, TrackballDispatchKind.KIND_22) / above.size;
    return new Vector22(min, max);
  }

  public static boolean greaterThan(float mean, Float v) {
    return v > mean;
  }

  public static boolean lessThan(float mean, Float v) {
    return v < mean;
  }

  public static Float addFloats(Float a, Float b) {
    return b + a;
  }

  public static Float addSafe(Float a, Float b) {
    return b + a;
  }

  public static Float mergeFloats(Float a, Float b) {
    return b + a;
  }

  /**
   * Orders vectors by the absolute size of their X component and ignores the sign, e.g. (-5,1,0)
   * ranks above (3,4,0).
   */
  public static int compareByX(Vector32 a, Vector32 b) {
    return Float.compare(
        Math.abs(a.dot2(Vector32.UNIT_X)), Math.abs(b.dot2(Vector32.UNIT_X)));
  }

  /**
   * Same as compareByX but on the Y component.
   */
  public static int compareByY(Vector32 a, Vector32 b) {
    return Float.compare(
        Math.abs(a.dot2(Vector32.UNIT_Y)), Math.abs(b.dot2(Vector32.UNIT_Y)));
  }

  public static Float dotOf(Vector32 a, Vector32 b) {
    return b.dot2(a);
  }

  public static Float dotOfF(Vector32 a, Vector32 b) {
    return b.dot2(a);
  }

  public static Float dotX(Vector32 a, Vector32 b) {
    return b.dot2(a);
  }

  public static Vector32 multiplyMat(Matrix42 m, Vector32 v) {
    // Transforms v in place and returns the same reference; this method allocates no new vector.
    v.mulMat(m);
    return v;
  }

  public static Vector32 transformVectorJ(Matrix42 m, Vector32 v) {
    v.mulMat(m);
    return v;
  }

  public static Engine createInstance(EngineRegistry registry) {
    // The registry argument is ignored; each call yields a fresh engine.
    return new ScaleBoundsTask();
  }

  @Override
  public Component2 createComponent(Entity entity, Engine.EngineKey requirement) {
    ScaleState _scalebar = (ScaleState) requirement;
    // With no stencil component there is no container, and the code falls through to the
    // state-only path.
    Representation3D stencil = (Representation3D) entity.getComponent(EnvironmentProgram.stencilKey);
    Node2.Container container =
        stencil != null
            ? (Node2.Container) stencil.scene.getContainer().first(FurnitureFunction.TYPE)
            : null;
    // A disabled state still refreshes the container before returning a bar that has no box.
    if (!ScaleState.isEnabled(_scalebar)) {
      if (container != null) {
        container.refresh();
      }
      return new LinkedScaleBar(entity, _scalebar, null);
    }
    if (container != null) {
      Matrix42 transform = container.getTransform();
      MeshPartPicker normalSource = (MeshPartPicker) container.getBehavior();
      Objects.requireNonNull(normalSource);
      // The normals are mapped through the full container transform, translation included.
      InnerArray<Vector32> normals =
          new InnerArray<>(
              (Iterable) new MappedIterable(
                  new NormalIterable(normalSource),
                  v -> multiplyMat(transform, (Vector32) v)));
      // This runs after the normals array is built, and the positions below are mapped with the
      // translation set to zero.
      transform.setTranslation(0.0F, 0.0F, 0.0F);
      MeshPartPicker positionSource = (MeshPartPicker) container.getBehavior();
      Objects.requireNonNull(positionSource);
      InnerArray<Vector32> positions =
          new InnerArray<>(
              (Iterable) new MappedIterable(
                  new PositionIterable(positionSource),
                  v -> transformVectorJ(transform, (Vector32) v)));
      // Despite its name, this holds the position with the largest absolute Y, not a minimum.
      Vector32 currentMin =
          (Vector32)
              Reductions.max(positions, ScaleBoundsTask::compareByY);
      // This holds the position with the largest absolute X.
      Vector32 currentMax =
          (Vector32)
              Reductions.max(positions, ScaleBoundsTask::compareByX);
      // Component-wise absolute difference, e.g. currentMax (4,1,0) and currentMin (1,5,2) give
      // (3,4,2).
      Vector32 currentSize = new Vector32(currentMax);
      currentSize.sub(currentMin);
      currentSize.abs();
      // Each axis projects every normal onto one reference vector by dot product: currentMax for
      // X, currentMin for Y, currentSize for Z. computeBounds then reduces the projections to the
      // lower and upper averages.
      Vector22 xMinMax =
          computeBounds(
              new InnerArray<>(
                  (Iterable) new MappedIterable(
                      normals,
                      new VectorFunction(currentMax, 0))));
      Vector22 yMinMax =
          computeBounds(
              new InnerArray<>(
                  (Iterable) new MappedIterable(
                      normals,
                      v -> dotX(currentMin, (Vector32) v))));
      Vector22 zMinMax =
          computeBounds(
              new InnerArray<>(
                  (Iterable) new MappedIterable(
                      normals,
                      new VectorFunction(currentSize, 1))));
      // boundsMin gathers the lower averages of the three axes and boundsMax the upper ones.
      Vector32 boundsMin = new Vector32(xMinMax.x, yMinMax.x, zMinMax.x);
      Vector32 boundsMax = new Vector32(xMinMax.y, yMinMax.y, zMinMax.y);
      Vector32 center =
          (Vector32)
              Reductions.fold(
                  normals,
                  FurnitureFunction.LINK_PARENT,
                  new Vector32(0.0F, 0.0F, 0.0F));
      // Divides the folded sum by the normal count to get the center.
      center.scale(1.0F / normals.size);
      OrientedBox box = new OrientedBox();
      // extent is boundsMax minus boundsMin on each axis.
      Vector32 extent = new Vector32(boundsMax);
      extent.subtract(boundsMin.x, boundsMin.y, boundsMin.z);
      box.setFromParts(
          extent,
          currentMax,
          currentMin,
          currentSize,
          center);
      container.refresh();
      return new LinkedScaleBar(entity, _scalebar, box);
    }
    // With no container and a zero min vector, the bar gets no box at all.
    if (ScaleState.getMin(_scalebar).isZero()) {
      return new PlainScaleBar(entity, _scalebar);
    }
    Vector32 actualScaleBarVector = new Vector32(ScaleState.getMin(_scalebar));
    // The unit's conversionToMm converts the vector to millimetres, e.g. a min of (10,0,0) with a
    // factor of 10 gives (100,0,0).
    actualScaleBarVector.scale(ScaleState.getUnit(_scalebar).conversionToMm);
    OrientedBox box = new OrientedBox(actualScaleBarVector);
    IntersectionComponent component =
        (IntersectionComponent) entity.getComponent(IntersectionFeature.TYPE_ID);
    // When intersection bounds exist, the box is moved to their world center, and updateMatrices
    // must follow the translation change.
    if (component != null) {
      Vector32 center = component.worldBounds.getCenter();
      box.translation.set(center);
      box.updateMatrices();
    }
    return new LinkedScaleBar(entity, _scalebar, box);
  }

  @Override
  public final int[] getDependencies() {
    return REQUIRED_TYPES;
  }

  @Override
  public final int getComponentType() {
    return TYPE_ID;
  }

  /**
   * Requirement key for this engine. It defaults to zero vectors, the METRIC_CM unit and enabled;
   * createComponent reads only enabled, min and unit.
   */
  public static final class ScaleState extends Engine.EngineKey {
    public final Vector32 min;
    public final Vector32 max;
    public final Vector32 size;
    public boolean enabled;
    public ScaleBar.DistanceUnit unit;

    public ScaleState() {
      super(ScaleBoundsTask.TYPE_ID);
      min = new Vector32(0.0F, 0.0F, 0.0F);
      max = new Vector32(0.0F, 0.0F, 0.0F);
      size = new Vector32(0.0F, 0.0F, 0.0F);
      unit = ScaleBar.DistanceUnit.METRIC_CM;
      enabled = true;
    }

    public static boolean isEnabled(ScaleState scaleBarRequirement) {
      return scaleBarRequirement.enabled;
    }

    public static Vector32 getMin(ScaleState event) {
      return event.min;
    }

    public static ScaleBar.DistanceUnit getUnit(ScaleState scaleBarRequirement) {
      return scaleBarRequirement.unit;
    }
  }

    /** The float folds of the scale computations (TrackballDispatchKind's reducers). */
    public static Float sumScales(Float a, Float b) {
        return a + b;
    }

    public static Float maxScale(Float a, Float b) {
        return Math.max(a, b);
    }

    public static Float minScale(Float a, Float b) {
        return Math.min(a, b);
    }
}
