/*
 * A scene object whose behaviour comes from components looked up by type id: a 3D representation
 * under the stencil key, an intersection component, a post-process effect, a selection component
 * and a highlight attachment. Most methods first check that the component they need exists, and
 * otherwise do nothing or return a default such as true, null, an empty box or NONE. Visibility
 * and room status decide registration in Referencer: construction and show register non-rooms,
 * while hide, remove and setAsRoom(true) unregister. backupMaterials must run before
 * restoreDefaultMaterials, which searches the list the backup fills. The sequence methods at the
 * end hand iteration, filtering, mapping and folding over this object to shared helpers.
 */
package com.talrerel.quadenix.visualization.gdxengine.basics3d.model;

import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.manip.TrackballDispatchKind;
import com.talrerel.quadenix.visualization.gdxengine.interfaces.Model3D;

import app.geometry.ConvexHull;
import app.geometry.OrientedBox;
import app.geometry.ShapeGroup;

import app.iterable.FilterableIterable;
import app.iterable.IterableOps;
import app.iterable.ListenerFactoryAdapter;
import app.iterable.Mappable;
import app.iterable.MappedIterable;
import app.iterable.PredicateFilteredIterable;
import app.iterable.Reducible;
import app.iterable.Reductions;
import app.iterable.Sequence;

import app.math.vector.Vector32;
import math.Matrix42;
import app.math.quaternion.Quaternion2;
import app.math.vector.Vector22;

import app.asset2.AssetKey;
import app.asset2.AssetSpec;

import app.geometry2.Ray2;

import app.render3d.EnvironmentProgram;
import app.render3d.Representation3D;

import app.selection4.HighlightRenderer;

import app.selection5.SelectionComponent;
import app.selection5.SelectionConfig;
import app.selection5.SelectionSystem;

import render.effect.Effect;
import render.effect.PostProcessEffect;

import intersection.IntersectionComponent;
import intersection.IntersectionFeature;
import intersection.IntersectionUtils;

import app.furniture.link.FurnitureFunction;

import scene.node.Node2;

import collection.InnerArray;

import ecs.Component2;
import ecs.Engine;
import ecs.Entity;
import ecs.EngineRegistry;

import app.util.ApiMapping;

import java.util.Comparator;
import java.util.Objects;

public class SimpleObj extends BasicObj {
  /**
   * Kept apart from the highlight attachment so enable and disable touch it only on a real change;
   * it is set even when no representation exists.
   */
  private boolean isCropped;

  /**
   * Copies from the source through the base class, turns cropping back on if the source had it,
   * registers unless a room, and joins a ComposedObj source as its child.
   */
  public SimpleObj(final BasicObj source) {
    super(source);
    // A null source is allowed; instanceof below is false for null as well.
    if (source != null && source.isCropped()) {
      enableCropEffect();
    }
    addToReferencer();
    if (source instanceof ComposedObj) {
      ((ComposedObj) source).addChild(this);
    }
  }

  /**
   * Rooms are never registered; called from the constructor, show and setAsRoom(false).
   */
  private void addToReferencer() {
    if (!this.isARoom()) {
      Referencer.set(this);
    }
  }

  /**
   * Needs the representation; requireComponent may build the highlight attachment on demand. When
   * enabled, the shader key is set to the selection pass and the component is added to its
   * parent's selected set.
   */
  @Override
  public void addCropMask(final boolean enabled) {
    if (this.hasComponent(EnvironmentProgram.stencilKey)) {
      final HighlightRenderer.HighlightAttachment renderingComponent =
          this.requireComponent(HighlightRenderer.selectionTypeId);
      renderingComponent.deactivate();
      if (enabled) {
        renderingComponent.component.sceneShaderKey.assign(HighlightRenderer.selectionPassId, 0);
        HighlightRenderer.selectedOf(renderingComponent.parent).add(renderingComponent.component);
      } else {
        renderingComponent.deactivate();
      }
    }
  }

  @Override
  public boolean applyShade(AssetSpec asset) {
    if (hasComponent(EnvironmentProgram.stencilKey)) {
      final Representation3D representation3D =
          this.getComponent(EnvironmentProgram.stencilKey);
      return representation3D.applyAsset(asset, representation3D.getAssetsFiltered());
    } else {
      return true;
    }
  }

