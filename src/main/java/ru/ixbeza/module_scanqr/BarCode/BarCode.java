/*
 * Models one barcode, either scanned or typed in. It holds the barcode's symbology, its text
 * value, optional structured QR content, a rendered image and a save time. The class is
 * Serializable; the transient Bitmap is carried as JPEG bytes. Switch-based methods turn the
 * symbology into labels, icons, example images, ZXing formats and writers, image heights and input
 * checks. Data comes in from ML Kit through getTypeBarCodeByMLKITFormat and setByMLKITBarCode, or
 * from an EditText through setWatcher, which rewrites Value and re-runs validation on every edit.
 * Persistence runs through three inner AsyncTask classes that open DB off the main thread and
 * report through the shared mCallback field.
 */
package ru.ixbeza.module_scanqr.BarCode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Writer;
import com.google.zxing.aztec.AztecWriter;
import com.google.zxing.datamatrix.DataMatrixWriter;
import com.google.zxing.oned.CodaBarWriter;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.oned.Code39Writer;
import com.google.zxing.oned.Code93Writer;
import com.google.zxing.oned.EAN13Writer;
import com.google.zxing.oned.EAN8Writer;
import com.google.zxing.oned.ITFWriter;
import com.google.zxing.oned.UPCAWriter;
import com.google.zxing.oned.UPCEANWriter;
import com.google.zxing.oned.UPCEWriter;
import com.google.zxing.pdf417.PDF417Writer;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import ru.ixbeza.lib.Lib;
import ru.ixbeza.lib.Permissions.Permissions;
import ru.ixbeza.module_scanqr.Const;
import ru.ixbeza.module_scanqr.R;
import ru.ixbeza.module_scanqr.SQLite.DB;

public class BarCode implements Serializable
{
    /**
     * Content categories of a QR code. getNameTypeQRCode and getIconTypeQRCode use them for
     * display. setByMLKITBarCode fills a structured object for every category except STRING; for
     * STRING it returns false.
     */
    public enum TypeQRCode { CALENDAR_EVENT, CONTACT_INFO, EMAIL, GEOPOINT, PHONE, SMS, STRING, URL, WIFI }

    /**
     * Метод получения имени типа QR Кода
     * @return
     */
    public static String getNameTypeQRCode(TypeBarCode _TypeBarCode, TypeQRCode _TypeQRCode, Context _Context)
    {
        // Chooses a localized label. For QR_CODE the label follows the content category. Every
        // other symbology maps to either the String or the Number resource. A null Context gives
        // an empty string, because no resources can be read without it.
        if (_Context == null)
        {
            return "";
        };

        if (_TypeBarCode == TypeBarCode.QR_CODE)
        {
            // Only the QR branch reads _TypeQRCode. For example, QR_CODE with WIFI gives the WIFI
            // string, and QR_CODE with STRING gives the String string.
            switch (_TypeQRCode)
            {
                case STRING:
                    return _Context.getResources().getString(R.string.String);
                case URL:
                    return _Context.getResources().getString(R.string.URL);
                case CALENDAR_EVENT:
                    return _Context.getResources().getString(R.string.Calendar);
                case CONTACT_INFO:
                    return _Context.getResources().getString(R.string.Contact);
                case EMAIL:
                    return _Context.getResources().getString(R.string.Email);
                case GEOPOINT:
                    return _Context.getResources().getString(R.string.Geopoint);
                case PHONE:
                    return _Context.getResources().getString(R.string.Phone);
                case SMS:
                    return _Context.getResources().getString(R.string.SMS);
                case WIFI:
                    return _Context.getResources().getString(R.string.WIFI);
                default:
                    return "";
            }
        }
        else
        {

            // Outside QR codes the content category is ignored. Numeric-only symbologies (EAN,
            // UPC, ITF, UPC_EAN_EXTENSION, RSS_14) get Number and the rest get String. For
            // example, EAN_8 gives Number and PDF417 gives String.
            switch (_TypeBarCode)
            {
                case CODE_128:
                    return _Context.getResources().getString(R.string.String);
                case CODE_39:
                    return _Context.getResources().getString(R.string.String);
                case CODE_93:
                    return _Context.getResources().getString(R.string.String);
                case CODABAR:
                    return _Context.getResources().getString(R.string.String);
                case EAN_13:
                    return _Context.getResources().getString(R.string.Number);
                case EAN_8:
                    return _Context.getResources().getString(R.string.Number);
                case ITF:
                    return _Context.getResources().getString(R.string.Number);
                case UPC_A:
                    return _Context.getResources().getString(R.string.Number);
                case UPC_E:
                    return _Context.getResources().getString(R.string.Number);
                case UPC_EAN_EXTENSION:
                    return _Context.getResources().getString(R.string.Number);
                case PDF417:
                    return _Context.getResources().getString(R.string.String);
                case AZTEC:
                    return _Context.getResources().getString(R.string.String);
                case DATA_MATRIX:
                    return _Context.getResources().getString(R.string.String);
                case MAXICODE:
                    return _Context.getResources().getString(R.string.String);
                case RSS_14:
                    return _Context.getResources().getString(R.string.Number);
                case RSS_EXPANDED:
                    return _Context.getResources().getString(R.string.String);
                default:
                    return "";
            }
        }
    }

    /**
     * Wi-Fi security kinds. The ML Kit path in setByMLKITBarCode passes ML Kit's own encryption
     * value to QRCode.WIFI.setEncType instead of one of these constants.
     */
    public enum WIFI_EncType {OPEN, WPA, WEP};

    /**
     * Every symbology this class handles; each switch below branches on these values. MAXICODE,
     * RSS_14 and RSS_EXPANDED have no writer in getClassGen and are never returned by
     * getTypeBarCodeByMLKITFormat, and neither is UPC_EAN_EXTENSION.
     */
    public enum TypeBarCode {
        CODE_128,
        CODE_39,
        CODE_93,
        CODABAR,
        EAN_13,
        EAN_8,
        ITF,
        UPC_A,
        UPC_E,
        UPC_EAN_EXTENSION,
        QR_CODE,
        PDF417,
        AZTEC,
        DATA_MATRIX,
        MAXICODE,
        RSS_14,
        RSS_EXPANDED
    };

    /**
     * Callback shared by the three database tasks. Each task constructor overwrites it and each
     * onPostExecute reads it at completion time, so the callback passed to the task constructed
     * most recently on this BarCode is the one notified.
     */
    private Callback mCallback;

    /**
     * Only Type is set here. ID, Value and SaveTime stay null, so isEmptyValue is true, getTime
     * returns 0, and the digit-based checks in isCheckSum return false until setValue is called.
     */
    public BarCode(TypeBarCode _Type)
    {
        this.Type = _Type;
    }

    private BarCode.Callback getCallback()
    {
        return mCallback;
    }

    /**
     * Written only by the inner task constructors and read by their onPostExecute, which is why
     * the accessor pair is private.
     */
    private void setCallback(BarCode.Callback _Callback)
    {
        mCallback = _Callback;
    }

    /**
     * Notifications sent from onPostExecute on the main thread, and only after the database call
     * reported success. A failed insert, update or delete produces no call. onInsertDB receives
     * the object returned by DB.insertBarCode.
     */
    public interface Callback
    {
        void onUpdateDB();
        void onDeleteDB();
        void onInsertDB(BarCode _BarCode);
    }

    /**
     * Database key. It is null until set from outside. DeleteDB refuses to run while it is null,
     * and saveBitmapToDisk uses 0 in the file name in that case.
     */
    private Integer ID;

    private TypeBarCode Type;

    /**
     * Content category, meaningful when Type is QR_CODE. It is set together with QRCode by
     * setByMLKITBarCode, or directly through setTypeQRCode.
     */
    private TypeQRCode TypeQRCode;

