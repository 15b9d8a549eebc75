package material;

public final class MaterialUsage {
}