  @Override
  public void backupMaterials() {
    if (this.hasComponent(EnvironmentProgram.stencilKey)) {
      final Representation3D representation3D =
          this.getComponent(EnvironmentProgram.stencilKey);
      // Cleared first so repeated backups do not pile up. Each BOUNDS container adds its
      // material, and restoreDefaultMaterials later matches against these.
      representation3D.listeners.clear();
      for (final Node2.Container materialContainer :
          (Iterable<Node2.Container>) representation3D.scene.getContainer().filter(FurnitureFunction.BOUNDS)) {
        representation3D.listeners.add(materialContainer.getParent());
      }
    }
  }

  /**
   * Offsets the model so the centre of its local bounds sits at the origin on two axes, leaving
   * the third axis where it is. For example a centre of (2, 1, 3) on the floor zeroes y and gives
   * (-2, 0, -3); for wall orientation z is zeroed instead, giving (-2, -1, 0).
   */
  public void centerInstanceToPos(final Model3D.Orientation orientation) {
    final IntersectionComponent intersectionComponent =
        this.getComponent(IntersectionFeature.TYPE_ID);
    if (intersectionComponent != null) {
      final OrientedBox bounds = intersectionComponent.copyLocalBounds();
      final Vector32 centerVec = bounds.getCenter();
      if (orientation == Model3D.Orientation.wall) {
        centerVec.z = 0;
      } else {
        centerVec.y = 0;
      }
      centerVec.scale(-1);
      intersectionComponent.sceneNode.getContainer().setStyle(centerVec);
      // Bounds are rebuilt after the offset is written so they are derived from the new position.
      intersectionComponent.rebuildBounds();
    }
  }

  @Override
  public void deselect(final SelectionConfig.SelectionGroup group) {
    if (this.hasComponent(EnvironmentProgram.stencilKey)) {
      final SelectionComponent selectionComponent =
          this.requireComponent(SelectionSystem.SELECTION_STENCIL_KEY);
      final SelectionComponent.SelectionState sel = selectionComponent.states.get(group);
      // A selected state goes from the system's selected set back to its enabled set, the latter
      // only while the component is enabled; arguments are cleared whether or not it was selected.
      if (sel.selected) {
        if (selectionComponent.enabled) {
          ((SelectionSystem) selectionComponent.parent)
              .enabledStates.get(group)
              .add(sel);
        }
        ((SelectionSystem) selectionComponent.parent)
            .selectedStates.get(group)
            .remove(sel);
        sel.selected = false;
      }
      sel.arguments.clear();
    }
  }

  @Override
  public final void disableCropEffect() {
    // The flag guard makes repeated disable calls do nothing; the flag is cleared even without a
    // representation.
    if (this.isCropped && this.hasComponent(EnvironmentProgram.stencilKey)) {
      ((HighlightRenderer.HighlightAttachment) this.requireComponent(HighlightRenderer.selectionTypeId))
          .deactivate();
    }
    this.isCropped = false;
  }

  @Override
  public final void enableCropEffect() {
    // Activation happens only on a false-to-true change, and the flag is set even without a
    // representation, so the constructor can record crop state for a copy.
    if (!this.isCropped && this.hasComponent(EnvironmentProgram.stencilKey)) {
      ((HighlightRenderer.HighlightAttachment) this.requireComponent(HighlightRenderer.selectionTypeId))
          .activate();
    }
    this.isCropped = true;
  }

  @Override
  public Effect.EffectDefault get2DPick(final Vector22 screen) {
    Effect.EffectDefault result = Effect.EffectDefault.DEFAULT;
    final Effect postProcessEffect =
        this.getComponent(PostProcessEffect.typeId);
    if (postProcessEffect != null && postProcessEffect.isEnabled()) {
      final Effect.EffectDefault pick = postProcessEffect.createEffect(screen.x, screen.y);
      if (pick.isValid()) {
        result = pick;
      }
    }
    return result;
  }

  /**
   * Returns null without a representation, so callers must check.
   */
  public Node2 getModelInstance() {
    if (hasComponent(EnvironmentProgram.stencilKey)) {
      final Representation3D representation3D =
          this.getComponent(EnvironmentProgram.stencilKey);
      return representation3D.scene;
    }
    return null;
  }

  @Override
  public OrientedBox getObjectBoundingBox() {
    final IntersectionComponent intersectionComponent =
        this.getComponent(IntersectionFeature.TYPE_ID);
    return (intersectionComponent != null) ? intersectionComponent.copyLocalBounds() : new OrientedBox();
  }

