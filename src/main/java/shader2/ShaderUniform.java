package shader2;

import app.util.ApiMapping;

public final class ShaderUniform implements NamedShaderElement {
   public final String name;
   public final String flagName;
   public final String declaration;

   public ShaderUniform(String name, String flagName, String declaration) {
      this.name = name;
      this.flagName = flagName;
      this.declaration = declaration;
   }

   /**
    * This returns the bare name, so an instance appended into shader text writes its identifier.
    */
   public final String toString() {
      return this.name;
   }

   public static ShaderUniform createUniform(String type, String name, String flagName) {
      // The declaration text is built as "uniform type name;", for example "uniform vec4
      // u_xUVTransform;", and then passed with flagName to ifdefBlock.
      return new ShaderUniform(name, flagName, android.support.v4.media.session.SharedHelpers.ifdefBlock(flagName, ("uniform " + type + " " + name + ";\n"), null));
   }

   public final String getName() {
      return this.name;
   }
}
