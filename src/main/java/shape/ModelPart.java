package shape;

/**
 * A part of a built model: each concrete class is built by the builder that ModelPartType pairs
 * with it.
 */
public interface ModelPart {
}
