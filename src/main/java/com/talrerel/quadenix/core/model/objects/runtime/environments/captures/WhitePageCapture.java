/*
 * A WHITEPAGE capture in FREEZE_WHITE_PAGE mode that adds camera hardware data (maximum
 * resolution, focal length, sensor size), a detected page, and gravity and gyroscope vectors. from
 * fills the base fields and then these extras from one converter result. copyIn and copy carry the
 * extras to another instance, and copyInWithNewFiles also duplicates the files.
 */
package com.talrerel.quadenix.core.model.objects.runtime.environments.captures;

import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d;

import java.util.Date;

import z5.FloatPair;
import z5.Resolution;
import app.math.vector.Vector32;
import z5.WhitePageConversionResult;

public class WhitePageCapture extends BaseCapture {
    /**
     * These three objects are final and zero-initialized. setCameraInfo overwrites their
     * components, so each capture keeps its own instances and never shares them.
     */
    private final Resolution maxCameraResolution = new Resolution(0, 0);
    private final FloatPair focalLength = new FloatPair(0F, 0F);
    private final FloatPair sensorSize = new FloatPair(0F, 0F);
    private String detectedPage;
    private Vector32 gravity;
    private Vector32 gyroscope;

    public WhitePageCapture() {
        super(CaptureType.WHITEPAGE, Mode3d.FREEZE_WHITE_PAGE);
    }

    public WhitePageCapture(long id, Date captureDate) {
        super(CaptureType.WHITEPAGE, Mode3d.FREEZE_WHITE_PAGE, id, captureDate);
    }

    public static WhitePageCapture from(final WhitePageConversionResult.Converter<WhitePageConversionResult> converter) {
        final WhitePageCapture whitePageCapture = new WhitePageCapture();
        final WhitePageConversionResult result = fillFromConverter(whitePageCapture, converter);
        whitePageCapture.setCameraInfo(
            result.maxCameraResolution,
            result.focalLength,
            result.sensorSize
        );
        whitePageCapture.setDetectedPage(result.detectedPage);
        whitePageCapture.setGravity(result.gravity);
        whitePageCapture.setGyroscope(result.gyroscope);
        return whitePageCapture;
    }

    /**
     * This overloads, not overrides, the base copyIn, so it is chosen only when receiver and
     * argument are both statically WhitePageCapture, as in copy(); otherwise only base fields are
     * copied. Camera data is copied by value, while gravity and gyroscope are shared references.
     */
    public void copyIn(final WhitePageCapture capture) {
        super.copyIn(capture);
        capture.setDetectedPage(detectedPage);
        capture.setCameraInfo(
            maxCameraResolution,
            focalLength,
            sensorSize
        );
        capture.setGravity(gravity);
        capture.setGyroscope(gyroscope);
    }

    public void copyInWithNewFiles(final WhitePageCapture capture) {
        this.copyIn(capture);
        super.copyFiles(capture);
    }

    /**
     * Dereferences every argument, so none may be null. Passing another capture's objects, as
     * copyIn does, copies their values rather than aliasing them.
     */
    public final void setCameraInfo(
        final Resolution resolution,
        final FloatPair focalLengthBis,
        final FloatPair sensorSizeBis
    ) {
        this.maxCameraResolution.width = resolution.width;
        this.maxCameraResolution.height = resolution.height;
        this.focalLength.x = focalLengthBis.x;
        this.focalLength.y = focalLengthBis.y;
        this.sensorSize.x = sensorSizeBis.x;
        this.sensorSize.y = sensorSizeBis.y;
    }

    @Override public WhitePageCapture copy() {
        final WhitePageCapture whitePageCapture = new WhitePageCapture();
        this.copyIn(whitePageCapture);
        return whitePageCapture;
    }

    public final Resolution maxCameraResolution() {
        return maxCameraResolution;
    }

    public final FloatPair focalLength() {
        return focalLength;
    }

    public final FloatPair sensorSize() {
        return sensorSize;
    }

    public final String detectedPage() {
        return detectedPage;
    }

    public final Vector32 gravity() {
        return gravity;
    }

    public final Vector32 gyroscope() {
        return gyroscope;
    }

    public final void setDetectedPage(String detectedPage) {
        this.detectedPage = detectedPage;
    }

    public final void setGravity(Vector32 gravity) {
        this.gravity = gravity;
    }

    public final void setGyroscope(Vector32 gyroscope) {
        this.gyroscope = gyroscope;
    }
}
