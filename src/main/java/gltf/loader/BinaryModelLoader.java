/*
 * Reads a big-endian binary model from one DataInputStream in fixed order: header strings,
 * version, materials through the registry, meshes with their attributes, vertices and indices,
 * mesh parts bound to those meshes, and then a node list. Every section reads from the same
 * content stream, so each step must consume exactly its own bytes for the next to line up. Mesh
 * index arrays are kept by mesh position in indArr until the mesh-part records assign them. Node
 * records are read until a zero marker byte or an IOException, with children attached to parents
 * found by id among the nodes already read.
 */
package gltf.loader;

import source.BinaryData;
import app.gltf.MaterialLoader;
import app.util.ApiMapping;
import app.math.vector.Vector22;
import app.model.loader.AbstractModelLoader;
import render2.Renderer;
import app.util.Alphabet;
import collection.InnerArray;
import model.Mesh2;
import model.Mesh2.MeshPart2;
import model.Model2;
import model.Node2;
import model.Node2.NodePart2;
import model.VertexAttribute2;
import com.badlogic.gdx.graphics.GL20;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

public final class BinaryModelLoader extends AbstractLoader<BinaryData<Renderer>, DataInputStream> {
	
	/**
	 * Depth-first search that checks each node before its children and returns the first node
	 * whose id matches, or null.
	 */
	public static Node2 findNodeByName(final Iterable<Node2> nodes, final String id) {
		for (final Node2 node : nodes) {
			if (id.equals(node.id)) return node;
			if (!node.children.isEmpty()) {
				Node2 found = findNodeByName(node.children, id);
				if (found != null) return found;
			}
		}
		return null;
	}

