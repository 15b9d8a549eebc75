/*
 * Sets GL stencil, depth, culling and color-mask state for the render pipeline, reports errors
 * through a shared subject, and can also decode a glTF document's accessors into a map. The single
 * state field holds a RenderContext, a LatestValueSubject or an accessor map depending on the
 * constructor, and each method casts it to the type it needs. The glTF constructor decodes
 * Draco-compressed primitives first, frees the native decoder data, then reads every remaining
 * accessor from the buffer views.
 */
package render;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;

import app.json2.JsonArray;
import app.json2.JsonObject;
import app.json2.JsonValue2;
import app.observable.LatestValueSubject;
import app.render4.RenderState;
import collection.InnerArray;
import draco.Accessor;
import draco.BufferView;
import draco.DracoDecoder;
import source.BinaryChunk;

public class GlRenderState implements RenderState {
    // Holds the render context, the error subject or the accessor map, depending on the constructor used.
    public final Object state;
    /**
     * Assigned in the shown code only by logError, through the no-argument constructor, so its
     * state is the error subject.
     */
    public static GlRenderState instance;

    public GlRenderState(RenderContext renderContext) {
        this.state = renderContext;
    }

    // Lazily creates the shared instance and publishes the exception to its subject.
    public static void logError(Exception ex){
        if(instance == null){
            instance = new GlRenderState();
        }
      ((LatestValueSubject<Exception>) instance.state).emit(ex);
    }

    @Override
    public void apply() {

        // Turns on the stencil test; disableStencilTest turns it off again.
        Gdx.gl.glEnable(GL20.GL_STENCIL_TEST);
        // The stencil value is kept when the stencil or depth test fails and replaced by the
        // reference value from setSize when both pass.
        Gdx.gl.glStencilOp(GL20.GL_KEEP, GL20.GL_KEEP, GL20.GL_REPLACE);
        // Allows all eight stencil bits to be written.
        Gdx.gl.glStencilMask(0xFF);
    }

    public GlRenderState() {
        this.state = new LatestValueSubject<>();
    }

