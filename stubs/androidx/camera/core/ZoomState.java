// Stand-in for CameraX's androidx.camera.core.ZoomState (camera-core): current, min and max zoom ratio.
package androidx.camera.core;

public interface ZoomState {

    float getZoomRatio();

    float getMaxZoomRatio();

    float getMinZoomRatio();
}
