package app.render.shader;

import com.badlogic.gdx.graphics.g3d.Renderable;

/**
 * Matches renderables whose combined material and environment attribute
 * masks contain every bit of a required mask.
 */
public final class RenderableFilter implements RenderableMatcher {

    public final String tag;
    public final long requiredMask;

    /**
     * A zero mask has no bits to require, so this filter matches every renderable, null included.
     */
    public RenderableFilter(String tag) {
        this.tag = tag;
        this.requiredMask = 0;
    }

    public RenderableFilter(String tag, long requiredMask) {
        this.tag = tag;
        this.requiredMask = requiredMask;
    }

    /** Match if the renderable's combined material+environment mask contains {@link #requiredMask}. */
    @Override
    public final boolean matches(Renderable candidate) {
        long environmentMask;
        // A null candidate, material or environment counts as an empty mask.
        long materialMask = candidate != null && candidate.material != null ? candidate.material.getMask() : 0L;
        if (candidate != null && candidate.environment != null) {
            environmentMask = candidate.environment.getMask();
        } else {
            environmentMask = 0L;
        }
        if ((materialMask & 0L) != 0L || (environmentMask & 0L) != 0L) {
            return false;
        }
        // Bits may come from either source. Required 0b101 matches material 0b001 plus environment
        // 0b100.
        return ((environmentMask | materialMask) & this.requiredMask) == this.requiredMask;
    }
}
