/*
 * Fills the screen with a quad whose top and bottom edges take two different colours, and rebuilds
 * it when its shared colour source sends an update. The constructor subscribes each instance to
 * the process-wide Background3DNotifier. onUpdate drops the quad and builds it again, and the
 * build reads the notifier's two colours at that moment. As with the camera backgrounds, onShow
 * and onResize discard the quad and onHide creates it when absent.
 */
package app.background;

import app.asset2.AssetGroup;
import graphics.Color2;
import app.main.DeviceInfo2;
import app.math.vector.Vector32;
import shape.Quad;
import app.util.Alphabet;
import app.render2.CameraSetup;
import app.render3d.EnvironmentProgram;
import app.render3d.Representation3D;
import app.render.pipeline.ShaderSceneRenderer;
import collection.InnerArray;
import ecs.EngineRegistry;
import ecs.Entity;
import ecs.SimpleEntity;
import event.Observable2;
import provider.StaticMeshProvider;
import util.AppUtils;

public final class Background3DObj extends CameraSetup implements Observable2.Listener {
    public static final ShaderSceneRenderer.ShaderParams background3dShader = new ShaderSceneRenderer.ShaderParams(ShaderSceneRenderer.ShaderType.BACKGROUND3D_SHADER);
    public SimpleEntity background;

    public Background3DObj() {
        // The singleton's listener list keeps this instance; onUpdate is the callback it receives.
        Background3DNotifier.InstanceHolder.getInstance().subscribe(this);
    }

    /** Drops the quad as the other backgrounds do; onHide builds it again. */
    @Override
    public final void onResize() {
        onShow();
    }

    @Override
    public final void onShow() {
        if (this.background != null) {
            EngineRegistry.removeAllComponents(background);
            this.background = null;
        }

    }

    @Override
    public final void onHide() {
        if (background == null) {
            // The quad spans exactly the reported screen size: 1080x1920 gives corners at (±540,
            // ±960).
            DeviceInfo2 device = (DeviceInfo2) AppUtils.getInstance();
            float width = device.getScreenWidth();
            float height = device.getScreenHeight();
            // Colours are read only during a build, so a change to first or second appears only
            // after the quad is rebuilt.
            Color2 first = Background3DNotifier.getFirst(Background3DNotifier.InstanceHolder.getInstance());
            Color2 second = Background3DNotifier.getSecond(Background3DNotifier.InstanceHolder.getInstance());
            Quad mesh = new Quad();
            mesh.depthTest = false;
            Vector32 corner = new Vector32(width / (float) 2, height / (float) 2, (float) 0);
            // Corners run counterclockwise from top-right. The two top corners take the first
            // colour and the two bottom corners the second, so the colours blend along the
            // vertical.
            mesh.corners[0] = corner;
            corner = new Vector32(-width / (float) 2, height / (float) 2, (float) 0);
            mesh.corners[1] = corner;
            corner = new Vector32(-width / (float) 2, -height / (float) 2, (float) 0);
            mesh.corners[2] = corner;
            corner = new Vector32(width / (float) 2, -height / (float) 2, (float) 0);
            mesh.corners[3] = corner;
            Color2 color = new Color2(first.r, first.g, first.b, first.a);
            mesh.vertexColors[0] = color;
            color = new Color2(first.r, first.g, first.b, first.a);
            mesh.vertexColors[1] = color;
            color = new Color2(second.r, second.g, second.b, second.a);
            mesh.vertexColors[2] = color;
            color = new Color2(second.r, second.g, second.b, second.a);
            mesh.vertexColors[3] = color;
            mesh.useVertexColors = true;
            AssetGroup group = new AssetGroup(Alphabet.of("Background3D"), mesh);
            Entity entity = EngineRegistry.createEntity(new StaticMeshProvider(group));
            ((Representation3D) entity.getComponent(EnvironmentProgram.stencilKey)).enabled = false;
            background = (SimpleEntity) entity;
        }

    }

    @Override
    public final void onDispose() {
        // Rebuilds an existing quad by dropping and recreating it; does nothing when there is no
        // quad.
        if (background != null) {
            onShow();
            onHide();
        }

    }

    @Override
    public void onUpdate(Object source) {
        Background3DNotifier notifier = (Background3DNotifier) source;
        this.onShow();
        this.onHide();
    }

    /**
     * Holds the two gradient colours and the listeners to notify. The one shared instance lives in
     * InstanceHolder.
     */
    public static final class Background3DNotifier implements Observable2<Background3DNotifier> {
        public static final Color2 VALUE_A = new Color2(-84215041);
        public static final Color2 VALUE_B = new Color2(-589505281);
        public final Color2 first;
        public final Color2 second;
        public final InnerArray<Observable2.Listener<Background3DNotifier>> listeners;

        public Background3DNotifier() {
            this.first = VALUE_A.copy();
            this.second = VALUE_B.copy();
            this.listeners = new InnerArray<>();
        }

        /**
         * The static accessors take the notifier explicitly; onHide passes the singleton.
         */
        public static Color2 getFirst(Background3DNotifier notifier) {
            return notifier.first;
        }

        public static Color2 getSecond(Background3DNotifier notifier) {
            return notifier.second;
        }

        @Override
        public final void subscribe(Observable2.Listener<Background3DNotifier> listener) {
            this.listeners.add(listener);
        }

        public static final class InstanceHolder {
            /**
             * Created when InstanceHolder is first initialised, so there is one notifier per class
             * loader.
             */
            public static final Background3DNotifier INSTANCE = new Background3DNotifier();

            public static Background3DNotifier getInstance() {
                return INSTANCE;
            }
        }
    }
}
