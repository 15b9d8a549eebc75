/*
 * Keeps an oriented box around a furniture root and shows it as dimension labels, a translucent
 * floor rectangle and, when the scale bar allows, an on-screen flip button. Subclasses fill the
 * box in refreshGeometry, which the constructor calls first. After that the view listens to the
 * root's transform: onUpdate only sets needsRefresh, and the next update call rebuilds the box,
 * places the button and rebuilds the display when the active Background reports a change.
 * dimensionMode picks the active Background, context.background in DIMENSION mode and
 * context.foreground otherwise. Static helpers measure a hierarchy of part boxes by snapping them
 * to world axes and pulling each child box onto its nearest measured ancestor.
 */
package app.quadenix.scene;

import app.asset2.AssetGroup;
import app.asset2.AssetSpec;
import collection.InnerArray;
import collection.Pair2;
import graphics.Color2;
import graphics.ColorPresets;
import app.function.ScaleBoundsTask;
import app.main.DeviceInfo2;
import app.dimension.DimensionDisplay;
import ecs.EngineRegistry;
import ecs.SimpleEntity;
import render.effect.Effect;
import app.engine.EngineManager;
import event.Observable2;
import app.scene4.Furniture2;
import app.scene4.ModelFunctions;
import app.scene4.ObjectRule;
import app.geometry.Form;
import app.geometry.OrientedBox;
import app.iterable.FilterableIterable;
import app.iterable.IterableOps;
import app.iterable.MappedIterable;
import app.iterable.PredicateFilteredIterable;
import app.iterable.Reductions;
import app.iterable.Sequence;
import iteration.Iterations;
import backgrounds.Background;
import shape.ModelPart;
import app.geometry.Rect2;
import asset.AssetLoader2;
import math.Matrix42;
import provider.StaticMeshProvider;
import app.render6.PickableObj;
import app.math.vector.Vector22;
import app.render4.Spatial;
import app.scalebar.ScaleBar;
import app.scene2d.Button2D;
import screen.ScreenAssets;
import shapes.FloorShape;
import app.render3d.EnvironmentProgram;
import app.render3d.Representation3D;
import app.visualization.scene.TextStyle;
import app.visualization.scene.SceneController.SceneViewMode;
import texture.Texture2;
import app.scene.transform.TransformComponent;
import app.scene.transform.TransformEngine;
import app.scene6.NodePath;
import app.scene6.SceneNode;
import util.AppUtils;
import app.math.vector.Vector32;
import app.manipulation.PoiViewport;
import render.effect.PostProcessEffect;

import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.Pickable;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.SimpleObj;

import java.util.Comparator;

/**
 * Receives Matrix42 updates from the root's TransformComponent; the constructor subscribes and
 * clear unsubscribes.
 */
public abstract class DimensionView extends DimensionDisplay implements Observable2.Listener<Matrix42> {
  /**
   * Flip button textures, loaded only when the button is created and unloaded in clear under the
   * same condition, so loads and unloads stay paired.
   */
  public static final AssetSpec flipHorsToutTexture = ScreenAssets.texture("flip_2_horsTout.png");
  public static final AssetSpec flipNormalTexture = ScreenAssets.texture("flip_2_normal.png");

  /**
   * Always the root parent of the part given to the constructor, not that part itself.
   */
  public final Furniture2 rootObject;
  public final TextStyle context;
  public final Spatial transform;
  /**
   * Mutated in place by refreshGeometry; update, getRenderables, updateDimensionDisplay and
   * getBounds all read this one instance.
   */
  public final OrientedBox boundingBox = new OrientedBox();
  /**
   * Null when the flip button is not offered; cycleDimensionMode reads its component without a
   * null check and is reached only through this object's own subscription or through onFlip.
   */
  public final PickableObj selectionObject;
  /**
   * Entity for the floor rectangle; its components are removed and rebuilt on each
   * updateDimensionDisplay.
   */
  public final SimpleObj displayObject = new SimpleObj(null);
  /**
   * DIMENSION selects context.background and every other mode selects context.foreground; the flip
   * button advances it with next().
   */
  public SceneViewMode dimensionMode = SceneViewMode.DIMENSION;
  /**
   * Set by onUpdate and cycleDimensionMode and cleared by update after refreshGeometry, so several
   * changes between updates cause one rebuild.
   */
  public boolean needsRefresh = false;
  /**
   * Shared by all views; OverallDimensionView reads it to force the hierarchy measurement.
   */
  public static boolean debugEnabled = false;

