package app.commands;

import app.command2.Command;
import app.furniture.link.UnreferencedObjectException;
import material.MaterialUsage;
import app.scene.ArSceneController;
import app.scene.ObjectCollection;
import app.scene4.Furniture2;
import app.scene5.TransparentFurniture;
import ecs.EngineRegistry;

import java.util.HashSet;
import java.util.Iterator;

/**
 * Sets a texture rotation angle on chosen parts of one furniture item. perform finds the furniture
 * by furnitureId. For each target it finds the part by id and writes the angle as a
 * texture-rotation material attribute, either unnamed or for the one named texture, recursing into
 * children when applyToChildren is set. The groups of transparent parts are gathered and refreshed
 * after every target has been written. An unknown furnitureId raises UnreferencedObjectException
 * before anything changes.
 */
public final class RotateTextureCommand extends Command {
   public float angle;
   public TextureTarget[] targets;
   public boolean applyToChildren;
   public long furnitureId;

   public RotateTextureCommand() {
      this.name = "CmdRotateTexture";
   }

   @Override
   public final void perform(ArSceneController controller) throws UnreferencedObjectException {
      Furniture2 furniture = ((ObjectCollection)EngineRegistry.findEngine(ObjectCollection.componentId)).findById(this.furnitureId);
      // A set, so a group reached through several targets is added once and refreshed once, only
      // after all attributes are in place; with no targets nothing is refreshed.
      HashSet transparentFurnitures = new HashSet();
      if (furniture == null) {
         throw new UnreferencedObjectException((new StringBuilder()).append("Furniture ID ").append(this.furnitureId).append(" does not exist").toString());
      } else {
         TextureTarget[] targets = this.targets;
         int length = targets.length;

         for(int index = 0; index < length; ++index) {
            TextureTarget target = targets[index];
            Furniture2 node = furniture.findNodeById(TextureTarget.furnitureIdOf(target));
            // A null texture name means the angle is written without naming a texture.
            if (TextureTarget.textureNameOf(target) == null) {
               node.createAttributesRecursive(this.applyToChildren, MaterialUsage.TEXTURE_ROTATION_USAGE, this.angle);
            } else {
               node.createNamedAttributesRecursive(this.applyToChildren, TextureTarget.textureNameOf(target), MaterialUsage.TEXTURE_ROTATION_USAGE, this.angle);
            }

            if (node instanceof TransparentFurniture) {
               transparentFurnitures.add(((TransparentFurniture)node).getGroup());
            }
         }

         Iterator iter = transparentFurnitures.iterator();

         while(iter.hasNext()) {
            TransparentFurniture group = (TransparentFurniture)iter.next();
            group.refresh();
         }

      }
   }

   @Override
   public final void rollback(ArSceneController controller) {
   }

   /**
    * Immutable pair naming one part of the furniture by id and, optionally, one texture on it.
    */
   public static final class TextureTarget {
      public final String textureName;
      public final long furnitureId;

      public TextureTarget(String textureName, long furnitureId) {
         this.furnitureId = furnitureId;
         this.textureName = textureName;
      }

      public static long furnitureIdOf(TextureTarget target) {
         return target.furnitureId;
      }

      public static String textureNameOf(TextureTarget target) {
         return target.textureName;
      }
   }
}
