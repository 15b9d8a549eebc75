/*
 * Represents a piece of furniture as a composed 3D object that carries a tree of accessories
 * joined at anchors. The constructor reads a Model3D and builds a SceneNode with one child slot
 * per female anchor. It then loads anchors, descriptors, configuration points and info points from
 * the cached SceneData. attachAccessory resolves a host anchor, builds the accessory's transform
 * (mirrored when the anchor has a symmetry normal) and replaces any earlier occupant of that slot.
 * It can also lift the root so the new feet touch the floor, and then repositions the matching
 * ConfigPoint. Bounding boxes and collision shapes are folds over the SceneNode tree that skip
 * nodes with no simpleObj. Every node reads one ModelSettings, the root's, through
 * getPhysicsState.
 */
package app.scene4;

import app.furniture.link.AccessoryException;
import app.furniture.link.AccessoryNoSpaceException;
import app.furniture.link.FurnitureFunction;

import anchor.Anchor2;
import anchor.AnchorList;

import app.asset2.AssetKey;

import app.function.ScaleBoundsTask;

import app.cache.ResourceCache;
import app.cache.ResourceModule;

import collection.ModelSettingsFlags;
import app.scene.ObjectCollection;

import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.ComposedObj;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.Shadable;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.SimpleObj;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.manip.TrackballDispatchKind;
import com.talrerel.quadenix.visualization.gdxengine.interfaces.Model3D;

import collection.InnerArray;

import event.Publisher;

import exception.ContextException;

import app.geometry.OrientedBox;
import app.geometry.ShapeGroup;

import intersection.IntersectionComponent;
import app.geometry2.Ray2;
import intersection.IntersectionFeature;

import app.iterable.FilterableIterable;
import app.iterable.IterableOps;
import app.iterable.Mappable;
import app.iterable.MappedIterable;
import app.iterable.PredicateFilteredIterable;
import app.iterable.Reducible;
import app.iterable.Reductions;
import app.iterable.Sequence;

import app.configurator.ResolutionContext;

import material.MaterialUsage;

import math.Matrix42;

import app.model.PointOfInterest;
import app.model.TaggedNode;

import physics.PhysicMode;

import app.quadenix.scene.PairFunction;

import poi.ConfigPoint;
import poi.InfoPoint;

import zenterel.FibonacciSphere;

import app.flooring.ProductType;

import provider.AbstractJsonProvider;

import app.render3d.EnvironmentProgram;
import app.render3d.Representation3D;

import app.math.quaternion.Quaternion2;

import app.scalebar.ScaleBar;

import scene.SceneData;

import app.selection5.SelectionConfig;

import format.DateFormatter;

import app.manipulation.ToolbarConfig;

import app.scene.transform.TransformComponent;
import app.scene.transform.TransformEngine;

import app.scene6.SceneNode;
import app.scene6.ModelSettings;
import app.scene6.NodePath;
import app.scene6.NodeTree;

import app.math.vector.Vector32;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;

/**
 * A composed object whose accessories are tracked in treeNode, parallel to the composed-children
 * hierarchy. Geometry queries walk treeNode, and shading, attribute and selection calls walk the
 * direct composed children.
 */
public class Furniture2 extends ComposedObj {

   /**
    * The renderable this furniture wraps. Every bounding-box and selection helper checks it for
    * null and skips the node when it is absent, and remove() clears it.
    */
   public SimpleObj simpleObj;
   public int counter;
   /**
    * Child slots line up with the indices of anchors.femaleAnchors: slot i holds the accessory
    * attached at female anchor i. The slot count comes from the scene data, or is 0 when the model
    * has no secondary shape.
    */
   public final SceneNode treeNode;
   /**
    * Descriptors appended by initializeFromModel. findModelSpec and isValidModelSpec search them
    * by name, and when the list is empty initializeFromModel skips generating spec points.
    */
   public final InnerArray<Model3D.Descriptor> modelSpecs = new InnerArray<>();
   /**
    * Female anchors are the slots this furniture offers. Male anchors are the ones an accessory
    * presents when it is attached to another piece. initializeFromModel refills both lists.
    */
   public final AnchorList anchors = new AnchorList();
   /**
    * Taken from model3D.startTime. It appears in the object name and is the key that findNodeById,
    * findAccessoryById, matchesAccessoryName and containsFurniture compare.
    */
   public final long furnitureId;
   public final ProductType modelSettings;
   /**
    * Only the root's instance is ever read, because getPhysicsState always goes through
    * getRootParent, and a child built with a parent stores that parent root's instance.
    */
   public final ModelSettings physicsState;
   /**
    * Set only when the model has a scale, and false otherwise. intersectsNode ignores any node
    * whose flag is false.
    */
   public boolean hasBoundingBox;
   public final AbstractJsonProvider pool = new AbstractJsonProvider(5, null);
   /**
    * A corner-like point in the furniture's local frame, written only by updateOffset.
    */
   public final Vector32 basePosition = new Vector32(0.0F, 0.0F, 0.0F);
   /**
    * basePosition multiplied by a matrix. updateOffset recomputes it with getMatrix(), and
    * onTransformChanged recomputes it with the matrix it receives.
    */
   public final Vector32 transformedPosition = new Vector32(0.0F, 0.0F, 0.0F);
   /**
    * Copied from the scene data. Its head holds PointOfInterest entries that become InfoPoints,
    * and its tail holds TaggedNode entries that become ConfigPoints.
    */
   public final ResolutionContext layers = new ResolutionContext(3);

   /**
    * furniture2 is the parent handed to ComposedObj, and a null parent makes this a root. The
    * subscription, the precision mode, hasBoundingBox and the anchor tree are all set up here,
    * before the physic mode.
    */
   public Furniture2(Furniture2 furniture2, Model3D model3D) {
      super(furniture2);
      this.furnitureId = model3D.startTime;
      this.modelSettings = model3D.renderMode;
      // A child reuses the state its parent resolves from the root, so one tree shares a single
      // ModelSettings. Only a root builds a new one from the model.
      this.physicsState = furniture2 != null ? furniture2.getPhysicsState() : new ModelSettings(model3D);
      // For example, label "chair" with startTime 42 gives the name "chair_42".
      this.setName(model3D.label + "_" + this.furnitureId);
      ((TransformComponent)this.getComponent(TransformEngine.componentId)).subscribe(new UpdateDispatcher(this, 2));
      // Dirty models and primary shapes whose name ends in "bm3" are hit-tested against the global
      // bounding box, not with the component's default precision.
      if (model3D.dirty || model3D.primaryShape.name.endsWith("bm3")) {
         this.setPrecision(IntersectionComponent.IntersectionMode.GLOBALBOUNDINGBOX_INTERSECTION);
      }

      if (model3D.scale != null) {
         Vector32 scale = model3D.scale;
         Vector32 vector32 = new Vector32(scale.x, scale.y, scale.z);
         // The flag needs the shared state to be visible and at least one positive scale
         // component. A scale of (0, 0, 0) gives false, and (0, 1, 0) gives true when visible.
         boolean bl = this.physicsState.visible && (vector32.x > 0.0 || vector32.y > 0.0 || vector32.z > 0.0);
         this.hasBoundingBox = bl;
      }

      if (model3D.secondaryShape != null) {
         // The SceneData is fetched from the resource cache and keyed by the secondary shape. Its
         // female anchor count sets how many child slots treeNode gets.
         SceneData sceneData = ((ResourceCache)this.getComponent(ResourceModule.TYPE_ID)).get(SceneData.class, model3D.secondaryShape);
         // treeNode has to be assigned before initializeFromModel runs, because that method calls
         // getObjectBoundingBox, which folds over treeNode.
         this.treeNode = new SceneNode(this, sceneData.anchors.femaleAnchors.size);
         this.initializeFromModel(sceneData, model3D.descriptors);
      } else {
         this.treeNode = new SceneNode(this, 0);
      }

      // Only a root sets the physic mode, and that also writes the shared physicsState.tag, so
      // children inherit the root's mode.
      if (this.getParent() == null) {
         this.setPhysicMode(model3D.physicType);
      }

   }