  public DimensionView(
      final TextStyle context, final Furniture2 rootObject, final Spatial transform) {
    super(context);
    this.context = context;
    this.transform = transform;
    // Assigned before refreshGeometry because subclass implementations read rootObject.
    this.rootObject = rootObject.getRootParent();
    // These calls run inside the superclass constructor, before subclass field initializers;
    // selectionObject is still unassigned here, so update skips the button placement.
    this.refreshGeometry();
    this.update(transform);
    // The root must carry a ScaleBar under this id; without one the reads below throw a
    // NullPointerException.
    final ScaleBar scaleBar =
        (ScaleBar) this.rootObject.simpleObj.getComponent(ScaleBoundsTask.TYPE_ID);
    final Vector32 dimensions = scaleBar.config.max;
    final Vector32 position = scaleBar.copyPosition();

    // The flip button is only offered when both sizes are set and differ
    if (dimensions.x != 0.0F && dimensions.y != 0.0F && dimensions.z != 0.0F
        && !dimensions.equals(position)
        && !scaleBar.hasInfinite(dimensions)
        && !scaleBar.hasInfinite(position)) {
      final AssetLoader2.ManagedAssetManager assetConfig = EngineManager.getConfig();
      final Texture2 horsToutTexture = (Texture2) assetConfig.load(flipHorsToutTexture);
      final Texture2 normalTexture = (Texture2) assetConfig.load(flipNormalTexture);
      this.selectionObject = new PickableObj(horsToutTexture, normalTexture);
      // Each click flips the mode and marks the view for a rebuild on the next update.
      this.selectionObject.subscribe(event -> this.cycleDimensionMode((Void) event));
    } else {
      this.selectionObject = null;
    }
    ((TransformComponent) this.rootObject.getComponent(TransformEngine.componentId)).subscribe(this);
  }

  /** Compute bounds of furniture from its scale bar. */
  public static OrientedBox computeBounds2(final Furniture2 rootObject) {
    SimpleEntity simpleObj = rootObject.simpleObj;
    // Without an entity, or below without an enabled scale bar, the result is an empty box.
    if (simpleObj == null) {
      return new OrientedBox();
    }
    final ScaleBar scaleBar = (ScaleBar) simpleObj.getComponent(ScaleBoundsTask.TYPE_ID);
    if (scaleBar == null || !scaleBar.config.enabled) {
      return new OrientedBox();
    }
    // Box built by the scale bar, returned as it is unless the root has no world bounds.
    OrientedBox mesh = scaleBar.createMesh();
    // With an empty root box, walks the root's tree for the first node whose object has a
    // non-empty world box and places a box with the mesh extents by that object's matrix; if no
    // node qualifies the result is empty.
    if (rootObject.simpleObj.getWorldBoundingBox().isEmpty()) {
      Pickable pickable = (BasicObj) IterableOps.firstMatch(pick -> hasValidBounds2((SimpleObj) pick),
          new MappedIterable(rootObject.treeNode, node -> getPickObject((SceneNode) node)));
      OrientedBox box;
      if (pickable != null) {
        box = new OrientedBox(mesh.getExtents());
        box.transformBy(pickable.getMatrix());
      } else {
        box = new OrientedBox();
      }
      return box;
    }
    return mesh;
  }

  private void cycleDimensionMode(final Void event) {
    dimensionMode = this.dimensionMode.next();
    final Button2D texture = (Button2D) this.selectionObject.getComponent(PostProcessEffect.typeId);
    texture.texture = Button2D.ButtonParams.getTexture(new Button2D.ButtonParams(
        this.dimensionMode == SceneViewMode.OVERALL
            ? this.selectionObject.endPoint
            : this.selectionObject.startPoint));
    this.needsRefresh = true;
  }

