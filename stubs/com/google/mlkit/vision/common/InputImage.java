// Stand-in for ML Kit's com.google.mlkit.vision.common.InputImage (vision-common). The served class
// needs MlKitContext, which a ContentProvider starts on a device, and reads files through
// MediaStore.getBitmap; here the image is a Bitmap read with real pixels through the ContentResolver.
package com.google.mlkit.vision.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public class InputImage {

    private final Bitmap mBitmap;
    private final int mRotationDegrees;

    private InputImage(Bitmap _Bitmap, int _RotationDegrees) {
        mBitmap = _Bitmap;
        mRotationDegrees = _RotationDegrees;
    }

    public static InputImage fromBitmap(Bitmap _Bitmap, int _RotationDegrees) {
        if (_Bitmap == null) throw new NullPointerException("bitmap");
        return new InputImage(_Bitmap, _RotationDegrees);
    }

    /**
     * Decodes the file behind the uri; throws IOException when it cannot be opened or is no image.
     */
    public static InputImage fromFilePath(Context _Context, Uri _Uri) throws IOException {
        try (InputStream in = _Context.getContentResolver().openInputStream(_Uri)) {
            Bitmap bitmap = (in == null) ? null : BitmapFactory.decodeStream(in);
            if (bitmap == null) throw new IOException("Not an image: " + _Uri);
            return new InputImage(bitmap, 0);
        }
    }

    public Bitmap getBitmapInternal() {
        return mBitmap;
    }

    public int getRotationDegrees() {
        return mRotationDegrees;
    }
}
