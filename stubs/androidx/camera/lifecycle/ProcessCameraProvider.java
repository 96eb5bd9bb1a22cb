// Stand-in for CameraX's androidx.camera.lifecycle.ProcessCameraProvider (camera-lifecycle): the
// camera device. CameraX reaches the hardware only through Camera2, which Robolectric lacks. This
// device has one back camera (zoom 1x to 8x); a bound ImageAnalysis gets frames of the picture
// that the system property "camera.picture" names (see ImageAnalysis). Each getInstance gives a
// new provider, so nothing stays bound from one activity (or test) to the next.
package androidx.camera.lifecycle;

import android.content.Context;
import android.os.Looper;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.UseCase;
import androidx.camera.core.ZoomState;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public final class ProcessCameraProvider {

    private final List<UseCase> mBound = new ArrayList<>();
    private final BackCamera mBackCamera = new BackCamera();

    private ProcessCameraProvider() {
    }

    public static ListenableFuture<ProcessCameraProvider> getInstance(Context _Context) {
        return new Done<>(new ProcessCameraProvider(), null);
    }

    /** Binds the use cases to the back camera; a selector asking for another lens finds no camera. */
    public Camera bindToLifecycle(LifecycleOwner _Owner, CameraSelector _Selector, UseCase... _UseCases) {
        if (_Selector.getLensFacing() != CameraSelector.LENS_FACING_BACK)
            throw new IllegalArgumentException("No available camera can be found");
        for (UseCase useCase : _UseCases) {
            if (mBound.contains(useCase)) continue;
            mBound.add(useCase);
            if (useCase instanceof ImageAnalysis) ((ImageAnalysis) useCase).bindToBackCamera();
        }
        return mBackCamera;
    }

    public void unbindAll() {
        for (UseCase useCase : mBound)
            if (useCase instanceof ImageAnalysis) ((ImageAnalysis) useCase).unbindFromCamera();
        mBound.clear();
    }

    private static final class BackCamera implements Camera, CameraInfo, CameraControl {

        private final MutableLiveData<ZoomState> mZoomState = new MutableLiveData<>(new Zoom(1f));

        @Override
        public CameraInfo getCameraInfo() {
            return this;
        }

        @Override
        public CameraControl getCameraControl() {
            return this;
        }

        @Override
        public LiveData<ZoomState> getZoomState() {
            return mZoomState;
        }

        @Override
        public ListenableFuture<Void> setZoomRatio(float _Ratio) {
            if (_Ratio < Zoom.MIN || _Ratio > Zoom.MAX)
                return new Done<>(null, new IllegalArgumentException("Requested zoomRatio " + _Ratio + " is not within valid range"));
            if (Looper.myLooper() == Looper.getMainLooper()) mZoomState.setValue(new Zoom(_Ratio));
            else                                             mZoomState.postValue(new Zoom(_Ratio));
            return new Done<>(null, null);
        }
    }

    private static final class Zoom implements ZoomState {

        static final float MIN = 1f, MAX = 8f;

        private final float mRatio;

        Zoom(float _Ratio) {
            mRatio = _Ratio;
        }

        @Override public float getZoomRatio() { return mRatio; }
        @Override public float getMaxZoomRatio() { return MAX; }
        @Override public float getMinZoomRatio() { return MIN; }
    }

    /** A future that is already complete, with a value or a failure. */
    private static final class Done<V> implements ListenableFuture<V> {

        private final V mValue;
        private final Exception mFailure;

        Done(V _Value, Exception _Failure) {
            mValue = _Value;
            mFailure = _Failure;
        }

        @Override public void addListener(Runnable _Listener, Executor _Executor) { _Executor.execute(_Listener); }
        @Override public boolean cancel(boolean _MayInterrupt) { return false; }
        @Override public boolean isCancelled() { return false; }
        @Override public boolean isDone() { return true; }

        @Override
        public V get() throws ExecutionException {
            if (mFailure != null) throw new ExecutionException(mFailure);
            return mValue;
        }

        @Override
        public V get(long _Timeout, TimeUnit _Unit) throws ExecutionException {
            return get();
        }
    }
}
