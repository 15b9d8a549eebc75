package material;

import java.util.EnumMap;

import app.gltf.MaterialLoader;
import collection.InnerArray;
import graphics.Color2;
import texture.GltfTexture;

/**
 * A material as read from a model file: the ids it answers to, its shading model and one value
 * per usage.
 */
public final class GltfMaterial {

    public enum ShadingModel {
        DEFAULT,
        LAMBERT,
        PHONG,
        PBR,
        VELVET
    }

    /** A value held under one usage. */
    public abstract static class MaterialValue {
    }

    public static final class ColorValue extends MaterialValue {
        public final Color2 value;

        public ColorValue(Color2 value) {
            this.value = value;
        }
    }

    public static final class FloatValue extends MaterialValue {
        public final float value;

        public FloatValue(float value) {
            this.value = value;
        }
    }

    public static final class BooleanProperty extends MaterialValue {
        public final boolean value;

        public BooleanProperty(boolean value) {
            this.value = value;
        }
    }

    public static final class CountProperty extends MaterialValue {
        public final int value;

        public CountProperty(int value) {
            this.value = value;
        }
    }

    public static final class TextureProperty extends MaterialValue {
        public final GltfTexture value;

        public TextureProperty(GltfTexture value) {
            this.value = value;
        }
    }

    public final ShadingModel shadingModel;
    /** The ids the configurator finds this material by; the first one names it. */
    public InnerArray<String> names = new InnerArray<>();
    public final EnumMap<MaterialUsage, MaterialValue> properties = new EnumMap<>(MaterialUsage.class);
    public MaterialLoader.AlphaMode alphaMode = MaterialLoader.AlphaMode.ALPHA_NONE;

    public GltfMaterial(ShadingModel shadingModel) {
        this.shadingModel = shadingModel;
    }
}