   /**
    * Filters the node's furniture children with IS_VISIBLE_ROOM, maps them with WORLD_BOUNDS and
    * reduces them with HAS_COLOR_ALPHA from an empty box. getExternalModelBB folds these per-node
    * boxes.
    */
   private static OrientedBox childrenBoundingBox(SceneNode node) {
      return (OrientedBox) node.context.getComposedChildren().filter(ObjectRule.IS_VISIBLE_ROOM).map(ModelFunctions.WORLD_BOUNDS).reduce(ObjectRule.HAS_COLOR_ALPHA, new OrientedBox());
   }

   /**
    * Filter for getWorldBoundingBoxes: only nodes that carry a renderable get an entry.
    */
   private static boolean hasSimpleObjForRoom(SceneNode node) {
      return node.context.simpleObj != null;
   }

   /**
    * Used by findNodeById to stop at the first node whose furniture carries the requested id.
    */
   private static boolean isNodeWithId(long l, SceneNode node) {
      return node.context.furnitureId == l;
   }

   /**
    * Filter for getObjectBoundingBox, so extendWithObjectBox never reads a missing simpleObj.
    */
   private static boolean hasSimpleObjForBox(SceneNode node) {
      return node.context.simpleObj != null;
   }

   /**
    * Reducer step for getObjectBoundingBox, which merges the node's object-space box into the
    * accumulated box.
    */
   private static OrientedBox extendWithObjectBox(OrientedBox orientedBox, SceneNode node) {
      return orientedBox.unionWith(node.context.simpleObj.getObjectBoundingBox());
   }

   /**
    * Filter for getWorldBoundingBox, paired with extendWithWorldBox.
    */
   private static boolean hasSimpleObjForWorld(SceneNode node) {
      return node.context.simpleObj != null;
   }

   /**
    * Reducer step for getWorldBoundingBox, which merges the node's world-space box.
    */
   private static OrientedBox extendWithWorldBox(OrientedBox orientedBox, SceneNode node) {
      return orientedBox.unionWith(node.context.simpleObj.getWorldBoundingBox());
   }

   /**
    * Filter for ACCESSORY_BOX_COLLISION. Besides a renderable it needs the root's shared state to
    * be visible, so a hidden tree contributes an empty group.
    */
   private static boolean hasVisibleSimpleObj(Furniture2 furniture2) {
      return furniture2.simpleObj != null && furniture2.getPhysicsState().visible;
   }

   /**
    * Used for MODULE_BOX_COLLISION. It maps each path node to its furniture, keeps those with a
    * renderable, and folds their world boxes with UNION_BOUNDS from an empty box. A path with no
    * renderables yields that empty box.
    */
   private static OrientedBox collectBoundingBox(NodePath nodePath) {
      Mappable.Mapper toChild = node -> ((SceneNode) node).context;
      Objects.requireNonNull(nodePath);
      MappedIterable mappedIterable = new MappedIterable(nodePath, toChild);
      FilterableIterable.Predicate2 isChild = furniture -> hasSimpleObj((Furniture2) furniture);
      PredicateFilteredIterable filtered = new PredicateFilteredIterable(isChild, mappedIterable);
      Mappable.Mapper toBox = furniture -> worldBoxOf((Furniture2) furniture);
      return (OrientedBox)Reductions.fold(new MappedIterable(filtered, toBox), ModelFunctions.UNION_BOUNDS, new OrientedBox());
   }

   /**
    * Used for ACCESSORY_BOX_COLLISION. It is the same pipeline as collectBoundingBox, but it keeps
    * only visible renderables and merges their world OBB shapes with MERGE_BOUNDS.
    */
   private static ShapeGroup collectObbShape(NodePath nodePath) {
      Mappable.Mapper toChild = node -> ((SceneNode) node).context;
      Objects.requireNonNull(nodePath);
      MappedIterable mappedIterable = new MappedIterable(nodePath, toChild);
      FilterableIterable.Predicate2 hasRoom = furniture -> hasVisibleSimpleObj((Furniture2) furniture);
      PredicateFilteredIterable predicateFilteredIterable = new PredicateFilteredIterable(hasRoom, mappedIterable);
      Mappable.Mapper rule = furniture -> worldObbOf((Furniture2) furniture);
      return (ShapeGroup)Reductions.fold(new MappedIterable(predicateFilteredIterable, rule), ModelFunctions.MERGE_BOUNDS, new ShapeGroup());
   }

   /**
    * Used for MESH_BOX_COLLISION. It keeps every node with a renderable, whatever the visibility,
    * and merges OBB shapes with MERGE_BOUNDS_ALT.
    */
   private static ShapeGroup collectObbShapeForPhysics(NodePath nodePath) {
      Mappable.Mapper toChild = node -> ((SceneNode) node).context;
      Objects.requireNonNull(nodePath);
      MappedIterable mappedIterable = new MappedIterable(nodePath, toChild);
      FilterableIterable.Predicate2 isValid = furniture -> hasSimpleObjForObb((Furniture2) furniture);
      PredicateFilteredIterable filtered = new PredicateFilteredIterable(isValid, mappedIterable);
      Mappable.Mapper toShape = furniture -> worldObbOf((Furniture2) furniture);
      return (ShapeGroup)Reductions.fold(new MappedIterable(filtered, toShape), ModelFunctions.MERGE_BOUNDS_ALT, new ShapeGroup());
   }

   /**
    * True only for a different Furniture2 whose renderable's representation asset carries the name
    * s. The accessory itself is excluded so that it never matches its own asset during foot
    * adjustment.
    */
   private static boolean isSameNamedFurniture(Furniture2 furniture2, String s, BasicObj basicObj) {
      if (basicObj instanceof Furniture2 && basicObj != furniture2) {
         return ((Representation3D)((Furniture2)basicObj).simpleObj.getComponent(EnvironmentProgram.stencilKey)).getAsset().name.equals(s);
      } else {
         return false;
      }
   }

   private static boolean isAccessoryNode(SceneNode node) {
      return node.context instanceof Model3DObj;
   }

   /**
    * A parent id of -1 acts as a wildcard. Otherwise the node's parent furnitureId must equal l.
    * The model id always has to equal s.
    */
   private static boolean matchesAccessoryName(long l, String s, SceneNode node) {
      return (l == -1L || l == node.context.getParent().furnitureId) && ((Model3DObj)node.context).modelId.equals(s);
   }

   /**
    * Selects the ConfigPoint whose tag list names this accessory's modelId.
    */
   private static boolean isInTagList(Model3DObj model3DObj, ConfigPoint configPoint) {
      return configPoint.data.tags.contains(model3DObj.modelId);
   }

   /**
    * The node's own tree node is skipped. Another node counts only when it has hasBoundingBox set
    * and its world box makes a valid contact box with the given box.
    */
   private boolean intersectsNode(OrientedBox orientedBox, SceneNode node) {
      if (node != this.treeNode) {
         Furniture2 furniture2 = node.context;
         if (furniture2.hasBoundingBox && furniture2.simpleObj.getWorldBoundingBox().contactBox(orientedBox).isValid()) {
            return true;
         }
      }

      return false;
   }

   /**
    * A config point counts as not flat unless it is enabled and has exactly one tag. Two tags, or
    * a disabled point, give true.
    */
   private static boolean isNotFlatZone(ConfigPoint configPoint) {
      TaggedNode data = configPoint.data;
      return !data.enabled || data.tags.size != 1;
   }

   /**
    * Returns the first descriptor that StringMatchPredicate accepts in mode 0, or whatever
    * firstMatch returns when none does.
    */
   private Model3D.Descriptor findModelSpec(String string) {
      InnerArray<Model3D.Descriptor> specs = this.modelSpecs;
      return (Model3D.Descriptor)IterableOps.firstMatch(new StringMatchPredicate(string, 0), specs);
   }

   /**
    * A null or non-editable descriptor is rejected. An editable one passes only when the inherited
    * any() finds nothing matching its name in mode 1.
    */
   private boolean isValidModelSpec(Model3D.Descriptor descriptor) {
      if (descriptor != null && descriptor.editable) {
         String name = descriptor.name;
         return !any(new StringMatchPredicate(name, 1));
      } else {
         return false;
      }
   }

