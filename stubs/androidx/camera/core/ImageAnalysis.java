// Stand-in for CameraX's androidx.camera.core.ImageAnalysis (camera-core): hands camera frames to
// an Analyzer. CameraX gets frames from the hardware through Camera2, which is missing here. While
// this use case is bound to the back camera (ProcessCameraProvider's stand-in) and has an analyzer,
// each frame is the picture named by the system property "camera.picture" (an image file), as it
// is; the next frame comes one frame time after the previous one is closed. Without the property
// (or with a file that is no image) the camera sees nothing and no frame comes.
package androidx.camera.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Size;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class ImageAnalysis extends UseCase {

    public static final int STRATEGY_KEEP_ONLY_LATEST = 0;
    public static final String PICTURE_PROPERTY = "camera.picture";

    private static final long FRAME_MILLIS = 33;
    private static final ScheduledExecutorService SENSOR = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "camera-sensor");
        thread.setDaemon(true);
        return thread;
    });

    public interface Analyzer {
        void analyze(@NonNull ImageProxy image);
    }

    private volatile Executor mExecutor;
    private volatile Analyzer mAnalyzer;
    // Each bind starts a new session; frames of an older one stop the chain when closed.
    private volatile int mSession = 0;
    private volatile boolean mBound = false;

    private ImageAnalysis() {
    }

    public void setAnalyzer(@NonNull Executor _Executor, @NonNull Analyzer _Analyzer) {
        mExecutor = _Executor;
        mAnalyzer = _Analyzer;
    }

    /** Stand-in: called by ProcessCameraProvider when this use case is bound to the back camera. */
    public synchronized void bindToBackCamera() {
        if (mBound) return;
        mBound = true;
        nextFrame(++mSession);
    }

    /** Stand-in: called by ProcessCameraProvider when this use case is unbound. */
    public synchronized void unbindFromCamera() {
        mBound = false;
        mSession++;
    }

    private void nextFrame(int _Session) {
        SENSOR.schedule(() -> takeFrame(_Session), FRAME_MILLIS, TimeUnit.MILLISECONDS);
    }

    private void takeFrame(int _Session) {
        if (!mBound || _Session != mSession) return;
        Bitmap picture = seePicture();
        Executor executor = mExecutor;
        Analyzer analyzer = mAnalyzer;
        if (picture == null || executor == null || analyzer == null) {
            // Nothing in view (or nobody to hand it to): look again one frame later.
            nextFrame(_Session);
            return;
        }
        Frame frame = new Frame(picture, _Session);
        executor.execute(() -> analyzer.analyze(frame));
    }

    private static Bitmap seePicture() {
        String path = System.getProperty(PICTURE_PROPERTY);
        if (path == null || path.isEmpty()) return null;
        return BitmapFactory.decodeFile(path);
    }

    private final class Frame implements ImageProxy {

        private final Bitmap mPicture;
        private final int mFrameSession;
        private boolean mClosed = false;

        Frame(Bitmap _Picture, int _Session) {
            mPicture = _Picture;
            mFrameSession = _Session;
        }

        @Override
        public Bitmap toBitmap() {
            return mPicture;
        }

        @Override
        public ImageInfo getImageInfo() {
            return () -> 0;
        }

        @Override
        public synchronized void close() {
            if (mClosed) return;
            mClosed = true;
            nextFrame(mFrameSession);
        }
    }

    /** The picture is handed on as it is and one frame is out at a time, so both settings change nothing. */
    public static final class Builder {

        public Builder setTargetResolution(@NonNull Size _Resolution) {
            return this;
        }

        public Builder setBackpressureStrategy(int _Strategy) {
            return this;
        }

        public ImageAnalysis build() {
            return new ImageAnalysis();
        }
    }
}