  /**
   * Returns the component's worldBounds field itself, not a new box, so changes by the caller
   * reach the component; without a component a fresh empty box is returned.
   */
  @Override
  public OrientedBox getWorldBoundingBox() {
    final IntersectionComponent intersectionComponent =
        this.getComponent(IntersectionFeature.TYPE_ID);
    return (intersectionComponent != null)
        ? intersectionComponent.worldBounds
        : new OrientedBox();
  }

  @Override
  public ConvexHull getWorldHull() {
    final ConvexHull result = new ConvexHull();
    final IntersectionComponent intersectionComponent =
        this.getComponent(IntersectionFeature.TYPE_ID);
    if (intersectionComponent != null) {
      // The local hull of the model is built once and cached on the component.
      if (intersectionComponent.pickRay == null) {
        intersectionComponent.pickRay =
            (ConvexHull) intersectionComponent.sceneNode.getContainer()
                .filter(FurnitureFunction.ORIGIN)
                .filter(TrackballDispatchKind.KIND_27)
                .reduce(FurnitureFunction.ANCHOR, new ConvexHull());
      }
      // The local hull is built once from the container and cached on the component.
      final ConvexHull rayHull = (ConvexHull) Objects.requireNonNull(intersectionComponent.pickRay);
      // The work happens on a new hull filled from the cached one rather than on the cache itself.
      final ConvexHull zeroedRayHull = new ConvexHull();
      zeroedRayHull.include(rayHull);
      final Matrix42 transformMatrix = intersectionComponent.sceneNode.getTransform();
      final Quaternion2 objectRotationQuaternion = new Quaternion2();
      transformMatrix.extractRotation(objectRotationQuaternion, true);
      zeroedRayHull.orientation.applyRotation(objectRotationQuaternion);
      // vecPrev is base minus offset, the pivot subtracted before transforming; vecPrevBase is
      // that pivot rotated, added back afterwards.
      final Vector32 vecPrev = new Vector32(zeroedRayHull.base);
      vecPrev.subtractVec(zeroedRayHull.offset);
      final Vector32 vecPrevBase = new Vector32(vecPrev);
      vecPrevBase.mulByMatrix4(objectRotationQuaternion);
      final Matrix42 rayTransformMatrix =
          new Matrix42(
              objectRotationQuaternion,
              transformMatrix.transformPoint(new Vector32(0, 0, 0)),
              transformMatrix.transformDirection(new Vector32(0, 0, 0)));
      zeroedRayHull.base.subtractVec(vecPrev);
      zeroedRayHull.base.mulMat(rayTransformMatrix);
      zeroedRayHull.base.add(vecPrevBase);
      for (final Vector32 element : zeroedRayHull.points) {
        element.subtractVec(vecPrev);
        element.mulMat(transformMatrix);
        element.add(vecPrevBase);
      }
      final Vector32 objectPosition = getPosition();
      // The offset is replaced by the object's position rather than transformed.
      zeroedRayHull.offset.cpy(objectPosition);

      if (zeroedRayHull.hasPoints()) {
        result.include(zeroedRayHull);
      }
    }

    return result;
  }

  @Override
  public ShapeGroup getWorldObbShape() {
    final IntersectionComponent intersectionComponent =
        this.getComponent(IntersectionFeature.TYPE_ID);
    // Returns the component's worldCache itself, or a new empty group without a component.
    return (intersectionComponent != null) ? intersectionComponent.worldCache : new ShapeGroup();
  }

  public InnerArray<String> getZoneIds() {
    // Filtered asset ids whose lowercased text contains "shadow" are dropped, so "Floor_Shadow" is
    // left out; the list is empty without a representation.
    final InnerArray<String> zones = new InnerArray<>();
    if (hasComponent(EnvironmentProgram.stencilKey)) {
      final Representation3D representation =
          this.getComponent(EnvironmentProgram.stencilKey);
      for (final String associatedAssetId : representation.getAssetsFiltered()) {
        if (!associatedAssetId.toLowerCase().contains("shadow")) {
          zones.add(associatedAssetId);
        }
      }
    }
    return zones;
  }

  @Override
  public void hide() {
    if (hasComponent(EnvironmentProgram.stencilKey)) {
      ((Representation3D) this.getComponent(EnvironmentProgram.stencilKey))
          .enabled = false;
    }
    if (hasComponent(PostProcessEffect.typeId)) {
      ((Effect) this.getComponent(PostProcessEffect.typeId))
          .enabled = false;
    }
    Referencer.unset(this);
    super.hide();
  }

