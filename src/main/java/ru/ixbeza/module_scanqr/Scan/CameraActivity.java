/*
 * Shows a live rear-camera preview, sends each analysis frame to Scanner, and acts on the first
 * barcode reported back through finishedDetect. On a detection it plays a sound and unbinds the
 * camera. With auto-save on, it renders the code through Generator, stores it through
 * BarCode.InsertDB, and then opens the saved list. With auto-save off, it opens BarCodeActivity in
 * add mode. Two flags are shared across the lifecycle callbacks: mFlagShooting and mFlagNotStart.
 * mFlagNotStart decides whether onResume and the provider-ready listener rebind the camera.
 * Accelerometer readings are averaged over a rolling window to rotate an indicator, and a seek bar
 * drives the camera zoom.
 */
package ru.ixbeza.module_scanqr.Scan;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Size;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.core.ZoomState;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.mlkit.vision.barcode.common.Barcode;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ru.ixbeza.lib.Sound.Sound;
import ru.ixbeza.module_scanqr.BarCode.BarCode;
import ru.ixbeza.module_scanqr.BarCode.BarCodeActivity;
import ru.ixbeza.module_scanqr.BarCode.BarCodesActivity;
import ru.ixbeza.module_scanqr.Const;
import ru.ixbeza.module_scanqr.Generate.Generator;
import ru.ixbeza.module_scanqr.R;
import ru.ixbeza.module_scanqr.Settings.Settings;

/**
 * The three callback interfaces connect the flow. Scanner reports a detection in finishedDetect,
 * Generator delivers the rendered image in finishedGenerate, and BarCode reports its database
 * results in onInsertDB and the other DB hooks.
 */
