// Stand-in for CameraX's androidx.camera.core.Preview (camera-core): the preview use case. Nothing
// is drawn here; the surface provider (PreviewView's) is only kept.
package androidx.camera.core;

public final class Preview extends UseCase {

    /** Where the preview would be drawn (PreviewView gives one). */
    public interface SurfaceProvider {
    }

    private SurfaceProvider mSurfaceProvider;

    private Preview() {
    }

    public void setSurfaceProvider(SurfaceProvider _SurfaceProvider) {
        mSurfaceProvider = _SurfaceProvider;
    }

    public static final class Builder {

        public Preview build() {
            return new Preview();
        }
    }
}
