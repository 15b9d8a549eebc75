/*
 * Turns caller input into configured scene commands: model and parameter lists, camera parameters,
 * marker and selection colours, and visibility data. Each synchronized method constructs one
 * command, which queues itself, then sets its fields; nothing here executes a command. Caller
 * callbacks are stored on the command, except that a null list is reported straight to the error
 * callback. Separately, observers and listeners can be attached to the selection-focus events.
 */
package app.command2;

import app.camera.CameraParams;
import app.flooring.PlacedItemTransform;
import app.commands.CommandConfigPoiColor;
import app.commands.CommandNotifyMessage;
import app.commands.CommandPoiVisibility;
import app.commands.LoadParamCommand;
import app.commands.SceneLoader;
import app.commands.SelectionColorCommand;
import app.events.SelectionFocus;
import app.quadenix.scene.FactoryKind;
import graphics.Color2;
import app.math.quaternion.Quaternion2;
import app.math.vector.Vector32;
import app.observable.Observer;
import app.observable.Subscription;
import app.scene4.UpdateDispatcher;
import app.selection5.SelectionConfig;
import com.google.common.annotations.GwtIncompatible;
import com.talrerel.quadenix.visualization.gdxengine.interfaces.Model3D;
import com.talrerel.quadenix.visualization.gdxengine.interfaces.SizedModel3D;
import event.Observable2;
import poi.PoiStyle;

import java.io.FileNotFoundException;
import java.util.List;
import java.util.Objects;

/**
 * Static helpers that configure commands. Each command queues itself on construction, so these
 * methods only fill in its fields, holding this class's lock, under which the render loop takes
 * commands from the queue: none runs half filled.
 */
public final class ModelLoader {
    public static FactoryKind sharedHandler;

    /**
     * Wraps the observer in an UpdateDispatcher, built with 8, and registers it; the returned
     * subscription removes exactly that dispatcher instance.
     */
    private static Subscription wrapDispatcher(Observer observer) {
        Objects.requireNonNull(observer);
        UpdateDispatcher updateDispatcher = new UpdateDispatcher(observer, 8);
        SelectionFocus.events.addListener(updateDispatcher);
        return () -> SelectionFocus.events.removeListener(updateDispatcher);
    }

    public static synchronized void loadModels3D(List<Model3D> list, boolean centerOnLoad, CompletionCallback completionCallback, ErrorCallback errorCallback) {
        try {
            // A null list creates no command and is reported through errorCallback rather than
            // thrown; if errorCallback is also null, the catch block throws NullPointerException.
            if (list == null) {
                throw new FileNotFoundException("Model3D files list is null");
            }
            // An empty list still queues a loader, with no models and the given callbacks.
            SceneLoader sceneLoader = new SceneLoader();
            sceneLoader.centerOnLoad = centerOnLoad;
            sceneLoader.onDone = completionCallback;
            sceneLoader.onError = errorCallback;
            // Models are added in list order.
            for (Model3D model3D : list) {
                sceneLoader.addByType(model3D);
            }
        }
        catch (FileNotFoundException fileNotFoundException) {
            errorCallback.onError(fileNotFoundException);
        }
    }

    public static synchronized void loadModelParams(List<SizedModel3D> list, CompletionCallback completionCallback, ErrorCallback errorCallback) {
        try {
            // Same null handling as loadModels3D: no command is created, and the error goes to
            // errorCallback.
            if (list == null) {
                throw new FileNotFoundException("ModelParam files list is null");
            }
            LoadParamCommand loadParamCommand = new LoadParamCommand();
            loadParamCommand.onDone = completionCallback;
            loadParamCommand.onError = errorCallback;
            for (SizedModel3D sizedModel3D : list) {
                loadParamCommand.addByType(sizedModel3D);
            }
        }
        catch (FileNotFoundException fileNotFoundException) {
            errorCallback.onError(fileNotFoundException);
        }
    }

