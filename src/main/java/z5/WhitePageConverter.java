package z5;

import android.graphics.BitmapFactory;

import app.math.vector.Vector22;
import app.math.vector.Vector32;
import app.undo.UndoManager;

import com.talrerel.quadenix.core.model.application.Model;
import com.talrerel.quadenix.core.model.enums.application.DirectoryType;
import com.talrerel.quadenix.core.model.objects.runtime.environments.drafts.WhitePageDraft;

import java.util.Arrays;

/**
 * Converts a white page draft: its photo is copied under the capture's name, and the camera that
 * took it is posed from the page's outline on the photo. The page lies on the floor (y = 0),
 * centred at the origin, its first size along x and its second along z.
 */
public final class WhitePageConverter implements WhitePageConversionResult.Converter<WhitePageConversionResult> {
    private final WhitePageDraft draft;
    private final Vector22 pageSize;

    public WhitePageConverter(final WhitePageDraft draft, final Vector22 pageSize) {
        this.draft = draft;
        this.pageSize = pageSize;
    }

    @Override
    public WhitePageConversionResult convert(final String fileName) {
        final WhitePageConversionResult result = new WhitePageConversionResult();
        final BitmapFactory.Options photo = new BitmapFactory.Options();
        photo.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(draft.mainPhoto(), photo);
        // The sensor's sizes are the landscape sensor's: a portrait photo was taken across them.
        final FloatPair sensor = draft.sensorSize();
        final boolean across = (photo.outWidth < photo.outHeight) != (sensor.x < sensor.y);
        final float focal = draft.focalLength().x;
        pose(result, draft.outline(), photo.outWidth, photo.outHeight,
            focal * photo.outWidth / (across ? sensor.y : sensor.x),
            focal * photo.outHeight / (across ? sensor.x : sensor.y), pageSize);
        result.originalPhoto = Model.files().copyFile(draft.mainPhoto(),
            Model.files().fileFor(DirectoryType.USER_CAPTURE, fileName));
        result.maxCameraResolution = draft.maxCameraResolution();
        result.focalLength = draft.focalLength();
        result.sensorSize = draft.sensorSize();
        result.detectedPage = UndoManager.serialize(Arrays.asList(draft.outline()), 0);
        result.gravity = draft.gravity();
        result.gyroscope = draft.gyroscope();
        return result;
    }

    /**
     * Poses the camera of a photo of width x height pixels, its focal lengths fx and fy in pixels,
     * on which the outline gives the page's four corners (pixels, y down) in their order around
     * the page, from any corner and either way round. The fov is the photo's vertical one.
     */
    public static void pose(final ConversionResult result, final Vector22[] outline, final int width,
                            final int height, final float fx, final float fy, final Vector22 pageSize) {
        final double a = pageSize.x / 2.0;
        final double b = pageSize.y / 2.0;
        final double[] page = {-a, -b, a, -b, a, b, -a, b};
        // The outline may start on a long side or on a short one: the start whose homography is
        // the nearest to a rotation (its first two columns of one length) fits the page.
        double[] h = null;
        double error = Double.MAX_VALUE;
        for (int start = 0; start < 2; start++) {
            final double[] image = new double[8];
            for (int i = 0; i < 4; i++) {
                final Vector22 corner = outline[(i + start) % 4];
                image[2 * i] = (corner.x - width / 2.0) / fx;
                image[2 * i + 1] = (corner.y - height / 2.0) / fy;
            }
            final double[] candidate = homography(page, image);
            final double n1 = Math.sqrt(candidate[0] * candidate[0] + candidate[3] * candidate[3] + candidate[6] * candidate[6]);
            final double n2 = Math.sqrt(candidate[1] * candidate[1] + candidate[4] * candidate[4] + candidate[7] * candidate[7]);
            if (Math.abs(n1 - n2) / (n1 + n2) < error) {
                error = Math.abs(n1 - n2) / (n1 + n2);
                h = candidate;
            }
        }
        // H = s [r1 r2 t]: the page's axes and its centre in the camera's frame (x right, y down).
        final double s = (Math.sqrt(h[0] * h[0] + h[3] * h[3] + h[6] * h[6])
            + Math.sqrt(h[1] * h[1] + h[4] * h[4] + h[7] * h[7])) / 2;
        final double[] r1 = normalized(h[0], h[3], h[6]);
        final double d = r1[0] * h[1] + r1[1] * h[4] + r1[2] * h[7];
        final double[] r2 = normalized(h[1] - d * r1[0], h[4] - d * r1[1], h[7] - d * r1[2]);
        final double[] r3 = {r1[1] * r2[2] - r1[2] * r2[1], r1[2] * r2[0] - r1[0] * r2[2], r1[0] * r2[1] - r1[1] * r2[0]};
        final double[] t = {h[2] / s, h[5] / s, 1 / s};
        // The camera in the page's frame (x, z, and its normal x * z = -y), then in the world.
        final double cx = -(r1[0] * t[0] + r1[1] * t[1] + r1[2] * t[2]);
        final double cz = -(r2[0] * t[0] + r2[1] * t[1] + r2[2] * t[2]);
        final double cn = -(r3[0] * t[0] + r3[1] * t[1] + r3[2] * t[2]);
        // An outline drawn the other way round puts the camera under the floor: the page turned
        // over (half a turn about x) puts it back above.
        final float turn = cn > 0 ? -1f : 1f;
        result.cameraPosition = new Vector32((float) cx, turn * (float) -cn, turn * (float) cz);
        result.cameraDirection = new Vector32((float) r1[2], turn * (float) -r3[2], turn * (float) r2[2]);
        result.cameraUp = new Vector32((float) -r1[1], turn * (float) r3[1], turn * (float) -r2[1]);
        result.fov = (float) Math.toDegrees(2 * Math.atan(height / (2.0 * fy)));
    }

    private static double[] normalized(final double x, final double y, final double z) {
        final double length = Math.sqrt(x * x + y * y + z * z);
        return new double[]{x / length, y / length, z / length};
    }

    /**
     * The homography (row by row, its last entry 1) that takes the four points of from (x, y
     * pairs) to those of to: the 8 x 8 linear system solved by Gaussian elimination.
     */
    private static double[] homography(final double[] from, final double[] to) {
        final double[][] m = new double[8][9];
        for (int i = 0; i < 4; i++) {
            final double x = from[2 * i], y = from[2 * i + 1], u = to[2 * i], v = to[2 * i + 1];
            m[2 * i] = new double[]{x, y, 1, 0, 0, 0, -u * x, -u * y, u};
            m[2 * i + 1] = new double[]{0, 0, 0, x, y, 1, -v * x, -v * y, v};
        }
        for (int col = 0; col < 8; col++) {
            int pivot = col;
            for (int row = col + 1; row < 8; row++) {
                if (Math.abs(m[row][col]) > Math.abs(m[pivot][col])) pivot = row;
            }
            final double[] swap = m[col];
            m[col] = m[pivot];
            m[pivot] = swap;
            for (int row = 0; row < 8; row++) {
                if (row != col) {
                    final double f = m[row][col] / m[col][col];
                    for (int k = col; k < 9; k++) m[row][k] -= f * m[col][k];
                }
            }
        }
        final double[] h = new double[9];
        for (int i = 0; i < 8; i++) h[i] = m[i][8] / m[i][i];
        h[8] = 1;
        return h;
    }
}
