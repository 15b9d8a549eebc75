package material;

public final class GltfMaterial {
}
