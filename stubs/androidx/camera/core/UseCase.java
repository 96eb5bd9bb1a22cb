// Stand-in for CameraX's androidx.camera.core.UseCase (camera-core): what a camera is bound to.
// CameraX reaches the hardware only through Camera2, which is missing here; see ProcessCameraProvider.
package androidx.camera.core;

public abstract class UseCase {
}
