// Stand-in for CameraX's androidx.camera.core.CameraControl (camera-core): sets the zoom.
package androidx.camera.core;

import com.google.common.util.concurrent.ListenableFuture;

public interface CameraControl {

    /**
     * Sets the zoom ratio; as in CameraX, a ratio outside the zoom state's range fails the future
     * with IllegalArgumentException and leaves the zoom as it was.
     */
    ListenableFuture<Void> setZoomRatio(float _Ratio);
}