  /** Find final bounding point of scene. */
  public static Vector32
      computeBoundingPoint(Sequence<Pair2<NodePath, OrientedBox>> transformableBBoxes) {
    // The cast requires the sequence to be an InnerArray; any other Sequence throws
    // ClassCastException.
    final InnerArray<Pair2<NodePath, OrientedBox>> boxList =
        (InnerArray<Pair2<NodePath, OrientedBox>>) transformableBBoxes;

    // Snap nearly axis-aligned boxes onto the world axes
    for (final Pair2<NodePath, OrientedBox> entry : boxList) {
      alignBoxToAxes(entry);
    }

    // Each entry becomes (path, (own box, nearest listed ancestor's box or null)); both boxes are
    // the list's own instances, so trimming a child moves the box that the fold unions.
    final InnerArray<Pair2<NodePath, Pair2<OrientedBox, OrientedBox>>> boxData =
        new InnerArray<Pair2<NodePath, Pair2<OrientedBox, OrientedBox>>>((Iterable) new MappedIterable(
            boxList, entry -> computeNearestAncestorEntry(transformableBBoxes, (Pair2<NodePath, OrientedBox>) entry)));
    // Orders signed offsets by magnitude, so min picks the offset closest to zero.
    final Comparator<Float> distanceComparator = DimensionView::compareDistance;

    // Pull child boxes onto their parent boxes along each world axis
    for (final Vector32 parentAxis :
        new Vector32[] {Vector32.UNIT_X, Vector32.UNIT_Y, Vector32.UNIT_Z}) {
      Iterations.forEach(
          new PredicateFilteredIterable<>(entry -> hasParentEntry((Pair2) entry), boxData),
          entry -> trimDimensions(parentAxis, distanceComparator, entry));
    }
    // Unions every box, starting from an empty one, and returns the union's extents.
    return ((OrientedBox) Reductions.fold(
            new MappedIterable(boxList, entry -> getBox((Pair2) entry)),
            ModelFunctions.UNION_BOUNDS,
            new OrientedBox()))
        .getExtents();
  }

  /** Snaps box axes that are nearly parallel to a world axis onto that axis. */
  private static void alignBoxToAxes(Pair2<NodePath, OrientedBox> entry) {
    // Center and extents are read once and reused for each rebuild, so only the axes change.
    final OrientedBox box = entry.second;
    final Vector32 extents = box.getExtents();
    final Vector32 position = new Vector32(box.getCenter());
    final Vector32 axisX = box.getAxisX();
    // An axis counts as nearly parallel when the absolute dot exceeds 0.95: axis (0.98, 0.2, 0)
    // gives 0.98 and becomes UNIT_X, and axis (-0.99, 0.1, 0) also passes and becomes +UNIT_X,
    // losing its sign.
    if (Math.abs(axisX.dot(Vector32.UNIT_X)) > 0.95) {
      box.setFromParts(extents, Vector32.UNIT_X, box.getAxisY(), box.getAxisZ(), position);
    }
    // Read after the X step so the check uses the current box.
    final Vector32 axisY = box.getAxisY();
    if (Math.abs(axisY.dot(Vector32.UNIT_Y)) > 0.95) {
      box.setFromParts(extents, box.getAxisX(), Vector32.UNIT_Y, box.getAxisZ(), position);
    }
    final Vector32 axisZ = box.getAxisZ();
    if (Math.abs(axisZ.dot(Vector32.UNIT_Z)) > 0.95) {
      box.setFromParts(extents, box.getAxisX(), box.getAxisY(), Vector32.UNIT_Z, position);
    }
  }

  /** Find nearest ancestor with a bounding box. */
  private static Pair2<NodePath, Pair2<OrientedBox, OrientedBox>> computeNearestAncestorEntry(
      final Sequence<Pair2<NodePath, OrientedBox>> transformableBBoxes,
      final Pair2<NodePath, OrientedBox> aLocal) {
    // Starts at the parent, so an entry never matches itself, and walks up until it reaches a path
    // that has its own entry in the list.
    NodePath parentKey = aLocal.first.parent;
    while (parentKey != null
        && !transformableBBoxes.map(entry -> getNode((Pair2) entry)).contains(parentKey)) {
      parentKey = parentKey.parent;
    }
    final NodePath ancestor = parentKey;
    // Entries with no listed ancestor get a null parent box and are later skipped through
    // hasParentEntry.
    final OrientedBox parentBox =
        ancestor != null
            ? transformableBBoxes.first(entry -> matchesNode(ancestor, entry)).second
            : null;
    return new Pair2<>(aLocal.first, new Pair2<>(aLocal.second, parentBox));
  }

  /** Distance from {@code position} to {@code scaleVec} measured along {@code direction}. */
  public static Float projectOntoAxis(Vector32 position, Vector32 direction, Vector32 scaleVec) {
    // Returns (scaleVec - position) · direction: position (1, 0, 0), scaleVec (4, 2, 0) and
    // direction UNIT_X give 3; a negative result means scaleVec lies behind position along
    // direction.
    Vector32 temp = new Vector32(scaleVec);
    temp.subtract(position.x, position.y, position.z);
    return temp.dot(direction);
  }