public final class CameraActivity   extends AppCompatActivity
								    implements Scanner.Callback, Generator.Callback, BarCode.Callback
{
    private        static final String TAG = "CameraActivity";

    /**
     * Set to this in init, so getContext() returns null until init has run.
     */
    private Context                 mContext;
    private         ImageView       mViewShooting,mViewPlay,mViewStop,mViewRotation,mViewFocus;
    private         ObjectAnimator  mAnimation;

    /**
     * Registered as a field initializer because the activity result API requires registration
     * before the activity starts. Whatever screen returns, the flag is set and the camera is
     * stopped. The result is delivered before onResume, so onResume does not rebind, and scanning
     * resumes only from the play button.
     */
    ActivityResultLauncher<Intent> mStartForResult = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result)
                {
                    setNotStart(true);
                    stopScan();

                    if (result.getResultCode() == Const.RETURN_FROM_QR_ACTIVITY_ADD_MODE_SAVED) startBarCodesActivity();
                }
            }
    );

    private PreviewView             mPreviewView;
    /**
     * mFlagShooting tracks whether the stop button and spinning indicator are shown.
     * mFlagNotStart, when true, blocks the automatic startScan calls and is cleared only inside
     * startScan.
     */
    private boolean                 mFlagShooting   = false, mFlagNotStart = false;
    private Sound                   mSound;
    /**
     * Rolling window of recent readings. Deg.put appends to it on the main thread, and
     * SaveValueSensor reads it on a background thread.
     */
    private ArrayList<Deg>          mStackDeg;
    private Scanner                 mScanner;
    private Camera                  mCamera;
    private ProcessCameraProvider   mCameraProvider;
    private ImageAnalysis           mImageAnalysis;
    private SeekBar                 mViewSeekBarZoom;
    private TextView                mZoomValueView;
    private BarCode                 mBarCode;
    private AppCompatActivity       mActivity;
    private SensorEventListener     mSensorListener;
    /**
     * A single thread means frames are analysed one at a time, in arrival order; it is shut down
     * in onDestroy.
     */
    private final ExecutorService   mAnalysisExecutor = Executors.newSingleThreadExecutor();

    private AppCompatActivity getActivity() { return mActivity; }
    private Context getContext() { return mContext; }
    private Sound getSound() { return mSound; }

    private TextView getZoomValueView() { return mZoomValueView; }
    private SeekBar getSeekBarZoom() { return mViewSeekBarZoom; }
    private ImageView getViewRotation() { return mViewRotation; }

    private ImageView getViewFocus() { return mViewFocus; }
    private ImageView getViewShooting() { return mViewShooting; }

    private ImageView getViewPlay() { return mViewPlay; }
    private ImageView getViewStop() { return mViewStop; }
    private ObjectAnimator getAnimation() { return mAnimation; }

    private boolean isShooting() { return mFlagShooting ; }
    /**
     * On true, shows the indicator and the stop button, hides play, and starts the spin. On false,
     * swaps the buttons back and cancels the spin, leaving the indicator's visibility unchanged.
     */
    private void setShooting(boolean pVal) {

        mFlagShooting = pVal;

        if (mFlagShooting) {
            if (getViewShooting() != null) getViewShooting().setVisibility(View.VISIBLE);
            if (getViewStop() != null)     getViewStop().setVisibility(View.VISIBLE);
            if (getViewPlay() != null)     getViewPlay().setVisibility(View.GONE);
            startAnimationShootting();
        }
        else {
            if (getViewStop() != null)     getViewStop().setVisibility(View.GONE);
            if (getViewPlay() != null)     getViewPlay().setVisibility(View.VISIBLE);
            stopAnimationShootting();
        }
    }
    private boolean isNotStart() { return mFlagNotStart ; }
    private void setNotStart(boolean pVal) { mFlagNotStart = pVal ; }

    private ArrayList<Deg> getStackDeg() { return mStackDeg; }
    private Scanner getScanner() { return mScanner; }

    private ProcessCameraProvider getCameraProvider() { return mCameraProvider; }
    private Camera getCamera() { return mCamera; }
    private BarCode getBarCode() { return  mBarCode ; }
    private void setBarCode(BarCode pVal) { mBarCode = pVal ; }

    @Override protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_camera);

        // The screen stays portrait; device tilt is shown instead by rotating mViewRotation from
        // accelerometer data.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        init();
    }

    /**
     * Views, the scanner, the seek bar, the buttons and the animator are all set up before the
     * provider request. The provider listener calls startScan, which needs mPreviewView and the
     * shooting views already in place.
     */
    private void init()
    {
        mStackDeg           = new ArrayList<Deg>();
        mContext            = this;

        mPreviewView        = findViewById(R.id.preview_view);
        mViewSeekBarZoom    = findViewById(R.id.seekBarZoom);

        mZoomValueView      = findViewById(R.id.currentZoom) ;
        mViewRotation       = findViewById(R.id.rotationView);

        mScanner    = new Scanner(this);
        mScanner.initBarCodeScanner();

        // Runs before any camera is bound, so the zoom getters return 0 here and the initial
        // progress works out to 0.
        initSeeks();
        initButtons();
        initAnimation();

        ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(this);

        if (cameraProviderFuture == null) return;

        // The listener runs on the main executor, where CameraX binding must happen. Scanning
        // starts unless the not-start flag is set, and any exception while getting the provider
        // closes the activity.
        cameraProviderFuture.addListener(() -> {
            try {
                mCameraProvider = cameraProviderFuture.get();

                if (mCameraProvider == null) finish();

                if (!isNotStart()) startScan();

            } catch (Exception e) {
                finish();
            }
        }, ContextCompat.getMainExecutor(getContext()));

        SensorManager sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);

        if (sensorManager != null) {
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

            mSensorListener = new SensorEventListener() {

                @Override
                public void onSensorChanged(SensorEvent event) {
                    // Each reading becomes a new Deg that put adds to the window. A task then
                    // averages the whole window off the main thread and rotates the indicator in
                    // onPostExecute.
                    Deg deg = new Deg();
                    deg.put(event.values[0], event.values[1], event.values[2]);

                    SaveValueSensor mtask = new SaveValueSensor(deg);
                    mtask.execute();
                }

                @Override
                public void onAccuracyChanged(Sensor sensor, int accuracy) {

                }
            };
            sensorManager.registerListener(mSensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }

        // The sound is created only when this setting is on; otherwise getSound() stays null, and
        // finishedDetect checks for that before playing.
        if (Settings.getBoolean(this, "Settings-SOUND")) {

            mSound                  = new Sound(this);

            // Registered under Const.SOUND_SNAPSHOT, the same id finishedDetect plays on a
            // detection.
            Sound.Ring snd          = new Sound.Ring();
            snd.setID(Const.SOUND_SNAPSHOT);
            snd.setResource(R.raw.sound_m_001_001_snapshot);
            snd.setPriority(1);
            snd.setCount(1);
            snd.setLeftVolume(0.5f);
            snd.setRightVolume(0.5f);

            mSound.init(snd);
        }
    }

    private void initButtons()
    {
        ImageView imgButtonBack = findViewById(R.id.buttonBack);
        imgButtonBack.setOnClickListener(new View.OnClickListener() {

            @Override  public void onClick(View v) {

                // Tells the caller the user left through the back button.
                setResult(Const.RETURN_FROM_CAMERA_ACTIVITY);
                finish();
            }
        });

        mViewShooting       = findViewById(R.id.shootingView) ;
        mViewPlay           = findViewById(R.id.playView)     ;
        mViewPlay.setOnClickListener(new View.OnClickListener() {

            @Override  public void onClick(View v) {

                // Clears the not-start flag via startScan and binds the camera again.
                startScan();
            }
        }) ;

        mViewStop           = findViewById(R.id.stopView) ;
        mViewStop.setOnClickListener(new View.OnClickListener() {

            @Override  public void onClick(View v)
            {
                stopScan();
            }
        });
    }

    /**
     * One full turn per second, repeated indefinitely. The animator is built only if the shooting
     * view exists, and setShooting starts and cancels it.
     */
    private void initAnimation()
    {
        if (getViewShooting() != null) {

            mAnimation = ObjectAnimator.ofFloat (
                    getViewShooting(),
                    "rotation",
                    0f,
                    360f
            );

            mAnimation.setDuration(1000);
            mAnimation.setRepeatCount(ObjectAnimator.INFINITE);
            mAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        }
    }

    private void initSeeks()
    {
        getSeekBarZoom().setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onProgressChanged(SeekBar zoomseekbar, int progress, boolean fromUser) {

                // Each step of progress is one hundredth of the zoom range above the minimum,
                // rounded up to one decimal. For example, with min 1 and max 8, progress 50 gives
                // 3.5, so 1 + 3.5 = 4.5, and progress 100 gives the maximum.
                double zoom_value = ((getMaxZoom() - getMinZoom()) / 100.0D) * progress;
                float zoomd_rnd   = (Math.round((Math.ceil(zoom_value *10.0D)) ))/10F;

                float zoomd       = getMinZoom() + zoomd_rnd;

                // Any result below 1.1 becomes 1.0, including the case where no camera is bound
                // and min and max are 0. With min 1 and max 8, progress 1 gives 0.07, which rounds
                // up to 0.1, so zoomd is 1.1 and stays; progress 0 gives exactly 1.0.
                if (zoomd - 1.1f < 0f) zoomd = 1.0f;

                setZoom(zoomd);

                setValueViewZoom();
            }

            public void onStartTrackingTouch(SeekBar seekBar) { }

            public void onStopTrackingTouch(SeekBar seekBar) { }
        });

        // The start position is one hundredth of the range, rounded. With min 1 and max 8 that is
        // 0.07, which gives progress 0.
        float stp = (getMaxZoom() - getMinZoom()) / 100.0F;

        int zm = Math.round(stp);

        getSeekBarZoom().setProgress(zm);
    }

    @Override  public void onResume()
    {
        super.onResume();

        // Rebinds after a pause unless a returning screen set the not-start flag.
        if(!isNotStart()) startScan();
    }

    @Override protected void onPause() {

        super.onPause();
        // The camera is always unbound on pause, and onResume decides whether to rebind.
        stopScan();
    }

    @Override  public void onDestroy()
    {
        super.onDestroy();
        stopScan();
        // The accelerometer listener and the analysis thread registered in init and bindPreview
        // end with the screen.
        SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null && mSensorListener != null) sensorManager.unregisterListener(mSensorListener);
        mAnalysisExecutor.shutdown();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) { super.onRequestPermissionsResult(requestCode, permissions, grantResults); }

    /**
     * Builds a fresh preview and analysis pair on every call. unbindAll runs first, so repeated
     * startScan calls replace the bound use cases rather than adding to them.
     */
    private void bindPreview(ProcessCameraProvider cameraProvider)
    {
        if (cameraProvider == null) return;

        Preview preview = new Preview.Builder().build();
        CameraSelector cameraSelector = new CameraSelector.Builder().requireLensFacing(CameraSelector.LENS_FACING_BACK).build();

        preview.setSurfaceProvider(mPreviewView.getSurfaceProvider());

        // Keep-only-latest drops frames that arrive while the analyzer is still busy, so each
        // analysis works on the newest frame.
        mImageAnalysis  = new ImageAnalysis.Builder().setTargetResolution(new Size(1280, 720)).setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST).build();

        ImageAnalysis.Analyzer  mAnalyzer = new ImageAnalysis.Analyzer() {

            @Override
            public void analyze(@NonNull ImageProxy imageProxy) {

                if (imageProxy != null) {

                    // Results come back asynchronously through finishedDetect, not as a return
                    // value.
                    if (getScanner() != null) getScanner().detectBarCode(imageProxy,null);
                }
            }
        };

        mImageAnalysis.setAnalyzer(mAnalysisExecutor, mAnalyzer);

        cameraProvider.unbindAll();

        // The use cases follow this activity's lifecycle. The returned Camera is stored so the
        // zoom getters and setZoom can reach it.
        mCamera         = cameraProvider.bindToLifecycle(this, cameraSelector, mImageAnalysis, preview);

        // Refreshes the label now that a camera, and therefore a zoom state, exists.
        setValueViewZoom();

        // Switches the UI to the scanning state only after binding has succeeded.
        setShooting(true);
    }
    /**
     * The animator is normally built in init. If it is missing, this call only builds it; it
     * starts on the next call.
     */
    private void startAnimationShootting() {

        if (getViewShooting() != null) {

            if (getAnimation() == null) {

                initAnimation();
            }
            else {

                getAnimation().start();
            }
        }
    }
    private void stopAnimationShootting() {

        if (getViewShooting() != null) {

            if (getAnimation() != null) getAnimation().cancel();
        }
    }

    private void setRotationView(float pDeg) {

        if (getViewRotation() != null) {

            getViewRotation().setRotation(pDeg);
        }
    }

    @SuppressLint("SetTextI18n")
    private void setValueViewZoom()
    {
        if (getZoomValueView() != null) {

            // Shows the ratio followed by a suffix character. A ratio of 0, which means no camera,
            // clears the label.
            if (getCurrentZoom() > 0f) getZoomValueView().setText(Float.toString(getCurrentZoom()) + "\u0425");
            else                       getZoomValueView().setText("")                                   ;
        }
    }
    /**
     * The current, min and max getters each read the latest value of the camera's zoom LiveData.
     * Each returns 0 when no camera is bound, and callers treat 0 as "no zoom".
     */
    private float getCurrentZoom() {

        if (getCamera() != null) {

            CameraInfo cameraInfo = getCamera().getCameraInfo();

            if (cameraInfo != null  &&  cameraInfo.getZoomState() != null) {

                LiveData<ZoomState> zoomState = cameraInfo.getZoomState();

                return zoomState.getValue().getZoomRatio();
            }
        }

        return 0f;
    }

    private float getMinZoom() {

        if (getCamera() != null) {

            CameraInfo cameraInfo = getCamera().getCameraInfo();

            if (cameraInfo != null  &&  cameraInfo.getZoomState() != null) {

                LiveData<ZoomState> zoomState = cameraInfo.getZoomState();

                return zoomState.getValue().getMinZoomRatio();
            }
        }

        return 0f;
    }

    private float getMaxZoom() {

        if (getCamera() != null) {

            CameraInfo cameraInfo = getCamera().getCameraInfo();

            if (cameraInfo != null  &&  cameraInfo.getZoomState() != null) {

                LiveData<ZoomState> zoomState = cameraInfo.getZoomState();

                return zoomState.getValue().getMaxZoomRatio();
            }
        }

        return 0f;
    }

    private void setZoom(float pVal) {

        // Does nothing before a camera is bound; the future returned by setZoomRatio is not
        // awaited.
        if (getCamera() != null) getCamera().getCameraControl().setZoomRatio(pVal);
    }

    /**
     * Holds either one accelerometer reading or an average of the window. As an inner class, its
     * put can append to the activity's list.
     */
    public class Deg
    {
        public float    DegX = 0f, DegY = 0f, DegZ = 0f;

        public void put(float pValX, float pValY, float pValZ)
        {
            // Creates the window lazily if init has not done so yet.
            if(mStackDeg == null) mStackDeg = new ArrayList<Deg>();

            DegX = pValX ; DegY = pValY ; DegZ = pValZ ;
            // The list is averaged on a background thread, so changes and reads hold its lock.
            synchronized (mStackDeg) {
                mStackDeg.add(this);

                // keep only the latest 20 readings
                while (mStackDeg.size() > Const.COUNT_VALUE_DEG_BY_AVG_POSITION) mStackDeg.remove(0);
            }
        }
    }

    /**
     * Averages the window on a background thread, then rotates the indicator on the main thread in
     * onPostExecute.
     */
    public class SaveValueSensor  extends AsyncTask<Void, Void, Void> {

        private Deg     mParDeg, mAvgDeg;

        public  SaveValueSensor(Deg pParDeg)
        {
            mParDeg     = pParDeg ;
            mAvgDeg     = new Deg();
        }

        protected Void doInBackground(Void... param) {

            if (getStackDeg() == null) return null;

            int         cntAll = 0          ;

            // Sums every non-null entry under the same lock Deg.put uses, so the window cannot
            // shrink or grow mid-loop.
            synchronized (getStackDeg()) {
                for (int i=0; i<getStackDeg().size(); i++) {

                    Deg     deg = null          ;
                    try     {deg = getStackDeg().get(i);} catch (Exception ignored) {}
                    if (deg == null) continue   ;

                    ++cntAll                ;

                    mAvgDeg.DegX += deg.DegX;
                    mAvgDeg.DegY += deg.DegY;
                    mAvgDeg.DegZ += deg.DegZ;
                }
            }

            // Divides only when at least one entry was counted, so an empty window leaves the
            // average at zero.
            if (cntAll > 0) {

                mAvgDeg.DegX /= cntAll;
                mAvgDeg.DegY /= cntAll;
                mAvgDeg.DegZ /= cntAll;
            }

            return null;
        }

        @Override protected void onPostExecute(Void param) {

            if (mAvgDeg == null) return;
            // Scales the averaged X reading into degrees. For example, an X of 5 gives about 45.9.
            float v = mAvgDeg.DegX * 9.174312F;

            // When Y is negative, the angle is mirrored into the outer half-turn. 45.9 becomes 180
            // - 45.9 = 134.1, and -45.9 becomes -180 + 45.9 = -134.1, so the result spans -180 to
            // 180.
            if (mAvgDeg.DegY < 0.0F) {

                if (v < 0.0F) v = -90.0F - v + -90.0F;
                else                v = 90.0F - v + 90.0F;
            }

            setRotationView(v);
        }
    }

    /**
     * Resets the UI to the idle state and releases all bound use cases.
     */
    private void stopScan()
    {
        setShooting(false);
        if (getCameraProvider() != null) getCameraProvider().unbindAll();
    }

    @Override public void finishedDetect(Barcode pBarCodeValue)
    {
        if (pBarCodeValue != null) {

            if (getSound() != null) getSound().play(Const.SOUND_SNAPSHOT);
            // Unbinding right away stops further frames, so one scan does not start this flow
            // twice.
            stopScan();

            BarCode bc = new BarCode(BarCode.getTypeBarCodeByMLKITFormat(pBarCodeValue));
            bc.setByMLKITBarCode(getContext(), pBarCodeValue);

            // Auto-save path. It generates the image, inserts the code, and then opens the list
            // from onInsertDB.
            if (Settings.getBoolean(getContext(), "Settings-SETTINGS_AUTO_SAVE")) {

                // Prevents any rebinding while the generate and insert steps run.
                setNotStart(true);
                stopScan();

                // Kept so that finishedGenerate can attach the rendered image to this same object.
                setBarCode(bc);

                Generator generator = new Generator(this);
                Generator.GenerateCode gc = generator.new GenerateCode(getContext(), bc);
                gc.execute();
            }
            else {

                // Manual path. The code goes to the add screen, and the result callback decides
                // what happens next.
                Intent intent = new Intent(this, BarCodeActivity.class);
                intent.putExtra(Const.PARAMETER_ACTIVITY_BARCODE, bc);
                intent.putExtra(Const.PARAMETER_ACTIVITY_MODE,Const.MODE_BARCODE_ACTIVITY_ADD);
                mStartForResult.launch(intent);
            }
        }
    }

    @Override public void onDeleteDB() { }

    @Override public void onUpdateDB() { }

    /**
     * Opens the saved list only when the insert returned a code.
     */
    @Override public void onInsertDB(BarCode pBarCode)
    {
        if (pBarCode != null) startBarCodesActivity();
    }

    @Override public void finishedGenerate(Bitmap pImg)
    {
        // Both the pending code from finishedDetect and a rendered image are needed before
        // inserting.
        if (getBarCode() != null  &&  pImg != null) {

            getBarCode().setBitmap(pImg)                                                        ;
            BarCode.InsertDB    mInsertDB = getBarCode().new InsertDB(getContext(), this)       ;
            mInsertDB.execute() ;
        }
    }

    private void startBarCodesActivity() {

        Intent intent = new Intent(getContext(), BarCodesActivity.class);
        // Launched through the same launcher, so returning from the list also keeps the camera
        // stopped.
        mStartForResult.launch(intent);
    }

    /**
     * The only place that clears the not-start flag before binding.
     */
    private void startScan() {

        setNotStart(false);
        bindPreview(getCameraProvider());
    }
}