    /**
     * Text the barcode encodes. setValue turns null into an empty string, but the constructor and
     * setByMLKITBarCode, which copies getRawValue directly, can leave it null, so readers check
     * for null.
     */
    private String Value;

    private String Name;

    /**
     * Marked transient because an Android Bitmap is not Serializable. After deserialization this
     * is null, and getBitmap rebuilds it from BitmapBytes.
     */
    private transient Bitmap Bitmap;

    /**
     * JPEG encoding of Bitmap, kept in step by setBitmap. Serialization carries this field in
     * place of the image.
     */
    private byte[] BitmapBytes;

    /**
     * Structured content (URL, contact, Wi-Fi and so on), built by setByMLKITBarCode or assigned
     * through setQRCode. It is null otherwise.
     */
    private QRCode QRCode;

    /**
     * Time produced by Lib.currentTime(0). InsertDB and UpdateDB stamp it just before writing to
     * the database. It is null until then, and getTime reports that as 0.
     */
    private Long SaveTime;

    private boolean OpenWhenAppStart = false;

    private boolean Selected = false;

    public void setID(Integer _Value)
    {
        ID = _Value;
    }

    public Integer getID()
    {
        return ID;
    }

    /**
     * Метод определения задано ли значение
     * @return
     */
    public boolean isEmptyValue()
    {
        // A null value and a value made only of whitespace both count as empty. trim removes
        // leading and trailing characters up to the space character, and matches("") succeeds only
        // on an empty string. Example: " \t " gives true, " a " gives false.
        if (Value == null)
        {
            return true;
        };
        if (Value.trim().matches(""))
        {
            return true;
        };

        return false;
    }

    /**
     * Методы задания/получения свойств QR кода
     * @param _Value
     */
    public void setQRCode(QRCode _Value)
    {
        QRCode = _Value;
    }

    public QRCode getQRCode()
    {
        return QRCode;
    }

    public void setOpenWhenAppStart(boolean _Value)
    {
        OpenWhenAppStart = _Value;
    }

    public boolean isOpenWhenAppStart()
    {
        return OpenWhenAppStart;
    }

    public void setType(TypeBarCode _Value)
    {
        Type = _Value;
    }

    public TypeBarCode getType()
    {
        return Type;
    }

    public void setName(String _Value)
    {
        Name = _Value;
    }

    public String getName()
    {
        return Name;
    }

    public Bitmap getBitmap()
    {
        // Lazy rebuild: when the image is missing but bytes exist, for instance after
        // deserialization, the bytes are decoded once and cached in Bitmap. If neither exists,
        // null is returned.
        if (Bitmap == null)
        {
            if (BitmapBytes != null)
            {
                createBitmapFromBytes();
            };
        };

        return Bitmap;
    }