  /** Smallest distance along {@code direction} from {@code position} to one of the corners. */
  private static Float findClosestDistance(InnerArray<Vector32> scale, Vector32 direction,
      Comparator<Float> distanceComparator, Vector32 position) {
    // With the squared comparator, offsets -2 and 3 yield -2, the signed offset of smallest
    // magnitude.
    return (Float) Reductions.min(
        new MappedIterable(scale, scaleVec -> projectOntoAxis(position, direction, (Vector32) scaleVec)),
        distanceComparator);
  }

  /** Moves a child box onto its parent box along the axis when they are close enough. */
  private static void trimDimensions(Vector32 axis, Comparator<Float> distanceComparator,
      Pair2<NodePath, Pair2<OrientedBox, OrientedBox>> aLocal) {
    // Both boxes give 8 corners; the parent box is non-null because only entries passing
    // hasParentEntry reach here.
    final OrientedBox childBox = aLocal.second.first;
    final Vector32[] childCorners = childBox.getCorners();
    final InnerArray<Vector32> childScales = new InnerArray<>(8);
    childScales.addAll(java.util.Arrays.asList(childCorners));
    final Vector32[] parentCorners = aLocal.second.second.getCorners();
    final InnerArray<Vector32> parentScales = new InnerArray<>(8);
    parentScales.addAll(java.util.Arrays.asList(parentCorners));
    // For each child corner, the nearest parent corner offset along the axis, then the smallest of
    // those; translating the child by it brings that corner pair into one plane across the axis.
    final Float positionAction = (Float) Reductions.min(
        new MappedIterable(childScales,
            corner -> findClosestDistance(parentScales, axis, distanceComparator, (Vector32) corner)),
        distanceComparator);
    // Moves only when the offset's magnitude is below 100: an offset of -40 gives 1600 and shifts
    // the child 40 units against the axis, while 150 gives 22500 and leaves it in place.
    if (positionAction * positionAction < 10000.0F) {
      final Vector32 scaled = new Vector32(axis);
      scaled.scale(positionAction);
      childBox.translateBy(scaled);
    }
  }

  /** True when the object exists and its world bounding box is not empty. */
  private static boolean hasValidBounds2(final SimpleObj pickObject) {
    return pickObject != null && !pickObject.getWorldBoundingBox().isEmpty();
  }

  public static OrientedBox getBoundingBox(final SceneNode object) {
    // updateBoxFromChildren filters with hasBoundingObject2 first; a node whose context has no
    // simpleObj fails here.
    return object.context.simpleObj.getWorldBoundingBox();
  }

  private static boolean hasBoundingObject2(final SceneNode object) {
    return object.context.simpleObj != null;
  }

  private static SimpleObj getPickObject(final SceneNode object) {
    return object.context.simpleObj;
  }

  public final void updateDimensionDisplay(final Spatial parentTransform) {
    // The stencil key is the component slot holding the dimension mesh, so removing it first keeps
    // one mesh per view.
    final int stencilKey = EnvironmentProgram.stencilKey;
    // Remove previous dimension display
    EngineRegistry.removeEngineComponent(this, stencilKey);
    // Build new dimension mesh
    final Background mode =
        this.dimensionMode == SceneViewMode.DIMENSION
            ? this.context.background
            : this.context.foreground;
    final InnerArray<ModelPart> outlines =
        mode.createLabels(this.boundingBox, parentTransform);
    final AssetGroup parentMesh = new AssetGroup("FurnitureDimensionDisplay", outlines);
    final StaticMeshProvider dimensionDisplay = new StaticMeshProvider(parentMesh);
    EngineRegistry.buildEntity(this, dimensionDisplay);
    // Relies on buildEntity having registered a Representation3D under the stencil key; its line
    // width follows context.scale.
    final Representation3D meshComponent = (Representation3D) this.getComponent(stencilKey);
    meshComponent.sceneShaderKey.lineWidth = this.context.scale;
    // Build bounding box display
    EngineRegistry.removeAllComponents(this.displayObject);
    if (mode.isVisible()) {
      final Vector32 dimensionDimensionModifiers = this.boundingBox.getExtents();
      Matrix42 scale = this.boundingBox.getTransform();
      final Vector32 position = this.boundingBox.getCenter();
      final Vector32 dimensionBoundingBoxMin = this.boundingBox.getMin();
      // Keeps the center in x and z but moves y to the box minimum, so the rectangle lies on the
      // bottom face, sized by the x and z extents.
      scale.setTranslation(position.x, dimensionBoundingBoxMin.y, position.z);
      final float distanceX = dimensionDimensionModifiers.x;
      final float zThickness = dimensionDimensionModifiers.z;
      final Color2 boundingBoxColor = ColorPresets.HIGHLIGHT.copy();
      boundingBoxColor.setAlpha(0.2f);
      final FloorShape displayObject =
          new FloorShape(distanceX, zThickness, scale, boundingBoxColor);
      EngineRegistry.buildEntity(this.displayObject, displayObject);
    }
  }

