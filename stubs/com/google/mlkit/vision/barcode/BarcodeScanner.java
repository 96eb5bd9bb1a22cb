// Stand-in for ML Kit's com.google.mlkit.vision.barcode.BarcodeScanner (barcode-scanning): the
// barcode client. The served one decodes in a native Android library that cannot load here; this
// one decodes with ZXing core (see BarcodeScanning).
package com.google.mlkit.vision.barcode;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;

import java.io.Closeable;
import java.util.List;

public interface BarcodeScanner extends Closeable {

    /** Finds the codes in the image off the main thread; an empty list when there are none. */
    Task<List<Barcode>> process(InputImage _Image);

    @Override
    void close();
}
