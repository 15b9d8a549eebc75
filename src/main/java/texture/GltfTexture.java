package texture;

public final class GltfTexture {
}
