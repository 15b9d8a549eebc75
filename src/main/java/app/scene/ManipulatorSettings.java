/*
 * Holds global camera manipulator switches: disabled with low sensitivity by default, and
 * smoothing and axis inversion off until set.
 */
package app.scene;

import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.manip.TrackballManipulator;

/**
 * Static settings for the camera manipulator.
 */
public final class ManipulatorSettings {
    public static boolean enabled = false;

    public static TrackballManipulator.Sensibility sensibility = TrackballManipulator.Sensibility.LOW;

    public static boolean smoothing;
    public static boolean invertX;
    public static boolean invertY;
}