   /**
    * True only for a ConfigPoint with exactly one tag equal to string. A second tag, or any other
    * object type, gives false.
    */
   private static boolean hasSingleTag(String string, BasicObj basicObj) {
      if (basicObj instanceof ConfigPoint) {
         InnerArray properties = ((ConfigPoint)basicObj).data.tags;
         if (properties.size == 1 && ((String)properties.get(0)).equals(string)) {
            return true;
         }
      }

      return false;
   }

   /**
    * Attaches model3DObj to one of this furniture's female anchors and places it there. Any
    * accessory that previously held that slot is reported in map under this root. The method
    * always returns true when it completes. It throws AccessoryException when no anchor can be
    * resolved or the resolved anchor is not in the list.
    */
   public final boolean attachAccessory(Model3DObj model3DObj, Map<Furniture2, InnerArray<Model3DObj>> map, boolean applyTransform, Model3D.Pose2 pose) throws AccessoryException, AccessoryNoSpaceException {
      String modelId = model3DObj.modelId;
      Anchor2 parentAnchor;
      // With no model id, the anchor is chosen by shared locations between the accessory's male
      // anchors and this furniture's female anchors.
      if (modelId == null || modelId.isEmpty()) {
         InnerArray attachAnchors = model3DObj.anchors.maleAnchors;
         Objects.requireNonNull(attachAnchors);
         int index = 0;
         parentAnchor = null;

         while (index < attachAnchors.size) {
            if (index >= attachAnchors.size) {
               throw new NoSuchElementException("[InnerArrayIterator] : Out of bound next operation.");
            }

            // Male anchors are tried in order until one resolves to a host.
            Anchor2 candidate = (Anchor2)attachAnchors.elements[index];
            index++;
            Iterable hostAnchors = this.anchors.femaleAnchors;
            Objects.requireNonNull(hostAnchors);
            Iterator iterator = hostAnchors.iterator();
            // Counts how many female anchors share at least one location with this candidate.
            float matches = 0.0F;

            while (iterator.hasNext()) {
               Object host = iterator.next();
               if (!hasMatchingAnchor(candidate, (Anchor2)host)) {
                  continue;
               }

               matches = countMatch(matches, (Anchor2)host);
            }

            // A candidate is used only when it matches at most one host. For example, a male
            // anchor sharing a location with two female anchors counts 2 and is skipped as
            // ambiguous. A count of 0 passes this test but finds no host, so the loop moves on.
            if (matches <= 1.0F) {
               Iterator hostIterator = hostAnchors.iterator();
               while (parentAnchor == null && hostIterator.hasNext()) {
                  Anchor2 host = (Anchor2)hostIterator.next();
                  if (hasMatchingAnchor(candidate, host)) {
                     parentAnchor = host;
                  }
               }

               // The first resolved host ends the search across the remaining male anchors.
               if (parentAnchor != null) {
                  break;
               }
            }
         }
      } else {
         InnerArray hostAnchors = this.anchors.femaleAnchors;
         // With a model id, the host is the first female anchor that StringMatchPredicate accepts
         // in mode 10.
         parentAnchor = (Anchor2)IterableOps.firstMatch(new StringMatchPredicate(modelId, 10), hostAnchors);
      }

      if (parentAnchor == null) {
         throw new AccessoryException(model3DObj, this, "Accessory parent not found");
      }

      // The slot index is the anchor's position in femaleAnchors, which is the same index used for
      // treeNode.children below.
      int parentIndex = this.anchors.femaleAnchors.indexOf(parentAnchor);
      if (parentIndex <= -1) {
         throw new AccessoryException(model3DObj, this, "Accessory anchor not found : invalid index");
      }

      Matrix42 transform;
      // A non-zero symmetry vector means the accessory is mirrored. The result is T(p) ·
      // reflection · T(−p) · pose, so the reflection plane passes through the anchor position p,
      // and only then is the anchor's rotation and position applied.
      if (!parentAnchor.symmetry.isZero()) {
         transform = new Matrix42();
         Vector32 normal = parentAnchor.symmetry;
         float nx = normal.x;
         float ny = normal.y;
         float nz = normal.z;
         Vector32 position = (Vector32)parentAnchor.position;
         float px = position.x;
         float py = position.y;
         float pz = position.z;
         transform.identity();
         transform.translate(px, py, pz);
         // Unnormalized reflection across the plane of the anchor's mirror normal: |n|^2 * I - 2 * n * n^T
         Matrix42 mirror = Matrix42.TMP;
         float[] values = mirror.values;
         float nx2 = nx * nx;
         float ny2 = ny * ny;
         float nz2 = nz * nz;
         // The 3×3 block is symmetric, so row or column storage order does not change the result.
         // For n = (1, 0, 0) the diagonal is (−1, 1, 1) and every off-diagonal entry is 0, which
         // flips x. A non-unit n scales the whole block by |n|².
         values[0] = -nx2 + ny2 + nz2;
         float minusTwoY = ny * -2.0F;
         values[1] = minusTwoY * nx;
         values[2] = nz * -2.0F * nx;
         values[3] = 0.0F;
         float minusTwoX = nx * -2.0F;
         values[4] = ny * minusTwoX;
         values[5] = -ny2 + nx2 + nz2;
         float yz = values[6] = minusTwoY * nz;
         values[7] = 0.0F;
         values[8] = minusTwoX * nz;
         values[9] = yz;
         values[10] = -nz2 + nx2 + ny2;
         values[11] = 0.0F;
         values[12] = 0.0F;
         values[13] = 0.0F;
         values[14] = 0.0F;
         values[15] = 1.0F;
         transform.mul(mirror);
         transform.translate(-px, -py, -pz);
         transform.mul(new Matrix42((Quaternion2)parentAnchor.rotation, (Vector32)parentAnchor.position));
      } else {
         transform = new Matrix42((Quaternion2)parentAnchor.rotation, (Vector32)parentAnchor.position);
      }

      // The previous occupant has to be read before the slot is touched, because index parentIndex
      // is overwritten with the new accessory's node further down.
      SceneNode previousNode = this.treeNode.children.get(parentIndex);
      this.treeNode.addAccessoryAt(parentIndex);
      // When the slot was occupied, the old accessory's root is placed on its surface and the
      // removal is announced. If a map was supplied, every node of the old subtree is then
      // recorded under this root.
      if (previousNode != null) {
         Furniture2 previous = (Model3DObj)previousNode.context;
         int collectionState = ObjectCollection.componentId;
         ObjectCollection.placeOnSurface(previous.getRootParent());
         ((Publisher)ObjectCollection.decorRemovedEvent).publish(previous);
         if (map != null) {
            Furniture2 rootParent = this.getRootParent();
            if (!map.containsKey(rootParent)) {
               // A root's list is created the first time one of its slots is replaced. Later
               // replacements append to the same list.
               map.put(rootParent, new InnerArray<>());
            }

            InnerArray<Model3DObj> removed = map.get(rootParent);
            SceneNode.DepthFirstIterator subtree = new SceneNode.DepthFirstIterator(previousNode);

            while (subtree.hasNext()) {
               removed.add((Model3DObj)((SceneNode)subtree.next()).context);
            }
         }
      }

      // An explicit pose takes precedence. The accessory rotates about the center of its shade
      // box, then receives the pose position. Without a pose, the anchor transform built above is
      // applied through the transform component.
      if (applyTransform) {
         if (pose != null) {
            Vector32 position = pose.position;
            Quaternion2 rotation = pose.rotation;
            model3DObj.rotateAround(new Quaternion2(rotation.x, rotation.y, rotation.z, rotation.w), model3DObj.computeShadeBoundingBox().getCenter());
            model3DObj.setPosition(position.x, position.y, position.z, true);
         } else {
            ((TransformComponent)model3DObj.getComponent(TransformEngine.componentId)).translate(transform);
         }
      }

      // Runs only while the global flag is set. Heights are compared in the root's unrotated
      // frame, and the root is then moved vertically by the floor offset.
      if (ModelSettingsFlags.footAdjustmentEnabled) {
         Furniture2 previous;
         if (previousNode != null) {
            previous = previousNode.context;
         } else {
            previous = null;
         }

         Furniture2 rootParent = this.getRootParent();
         boolean needFootAdjustments = model3DObj.modelSettings.needFootAdjustments;
         boolean previousNeedsFootAdjustments = previous != null && previous.modelSettings.needFootAdjustments;
         Sequence editables = this.getRootParent().filter(ObjectRule.IS_BASIC_EDITABLE);
         Quaternion2 rotation = rootParent.getRotation();
         Quaternion2 inverseRotation = new Quaternion2(rotation);
         // The conjugate of the root rotation undoes it, so each box rotated by it measures height
         // along the root's own up axis.
         inverseRotation.conjugate();
         float floorOffset;
         if (needFootAdjustments) {
            // When replacing, the new accessory's top is aligned with the old one's. For example,
            // tops of 0.9 and 0.7 pass y = −0.2. The floor offset becomes the new accessory's
            // bottom.
            if (previous != null) {
               OrientedBox accessoryBox = model3DObj.getExternalModelBB();
               accessoryBox.rotate(inverseRotation);
               float accessoryTop = accessoryBox.getMax().y;
               OrientedBox previousBox = previous.getExternalModelBB();
               previousBox.rotate(inverseRotation);
               model3DObj.setPosition(0.0F, -(accessoryTop - previousBox.getMax().y), 0.0F, true);
               OrientedBox movedBox = model3DObj.getExternalModelBB();
               movedBox.rotate(inverseRotation);
               floorOffset = movedBox.getMin().y;
            } else {
               String assetPath = ((Representation3D)model3DObj.simpleObj.getComponent(EnvironmentProgram.stencilKey)).getAsset().name;
               // Without a previous occupant, another editable with the same asset name serves as
               // the height reference.
               BasicObj sameNamed = (BasicObj)editables.first((FilterableIterable.Predicate2) obj -> isSameNamedFurniture(model3DObj, assetPath, (BasicObj) obj));
               if (sameNamed != null) {
                  float top = sameNamed.getWorldBoundingBox().getMax().y;
                  OrientedBox accessoryBox = model3DObj.getExternalModelBB();
                  accessoryBox.rotate(inverseRotation);
                  model3DObj.setPosition(0.0F, top - accessoryBox.getMax().y, 0.0F, true);
                  OrientedBox movedBox = model3DObj.getExternalModelBB();
                  movedBox.rotate(inverseRotation);
                  floorOffset = movedBox.getMin().y;
               } else {
                  // With no such reference, the accessory's top goes to the bottom of the root's
                  // box without the editables, and no floor offset is applied.
                  OrientedBox remainingBox = rootParent.getWorldBoundingBoxWithout(editables);
                  remainingBox.rotate(inverseRotation);
                  float bottom = remainingBox.getMin().y;
                  OrientedBox accessoryBox = model3DObj.getExternalModelBB();
                  accessoryBox.rotate(inverseRotation);
                  model3DObj.setPosition(0.0F, bottom - accessoryBox.getMax().y, 0.0F, true);
                  floorOffset = 0.0F;
               }
            }
         } else if (previousNeedsFootAdjustments) {
            // The new accessory needs no feet but the replaced one did, so the floor offset is the
            // bottom of the root's box without the editables.
            OrientedBox remainingBox = rootParent.getWorldBoundingBoxWithout(editables);
            remainingBox.rotate(inverseRotation);
            floorOffset = remainingBox.getMin().y;
         } else {
            floorOffset = 0.0F;
         }

         // Passes the negated offset as the root's y. For example, a floorOffset of −0.1 gives
         // 0.1.
         rootParent.setPosition(new Vector32(0.0F, -floorOffset, 0.0F), true);
         rootParent.setShadowHeight(0.0F);
      }

      SceneNode node = this.treeNode;
      SceneNode accessoryNode = model3DObj.treeNode;
      // The slot now holds the accessory's own tree node, so tree traversals from this node reach
      // the accessory's subtree.
      node.children.set(parentIndex, accessoryNode);
      InnerArray<ConfigPoint> placedObjects = this.getPlacedObjects();
      // Looks for the ConfigPoint among this furniture's direct children whose tags name the
      // accessory.
      ConfigPoint configPoint = IterableOps.firstMatch(point -> isInTagList(model3DObj, (ConfigPoint) point), placedObjects);
      if (configPoint != null) {
         InnerArray<String> tags = configPoint.data.tags;
         Iterable placedFiltered = this.getPlacedObjectsFiltered();
         ToolbarConfig.UiMode mode = this.physicsState.material.mode;
         // In this mode the point is bound to the accessory and switched to CONFIG. It is hidden
         // unless the toolbar mode is ALL_POI or the accessory's shade box is empty.
         if (DateFormatter.enabled) {
            configPoint.copiedFrom = model3DObj;
            if (mode != ToolbarConfig.UiMode.ALL_POI && !model3DObj.computeShadeBoundingBox().isEmpty()) {
               configPoint.visible = false;
            }

            configPoint.setMode(ConfigPoint.ConfigMode.CONFIG);
         } else {
            OrientedBox worldBoundingBox = model3DObj.getWorldBoundingBox();
            if (worldBoundingBox.isValid()) {
               Vector32 center = worldBoundingBox.getCenter();
               Vector32 extents = worldBoundingBox.getExtents();
               Vector32 axisX = worldBoundingBox.getAxisX();
               // The point sits at the box center, offset along the box X axis by half of
               // extents.x. For example, extents.x = 2 moves it 1 unit.
               axisX.scale(extents.x / 2.0F);
               center.add(axisX);
               configPoint.setPosition(center, false);
               Vector32 worldPosition = configPoint.getWorldPosition();
               Vector32 otherPosition = new Vector32(0.0F, 0.0F, 0.0F);

               // If another visible point, or a point parented to the accessory, lies within a
               // tenth of the extents in both x and y, this point shifts once along the box Y axis
               // by extents.x / 10, and the loop stops. With extents (2, 1, …) the thresholds are
               // 0.2 and 0.1 and the shift is 0.2. z is not compared.
               for (ConfigPoint other : (Iterable<ConfigPoint>)placedFiltered) {
                  otherPosition.cpy(other.getWorldPosition());
                  if (other != configPoint && (other.alpha > 0.001F || other.getParent() == model3DObj)
                        && Math.abs(worldPosition.x - otherPosition.x) < extents.x / 10.0F
                        && Math.abs(worldPosition.y - otherPosition.y) < extents.y / 10.0F) {
                     Vector32 axisY = worldBoundingBox.getAxisY();
                     axisY.scale(extents.x / 10.0F);
                     center.add(axisY);
                     configPoint.setPosition(center, false);
                     break;
                  }
               }

               configPoint.copiedFrom = model3DObj;
               configPoint.visible = false;
            } else {
               // When the accessory has no valid world box, the point is detached, returned to its
               // anchor position and set to ADD_ACCESSORY mode.
               configPoint.copiedFrom = null;
               configPoint.setPosition(configPoint.anchorPosition, false);
               configPoint.setMode(ConfigPoint.ConfigMode.ADD_ACCESSORY);
            }
         }

         if (tags.isEmpty()) {
            InnerArray<Model3D.Descriptor> specs = this.modelSpecs;
            ObjectRule rule = ObjectRule.PROJECTED_DELTA;
            Objects.requireNonNull(specs);
            if (IterableOps.noneMatch(specs, rule)) {
               configPoint.visible = false;
            }
         }

         // A tagged point without a shade anchor stays visible only when it has an external model
         // and at least one of that model's descriptors is visible.
         if (!tags.isEmpty() && !configPoint.hasShadeAnchor) {
            if (configPoint.hasExternalModel()) {
               InnerArray<Model3D.Descriptor> specs = configPoint.copiedFrom.modelSpecs;
               FilterableIterable.Predicate2 selectable = spec -> !isNotSelectable((Model3D.Descriptor) spec);
               Objects.requireNonNull(specs);
               if (IterableOps.noneMatch(specs, selectable)) {
                  configPoint.visible = false;
               }
            } else {
               configPoint.visible = false;
            }
         }
      }

      // An accessory host loses rotation once something is attached to it.
      if (this instanceof Model3DObj) {
         ((Model3DObj)this).disableRotation();
      }

      return true;
   }

