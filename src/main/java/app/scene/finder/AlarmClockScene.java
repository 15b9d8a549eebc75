/*
 * Supplies the alarm-clock model for an environment program. createAsset takes the resource cache
 * from the entity and requests each listed texture and the model node through it. It then attaches
 * a material named "rotate" to the node's behavior. For five named parts, that material holds
 * weighted rotations about the Y axis. The returned value is the static model key, not the node.
 */
package app.scene.finder;

import app.asset2.AssetKey;
import app.asset2.AssetSpec;
import app.asset2.TypedAsset;
import app.cache.ResourceCache;
import app.cache.ResourceModule;
import app.math.quaternion.Quaternion2;
import app.math.vector.Vector32;
import app.render3d.EnvironmentProgram;
import collection.InnerArray;
import ecs.Entity;
import model.Material2;
import scene.node.Node2;

public final class AlarmClockScene extends EnvironmentProgram.EnvironmentKey {
    public static final TypedAsset ALARM_CLOCK_MODEL =
            TypedAsset.modelAsset("3d/finder/alarmclock_static.g3dj", null, true);
    public static final AssetKey[] ALARM_TEXTURES = {
            AssetSpec.textureAsset("3d/finder/alarm_ao.jpg", true),
            AssetSpec.textureAsset("3d/finder/bureau01.jpg", true),
            AssetSpec.textureAsset("3d/finder/bureau01_blur_06.jpg", true),
            AssetSpec.textureAsset("3d/finder/grundge02.jpg", true),
            AssetSpec.textureAsset("3d/finder/shadow.jpg", true),
            AssetSpec.textureAsset("3d/finder/time.jpg", true),
    };

    @Override public final AssetKey createAsset(Entity entity) {
        ResourceCache resourceCache = entity.requireComponent(ResourceModule.TYPE_ID);
        // Each texture is requested with its own type field and the result is discarded, so the
        // textures have already been requested when the model is fetched on the next line.
        for (AssetKey asset : ALARM_TEXTURES) resourceCache.get(asset.type, asset);
        Node2 node2 = (Node2) resourceCache.get(Node2.class, ALARM_CLOCK_MODEL);

        Material2 material = new Material2();
        // Every part named here gets its own properties object with an identical set of five
        // rotations.
        String[] materialTargets = {"Sphere", "Timer.cadran", "Glass", "Cylinder.001", "Cube"};
        material.name = "rotate";
        for (String materialTarget : materialTargets) {
            Material2.MaterialProperties alarmClockMaterial = new Material2.MaterialProperties();
            alarmClockMaterial.name = materialTarget;
            alarmClockMaterial.textureMaps = new InnerArray<>();
            // Weights 0, 0.5, 1, 1.5 and 2 pair with angles -180, -90, 0, 90 and 180 about Y, so
            // each half unit of weight adds 90.
            alarmClockMaterial.textureMaps.add(new Material2.WeightedValue<Quaternion2>(0, new Quaternion2(new Vector32(Vector32.UNIT_Y), -180)));
            alarmClockMaterial.textureMaps.add(new Material2.WeightedValue<Quaternion2>(0.5f, new Quaternion2(new Vector32(Vector32.UNIT_Y), -90)));
            alarmClockMaterial.textureMaps.add(new Material2.WeightedValue<Quaternion2>(1, new Quaternion2(new Vector32(Vector32.UNIT_Y), 0)));
            alarmClockMaterial.textureMaps.add(new Material2.WeightedValue<Quaternion2>(1.5f, new Quaternion2(new Vector32(Vector32.UNIT_Y), 90)));
            alarmClockMaterial.textureMaps.add(new Material2.WeightedValue<Quaternion2>(2, new Quaternion2(new Vector32(Vector32.UNIT_Y), 180)));
            material.attributes.add(alarmClockMaterial);
        }

        // The listener is added before the label is set, and the label reuses the material's name,
        // "rotate".
        node2.getBehavior().addListener(material);
        node2.getBehavior().setLabel(material.name);
        return ALARM_CLOCK_MODEL;
    }
}
