/*
 * Lets the user pick an image file, decodes it in the background into an ML Kit InputImage, hands
 * it to Scanner for barcode detection, and opens BarCodeActivity in add mode with the barcode that
 * Scanner reports through finishedDetect. Picking a file starts a load, and the Scan button sends
 * the loaded image to the scanner. A miss escalates through two flags: the first reloads the file
 * shrunk to 480 px wide and brightened, the second reloads it at 1280 px wide, and each reload
 * scans again by itself; a third miss shows a message. The loading and scanning flags drive the
 * view animations and hide the buttons while either is set. On Android R and later, a 5-second
 * timeout treats a scan with no answer as a miss.
 */
package ru.ixbeza.module_scanqr.Scan;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;

import ru.ixbeza.lib.Lib;
import ru.ixbeza.module_scanqr.BarCode.BarCode;
import ru.ixbeza.module_scanqr.BarCode.BarCodeActivity;
import ru.ixbeza.module_scanqr.BarCode.BarCodesActivity;
import ru.ixbeza.module_scanqr.Const;
import ru.ixbeza.module_scanqr.R;

/**
 * Receives results from Scanner through Scanner.Callback. The activity's state lives in fields
 * that the main thread uses, while the doInBackground of LoadImage also reads the uri and miss
 * flags and writes the source image from a background thread.
 */
public class ScanFileActivity extends AppCompatActivity implements Scanner.Callback {
    private static final String TAG = "ScanFileActivity";

    private Activity mActivity;
    private Context mContext;
    private ImageView mViewImage;
    private TextView mViewNameImage;
    private Button mButtonScan;
    private ImageView mButtonEdit;
    private Scanner mScanner;
    private Handler mStopDetectHandler;
    private Runnable mStopRunnable;

    private ObjectAnimator mAnimationLoadImage;
    private ObjectAnimator mAnimationScanImage;

    /**
     * The decoded image handed to the scanner. It is null until a load finishes and is cleared
     * when a new file is picked, so a scan then waits for the new file's load.
     */
    private InputImage mSourceImage;
    private Uri mUriImage;
    private boolean mFlagScanning = false;
    private boolean mFlagLoading = false;
    /**
     * Set after the first miss. It makes every later load shrink and brighten the image, at most
     * 480 px wide while the second flag is clear.
     */
    private boolean mFlagNotDetectFirst = false;
    /**
     * Set after the second miss. It raises the width limit of the reworked image to 1280 px.
     */
    private boolean mFlagNotDetectSecond = false;
    /**
     * True while a timeout is armed. The timeout runnable acts only while this is set, and
     * finishedDetect clears it.
     */
    private boolean mFlagRunStopDetect = false;


    private Activity getActivity(){
        return mActivity;
    }

    private Context getContext(){
        return mContext;
    }

    private ImageView getViewImage(){
        return mViewImage;
    }

    private TextView getViewNameImage(){
        return mViewNameImage;
    }

    private Button getButtonScan(){ return mButtonScan; }

    private ImageView getButtonEdit(){ return mButtonEdit; }

    private ObjectAnimator getAnimationLoadImage(){
        return mAnimationLoadImage;
    }

    private ObjectAnimator getAnimationScanImage(){
        return mAnimationScanImage;
    }

    private InputImage getSourceImage(){
        return mSourceImage;
    }

    private void setSourceImage(InputImage image){
        mSourceImage = image;
    }

    private Uri getUriImage(){
        return mUriImage;
    }

    /**
     * A new file clears both miss flags and the previous file's image, so the next load yields the
     * unprocessed image and nothing of the previous file is scanned. A null uri leaves everything
     * unchanged.
     */
    private void setUriImage(Uri uri){
        mUriImage = uri;
        if (mUriImage != null){
            if (getViewImage() != null){
                getViewImage().setImageURI(mUriImage);
                if (getViewNameImage() != null){
                    getViewNameImage().setText(Lib.getNameFileFromURI(getContext(),uri));
                }
                stopAnimations();
                setNotDetectFirst(false);
                setNotDetectSecond(false);
                setSourceImage(null);
                startLoadImage();
            }
        }
    }

