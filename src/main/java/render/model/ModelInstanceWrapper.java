package render.model;

import app.renderable.NodeTree;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import math.Matrix42;
import scene.node.Node2;
import scene.node.Observer;

/**
 * Wrapper d'instance GDX.
 */
public final class ModelInstanceWrapper extends Node2 {
    /** Instance GDX. */
    public final ModelInstance instance;
    /** Transformation du model. */
    public final Matrix42 transform;
    /** Comportement. */
    public final ModelAnimator animator;
    /** Contenaire du model. */
    public final NodeTree nodes;

    /**
     * Constructeur.
     * @param source Ceest la source du model.
     */
    public ModelInstanceWrapper(final ModelSource source) {
        super(source);
        this.transform = new Matrix42();
        this.instance = new ModelInstance(source.model);

        //Ajout d'un paranet pour reunir la node racine du model.
        final Node rootNode = new Node();
        rootNode.id = "root";
        rootNode.addChildren(this.instance.nodes);
        this.nodes = new NodeTree(rootNode, source);

        //Animateur du model.
        this.animator = new ModelAnimator(this);
    }

    /**
     * Recherche dans une collection la node symbolisant l'ombre depuis.
     * @param nodes Node depuis les quelles se faire la recherche.
     */
    public static Node findShadowNode(final Iterable<Node> nodes) {
        // Depth-first and pre-order. A node matches if its id, or the material id of its first
        // part, contains "shadow" in any case. Only the first match is returned, and null if there
        // is none.
        for (final Node current : nodes) {
            //Considerer la node actuelle comme etant l'ombre.
            final boolean consider;
            {
                boolean shadow = current.id.toLowerCase().contains("shadow");
                {
                    if (shadow) {
                        consider = true;
                    } else {
                        //Materiau nommer shadow ?
                        shadow = current.parts.size > 0
                                && current.parts.first().material.id.toLowerCase().contains("shadow");
                        consider = shadow;
                    }
                }
            }
            if (consider) {
                return current;
            }

            //Continue recherche sur les children.
            final Node found = findShadowNode(current.getChildren());
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Override
    public void dispose() {
        //Seule la sauvegarde de l'animateur est liberee, le model appartient a la source.
        this.animator.backup.dispose();
    }

    @Override
    public Matrix42 getTransform() {
        return this.transform;
    }

    @Override
    public void setTransform(final Matrix42 transform) {
        //Appliquer et enregistrer la transformation.
        this.transform.set(transform.values);
        // Both matrices stay in sync because update inverts instance.transform.
        this.instance.transform.set(transform.values);
    }

    @Override
    public void update(final float lowestPoint) {
        //Placer le noeud 'shadow' à la coordonée 'y' la plus basse.
        final Matrix4 invClonedTransform = this.instance.transform.cpy().inv();
        // lowestPoint is a world height brought into model space. If it maps to -2 and the shadow
        // origin sits at 0.5, the shift is -2.5.
        final Vector3 transformedY = new Vector3(0f, lowestPoint, 0f).mul(invClonedTransform);
        final Node shadowNode = ModelInstanceWrapper.findShadowNode(this.instance.nodes);
        if (shadowNode != null) {
            //Calculer la translation du shadow.
            final Vector3 nodeTranslation = new Vector3().mul(shadowNode.globalTransform);
            transformedY.set(0f, transformedY.y - nodeTranslation.y, 0f);

            //Multilier la translation.
            shadowNode.globalTransform.mulLeft(new Matrix4().setToTranslation(transformedY));
        }
    }

    @Override
    public void drawIndexed(final int numVertices, final float[] vertices,
                            final int numIndices, final short[] indices) {
        this.delegate.drawIndexed(numVertices, vertices, numIndices, indices);
    }

    @Override
    public Observer getBehavior() {
        return this.animator;
    }

    @Override
    public Container getContainer() {
        return this.nodes;
    }

    @Override
    public boolean isValid() {
        return this.delegate.isValid();
    }
}
