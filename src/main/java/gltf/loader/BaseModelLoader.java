/*
 * Builds a Model2 from a JSON scene description plus one binary buffer, key.streams[0]. load first
 * gets materials from the registry, then parseRootNode walks the "root" object: parseNode applies
 * each node's matrix, recurses into "Node3D" children and hands "Model3D" nodes to the subclass's
 * parseModel. The public final helpers read little-endian index and float ranges from the buffer,
 * compute texture-coordinate offsets, grow vertex arrays and attach mesh parts to nodes under
 * names made unique across the model. Each buffer read starts with reset, so the helpers do not
 * depend on earlier read positions.
 */
package gltf.loader;

import source.ModelData;
import material.GltfMaterial;
import texture.GltfTexture;
import app.gltf.MaterialLoader;
import material.MaterialUsage;
import app.json2.JsonArray;
import app.json2.JsonObject;
import app.json2.JsonValue2;
import app.math.quaternion.Quaternion2;
import app.math.vector.Vector32;
import app.model.loader.AbstractModelLoader.LoadException;
import collection.InnerArray;
import math.Matrix42;
import model.Mesh2;
import model.Mesh2.MeshPart2;
import model.Model2;
import model.Node2;
import model.Node2.NodePart2;
import model.VertexAttribute2;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;

public abstract class BaseModelLoader extends AbstractLoader<ModelData, JsonObject> {
	
	/**
	 * Source units for readFloats; every value is converted to millimetres.
	 */
	public enum LengthUnit {
		MILIMETER,
		METER,
		INCH
	}
	
	/**
	 * Copies the 16 entries in array order into set(float[]); a null array gives the
	 * default-constructed matrix unchanged, so nodes without "matrix" get that default transform.
	 */
	public static Matrix42 createMatrix(JsonArray array) {
		Matrix42 matrix = new Matrix42();
		if(array != null) {
			matrix.set(new float[] {
				array.get(0).asFloat(), 	array.get(1).asFloat(), 	array.get(2).asFloat(), 	array.get(3).asFloat(),
				array.get(4).asFloat(), 	array.get(5).asFloat(), 	array.get(6).asFloat(), 	array.get(7).asFloat(),
				array.get(8).asFloat(), 	array.get(9).asFloat(), 	array.get(10).asFloat(), 	array.get(11).asFloat(),
				array.get(12).asFloat(), 	array.get(13).asFloat(), 	array.get(14).asFloat(), 	array.get(15).asFloat()
			});
		}
		return matrix;
	}
	
	/**
	 * Precondition: a material whose first name equals name must exist, or mat stays null and the
	 * put below throws. The map must hold "uv1Index", as produced by computeAttributeOffsets.
	 */
	public final void fixMaterialSides(String name, Model2 model, HashMap map) {
		// Assume no duplicate names.
		GltfMaterial mat = null;
		for(GltfMaterial material : model.materials) {
			if(material.names.get(0).equals(name)) {
				mat = material;
				break;
			}
		}
		mat.properties.put(MaterialUsage.DOUBLE_SIDED_USAGE, new GltfMaterial.BooleanProperty(false));
		
		// With no second UV set (-1), the ambient texture is pointed at set 0 so it still has
		// coordinates to sample.
		if(((int) map.get("uv1Index")) < 0) {
			GltfMaterial.TextureProperty prop = (GltfMaterial.TextureProperty) mat.properties.get(MaterialUsage.AMBIENT_TEXTURE_USAGE);
			GltfTexture texture = prop != null ? ((GltfTexture) prop.value) : null;
			if(texture != null) 
				texture.texCoord = 0;
		}
	}
	
	/**
	 * Grows the vertex array by fArr.length, keeping the old floats at the front and appending
	 * fArr after them; e.g. 24 old floats plus 16 new gives 40, with the new ones starting at
	 * index 24.
	 */
	public final void appendVertices(float[] fArr, Mesh2 mesh) {
		float[] oldFloat = mesh.vertices;
		float[] newFloat = new float[oldFloat.length + fArr.length];
		System.arraycopy(oldFloat, 0 , newFloat, 0, Math.min(oldFloat.length, newFloat.length));
		mesh.vertices = newFloat;
		System.arraycopy(fArr, 0, mesh.vertices, oldFloat.length, fArr.length);
	}
	