    private boolean isScanning(){
        return mFlagScanning;
    }

    /**
     * Turning scanning off shows the buttons again only if no load is running and a file is
     * chosen, because a running load keeps them hidden.
     */
    private void setScanning(boolean flag){
        mFlagScanning = flag;
        if (mFlagScanning){
            setVisibleButtons(false);
            startAnimationScanImage();
        } else {
            stopAnimations();
            if (!isLoading() && getUriImage() != null){
                setVisibleButtons(true);
            }
        }
    }

    private boolean isLoading(){
        return mFlagLoading;
    }

    /**
     * Turning loading off leaves the animations alone while a scan runs, so the rotation started
     * by setScanning keeps going.
     */
    private void setLoading(boolean flag){
        mFlagLoading = flag;
        if (mFlagLoading){
            setVisibleButtons(false);
            startAnimationLoadImage();
        } else {
            if (!isScanning()){
                stopAnimations();
                if (getButtonScan() != null && getUriImage() != null){
                    setVisibleButtons(true);
                }
            }
        }
    }

    private boolean isNotDetectFirst(){
        return mFlagNotDetectFirst;
    }

    /**
     * Recording the first miss resets the second one and reloads the file, which LoadImage now
     * reworks at 480 px; its onPostExecute then rescans. Clearing the flag starts nothing.
     */
    private void setNotDetectFirst(boolean flag){
        mFlagNotDetectFirst = flag;
        if (mFlagNotDetectFirst){
            setNotDetectSecond(false);
            startLoadImage();
        }
    }

    private boolean isNotDetectSecond(){
        return mFlagNotDetectSecond;
    }

    /**
     * Only a change from false to true reloads the file. Setting it true again, or clearing it,
     * starts nothing.
     */
    private void setNotDetectSecond(boolean flag){
        boolean wasNotDetectSecond = isNotDetectSecond();
        mFlagNotDetectSecond = flag;
        if (mFlagNotDetectSecond && !wasNotDetectSecond){
            startLoadImage();
        }
    }

    private void setVisibleButtons(boolean flag){
        if (flag) {
            if (getButtonScan() != null){
                getButtonScan().setVisibility(View.VISIBLE);
            }
            if (getButtonEdit() != null){
                getButtonEdit().setVisibility(View.VISIBLE);
            }
        } else {
            if (getButtonScan() != null){
                getButtonScan().setVisibility(View.GONE);
            }
            if (getButtonEdit() != null){
                getButtonEdit().setVisibility(View.GONE);
            }
        }
    }

    private Scanner getScanner(){
        return mScanner;
    }

    private Handler getStopDetectHandler(){
        return mStopDetectHandler;
    }

    private Runnable getStopRunnable(){
        return mStopRunnable;
    }

    private void setFlagRunStopDetect(boolean flag){
        mFlagRunStopDetect = flag;
    }

    private boolean isNeedRunStopDetect(){
        return mFlagRunStopDetect;
    }

    /**
     * GetContent yields null when the picker is cancelled, and in that case the current file
     * stays. A chosen file drops the inactive tint that init put on the image view.
     */
    ActivityResultLauncher<String> mGetContent = registerForActivityResult(new ActivityResultContracts.GetContent(),
            new ActivityResultCallback<Uri>() {
                @Override
                public void onActivityResult(Uri uri) {
                    if (uri != null){
                        if (getViewImage() != null){
                            getViewImage().setColorFilter(0);
                        }
                        setUriImage(uri);
                    }
                }
            });

