// Stand-in for CameraX's androidx.camera.core.ImageProxy (camera-core): one camera frame handed to
// an ImageAnalysis.Analyzer. No next frame comes before it is closed.
package androidx.camera.core;

import android.graphics.Bitmap;

public interface ImageProxy extends AutoCloseable {

    Bitmap toBitmap();

    ImageInfo getImageInfo();

    @Override
    void close();
}
