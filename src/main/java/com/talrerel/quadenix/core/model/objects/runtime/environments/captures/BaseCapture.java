/*
 * Models one camera capture: paths to its original and processed photo files, a capture date and
 * id, a field of view, an original camera pose plus a current pose that can be moved and reset, a
 * mask and line data. Subclasses supply copy(). fillFromConverter fills a fresh capture from a
 * converter, copyIn clones fields into another instance, and copyFiles then gives that clone its
 * own copies of the photo and mask files. The photo getters consult Model.files() on every call,
 * so their results depend on what exists on disk. Captures sort newest first, and equality covers
 * photo paths, date, camera vectors and field of view.
 */
package com.talrerel.quadenix.core.model.objects.runtime.environments.captures;

import com.talrerel.quadenix.core.model.application.Model;
import com.talrerel.quadenix.core.model.enums.application.DirectoryType;
import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d;

import coroutines.ExceptionUtils;

import java.io.Serializable;
import java.util.Date;

import app.util.DateUtils;

import z5.ConversionResult;
import app.math.vector.Vector32;

public abstract class BaseCapture implements com.talrerel.quadenix.core.model.objects.runtime.environments.captures.Capture, Comparable<BaseCapture> {
    /**
     * getFileName inserts these suffixes between a path's stem and its extension, so the
     * corrected, temporary and mask file names all derive from one base name.
     */
    private static final String CORRECTED_SUFFIX = "_corrected";
    private static final String TEMP_SUFFIX = "_temp";
    private static final String MASK_SUFFIX = "_mask";
    /**
     * The type of the capture, either user photo or white page.
     */
    private final CaptureType type;

    /**
     * The 3D mode associated with this capture.
     */
    private final Mode3d associated3dMode;

    public final Vector32 getOriginalCameraPosition() {
        return originalCameraPosition;
    }

    public final Vector32 getOriginalCameraDirection() {
        return originalCameraDirection;
    }

    public final Vector32 getOriginalCameraUp() {
        return originalCameraUp;
    }

    public final Vector32 getCameraPosition() {
        return cameraPosition;
    }

    public final Vector32 getCameraDirection() {
        return cameraDirection;
    }

    public final float getFov() {
        return fov;
    }

    public final Vector32 getCameraUp() {
        return cameraUp;
    }

    public final void setCameraDirection(final Vector32 cameraDirection) {
        this.cameraDirection = cameraDirection;
    }

    public final void setCameraPosition(final Vector32 cameraPosition) {
        this.cameraPosition = cameraPosition;
    }

    public final void setCameraUp(final Vector32 cameraUp) {
        this.cameraUp = cameraUp;
    }

    public final String lines() {
        return linesAsString;
    }

    public final Date date() {
        return captureDate;
    }

    public final String photoToDelete() {
        return photoToDelete;
    }

    public final void setOriginalCameraPosition(final Vector32 originalCameraPosition) {
        this.originalCameraPosition = originalCameraPosition;
    }

    public final void setOriginalCameraDirection(final Vector32 originalCameraDirection) {
        this.originalCameraDirection = originalCameraDirection;
    }

    public final void setOriginalCameraUp(final Vector32 originalCameraUp) {
        this.originalCameraUp = originalCameraUp;
    }

    public final void setFov(final float fov) {
        this.fov = fov;
    }

    /**
     * The resulting capture state of the picture (any cropping).
     */
    private String capturePhoto;
    /**
     * The full unaltered image.
     */
    private String originalCapturePhoto;
    /**
     * Path of a photo to delete.
     */
    private String photoToDelete;
    /**
     * Stays -1 for a capture that has not been given an id; both the short constructor and
     * fillFromConverter use that value.
     */
    private long id;
    private Date captureDate;
    /**
     * Each capture starts with its own default Vector32 instances. fillFromConverter and
     * resetToOriginalCamera later make the current vectors share objects with the originals.
     */
    private Vector32 originalCameraPosition = new Vector32();
    private Vector32 originalCameraDirection = new Vector32();
    private Vector32 originalCameraUp = new Vector32();
    private float fov;
    private Vector32 cameraPosition = new Vector32();
    private Vector32 cameraDirection = new Vector32();
    private Vector32 cameraUp = new Vector32();
    /**
     * The field is final, so copyIn and other callers change its content through setId and setMask
     * rather than replacing the object.
     */
    private final Mask mask = new Mask();
    private String linesAsString;

