// Stand-in for CameraX's androidx.camera.core.Camera (camera-core): the camera a bind returns.
// The device here is the back camera of ProcessCameraProvider's stand-in.
package androidx.camera.core;

public interface Camera {

    CameraInfo getCameraInfo();

    CameraControl getCameraControl();
}