    @GwtIncompatible
    public static synchronized void applyCameraSettings(CameraParams cameraParams) {
        // The message command is queued before the transform below is built and attached.
        CommandNotifyMessage commandNotifyMessage = new CommandNotifyMessage();
        PlacedItemTransform material = new PlacedItemTransform();
        material.position.set(cameraParams.offset);
        Vector32 rotation = material.rotation;
        // Reference vectors (0,0,-1) and (0,1,0) are multiplied by the camera state before the
        // fixed turn below.
        rotation.setValues(0.0f, 0.0f, -1.0f);
        rotation.mul(cameraParams.state);
        Vector32 scale = material.scale;
        scale.setValues(0.0f, 1.0f, 0.0f);
        scale.mul(cameraParams.state);
        // Twice the arctangent of height over twice the width, in degrees: height 2 and width 1
        // give 2/(1·2) = 1, atan 45°, times 2 = 90.
        material.opacity = (float)Math.toDegrees((float)(Math.atan(cameraParams.height / (cameraParams.width * 2.0f)) * 2.0));
        Quaternion2 quaternion = new Quaternion2();
        float angle = (float)Math.toRadians(-90.0f);
        // tmpAxis is a static vector, so this overwrites its value for every other user.
        Vector32 axis = Quaternion2.tmpAxis;
        axis.setValues(1.0f, 0.0f, 0.0f);
        quaternion.setFromAxisRad(axis, angle);
        // The same −90° turn about X is applied to position and to both vectors; only the two
        // vectors are renormalised afterwards.
        material.position.mul(quaternion);
        Vector32 rotated = material.rotation;
        rotated.mul(quaternion);
        rotated.nor();
        Vector32 scaled = material.scale;
        scaled.mul(quaternion);
        scaled.nor();
        material.material = cameraParams.surface;
        commandNotifyMessage.message = material;
        // With no error callback, a failure in this command propagates out of execute instead of
        // rolling back.
        commandNotifyMessage.onDone = null;
        commandNotifyMessage.onError = null;
    }

    public static synchronized void createTrackedModel(PoiStyle poiStyle, Color2 backColor, Color2 frontColor) {
        // Copies are made from the components, so later changes to the caller's colours do not
        // reach the queued command; a null colour throws before any command exists.
        backColor = new Color2(backColor.r, backColor.g, backColor.b, backColor.a);
        frontColor = new Color2(frontColor.r, frontColor.g, frontColor.b, frontColor.a);
        CommandConfigPoiColor commandConfigPoiColor = new CommandConfigPoiColor();
        commandConfigPoiColor.colorScheme = poiStyle;
        commandConfigPoiColor.frontColor = frontColor;
        commandConfigPoiColor.backColor = backColor;
    }

    public static synchronized void createUnitModel(SelectionConfig.SelectionGroup selectionGroup, Color2 color) {
        color = new Color2(color.r, color.g, color.b, color.a);
        SelectionColorCommand selectionColorCommand = new SelectionColorCommand();
        // The command gets its own Color2, so the caller may keep changing its instance.
        selectionColorCommand.color = new Color2(color.r, color.g, color.b, color.a);
        selectionColorCommand.selectionGroup = selectionGroup;
    }

    public static synchronized void loadTexture(String data, long targetId, long selectionId, boolean clearAll, CompletionCallback completionCallback, ErrorCallback errorCallback) {
        // No argument is checked here; data, ids and callbacks are stored as given.
        CommandPoiVisibility commandPoiVisibility = new CommandPoiVisibility(1);
        commandPoiVisibility.clearAll = clearAll;
        commandPoiVisibility.onDone = completionCallback;
        commandPoiVisibility.onError = errorCallback;
        commandPoiVisibility.data = data;
        commandPoiVisibility.targetId = targetId;
        commandPoiVisibility.selectionId = selectionId;
    }

    /**
     * The caller must keep the returned subscription and call it to stop updates.
     */
    public static Subscription wrapSource(Observer observer) {
        return ModelLoader.wrapDispatcher(observer);
    }

    /**
     * Adds the listener directly with no dispatcher and returns no handle to remove it.
     */
    public static void submit(Observable2.Listener listener) {
        ModelLoader.postListener(listener);
    }

    private static void postListener(Observable2.Listener listener) {
        SelectionFocus.events.addListener(listener);
    }

    /**
     * Receives the exception that a command failed with, before that command's rollback runs.
     */
    public static interface ErrorCallback {
        public void onError(Exception exception);
    }

    /**
     * Called at most once per command, after it and its listeners performed without error.
     */
    public static interface CompletionCallback {
        public void onDone();
    }

}