    /**
     * Uses -1 as the id and null as the date, the same id that fillFromConverter gives a new
     * capture before it sets the date.
     */
    public BaseCapture(final CaptureType type, final Mode3d associated3dMode) {
        this(type, associated3dMode, -1L, null);
    }

    public BaseCapture(
        final CaptureType type,
        final Mode3d associated3dMode,
        final long id,
        final Date captureDate
    ) {
        this.type = type;
        this.associated3dMode = associated3dMode;
        this.id = id;
        this.captureDate = captureDate;
    }

    /**
     * Builds stem + suffix + "." + extension. When findExtensionIndex returns -1, the whole name
     * becomes the stem, and the dot and extensionOf's result are still appended. For example, stem
     * "dir/1234" with extension "jpg" and suffix "_mask" gives "dir/1234_mask.jpg".
     */
    private static String getFileName(String fileName, final String suffix) {
        final int extensionIndex = ExceptionUtils.findExtensionIndex(fileName);
        return new StringBuilder(
            extensionIndex == -1
                ? fileName
                : fileName.substring(0, extensionIndex)
        )
            .append(suffix)
            .append(".")
            .append(ExceptionUtils.extensionOf(fileName))
            .toString();
    }

    /**
     * Only the argument is read and changed; this instance supplies nothing. The subclasses call
     * it right after copyIn, so the argument starts out sharing paths with the source. Each
     * non-null path is copied and the field is repointed at the copy, in the order original, mask,
     * processed photo.
     */
    public void copyFiles(final BaseCapture capture) {
        if (capture.getOriginalPhoto() != null) {
            // The original is copied to a new time-based name in the user-capture directory.
            capture.setOriginalPhoto(Model
                .files()
                .copyFile(
                    capture.getOriginalPhoto(),
                    Model.files().fileFor(DirectoryType.USER_CAPTURE, captureFileName())
                ));
        }
        // The mask image gets its own new time-based name, with a mask suffix, in the user-capture directory.
        if (capture.mask().maskAsImage != null) {
            capture.mask().maskAsImage = Model
                .files()
                .copyFile(
                    capture.mask().maskAsImage,
                    getFileName(
                        Model.files().fileFor(DirectoryType.USER_CAPTURE, captureFileName()),
                        MASK_SUFFIX
                    )
                );
        }
        // Runs after the original was replaced, so the target name comes from
        // capture.getOriginalPhoto(), which now returns the copy made above when that file exists,
        // plus the corrected suffix.
        if (capture.capturePhoto != null) {
            capture.setPhoto(Model
                .files()
                .copyFile(
                    capture.capturePhoto,
                    correctedCapturePath(capture.getOriginalPhoto())
                ));
        }
    }

    /**
     * Copies field values into capture. Camera vectors are wrapped in new Vector32 instances so the
     * two captures can move their cameras independently. Strings and the Date object are shared.
     * The mask field is final, so its id and contents are copied into the target's existing mask.
     */
    public void copyIn(final BaseCapture capture) {
        capture.setId(id);
        capture.setDate(captureDate);
        // The raw fields are copied instead of getOriginalPhoto() and getPhoto(), so no
        // file-existence check or fallback changes what the target receives.
        capture.setOriginalPhoto(originalCapturePhoto);
        capture.setPhoto(capturePhoto);
        capture.setPhotoToDelete(photoToDelete);
        capture.setFov(fov);
        capture.setOriginalCameraPosition(new Vector32(originalCameraPosition));
        capture.setOriginalCameraDirection(new Vector32(originalCameraDirection));
        capture.setOriginalCameraUp(new Vector32(originalCameraUp));
        capture.setCameraPosition(new Vector32(cameraPosition));
        capture.setCameraDirection(new Vector32(cameraDirection));
        capture.setCameraUp(new Vector32(cameraUp));
        capture.mask().setId(mask.id);
        capture.mask().setMask(mask.maskAsImage, mask.maskAsString);
        capture.setLines(linesAsString);
    }

