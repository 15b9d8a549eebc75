/*
 * Per-pointer record: a position vector owned by the track and filled from coordinates rather than
 * sharing the event's vector, plus a moved flag that gestures set and clear.
 */
package app.gesture;

import app.math.vector.Vector22;

@SuppressWarnings({ "PublicField", "WeakerAccess" })
public final class PointerTrack {

    public Vector22 position;

    public boolean moved;

    public PointerTrack() {
        position = new Vector22(0, 0);
        position.x = 0;
        position.y = 0;
    }

    public PointerTrack(Vector22 vector22) {
        position = new Vector22(0, 0);
        position.x = vector22.x;
        position.y = vector22.y;
    }
}