   /**
    * Shadable children take the shade directly. Furniture2 children are recursed only when flag is
    * set, and always with true. Other children are skipped. The results are ANDed without
    * short-circuit, so one false still lets the rest be shaded. No children gives true. Asset
    * failures are rethrown as FurnitureShadeException.
    */
   public final boolean applyShadeToChildren(AssetKey assetKey, InnerArray<String> innerArray, boolean flag) {
      try {
         Iterator<BasicObj> iterator = this.getComposedChildren().iterator();
         boolean applied = true;

         while (iterator.hasNext()) {
            BasicObj basicObj = iterator.next();
            boolean applyShade;
            if (basicObj instanceof Shadable) {
               applyShade = basicObj.applyShade(assetKey, innerArray);
            } else {
               if (!flag || !(basicObj instanceof Furniture2)) {
                  continue;
               }

               applyShade = ((Furniture2)basicObj).applyShadeToChildren(assetKey, innerArray, true);
            }

            applied &= applyShade;
         }

         return applied;
      } catch (Representation3D.RepresentationException.AssetApplyException exception) {
         throw new FurnitureException.FurnitureShadeException(assetKey, this, exception);
      }
   }

   /**
    * Builds basePosition from the shade box of the shadable children. Each axis is scaled by half
    * of a different extent. With identity axes and extents (2, 4, 6) the point is center + (−3, 1,
    * 2). An invalid box leaves both positions unchanged.
    */
   public final void updateOffset() {
      OrientedBox box = this.computeShadeBoundingBox();
      if (box.isValid()) {
         Vector32 offset = box.getCenter();
         Vector32 axis = box.getAxisZ();
         Vector32 step = new Vector32(axis);
         step.scale(box.getExtents().y / 2.0F);
         offset.add(step.x, step.y, step.z);
         axis = box.getAxisY();
         step = new Vector32(axis);
         step.scale(box.getExtents().x / 2.0F);
         offset.add(step.x, step.y, step.z);
         axis = box.getAxisX();
         step = new Vector32(axis);
         step.scale(-box.getExtents().z / 2.0F);
         offset.add(step.x, step.y, step.z);
         this.basePosition.cpy(offset);
         Vector32 transformed = this.transformedPosition;
         transformed.cpy(this.basePosition);
         // transformedPosition is the same point carried through the current object matrix.
         transformed.mulMat(this.getMatrix());
      }
   }

