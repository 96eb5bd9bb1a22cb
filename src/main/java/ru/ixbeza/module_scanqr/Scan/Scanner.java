package ru.ixbeza.module_scanqr.Scan;

import androidx.camera.core.ImageProxy;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;

import java.util.List;

/**
 * Detects codes with the ML Kit barcode client, in a camera frame or in an image loaded from a
 * file, and reports the first code found to its callback on the main thread.
 */
public class Scanner
{
    public interface Callback
    {
        /**
         * Receives the first code found, or null when none was found or detection failed.
         */
        void finishedDetect(Barcode pBarCodeValue);
    }

    private Callback        mCallback;
    private BarcodeScanner  mBarcodeScanner;

    public Scanner(Callback pCallback)
    {
        mCallback = pCallback;
    }

    private Callback getCallback() { return mCallback; }
    private BarcodeScanner getBarcodeScanner() { return mBarcodeScanner; }

    /**
     * Makes the barcode client for all formats. Called again after a timeout, the client that timed
     * out is closed, and a result it still brings is dropped (the timeout already counted as a miss).
     */
    public void initBarCodeScanner()
    {
        if (getBarcodeScanner() != null) getBarcodeScanner().close();

        mBarcodeScanner = BarcodeScanning.getClient();
    }

    /**
     * Detects in the camera frame when one is given, otherwise in pImage (an image loaded from a
     * file). The frame is closed after the callback, since the camera sends no next frame before
     * that; a callback that stops the camera therefore gets no further frame.
     */
    public void detectBarCode(ImageProxy pFrame, InputImage pImage)
    {
        BarcodeScanner          client = getBarcodeScanner();
        Task<List<Barcode>>     task;

        try {
            InputImage image = pImage;

            if (pFrame != null) image = InputImage.fromBitmap(pFrame.toBitmap(), pFrame.getImageInfo().getRotationDegrees());

            task = client.process(image);

        } catch (Exception e) {
            // No client, no image or a frame that cannot be read: reported as a failed detection.
            task = Tasks.forException(e);
        }

        // Listeners without an executor run on the main thread.
        task.addOnCompleteListener(done -> {

            try {
                if (client != null  &&  client != getBarcodeScanner()) return;

                Barcode barcode = null;

                if (done.isSuccessful()  &&  done.getResult() != null  &&  !done.getResult().isEmpty()) barcode = done.getResult().get(0);

                if (getCallback() != null) getCallback().finishedDetect(barcode);
            }
            finally {
                if (pFrame != null) pFrame.close();
            }
        });
    }
}