    // Builds the accessors of a glTF document, decoding Draco-compressed primitives first.
    public GlRenderState(JsonObject js, BinaryChunk bu) {
        // Keyed by the glTF accessor index.
        this.state = new HashMap<Integer, Accessor>();
        JsonArray lj2 = js.find("buffers").asArray();
        InnerArray<ByteBuffer> buffers = new InnerArray<>(lj2.size());
        // The binary chunk becomes buffer index 0, read little-endian as glTF binary data is
        // stored.
        buffers.add(ByteBuffer.wrap(bu.data).order(ByteOrder.LITTLE_ENDIAN));
        lj2 = js.find("bufferViews").asArray();
        InnerArray<BufferView> bufferViews = new InnerArray<>(lj2.size());
        // Views are added in JSON order, so a glTF bufferView index is also their position here.
        for (JsonValue2 lj : lj2) {
            bufferViews.add(new BufferView(
                    lj.asObject()
                    , buffers));
        }
        JsonArray meshes = js.find("meshes").asArray();
        HashMap<Integer, DracoDecoder> decoders = new HashMap<>();
        JsonArray accessors = js.find("accessors").asArray();
        for (JsonValue2 l : meshes) {
            JsonArray primitives = l.asObject().find("primitives").asArray();
            for (JsonValue2 primitive : primitives) {
                JsonValue2 extensions = primitive.asObject().find("extensions");
                // Primitives without the Draco extension are skipped here and handled by the final
                // loop.
                if (extensions == null) continue;
                JsonValue2 dracoExtension = extensions.asObject().find("KHR_draco_mesh_compression");
                if (dracoExtension == null) continue;
                int bufferView = dracoExtension.asObject().getInt("bufferView",0);
                DracoDecoder dracoDecoder;
                // Primitives that share a compressed bufferView reuse one decoder, so each buffer
                // is decoded once.
                if (decoders.containsKey(bufferView))
                    dracoDecoder = decoders.get(bufferView);
                else {
                    BufferView bv = bufferViews.get(bufferView);
                    dracoDecoder = new DracoDecoder(bv);
                    decoders.put(bufferView, dracoDecoder);
                }
                int attributeCount;
                JsonObject attributes = dracoExtension.asObject().find("attributes").asObject();
                // Index i of dracoAttributeIds holds the Draco attribute id, and index i of gltfNames
                // holds the glTF name it belongs to.
                int[] dracoAttributeIds = new int[attributeCount = attributes.size()];
                InnerArray<String> gltfNames = new InnerArray<String>(attributes.size());
                // Pairs each Draco attribute id with its glTF attribute name, in the order
                // attributes.names lists them.
                for (int i = 0; i < attributes.size(); i++) {
                    String en = Collections.unmodifiableList(attributes.names).get(i);
                    dracoAttributeIds[i] = attributes.getInt(en, 0);
                    gltfNames.add(en);
                }
                JsonValue2 _attributes = primitive.asObject().find("attributes");
                for (int i = 0; i < attributeCount; i++) {
                    // Looks up the glTF accessor index that the primitive's own attributes give
                    // for the same name.
                    int gltfIndex = _attributes.asObject().getInt(gltfNames.get(i), -1);
                    JsonObject _accessor = accessors.get(gltfIndex).asObject();
                    Accessor f = null;
                    int dracoAttributeId = dracoAttributeIds[i];
                    _accessor.getInt("count", 0);
                    String type = _accessor.getString("type", "");
                    // Maps the glTF type to a component count, for example "VEC3" to 3; unknown
                    // types count as 1.
                    switch (type) {
                        case "SCALAR":
                            type = "1";
                            break;
                        case "VEC2":
                            type = "2";
                            break;
                        case "VEC3":
                            type = "3";
                            break;
                        case "VEC4":
                            type = "4";
                            break;
                        default:
                            type = "1";
                            break;
                    }
                    int _componentCount = Integer.valueOf(type);
                    // Returns all values flat; a VEC3 attribute with 4 vertices gives 12 floats,
                    // stored as Accessor(3, 12 elements).
                    float[] decoded = DracoDecoder.jni.getFloatValues(dracoDecoder.handle, dracoAttributeId);
                    if (decoded != null && dracoAttributeId != -1) {
                        InnerArray<Float> elements = new InnerArray<>(decoded.length);
                        for (float element : decoded) {
                            elements.add(element);
                        }
                        f = new Accessor(_componentCount, elements);
                    }
                    ((HashMap<Integer, Accessor>) this.state).put(gltfIndex, f);
                }
                Accessor f = null;
                int indicesVal = primitive.asObject().getInt("indices", -1);
                JsonObject _accesor = accessors.get(indicesVal).asObject();

                _accesor.getInt("count", 0);
                // Indices come from the same decoder and are stored as a scalar accessor with one
                // component.
                int[] indices = DracoDecoder.jni.getIndices(dracoDecoder.handle);
                if (indices != null) {
                    InnerArray<Integer> elements = new InnerArray<>(indices.length);
                    for (int element : indices) {
                        elements.add(element);
                    }
                    f = new Accessor(Integer.valueOf("1"), elements);
                }
                ((HashMap<Integer, Accessor>) this.state).put(indicesVal, f);
            }
        }
        // Native data is freed only after all meshes are processed, because a decoder may be
        // shared by several primitives; handles must not be used after this loop.
        Collection<DracoDecoder> values = decoders.values();
        for (DracoDecoder dr: values){
            DracoDecoder.jni.deleteDracoData(dr.handle);
        }

        // Accessors not produced by Draco are read straight from the buffer views.
        for (int i = 0; i < accessors.size(); i++) {
            if (((HashMap<Integer, Accessor>) this.state).containsKey(i))
                continue;
            JsonObject _accessor = accessors.get(i).asObject();
            Accessor accessor = new Accessor(_accessor, bufferViews);
            ((HashMap<Integer, Accessor>) this.state).put(i, accessor);

        }
    }

    @Override
    public void disableDepthWrite() {
        // Stops writes to the depth buffer; reset turns them back on but leaves stencil and color
        // state unchanged.
        Gdx.gl.glDepthMask(false);
    }

    @Override
    public void reset() {
        Gdx.gl.glDepthMask(true);
    }

    @Override
    public void setSize(int ref, int mask) {
          // GL_ALWAYS passes every fragment, so ref is the value GL_REPLACE writes and
          // mask only masks the comparison.
          Gdx.gl.glStencilFunc(GL20.GL_ALWAYS, ref, mask);
    }

    @Override
    public void setColorMask(boolean red, boolean green, boolean blue, boolean alpha) {
        // A false channel is left untouched by later draws until re-enabled.
        Gdx.gl20.glColorMask(red,green,blue, alpha);
    }

    @Override
    public void enableCulling() {
        ((RenderContext) this.state).setCullFace(GL20.GL_BACK);
    }

    @Override
    public void enableDepthTest() {
        ((RenderContext) this.state).setDepthTest(GL20.GL_LEQUAL);
    }

    @Override
    public void disableStencilTest() {
        Gdx.gl.glDisable(GL20.GL_STENCIL_TEST);
    }

    @Override
    public void disableDepthTest() {
        ((RenderContext) this.state).setDepthTest(0);
    }

    @Override
    public void disableCulling() {
        ((RenderContext) this.state).setCullFace(0);
    }
}