   /**
    * Shadable children receive the named attribute. Furniture2 children are entered only when
    * recursive is true, and nested calls pass true, so the whole subtree is covered. Any other
    * child is left untouched.
    */
   public final <Data> void createNamedAttributesRecursive(boolean recursive, String name, MaterialUsage usage, Data data) {
      for (BasicObj child : this.getComposedChildren()) {
         if (child instanceof Shadable) {
            ((Shadable)child).createAttribute(name, usage, data);
         } else if (recursive && child instanceof Furniture2) {
            ((Furniture2)child).createNamedAttributesRecursive(true, name, usage, data);
         }
      }

   }

   /**
    * The same traversal as createNamedAttributesRecursive, using the overload of createAttribute
    * that takes no name.
    */
   public final <Data> void createAttributesRecursive(boolean recursive, MaterialUsage usage, Data data) {
      for (BasicObj child : this.getComposedChildren()) {
         if (child instanceof Shadable) {
            ((Shadable)child).createAttribute(usage, data);
         } else if (recursive && child instanceof Furniture2) {
            ((Furniture2)child).createAttributesRecursive(true, usage, data);
         }
      }

   }

   /**
    * Replaces both anchor lists, appends descriptors to modelSpecs and copies the layers. Every
    * tagged node becomes a hidden ConfigPoint and every point of interest becomes a hidden
    * InfoPoint. When descriptors exist, extra spec points are then sampled on the geometry.
    */
   public final void initializeFromModel(SceneData sceneData, InnerArray<Model3D.Descriptor> descriptors) {
      this.anchors.femaleAnchors.clear();
      this.anchors.maleAnchors.clear();
      this.anchors.femaleAnchors.addAllSafe(sceneData.anchors.femaleAnchors);
      this.anchors.maleAnchors.addAllSafe(sceneData.anchors.maleAnchors);
      this.modelSpecs.addAllSafe(descriptors);
      this.layers.copyFrom(sceneData.context);
      InnerArray placedPoints = new InnerArray<>();
      // Tagged-node ConfigPoints seed placedPoints, so spec points sampled later keep their
      // distance from them as well.
      InnerArray taggedNodes = (InnerArray)this.layers.tail;
      Objects.requireNonNull(taggedNodes);
      int index = 0;

      while (index < taggedNodes.size) {
         if (index >= taggedNodes.size) {
            throw new NoSuchElementException("[InnerArrayIterator] : Out of bound next operation.");
         }

         TaggedNode taggedNode = (TaggedNode)taggedNodes.elements[index];
         SimpleObj configPoint = new ConfigPoint(taggedNode, this.anchors, this);
         configPoint.hide();
         placedPoints.add(configPoint);
         ++index;
      }

      InnerArray pointsOfInterest = (InnerArray)this.layers.head;
      Objects.requireNonNull(pointsOfInterest);
      index = 0;

      while (index < pointsOfInterest.size) {
         if (index >= pointsOfInterest.size) {
            throw new NoSuchElementException("[InnerArrayIterator] : Out of bound next operation.");
         }

         PointOfInterest pointOfInterest = (PointOfInterest)pointsOfInterest.elements[index];
         // The InfoPoint receives this as its owner, and no other reference to it is kept here.
         new InfoPoint(pointOfInterest, this).hide();
         ++index;
      }

      // Without descriptors there is nothing to place, so sampling stops here.
      if (this.modelSpecs.isEmpty()) {
         return;
      }

      // The spacing between points is 1% of the object box diagonal. For example, a diagonal of
      // 200 gives 2.0. This reads treeNode, which the constructor assigns beforehand.
      float minDistance = this.getObjectBoundingBox().getExtents().len() * 0.01F;
      // getPlacedObjects returns a fresh array, so spec points created inside this loop do not
      // extend the iteration.
      Iterable placedObjects = this.getPlacedObjects();
      FilterableIterable.Predicate2 closedModel = ObjectRule.IS_CLOSED_MODEL;
      Iterator placedIterator = placedObjects.iterator();

      while (placedIterator.hasNext()) {
         Object placed = placedIterator.next();
         if (!closedModel.test(placed)) {
            continue;
         }

         ConfigPoint configPoint = (ConfigPoint)placed;

         for (BasicObj child : this.getComposedChildren()) {
            if (!(child instanceof ShadableObj)) {
               continue;
            }

            TaggedNode data;
            Iterable zoneIds;
            // An enabled point with tags supplies the zone ids itself. Otherwise the child's own
            // zone ids are used.
            if (!configPoint.data.tags.isEmpty() && (data = configPoint.data).enabled) {
               zoneIds = data.tags;
            } else {
               zoneIds = ((ShadableObj)child).getZoneIds();
            }

            NodeLookup lookup = new NodeLookup(this, 0);
            Objects.requireNonNull(zoneIds);
            // Each zone id is mapped through NodeLookup, and every result that isValidModelSpec
            // rejects is skipped.
            Iterator specIterator = new Mappable.MapIterator<>(zoneIds.iterator(), lookup, null);

            while (specIterator.hasNext()) {
               Object next = specIterator.next();
               if (!lambdaIsValidModelSpec(this, (Model3D.Descriptor)next)) {
                  continue;
               }

               Model3D.Descriptor spec = (Model3D.Descriptor)next;
               IntersectionComponent component = (IntersectionComponent)child.getComponent(IntersectionFeature.TYPE_ID);
               // The point is built before a position is known, and it is recorded only when a
               // sample succeeds.
               ConfigPoint specPoint = new ConfigPoint(spec.name, this);
               String specName = spec.name;
               Mappable nodes = component.sceneNode.getContainer().filter(new StringMatchPredicate(specName, 9)).resolve();
               // Bounds of the container nodes that match the spec name in mode 9. A box with zero
               // extents yields no candidates, so the point gets no position.
               OrientedBox box = (OrientedBox)nodes.map(FurnitureFunction.COUNT).reduce(TrackballDispatchKind.KIND_29, new OrientedBox());
               Vector32 extents = box.getExtents();
               Vector32 center = box.getCenter();
               Iterable<Object> candidates;
               if (extents.len2() == 0.0F) {
                  candidates = new InnerArray<>();
               } else {
                  // Sample candidate positions on the box around the matching nodes, projected by the intersection component
                  FibonacciSphere sphere = new FibonacciSphere();
                  PairFunction toBox = new PairFunction(extents, center, 1);
                  MappedIterable onBox = new MappedIterable(sphere, toBox);
                  Mappable.Mapper project = ray -> IntersectionComponent.findHitIn(component, (Sequence) nodes, (Ray2) ray);
                  candidates = new MappedIterable(onBox, project);
               }

               // Takes the first projected hit that is non-null and at least minDistance from
               // every recorded point. With minDistance 2, a hit 1.5 away from an existing point
               // is rejected and the next sample is tried.
               Iterator<Object> candidateIterator = candidates.iterator();
               Object candidate;
               do {
                  if (!candidateIterator.hasNext()) {
                     candidate = null;
                     break;
                  }

                  candidate = candidateIterator.next();
               } while (!isFarFromAll(placedPoints, minDistance, (Vector32)candidate));

               Vector32 position = (Vector32)candidate;
               if (position != null) {
                  specPoint.setPosition(position.x, position.y, position.z, true);
                  specPoint.hide();
                  // Recording the point makes later specs keep their distance from it.
                  placedPoints.add(specPoint);
               }
            }
         }
      }

   }

