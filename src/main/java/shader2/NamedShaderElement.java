/*
 * Marks generated shader pieces that expose a name, split into function and struct kinds.
 */
package shader2;

public interface NamedShaderElement {
   String getName();

   public interface FunctionElement extends NamedShaderElement {
   }

   public interface StructElement extends NamedShaderElement {
   }
}
