/*
 * Read-only camera capture that the server supplies as a category child. It holds a description,
 * optical values, position and rotation, with missing numbers replaced by zero. position() and
 * rotation() turn the stored decimals into float-based geometry objects. Its photo and a
 * documents-filled flag are the only mutable state. Once a photo is set, it is resolved through
 * the model's file service.
 */
package com.talrerel.quadenix.core.model.objects.server;

import com.talrerel.quadenix.core.model.application.Model;
import com.talrerel.quadenix.core.model.enums.SortingOrder;
import com.talrerel.quadenix.core.model.enums.category_child.ChildType;
import com.talrerel.quadenix.core.model.interfaces.photos.PhotoableSingle;
import com.talrerel.quadenix.core.model.objects.runtime.ItemSorting;
import com.talrerel.quadenix.core.model.objects.runtime.environments.captures.Capture;

import java.math.BigDecimal;

import app.util.Pair2;

import geometry.Rotation;
import geometry.Translation;

public class ServerCapture extends CategoryChild
        implements Capture, PhotoableSingle {
    private final String description;
    private final BigDecimal focalLength;
    private final BigDecimal sensorHeight;
    private final BigDecimal positionX;
    private final BigDecimal positionY;
    private final BigDecimal positionZ;
    private final BigDecimal rotationW;
    private final BigDecimal rotationX;
    private final BigDecimal rotationY;
    private final BigDecimal rotationZ;
    private Photo photo;
    private boolean areDocumentsFilled;

    public ServerCapture(final ServerCaptureTempData tempData) {
        super(ChildType.SERVER_CAPTURE, tempData);
        description = tempData.description;
        // Each missing numeric value becomes BigDecimal.ZERO, so the getters and the geometry
        // conversions never meet null; a capture with no rotation data yields a quaternion of four
        // zeros.
        focalLength = tempData.focalLength == null ? BigDecimal.ZERO : tempData.focalLength;
        sensorHeight = tempData.sensorHeight == null ? BigDecimal.ZERO : tempData.sensorHeight;
        positionX = tempData.positionX == null ? BigDecimal.ZERO : tempData.positionX;
        positionY = tempData.positionY == null ? BigDecimal.ZERO : tempData.positionY;
        positionZ = tempData.positionZ == null ? BigDecimal.ZERO : tempData.positionZ;
        rotationW = tempData.rotationW == null ? BigDecimal.ZERO : tempData.rotationW;
        rotationX = tempData.rotationX == null ? BigDecimal.ZERO : tempData.rotationX;
        rotationY = tempData.rotationY == null ? BigDecimal.ZERO : tempData.rotationY;
        rotationZ = tempData.rotationZ == null ? BigDecimal.ZERO : tempData.rotationZ;
    }

    @Override
    public String mainPhoto() {
        // Resolves the attached photo as a path or URL through Model.files(); returns null until
        // setPhoto has supplied a photo.
        return photo != null ? Model.files().filePathOrUrl(photo.asDocument()) : null;
    }

    @Override
    public String photoToDisplay() {
        // Same null rule as mainPhoto, but resolves through file() instead of filePathOrUrl().
        return photo != null ? Model.files().file(photo.asDocument()) : null;
    }

    public Translation position() {
        // floatValue narrows each coordinate, so decimal precision beyond float range is lost
        // here.
        return new Translation(positionX.floatValue(), positionY.floatValue(), positionZ.floatValue());
    }

    public Rotation rotation() {
        // Rotation takes x, y and z first, then w, even though w is stored first here.
        return new Rotation(rotationX.floatValue(), rotationY.floatValue(), rotationZ.floatValue(),
                rotationW.floatValue());
    }

    @Override
    public boolean areDocumentsFilled() {
        // One-way flag: setDocumentsFilled only ever sets it to true and nothing in this class
        // clears it.
        return areDocumentsFilled;
    }

    public String description() {
        return description;
    }

    public BigDecimal focalLength() {
        return focalLength;
    }

    @Override
    public Pair2<String, Long> getFileableInfo() {
        // Identifies the capture as the pair of the label "capture" and its id.
        return new Pair2<>("capture", id());
    }

    @Override
    public boolean isHighlighted() {
        return false;
    }

    @Override
    public String name() {
        return name;
    }

    @Override
    public Photo photo() {
        return photo;
    }

    public BigDecimal sensorHeight() {
        return sensorHeight;
    }

    @Override
    public void setDocumentsFilled() {
        areDocumentsFilled = true;
    }

    @Override
    public void setPhoto(final Photo value) {
        photo = value;
    }

    @Override
    public SortingOrder sortingOrder(final ItemSorting itemSorting) {
        // Order comes from the server captures entry of the given ItemSorting rather than from the
        // capture itself.
        return itemSorting.serverCaptures;
    }

    @Override
    public BigDecimal sortingPrice() {
        // Every capture reports zero, so a price-based ordering cannot separate captures.
        return BigDecimal.ZERO;
    }

    /**
     * Mutable carrier; any numeric field left null is turned into zero by the constructor.
     */
    public static class ServerCaptureTempData extends CategoryChild.CategoryChildTempData {
        public String description;
        public BigDecimal focalLength;
        public BigDecimal sensorHeight;
        public BigDecimal positionX;
        public BigDecimal positionY;
        public BigDecimal positionZ;
        public BigDecimal rotationW;
        public BigDecimal rotationX;
        public BigDecimal rotationY;
        public BigDecimal rotationZ;
    }
}