	/**
	 * Reads count items of width bytes each. The overflow guard rejects counts whose byte total
	 * would exceed Integer.MAX_VALUE, and 8192-byte chunks mean a bogus large length ends in
	 * EOFException instead of a large upfront allocation.
	 */
	private static byte[] readBytes(DataInputStream in, int count, int width) throws IOException {
		if(count < 0 || count > Integer.MAX_VALUE / width) {
			throw new IOException("Invalid length: " + count);
		}
		int remaining = count * width;
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(remaining, 8192));
		byte[] chunk = new byte[8192];
		while(remaining > 0) {
			int n = in.read(chunk, 0, Math.min(chunk.length, remaining));
			if(n == -1) {
				throw new EOFException("file is too short");
			}
			out.write(chunk, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}

	public final void read(Model2 model) {
		
		DataInputStream in = content;
		
		// Skip the header strings
		try {
			int size = in.readInt();
			for(int i = 0; i < size; i++) {
				in.readUTF();
			}
		} catch (IOException e) {
			throw new AbstractModelLoader.LoadException(BinaryModelLoader.class, "Error while reading file.", e);
		}
		
		DataInputStream loc_in = content;
		
		try {
			// minor is the tens digit, so the last digit of the version is ignored.
			int version = loc_in.readInt();
			// E.g. version 230 gives major 2 and minor 3.
			model.major = version / 100;
			model.minor = version / 10 % 10;
		} catch(IOException e) {
			throw new AbstractModelLoader.LoadException(BinaryModelLoader.class, "Error while reading file.", e);
		}
		
		// The registry is handed the stream at its current position, right after the version.
		model.addMaterials(registry.loadMaterials(content, key, model.major));
		
		InnerArray<int[]> indArr = null;
		
		DataInputStream model_in = content;
		try {
			final int numMeshes = model_in.readInt();
			if(numMeshes < 0) {
				throw new IOException("Invalid mesh count: " + numMeshes);
			}
			indArr = new InnerArray<>();
			for (int i = 0; i < numMeshes; i++) {
				final int vertexSize = model_in.readInt();
				if(vertexSize < 0) {
					throw new IOException("Invalid attribute count: " + vertexSize);
				}
				final ArrayList<VertexAttribute2> attributeList = new ArrayList<>();
				int texCoords = 0;
				int vertexSizeInternal = 0;
				// texCoords counts UV attributes in arrival order, so any code from 16 to 25 gets
				// the next index regardless of its value. vertexSizeInternal sums components to
				// give floats per vertex.
				for (int j = 0; j < vertexSize; j++) {
					VertexAttribute2 attribute = null;
					final int usage = model_in.readInt();
					// Usage codes: 1 position, 2 colour, 4 a four-component attribute, 8 normal,
					// 128 tangent, 256 binormal, 16-25 texture coordinates; any other code fails the
					// load.
					switch(usage) {
					
					case 2: 
						attribute = VertexAttribute2.colorUnpacked();
						break;
						
					case 4: 
						attribute = new VertexAttribute2(4, 4, 0);
						break;
					
					case 256:
						attribute = VertexAttribute2.binormal();
						break;
						
					case 8:
						attribute = VertexAttribute2.normal();
						break;
					
					case 128:
						attribute = VertexAttribute2.tangent();
						break;
						
					case 1:
						attribute = VertexAttribute2.position();
						break;
						
					case 16:
					case 17: 
					case 18: 
					case 19: 
					case 20: 
					case 21:	
					case 22: 
					case 23: 
					case 24:
					case 25:	
						attribute = VertexAttribute2.texCoords(texCoords++);
						break;
						
					default:
						throw new IOException("Unknown attribute usage: " + usage);
					}
					vertexSizeInternal += attribute.components;
					attributeList.add(attribute);
				}
				final VertexAttribute2[] attributes = attributeList.toArray(new VertexAttribute2[0]);
				// vertLen counts floats, not bytes or vertices; ByteBuffer is big-endian by
				// default, matching DataInputStream.
				final int vertLen = model_in.readInt();
				
				DataInputStream vert_in = content;
				byte[] buffer = readBytes(vert_in, vertLen, 4);
				final float[] verts = new float[vertLen];
				
				FloatBuffer floatBuf = ByteBuffer.wrap(buffer).asFloatBuffer();
				
				floatBuf.get(verts, 0, verts.length);
				
				Mesh2 mesh = new Mesh2();
				
				// Random 10 character mesh name
				StringBuilder strize = new StringBuilder(10);
				int length = Alphabet.chars.length;
				if(length> Alphabet.chars.length) {
					throw new IllegalArgumentException();
				}
				for(int q = 0; q<10; q++) {
					strize.append(Alphabet.chars[(int) (length * Math.random())]);
				}
				
				String name = strize.toString();
				
				// Mesh names are random and unrelated to part or node names; parts are attached by
				// position below.
				mesh.name = name.toLowerCase();
				mesh.attributes = attributes;
				mesh.vertices = verts;
				mesh.parts = new InnerArray<>();
				
				int indLen = model_in.readInt();
				int[] index;
				
				// Indices are stored as ints only when the vertex count exceeds the short range
				if(verts.length/vertexSizeInternal > 32767) {
					DataInputStream ind_in = content;
					byte[] buffer1 = readBytes(ind_in, indLen, 4);
					index = new int[indLen];
					
					IntBuffer ib = ByteBuffer.wrap(buffer1).asIntBuffer();
					ib.get(index, 0, index.length);
				} else {
					DataInputStream ind_in = content;
					byte[] buffer1 = readBytes(ind_in, indLen, 2);
					index = new int[indLen];
					
					ShortBuffer ib = ByteBuffer.wrap(buffer1).asShortBuffer();
					
					short[] short_index = new short[index.length];
					ib.get(short_index, 0, short_index.length);
					
					for(int j = 0; j < short_index.length; j++) {
						index[j] = short_index[j];
					}
				}
				
				indArr.add(index);
				model.addMesh(mesh);
			}
			
			final int numMeshParts = model_in.readInt();
			for (int i = 0; i < numMeshParts; i++) {
				MeshPart2 meshPart = new MeshPart2();
				meshPart.name = model_in.readUTF();
				meshPart.primitiveType = toPrimitiveMode(model_in.readInt());
				// Two ints per part are read and discarded to keep the stream aligned.
				model_in.readInt();
				model_in.readInt();
				if ((model_in.readInt()) == 1) {
					meshPart.bounds = new Vector22(model_in.readFloat(), model_in.readFloat());
				}
				// This number selects the index array from indArr and the mesh from model.meshes,
				// so parts naming the same mesh share one index array.
				int matIndex = model_in.readInt();
				meshPart.indices = indArr.get(matIndex);
				model.meshes.get(matIndex).parts.add(meshPart);
			}
		} catch(IOException e) {
			throw new AbstractModelLoader.LoadException(BinaryModelLoader.class, "Error while reading file.", e);
		}
		
		while(true) {
			try {
				// Each node record starts with a byte; 0 ends the list. Any IOException, including
				// end of stream, also ends it after printing the trace.
				if(model_in.readByte() == 0) break; 
					Node2 node = new Node2();
					
					node.id = model_in.readUTF();
					
					int nodePartSize = model_in.readInt();
					for (int i = 0; i < nodePartSize; i++) {
						NodePart2 nodePart = new NodePart2();
						nodePart.materialId = model_in.readUTF();
						nodePart.meshId = model_in.readUTF();
						node.parts.add(nodePart);
					}
					
					// A parent must have been read earlier; if its id is not found, the node is
					// attached nowhere, yet its transform is still read to keep the stream
					// aligned.
					if (model_in.readByte() == 1) {
						String parentID = model_in.readUTF();
						Node2 parent = findNodeByName(model.nodes, parentID);
						if(parent != null)
							parent.children.add(node);
					} else {
						model.addNode(node);
					}
					
					// Transforms follow the attachment, written in the order rotation x, y, z, w,
					// then scale, then translation.
					float rotX = model_in.readFloat(); 
					float rotY = model_in.readFloat();
					float rotZ = model_in.readFloat();
					float rotW = model_in.readFloat();
					node.rotation.set(rotX, rotY, rotZ, rotW);
					
					float scaleX = model_in.readFloat();
					float scaleY = model_in.readFloat();
					float scaleZ = model_in.readFloat();
					node.scale.setValues(scaleX, scaleY, scaleZ);
					
					float transX = model_in.readFloat();
					float transY = model_in.readFloat();
					float transZ = model_in.readFloat();
					node.translation.setValues(transX, transY, transZ);
			} catch(IOException e) {
				e.printStackTrace();
				break;
			}
		}
	}

	/**
	 * Maps OpenGL draw-mode constants to primitive types; any other value throws
	 * IllegalStateException.
	 */
	public final MeshPart2.PrimitiveType toPrimitiveMode(int num) {
		switch (num) {
			case GL20.GL_POINTS:
				return MeshPart2.PrimitiveType.POINT;
			case GL20.GL_LINES:
				return MeshPart2.PrimitiveType.LINE;
			case GL20.GL_LINE_LOOP:
				return MeshPart2.PrimitiveType.LINE_LOOP;
			case GL20.GL_LINE_STRIP:
				return MeshPart2.PrimitiveType.LINE_STRIP;
			case GL20.GL_TRIANGLES:
				return MeshPart2.PrimitiveType.TRIANGLE;
			case GL20.GL_TRIANGLE_STRIP:
				return MeshPart2.PrimitiveType.TRIANGLE_STRIP;
			case GL20.GL_TRIANGLE_FAN:
				return MeshPart2.PrimitiveType.TRIANGLE_FAN;
		}
		throw new IllegalStateException(ApiMapping.concat("Unknow Primitive Type :", num));
	}
	
	public BinaryModelLoader(MaterialLoader registry, BinaryData<Renderer> key, DataInputStream content) {
		super(registry, key, content);
	}

}