    public void setBitmap(android.graphics.Bitmap _Value)
    {
        // Stores the image and re-encodes BitmapBytes in the same call, so the serialized bytes
        // always match the latest image. Passing null clears both.
        Bitmap = _Value;
        android.graphics.Bitmap bitmap = Bitmap;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        if (Bitmap == null)
        {
            BitmapBytes = null;
        }
        else
        {
            // JPEG quality 0 is the lowest compression quality. Any image later rebuilt from these
            // bytes by getBitmap is this lossy copy, not the original pixels.
            bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 0, stream);
            BitmapBytes = stream.toByteArray();
        };
    }

    private void createBitmapFromBytes()
    {
        // BitmapFactory.decodeByteArray returns null when the bytes cannot be decoded. In that
        // case Bitmap stays null and the next getBitmap call tries to decode again.
        Bitmap =  android.graphics.BitmapFactory.decodeByteArray(BitmapBytes, 0, BitmapBytes.length);
    }

    public void setSaveTime(Long _Value)
    {
        SaveTime = _Value;
    }

    public long getTime()
    {
        // A code that was never saved reports time 0 instead of failing on the null Long.
        if (SaveTime == null)
        {
            return 0;
        };
        return SaveTime;
    }

    public String getStrDateTime()
    {
        // Text is the date from Lib.getStrDate with format code 4, a single space, then
        // Lib.getStrTime of the same instant. Both are computed from 0 when SaveTime is unset.
        return Lib.getStrDate(getTime(),4) + " " + Lib.getStrTime(getTime());
    }

    public ru.ixbeza.module_scanqr.BarCode.BarCode.TypeQRCode getTypeQRCode()
    {
        return TypeQRCode;
    }

    public void setTypeQRCode(ru.ixbeza.module_scanqr.BarCode.BarCode.TypeQRCode _Value)
    {
        TypeQRCode = _Value;
    }

    public Drawable getIconTypeQRCode(Context _Context)
    {
        // Helper from this package that wraps the content category. It is only read in the QR
        // branch below, but it is built before the context check.
        ru.ixbeza.module_scanqr.BarCode.TypeQRCode _TypeQRCode = new ru.ixbeza.module_scanqr.BarCode.TypeQRCode(getTypeQRCode());

        Drawable Drawable = null;

        // Without a Context no drawable can be loaded, so null is returned before any branch.
        if (_Context == null)
        {
            return null;
        };

        // QR codes take their icon from the content-category helper, so a URL code and a Wi-Fi
        // code show different icons.
        if (getType() == TypeBarCode.QR_CODE)
        {
            Drawable = _TypeQRCode.getIcon(_Context);
        }
        else
        {
            // Other symbologies show the text icon or the numbers icon. The split is the same as
            // the String/Number split in getNameTypeQRCode: EAN, UPC, ITF, UPC_EAN_EXTENSION and
            // RSS_14 get the numbers icon. Unlisted values fall to the text icon.
            switch (getType())

            {
                case CODE_128:
                    Drawable = _Context.getDrawable(R.drawable.icon_m_001_016_text);
                    break;
                case CODE_39:
                    Drawable = _Context.getDrawable(R.drawable.icon_m_001_016_text);
                    break;
                case CODE_93:
                    Drawable = _Context.getDrawable(R.drawable.icon_m_001_016_text);
                    break;
                case CODABAR:
                    Drawable = _Context.getDrawable(R.drawable.icon_m_001_016_text);
                    break;
                case EAN_13:
                    Drawable =  _Context.getDrawable(R.drawable.icon_028_numbers);
                    break;
                case EAN_8:
                    Drawable =  _Context.getDrawable(R.drawable.icon_028_numbers);
                    break;
                case ITF:
                    Drawable =  _Context.getDrawable(R.drawable.icon_028_numbers);
                    break;
                case UPC_A:
                    Drawable =  _Context.getDrawable(R.drawable.icon_028_numbers);
                    break;
                case UPC_E:
                    Drawable =  _Context.getDrawable(R.drawable.icon_028_numbers);
                    break;
                case UPC_EAN_EXTENSION:
                    Drawable =  _Context.getDrawable(R.drawable.icon_028_numbers);
                    break;
                case PDF417:
                    Drawable =  _Context.getDrawable(R.drawable.icon_m_001_016_text);
                    break;
                case AZTEC:
                    Drawable =  _Context.getDrawable(R.drawable.icon_m_001_016_text);
                    break;
                case DATA_MATRIX:
                    Drawable =  _Context.getDrawable(R.drawable.icon_m_001_016_text);
                    break;
                case MAXICODE:
                    Drawable =  _Context.getDrawable(R.drawable.icon_m_001_016_text);
                    break;
                case RSS_14:
                    Drawable =  _Context.getDrawable(R.drawable.icon_028_numbers);
                    break;
                case RSS_EXPANDED:
                    Drawable =  _Context.getDrawable(R.drawable.icon_m_001_016_text);
                    break;
                default: Drawable =  _Context.getDrawable(R.drawable.icon_m_001_016_text);
            }
        };

        return Drawable;
    }

    /**
     * Метод возвращения изображения помощи
     * @return
     */
    public Drawable getExamleImage(Context _Context)
    {
        // Help image for the current symbology. CODE_93, UPC_EAN_EXTENSION, MAXICODE, RSS_14 and
        // RSS_EXPANDED share the generic image drawable, and the other types have their own
        // example picture.
        switch (Type)
        {
            case CODE_128: return _Context.getResources().getDrawable(R.drawable.icon_m_001_030_example_code128);
            case CODE_39: return _Context.getResources().getDrawable(R.drawable.icon_m_001_031_example_code39);
            case CODE_93: return _Context.getResources().getDrawable(R.drawable.icon_m_001_010_image);
            case CODABAR: return _Context.getResources().getDrawable(R.drawable.icon_m_001_033_example_codabar);
            case EAN_13:  return _Context.getResources().getDrawable(R.drawable.icon_m_001_034_example_ean13);
            case EAN_8:  return _Context.getResources().getDrawable(R.drawable.icon_m_001_035_example_ean8);
            case ITF: return _Context.getResources().getDrawable(R.drawable.icon_m_001_036_example_itf);
            case UPC_A: return _Context.getResources().getDrawable(R.drawable.icon_m_001_037_example_upca);
            case UPC_E: return _Context.getResources().getDrawable(R.drawable.icon_m_001_038_example_upce);
            case UPC_EAN_EXTENSION: return _Context.getResources().getDrawable(R.drawable.icon_m_001_010_image);
            case PDF417: return _Context.getResources().getDrawable(R.drawable.icon_m_001_039_example_pdf417);
            case AZTEC: return _Context.getResources().getDrawable(R.drawable.icon_m_001_040_example_aztec);
            case DATA_MATRIX: return _Context.getResources().getDrawable(R.drawable.icon_m_001_041_example_datamatrix);
            case MAXICODE: return _Context.getResources().getDrawable(R.drawable.icon_m_001_010_image);
            case RSS_14: return _Context.getResources().getDrawable(R.drawable.icon_m_001_010_image);
            case RSS_EXPANDED: return _Context.getResources().getDrawable(R.drawable.icon_m_001_010_image);
            case QR_CODE: return _Context.getResources().getDrawable(R.drawable.icon_m_001_029_example_qr);
            default:return null;
        }
    }

    /**
     * Получение типа кода по ZXING
     * @return
     */
    public BarcodeFormat getZXING_Type()
    {
        // One-to-one mapping to ZXing's BarcodeFormat. The names are identical except PDF417,
        // which becomes PDF_417.
        switch (Type)
        {
            case CODE_128: return BarcodeFormat.CODE_128;
            case CODE_39: return BarcodeFormat.CODE_39;
            case CODE_93: return BarcodeFormat.CODE_93;
            case CODABAR: return BarcodeFormat.CODABAR;
            case EAN_13:  return BarcodeFormat.EAN_13;
            case EAN_8:  return BarcodeFormat.EAN_8;
            case ITF: return BarcodeFormat.ITF;
            case UPC_A: return BarcodeFormat.UPC_A;
            case UPC_E: return BarcodeFormat.UPC_E;
            case UPC_EAN_EXTENSION: return BarcodeFormat.UPC_EAN_EXTENSION;
            case PDF417: return BarcodeFormat.PDF_417;
            case AZTEC: return BarcodeFormat.AZTEC;
            case DATA_MATRIX: return BarcodeFormat.DATA_MATRIX;
            case MAXICODE: return BarcodeFormat.MAXICODE;
            case RSS_14: return BarcodeFormat.RSS_14;
            case RSS_EXPANDED: return BarcodeFormat.RSS_EXPANDED;
            case QR_CODE: return BarcodeFormat.QR_CODE;
            default:return null;
        }
    }

    /**
     * Null becomes an empty string, so code that reads Value after this setter never sees null.
     */
    public void setValue(String _Value)
    {
        if (_Value == null)
        {
            Value = "";
        }
        else
        {
            Value = _Value;
        };
    }

    public String getValue()
    {
        return Value;
    }

    public void setSelected(boolean _Value)
    {
        Selected = _Value;
    }

    public boolean getSelected()
    {
        return Selected;
    }

    public int getHeight(int _Width)
    {
        // Image height for a given width. Linear symbologies divide the width by a ratio constant
        // from Const and round. QR_CODE, AZTEC and DATA_MATRIX always return 512, whatever the
        // width.
        int Height = 0;
        switch (Type)
        {
            // Most linear types share Const.DEFAULT_PER_WIDTH. EAN_13 and EAN_8 use
            // Const.EAN_PER_WIDTH and ITF uses Const.ITF_PER_WIDTH, so a change to one ratio
            // affects only its own group.
            case CODE_128: Height = (int) Math.round(_Width/Const.DEFAULT_PER_WIDTH); break;
            case CODE_39: Height = (int) Math.round(_Width/Const.DEFAULT_PER_WIDTH); break;
            case CODE_93: Height = (int) Math.round(_Width/Const.DEFAULT_PER_WIDTH); break;
            case CODABAR: Height = (int) Math.round(_Width/Const.DEFAULT_PER_WIDTH); break;
            case EAN_13: Height =  (int) Math.round(_Width/Const.EAN_PER_WIDTH); break; // фиксированное соотношение сторон
            case EAN_8: Height =  (int) Math.round(_Width/Const.EAN_PER_WIDTH); break; // фиксированное соотношение сторон
            case ITF: Height = (int) Math.round(_Width/Const.ITF_PER_WIDTH); break; // фиксированное соотношение сторон
            case UPC_A: Height = (int) Math.round(_Width/Const.DEFAULT_PER_WIDTH); break;
            case UPC_E: Height = (int) Math.round(_Width/Const.DEFAULT_PER_WIDTH); break;
            case UPC_EAN_EXTENSION: Height = (int) Math.round(_Width/Const.DEFAULT_PER_WIDTH); break;
            case PDF417: Height = (int) Math.round(_Width/Const.DEFAULT_PER_WIDTH); break;
            case AZTEC: Height = 512; break;
            case DATA_MATRIX: Height = 512; break;
            case MAXICODE: Height = (int) Math.round(_Width/Const.DEFAULT_PER_WIDTH); break;
            case RSS_14: Height = (int) Math.round(_Width/Const.DEFAULT_PER_WIDTH); break;
            case RSS_EXPANDED: Height = (int) Math.round(_Width/Const.DEFAULT_PER_WIDTH); break;
            case QR_CODE: Height = 512; break;
            default:return 0;
        }
        return Height;
    }

    /**
     * Метод определения корректно ли введенно значение
     * @param _Context
     * @return
     */
    public boolean isCheckSum(Context _Context)
    {
        // Validation gate used by setWatcher and checkErrorValue. CODE_128, CODE_39, CODE_93,
        // UPC_EAN_EXTENSION and the 2D and RSS types always pass. CODABAR checks its symbol rules,
        // EAN_13 and EAN_8 verify the check digit, ITF requires digits only, and UPC_A and UPC_E
        // check digits and length.
        switch (Type)
        {
            case CODE_128: return true;
            case CODE_39: return true;
            case CODE_93: return true;
            case CODABAR: return isCheckSumCODABAR(_Context);
            case EAN_13:  return isCheckSumEAN13(_Context);
            case EAN_8:  return isCheckSumEAN8(_Context);
            case ITF: return isNumber();
            case UPC_A: return isCheckSumUPC_A();
            case UPC_E: return isCheckSumUPC_E();
            case UPC_EAN_EXTENSION: return true;
            case PDF417: return true;
            case AZTEC: return true;
            case DATA_MATRIX: return true;
            case MAXICODE: return true;
            case RSS_14: return true;
            case RSS_EXPANDED: return true;
            case QR_CODE: return true;
            default:return false;
        }
    }

    /**
     * Checks an EAN-13 value: exactly 13 characters, every character in Const.CODEBAR_DIGITS, and
     * a last digit equal to the modulo-10 check digit computed from the first twelve. Null, a
     * wrong length, a disallowed character or a parse error all give false.
     */
    private boolean isCheckSumEAN13(Context _Context)
    {
        char[] symbols;
        boolean result = false;

        if (getValue() == null)
        {
            return false;
        };

        String str = getValue();
        // The length includes the check digit, so a 12-digit value without its check digit is
        // rejected.
        if (str.length() != 13)
        {
            return false;
        };

        symbols = str.toCharArray();

        // The character filter runs before any parsing, so Integer.parseInt below normally sees
        // single characters from the digit set. The surrounding catch still turns any parse
        // failure into false.
        for (int i = 0; i < symbols.length; i++)
        {
            if (symbols[i] < 0)
            {
                return false;
            }
            else
            {
                if (!Const.CODEBAR_DIGITS.contains(String.valueOf(symbols[i])))
                {
                    return false;
                };
            };
        };

        try
        {
            // Odd indices 1 to 11 are weighted 3 and even indices 0 to 10 are weighted 1. Example
            // "4006381333931": the odd digits 0,6,8,3,3,3 sum to 23, times 3 gives 69. The even
            // digits 4,0,3,1,3,9 sum to 20, so the total is 89. 89 % 10 = 9 and 10 - 9 = 1, which
            // matches the last digit 1.
            int checkDigit = 10 - ((Integer.parseInt(String.valueOf(symbols[1])) +
                    Integer.parseInt(String.valueOf(symbols[3])) +
                    Integer.parseInt(String.valueOf(symbols[5])) +
                    Integer.parseInt(String.valueOf(symbols[7])) +
                    Integer.parseInt(String.valueOf(symbols[9])) +
                    Integer.parseInt(String.valueOf(symbols[11]))) * 3 +
                    (Integer.parseInt(String.valueOf(symbols[0])) +
                            Integer.parseInt(String.valueOf(symbols[2])) +
                            Integer.parseInt(String.valueOf(symbols[4])) +
                            Integer.parseInt(String.valueOf(symbols[6])) +
                            Integer.parseInt(String.valueOf(symbols[8])) +
                            Integer.parseInt(String.valueOf(symbols[10])))) % 10;

            // When the weighted total is a multiple of 10, for example 90, the expression gives 10
            // - 0 = 10. The check digit must then be 0, so 10 is mapped to 0.
            if (checkDigit == 10) checkDigit = 0;

            if (Integer.parseInt(String.valueOf(symbols[symbols.length - 1])) == checkDigit)
            {
                result = true;
            }
            else
            {
                result = false;
            };
        }
        catch (Exception ex) { };

        return result;
    }

    /**
     * Checks an EAN-8 value: exactly 8 characters from Const.CODEBAR_DIGITS, and a last digit
     * equal to the check digit computed from the first seven. It follows the same steps as the
     * EAN-13 check, with the weights placed differently.
     */
    private boolean isCheckSumEAN8(Context _Context)
    {
        char[] symbols;
        boolean result;

        if (getValue() == null)
        {
            return false;
        };

        String str = getValue();
        if (str.length() != 8)
        {
            return false;
        };

        symbols = str.toCharArray();

        for (int i=0; i<symbols.length; i++)
        {
            if (symbols[i] < 0)
            {
                return false;
            }
            else
            {
                if (!Const.CODEBAR_DIGITS.contains(String.valueOf(symbols[i])))
                {
                    return false;
                };
            };
        };

        result = false;

        try
        {
            // Here the even indices 0, 2, 4, 6 are weighted 3 and the odd indices 1, 3, 5 are
            // weighted 1. Example "96385074": 6+8+0 = 14, and 9+3+5+7 = 24, times 3 gives 72. The
            // total is 86, 86 % 10 = 6, and 10 - 6 = 4, which matches the last digit 4.
            int checkDigit = 10 - ((Integer.parseInt(String.valueOf(symbols[1])) +
                    Integer.parseInt(String.valueOf(symbols[3])) +
                    Integer.parseInt(String.valueOf(symbols[5]))) +
                    (Integer.parseInt(String.valueOf(symbols[0])) +
                            Integer.parseInt(String.valueOf(symbols[2])) +
                            Integer.parseInt(String.valueOf(symbols[4])) +
                            Integer.parseInt(String.valueOf(symbols[6]))) * 3) % 10;

            if (checkDigit == 10) checkDigit = 0;

            if (Integer.parseInt(String.valueOf(symbols[symbols.length - 1])) == checkDigit)
            {
                result = true;
            }
            else
            {
                result = false;
            };
        }
        catch (Exception ex) {};

        return result;
    }

    /**
     * Accepts any all-digit value of length 11 or 12; the check digit itself is not computed here.
     * Example: "03600029145" and "036000291452" both pass, and "0360002914" fails on length.
     */
    private boolean isCheckSumUPC_A()
    {
        if (getValue() == null)
        {
            return false;
        };

        String str = getValue();
        char[] symbols = str.toCharArray();

        if (!isNumber())
        {
            return false;
        };

        // An empty string passes isNumber, because its loop never runs, but it is rejected here by
        // length.
        if ((symbols.length != 11) && (symbols.length != 12))
        {
            return false;
        };

        return true;
    }

    /**
     * Same pattern as UPC-A but with lengths 7 or 8. It checks digits and length only, with no
     * check-digit arithmetic.
     */
    private boolean isCheckSumUPC_E()
    {
        if (getValue() == null)
        {
            return false;
        };

        String str = getValue();


        if (!isNumber())
        {
            return false;
        };

        if ((str.length() != 7) && (str.length() != 8))
        {
            return false;
        };

        return true;
    }

    /**
     * Метод проверки значения строкового кода
     * @param _Context
     * @return
     */
    private boolean isCheckSumCODABAR(Context _Context)
    {
        // Rules for CODABAR: at most 49 characters, each from Const.CODABAR_AVAILABLE_SYMBOLS, and
        // letters from Const.CODABAR_AVAILABLE_LETTER only as the first and last character, with
        // both ends letters or neither.
        if (getValue() == null)
        {
            return false;
        };

        String str = getValue();
        // A value longer than 49 characters is rejected before any character is inspected.
        if (str.length() > 49)
        {
            return false;
        };

        char[] symbols = str.toCharArray();

        for (int i=0; i < symbols.length; i++)
        {
            if (symbols[i] < 0)
            {
                return false;
            }
            else
            {
                // Every character must be in the allowed-symbol set. The letter checks below apply
                // only to characters that passed this test.
                if (!Const.CODABAR_AVAILABLE_SYMBOLS.contains(String.valueOf(symbols[i])))
                {
                    return false;
                }
                else
                {
                // Буквы допустимы только в начале и в конце строки
                if (Const.CODABAR_AVAILABLE_LETTER.contains(String.valueOf(symbols[i])))
                {
                     // A letter at any index other than the first or the last ends the check with
                     // false. With L a letter from the letter set, "L12L" passes this loop and
                     // "1L2" fails at index 1.
                     if (i != 0)
                     {
                         if (i != symbols.length - 1)
                         {
                             return false;
                         };
                     };
                 };
                };
            };

        };

        /* Если начинается с буквы - то в конце она тоже должна быть*/
        if (Const.CODABAR_AVAILABLE_LETTER.contains(String.valueOf(symbols[0])))
        {
            // A leading letter needs a trailing letter too, so "L12" is rejected here after
            // passing the loop.
            if (!Const.CODABAR_AVAILABLE_LETTER.contains(String.valueOf(symbols[symbols.length - 1])))
            {
                return false;
            };
        };

        /* Если заканчивается с буквы - то в начале она тоже должна быть*/
        if (Const.CODABAR_AVAILABLE_LETTER.contains(String.valueOf(symbols[symbols.length - 1])))
        {
            // The mirror rule: a trailing letter needs a leading letter, so "12L" is rejected.
            // Together the two checks accept either "L12L" or plain "12".
            if (!Const.CODABAR_AVAILABLE_LETTER.contains(String.valueOf(symbols[0])))
            {
                return false;
            };
        };

        return true;
    }

    /**
     * Метод определения является ли значение только цифрами
     * @return
     */
    private boolean isNumber()
    {
        // True when every character is in Const.CODEBAR_DIGITS. An empty string has no characters
        // to reject, so it returns true, which means ITF accepts an empty value in isCheckSum.
        if (getValue() == null)
        {
            return false;
        };

        String str = getValue();
        char[] symbols = str.toCharArray();
        for (int i=0; i < symbols.length; i++)
        {
            if (symbols[i] < 0)
            {
                return false;
            }
            else
            {
                if (!Const.CODEBAR_DIGITS.contains(String.valueOf(symbols[i])))
                {
                    return false;
                };
            };
        };
        return true;
    }

    /**
     * Получение класса генерации кода в ZXING
     * @return
     */
    public Writer getClassGen()
    {
        // Creates a fresh ZXing writer for the current type on each call, so callers do not share
        // writer instances.
        switch (Type)
        {
            case CODE_128: return new Code128Writer();
            case CODE_39: return new Code39Writer();
            case CODE_93: return new Code93Writer();
            case CODABAR: return new CodaBarWriter();
            case EAN_13:  return new EAN13Writer();
            case EAN_8:  return new EAN8Writer();
            case ITF: return new ITFWriter();
            case UPC_A: return new UPCAWriter();
            case UPC_E: return new UPCEWriter();
            case QR_CODE: return new QRCodeWriter();
            case PDF417: return new PDF417Writer();
            case AZTEC: return new AztecWriter();
            case DATA_MATRIX: return new DataMatrixWriter();
            // For UPC_EAN_EXTENSION, an anonymous UPCEANWriter subclass is returned whose encode
            // always yields an empty bar array, so it produces no bars.
            case UPC_EAN_EXTENSION: return new UPCEANWriter()
            {
                @Override
                public boolean[] encode(String contents)
                {
                    return new boolean[0];
                }
            };
            // MAXICODE, RSS_14 and RSS_EXPANDED have no case and reach this null, so callers must
            // handle a null writer.
            default:return null;
        }
    }

    public void setWatcher(final ru.ixbeza.module_scanqr.BarCode.BarCodeActivity _Activity, final EditText _ViewBarCodeString, final TextView _ViewBarCodeValue)
    {
        // Both views are required; when either is null no listener is attached and the call has no
        // effect.
        if (_ViewBarCodeString == null)
        {
            return;
        };
        if (_ViewBarCodeValue == null)
        {
            return;
        };

        // Each call attaches one more TextWatcher to the field. Calling this twice on the same
        // EditText makes every edit run the validation twice.
        _ViewBarCodeString.addTextChangedListener(new TextWatcher()
        {
            // Captures this BarCode through getBarCode, because inside the anonymous TextWatcher
            // the keyword this refers to the watcher, not the barcode.
            private BarCode mBarCode = getBarCode();

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                // Marks the activity as being edited before every change. A null activity is
                // allowed and only skips this step.
                if (_Activity != null)
                {
                    _Activity.setEditing(true);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                try
                {
                    // Value is updated on every edit, before validation, so it always mirrors the
                    // field, even while the input is invalid.
                    mBarCode.setValue(s.toString());

                    // Sets or clears the error marker on the field itself. Its boolean result is
                    // not used here.
                    ru.ixbeza.module_scanqr.BarCode.BarCode.checkErrorValue(_ViewBarCodeString, mBarCode);

                    // A valid value is copied into the label, and an invalid one clears it.
                    // Example: for EAN_13, typing the twelfth digit leaves the label empty and
                    // shows the error; the thirteenth digit, if it is the correct check digit,
                    // fills the label.
                    if (mBarCode.isCheckSum(_ViewBarCodeValue.getContext()))
                    {
                        if (_ViewBarCodeValue != null)
                        {
                            _ViewBarCodeValue.setText(s.toString());
                        };
                    }
                    else
                    {
                        _ViewBarCodeValue.setText("");
                    };
                }
                catch (Exception ex)
                {
                    // Any exception during validation, such as a parse error, leaves the label
                    // empty instead of showing stale text.
                    _ViewBarCodeValue.setText("");
                };
            }
        });
    }

    /**
     * Процедура проверки корректности введенного значения
     * @param _View
     * @param _BarCode
     */
    public static boolean checkErrorValue(EditText _View, BarCode _BarCode)
    {
        // The return value tells whether the check could run, not whether the value is valid. A
        // null view or context gives false and leaves the view unchanged.
        if (_View == null)
        {
            return false;
        };
        if (_View.getContext() == null)
        {
            return false;
        };

        try
        {
            // An invalid value shows the IncorrectValue text as the EditText error. setError(null)
            // removes a previous error once the value becomes valid.
            if (!_BarCode.isCheckSum(_View.getContext()))
            {
                _View.setError(_View.getContext().getResources().getString(R.string.IncorrectValue));
            }
            else
            {
                _View.setError(null);
            };
            return true;
        }
        catch (Exception ex)
        {
            // Exceptions, including a null _BarCode, are reported as false and the field's error
            // state is left unchanged.
            return false;
        }
    }

    public void saveBitmapToDisk(Context _Context, Lib.SaveBitmapToFile.Callback _Callback)
    {
        // The file name starts with the database ID, or with 0 for a code that has no ID yet.
        int i = 0;
        if (ID != null)
        {
            i = ID;
        };

        if (_Context != null)
        {
            if (getBitmap() != null)
            {
                // Without storage permission the method returns quietly, no save task is created,
                // and _Callback is never invoked.
                if (!Permissions.Storage.isGranted(_Context))
                {
                    return;
                };

                // Example: ID 12 with type QR_CODE gives "12_QR_CODE.jpg". Unsaved codes of the
                // same type map to the same "0_..." name.
                String FileName = Integer.toString(i) + "_" + this.getType().name()+ ".jpg";
                // The earlier getBitmap call has already decoded the image if it was only present
                // as bytes, so this call gets the cached Bitmap.
                Lib.SaveBitmapToFile task = new Lib.SaveBitmapToFile(_Context, getBitmap(), FileName, _Callback);
                task.execute();
            };
        }
    }

    /**
     * Статическая функция возврата типа штрих кода по типу ML KIT
     * @param _MLKITBarCode
     * @return
     */
    public static BarCode.TypeBarCode getTypeBarCodeByMLKITFormat(Barcode _MLKITBarCode)
    {
        // A null ML Kit barcode gives null, and so does any format not listed below.
        if (_MLKITBarCode == null)
        {
            return null;
        };

        // Maps ML Kit format constants to this enum. No ML Kit format produces MAXICODE, RSS_14,
        // RSS_EXPANDED or UPC_EAN_EXTENSION here, and unknown or unlisted formats give null.
        switch (_MLKITBarCode.getFormat())
        {
        case Barcode.FORMAT_CODE_128 : return BarCode.TypeBarCode.CODE_128;
        case Barcode.FORMAT_CODE_39  : return BarCode.TypeBarCode.CODE_39;
        case Barcode.FORMAT_CODE_93  : return BarCode.TypeBarCode.CODE_93;
        case Barcode.FORMAT_CODABAR  : return BarCode.TypeBarCode.CODABAR;
        case Barcode.FORMAT_DATA_MATRIX : return BarCode.TypeBarCode.DATA_MATRIX;
        case Barcode.FORMAT_EAN_13   : return BarCode.TypeBarCode.EAN_13;
        case Barcode.FORMAT_EAN_8    : return BarCode.TypeBarCode.EAN_8;
        case Barcode.FORMAT_ITF      : return BarCode.TypeBarCode.ITF;
        case Barcode.FORMAT_QR_CODE  : return BarCode.TypeBarCode.QR_CODE;
        case Barcode.FORMAT_UPC_A    : return BarCode.TypeBarCode.UPC_A;
        case Barcode.FORMAT_UPC_E    : return BarCode.TypeBarCode.UPC_E;
        case Barcode.FORMAT_PDF417   : return BarCode.TypeBarCode.PDF417;
        case Barcode.FORMAT_AZTEC    : return BarCode.TypeBarCode.AZTEC;
        default : return null;
        }
    }

    /**
     * Функция получения данных из штрих кода по формару ML KIT
     * @param _MLKIT_BarCode
     */
    public boolean setByMLKITBarCode(Context _Context, Barcode _MLKIT_BarCode)
    {
        // The raw text is copied first and stays set even when the method later returns false.
        // _MLKIT_BarCode must not be null, because it is dereferenced without a check.
        Value = _MLKIT_BarCode.getRawValue();

        QRCode qrcode = new QRCode();

        // The content category comes from QRCode's ML Kit helper. When it is null the method
        // returns before QRCode and TypeQRCode are touched.
        TypeQRCode TypeQRCode = QRCode.getTypeQRCodeByMLKITType(_MLKIT_BarCode);

        if (TypeQRCode == null)
        {
            return false;
        };

        qrcode.setType(TypeQRCode);

        // определили -> - задали тип
        setTypeQRCode(TypeQRCode);

        // createObjectType builds the category-specific object that the switch below reads back
        // through getObjectType and casts, so it must run before the switch.
        qrcode.createObjectType(TypeQRCode);

        // The QRCode is attached before its object is filled. If a case below returns false, this
        // barcode keeps the QRCode and TypeQRCode with an unfilled object.
        setQRCode(qrcode);

        //Если QR -> то заполнил виды
        switch (getQRCode().getType())
        {
            // Each case follows the same steps: cast the prepared object to the expected class,
            // reject a failed cast or null, copy the matching ML Kit section, then store the
            // object back. A missing ML Kit section returns false.
            case URL:
                ru.ixbeza.module_scanqr.BarCode.QRCode.Url urlQR;
                try
                {
                    urlQR = (QRCode.Url) getQRCode().getObjectType();
                }
                catch (Exception ex)
                {
                    return false;
                };

                if (urlQR == null)
                {
                    return false;
                };

                if (_MLKIT_BarCode.getUrl() != null)
                {
                    // Only the URL string from ML Kit's bookmark is kept; the bookmark title is
                    // not copied.
                    urlQR.setUrl(_MLKIT_BarCode.getUrl().getUrl());
                }
                else
                {
                    return false;
                };

                getQRCode().setObjectType(urlQR);
                break;
            case CALENDAR_EVENT:
                // One calendar in the default time zone serves both the start and the end. Each
                // block overwrites year, month, day, hour and minute before reading the millis.
                Calendar calendar = new GregorianCalendar(TimeZone.getDefault());

                QRCode.CalendarEvent CalendarEventQR;
                try
                {
                    CalendarEventQR = (QRCode.CalendarEvent) getQRCode().getObjectType();
                }
                catch (Exception ex)
                {
                    return  false;
                };

                if (CalendarEventQR == null)
                {
                    return false;
                };

                if (_MLKIT_BarCode.getCalendarEvent() != null)
                {
                    CalendarEventQR.setName(_MLKIT_BarCode.getCalendarEvent().getSummary());

                    if (_MLKIT_BarCode.getCalendarEvent().getStart() != null)
                    {
                        calendar.set(Calendar.YEAR, _MLKIT_BarCode.getCalendarEvent().getStart().getYear());
                        // ML Kit months run from 1 to 12 while Calendar.MONTH runs from 0 to 11.
                        // For example, ML Kit month 3 (March) becomes 2.
                        calendar.set(Calendar.MONTH, _MLKIT_BarCode.getCalendarEvent().getStart().getMonth() - 1);
                        calendar.set(Calendar.DAY_OF_MONTH, _MLKIT_BarCode.getCalendarEvent().getStart().getDay());
                        calendar.set(Calendar.HOUR_OF_DAY, _MLKIT_BarCode.getCalendarEvent().getStart().getHours());
                        calendar.set(Calendar.MINUTE, _MLKIT_BarCode.getCalendarEvent().getStart().getMinutes());

                        CalendarEventQR.setTimeStart(calendar.getTimeInMillis());
                    };

                    if (_MLKIT_BarCode.getCalendarEvent().getEnd() != null)
                    {
                        calendar.set(Calendar.YEAR, _MLKIT_BarCode.getCalendarEvent().getEnd().getYear());
                        calendar.set(Calendar.MONTH, _MLKIT_BarCode.getCalendarEvent().getEnd().getMonth() - 1);
                        calendar.set(Calendar.DAY_OF_MONTH, _MLKIT_BarCode.getCalendarEvent().getEnd().getDay());
                        calendar.set(Calendar.HOUR_OF_DAY, _MLKIT_BarCode.getCalendarEvent().getEnd().getHours());
                        calendar.set(Calendar.MINUTE, _MLKIT_BarCode.getCalendarEvent().getEnd().getMinutes());

                        CalendarEventQR.setTimeEnd(calendar.getTimeInMillis());
                    };

                    // These fields are copied without null checks, so absent ML Kit values reach
                    // the event object as null.
                    CalendarEventQR.setLocation(_MLKIT_BarCode.getCalendarEvent().getLocation());
                    CalendarEventQR.setOrganizer(_MLKIT_BarCode.getCalendarEvent().getOrganizer());
                    CalendarEventQR.setDescription(_MLKIT_BarCode.getCalendarEvent().getDescription());
                    CalendarEventQR.setState(_MLKIT_BarCode.getCalendarEvent().getStatus());
                }
                else
                {
                    return false;
                };

                getQRCode().setObjectType(CalendarEventQR);
                break;
            case CONTACT_INFO:
                QRCode.Contact ContactQR;

                try
                {
                    ContactQR = (QRCode.Contact) getQRCode().getObjectType();
                }
                catch (Exception ex)
                {
                    return false;
                };

                if (ContactQR == null)
                {
                    return false;
                };

                if (_MLKIT_BarCode.getContactInfo() != null)
                {
                    // Name parts are copied only when ML Kit parsed a name. The formatted name
                    // goes to setName, the last name to setSurname, the first name to setName_Name
                    // and the middle name to setName_Patronymic.
                    if (_MLKIT_BarCode.getContactInfo().getName() != null)
                    {
                        ContactQR.setName(_MLKIT_BarCode.getContactInfo().getName().getFormattedName());
                        ContactQR.setSurname(_MLKIT_BarCode.getContactInfo().getName().getLast());
                        ContactQR.setName_Name(_MLKIT_BarCode.getContactInfo().getName().getFirst());
                        ContactQR.setName_Patronymic(_MLKIT_BarCode.getContactInfo().getName().getMiddle());
                    };
                    // Birthday and comment are extracted from the raw Value by Contact's own
                    // helpers rather than from ML Kit fields. This relies on Value having been
                    // assigned at the start of the method.
                    ContactQR.setBDay(ContactQR.getBDayFromValueBarCode(getValue()));
                    ContactQR.setComment(ContactQR.getCommentFromValueBarCode(getValue()));

                    if (_MLKIT_BarCode.getContactInfo().getPhones() != null)
                    {
                        String _strPhone = "";
                        // Phone numbers are joined with commas and no spaces. Example: "111" and
                        // "222" give "111,222", and an empty list gives "".
                        for (int i=0; i < _MLKIT_BarCode.getContactInfo().getPhones().size(); i++)
                        {
                            if (i > 0)
                            {
                                _strPhone = _strPhone +  ",";
                            };

                            String str = _MLKIT_BarCode.getContactInfo().getPhones().get(i).getNumber();
                            _strPhone = _strPhone + str;
                        };

                        ContactQR.setPhone(_strPhone);
                    };

                    if (_MLKIT_BarCode.getContactInfo().getAddresses() != null)
                    {
                        String _strAddresses = "";
                        for (int i=0; i < _MLKIT_BarCode.getContactInfo().getAddresses().size(); i++)
                        {
                            if (i > 0)
                            {
                                _strAddresses = _strAddresses +  ",";
                            };

                            // Only the first address line of each address is taken; further lines
                            // of a multi-line address are dropped from the joined string.
                            String str = _MLKIT_BarCode.getContactInfo().getAddresses().get(i).getAddressLines()[0];
                            _strAddresses = _strAddresses + str;
                        };

                        ContactQR.setAddress(_strAddresses);
                    };

                    if (_MLKIT_BarCode.getContactInfo().getEmails() != null)
                    {
                        String _strEmails = "";
                        for (int i=0; i < _MLKIT_BarCode.getContactInfo().getEmails().size(); i++)
                        {
                            if (i > 0)
                            {
                                _strEmails = _strEmails +  ",";
                            };

                            String str = _MLKIT_BarCode.getContactInfo().getEmails().get(i).getAddress();
                            _strEmails = _strEmails + str;
                        };

                        ContactQR.setEmail(_strEmails);
                    };

                    if (_MLKIT_BarCode.getContactInfo().getUrls() != null)
                    {
                        String _strUrls = "";
                        for (int i=0; i < _MLKIT_BarCode.getContactInfo().getUrls().size(); i++)
                        {
                            if (i > 0)
                            {
                                _strUrls = _strUrls +  ",";
                            };

                            // URLs are joined with commas in the same way as phones and e-mails.
                            String str = _MLKIT_BarCode.getContactInfo().getUrls().get(i);
                            _strUrls = _strUrls + str;
                        };

                        ContactQR.setUrl(_strUrls);
                    };
                }
                else
                {
                    return false;
                };

                getQRCode().setObjectType(ContactQR);
                break;
            case EMAIL:
                QRCode.Email EmailQR;

                try
                {
                    EmailQR = (QRCode.Email) getQRCode().getObjectType();
                }
                catch (Exception ex)
                {
                    return false;
                };

                if (EmailQR == null)
                {
                    return false;
                };

                if (_MLKIT_BarCode.getEmail() != null)
                {
                    // The e-mail address goes to the recipient, and subject and body are copied as
                    // they are, including nulls.
                    EmailQR.setRecepient(_MLKIT_BarCode.getEmail().getAddress());
                    EmailQR.setSubject(_MLKIT_BarCode.getEmail().getSubject());
                    EmailQR.setBody(_MLKIT_BarCode.getEmail().getBody());
                }
                else
                {
                    return false;
                };

                getQRCode().setObjectType(EmailQR);
                break;
            case GEOPOINT:
                QRCode.GeoPoint GeoPointQR;
                try
                {
                    GeoPointQR = (QRCode.GeoPoint) getQRCode().getObjectType();
                }
                catch (Exception ex)
                {
                    return false;
                };

                if (GeoPointQR == null)
                {
                    return false;
                };

                if (_MLKIT_BarCode.getGeoPoint() != null)
                {
                    GeoPointQR.setLatitude(_MLKIT_BarCode.getGeoPoint().getLat());
                    GeoPointQR.setLongitude(_MLKIT_BarCode.getGeoPoint().getLng());

                    // Called after both coordinates are set, so it works from the latitude and
                    // longitude just copied.
                    GeoPointQR.generateCoordinates();
                }
                else
                {
                    return false;
                };

                getQRCode().setObjectType(GeoPointQR);
                break;
            case PHONE:
                QRCode.Phone PhoneQR;

                try
                {
                    PhoneQR = (QRCode.Phone) getQRCode().getObjectType();
                }
                catch (Exception ex)
                {
                    return false;
                };

                if (PhoneQR == null)
                {
                    return false;
                };

                if (_MLKIT_BarCode.getPhone() != null)
                {
                    // Only the number is taken from ML Kit's phone section; the phone type is not
                    // copied.
                    PhoneQR.setNumber(_MLKIT_BarCode.getPhone().getNumber());
                }
                else
                {
                    return false;
                };

                getQRCode().setObjectType(PhoneQR);
                break;
            case SMS:
                QRCode.SMS SMSQR;

                try
                {
                    SMSQR = (QRCode.SMS) getQRCode().getObjectType();
                }
                catch (Exception ex)
                {
                    return false;
                };

                if (SMSQR == null)
                {
                    return false;
                };

                if (_MLKIT_BarCode.getSms() != null)
                {
                    // The SMS target number and message text are copied; either may be null.
                    SMSQR.setPhone(_MLKIT_BarCode.getSms().getPhoneNumber());
                    SMSQR.setMessage(_MLKIT_BarCode.getSms().getMessage());
                }
                else
                {
                    return false;
                };

                getQRCode().setObjectType(SMSQR);
                break;
            case WIFI:
                QRCode.WIFI WIFIQR;

                try
                {
                    WIFIQR = (QRCode.WIFI) getQRCode().getObjectType();
                }
                catch (Exception ex)
                {
                    return false;
                };

                if (WIFIQR == null)
                {
                    return false;
                };

                if (_MLKIT_BarCode.getWifi() != null)
                {
                    WIFIQR.setSSID(_MLKIT_BarCode.getWifi().getSsid());
                    // Receives ML Kit's encryption value directly; it is not converted to
                    // WIFI_EncType.
                    WIFIQR.setEncType(_MLKIT_BarCode.getWifi().getEncryptionType());
                    WIFIQR.setPassword(_MLKIT_BarCode.getWifi().getPassword());
                }
                else
                {
                    return false;
                };

                getQRCode().setObjectType(WIFIQR);
                break;
            default:
                // STRING and any other category without a case return false, even though QRCode
                // and TypeQRCode are already set.
                return false;
        }
        ;

        return true;
    }

    /**
     * Функция возвращения типа штрих кода по строковому значению
     * @param _Value
     * @return
     */
    public static TypeBarCode parseString(String _Value)
    {
        // Each enum name is used as a regular expression. The names contain only letters, digits
        // and underscores, so each test is an exact, case-sensitive, whole-string match. Example:
        // "EAN_8" gives EAN_8, while "ean_8" or " EAN_8" give null. A null argument throws
        // NullPointerException.
        if (_Value.matches(BarCode.TypeBarCode.CODE_128.name()))
        {
            return BarCode.TypeBarCode.CODE_128;
        };

        if (_Value.matches(BarCode.TypeBarCode.CODE_39.name()))
        {
            return BarCode.TypeBarCode.CODE_39;
        };

        if (_Value.matches(BarCode.TypeBarCode.CODE_93.name()))
        {
            return BarCode.TypeBarCode.CODE_93;
        };

        if (_Value.matches(BarCode.TypeBarCode.CODABAR.name()))
        {
            return BarCode.TypeBarCode.CODABAR;
        };

        if (_Value.matches(BarCode.TypeBarCode.EAN_13.name()))
        {
            return BarCode.TypeBarCode.EAN_13;
        };

        if (_Value.matches(BarCode.TypeBarCode.EAN_8.name()))
        {
            return BarCode.TypeBarCode.EAN_8;
        };

        if (_Value.matches(BarCode.TypeBarCode.ITF.name()))
        {
            return BarCode.TypeBarCode.ITF;
        };

        if (_Value.matches(BarCode.TypeBarCode.UPC_A.name()))
        {
            return BarCode.TypeBarCode.UPC_A;
        };

        if (_Value.matches(BarCode.TypeBarCode.UPC_E.name()))
        {
            return BarCode.TypeBarCode.UPC_E;
        };

        if (_Value.matches(BarCode.TypeBarCode.UPC_EAN_EXTENSION.name()))
        {
            return BarCode.TypeBarCode.UPC_EAN_EXTENSION;
        };

        if (_Value.matches(BarCode.TypeBarCode.QR_CODE.name()))
        {
            return BarCode.TypeBarCode.QR_CODE;
        };

        if (_Value.matches(BarCode.TypeBarCode.PDF417.name()))
        {
            return BarCode.TypeBarCode.PDF417;
        };

        if (_Value.matches(BarCode.TypeBarCode.AZTEC.name()))
        {
            return BarCode.TypeBarCode.AZTEC;
        };

        if (_Value.matches(BarCode.TypeBarCode.DATA_MATRIX.name()))
        {
            return BarCode.TypeBarCode.DATA_MATRIX;
        };

        if (_Value.matches(BarCode.TypeBarCode.MAXICODE.name()))
        {
            return BarCode.TypeBarCode.MAXICODE;
        };

        if (_Value.matches(BarCode.TypeBarCode.RSS_14.name()))
        {
            return BarCode.TypeBarCode.RSS_14;
        };

        if (_Value.matches(BarCode.TypeBarCode.RSS_EXPANDED.name()))
        {
            return BarCode.TypeBarCode.RSS_EXPANDED;
        };

        return null;
    }

    /**
     * Метод отправки данных
     */
    public void send(Activity _Activity)
    {
        // No activity or no value means nothing is sent; an empty string is still shared.
        if (_Activity == null)
        {
            return;
        };
        if (getValue() == null)
        {
            return;
        };

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, getValue());
        sendIntent.setType("text/plain");
        // Shares the value as plain text through the system chooser with an empty title.
        _Activity.startActivity(Intent.createChooser(sendIntent,""));
    }

    /**
     * Класс сохранения в БД
     */
    public class InsertDB extends AsyncTask<Void, Void, Void>
    {
        /**
         * Inner, non-static task, so it is created from a BarCode instance and inserts that
         * instance, reached through getBarCode. mResultInsert and mResultBarCode pass results from
         * doInBackground to onPostExecute.
         */
        Context mContext;
        boolean mResultInsert = false;
        BarCode mResultBarCode;
        public InsertDB(Context _Context, BarCode.Callback _Callback)
        {
            mContext = _Context;
            // Overwrites the outer barcode's mCallback, replacing any callback registered by an
            // earlier task on the same barcode.
            setCallback(_Callback);
        }

        private Context getContext()
        {
            return mContext;
        }

        private boolean isInsert()
        {
            return mResultInsert;
        }

        private BarCode getResultBarCode() {
            return mResultBarCode;
        }

        @Override
        protected void onPreExecute()
        {
        }

        @Override
        protected Void doInBackground(Void... _Params)
        {
            // Without a context no DB can be opened, so the task ends with a failed result and no
            // callback.
            if (getContext() == null)
            {
                mResultInsert = false;
                return null;
            };

            DB db = new DB(getContext());
            if (!db.connect())
            {
                mResultInsert = false;
                return null;
            };

            // The save time is stamped on this object before the insert, so the stored row carries
            // it. The stamp remains even if the insert fails.
            setSaveTime(Lib.currentTime(0));
            // A null return from insertBarCode marks the insert as failed. The connection is
            // closed after the insert in both cases.
            mResultBarCode = db.insertBarCode(getBarCode());
            db.close();

            if (mResultBarCode == null)
            {
                mResultInsert = false;
            }
            else
            {
                mResultInsert = true;
            };

            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            // onInsertDB runs on the main thread, and only when the insert succeeded and a
            // callback is registered.
            if (isInsert())
            {
                if (getResultBarCode() != null)
                {
                    if (getCallback() != null)
                    {
                        getCallback().onInsertDB(getResultBarCode());
                    };
                };
            };
        }
    }

    /**
     * Класс обновления данных в БД
     */
    public class UpdateDB extends AsyncTask<Void, Void, Void>
    {
        /**
         * Same structure as InsertDB, but it rewrites the existing row for this barcode and
         * reports success without a payload.
         */
        Context mContext;
        boolean mResultUpdate = false;
        public UpdateDB(Context _Context, BarCode.Callback _Callback)
        {
            mContext = _Context;
            setCallback(_Callback);
        }

        private Context getContext()
        {
            return mContext;
        }

        private boolean isUpdate()
        {
            return mResultUpdate;
        }

        @Override
        protected void onPreExecute()
        {
        }

        @Override
        protected Void doInBackground(Void... _Params)
        {
            if (getContext() == null)
            {
                mResultUpdate = false;
                return null;
            };

            DB db = new DB(getContext());

            if (!db.connect())
            {
                mResultUpdate = false;
                return null;
            };

            // Every update refreshes the save time, so SaveTime reflects the last write, not the
            // first insert.
            setSaveTime(Lib.currentTime(0));
            // The boolean from updateBarCode becomes the task result, and the connection is closed
            // afterwards.
            if (db.updateBarCode(getBarCode()))
            {
                mResultUpdate = true;
            }
            else
            {
                mResultUpdate = false;
            };

            db.close();

            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            // onUpdateDB fires only on success; a failed update gives no signal to the caller.
            if (isUpdate())
            {
                if (getCallback() != null)
                {
                    getCallback().onUpdateDB();
                };
            };
        }
    }

    /**
     * Класс удаления из БД
     */
    public class DeleteDB extends AsyncTask<Void, Void, Void>
    {
        /**
         * Deletes the row keyed by this barcode's ID and reports through onDeleteDB.
         */
        Context mContext;
        boolean mResultDelete = false;
        public DeleteDB(Context _Context, BarCode.Callback _Callback)
        {
            mContext = _Context;
            setCallback(_Callback);
        }

        private Context getContext()
        {
            return mContext;
        }

        private boolean isDelete()
        {
            return mResultDelete;
        }

        @Override
        protected void onPreExecute()
        {
        }

        @Override
        protected Void doInBackground(Void... _Params)
        {
            if (getContext() == null)
            {
                mResultDelete = false;
                return null;
            };
            // A barcode without an ID has never been stored under a known key, so the task stops
            // before opening the database.
            if (getBarCode().getID() == null)
            {
                mResultDelete = false;
                return null;
            };

            DB db = new DB(getContext());
            if (!db.connect())
            {
                mResultDelete = false;
                return null;
            };

            // Deletion uses only the ID; the other fields of this object play no part.
            if (db.deleteBarCode(getBarCode().getID()))
            {
                mResultDelete = true;
            }
            else
            {
                mResultDelete = false;
            };

            db.close();

            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            // onDeleteDB runs on the main thread, only after a successful delete and when a
            // callback is registered.
            if (isDelete())
            {
                if (getCallback() != null)
                {
                    getCallback().onDeleteDB();
                };
            };
        }
    }

    /**
     * Returns this barcode. Inner task classes and the anonymous TextWatcher use it because inside
     * them the keyword this refers to themselves.
     */
    public BarCode getBarCode()
    {
        return this;
    }
}
