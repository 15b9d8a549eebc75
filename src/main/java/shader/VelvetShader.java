/*
 * Shader for materials whose shade type is VELVET. It emits the same per-attribute defines and
 * configurator uniforms as the Phong shader and differs only in the shading model it accepts.
 * canRender checks the model before the base checks, defines are appended after the base ones, and
 * instances come only from the nested factory registered in ShaderFactory.
 */
package shader;

import com.badlogic.gdx.graphics.g3d.Attribute;
import com.badlogic.gdx.graphics.g3d.Attributes;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.FloatAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;

import app.render.material.MaterialShaderConfigurator;
import app.render.shader.ShaderSpec;
import material.FloatSource;
import material.ShadeTypeAttribute;
import material.TextureSource;
import material.GltfMaterial;

public final class VelvetShader extends MaterialShader {

    @Override
    public final boolean canRender(final Renderable r) {
        final ShadeTypeAttribute type = (ShadeTypeAttribute) r.material.get(ShadeTypeAttribute.shadeTypeId);
        // Checking the model first means the base mask, quality and UV checks run only for velvet
        // materials. A missing shade type rejects the renderable.
        return type != null && type.shadeValue == GltfMaterial.ShadingModel.VELVET && super.canRender(r);
    }

    @Override
    public final String buildDefines(final Renderable r, final ShaderSpec spec) {
        final Attributes attribs = mergeAttributes(r);
        final StringBuilder builder = new StringBuilder("");

        for (final Attribute a : attribs) {
            if (a.type == BlendingAttribute.Type) builder.append("#define blendedFlag\n");

            // Texture attributes are cast to TextureSource and named by their alias. For example,
            // alias sheen on UV set 0 produces "#define sheenFlag" and "#define sheenTexCoord0".
            if (TextureAttribute.is(a.type)) {
                builder.append("#define ").append(((TextureSource)a).alias).append("Flag\n");
                builder.append("#define ").append(((TextureSource)a).alias).append("TexCoord").append(((TextureAttribute)a).uvIndex).append("\n");
            }
            // The alpha mask uses fixed define names rather than an alias, with its UV index
            // appended to alphaMaskTexCoord.
            if (a.type == TextureSource.alphaMaskId) {
                builder.append("#define alphaMaskFlag\n");
                builder.append("#define alphaMaskTexCoord").append(((TextureSource)a).uvIndex).append("\n");
            }

            // Flags
            if (a.type == ColorAttribute.Diffuse) builder.append("#define diffuseColorFlag\n");
            if (a.type == ColorAttribute.Specular) builder.append("#define specularColorFlag\n");
            if (a.type == ColorAttribute.Reflection) builder.append("#define reflectionColorFlag\n");
            if (a.type == ColorAttribute.Emissive) builder.append("#define emissiveColorFlag\n");
            if (a.type == FloatAttribute.AlphaTest) builder.append("#define alphaTestFlag\n");
            if (a.type == FloatAttribute.Shininess) builder.append("#define shininessFlag\n");

            // Coeffs
            if (a.type == FloatSource.diffuseCoeffId) builder.append("#define diffuseCoeffFlag\n");
            if (a.type == FloatSource.specularCoeffId) builder.append("#define specularCoeffFlag\n");
        }

        // The base defines precede the velvet flags in the returned string.
        return super.buildDefines(r, spec) + builder;
    }

    @Override
    public final void configure(final Renderable r, final ShaderSpec spec, com.badlogic.gdx.graphics.glutils.ShaderProgram program) {
        super.configure(r, spec, program);
        // The configurator runs only after the base configure has recorded masks and registered
        // the shared uniforms.
        new MaterialShaderConfigurator(this).registerUniforms();
    }

    private VelvetShader(final Renderable r, final ShaderSpec spec) {
        super(r, spec);
    }

    public static final class VelvetFactory implements ShaderFactory.Creator {
        @Override
        public final MaterialShader create(final Renderable r, final ShaderSpec spec) {
            return new VelvetShader(r, spec);
        }
    }
}
