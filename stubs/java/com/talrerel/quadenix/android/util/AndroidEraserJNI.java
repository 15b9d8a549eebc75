// Stand-in for the eraser's native image library (the photo eraser's JNI side, which no registry serves): it
// writes the photo with the pixels along each drawn segment filled plainly from the pixels just outside its stroke.
package com.talrerel.quadenix.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

public final class AndroidEraserJNI {
    /** Half the stroke's width, in the photo's pixels. */
    private static final int STROKE = 4;

    /**
     * Writes inputFile to outputFile (PNG for a .png name, JPEG otherwise) with each segment i, from
     * (startXs[i], startYs[i]) to (endXs[i], endYs[i]) in the photo's pixels, erased: a pixel within STROKE
     * of the segment takes the mean of the two pixels just outside the stroke, across the segment from it.
     * False when the input can't be read or the output can't be written.
     */
    public static boolean eraseLines(String inputFile, String outputFile, int[] startXs, int[] startYs, int[] endXs, int[] endYs) {
        final Bitmap photo = BitmapFactory.decodeFile(inputFile);
        if (photo == null) {
            return false;
        }
        final int width = photo.getWidth();
        final int height = photo.getHeight();
        final int[] pixels = new int[width * height];
        photo.getPixels(pixels, 0, width, 0, 0, width, height);
        final int[] erased = pixels.clone();
        for (int i = 0; i < startXs.length; i++) {
            final float dx = endXs[i] - startXs[i];
            final float dy = endYs[i] - startYs[i];
            final float squaredLength = dx * dx + dy * dy;
            final float length = (float) Math.sqrt(squaredLength);
            // The segment's unit normal (a point's is upward).
            final float nx = length == 0 ? 0 : -dy / length;
            final float ny = length == 0 ? 1 : dx / length;
            for (int y = Math.max(0, Math.min(startYs[i], endYs[i]) - STROKE); y <= Math.min(height - 1, Math.max(startYs[i], endYs[i]) + STROKE); y++) {
                for (int x = Math.max(0, Math.min(startXs[i], endXs[i]) - STROKE); x <= Math.min(width - 1, Math.max(startXs[i], endXs[i]) + STROKE); x++) {
                    // The segment's point nearest to (x, y).
                    final float t = squaredLength == 0 ? 0 : Math.max(0, Math.min(1, ((x - startXs[i]) * dx + (y - startYs[i]) * dy) / squaredLength));
                    final float px = startXs[i] + t * dx;
                    final float py = startYs[i] + t * dy;
                    if ((x - px) * (x - px) + (y - py) * (y - py) > STROKE * STROKE) {
                        continue;
                    }
                    final int a = pixelAt(pixels, width, height, px + nx * (STROKE + 1), py + ny * (STROKE + 1));
                    final int b = pixelAt(pixels, width, height, px - nx * (STROKE + 1), py - ny * (STROKE + 1));
                    int mean = 0;
                    for (int shift = 0; shift < 32; shift += 8) {
                        mean |= ((((a >>> shift) & 0xff) + ((b >>> shift) & 0xff)) / 2) << shift;
                    }
                    erased[y * width + x] = mean;
                }
            }
        }
        final Bitmap result = Bitmap.createBitmap(erased, width, height, Bitmap.Config.ARGB_8888);
        try (FileOutputStream output = new FileOutputStream(outputFile)) {
            return result.compress(outputFile.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, output);
        } catch (IOException e) {
            return false;
        }
    }

    /** The pixel at (x, y), the nearest one inside the photo. */
    private static int pixelAt(int[] pixels, int width, int height, float x, float y) {
        final int column = Math.max(0, Math.min(width - 1, Math.round(x)));
        final int row = Math.max(0, Math.min(height - 1, Math.round(y)));
        return pixels[row * width + column];
    }
}
