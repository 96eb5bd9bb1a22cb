package ru.ixbeza.module_scanqr.Generate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;

import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

import ru.ixbeza.module_scanqr.BarCode.BarCode;
import ru.ixbeza.module_scanqr.Const;

/**
 * Draws the image of a code with ZXing. Create it with the Callback that takes the result, then
 * run generator.new GenerateCode(context, barCode).execute().
 */
public class Generator
{
    private Callback mCallback;

    public interface Callback
    {
        /**
         * Called on the main thread with the image, or with null when the value cannot be
         * encoded in the code's type or the type has no writer.
         */
        void finishedGenerate(Bitmap _Bitmap);
    }

    public Generator(Callback _Callback)
    {
        mCallback = _Callback;
    }

    private Callback getCallback()
    {
        return mCallback;
    }

    /**
     * Encodes the code's value with BarCode.getClassGen() in getZXING_Type() at
     * Const.BARCODE_WIDTH by getHeight(Const.BARCODE_WIDTH): dark modules on white. Text is
     * encoded as UTF-8.
     */
    public class GenerateCode extends AsyncTask<Void, Void, Bitmap>
    {
        Context mContext;
        BarCode mBarCode;

        public GenerateCode(Context _Context, BarCode _BarCode)
        {
            mContext = _Context;
            mBarCode = _BarCode;
        }

        private BarCode getBarCode()
        {
            return mBarCode;
        }

        @Override
        protected Bitmap doInBackground(Void... _Params)
        {
            if (getBarCode() == null || getBarCode().getType() == null || getBarCode().getValue() == null)
            {
                return null;
            };

            Writer writer = getBarCode().getClassGen();
            if (writer == null)
            {
                return null;
            };

            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");

            BitMatrix matrix;
            try
            {
                matrix = writer.encode(getBarCode().getValue(), getBarCode().getZXING_Type(),
                        Const.BARCODE_WIDTH, getBarCode().getHeight(Const.BARCODE_WIDTH), hints);
            }
            catch (Exception ex)
            {
                // WriterException, or IllegalArgumentException for a value the type rejects
                // (empty, wrong length or check digit, characters outside the type's set).
                return null;
            };

            int width = matrix.getWidth();
            int height = matrix.getHeight();
            if (width < 1 || height < 1)
            {
                return null;
            };

            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++)
            {
                for (int x = 0; x < width; x++)
                {
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                };
            };

            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap _Bitmap)
        {
            if (getCallback() != null)
            {
                getCallback().finishedGenerate(_Bitmap);
            };
        }
    }
}