	public final void addTrianglePrimitive(Mesh2 restrict_mesh, Node2 node, JsonObject subSet, String matId, String name, Model2 model) {
		
		MeshPart2 part = new MeshPart2();
		// The name is made unique before the part is added, so the part does not count itself.
		part.name = makeUniqueName(name, model);
		
		String type = subSet.getString("type", "");
		switch(type) {
			case "triangleList": part.primitiveType = MeshPart2.PrimitiveType.TRIANGLE; break;
			case "triangleStrip": part.primitiveType = MeshPart2.PrimitiveType.TRIANGLE_STRIP; break;
			case "triangleFan": part.primitiveType = MeshPart2.PrimitiveType.TRIANGLE_FAN; break;
			// Unknown or missing types fall back to a plain triangle list.
			default: { part.primitiveType = MeshPart2.PrimitiveType.TRIANGLE; break; }
		}
		
		int offset = subSet.getInt("offset", 0);
		int size = subSet.getInt("size", 0);
		
		try {
			// offset and size are byte positions in the shared buffer; a read failure aborts the
			// whole load as a LoadException.
			part.indices = readIndices(key.streams[0], offset, size, subSet);
		} catch (IOException e) {
			e.printStackTrace();
			throw new LoadException(BaseModelLoader.class, "Cannot read index buffer : " + e.getMessage());
		}
		restrict_mesh.parts.add(part);
		
		// The node part links this mesh part, by its unique name, to the material id.
		NodePart2 partCopy = new NodePart2();
		partCopy.materialId = matId;
		partCopy.meshId = part.name;
		node.parts.add(partCopy);
	}
	
	/**
	 * Replaces mesh.parts, discarding any existing parts, with one part that draws the vertices in
	 * order. stride is the number of floats per vertex: 24 floats with stride 8 give indices 0, 1,
	 * 2.
	 */
	public final void addSequentialPrimitive(Mesh2 mesh, Node2 node, String matId, String name, Model2 model, int stride) {
		
		mesh.parts = new InnerArray<>();
		MeshPart2 part = new MeshPart2();
		part.name = makeUniqueName(name, model);
		part.primitiveType = MeshPart2.PrimitiveType.TRIANGLE;
		part.indices = new int[mesh.vertices.length / stride];
		for(int i = 0; i < mesh.vertices.length / stride; i++) {
			part.indices[i] = i;
		}
		mesh.parts.add(part);
		
		NodePart2 partCopy = new NodePart2();
		partCopy.materialId = matId;
		partCopy.meshId = part.name;
		node.parts.add(partCopy);
	}
	
	/**
	 * Splits the node's matrix into scale, translation and rotation stored on the node.
	 */
	public final void applyNodeMatrix(Node2 node, JsonObject json) {
		
		JsonValue2 matValue = json.find("matrix");
		JsonArray matArray = matValue != null ? matValue.asArray() : null;
		
		Matrix42 matrix = createMatrix(matArray); 
		
		node.scale.setValues(matrix.scaleX(), matrix.scaleY(), matrix.scaleZ());
		matrix.getTranslation(node.translation);
		
		// Flip axes whose column points opposite to the unit axis
		if(0.999F >= matrix.determinant()) { 
			if(matrix.getColumn(0, new Vector32(0, 0, 0)).x > -Vector32.UNIT_X.x - 0.001F && 
			matrix.getColumn(0, new Vector32(0, 0, 0)).x < -Vector32.UNIT_X.x + 0.001F) {
				node.scale.x = -node.scale.x;
				matrix.values[0] = -matrix.values[0];
			}
			if(matrix.getColumn(1, new Vector32(0, 0, 0)).y > -Vector32.UNIT_Y.y - 0.001F && 
			matrix.getColumn(1, new Vector32(0, 0, 0)).y < -Vector32.UNIT_Y.y + 0.001F) {
				node.scale.y = -node.scale.y;
				matrix.values[5] = -matrix.values[5];
			}
			if(matrix.getColumn(2, new Vector32(0, 0, 0)).z > -Vector32.UNIT_Z.z - 0.001F && 
			matrix.getColumn(2, new Vector32(0, 0, 0)).z < -Vector32.UNIT_Z.z + 0.001F) {
				node.scale.z = -node.scale.z;
				matrix.values[10] = -matrix.values[10];
			}
		}
		// Runs after the flips so mirrored axes are not folded into the rotation.
		matrix.getRotation(node.rotation, true);
	}
	
