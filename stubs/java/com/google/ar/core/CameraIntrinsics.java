// Stand-in for ARCore (com.google.ar.core): the camera's focal length, principal point and image
// size, in pixels.
package com.google.ar.core;

public class CameraIntrinsics {
    private final float[] focalLength;
    private final float[] principalPoint;
    private final int[] imageDimensions;

    CameraIntrinsics(float[] focalLength, float[] principalPoint, int[] imageDimensions) {
        this.focalLength = focalLength;
        this.principalPoint = principalPoint;
        this.imageDimensions = imageDimensions;
    }

    public float[] getFocalLength() {
        return focalLength.clone();
    }

    public float[] getPrincipalPoint() {
        return principalPoint.clone();
    }

    public int[] getImageDimensions() {
        return imageDimensions.clone();
    }
}
