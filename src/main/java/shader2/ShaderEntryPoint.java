/*
 * Builds the full source of a vec4-returning shader function: the prelude lines, then the
 * signature with comma-joined arguments, then the body in braces.
 */
package shader2;

public final class ShaderEntryPoint implements NamedShaderElement {
   public final String functionName;
   public final String source;

   public ShaderEntryPoint(String[] preludeLines, String functionName, String[] args, String mainBody) {
      this.functionName = functionName;
      StringBuilder builder = new StringBuilder();

      for(String line : preludeLines) {
         builder.append(line).append('\n');
      }

      builder.append("vec4").append(" ").append(functionName).append("(");

      // Commas go only between arguments; name getColor with args float a and vec2 b yields vec4
      // getColor(float a,vec2 b), and an empty array yields empty parentheses.
      for(int i = 0; i < args.length; ++i) {
         builder.append(args[i]);
         if (i < args.length - 1) {
            builder.append(',');
         }
      }

      this.source = builder.append(") { \n").append(mainBody).append("}\n").toString();
   }

   public String getName() {
      return this.functionName;
   }
}
