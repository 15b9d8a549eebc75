// Stand-in for ARCore (com.google.ar.core): a flat surface found in the world. The device finds
// none: a test adds them to the session (Session.addPlane), as a rectangle of the extents about
// its center pose, whose y axis is the plane's normal.
package com.google.ar.core;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class Plane implements Trackable {
    public enum Type {
        HORIZONTAL_UPWARD_FACING,
        HORIZONTAL_DOWNWARD_FACING,
        VERTICAL
    }

    private final Type type;
    private volatile Pose centerPose;
    private volatile float extentX;
    private volatile float extentZ;
    private volatile TrackingState trackingState = TrackingState.TRACKING;
    private volatile Plane subsumedBy;

    public Plane(Type type, Pose centerPose, float extentX, float extentZ) {
        this.type = type;
        this.centerPose = centerPose;
        this.extentX = extentX;
        this.extentZ = extentZ;
    }

    public Type getType() {
        return type;
    }

    public Pose getCenterPose() {
        return centerPose;
    }

    public float getExtentX() {
        return extentX;
    }

    public float getExtentZ() {
        return extentZ;
    }

    /** The boundary, as x, z pairs in the plane's own frame. */
    public FloatBuffer getPolygon() {
        float x = extentX / 2f, z = extentZ / 2f;
        FloatBuffer polygon = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        polygon.put(new float[] {x, z, x, -z, -x, -z, -x, z});
        polygon.rewind();
        return polygon;
    }

    @Override
    public TrackingState getTrackingState() {
        return trackingState;
    }

    public Plane getSubsumedBy() {
        return subsumedBy;
    }

    public boolean isPoseInPolygon(Pose pose) {
        float[] local = centerPose.inverse().transformPoint(pose.getTranslation());
        return Math.abs(local[0]) <= extentX / 2f && Math.abs(local[2]) <= extentZ / 2f;
    }

    @Override
    public Anchor createAnchor(Pose pose) {
        return new Anchor(pose, this);
    }

    /** Test entry: the plane grew or moved. */
    public void update(Pose centerPose, float extentX, float extentZ) {
        this.centerPose = centerPose;
        this.extentX = extentX;
        this.extentZ = extentZ;
    }

    /** Test entry: the plane is tracked, paused or lost. */
    public void setTrackingState(TrackingState trackingState) {
        this.trackingState = trackingState;
    }

    /** Test entry: the plane was merged into another one. */
    public void setSubsumedBy(Plane plane) {
        this.subsumedBy = plane;
    }
}