   /**
    * Returns this only when the shared state is visible, and null otherwise.
    */
   public Furniture2 getRootIfRoom() {
      return this.getPhysicsState().visible ? this : null;
   }

   /**
    * Matches by reference on copiedFrom among direct ConfigPoint children. It returns null when no
    * point is bound to the accessory.
    */
   public final ConfigPoint findPlacedObject(Model3DObj model3DObj) {
      for (BasicObj child : this.getComposedChildren()) {
         if (child instanceof ConfigPoint) {
            ConfigPoint configPoint = (ConfigPoint)child;
            if (configPoint.copiedFrom == model3DObj) {
               return configPoint;
            }
         }
      }

      return null;
   }

   /**
    * Searches the tree for the first SIMPLE_FOOTPRINT node whose model id is modelId and whose
    * parent matches parentId, where −1 matches any parent. It returns null when there is no match.
    * Otherwise it calls addAccessoryAt with that node's slot in its parent and returns the
    * accessory.
    */
   public final Model3DObj removeAccessory(String modelId, long parentId) {
      SceneNode node = this.treeNode;
      ObjectRule isAccessory = ObjectRule.SIMPLE_FOOTPRINT;
      Objects.requireNonNull(node);
      Iterator iterator = new FilterableIterable.FilterIterator<>(isAccessory, node);
      Object found;
      do {
         if (!iterator.hasNext()) {
            found = null;
            break;
         }

         found = iterator.next();
      } while (!lambdaMatchesAccessoryName(parentId, modelId, (SceneNode)found));

      SceneNode accessory = (SceneNode)found;
      if (accessory == null) {
         return null;
      }

      SceneNode parentNode = accessory.context.getParent().treeNode;
      // addAccessoryAt is called only when the parent's child list actually holds the node.
      if (parentNode.children.indexOf(accessory) >= 0) {
         parentNode.addAccessoryAt(parentNode.children.indexOf(accessory));
      }

      return (Model3DObj)accessory.context;
   }

   @Override
   public final void addCropMask(boolean crop) {
      // Only a flooring room with a renderable handles cropping here. It sets its own flag, its
      // renderable and each child named "fakefloor". Every other case uses the base behavior.
      if (this.isARoom() && this.modelSettings.isFlooring && this.simpleObj != null) {
         this.crop = crop;
         this.simpleObj.addCropMask(crop);

         for (BasicObj child : this.getComposedChildren()) {
            if (child.getName().equals("fakefloor")) {
               child.addCropMask(crop);
            }
         }
      } else {
         super.addCropMask(crop);
      }

   }

   /**
    * Clears the group across the whole root first. Shadable children are then selected with the
    * tags only when the shared state is selected, and without tags otherwise.
    */
   public final void selectWithTags(SelectionConfig.SelectionGroup group, String... tags) {
      this.getRootParent().deselect(group);

      for (BasicObj child : this.getComposedChildren()) {
         if (child instanceof Shadable) {
            if (this.physicsState.selected) {
               child.select(group, tags);
            } else {
               child.select(group);
            }
         }
      }

   }

   public void centerInstanceToPos(Model3D.Orientation orientation) {
      if (this.simpleObj != null) {
         // The world center is recorded before recentering so that the resulting shift can be
         // undone.
         Vector32 previousCenter = this.simpleObj.getWorldBoundingBox().getCenter();
         this.simpleObj.centerInstanceToPos(orientation);
         ScaleBar scaleBar = (ScaleBar)this.simpleObj.getComponent(ScaleBoundsTask.TYPE_ID);
         // The scale bar follows the new object center only when it exists and produces a mesh.
         if (scaleBar != null && scaleBar.createMesh() != null) {
            scaleBar.moveTo(this.simpleObj.getObjectBoundingBox().getCenter());
         }

         Vector32 shift = this.simpleObj.getWorldBoundingBox().getCenter();
         shift.subtractVec(previousCenter);
         // The world position is kept visually unchanged. If the center moved from (0, 0, 0) to
         // (1, 2, 0), this passes (−1, −2, 0).
         this.simpleObj.setPosition(-shift.x, -shift.y, -shift.z, true);
      }

   }

   /**
    * Selects the renderable of every node on the path from treeNode, and skips nodes without one.
    */
   public final void selectAllNodes(SelectionConfig.SelectionGroup group) {
      Iterator<SceneNode> iterator = NodePath.of(this.treeNode).iterator();

      while (iterator.hasNext()) {
         SimpleObj obj = iterator.next().context.simpleObj;
         if (obj != null) {
            obj.select(group);
         }
      }

   }

   /**
    * The same traversal as createNamedAttributesRecursive, but updating existing attributes.
    */
   public final <Data> void updateAttributesRecursive(boolean recursive, String name, MaterialUsage usage, Data data) {
      for (BasicObj child : this.getComposedChildren()) {
         if (child instanceof Shadable) {
            ((Shadable)child).updateAttribute(name, usage, data);
         } else if (recursive && child instanceof Furniture2) {
            ((Furniture2)child).updateAttributesRecursive(true, name, usage, data);
         }
      }

   }

   /**
    * Only direct shadable children contribute, in object space. With none it returns an empty
    * OrientedBox, which updateOffset checks with isValid.
    */
   public final OrientedBox computeShadeBoundingBox() {
      OrientedBox orientedBox = new OrientedBox();
      Iterator<BasicObj> iterator = this.getComposedChildren().iterator();

      while (iterator.hasNext()) {
         BasicObj child = iterator.next();
         if (child instanceof Shadable) {
            orientedBox.unionWith(child.getObjectBoundingBox());
         }
      }

      return orientedBox;
   }

   /**
    * One entry per tree node that has a renderable, keyed by that node's furniture and holding its
    * world box.
    */
   public final Map<Furniture2, OrientedBox> getWorldBoundingBoxes() {
      HashMap<Furniture2, OrientedBox> boxes = new HashMap<>();
      SceneNode node = this.treeNode;
      FilterableIterable.Predicate2 withChildren = n -> hasSimpleObjForRoom((SceneNode) n);
      Objects.requireNonNull(node);
      Iterator iterator = new FilterableIterable.FilterIterator<>(withChildren, node);

      while (iterator.hasNext()) {
         Furniture2 furniture = ((SceneNode)iterator.next()).context;
         boxes.put(furniture, furniture.simpleObj.getWorldBoundingBox());
      }

      return boxes;
   }

   /**
    * Folds the per-node child boxes from childrenBoundingBox along the tree path with
    * UNION_BOUNDS_ALT, starting from an empty box.
    */
   @Override
   public final OrientedBox getExternalModelBB() {
      NodePath nodePath = NodePath.of(this.treeNode);
      Mappable.Mapper toBox = node -> childrenBoundingBox((SceneNode) node);
      return (OrientedBox)Reductions.fold(new MappedIterable(nodePath, toBox), ModelFunctions.UNION_BOUNDS_ALT, new OrientedBox());
   }

