/*
 * Ray-casts through a node tree against each child's mesh part and skips children whose parent id
 * equals Material__Shadow. findClosestHit searches for the smallest distance, while findFirstHit
 * tests triangles itself and returns the first positive hit in depth-first order. Both move the
 * ray into the container's local space before picking, and both report a miss as the shared
 * IntersectionResult.NONE.
 */
package intersection;

import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g3d.model.MeshPart;

import app.geometry2.Ray2;
import app.math.vector.Vector32;
import app.renderable.MeshPartPicker;
import exception.ContextException;
import math.Matrix42;
import scene.node.Node2;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.Iterator;
import java.util.Objects;

public final class IntersectionUtils {

	public static IntersectionResult findClosestHit(Ray2 ray2,
																					 Node2.Container content) {
		// Starting at positive infinity lets the first valid hit win the comparison below.
		IntersectionResult bestHit = new IntersectionResult(Float.POSITIVE_INFINITY, "");


		Iterator it2 =
			content.getChildren().iterator();

		while (it2.hasNext()) {
			//The active node

			Node2.Container activeNode =
				(Node2.Container) it2.next();

			IntersectionResult nodeHit =
				IntersectionResult.NONE;

			//Only nodes with a mesh behavior that are not shadow nodes are picked
			if (activeNode.getBehavior() != null
				&& !activeNode
				.getParent()
				.id()
				.equals("Material__Shadow")) {

				//Transform the ray into the model's local coordinates
				final Ray2 toLocal =
					new Ray2(ray2.origin, ray2.direction);
				final Matrix42 contentTransform =
					content.getTransform();
				Objects.requireNonNull(contentTransform);
				final Matrix42 modelTransform =
					new Matrix42(contentTransform);
				modelTransform.inv();

				toLocal.origin.mulMat(modelTransform);
				final Vector32 origin =
					toLocal.direction;
				final Matrix42 rotationMatrix =
					modelTransform;
				rotationMatrix.setTranslation(0, 0, 0);
				origin.mulMat(rotationMatrix);
				origin.nor();

				nodeHit =
					((MeshPartPicker) activeNode.getBehavior()).pick(toLocal);
				if (nodeHit != IntersectionResult.NONE) nodeHit.nodeId = content.getParent().id();
			}

			// Descends only when this node missed or its hit lies beyond the best so far; the
			// child result replaces the node hit unless the node hit is valid and strictly
			// smaller.
			if (!nodeHit.isValid() || nodeHit.value > bestHit.value) {
				final IntersectionResult childHit =
					IntersectionUtils.findClosestHit(ray2, activeNode);

				if (!nodeHit.isValid() || !(nodeHit.value < childHit.value)) {
					nodeHit = childHit;
				}
			}


			if (nodeHit.isValid() && nodeHit.value < bestHit.value) {
				bestHit = nodeHit;
			}
		}


		if (!bestHit.isValid()) {
			return IntersectionResult.NONE;
		}

		return
			bestHit;
	}


	/**
	 * Returns at the first child or descendant with a positive triangle distance; a child's
	 * subtree is searched only when the child itself misses.
	 */
	public static IntersectionResult findFirstHit(Ray2 ray2,
																						Node2.Container content) {
		for (Node2.Container activeNode : content.getChildren()) {
			IntersectionResult nodeHit =
				IntersectionResult.NONE;

			if (activeNode.getBehavior() != null &&
				!activeNode
				.getParent()
				.id()
				.equals("Material__Shadow")) {
				//Transform the ray into the model's local coordinates
				final Ray2 toLocal =
					new Ray2(ray2.origin, ray2.direction);
				final Matrix42 contentTransform =
					content.getTransform();
				Objects.requireNonNull(contentTransform);
				final Matrix42 modelTransform =
					new Matrix42(contentTransform);
				modelTransform.inv();

				toLocal.origin.mulMat(modelTransform);
				final Vector32 origin =
					toLocal.direction;
				final Matrix42 rotationMatrix =
					modelTransform;
				rotationMatrix.setTranslation(0, 0, 0);
				origin.mulMat(rotationMatrix);
				origin.nor();

				final MeshPartPicker entry =
					(MeshPartPicker) activeNode.getBehavior();

				final FloatBuffer vertices =
					entry.meshPart.mesh.getVerticesBuffer();
				final ShortBuffer indices =
					entry.meshPart.mesh.getIndicesBuffer();
				final VertexAttribute position =
					entry.meshPart.mesh.getVertexAttribute(VertexAttributes.Usage.Position);
				// Mesh offsets and sizes are in bytes, so dividing by 4 gives float indices.
				// Example: a 32-byte vertex with position at offset 0 gives a stride of 8, so
				// vertex 5's x is float 40.
				final int positionOffset =
					position.offset / 4;
				final int vertexSize =
					entry.meshPart.mesh.getVertexSize() / 4;
				final MeshPart meshPart =
					entry.meshPart;
				final int offset =
					meshPart.offset;
				final int size =
					meshPart.size;

				// Each vertex is read as exactly x, y and z, so other position layouts are
				// rejected.
				if (position.numComponents != 3) {
					throw new ContextException(IntersectionUtils.class, "Need regular triangles");
				}

				//Test each triangle of the mesh part, the first hit wins
				if (entry.boundingBox.intersectsRay(toLocal)) {
					final Vector32 vertexA =
						new Vector32(0, 0, 0);
					final Vector32 vertexC =
						new Vector32(0, 0, 0);
					final Vector32 vertexB =
						new Vector32(0, 0, 0);

					for (int i = 0; i < size; i += 3) {
						final int index = offset + i;
						// Masking reads indices as unsigned shorts, so an index such as 40000 does
						// not turn negative.
						final int first = (indices.get(index) & 0xFFFF) * vertexSize + positionOffset;
						final int second = (indices.get(index + 1) & 0xFFFF) * vertexSize + positionOffset;
						final int third = (indices.get(index + 2) & 0xFFFF) * vertexSize + positionOffset;

						vertexA.set(vertices.get(first), vertices.get(first + 1), vertices.get(first + 2));
						vertexB.set(vertices.get(second), vertices.get(second + 1), vertices.get(second + 2));
						vertexC.set(vertices.get(third), vertices.get(third + 1), vertices.get(third + 2));

						final float distance =
							MeshPartPicker.intersectTriangle(toLocal, vertexA, vertexB, vertexC);

						// A distance of zero or below counts as a miss.
						if (distance > 0) {
							nodeHit =
								new IntersectionResult(distance, "");
							break;
						}
					}
				}

				if (nodeHit != IntersectionResult.NONE) nodeHit.nodeId = activeNode.getParent().id();
			}

			if (!nodeHit.isValid()) {
				nodeHit =
					findFirstHit(ray2, activeNode);
			}

			if (nodeHit.isValid()) {
				return nodeHit;
			}

		}

		return IntersectionResult.NONE;
	}


	/**
	 * Pairs a hit distance with the id of the node that was hit. NONE is shared and uses -1 as its
	 * miss marker, which is why nodeId is written only on results that are not NONE.
	 */
	public static final class IntersectionResult extends Ray2.HitDistance {

		public static final IntersectionResult NONE =
			new IntersectionResult(-1, "");

		public String nodeId;


		public IntersectionResult(float value, String nodeId) {
			super(value);
			this.nodeId = nodeId;
		}

	}


}
