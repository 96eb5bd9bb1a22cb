// Stand-in for CameraX's androidx.camera.core.CameraSelector (camera-core): which lens to bind.
package androidx.camera.core;

public final class CameraSelector {

    public static final int LENS_FACING_FRONT = 0;
    public static final int LENS_FACING_BACK = 1;

    private final int mLensFacing;

    private CameraSelector(int _LensFacing) {
        mLensFacing = _LensFacing;
    }

    /** Stand-in: read by ProcessCameraProvider, which has only a back camera. */
    public int getLensFacing() {
        return mLensFacing;
    }

    public static final class Builder {

        private int mLensFacing = LENS_FACING_BACK;

        public Builder requireLensFacing(int _LensFacing) {
            mLensFacing = _LensFacing;
            return this;
        }

        public CameraSelector build() {
            return new CameraSelector(mLensFacing);
        }
    }
}
