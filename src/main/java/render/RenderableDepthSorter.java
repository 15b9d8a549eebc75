/*
 * Orders the renderables a ModelBatch has queued: those whose shader is a ColorGradeShader come
 * first, then opaque ones before blended ones, then by depth in the camera's view space. sort
 * stores the camera and sorts the array in place, and compare reads that camera's view matrix, so
 * compare only gives meaningful depths while sort runs with an updated camera.
 */
package render;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.utils.RenderableSorter;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import app.shaders.ColorGradeShader;
import util.AppUtils;

import java.util.Comparator;

public final class RenderableDepthSorter implements RenderableSorter, Comparator<Renderable> {

    /**
     * Set by each sort call and null before the first one.
     */
    public Camera camera;
    /**
     * Scratch vectors reused by every compare to avoid allocation, so one instance sorts one array
     * at a time.
     */
    public final Vector3 t1 = new Vector3();
    public final Vector3 t2 = new Vector3();

    public RenderableDepthSorter() {
    }

    @Override
    public final int compare(Renderable o1, Renderable o2) {
        boolean b1 = o1.shader instanceof ColorGradeShader;
        boolean b2 = o2.shader instanceof ColorGradeShader;

        if (b1 == b2) {
            // A material without a BlendingAttribute, or whose attribute has blended false, counts
            // as opaque.
            b1 = o1.material.has(BlendingAttribute.Type)
                    && ((BlendingAttribute) o1.material.get(BlendingAttribute.Type)).blended;
            b2 = o2.material.has(BlendingAttribute.Type)
                    && ((BlendingAttribute) o2.material.get(BlendingAttribute.Type)).blended;
            if (b1 != b2) {
                // Opaque renderables come before blended ones
                return b1 ? 1 : -1;
            }
        } else {
            // Renderables with a color grade shader come first
            return b1 ? -1 : 1;
        }

        // Calculate distance in the view space to eliminate the rotation aspect of the transform matrix
        t1.set(o1.meshPart.center).mul(o1.worldTransform).mul(camera.view);
        t2.set(o2.meshPart.center).mul(o2.worldTransform).mul(camera.view);
        // libGDX view space looks down negative z, so a smaller z is farther away. Example: z
        // values of -10 and -2 give -1, so the farther renderable is drawn first and the order
        // runs back to front; depths within 0.0001 count as equal.
        float dst = t1.z;
        float dst2 = t2.z;
        int result = AppUtils.isCloseTo(dst, dst2, 0.0001f) ? 0 : dst < dst2 ? -1 : 1;
        return result;
    }

    @Override
    public final void sort(final Camera camera, final Array<Renderable> renderables) {
        this.camera = camera;
        renderables.sort(this);
    }
}
