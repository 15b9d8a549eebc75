package com.talrerel.quadenix.core.model.objects.runtime.environments.drafts;

import com.talrerel.quadenix.core.model.application.Model;
import com.talrerel.quadenix.core.model.objects.runtime.environments.EnvironmentInterface;
import com.talrerel.quadenix.core.model.objects.runtime.environments.captures.WhitePageCapture;

import app.util.DateUtils;

import z5.FloatPair;
import app.math.vector.Vector22;
import app.math.vector.Vector32;
import z5.Resolution;

import java.util.Arrays;
import java.util.List;

/**
 * Editable draft of a {@link WhitePageCapture}, keeping the photo, the camera info and the
 * sensor info of a capture. As this class implements an {@link EnvironmentInterface}, it can be
 * used wherever an environment is expected, but it cannot be used to create a project.
 */
public class WhitePageDraft implements EnvironmentInterface<WhitePageDraft> {

  // <editor-fold desc="PRIVATE ATTRIBUTES">

  private final Resolution maxCameraResolution = new Resolution(0, 0);
  private final FloatPair focalLength = new FloatPair(0f, 0f);
  private final FloatPair sensorSize = new FloatPair(0f, 0f);
  private final WhitePagePoints points = new WhitePagePoints();
  private Vector32 gravity;
  private Vector32 gyroscope;
  private String capturePhoto;

  // </editor-fold desc="PRIVATE ATTRIBUTES">

  // <editor-fold desc="SETTERS">

  /** The outline of the page on the photo, as the editor draws it. */
  public final void setPoints(final List<Vector22> outline) {
    points.setPoints(outline.toArray(new Vector22[0]));
  }

  public final void setPhoto(final String p) {
    capturePhoto = p;
  }

  public final void setCameraInfo(
    final Resolution maxCameraResolution,
    final FloatPair focalLength,
    final FloatPair sensorSize
  ) {
    // Values are copied into the draft's own objects rather than keeping the caller's references,
    // so later changes to the source objects do not reach this draft.
    this.maxCameraResolution.width = maxCameraResolution.width;
    this.maxCameraResolution.height = maxCameraResolution.height;
    this.focalLength.x = focalLength.x;
    this.focalLength.y = focalLength.y;
    this.sensorSize.x = sensorSize.x;
    this.sensorSize.y = sensorSize.y;
  }

  public final void setSensorInfo(final Vector32 gravity, final Vector32 gyroscope) {
    // Unlike the camera info, the sensor objects are kept by reference, so the draft and its
    // source share them.
    this.gravity = gravity;
    this.gyroscope = gyroscope;
  }

  // </editor-fold desc="SETTERS">

  // <editor-fold desc="DATA METHODS">

  public final void overrideWithCaptureData(WhitePageCapture captureData) {
    setPhoto(captureData.photoToDisplay());
    setCameraInfo(
      captureData.maxCameraResolution(),
      captureData.focalLength(),
      captureData.sensorSize()
    );
    setSensorInfo(captureData.gravity(), captureData.gyroscope());
  }

  @Override
  public void clear() {
    capturePhoto = null;
    maxCameraResolution.width = 0;
    maxCameraResolution.height = 0;

    focalLength.x = 0f;
    focalLength.y = 0f;
    sensorSize.x = 0f;
    sensorSize.y = 0f;
    setSensorInfo(null, null);
    points.clear();
  }

  // </editor-fold desc="DATA METHODS">

  // <editor-fold desc="PUBLIC METHODS">

  public FloatPair focalLength() {
    // This returns the internal object itself, so a caller that changes it changes this draft.
    return focalLength;
  }

  public Resolution maxCameraResolution() {
    return maxCameraResolution;
  }

  public FloatPair sensorSize() {
    return sensorSize;
  }

  /** The outline of the page on the photo, as the editor drew it. */
  public Vector22[] outline() {
    return points.points();
  }

  public Vector32 gravity() {
    return gravity;
  }

  public Vector32 gyroscope() {
    return gyroscope;
  }

  // </editor-fold desc="PUBLIC METHODS">

  // <editor-fold desc="INTERFACE ENVIRONMENT INTERFACE">

  @Override
  public void prepareForCreation(boolean shouldSave) {
    throw new UnsupportedOperationException(
      "This is a white page draft and should not be " +
      "used to create a project. Convert it to a white" +
      " page capture before saving it."
    );
  }

  @Override
  public void removeAllIds() {
    // Do nothing.
  }

  @Override
  public boolean isEmpty() {
    // The draft is empty whenever no existing file is found for the photo, even if a photo path is
    // set.
    return Model.files().fileIfExist(capturePhoto) == null;
  }

  @Override
  public String mainPhoto() {
    return capturePhoto;
  }

  @Override
  public int compareTo(WhitePageDraft o) {
    // Drafts are ordered by their photo string alone.
    return DateUtils.compareStrings(capturePhoto, o.capturePhoto);
  }

  @Override
  public void copyIn(WhitePageDraft dest) {
    dest.capturePhoto = capturePhoto;
    // The points are shared with dest, not copied, because WhitePagePoints.copyIn hands over its
    // array reference.
    points.copyIn(dest.points);
    dest.setCameraInfo(maxCameraResolution, focalLength, sensorSize);
    dest.setSensorInfo(gravity, gyroscope);
  }

  @Override
  public int environmentHashCode() {
    // Gravity and gyroscope are left out of the hash and equality, so drafts that differ only in
    // sensor info are equal.
    int result = 0;
    result = DateUtils.combineHash(result, capturePhoto);
    result = DateUtils.combineHash(result, maxCameraResolution);
    result = DateUtils.combineHash(result, focalLength);
    result = DateUtils.combineHash(result, sensorSize);
    result = DateUtils.combineHash(result, Arrays.hashCode(points.points()));
    return result;
  }

  @Override
  public boolean environmentEquals(WhitePageDraft other) {
    return (
      DateUtils.equalsNullable(capturePhoto, other.capturePhoto) &&
      DateUtils.equalsNullable(
        maxCameraResolution,
        other.maxCameraResolution
      ) &&
      DateUtils.equalsNullable(focalLength, other.focalLength) &&
      DateUtils.equalsNullable(sensorSize, other.sensorSize) &&
      Arrays.equals(points.points(), other.points.points())
    );
  }

  // </editor-fold desc="INTERFACE ENVIRONMENT INTERFACE">

  // <editor-fold desc="JAVA OVERRIDE METHODS">

  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj == null || getClass() != obj.getClass()) return false;
    // The exact class is required, so an instance of a subclass never equals a plain draft.
    return environmentEquals((WhitePageDraft) obj);
  }

  @Override
  public int hashCode() {
    return environmentHashCode();
  }

  // </editor-fold desc="JAVA OVERRIDE METHODS">

}
