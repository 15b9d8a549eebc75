// Stand-in for ARCore (com.google.ar.core): what the session saw at one update.
package com.google.ar.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Frame {
    private final Camera camera;
    private final LightEstimate lightEstimate;
    private final List<Plane> planes;
    private final int viewWidth;
    private final int viewHeight;
    private final long timestamp;

    Frame(Camera camera, LightEstimate lightEstimate, List<Plane> planes, int viewWidth, int viewHeight, long timestamp) {
        this.camera = camera;
        this.lightEstimate = lightEstimate;
        this.planes = planes;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.timestamp = timestamp;
    }

    public Camera getCamera() {
        return camera;
    }

    public LightEstimate getLightEstimate() {
        return lightEstimate;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Casts a ray from the camera through the view pixel and returns where it meets the tracked
     * planes, nearest first. None while the camera is not tracking.
     */
    public List<HitResult> hitTest(float x, float y) {
        List<HitResult> hits = new ArrayList<>();
        if (camera.getTrackingState() != TrackingState.TRACKING) {
            return hits;
        }
        CameraIntrinsics image = camera.getImageIntrinsics();
        int[] size = image.getImageDimensions();
        float[] focal = image.getFocalLength();
        float[] center = image.getPrincipalPoint();
        // View pixel to image pixel, then to a direction in the camera's frame.
        float u = viewWidth > 0 ? x * size[0] / viewWidth : x;
        // Scales the view to the image linearly, ignoring display rotation and crop, which ARCore
        // takes from the session's display geometry.
        float v = viewHeight > 0 ? y * size[1] / viewHeight : y;
        Pose pose = camera.getPose();
        float[] dir = pose.rotateVector(new float[] {(u - center[0]) / focal[0], -(v - center[1]) / focal[1], -1f});
        float[] origin = pose.getTranslation();
        // Only planes can be hit here; ARCore's hit test can also return feature points.
        for (Plane plane : planes) {
            if (plane.getTrackingState() != TrackingState.TRACKING || plane.getSubsumedBy() != null) {
                continue;
            }
            Pose planePose = plane.getCenterPose();
            float[] normal = planePose.getYAxis();
            float denom = normal[0] * dir[0] + normal[1] * dir[1] + normal[2] * dir[2];
            if (Math.abs(denom) < 1e-6f) {
                continue;
            }
            float[] c = planePose.getTranslation();
            float t = (normal[0] * (c[0] - origin[0]) + normal[1] * (c[1] - origin[1]) + normal[2] * (c[2] - origin[2])) / denom;
            if (t <= 0f) {
                continue;
            }
            Pose hitPose = new Pose(new float[] {origin[0] + t * dir[0], origin[1] + t * dir[1], origin[2] + t * dir[2]}, planePose.getRotationQuaternion());
            if (plane.isPoseInPolygon(hitPose)) {
                float length = (float) Math.sqrt(dir[0] * dir[0] + dir[1] * dir[1] + dir[2] * dir[2]);
                hits.add(new HitResult(hitPose, t * length, plane));
            }
        }
        Collections.sort(hits, (a, b) -> Float.compare(a.getDistance(), b.getDistance()));
        return hits;
    }
}
