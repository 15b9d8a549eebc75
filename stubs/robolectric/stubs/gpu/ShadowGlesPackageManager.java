// Stands in for the device's list of system features (PackageManager.getSystemAvailableFeatures) under
// Robolectric, which lists none: a device always lists its OpenGL ES version, as the feature without a
// name; this one is an OpenGL ES 3.0 device (reqGlEsVersion 0x30000). Features added through Robolectric
// (ShadowPackageManager.addSystemAvailableFeature) follow it.
package stubs.gpu;

import android.content.pm.FeatureInfo;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

@Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
public class ShadowGlesPackageManager extends ShadowApplicationPackageManager {
    @Implementation
    protected FeatureInfo[] getSystemAvailableFeatures() {
        FeatureInfo gles = new FeatureInfo();
        gles.reqGlEsVersion = 0x30000;
        List<FeatureInfo> features = new ArrayList<>();
        features.add(gles);
        FeatureInfo[] added = super.getSystemAvailableFeatures();
        if (added != null) features.addAll(Arrays.asList(added));
        return features.toArray(new FeatureInfo[0]);
    }
}