  @Override
  public IntersectionUtils.IntersectionResult intersect(final Ray2 ray) {
    final IntersectionComponent intersectionComponent =
        this.getComponent(IntersectionFeature.TYPE_ID);

    if (intersectionComponent != null) {
      final IntersectionComponent.IntersectionMode intersectionMode =
          intersectionComponent.mode;
      final Ray2.HitDistance iires =
          intersectionComponent.worldBounds.rayIntersect(ray);
      IntersectionUtils.IntersectionResult result;
      if (iires.isValid()) {
        switch (intersectionMode) {
          case GLOBALBOUNDINGBOX_INTERSECTION:
            result = new IntersectionUtils.IntersectionResult(iires.value, "");
            break;
          case TRIANGLE_INTERSECTION:
            // The ray is moved into the model's local space before testing.
            final Node2 scene = intersectionComponent.sceneNode;
            final Ray2 localRay = new Ray2(ray.origin, ray.direction);
            final Matrix42 sceneTransform =
                new Matrix42(scene.getTransform());
            sceneTransform.invert();
            localRay.origin.mulMat(sceneTransform);
            final Vector32 rayDir = localRay.direction;
            // Clearing the translation leaves only rotation and scale for the direction, and
            // renormalising keeps local hit values as distances along a unit ray.
            sceneTransform.setTranslation(0, 0, 0);
            rayDir.mulMat(sceneTransform);
            rayDir.nor();
            final IntersectionUtils.IntersectionResult localres =
                IntersectionUtils.findClosestHit(localRay, scene.getContainer());
            // The hit point returns to world space so the distance is in world units, not the
            // model's local scale.
            final Vector32 cpt = localRay.pointAt(localres.value);
            cpt.mulMat(scene.getTransform());
            result =
                new IntersectionUtils.IntersectionResult(
                    ray.distanceTo(cpt), localres.nodeId);
            if (!result.isValid()) {
              result = IntersectionUtils.IntersectionResult.NONE;
            }
            break;
          // Same steps as the triangle case, but the first hit found is used instead of the
          // closest.
          default:
            final Node2 scene1 = intersectionComponent.sceneNode;
            final Ray2 localRay2 = new Ray2(ray.origin, ray.direction);
            final Matrix42 sceneTransform2 =
                new Matrix42(scene1.getTransform());
            sceneTransform2.invert();
            localRay2.origin.mulMat(sceneTransform2);
            final Vector32 rayDir2 = localRay2.direction;
            sceneTransform2.setTranslation(0, 0, 0);
            rayDir2.mulMat(sceneTransform2);
            rayDir2.nor();
            final IntersectionUtils.IntersectionResult localres2 =
                IntersectionUtils.findFirstHit(localRay2, scene1.getContainer());
            final Vector32 cpt2 = localRay2.pointAt(localres2.value);
            cpt2.mulMat(scene1.getTransform());
            result =
                new IntersectionUtils.IntersectionResult(
                    ray.distanceTo(cpt2), localres2.nodeId);
            if (!result.isValid()) {
              result = IntersectionUtils.IntersectionResult.NONE;
            }
            break;
        }
      } else {
        result = IntersectionUtils.IntersectionResult.NONE;
      }

      if (result.isValid()) {
        return result;
      }
    }
    return IntersectionUtils.IntersectionResult.NONE;
  }

  @Override
  public Object reduce(final Reducible.Reducer reducer) {
    return Reductions.reduceOrNull(this, reducer);
  }

  @Override
  public void remove() {
    if (getParent() instanceof ComposedObj) {
      ((ComposedObj) getParent()).removeChild(this);
    }
    EngineRegistry.removeAllComponents(this);
    Referencer.unset(this);
    unRefBody();
  }

  @Override
  public <ComponentType extends Component2> ComponentType requireComponent(int typeId) {
    Component2 component = getComponent(typeId);
    if (component == null) {
      EngineRegistry.buildEntity(this, new Engine.EngineKey(typeId));
      component = this.getComponent(typeId);
      if (component == null) {
        throw new Entity.EntityException.MissingComponentException(typeId);
      }
    }

    return (ComponentType) component;
  }