    /**
     * Compares photo paths, date, the six camera vectors and fov. Id, mask and lines play no part.
     * hashCode combines exactly the same fields, so the two methods must change together.
     */
    @Override public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final BaseCapture that = (BaseCapture) o;
        if (!DateUtils.equalsNullable(originalCapturePhoto, that.originalCapturePhoto)) {
            return false;
        }
        if (!DateUtils.equalsNullable(captureDate, that.captureDate)) {
            return false;
        }
        if (
            !DateUtils.equalsNullable(
                originalCameraPosition,
                that.originalCameraPosition
            )
        ) {
            return false;
        }
        if (
            !DateUtils.equalsNullable(
                originalCameraDirection,
                that.originalCameraDirection
            )
        ) {
            return false;
        }
        if (!DateUtils.equalsNullable(originalCameraUp, that.originalCameraUp)) {
            return false;
        }
        // Float.compare is used instead of == so that two NaN fov values count as equal while 0.0
        // and -0.0 do not.
        if (Float.compare(that.fov, fov) != 0) {
            return false;
        }
        if (!DateUtils.equalsNullable(capturePhoto, that.capturePhoto)) {
            return false;
        }
        if (!DateUtils.equalsNullable(photoToDelete, that.photoToDelete)) {
            return false;
        }
        if (!DateUtils.equalsNullable(cameraPosition, that.cameraPosition)) {
            return false;
        }
        if (!DateUtils.equalsNullable(cameraDirection, that.cameraDirection)) {
            return false;
        }
        return DateUtils.equalsNullable(cameraUp, that.cameraUp);
    }

    /**
     * fill a BaseCapture with image and camera info.
     *
     * @param captureToFill the capture to fill
     * @param converter the provider of the image and the camera info.
     * @param <T> The type of the conversion result provided by the converter
     *
     * @return the information provided by the converter.
     */
    public static <T extends ConversionResult> T fillFromConverter(
        final BaseCapture captureToFill,
        final ConversionResult.Converter<T> converter
    ) {
        // The converter gets a fresh time-based name. The id is then reset to -1 and the date set
        // to now, whatever the capture held before.
        final T convertedResult = converter.convert(captureFileName());
        captureToFill.setId(-1L);
        captureToFill.setOriginalPhoto(convertedResult.originalPhoto);
        captureToFill.setDate(new Date());
        // The converter's vector objects are stored as they are, not copied.
        captureToFill.setOriginalCameraDirection(convertedResult.cameraDirection);
        captureToFill.setOriginalCameraPosition(convertedResult.cameraPosition);
        captureToFill.setOriginalCameraUp(convertedResult.cameraUp);
        captureToFill.setFov(convertedResult.fov);
        // The current camera vectors point at the same Vector32 objects as the originals. Mutating
        // one in place changes both until a setter replaces it.
        captureToFill.setCameraDirection(captureToFill.getOriginalCameraDirection());
        captureToFill.setCameraPosition(captureToFill.getOriginalCameraPosition());
        captureToFill.setCameraUp(captureToFill.getOriginalCameraUp());
        return convertedResult;
    }

    /**
     * Returns the original path only when fileIfExist yields a non-null value for it. Otherwise it
     * falls back to getPhoto(), which may itself return null.
     */
    public final String getOriginalPhoto() {
        final String photo = Model.files().fileIfExist(originalCapturePhoto);
        return photo == null ? getPhoto() : photo;
    }

    @Override public int hashCode() {
        int result = 0;
        result = DateUtils.combineHash(result, originalCapturePhoto);
        result = DateUtils.combineHash(result, capturePhoto);
        result = DateUtils.combineHash(result, photoToDelete);
        result = DateUtils.combineHash(result, captureDate);
        result = DateUtils.combineHash(result, originalCameraPosition);
        result = DateUtils.combineHash(result, originalCameraDirection);
        result = DateUtils.combineHash(result, originalCameraUp);
        result = DateUtils.combineHash(result, fov);
        result = DateUtils.combineHash(result, cameraPosition);
        result = DateUtils.combineHash(result, cameraDirection);
        result = DateUtils.combineHash(result, cameraUp);
        return result;
    }

    /**
     * Return the path of the corrected capture.
     *
     * @param originalPath the path of the original photo
     *
     * @return the corrected capture path
     */
    public static String correctedCapturePath(final String originalPath) {
        return getFileName(originalPath, CORRECTED_SUFFIX);
    }

    /**
     * Return the path of the temporary capture.
     *
     * @param originalPath the path of the original photo
     *
     * @return the temporary capture path
     */
    public static String temporaryCapturePath(final String originalPath) {
        return getFileName(originalPath, TEMP_SUFFIX);
    }

    /**
     * Prefers the processed photo. When getPhoto() yields null, getOriginalPhoto() runs and may
     * call getPhoto() once more.
     */
    @Override public final String photoToDisplay() {
        final String capture = getPhoto();
        return capture == null ? getOriginalPhoto() : capture;
    }

    /**
     * As in fillFromConverter, the current vectors become the very same objects as the originals,
     * not copies.
     */
    public final void resetToOriginalCamera() {
        setCameraPosition(getOriginalCameraPosition());
        setCameraDirection(getOriginalCameraDirection());
        setCameraUp(getOriginalCameraUp());
    }

    /**
     * A file name built from the current time in hundredths of a second.
     */
    public static String captureFileName() {
        // Dividing by 10 turns, for example, 12345 ms into "1234.jpg". Calls made within the same
        // 10 ms yield the same name, and copyFiles calls this separately for the original and for
        // the mask.
        return (System.currentTimeMillis() / 10L) + ".jpg";
    }

    // Most recent captures first, then by id.
    @Override public int compareTo(final BaseCapture otherCapture) {
        // The arguments are swapped here, so a later date sorts first. Ties fall back to ascending
        // id.
        final int compareDate = DateUtils.compareNullable(otherCapture.captureDate, captureDate);
        if (compareDate != 0) {
            return compareDate;
        }
        return DateUtils.compareNullable(id, otherCapture.id());
    }

    public final CaptureType type() {
        return type;
    }

    public final Mode3d associated3dMode() {
        return associated3dMode;
    }

    @Override public final long id() {
        return id;
    }

    /**
     * Writes fileIfExist's result back into capturePhoto. This getter can therefore change the
     * field, and with it the results of equals and hashCode, as a side effect.
     */
    public final String getPhoto() {
        capturePhoto = Model.files().fileIfExist(capturePhoto);
        return capturePhoto;
    }

    public final void setId(final long id) {
        this.id = id;
    }

    public final void setOriginalPhoto(final String originalPhoto) {
        originalCapturePhoto = originalPhoto;
    }

    public final void setLines(final String lines) {
        linesAsString = lines;
    }

    public final void setDate(final Date date) {
        captureDate = date;
    }

    public final void setPhotoToDelete(final String photoToDelete) {
        this.photoToDelete = photoToDelete;
    }

    public final void setPhoto(final String photo) {
        capturePhoto = photo;
    }

    /**
     * Returns the live mask, not a copy, so changes made through it affect this capture.
     */
    public Mask mask() {
        return mask;
    }

    /**
     * Each subclass returns a new instance of its own type filled through its copyIn. File paths
     * are shared, not duplicated.
     */
    public abstract BaseCapture copy();

    public enum CaptureType {
        USER, WHITEPAGE
    }

    /**
     * Pairs a mask image path with its string form and an id that starts at -1. Unlike the
     * enclosing class, its equals and hashCode include the id.
     */
    public static class Mask implements Serializable {
        private long id = -1L;
        public String maskAsString;
        public String maskAsImage;

        public Mask() {}

        @Override public boolean equals(final Object mask) {
            if (this == mask) {
                return true;
            }
            if (mask == null || getClass() != mask.getClass()) {
                return false;
            }
            final Mask mask1 = (Mask) mask;
            if (id != mask1.id) {
                return false;
            }
            if (!DateUtils.equalsNullable(maskAsString, mask1.maskAsString)) {
                return false;
            }
            return DateUtils.equalsNullable(maskAsImage, mask1.maskAsImage);
        }

        @Override public int hashCode() {
            int result = 0;
            result = DateUtils.combineHash(result, id);
            result = DateUtils.combineHash(result, maskAsString);
            result = DateUtils.combineHash(result, maskAsImage);
            return result;
        }

        /**
         * Deletes the image file first, then clears both values; the id is left unchanged.
         */
        public void cleanMask() {
            Model.files().deleteIfExist(maskAsImage);
            maskAsImage = null;
            maskAsString = null;
        }

        public long id() {
            return id;
        }

        /**
         * Valid only when the string form is non-null and non-empty and fileIfExist returns a
         * non-null value for the image path.
         */
        public boolean isValid() {
            return (
                maskAsString != null &&
                    !maskAsString.isEmpty() &&
                    Model.files().fileIfExist(maskAsImage) != null
            );
        }

        /**
         * The first argument becomes maskAsImage and the second becomes maskAsString.
         */
        public void setMask(final String mask, final String maskFileName) {
            maskAsImage = mask;
            maskAsString = maskFileName;
        }

        public void setId(final long id) {
            this.id = id;
        }
    }
}
