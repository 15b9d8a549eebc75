/*
 * Scene loader command that turns loaded models into cupboards and their doors. createObject
 * builds a Cupboard from a SizedModel3D's width, height, depth, item count and selected index.
 * createItem looks up the parent cupboard in the object collection by the model's lastUpdate value
 * and builds a CupboardDoor on a fresh DoorStructure filled from that cupboard's door layout. A
 * model of the wrong type, or a parent that is not a Cupboard, ends in a ContextException.
 */
package app.commands;

import app.cupboard.CupboardDoor;
import app.cupboard.DoorStructure;
import app.furniture.link.LinkResolver;
import app.scene.ObjectCollection;
import app.scene4.Furniture2;
import app.scene4.Model3DObj;
import collection.InnerArray;
import com.talrerel.quadenix.visualization.gdxengine.interfaces.Model3D;
import com.talrerel.quadenix.visualization.gdxengine.interfaces.SizedModel3D;
import cupboard.model.Cupboard;
import cupboard.model.CupboardConfig;
import ecs.EngineRegistry;
import exception.ContextException;

import java.util.Objects;

public final class LoadParamCommand extends SceneLoader {
   public LoadParamCommand() {
      this.name = "CmdLoadParam";
   }

   @Override
   public final Model3DObj createItem(Model3D model) throws LinkResolver {
      Furniture2 furniture = ((ObjectCollection)EngineRegistry.findEngine(ObjectCollection.componentId)).findById(model.lastUpdate);
      // An id that matches nothing also lands here, since instanceof is false for null.
      if (!(furniture instanceof Cupboard)) {
         throw new ContextException(LoadParamCommand.class, "Not a valid parentInstanceID : should match a Cupboard instance ID");
      } else {
         DoorStructure layout = ((Cupboard)furniture).config.layout;
         Objects.requireNonNull(layout);
         // Copy the parent cupboard's layout before applying this model's anchors
         DoorStructure copy = new DoorStructure();
         copy.size.set(layout.size);
         copy.offset.set(layout.offset);
         copy.width = layout.width;
         copy.maleAnchor = new InnerArray<>(layout.maleAnchor);
         copy.traverseAnchors.putAll(layout.traverseAnchors);
         copy.frontAnchors = new InnerArray<>(layout.frontAnchors);
         // Only sized models carry items to load anchors from; other models keep the anchors taken
         // over from the parent layout.
         if (model instanceof SizedModel3D) {
            SizedModel3D sized = (SizedModel3D)model;
            copy.loadAnchors(sized.items);
         }

         return new CupboardDoor(copy, model);
      }
   }

   @Override
   public final Furniture2 createObject(Model3D model) {
      if (model instanceof SizedModel3D) {
         SizedModel3D sized = (SizedModel3D)model;
         CupboardConfig config = new CupboardConfig(sized, sized.width, sized.height, sized.depth, sized.itemCount, sized.selectedIndex);
         return new Cupboard(config, model);
      } else {
         throw new ContextException(LoadParamCommand.class, "Not a valid ModelParam instance");
      }
   }
}