  @Override
  public boolean restoreDefaultMaterials() {
    if (this.hasComponent(EnvironmentProgram.stencilKey)) {
      final Representation3D representation3D =
          this.getComponent(EnvironmentProgram.stencilKey);
      for (final Node2.Container materialContainer :
          (Iterable<Node2.Container>) representation3D.scene.getContainer().filter(TrackballDispatchKind.KIND_25)) {
        // Each restorable container gets back the backed-up material with its current parent's id,
        // searched among the entries collected by backupMaterials.
        materialContainer.setParent(
            (Node2.Element2)
                IterableOps.firstMatch(
                    backup -> Representation3D.hasSameId(materialContainer, backup),
                    representation3D.listeners));
      }
    }
    return true;
  }

  @Override
  public void select(final SelectionConfig.SelectionGroup group, final String... arguments) {
    if (this.hasComponent(EnvironmentProgram.stencilKey)) {
      ((SelectionComponent) this.requireComponent(SelectionSystem.SELECTION_STENCIL_KEY))
          .select(group, arguments);
    }
  }

  @Override
  public void setAsRoom(final boolean isRoom) {
    super.setAsRoom(isRoom);
    if (isRoom) {
      Referencer.unset(this);
    } else {
      if (isVisible) {
        addToReferencer();
      }
    }
    final SelectionComponent selectionComponent =
        this.getComponent(SelectionSystem.SELECTION_STENCIL_KEY);
    if (selectionComponent != null) {
      selectionComponent.setEnabled(!isARoom());
    }
  }

  @Override
  public void setPrecision(final IntersectionComponent.IntersectionMode intersectionMode) {
    if (this.hasComponent(IntersectionFeature.TYPE_ID)) {
      ((IntersectionComponent) this.getComponent(IntersectionFeature.TYPE_ID))
          .mode = intersectionMode;
    }
  }

  @Override
  public void setShadowHeight(final float offset) {
    if (this.hasComponent(EnvironmentProgram.stencilKey)) {
      final Representation3D representation3D =
          this.getComponent(EnvironmentProgram.stencilKey);
      representation3D.scene.update(offset);
    }
  }

  @Override
  public void show() {
    if (hasComponent(EnvironmentProgram.stencilKey)) {
      ((Representation3D) this.getComponent(EnvironmentProgram.stencilKey))
          .enabled = true;
    }
    if (hasComponent(PostProcessEffect.typeId)) {
      ((Effect) this.getComponent(PostProcessEffect.typeId))
          .enabled = true;
    }
    addToReferencer();
    super.show();
  }

  @Override
  public boolean applyShade(AssetKey asset, InnerArray<String> zones) {
    return hasComponent(EnvironmentProgram.stencilKey)
        ? ((Representation3D) getComponent(EnvironmentProgram.stencilKey))
            .applyAsset(asset, zones)
        : true;
  }

  @Override
  public boolean all(FilterableIterable.Predicate2 predicate) {
    return first(new ListenerFactoryAdapter(predicate)) == null;
  }

  @Override
  public boolean any(FilterableIterable.Predicate2 predicate) {
    return first(predicate) != null;
  }

  @Override
  public boolean contains(Object key) {
    return IterableOps.containsElement(this, key);
  }

  @Override
  public Sequence filter(FilterableIterable.Predicate2 predicate) {
    return new PredicateFilteredIterable(predicate, this);
  }

  @Override
  public Object first(FilterableIterable.Predicate2 predicate) {
    return IterableOps.firstMatch(predicate, this);
  }

  @Override
  public void forAll(Sequence.Action action) {
    ApiMapping.forEach(this, action);
  }

  @Override
  public OrientedBox getExternalModelBB() {
    return null;
  }

  @Override
  public final boolean isCropped() {
    return this.isCropped;
  }

  @Override
  public Sequence map(Mappable.Mapper mapper) {
    return new MappedIterable(this, mapper);
  }

  @Override
  public Object max(Comparator comparator) {
    return Reductions.max(this, comparator);
  }

  @Override
  public Object min(Comparator comparator) {
    return Reductions.min(this, comparator);
  }

  @Override
  public float reduce(Reducible.FloatFolder folder, float init) {
    return Reductions.foldFloat(this, folder, init);
  }

  @Override
  public int reduce(Reducible.Counter counter, int init) {
    return Reductions.sumInt(this, counter, init);
  }

  @Override
  public Object reduce(Reducible.Reducer reducer, Object init) {
    return Reductions.fold(this, reducer, init);
  }

  @Override
  public Sequence resolve() {
    return new InnerArray(this);
  }
}