    /**
     * Both launched activities report here. Only the saved result code opens the barcode list.
     */
    ActivityResultLauncher<Intent> mStartForResult = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == Const.RETURN_FROM_QR_ACTIVITY_ADD_MODE_SAVED){
                        startBarCodesActivity();
                    }
                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanfile);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        init();
        // init never sets a uri, so the picker opens right away on each create.
        if (getUriImage() == null){
            mGetContent.launch("image/*");
        }
    }

    private void init(){
        int mColorNotActive = getResources().getColor(R.color.colorNotActive);
        mActivity = this;
        mContext = this;
        mViewImage = findViewById(R.id.viewCode);
        mViewImage.setColorFilter(mColorNotActive);
        mViewNameImage = findViewById(R.id.nameFile);
        mScanner = new Scanner(this);
        mScanner.initBarCodeScanner();
        initButtons();
    }

    private void initButtons(){
        int mColorNotActive = getResources().getColor(R.color.colorNotActive);
        int mColorActive = getResources().getColor(R.color.colorActive);
        ImageView mButtonBack = findViewById(R.id.buttonBack);
        mButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The pending timeout is removed before finishing, so it does not fire on a
                // closing activity.
                setResult(4);
                clearStopDetectHandler();
                finish();
            }
        });
        mButtonEdit = findViewById(R.id.buttonEdit);
        mButtonEdit.setColorFilter(mColorActive);
        mButtonEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mGetContent.launch("image/*");
            }
        });
        mButtonScan = findViewById(R.id.buttonScan);
        mButtonScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Scanning needs a chosen file; without one the click is ignored.
                if (getUriImage() != null){
                    sendToDetect();
                }
            }
        });
    }

    /**
     * Calling stopAnimations first cancels both animators, so at most one animation runs on the
     * view at a time. This one pulses alpha from 1 to 0.2 every 200 ms until it is stopped.
     */
    private void startAnimationLoadImage(){
        if (getViewImage() == null){
            return;
        }
        stopAnimations();
        mAnimationLoadImage = ObjectAnimator.ofFloat(getViewImage(), "alpha", 1f, 0.2f);
        mAnimationLoadImage.setDuration(200);
        mAnimationLoadImage.setRepeatCount(ObjectAnimator.INFINITE);
        mAnimationLoadImage.setInterpolator(new AccelerateDecelerateInterpolator());
        mAnimationLoadImage.start();
    }

    /**
     * Makes one full turn about the vertical axis every 400 ms, repeating until stopAnimations is
     * called.
     */
    private void startAnimationScanImage(){
        if (getViewImage() == null){
            return;
        }
        stopAnimations();
        mAnimationScanImage = ObjectAnimator.ofFloat(getViewImage(), "rotationY", 0f, 360f);
        mAnimationScanImage.setDuration(400);
        mAnimationScanImage.setRepeatCount(ObjectAnimator.INFINITE);
        mAnimationScanImage.setInterpolator(new AccelerateDecelerateInterpolator());
        mAnimationScanImage.start();
    }

    /**
     * Cancelling an animator leaves the view at the values of its current frame, so rotation and
     * alpha are reset to rest by hand. This does nothing when there is no image view.
     */
    private void stopAnimations(){
        if (getViewImage() == null){
            return;
        }
        if (getAnimationLoadImage() != null) {
            getAnimationLoadImage().cancel();
        }
        if (getAnimationScanImage() != null){
            getAnimationScanImage().cancel();
        }
        getViewImage().clearAnimation();
        getViewImage().setRotationY(0f);
        getViewImage().setAlpha(1f);
    }

    /**
     * Called by Scanner with the barcode or with null, and also with null by the timeout and by a
     * failed load. The scanning state, the timeout flag and the handler are reset first, so a
     * rescan triggered below can arm a fresh timeout.
     */
    @Override
    public void finishedDetect(Barcode mBarcode) {
        setScanning(false);
        setFlagRunStopDetect(false);
        clearStopDetectHandler();
        // The first null sets the first flag and the second sets the second flag. The third and
        // every later null show the message, because both flags stay set until a new file is
        // picked.
        if (mBarcode == null){
            if (!isNotDetectFirst()){
                setNotDetectFirst(true);
            } else {
                if (!isNotDetectSecond()){
                    setNotDetectSecond(true);
                } else {
                    Lib.showMessage(getContext(),getContext().getResources().getString(R.string.NotDetectBarCode),"");
                }
            }
        } else {
            // The ML Kit barcode is converted to the app's BarCode and passed as an extra. If the
            // launch throws, the activity closes.
            BarCode barcode = new BarCode(BarCode.getTypeBarCodeByMLKITFormat(mBarcode));
            barcode.setByMLKITBarCode(getContext(), mBarcode);
            try {
                Intent intent = new Intent(getContext(), BarCodeActivity.class);
                intent.putExtra(Const.PARAMETER_ACTIVITY_BARCODE, barcode);
                intent.putExtra(Const.PARAMETER_ACTIVITY_MODE, Const.MODE_BARCODE_ACTIVITY_ADD);
                mStartForResult.launch(intent);
            } catch (Exception e) {
                clearStopDetectHandler();
                finish();
            }
        }
    }

    /**
     * If no image is loaded yet, this starts a load. The load runs in the background, so the check
     * below normally still sees no image and nothing is scanned by this call. A load started by a
     * recorded miss calls back here once it is done.
     */
    private void sendToDetect(){
        if (getSourceImage() == null){
            startLoadImage();
        }
        if (getScanner() != null && getSourceImage() != null){
            setScanning(true);
            getScanner().detectBarCode(null,getSourceImage());
            initStopDelayDetect();
        }
    }

    /**
     * Below Android R this returns at once and no timeout is armed. The runnable and handler are
     * created once and reused until clearStopDetectHandler drops them. An earlier posting is
     * removed first, so only one timeout is pending, 5000 ms after the latest scan started.
     */
    private void initStopDelayDetect(){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return;
        }
        //  Отсчет таймаута для прекращения распознавания
        //----------------------------------------------------------------------------------------------------------------
        setFlagRunStopDetect(true);
        if (getStopRunnable() == null){
            mStopRunnable = new Runnable() {
                @Override
                public void run() {
                    //  время вышло
                    if(getActivity() != null && !getActivity().isFinishing()){
                        if (isNeedRunStopDetect()){
                            setScanning(false);
                            setLoading(false);
                            setVisibleButtons(true);
                            if (getScanner() != null){
                                getScanner().initBarCodeScanner();
                            }
                            // A timeout is reported as a failed detection, which records the
                            // miss. The scanner is rebuilt first, so the next attempt does not
                            // reuse the one that timed out.
                            finishedDetect(null);
                        }
                    }
                }
            };
        }
        if (getStopDetectHandler() == null){
            mStopDetectHandler = new Handler();
        }
        if (getStopDetectHandler() != null && getStopRunnable() != null){
            getStopDetectHandler().removeCallbacks(getStopRunnable());
        }
        if (getStopDetectHandler() != null){
            // The runnable stays in the field, so the next detect or clearStopDetectHandler can
            // remove it before it fires.
            getStopDetectHandler().postDelayed(getStopRunnable(), 5000L);
        }
        //----------------------------------------------------------------------------------------------------------------
    }

    /**
     * Below Android R this does nothing, matching initStopDelayDetect. Nulling both the handler
     * and the runnable makes the next initStopDelayDetect create fresh ones.
     */
    private void clearStopDetectHandler(){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return;
        }
        setFlagRunStopDetect(false);
        if (getStopDetectHandler() != null && getStopRunnable() != null){
            getStopDetectHandler().removeCallbacks(getStopRunnable());
        }
        mStopDetectHandler = null;
        mStopRunnable = null;
    }

    /**
     * Only one load runs at a time. While a load runs, further requests are dropped, including a
     * reload that a miss asks for.
     */
    private void startLoadImage(){
        if (!isLoading()){
            setLoading(true);
            new ScanFileActivity.LoadImage().execute();
        }
    }

    /**
     * Loads the chosen file, or after a miss a shrunk and brightened copy of it. doInBackground
     * runs off the main thread and only stores the result in the source image. onPostExecute runs
     * on the main thread and updates the view and the flags.
     */
    private class LoadImage extends AsyncTask<Void, Void, Void> {
        private boolean mError = false;
        private Bitmap mBitmapReworked = null;

        public LoadImage(){
        }

        @Override
        protected Void doInBackground(Void... params) {
            // With no file, the task ends without an error and leaves the source image as it was.
            if (getUriImage() == null){
                return null;
            }
            InputImage mImage;
            try {
                mImage = InputImage.fromFilePath(getContext(), getUriImage());
                if (isNotDetectFirst()){
                    // The bitmap is copied as mutable ARGB_8888 so that setPixel below can write
                    // to it. Any exception in this block sets mError instead of storing a source
                    // image.
                    mBitmapReworked = mImage.getBitmapInternal();
                    mBitmapReworked = mBitmapReworked.copy(Bitmap.Config.ARGB_8888, true);
                    if (mBitmapReworked != null){
                        if (isNotDetectSecond()){
                            // Width is capped and the height is scaled to keep the aspect ratio. A
                            // 4000x3000 image becomes 1280x960 after the second miss, since 3000 /
                            // (4000 / 1280) = 960, and 480x360 after the first. Narrower images
                            // keep their size.
                            if (mBitmapReworked.getWidth () > 1280)
                                mBitmapReworked = Bitmap.createScaledBitmap (mBitmapReworked, 1280, Math.round (mBitmapReworked.getHeight () / (mBitmapReworked.getWidth () / 1280f)), true);
                        } else {
                            if (mBitmapReworked.getWidth () > 480)
                                mBitmapReworked = Bitmap.createScaledBitmap (mBitmapReworked, 480, Math.round (mBitmapReworked.getHeight () / (mBitmapReworked.getWidth () / 480f)), true);
                        }
                    }
                    // Each pixel's HSV value is remapped from 0..1 to 0.2..1, which lifts dark
                    // tones: 0 becomes 0.2, 0.5 becomes 0.6 and 1 stays 1. Hue and saturation are
                    // kept, and HSVToColor returns opaque colors, so transparency is not carried
                    // over.
                    for(int x = 0; x < mBitmapReworked.getWidth(); x++){
                        for(int y = 0; y < mBitmapReworked.getHeight(); y++){
                            int pixel = mBitmapReworked.getPixel(x,y);
                            int alpha = Color.alpha(pixel);
                            int red = Color.red(pixel);
                            int green = Color.green(pixel);
                            int blue = Color.blue(pixel);
                            float[] hsv = new float[3];
                            Color.RGBToHSV(red, green, blue, hsv);
                            hsv[2] = 0.2f + 0.8f * hsv[2];
                            int newPixel = Color.HSVToColor(hsv);
                            mBitmapReworked.setPixel(x,y,newPixel);
                        }
                    }
                    mImage = InputImage.fromBitmap(mBitmapReworked, 0);
                }
                setSourceImage(mImage);
            } catch (Exception e){
                mError = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            // The task may finish after the activity has closed; in that case nothing is touched.
            if (getActivity() == null){
                return;
            }
            if (getActivity().isFinishing()){
                return;
            }
            setLoading(false);
            // A failed load counts as a miss and escalates as finishedDetect does: the first and
            // the second start another load, since loading was just cleared; a third failure
            // shows the not-detected message.
            if (mError){
                finishedDetect(null);
            }
            // The reworked copy is shown only after a miss. A plain load keeps the image that
            // setUriImage put on the view from the uri.
            if (getViewImage() != null && mBitmapReworked != null){
                try {
                    getViewImage().setImageBitmap(mBitmapReworked);
                } catch (Exception e){}
            }
            // An automatic rescan happens only once a miss is recorded and the load succeeded. A
            // load after picking a file waits for the Scan button.
            if (!mError && (isNotDetectFirst() || isNotDetectSecond())){
                sendToDetect();
            }
        }
    }

    /**
     * The list is launched through mStartForResult too, so its result comes back to the same
     * callback.
     */
    private void startBarCodesActivity(){
        Intent intent = new Intent(getContext(), BarCodesActivity.class);
        mStartForResult.launch(intent);
    }
}
