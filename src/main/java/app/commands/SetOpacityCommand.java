package app.commands;

import app.command2.Command;
import app.furniture.link.UnreferencedObjectException;
import material.MaterialUsage;
import app.scene.ArSceneController;
import app.scene.ObjectCollection;
import app.scene4.Furniture2;
import app.scene5.TransparentFurniture;
import ecs.EngineRegistry;

/**
 * Switches blending on or off for one part of a furniture item. perform resolves the furniture by
 * furnitureId and the part by partId. It writes the enabled flag as a blending material attribute,
 * recursing into children when applyToChildren is set, then refreshes the part if it is
 * transparent. An unknown furnitureId raises UnreferencedObjectException.
 */
public final class SetOpacityCommand extends Command {
   public boolean applyToChildren;
   public long furnitureId;
   /**
    * Id of the part looked up within the furniture's own node tree, not in the global collection.
    */
   public long partId;
   public boolean enabled;

   public SetOpacityCommand() {
      this.name = "CmdSetOpacity";
   }

   @Override
   public final void perform(ArSceneController controller) throws UnreferencedObjectException {
      Furniture2 furniture = ((ObjectCollection)EngineRegistry.findEngine(ObjectCollection.componentId)).findById(this.furnitureId);
      if (furniture == null) {
         throw new UnreferencedObjectException((new StringBuilder()).append("Furniture ID ").append(this.furnitureId).append(" does not exist").toString());
      } else {
         Furniture2 node = furniture.findNodeById(this.partId);
         node.createAttributesRecursive(this.applyToChildren, MaterialUsage.BLENDING_USAGE, this.enabled);
         if (node instanceof TransparentFurniture) {
            ((TransparentFurniture)node).refresh();
         }

      }
   }

   @Override
   public final void rollback(ArSceneController controller) {
   }

   @Override
   public final String toString() {
      // Prints enabled, furnitureId, partId and applyToChildren separated by bars, for example "
      // [true|12|3|false ]" after the base string.
      return (new StringBuilder(super.toString()))
         .append(" [")
         .append(this.enabled ? "true" : "false")
         .append("|")
         .append(this.furnitureId)
         .append("|")
         .append(this.partId)
         .append("|")
         .append(!this.applyToChildren ? "false" : "true")
         .append(" ]")
         .toString();
   }
}