	public abstract void parseModel(Model2 res, JsonObject json, Node2 node);
	
	public Node2 parseNode(JsonObject json, Model2 res) {
		Node2 node = new Node2();
		
		applyNodeMatrix(node, json);
		
		// Types other than "Node3D" and "Model3D" keep only their transform and get no children or
		// parts.
		String type = json.getString("type", "");
		switch(type) {
			
			case "Node3D": {
				JsonValue2 child = json.find("children");
				if(child != null) {
					for(JsonValue2 jsonChild : child.asArray()) {
						Node2 childNode = parseNode(jsonChild.asObject(), res);
						node.children.add(childNode);
					}
				}
				break;
			}
			
			case "Model3D": {
				parseModel(res, json, node);
				break;
			}
		}
		
		return node;
	}
	
	public void parseRootNode(Model2 res) {
		JsonValue2 rootValue = content.find("root");
		JsonObject root = rootValue != null ? rootValue.asObject() : null;
		if(root != null) {
			Node2 node = parseNode(root, res);
			// The parsed root is turned -90 degrees about X after its own rotation is read; child
			// nodes are not rotated separately.
			node.rotation.mul(new Quaternion2(Vector32.UNIT_X, -90.0F));
			res.addNode(node);
		}
	}
	
	/**
	 * Counts existing mesh parts whose names contain name as a substring and appends that count.
	 * With "body" and "body-1" present, "body" becomes "body-2"; an existing "bodyguard" would
	 * also count.
	 */
	public final String makeUniqueName(String name, Model2 model) {
		int count = 0;
		for(Mesh2 mesh : model.meshes) {
			for(MeshPart2 part : mesh.parts) {
				if(!part.name.contains(name)) {
					continue;
				}
				count += 1;
			}
		}
		
		return (count == 0) ? name : (name + "-" + count);
	}
	
	/**
	 * Returns "uv0Index" and "uv1Index" (float offsets within a vertex, -1 when that set is
	 * absent) and "numComponent" (floats per vertex). Attributes also replace the mesh's attribute
	 * list.
	 */
	public final HashMap<String, Integer> computeAttributeOffsets(int format, Mesh2 restrict_mesh) {
		int uv0Index = -1;
		int uv1Index = -1;
		int numComponent = 0;
		
		VertexAttribute2[] attributes = MeshLoader.AttributeFormat.attributesFromFormat(format);
		restrict_mesh.attributes = attributes;
		
		
		/*
		 * Calculates the offset to the vertex attribute
		 * i.e. (if we have a position attribute with 4 components, our offset to
		 * the next attribute should be 4 (based on our float array returned from readFloats)
		 */
		
		int offset0 = 0;
		int offset1 = 0;
		
		// offset0 leaves out UV set 0's own components and offset1 leaves out those of any other
		// UV set. Position 3, normal 3, uv0 2, uv1 2 gives uv0Index 6, uv1Index 8 and numComponent
		// 10. Any UV set with an index other than 0 writes uv1Index, so a later one overwrites an
		// earlier one.
		for(VertexAttribute2 attribute : attributes) {
			// 16: texture coordinates
			if(attribute.usage == 16) {
				if(attribute.index == 0) {
					uv0Index = offset0;
					offset1 += attribute.components;
				} else {
					uv1Index = offset1;
					offset0 += attribute.components;
				}
			} else {
				offset0 += attribute.components;
				offset1 += attribute.components;
			}
			numComponent += attribute.components;
		}
		
		HashMap<String, Integer> res = new HashMap<>();
		res.put("uv0Index", uv0Index);
		res.put("uv1Index", uv1Index);
		res.put("numComponent", numComponent);
		
		return res;
	}
	