   /**
    * Union of the object-space boxes of every renderable in the tree. With no renderables it
    * returns an empty box.
    */
   @Override
   public final OrientedBox getObjectBoundingBox() {
      SceneNode node = this.treeNode;
      FilterableIterable.Predicate2 hasModel = n -> hasSimpleObjForBox((SceneNode) n);
      Objects.requireNonNull(node);
      return (OrientedBox)Reductions.fold(new PredicateFilteredIterable(hasModel, node), (Reducible.Reducer) (box, n) -> extendWithObjectBox((OrientedBox) box, (SceneNode) n), new OrientedBox());
   }

   /**
    * Union of the world-space boxes of every renderable in the tree.
    */
   @Override
   public final OrientedBox getWorldBoundingBox() {
      SceneNode node = this.treeNode;
      FilterableIterable.Predicate2 hasModel = n -> hasSimpleObjForWorld((SceneNode) n);
      Objects.requireNonNull(node);
      return (OrientedBox)Reductions.fold(new PredicateFilteredIterable(hasModel, node), (Reducible.Reducer) (box, n) -> extendWithWorldBox((OrientedBox) box, (SceneNode) n), new OrientedBox());
   }

   @Override
   public final ShapeGroup getWorldObbShape() {
      // The collision mode is always the root's, so every node of a tree answers with the same
      // strategy. Each case maps every path of a NodeTree to a shape and folds the results. Any
      // other mode yields an empty group.
      switch (this.getRootParent().getPhysicMode()) {
         case MODULE_BOX_COLLISION: {
            NodeTree nodeTree = new NodeTree(this.treeNode);
            Mappable.Mapper toShape = path -> collectBoundingBox((NodePath) path);
            return (ShapeGroup)Reductions.fold(new MappedIterable(nodeTree, toShape), ModelFunctions.ACCUMULATE_DELTA, new ShapeGroup());
         }
         case ACCESSORY_BOX_COLLISION: {
            NodeTree nodeTree = new NodeTree(this.treeNode);
            Mappable.Mapper toShape = path -> collectObbShape((NodePath) path);
            return (ShapeGroup)Reductions.fold(new MappedIterable(nodeTree, toShape), ModelFunctions.MERGE_BOUNDS, new ShapeGroup());
         }
         case MESH_BOX_COLLISION: {
            NodeTree nodeTree = new NodeTree(this.treeNode);
            Mappable.Mapper toShape = path -> collectObbShapeForPhysics((NodePath) path);
            return (ShapeGroup)Reductions.fold(new MappedIterable(nodeTree, toShape), ModelFunctions.MERGE_BOUNDS_ALT, new ShapeGroup());
         }
         default:
            return new ShapeGroup();
      }
   }

   /**
    * Appends this, then its children. A Model3DObj child is entered recursively unless
    * isStandalone is set, in which case it is omitted entirely. Any other child is added without
    * descending into it. It returns the array it was given.
    */
   public final InnerArray<BasicObj> collectObjectsRecursive(InnerArray<BasicObj> objects) {
      objects.add(this);

      for (BasicObj child : this.getComposedChildren()) {
         if (child instanceof Model3DObj) {
            Model3DObj model3DObj = (Model3DObj)child;
            if (!model3DObj.isStandalone) {
               model3DObj.collectObjectsRecursive(objects);
            }
         } else {
            objects.add(child);
         }
      }

      return objects;
   }

   /**
    * An id of −1 stands for this furniture. Any other id returns the context of the first tree
    * node that carries it.
    */
   public final Furniture2 findNodeById(long id) {
      if (id != -1L) {
         Iterator<SceneNode> iterator = this.treeNode.iterator();
         SceneNode found = null;

         while (iterator.hasNext()) {
            SceneNode candidate = iterator.next();
            if (lambdaIsNodeWithId(id, candidate)) {
               found = candidate;
               break;
            }
         }

         return found.context;
      } else {
         return this;
      }
   }

   /**
    * Builds a new array of the direct ConfigPoint children on each call. Callers can keep it while
    * children are added.
    */
   public final InnerArray<ConfigPoint> getPlacedObjects() {
      InnerArray<ConfigPoint> placed = new InnerArray<>();

      for (BasicObj child : this.getComposedChildren()) {
         if (child instanceof ConfigPoint) {
            placed.add((ConfigPoint)child);
         }
      }

      return placed;
   }

   /**
    * Adds this to roots only while the shared state is visible.
    */
   public void collectIfRoot(InnerArray<Furniture2> roots) {
      if (this.getPhysicsState().visible) {
         roots.add(this);
      }

   }

   @Override
   public final void remove() {
      // Clearing the renderable before removal makes the tree's box and shape helpers skip this
      // node.
      this.simpleObj = null;
      super.remove();
   }

   @Override
   public final void setAsRoom(boolean room) {
      super.setAsRoom(room);
      Iterator<BasicObj> iterator = this.getComposedChildren().iterator();

      while (iterator.hasNext()) {
         BasicObj child = iterator.next();
         if (child instanceof SimpleObj) {
            // Propagates the value isARoom() reports after the base call, not the raw argument, to
            // SimpleObj children only.
            child.setAsRoom(this.isARoom());
         }
      }

   }

   @Override
   public final void setPhysicMode(PhysicMode physicMode) {
      super.setPhysicMode(physicMode);
      // The mirrored tag lives in shared state, so the whole tree sees the new mode.
      this.physicsState.tag = physicMode;
   }

   private static boolean isFurnitureWithId(long id, BasicObj obj) {
      return obj instanceof Furniture2 && ((Furniture2)obj).furnitureId == id;
   }

   public static boolean lambdaHasSimpleObjForWorld(SceneNode node) {
      return hasSimpleObjForWorld(node);
   }

   /**
    * True when any of the anchor's locations equals name. A null name throws NullPointerException
    * from requireNonNull before the scan.
    */
   private static boolean hasAnchorNamed(Anchor2 anchor, String name) {
      Objects.requireNonNull(name);
      return anchor.locations.any(location -> name.equals(location));
   }

   public static boolean lambdaIsConfigPoint(BasicObj obj) {
      return isConfigPoint(obj);
   }

   /**
    * Two anchors are compatible when they share at least one location.
    */
   private static boolean hasMatchingAnchor(Anchor2 anchor, Anchor2 other) {
      return other.locations.any(location -> anchor.locations.contains(location));
   }

   /**
    * Ignores the anchor and adds 1, so folding over the matches gives their count.
    */
   private static float countMatch(float count, Anchor2 anchor) {
      return count + 1.0F;
   }

   public static boolean lambdaHasSimpleObjForObb(Furniture2 furniture) {
      return hasSimpleObjForObb(furniture);
   }

   private static boolean isConfigPoint(BasicObj obj) {
      return obj instanceof ConfigPoint;
   }

   public static OrientedBox lambdaExtendWithObjectBox(OrientedBox orientedBox, SceneNode node) {
      return extendWithObjectBox(orientedBox, node);
   }

   private static boolean isInfoPoint(BasicObj obj) {
      return obj instanceof InfoPoint;
   }

   public static ShapeGroup lambdaCollectObbShape(NodePath nodePath) {
      return collectObbShape(nodePath);
   }

   private static boolean isShadable(BasicObj obj) {
      return obj instanceof Shadable;
   }

   public static boolean lambdaIsInfoPoint(BasicObj obj) {
      return isInfoPoint(obj);
   }

   public static ShapeGroup lambdaWorldObbOf(Furniture2 furniture) {
      return worldObbOf(furniture);
   }

   public static ShapeGroup lambdaCollectObbShapeForPhysics(NodePath nodePath) {
      return collectObbShapeForPhysics(nodePath);
   }

   public static boolean lambdaIntersectsNode(Furniture2 furniture, OrientedBox orientedBox, SceneNode node) {
      return furniture.intersectsNode(orientedBox, node);
   }

