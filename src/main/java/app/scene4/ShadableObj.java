/*
 * Base for scene objects whose material properties are set through the Shadable interface. Each
 * method looks up the object's 3D representation and writes the given data into the property found
 * for a key and material usage. An object without that representation ignores all three calls.
 */
package app.scene4;

import material.MaterialUsage;
import app.render3d.EnvironmentProgram;
import app.render3d.Representation3D;
import scene.node.Property;

import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.Shadable;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.SimpleObj;

import java.util.Iterator;

public abstract class ShadableObj extends SimpleObj implements Shadable {
  public ShadableObj(BasicObj parent) {
    super(parent);
  }

  @Override
  public <Data> void createAttribute(MaterialUsage materialUsage, Data data) {
    Representation3D component = (Representation3D) this.getComponent(EnvironmentProgram.stencilKey);
    if (component != null) {
      Iterator<String> iterator = component.getAssetsFiltered().iterator();
      while (iterator.hasNext()) {
        String line = iterator.next();
        Property descBasicFolder = component.getTexture(line, materialUsage);
        descBasicFolder.setValue(data);
      }
    }

  }


  @Override
  public <Data> void updateAttribute(String key, MaterialUsage materialUsage, Data data) {
    Representation3D component = (Representation3D) this.getComponent(EnvironmentProgram.stencilKey);
    if (component != null) {
      // A key with no property for this usage leaves everything unchanged.
      Property descBasicFolder = component.getTexture(key, materialUsage);
      if (descBasicFolder != null) {
        descBasicFolder.setValue(data);
      }
    }
  }

  @Override
  public <Data> void createAttribute(String key,MaterialUsage materialUsage, Data data) {
    Representation3D component = (Representation3D) this.getComponent(EnvironmentProgram.stencilKey);
    if (component != null) {
      // Sets only the named asset's property, while the other createAttribute sets it on every
      // filtered asset.
      component.getTexture(key,materialUsage).setValue(data);
    }
  }
}