  @Override
  public final void clear() {
    // Calls super.clear first, then removes the floor rectangle and the flip button.
    super.clear();
    this.displayObject.remove();
    if (this.selectionObject != null) {
      this.selectionObject.remove();
    }
    // Unregisters from the root transform so a cleared view gets no more onUpdate calls; a missing
    // component is tolerated.
    final TransformComponent transformComponent =
        (TransformComponent) this.rootObject.getComponent(TransformEngine.componentId);
    if (transformComponent != null) {
      transformComponent.listeners.remove(this);
    }
    if (this.selectionObject != null) {
      // Unloads only when the constructor loaded them, that is when the button exists.
      final AssetLoader2.ManagedAssetManager assetConfig = EngineManager.getConfig();
      assetConfig.unload(flipHorsToutTexture);
      assetConfig.unload(flipNormalTexture);
    }
  }

  /**
   * Must fill boundingBox; called by the constructor and by update when needsRefresh is set.
   */
  public abstract void refreshGeometry();

  public final void updateBoxFromChildren(
      final FilterableIterable<? extends SceneNode> rootNodes,
      final Matrix42 parentWorldTransform) {
    // Compute world transform for dimension box
    this.boundingBox.setFromVectors(
        new Vector32(0.0F, 0.0F, 0.0F), new Vector32(0.0F, 0.0F, 0.0F));
    this.boundingBox.transformBy(parentWorldTransform);
    this.boundingBox.translateBy(this.rootObject.getPosition());

    // Only nodes whose context has a simpleObj take part, each unioned into the seed box above.
    rootNodes.filter(node -> hasBoundingObject2((SceneNode) node))
        .map(node -> getBoundingBox((SceneNode) node))
        .reduce(ModelFunctions.UNION_BOUNDS, this.boundingBox);
  }

  @Override
  public void onUpdate(final Matrix42 transform) {
    // Only flags the view; the rebuild waits for the next update so several transform changes
    // become one.
    this.needsRefresh = true;
  }

  @Override
  public final void update(final Spatial transform) {
    super.update(transform);
    // Rebuilt first so the button and display below use the fresh box.
    if (this.needsRefresh) {
      this.refreshGeometry();
      this.needsRefresh = false;
    }
    // The button is placed only when it exists and AppUtils.initialized is false.
    if (this.selectionObject != null && !AppUtils.initialized) {
      final float windowHeight = ((DeviceInfo2) AppUtils.getWindow()).getScreenHeight();
      final OrientedBox worldBox = this.boundingBox;
      // Center and max corner are projected by transform; the button sits beyond the corner by 20%
      // of the center-to-corner offset.
      final Vector32 center = transform.translated(worldBox.getCenter());
      final float transformedBoxCenterX = center.x;
      final float transformedBoxCenterY = center.y;
      final Vector32 corner = transform.translated(worldBox.getMax());
      final float boxScreenTopRight = corner.x;
      final float boxScreenMiddleRight = corner.y;
      // Set icon offset
      final Vector22 offset = new Vector22(boxScreenTopRight, boxScreenMiddleRight);
      offset.x -= transformedBoxCenterX;
      offset.y -= transformedBoxCenterY;
      offset.scale(0.2F);
      final float margin = offset.x;
      final float marginFromTop = offset.y;
      // Set icon position
      final SimpleEntity selectionBox = this.selectionObject;
      final int screenMargin = ScreenAssets.margin;
      final Rect2 viewport = PoiViewport.viewport;
      final float width = viewport.width;
      final float height = viewport.height;
      final Effect widget = (Effect) selectionBox.getComponent(PostProcessEffect.typeId);
      final float marginSize = screenMargin;
      // x is clamped to [0, width - margin]; y is turned from a window-height coordinate into a
      // viewport one, height - (windowHeight - y), then clamped to [0, height - margin]: with
      // window height 1000, viewport height 800, corner y 600 and offset 20, y becomes 420.
      widget.setPosition(
          Math.max(Math.min(boxScreenTopRight + margin, width - marginSize), 0.0F),
          Math.max(
              Math.min(height - (windowHeight - (boxScreenMiddleRight + marginFromTop)),
                  height - marginSize),
              0.0F));
    }
    // Rebuilds the display only when the active Background reports a change for this box and
    // transform.
    if ((this.dimensionMode == SceneViewMode.DIMENSION
            ? this.context.background
            : this.context.foreground)
        .changed(this.boundingBox, transform)) {
      updateDimensionDisplay(transform);
    }
  }

