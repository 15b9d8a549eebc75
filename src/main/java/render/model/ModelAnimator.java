/*
 * Turns stored keyframe data into libGDX animations and plays them on one model instance.
 * addListener reads each property group of a Material2 and finds the node it names in the wrapped
 * ModelInstance. It builds translation, rotation and scaling keyframes from the diffuse,
 * textureMaps and ambient lists, then appends the result to the instance's animations. setLabel
 * lazily creates one AnimationController on that instance and loops the named animation, and reset
 * advances it by the frame delta, so an animation must be registered before its label is set.
 */
package render.model;

import app.asset2.AssetSpec;
import shade.InnerShade;
import app.material.RenderGroup;
import collection.InnerArray;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g3d.model.Animation;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.graphics.g3d.model.NodeAnimation;
import com.badlogic.gdx.graphics.g3d.model.NodeKeyframe;
import com.badlogic.gdx.graphics.g3d.utils.AnimationController;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import model.Material2;
import model.Material2.MaterialProperties;
import model.Material2.WeightedValue;
import app.math.quaternion.Quaternion2;
import scene.node.Observer;
import app.math.vector.Vector32;

/**
 * Componant d'anim d'un model...
 */
public final class ModelAnimator implements Observer {
    /** Instance du model. */
    public final ModelInstanceWrapper instance;
    /** Instance Gdx animator. */
    public AnimationController animationController;
    /**
     * Render group created with the animator and released by ModelInstanceWrapper.dispose, which
     * disposes nothing else.
     */
    public final RenderGroup backup;

    /**
     * Constructeur.
     * @param instance c'est l'instance du model.
     */
    public ModelAnimator(final ModelInstanceWrapper instance) {
        this.backup = new RenderGroup(new AssetSpec("backup", null, InnerShade.class, true));
        this.instance = instance;
    }

    @Override
    public void reset() {
        // The controller stays null until setLabel runs, so before that there is nothing to
        // advance.
        if (animationController != null) {
            animationController.update(Gdx.graphics.getDeltaTime());
        }
    }

    @Override
    public void setLabel(final String label) {
        if (animationController == null) {
            // Built only on first use, so every later label reuses the same controller bound to
            // the wrapped ModelInstance.
            animationController = new AnimationController(this.instance.instance);
        }
        // A loop count of -1 repeats without end, and the label must match the id of an animation
        // already added to the instance.
        animationController.setAnimation(label, -1); //Loop infinitly
    }

    @Override
    public void addListener(final Material2 animation) {
        final Animation gdxAnimation = new Animation();
        // Duration starts at zero and grows to the largest keyframe time found in any channel of
        // any node.
        gdxAnimation.id = animation.name;

        //Chaque propriete decrit les images cles d'une node : translation, rotation et echelle.
        for (final MaterialProperties properties : animation.attributes) {
            //Recherche du noeud impacte par cette animation.
            final Node node = this.instance.instance.getNode(properties.name);
            // Properties naming a node absent from this instance are skipped without error.
            if (node == null) {
                continue;
            }

            //Creation de l'animation du noeud courant.
            final NodeAnimation nodeAnimation = new NodeAnimation();
            nodeAnimation.node = node;

            //Creation des attributs d'animation.
            if (properties.diffuse != null) {
                nodeAnimation.translation = new Array<>();
                nodeAnimation.translation.ensureCapacity(properties.diffuse.size);
                for (final WeightedValue weightedValue : properties.diffuse) {
                    // Each weight is used as the keyframe time; for example, translation weights
                    // 0.5 and 1.2 and a rotation weight 0.8 leave duration at 1.2.
                    gdxAnimation.duration = weightedValue.weight > gdxAnimation.duration
                            ? weightedValue.weight
                            : gdxAnimation.duration;

                    // A null value holds the node's current translation at that time, built from
                    // its components so later node changes do not alter it; any other value must
                    // be a Vector32.
                    final Vector3 translation = weightedValue.value == null
                            ? new Vector3(node.translation.x, node.translation.y, node.translation.z)
                            : new Vector3(
                            ((Vector32) weightedValue.value).x,
                            ((Vector32) weightedValue.value).y,
                            ((Vector32) weightedValue.value).z
                    );
                    nodeAnimation.translation.add(new NodeKeyframe(weightedValue.weight, translation));
                }
            }

            if (properties.textureMaps != null) {
                nodeAnimation.rotation = new Array<>();
                nodeAnimation.rotation.ensureCapacity(properties.textureMaps.size);
                for (final WeightedValue weightedValue : properties.textureMaps) {
                    gdxAnimation.duration = weightedValue.weight > gdxAnimation.duration
                            ? weightedValue.weight
                            : gdxAnimation.duration;

                    // Same rule for rotation: null keeps the node's present rotation, and any
                    // other value must be a Quaternion2.
                    final Quaternion rotation = weightedValue.value == null
                            ? new Quaternion(node.rotation.x, node.rotation.y, node.rotation.z, node.rotation.w)
                            : new Quaternion(
                            ((Quaternion2) weightedValue.value).x,
                            ((Quaternion2) weightedValue.value).y,
                            ((Quaternion2) weightedValue.value).z,
                            ((Quaternion2) weightedValue.value).w
                    );
                    nodeAnimation.rotation.add(new NodeKeyframe(weightedValue.weight, rotation));
                }
            }

            if (properties.ambient != null) {
                nodeAnimation.scaling = new Array<>();
                nodeAnimation.scaling.ensureCapacity(properties.ambient.size);
                for (final WeightedValue weightedValue : properties.ambient) {
                    gdxAnimation.duration = weightedValue.weight > gdxAnimation.duration
                            ? weightedValue.weight
                            : gdxAnimation.duration;

                    // Scale follows the same pattern, taking Vector32 values or the node's current
                    // scale.
                    final Vector3 scale = weightedValue.value == null
                            ? new Vector3(node.scale.x, node.scale.y, node.scale.z)
                            : new Vector3(((Vector32) weightedValue.value).x, ((Vector32) weightedValue.value).y,
                            ((Vector32) weightedValue.value).z);
                    nodeAnimation.scaling.add(new NodeKeyframe(weightedValue.weight, scale));

                }
            }

            //Considerer l'animatin si elle contiens des données.
            if (nodeAnimation.translation != null && nodeAnimation.translation.size > 0) {
                gdxAnimation.nodeAnimations.add(nodeAnimation);
            } else if (nodeAnimation.rotation != null && nodeAnimation.rotation.size > 0) {
                gdxAnimation.nodeAnimations.add(nodeAnimation);
            } else if (nodeAnimation.scaling != null && nodeAnimation.scaling.size > 0) {
                gdxAnimation.nodeAnimations.add(nodeAnimation);
            }
        }
        //Enregistrement de l'animation.
        if (gdxAnimation.nodeAnimations.size > 0) {
            // Animations with no matching node or no keyframes are never registered, so their name
            // cannot later be played through setLabel.
            this.instance.instance.animations.add(gdxAnimation);
        }
    }
}
