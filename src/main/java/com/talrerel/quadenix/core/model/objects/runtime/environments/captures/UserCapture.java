/*
 * A capture of the USER type tied to the FREEZE 3D mode, adding only construction from a converter
 * and copying, with or without fresh copies of its files.
 */
package com.talrerel.quadenix.core.model.objects.runtime.environments.captures;

import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d;

import java.util.Date;

import z5.ConversionResult;

public class UserCapture extends BaseCapture {
    public UserCapture() {
        super(CaptureType.USER, Mode3d.FREEZE);
    }

    public UserCapture(long id, Date captureDate) {
        super(CaptureType.USER, Mode3d.FREEZE, id, captureDate);
    }

    /**
     * Keeps only the base fields; the rest of the converter result is dropped.
     */
    public static UserCapture from(final ConversionResult.Converter<ConversionResult> res) {
        final UserCapture userCapture = new UserCapture();
        fillFromConverter(userCapture, res);
        return userCapture;
    }


    public void copyIn(final UserCapture capture) {
        super.copyIn(capture);
    }


    @Override public UserCapture copy() {
        final UserCapture userCapture = new UserCapture();
        this.copyIn(userCapture);
        return userCapture;
    }

    /**
     * Copies fields first, so copyFiles can then replace the shared paths with copies.
     */
    public void copyInWithNewFiles(final UserCapture capture) {
        this.copyIn(capture);
        super.copyFiles(capture);
    }
}