	public final int[] readIndices(ByteArrayInputStream bs, int offset, int size, JsonObject subSet) throws IOException {
		bs.reset();
		// Offset and size are checked against the bytes left after reset, so a range past the end
		// fails with IOException before allocating.
		if(offset < 0 || size < 0 || offset > bs.available()) {
			throw new IOException("file is too short");
		}
		bs.skip(offset);
		if(size > bs.available()) {
			throw new IOException("file is too short");
		}
		byte[] buffer = new byte[size];
		if(bs.read(buffer, 0, size) == -1) {
			throw new IOException("file is too short");
		}
		bs.close();
		
		int[] iArr;
		// Sixteen-bit indices are little-endian and unsigned: bytes 0x34 then 0x12 give 0x1234
		// (4660). An odd size leaves the last byte unread.
		if("UNSIGNED_SHORT".equals(subSet.getString("format", "")) || subSet.getInt("format", -1) == 16) {
			iArr = new int[size / 2];
			for(int i = 0; i < size / 2; i++) {
				int n1 = buffer[i * 2] & 0xff;
				int n2 = (buffer[i * 2 + 1] & 0xff) << 8;
				iArr[i] = (int) (n1 | n2);
			}
		} else {
			// One byte per index
			iArr = new int[size];
			for(int i = 0; i < size; i++) {
				iArr[i] = buffer[i] & 0xff;
			}
		}
		
		return iArr;
	}
	
	/**
	 * Decodes size/4 little-endian floats; trailing bytes beyond a multiple of 4 are ignored.
	 * numComponent must be positive, since i % numComponent would otherwise throw.
	 */
	public final float[] readFloats(ByteArrayInputStream bs, int offset, int size, int floatNegate, int invertY,
			int numComponent, LengthUnit unit) throws IOException {
		bs.reset();
		if(offset < 0 || size < 0 || offset > bs.available()) {
			throw new IOException("file is too short");
		}
		bs.skip(offset);
		if(size > bs.available()) {
			throw new IOException("file is too short");
		}
		
		byte[] buffer = new byte[size];
		
		if(bs.read(buffer, 0, size) == -1) 
			throw new IOException("file is too short");
		bs.close();
		
		
		float[] fArr = new float[size/4];
		// Number of complete vertices read so far
		int round_fix = 0;
		for(int i = 0; i < size/4;) {
			// basically just converts the bytes to a float value
			fArr[i] = Float.intBitsToFloat(((buffer[i * 4] & 0xff) | ((buffer[i * 4 + 1] & 0xff) << 8) |
					((buffer[i * 4 + 2] & 0xff) << 16) | ((buffer[i * 4 + 3] & 0xff) << 24)));
			//Floats to Negate
			if(floatNegate >= 0 && i-(numComponent*round_fix) == (floatNegate + 1)) {
				fArr[i] *= -1.0f;
			}
			//Floats to invert: (Y-Axis)
			if(invertY >= 0 && i-(numComponent*round_fix) == (invertY + 1)) {
				fArr[i] = 1 - fArr[i];
			}
			// Convert to millimetres
			if(unit != null) {
				switch(unit) {
				case MILIMETER:
					// Keep as is
					break;
				case METER:	
					fArr[i] *= 1000.0f;
					break;
				case INCH:
					fArr[i] *= 25.4f;
					break;
				}
			}
			i++;
			if(i%numComponent==0) {
				round_fix++;
			}
		}
		return fArr;
	}
	
	/**
	 * Reads "size" bytes at "offset" from the shared buffer without unit conversion; the Integer
	 * arguments are unboxed, so none may be null. A read failure returns null instead of throwing.
	 */
	public final float[] readFloatAccessor(JsonObject json, Integer floatNegate, Integer invertY, Integer numComponent) {
	
		int bufSize = json.getInt("size", 0);
		int offset = json.getInt("offset", 0);
		
		try {
			return readFloats(key.streams[0], offset, bufSize, floatNegate, invertY, numComponent, null);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public BaseModelLoader(MaterialLoader<ModelData, JsonObject> registry, ModelData key, JsonObject content) {
		super(registry, key, content);
	}

	/**
	 * Materials are added before nodes so parseModel can find them by name, as fixMaterialSides
	 * does. major is passed to the registry before being overwritten with 0xFF.
	 */
	public void load(Model2 res) {
		res.addMaterials(registry.loadMaterials(content, key, res.major));
		parseRootNode(res);
		res.major = 0xFF;
	}

}
