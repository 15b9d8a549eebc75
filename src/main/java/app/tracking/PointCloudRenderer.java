/*
 * Declares what a point cloud view offers: attaching a node with a load callback, marking a
 * trackable's change, exposing its mode as an observable value, taking nine float calibration
 * values, pushing a point buffer with a pose array, and toggling visibility.
 */
package app.tracking;

import app.observable.ValueSource;
import java.nio.FloatBuffer;

/// Interface for rendering a point cloud visualization
public interface PointCloudRenderer {
    void attachNode( Lambda onLoaded);
    void setPointState( Trackable animType,  ChangeType changeType);
    ValueSource<PointCloudMode> getMode();
    void setIntrinsics(float fx, float fy, float cx, float cy, float k1, float k2, float p1, float p2, float k3);
    void updatePoints( FloatBuffer points,  float[] depthPose);
    void setVisible(boolean visible);
    
    /// Point cloud rendering modes
    public enum PointCloudMode {
        PT_CLOUD_ENABLE,
        PT_CLOUD_DISABLE
    }
    
}
