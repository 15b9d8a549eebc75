package app.commands;

import app.command2.Command;
import app.engine.EngineManager;
import app.asset2.AssetSpec;
import app.gdx.texture.TextureHolder;
import app.math.vector.Vector32;
import app.scene.ArSceneController;
import app.selection4.OcclusionRenderer;
import app.visualization.scene.SceneController;
import app.visualization.scene.TextStyle;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import ecs.EngineRegistry;

/**
 * One command class whose behaviour is picked by kind and whose single payload is cast to what
 * that kind needs. Kind 0 passes a TextStyle to the scene controller's setMode. Kind 1 passes a
 * Vector32's x, y and z to the engine manager's zoomRange. Every other kind treats the payload as
 * a file path for the occlusion renderer's map. Only kinds 1 and 2 get a name in the constructor.
 */
public final class TypedCommand extends Command {
   public final int kind;
   public Object payload;

   public TypedCommand(int kind) {
      this.kind = kind;
      switch(this.kind) {
         case 1:
            this.name = "CmdSetLightDirection";
            break;
         case 2:
            this.name = "CmdLoadMask";
      }

   }

   @Override
   public final void perform(ArSceneController controller) {
      OcclusionRenderer renderer;
      float y;
      Vector32 vector;

      switch (this.kind) {
         case 0:
            ((SceneController)EngineRegistry.findEngine(SceneController.TYPE_ID)).setMode((TextStyle)this.payload);
            break;
         case 1:
            // The payload must be a Vector32 for this kind, or the cast throws ClassCastException.
            vector = (Vector32)this.payload;
            float x = vector.x;
            y = vector.y;
            float z = vector.z;
            EngineManager.getInstance().zoomRange.setValues(x, y, z);
            break;
         default:
            renderer = (OcclusionRenderer)EngineRegistry.findEngine(OcclusionRenderer.occlusionTypeId);
            String path = (String)this.payload;
            // A null path clears the map.
            if (path == null) {
               renderer.occlusionMap = null;
               break;
            }
            // Otherwise the texture is read directly from the path and wrapped with a texture
            // asset spec named mask_texture.
            AssetSpec spec = AssetSpec.textureAsset("mask_texture", true);
            FileHandle file = new FileHandle(path);
            Texture texture = new Texture(file);
            renderer.occlusionMap = new TextureHolder(spec, texture);
      }

   }

   @Override
   public final void rollback(ArSceneController controller) {
   }

   @Override
   public final String toString() {
      String result;
      // Only kind 1 adds its payload to the string: the base string, then " [", the vector, then "
      // ]".
      switch(this.kind) {
         case 1:
            Vector32 vector = (Vector32)this.payload;
            result = (new StringBuilder(super.toString())).append(" [").append(vector).append(" ]").toString();
            break;
         default:
            result = super.toString();
      }

      return result;
   }
}