  @Override
  public final InnerArray<Form.Extent> getRenderables(final Spatial transform) {
    // Delegates to the same active Background that update checks.
    return (this.dimensionMode == SceneViewMode.DIMENSION
            ? this.context.background
            : this.context.foreground)
        .collectBounds(this.boundingBox, transform);
  }

  /**
   * These public statics forward unchanged to the private helpers.
   */
  public static OrientedBox boundingBoxOf(SceneNode object) {
    return getBoundingBox(object);
  }

  public static boolean hasBoundingObject(SceneNode object) {
    return hasBoundingObject2(object);
  }

  public static Float closestDistance(
      InnerArray scale, Vector32 direction, Comparator comparator, Vector32 position) {
    return findClosestDistance(scale, direction, comparator, position);
  }

  public static Float projection(Vector32 position, Vector32 direction, Vector32 scaleVec) {
    return projectOntoAxis(position, direction, scaleVec);
  }

  public static NodePath nodeOf(Pair2 entry) {
    return getNode(entry);
  }

  public static boolean isNodeOf(NodePath node, Pair2 entry) {
    return matchesNode(node, entry);
  }

  public static OrientedBox boxOf(Pair2 entry) {
    return getBox(entry);
  }

  public static boolean hasParentBox(Pair2 entry) {
    return hasParentEntry(entry);
  }

  public static void trim(Vector32 axis, Comparator comparator, Pair2 entry) {
    trimDimensions(axis, comparator, entry);
  }

  public static OrientedBox computeBounds(Furniture2 rootObject) {
    return computeBounds2(rootObject);
  }

  public static void alignToAxes(Pair2 entry) {
    alignBoxToAxes(entry);
  }

  public static Pair2 nearestAncestorEntry(Sequence transformableBBoxes, Pair2 entry) {
    return computeNearestAncestorEntry(transformableBBoxes, entry);
  }

  public static boolean hasValidBounds(SimpleObj pickObject) {
    return hasValidBounds2(pickObject);
  }

  /**
   * Acts like a button click; the view must have a flip button, since cycleDimensionMode reads its
   * component.
   */
  public static void onFlip(DimensionView view, Void event) {
    view.cycleDimensionMode(event);
  }

  public static SimpleObj pickObjectOf(SceneNode object) {
    return getPickObject(object);
  }

  public static int compareSquared(Float first, Float second) {
    return compareDistance(first, second);
  }

  private static OrientedBox getBox(Pair2 entry) {
    return (OrientedBox) entry.second;
  }

  private static NodePath getNode(Pair2 entry) {
    return (NodePath) entry.first;
  }

  private static boolean matchesNode(NodePath node, Pair2 entry) {
    return entry.first == node;
  }

  /** Compares two distances by their squares, so the sign is ignored. */
  private static int compareDistance(Float first, Float second) {
    // For example -3 and 2 compare as 9 and 4, so 2 is smaller; magnitudes beyond about 1.8e19
    // square to Infinity and compare equal.
    return Float.compare(first * first, second * second);
  }

  private static boolean hasParentEntry(Pair2 entry) {
    // True when computeNearestAncestorEntry found an ancestor box.
    return ((Pair2) entry.second).second != null;
  }

  @Override
  public final OrientedBox getBounds() {
    // Returns the live box, not a copy, so changes made by a caller alter what the view draws.
    return this.boundingBox;
  }

  @Override
  public final Furniture2 getPart() {
    // The root parent, even when the view was built for a sub-part.
    return rootObject;
  }
}