   public static boolean lambdaMatchesAccessoryName(long id, String name, SceneNode node) {
      return matchesAccessoryName(id, name, node);
   }

   public static boolean lambdaHasAnchorNamed(Anchor2 anchor, String name) {
      return hasAnchorNamed(anchor, name);
   }

   public static boolean lambdaIsSameNamedFurniture(Furniture2 furniture, String name, BasicObj obj) {
      return isSameNamedFurniture(furniture, name, obj);
   }

   private static boolean hasSimpleObj(Furniture2 furniture) {
      return furniture.simpleObj != null;
   }

   private static OrientedBox worldBoxOf(Furniture2 furniture) {
      return furniture.simpleObj.getWorldBoundingBox();
   }

   public static OrientedBox lambdaChildrenBoundingBox(SceneNode node) {
      return childrenBoundingBox(node);
   }

   public static boolean lambdaIsNotSelectable(Model3D.Descriptor descriptor) {
      return isNotSelectable(descriptor);
   }

   private static boolean hasSimpleObjForObb(Furniture2 furniture) {
      return furniture.simpleObj != null;
   }

   private static ShapeGroup worldObbOf(Furniture2 furniture) {
      return furniture.simpleObj.getWorldObbShape();
   }

   public static boolean lambdaHasVisibleSimpleObj(Furniture2 furniture) {
      return hasVisibleSimpleObj(furniture);
   }

   public static boolean lambdaIsValidModelSpec(Furniture2 furniture, Model3D.Descriptor descriptor) {
      return furniture.isValidModelSpec(descriptor);
   }

   private static boolean needsFootAdjustments(BasicObj obj) {
      return obj instanceof Furniture2 && ((Furniture2)obj).modelSettings.needFootAdjustments;
   }

   public static boolean lambdaHasSpecName(String name, Model3D.Descriptor descriptor) {
      return hasSpecName(name, descriptor);
   }

   public static boolean lambdaIsShadable(BasicObj obj) {
      return isShadable(obj);
   }

   public static boolean lambdaIsInTagList(Model3DObj model3DObj, ConfigPoint configPoint) {
      return isInTagList(model3DObj, configPoint);
   }

   public static boolean lambdaIsNodeWithId(long id, SceneNode node) {
      return isNodeWithId(id, node);
   }

   public static OrientedBox lambdaWorldBoxOf(Furniture2 furniture) {
      return worldBoxOf(furniture);
   }

   public static boolean lambdaHasSimpleObjForBox(SceneNode node) {
      return hasSimpleObjForBox(node);
   }

   public static boolean lambdaIsAccessoryNode(SceneNode node) {
      return isAccessoryNode(node);
   }

   public static OrientedBox lambdaExtendWithWorldBox(OrientedBox orientedBox, SceneNode node) {
      return extendWithWorldBox(orientedBox, node);
   }

   public static OrientedBox lambdaCollectBoundingBox(NodePath nodePath) {
      return collectBoundingBox(nodePath);
   }

   public static boolean lambdaHasSimpleObj(Furniture2 furniture) {
      return hasSimpleObj(furniture);
   }

   private void onTransformChanged(Matrix42 matrix) {
      Vector32 transformed = this.transformedPosition;
      transformed.cpy(this.basePosition);
      transformed.mulMat(matrix);
   }

   public static boolean lambdaHasSimpleObjForRoom(SceneNode node) {
      return hasSimpleObjForRoom(node);
   }

   public static boolean lambdaIsNotFlatZone(ConfigPoint configPoint) {
      return isNotFlatZone(configPoint);
   }

   public static boolean lambdaIsNotEditable(Model3D.Descriptor descriptor) {
      return isNotEditable(descriptor);
   }

   /**
    * A descriptor with visible false cannot be selected, which hides tagged points in
    * attachAccessory.
    */
   private static boolean isNotSelectable(Model3D.Descriptor descriptor) {
      return !descriptor.visible;
   }

   public static boolean lambdaHasSingleTag(String tag, BasicObj obj) {
      return hasSingleTag(tag, obj);
   }

   private static boolean isNotEditable(Model3D.Descriptor descriptor) {
      return !descriptor.editable;
   }

   public static Model3D.Descriptor lambdaFindModelSpec(Furniture2 furniture, String name) {
      return furniture.findModelSpec(name);
   }

   public static void lambdaOnTransformChanged(Furniture2 furniture, Matrix42 matrix) {
      furniture.onTransformChanged(matrix);
   }

   private static boolean hasSpecName(String name, Model3D.Descriptor descriptor) {
      return descriptor.name.equals(name);
   }

   public static float lambdaCountMatch(float count, Anchor2 anchor) {
      return countMatch(count, anchor);
   }

   public static boolean lambdaHasMatchingAnchor(Anchor2 anchor, Anchor2 other) {
      return hasMatchingAnchor(anchor, other);
   }

   /**
    * The comparison uses >=, so a distance exactly equal to minDistance is accepted.
    */
   private static boolean isFarFrom(Vector32 position, float minDistance, ConfigPoint configPoint) {
      return configPoint.getPosition().distance(position) >= minDistance;
   }

   /**
    * A null position always fails. Otherwise it passes when no point lies closer than minDistance,
    * and an empty list passes any non-null position.
    */
   private static boolean isFarFromAll(InnerArray points, float minDistance, Vector32 position) {
      if (position != null) {
         FilterableIterable.Predicate2 farFrom = (FilterableIterable.Predicate2<ConfigPoint>) point -> !isFarFrom(position, minDistance, point);
         Objects.requireNonNull(points);
         if (IterableOps.noneMatch(points, farFrom)) {
            return true;
         }
      }

      return false;
   }

   public static boolean lambdaNeedsFootAdjustments(BasicObj obj) {
      return needsFootAdjustments(obj);
   }

   public final boolean containsFurniture(Furniture2 furniture) {
      // Both must share the same root id, and this furniture's inherited first() must find an
      // object carrying the other's furnitureId.
      return furniture.getRootParent().furnitureId == this.getRootParent().furnitureId && this.findAccessoryById(furniture.furnitureId) != null;
   }

   public final Model3DObj findAccessoryById(long id) {
      return (Model3DObj)this.first((FilterableIterable.Predicate2<BasicObj>) obj -> isFurnitureWithId(id, obj));
   }

   /**
    * Searches from the root, so it covers config points of the whole tree, not only this node's.
    */
   public final Sequence<ConfigPoint> getPlacedObjectsFiltered() {
      return this.getRootParent().filter(obj -> isConfigPoint((BasicObj) obj));
   }

   public final Sequence<InfoPoint> getInfoPoints() {
      return this.getRootParent().filter(obj -> isInfoPoint((BasicObj) obj));
   }

   public void setSimpleObj(SimpleObj obj) {
      this.simpleObj = obj;
   }

   /**
    * Always the root's state, whichever node is asked.
    */
   public final ModelSettings getPhysicsState() {
      return this.getRootParent().physicsState;
   }

   @Override
   public final Furniture2 getParent() {
      return (Furniture2)super.getParent();
   }

   @Override
   public final Furniture2 getRootParent() {
      return (Furniture2)super.getRootParent();
   }

   @Override
   public final String toString() {
      return this.getName();
   }

   /**
    * Base for furniture errors. It passes Furniture2 as the context class to ContextException.
    */
   public static class FurnitureException extends ContextException {
      public FurnitureException(String message, Throwable cause) {
         super(Furniture2.class, message, cause);
      }

      public static final class FurnitureCreationException extends Furniture2.FurnitureException {
         public FurnitureCreationException(Furniture2 furniture, Throwable cause) {
            // The message embeds the furniture name and id, so the cause can be traced to a
            // specific instance.
            super("An error occurred during the creation of the Furniture " + furniture.getName() + "::[" + furniture.furnitureId + "]:", cause);
         }
      }

      public static final class FurnitureShadeException extends Furniture2.FurnitureException {
         /**
          * The constructor is private, so only Furniture2 creates it, from applyShadeToChildren.
          */
         private FurnitureShadeException(AssetKey assetKey, Furniture2 furniture, Throwable cause) {
            super("An error occured when applying the shade \"" + assetKey.name + "\" on furniture " + furniture.furnitureId + ":", cause);
         }
      }
   }
}
