/*
 * Collects static helpers for an Android app: random values, dialogs, clipboard and keyboard
 * handling, calendar arithmetic, date, time and price formatting, typed reads from JSON,
 * reversible string encoding, and storage of a numeric user ID. The ID is kept in a local SQLite
 * database and in a backup text file in shared storage. getIDUser reads the database first and
 * falls back to the file, and checkFileIDUSer writes the file through SaveIDToFile when it is
 * absent. The backup file holds the ID encrypted by encStringMD5 and is read back with
 * decStringMD5, so those two must keep the same key derivation, cipher and charset. Background
 * work runs on AsyncTask subclasses or a plain Thread, and failures are mostly swallowed or sent
 * to NewError instead of thrown.
 */
package ru.ixbeza.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

import ru.ixbeza.lib.API.Insert.NewError;
import ru.ixbeza.lib.SQLite.DBSQLite;

/**
 * Holds only static members and nested task classes and keeps no state of its own between calls.
 */
public class Lib {

    /**
     * Returns a value from 100000 to 999999: nextInt(900000) yields 0..899999 and the offset lifts
     * it.
     */
    public static String randomString6(){
        Random random = new Random();
        int number = random.nextInt(900000) + 100000;

        // всегда шестизначное число
        return Integer.toString(number);
    }

    /**
     * Returns a value from 1 to _MaxValue - 1 inclusive, so 10 gives 1..9. _MaxValue must be at
     * least 2, because nextInt throws IllegalArgumentException for a bound of zero or less.
     */
    public static int randomNumber(int _MaxValue){
        Random random = new Random();
        return random.nextInt(_MaxValue-1) + 1;
    }

    /**
     * Shows a non-cancelable alert with a single neutral Close button that dismisses it. The
     * Context must be able to host a dialog, which in practice means an Activity.
     */
    public static void showMessage(final Context _Context, String _Message, String _Title){
        AlertDialog.Builder Builder = new AlertDialog.Builder(_Context);

        Builder.setTitle(_Title)
                .setCancelable(false)
                .setNeutralButton(_Context.getString(R.string.Close),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }
                )

        .setMessage(_Message);


        final AlertDialog mAlertMessage = Builder.create();

        // Dialog buttons exist only once the dialog is shown, so the neutral button is recoloured
        // in the show listener rather than right after create().
        mAlertMessage.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                int ColorFont = _Context.getResources().getColor(R.color.colorFontDialogButton);

                Button button = mAlertMessage.getButton(DialogInterface.BUTTON_NEUTRAL);
                button.setTextColor(ColorFont);

            }
        });

        mAlertMessage.show();
    }


    /**
     * Puts the text on the clipboard as plain text with an empty label and confirms with a long
     * Snackbar on the view's root. A null view or text, or a missing clipboard service, makes it
     * return without doing anything.
     */
    public static void copyTextToBuffer(View _View, String _Value) {

        if ((_View == null) || (_Value == null))
            return;

        ClipboardManager clipboard = (ClipboardManager)_View.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("", _Value);

        if ((clipboard == null) || (clip == null))
            return;

        clipboard.setPrimaryClip(clip);


        Resources res = _View.getContext().getResources();
        String text = res.getString(R.string.Сopied_To_Clipboard);
        Snackbar.make(_View.getRootView(), text, Snackbar.LENGTH_LONG)
                .setAction("COPY_TEXT_TO_BUFFER", null).show();
    }

    /**
     * Counts removed characters, not matches: the length drop after deleting every occurrence
     * equals occurrences times the length of _Char. For example, "abcab" with "ab" gives 5 - 1 =
     * 4. An empty _String gives 0, and a null one throws NullPointerException on length().
     */
    public static int countCharsInString(String _String,String _Char){
        if (_String.length() < 1)
            return 0;

        return _String.length() - _String.replace(_Char, "").length();
    }

    public static Long currentTime(int _Zone) {

        return System.currentTimeMillis();
    }

    /**
     * Moves a timestamp one month ahead in the default time zone and keeps the time of day. Days
     * that the next month lacks are clamped first, because a lenient Calendar would otherwise roll
     * the date into the month after. Examples: 31 Jan 2023 becomes 28 Jan, then 28 Feb 2023; 31
     * Mar becomes 30 Apr; 31 Dec 2023 becomes 31 Jan 2024.
     */
    public static Long getNextMonth(Long _TimeMillisecond){

        Calendar DateFinish = new GregorianCalendar(TimeZone.getDefault());

        DateFinish.setTimeInMillis(_TimeMillisecond);

        // December is handled by hand: the month goes to JANUARY and the year goes up by one.
        // January has 31 days, so the day is always kept.
        if (DateFinish.get(Calendar.MONTH) == Calendar.DECEMBER) {
            DateFinish.set(Calendar.MONTH, Calendar.JANUARY);
            DateFinish.set(Calendar.YEAR, DateFinish.get(Calendar.YEAR) + 1);
        } //если месяц DECEMBER
        else {

            if ((DateFinish.get(Calendar.MONTH) == Calendar.JANUARY) &&  (DateFinish.get(Calendar.DATE) > 28))
            {
                // The leap-year test uses the current year, which is also the year of the February
                // the date moves into.
                if (((GregorianCalendar) DateFinish).isLeapYear(DateFinish.get(Calendar.YEAR)))  //если високосный год
                    DateFinish.set(Calendar.DATE , 29);
                else
                    DateFinish.set(Calendar.DATE , 28);

            } //ЕСЛИ ЭТО ЯНВАРЬ

            // These are the months whose successors (April, June, September, November) have only
            // 30 days.
            if (((DateFinish.get(Calendar.MONTH) == Calendar.MARCH) ||
                    (DateFinish.get(Calendar.MONTH) == Calendar.MAY) ||
                    (DateFinish.get(Calendar.MONTH) == Calendar.AUGUST) ||
                    (DateFinish.get(Calendar.MONTH) == Calendar.OCTOBER))  &&
                    (DateFinish.get(Calendar.DATE) > 30)
            )
                DateFinish.set(Calendar.DATE , 30);

            // Months not listed above, such as July into August, keep their day because the next
            // month is at least as long.
            DateFinish.set(Calendar.MONTH, DateFinish.get(Calendar.MONTH) + 1);

        }

        return DateFinish.getTimeInMillis();
    }

    /**
     * Applies getNextMonth six times, so clamped days carry forward. For example, 31 Aug goes to
     * 30 Sep, 30 Oct, 30 Nov, 30 Dec, 30 Jan, and finally 28 Feb, or 29 Feb in a leap year.
     */
    public static Long getNextHalfYear(Long _TimeMillisecond){

        Long NextMilliseconds = _TimeMillisecond;

        // +6 месяцев
        for (int i=1; i<=6; i++)
            NextMilliseconds = Lib.getNextMonth(NextMilliseconds);

        return NextMilliseconds;
    }

    /**
     * Adds one calendar year. A 29 February is moved to 28 February first so the result stays in
     * February: 29 Feb 2024 gives 28 Feb 2025.
     */
    public static Long getNextYear(Long _TimeMillisecond){

        Calendar DateFinish = new GregorianCalendar(TimeZone.getDefault());

        DateFinish.setTimeInMillis(_TimeMillisecond);

        if ((DateFinish.get(Calendar.MONTH) == Calendar.FEBRUARY) && (DateFinish.get(Calendar.DATE) == 29))
            DateFinish.set(Calendar.DATE , 28);

        DateFinish.set(Calendar.YEAR, DateFinish.get(Calendar.YEAR) + 1);


        return DateFinish.getTimeInMillis();
    }

    /**
     * Formats only the date, in the default zone, using one of ten numbered patterns. Any other
     * number, including 0, falls back to dd.MM.yyyy as in case 1, and null input returns an empty
     * string.
     */
    public static String getStrDate(Long _DateMillisecond,int _FormatDateTime) {

        if (_DateMillisecond==null)
            return "";

        Calendar calendar = new GregorianCalendar(TimeZone.getDefault());
        SimpleDateFormat simpleDateFormat ;
        // ДД – день, ММ – месяц, ГГ – год

        String str = "dd.MM.yyyy";



        switch (_FormatDateTime) {
            case 1: {
                str = "dd.MM.yyyy"; //21.05.2018
                break;
            }
            case 2: {
                str = "dd-MM-yyyy"; //21-05-2018
                break;
            }
            case 3: {
                str = "dd/MM/yyyy"; //21/05/2018
                break;
            }
            case 4: {
                str = "yyyy.MM.dd"; //2018.05.21
                break;
            }
            case 5: {
                str = "yyyy-MM-dd"; //2018-05-21
                break;
            }
            case 6: {
                str = "yyyy/MM/dd"; //2018/05/21
                break;
            }
            case 7: {
                str = "MM.dd.yyyy"; //05.21.2018
                break;
            }
            case 8: {
                str = "MM-dd-yyyy"; //05-21-2018
                break;
            }
            case 9: {
                str = "MM/dd/yyyy"; //05/21/2018
                break;
            }
            case 10: {
                str = "yyyyMMdd"; //YYYYMMDD
                break;
            }

        }

        // Each call builds its own formatter with the default locale, so no SimpleDateFormat
        // instance is shared between threads.
        simpleDateFormat = new SimpleDateFormat(str);

        calendar.setTimeInMillis(_DateMillisecond);

        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND,0);

        return simpleDateFormat.format(calendar.getTime());
    }

    /**
     * Drops the fraction only for whole values: 12.0f gives "12" through the rounded int, and
     * 12.5f gives "12.5" through Float.toString. Null gives "".
     */
    public static String getStrPrice(Float _Price){

        if (_Price==null)
            return "";

        String mStrPrice = "";

        // если есть дробная часть
        if (Math.abs(_Price - Math.round(_Price)) > 0)
            mStrPrice = _Price.toString();
        else {
            mStrPrice = Integer.valueOf(Math.round(_Price)).toString();
        }


        return mStrPrice;
    }

    /**
     * Formats as HH:MM:SS by one of two rules. Values above one day (86,400,000 ms) are taken as
     * epoch timestamps and show the local time of day. Smaller values are durations: 62,000 ms
     * gives 00:01:02, and exactly 86,400,000 ms is not above the limit, so it gives 24:00:00.
     */
    public static String getStrTime(Long _MilliSeconds) {

        if (_MilliSeconds==null)
            return "";

        // например - 00:01:02
        String mStrTime = "";

        if (_MilliSeconds / 1000l > 24l * 60l * 60l) { //больше одних суток

            Calendar calendar = new GregorianCalendar(TimeZone.getDefault());
            calendar.setTimeInMillis(_MilliSeconds);

            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            int second = calendar.get(Calendar.SECOND);


            mStrTime = String.format("%02d:%02d:%02d",
                    hour, minute, second);
        }
        else {
            // Minutes and seconds are remainders: total minutes minus the whole hours in minutes,
            // and total seconds minus the whole minutes in seconds.
            mStrTime = String.format("%02d:%02d:%02d",
                    TimeUnit.MILLISECONDS.toHours(_MilliSeconds),
                    TimeUnit.MILLISECONDS.toMinutes(_MilliSeconds) -
                            TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(_MilliSeconds)),
                    TimeUnit.MILLISECONDS.toSeconds(_MilliSeconds) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(_MilliSeconds))
            );
        }

        return mStrTime;
    }

    /**
     * Builds a compact local date-time with seconds always written as 00. The four-digit year
     * prints in full even though the pattern pads only to two. For example, 3 Nov 2018 15:32:47
     * local gives 20181103T153200.
     */
    public static String getStrDateTimeFormatT(Long _MilliSeconds){

        if (_MilliSeconds==null)
            return "";

        Calendar calendar = new GregorianCalendar(TimeZone.getDefault());
        calendar.setTimeInMillis(_MilliSeconds);

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1; // Calendar.MONTH начинается с нуля
        int day = calendar.get(Calendar.DATE);

        int hour = calendar.get(Calendar.HOUR_OF_DAY);          // gets hour in 24h format
        int minute = calendar.get(Calendar.MINUTE);

        String mStrDate = String.format("%02d%02d%02d",
                year, month, day);

        String mStrTime = String.format("%02d%02d",
                hour, minute);

        // формат "YYYYMMDDTHHMMSS"
        // 20181103T153200
        return mStrDate + "T" + mStrTime + "00";


    }

    /**
     * Follows the same two-way rule as getStrTime but shows HH:MM only. Above one day it shows the
     * local clock time of the timestamp; otherwise it shows the duration, so 3,900,000 ms (65
     * minutes) gives 01:05. The argument is a primitive long, so there is no null case.
     */
    public static String millisecondsToStrTimeWithoutSeconds(long _MilliSeconds){

        String mStrTime = "";

        if (_MilliSeconds / 1000l > 24l * 60l * 60l) { //больше одних суток

            Calendar calendar = new GregorianCalendar(TimeZone.getDefault());
            calendar.setTimeInMillis(_MilliSeconds);

            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);


            mStrTime = String.format("%02d:%02d",
                    hour, minute);
        } else {
            mStrTime = String.format("%02d:%02d",
                    TimeUnit.MILLISECONDS.toHours(_MilliSeconds),
                    TimeUnit.MILLISECONDS.toMinutes(_MilliSeconds) -
                            TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(_MilliSeconds))
            );
        }

        return mStrTime;
    }

    /**
     * Treats null as zero and checks the closed range [-_Accuracy, _Accuracy], so 0.001 with
     * accuracy 0.001 counts as zero. A negative accuracy makes every non-null value non-zero.
     */
    public static boolean isZero(Double _Value, double _Accuracy) {

        if (_Value==null)
            return true;

        return (_Value >= -_Accuracy && _Value <= _Accuracy);

    }

    /**
     * Returns true as soon as any element of the first list equals some element of the second,
     * compared with equals. Null or empty lists give false. In the worst case it costs the size of
     * the first list times the size of the second.
     */
    public static boolean one_OR_More_Values_Contains(ArrayList<String> _ListValuesFind, ArrayList<String> _ListAllValues){

        if ((_ListValuesFind == null) || (_ListAllValues == null))
            return false;

        if ((_ListValuesFind.size() < 1) || (_ListAllValues.size() <1))
            return false;


        for (int i = 0;i < _ListValuesFind.size();i++) {

            String mValue = _ListValuesFind.get(i);

            if (_ListAllValues.contains(mValue)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Hides the soft keyboard attached to the window that holds this view.
     */
    public static void hideKeyboard(View _View){

        if (_View==null)
            return;

        InputMethodManager imm = (InputMethodManager) _View.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.hideSoftInputFromWindow(_View.getWindowToken(), 0);
    }

    /**
     * toggleSoftInput flips the keyboard's state, so a keyboard that is already showing is hidden
     * by this call.
     */
    public static void showKeyboard(Context _Context) {

        if (_Context == null)
            return;

        InputMethodManager imm = (InputMethodManager) _Context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

    }

    /**
     * Кратковременно захватывает и отпускает wake lock, чтобы разбудить устройство.
     * @param _Context Текущий контекст
     */
    public static void wakeUP(Context _Context, androidx.multidex.BuildConfig _BuildConfig){

        PowerManager pm = (PowerManager) _Context.getSystemService(_Context.POWER_SERVICE);

        // The wake lock tag is the APPLICATION_ID of the passed BuildConfig followed by ":WAKEUP".
        String tag = _BuildConfig.APPLICATION_ID + ":WAKEUP";

        final PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag);

        // Acquire and release run back to back, so the lock is never left held and no timeout is
        // needed. Creating the lock needs the WAKE_LOCK permission.
        wakeLock.acquire();
        wakeLock.release();

    }

    /**
     * Returns the width in pixels reported by Display.getSize for the default display, or 0 for a
     * null activity or display.
     */
    public static int getScreenWidth(final AppCompatActivity _Activity) {

        if (_Activity == null)
            return 0;

        Display display = _Activity.getWindowManager().getDefaultDisplay();

        if (display == null)
            return 0;

        Point size = new Point();
        display.getSize(size);

        return size.x;
    }

    /**
     * Works like getScreenWidth but returns the y size.
     */
    public static int getScreenHeight(final AppCompatActivity _Activity) {

        if (_Activity == null)
            return 0;

        Display display = _Activity.getWindowManager().getDefaultDisplay();

        if (display == null)
            return 0;

        Point size = new Point();
        display.getSize(size);

        return size.y;
    }

    /**
     * For a file: URI, the name is the last path segment. For other schemes it is the DISPLAY_NAME
     * column from a content resolver query. A failed query or an empty cursor leaves "", and the
     * cursor is always closed in finally.
     */
    public static String getNameFileFromURI(Context _Context, Uri _Uri) {

        String result = "";

        if (_Context == null || _Uri == null)
            return result;

        if (_Uri.getScheme().equals("file"))
            result = _Uri.getLastPathSegment();
        else {

            Cursor c = null;

            try {
                c = _Context.getContentResolver().query(_Uri,
                        new String[]{MediaStore.Images.ImageColumns.DISPLAY_NAME}, null, null, null);

                if ((c != null) && (c.moveToFirst()))
                    result = c.getString(c.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME));

            } catch (Exception ignored) {
            } finally {
                if (c != null)
                    c.close();
            }
        }
        return result;
    }

    /**
     * Builds the image folder path from the package name. With _AbsolutePath false on Android 10
     * and above the result is "Documents/<package>", the form that MediaStore's RELATIVE_PATH
     * takes. With true, the external storage root plus "/" is put in front.
     */
    public static String getPathImage(Context _Context, boolean _AbsolutePath) {

        String mAbsolutePath = "";

        if (_AbsolutePath)
            mAbsolutePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";

        String path = "/" + _Context.getPackageName();

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)

            path = mAbsolutePath + Environment.DIRECTORY_DOCUMENTS + path;
        else
            path = mAbsolutePath + path;

        return path;
    }

    /**
     * Снимает фокус с текущего элемента активити.
     *
     * @param _Activity Текущее активити
     */
    public static void clearFocus(AppCompatActivity _Activity) {

        if (_Activity == null)
            return;

        View view = _Activity.getCurrentFocus();

        if (view != null)
            view.clearFocus();
    }

    /**
     * Returns null when the field is missing (getString throws and the exception is caught), holds
     * JSON null (read as the text "null"), or cannot be parsed. Otherwise it returns the parsed
     * Double. The four readers below follow the same rule.
     */
    public static Double getDoubleValueFromJSON(JSONObject _ResultObject, String _NameField) {

        Double mValue = null;

        try {
            String mFieldValue = _ResultObject.getString(_NameField);
            if ((mFieldValue != null) && (!mFieldValue.equals("null")))
                mValue = Double.parseDouble(_ResultObject.getString(_NameField));

        } catch (Exception ignored) {
        }

        return mValue;
    }

    /**
     * Uses the same null rules; Long.parseLong rejects fractions, so a value of 12.5 gives null.
     */
    public static Long getLongValueFromJSON(JSONObject _ResultObject, String _NameField) {

        Long mValue = null;

        try {
            String mFieldValue = _ResultObject.getString(_NameField);
            if ((mFieldValue != null) && (!mFieldValue.equals("null")))
                mValue = Long.parseLong(_ResultObject.getString(_NameField));

        } catch (Exception ignored) { }

        return mValue;
    }

    /**
     * Uses the same null rules; the text of any JSON number parses, with precision beyond float
     * rounded away.
     */
    public static Float getFloatValueFromJSON(JSONObject _ResultObject, String _NameField) {

        Float mValue = null;

        try {
            String mFieldValue = _ResultObject.getString(_NameField);
            if ((mFieldValue != null) && (!mFieldValue.equals("null")))
                mValue = Float.parseFloat(_ResultObject.getString(_NameField));

        } catch (Exception ignored) { }

        return mValue;
    }

    /**
     * Uses the same null rules; values with a fraction or outside int range give null.
     */
    public static Integer getIntegerValueFromJSON(JSONObject _ResultObject, String _NameField) {

        Integer mValue = null;

        try {
            String mFieldValue = _ResultObject.getString(_NameField);
            if ((mFieldValue != null) && (!mFieldValue.equals("null")))
                mValue = Integer.parseInt(_ResultObject.getString(_NameField));

        } catch (Exception ignored) { }

        return mValue;
    }

    /**
     * Returns the field as text, with JSON null mapped to Java null. Numbers and booleans come
     * back in their text form because getString converts them.
     */
    public static String getStringValueFromJSON(JSONObject _ResultObject, String _NameField) {

        String mValue = null;

        try {
            String mFieldValue = _ResultObject.getString(_NameField);

            if ((mFieldValue != null) && (!mFieldValue.equals("null")))
                mValue = _ResultObject.getString(_NameField);

        } catch (Exception ignored) { }

        return mValue;
    }

    /**
     * Shifts each character up by its place in a repeating cycle of 1 to 5, that is i % 5 + 1,
     * since i/5 is already integer division. For example, "1234" gives "2468". Char arithmetic
     * wraps modulo 65536 both ways, so decryptString is always the exact inverse.
     */
    public static String encryptString (String mOriginalString) {

        // encrypt
        char[] chars = mOriginalString.toCharArray();

        String mEncryptString = "";

        for (int i = 0; i < chars.length; i++) {

            int mPosition = (int)Math.floor(i/5);

            char c = (char)(chars[i] + (i - 5 * mPosition + 1));
            // Конкатенация строки
            mEncryptString += c;
        }
        
        return mEncryptString;
    }

    /**
     * Subtracts the same cycle of 1 to 5 that encryptString added, so "2468" gives back "1234".
     */
    public static String decryptString (String mEncryptString) {

        char[] chars = mEncryptString.toCharArray();

        // decrypt
        String mDecryptString = "";

        for (int i = 0; i < chars.length; i++) {

            int mPosition = (int)Math.floor(i/5);

            char c = (char)(chars[i] -  (i - 5 * mPosition + 1));
            // Конкатенация строки
            mDecryptString += c;
        }

        return mDecryptString;
    }

    /**
     * Encrypts with AES in ECB mode. The key is the 16-byte MD5 digest of the UTF-16LE key phrase,
     * which gives AES-128. The input is also encoded as UTF-16LE. The result is Base64 with
     * default flags, which wrap lines and add a trailing newline. Any exception returns the
     * literal "ErrorEncrypt".
     */
    public static String encStringMD5(String _SourceString) {

        final String CYPHER = "AES";
        final String KEY_PHRASE = "YOUR_AES_KEY_PHRASE";
        String result = "ErrorEncrypt";
        try {
            final byte[] KEY_PHRASE_BYTES = KEY_PHRASE.getBytes("UTF-16LE");
            final byte[] digestOfPassword = MessageDigest.getInstance("md5").digest(KEY_PHRASE_BYTES);
            SecretKey eKey = new SecretKeySpec(digestOfPassword, CYPHER);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
            cipher.init(Cipher.ENCRYPT_MODE, eKey);
            final byte[] STRING_BYTES = _SourceString.getBytes("UTF-16LE");
            byte[] encrypted = cipher.doFinal(STRING_BYTES);

            result = Base64.encodeToString(encrypted, Base64.DEFAULT);
        } catch (Exception e) {
            // Ошибка
        }

        return result;

    }

    /**
     * Reverses encStringMD5 using the same key derivation. The Base64 text is turned into bytes
     * and decoded, and the plain bytes are read back as UTF-16LE. Any exception, such as input
     * that encStringMD5 did not produce, returns "ErrorDecrypt".
     */
    public static String decStringMD5(String _SourceString) {

        final String CYPHER = "AES";
        final String KEY_PHRASE = "YOUR_AES_KEY_PHRASE";
        String result = "ErrorDecrypt";

        try {
            final byte[] KEY_PHRASE_BYTES = KEY_PHRASE.getBytes("UTF-16LE");
            final byte[] digestOfPassword = MessageDigest.getInstance("md5").digest(KEY_PHRASE_BYTES);
            SecretKey eKey = new SecretKeySpec(digestOfPassword, CYPHER);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
            cipher.init(Cipher.DECRYPT_MODE, eKey);


            final byte[] STRING_BYTES = _SourceString.getBytes("UTF-16LE");
            byte[] base64Result = Base64.decode(STRING_BYTES, Base64.DEFAULT);
            byte[] decrypted = cipher.doFinal(base64Result);
            result = new String(decrypted, "UTF-16LE");

            return result;


        } catch (Exception e) {
            // Ошибка
        }

        return result;

    }

    /**
     * Builds the path with the same layout as getPathImage; backupid.txt sits directly in this
     * folder.
     */
    public static String getPathIDUser(Context _Context, boolean _AbsolutePath) {

        String mAbsolutePath = "";
        if (_AbsolutePath)
            mAbsolutePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";

        String path = "/" + _Context.getPackageName();

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            path = mAbsolutePath + Environment.DIRECTORY_DOCUMENTS + path;
        else
            path = mAbsolutePath + path;

        return path;
    }

    /**
     * Works like getPathIDUser but adds an "/errors" level, giving "Documents/<package>/errors" in
     * relative form on Android 10 and above.
     */
    public static String getPathErrors(Context _Context, boolean _AbsolutePath){

        String mAbsolutePath = "";
        if (_AbsolutePath)
            mAbsolutePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";

        String path = "/" + _Context.getPackageName() + "/errors";

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            path = mAbsolutePath + Environment.DIRECTORY_DOCUMENTS + path;
        else
            path = mAbsolutePath + path;

        return path;
    }

    /**
     * Returns the stored user ID, or 0. It reads the ID and control line from the SQLite database
     * and closes it, and a failed connection returns 0 at once. If the database ID is 0 or less,
     * the ID from the backup file is returned instead and, when positive, copied into the
     * database.
     */
    public static int getIDUser(Context _Context, Boolean _OnlyFromDeviceFiles, String _DeviceID, Boolean _UpdateToken) {

        // ***** IDUser берем из SQL LITE бд *****
        DBSQLite mDBSQLite = new DBSQLite(_Context,"ru.ixbeza.qr",1,null);
        boolean mConnectDBSQLite = mDBSQLite.connectDB();

        if (!mConnectDBSQLite)
            return 0;

        int mIDUserSQLLite = mDBSQLite.getIDUser();
        String mControlLineSQLLite = mDBSQLite.getControlLine();

        mDBSQLite.closeDB();

        // ***Если в мобильном устройстве не было сохранено, то пытаемся получить с флэшки***
        if (mIDUserSQLLite <= 0) {

            int mIDUserFromFile = getIDUserFromFile(_Context);

            if (mIDUserFromFile > 0) { // Он найден!
                // Сразу сохраняем в SQLite
                SaveIDToSQLLite mSaveIDToSQLLite = new SaveIDToSQLLite(_Context,mIDUserFromFile);
                // execute() only schedules the copy, so this method returns before the database
                // holds the ID.
                mSaveIDToSQLLite.execute();
            }

            // Возвращаем то, что нашли, или не нашли =)
            return mIDUserFromFile;
        }
        else
        {
            // Нашли в SQLLite

            // *** Проверили контрольную строку ***
            if ((mIDUserSQLLite > 0) && (mControlLineSQLLite != "-1")) {

                // ** Контроль строки **
                String CurrentControlLineSQLLite = encryptString(Integer.toString(mIDUserSQLLite * 212));

                // The expected control line is encryptString of the ID times 212. For ID 5 that is
                // "1060", which encodes to "2294". Both sides are trimmed before comparing.
                if (mControlLineSQLLite.trim().equals(CurrentControlLineSQLLite.trim()))  // контрольная строка совпала
                {
                    return mIDUserSQLLite;
                }
            }
        }

        // Результат проверки контрольной строки не влияет на возвращаемый ID
        return mIDUserSQLLite;
    }

    /**
     * Reads the ID from backupid.txt only while storage is in the "mounted" state. It reads just
     * the first line, decrypts it with decStringMD5 and parses it. Each failure gives 0: a missing
     * file, a read error, an empty file, or decrypted text that is not an integer, such as
     * "ErrorDecrypt".
     */
    private static int getIDUserFromFile(final Context mContext){

        // Получаем с файла
        int mIDUserFromFile = 0;

        // Отсутствует носитель = 0
        if (!"mounted".equals(Environment.getExternalStorageState())) {
            return mIDUserFromFile;
        }

        File mFileIDUser = new File(getPathIDUser(mContext,true) + "/", "backupid.txt");

        final BufferedReader mBackUpBufferedReaderIDUser;

        try {
            if (mFileIDUser.exists()) {
                mBackUpBufferedReaderIDUser = new BufferedReader(new FileReader(mFileIDUser));
            } else {
                mBackUpBufferedReaderIDUser = null;
            }
        } catch (Exception e) {
            // Only an error while opening the reader is reported through NewError, with user 0 and
            // the device ID; later read errors return 0 without a report.
            NewError mNewError = new NewError(mContext, null);
            mNewError.start(0, Lib.getDeviceID(mContext), "ErrorExistIDUserToFile:" + e.toString());
            return mIDUserFromFile;
        }


        if (mBackUpBufferedReaderIDUser != null){

            String mBackUpLine ="";

            try {
                mBackUpLine = mBackUpBufferedReaderIDUser.readLine();
            }
            catch (IOException e) {
                return 0;
            }
            finally {
                // Закрываем файл, в любом случае
                try {
                    // Closes the reader after readLine whether or not the read threw.
                    mBackUpBufferedReaderIDUser.close();
                } catch (Exception ignored) { }
            }

            if (mBackUpLine == null) {
                return 0;
            }

            if (mBackUpLine != null) {

                String mIDUserString = Lib.decStringMD5(mBackUpLine);

                if (mIDUserString != null) {

                    try {
                        mIDUserFromFile = Integer.parseInt(mIDUserString);
                    } catch (NumberFormatException ignored) { }

                }

            }
        }

        // Всегда возвращаем, если вернулось ничего, то = нулю!)
        return mIDUserFromFile;
    }


    /**
     * Adds the prefix "android_id_" to Settings.Secure.ANDROID_ID; this string is the device
     * identifier sent with every NewError report here.
     */
    public static String getDeviceID(Context mContext){

        String android_id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);

        return "android_id_" + android_id;
    }

    /**
     * Prefers the network's ISO country from TelephonyManager, in upper case. An exception, such
     * as a missing telephony service, or a blank code falls back to the country of the current
     * configuration's locale, which may itself be empty.
     */
    public static String getCountryID(Context _Context){
        if (_Context == null)
            return null;

        // Вернет например "RU" или "KZ"
        String CountryID= null;
        try {
            TelephonyManager tm = (TelephonyManager)_Context.getSystemService(Context.TELEPHONY_SERVICE);
            CountryID= tm.getNetworkCountryIso().toUpperCase();
        } catch (Exception ignored) {
        }

        // Если вернулось пустое, то пытаемся получить то, чем, по идее, пользователь пользовался
        if ((CountryID!=null) && (CountryID.trim().matches("")))
            CountryID = null;

        // Если CountryID пустой, то вернем текущую локаль
        if (CountryID==null)
            CountryID = _Context.getResources().getConfiguration().locale.getCountry().toUpperCase();

        return CountryID;
    }

    /**
     * Returns this package's versionName, or "" for a null context or a failed lookup.
     */
    public static String getVersionName(final Context _Context) {

        if (_Context==null)
            return "";

        String versionName = "";

        PackageInfo pInfo = null;
        try {
            pInfo = _Context.getPackageManager().getPackageInfo(_Context.getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (Exception ex) {
        }

        return versionName;
    }

    /**
     * Joins four Build fields, each with a label, in a fixed order.
     */
    public static String getDeviceInfo() {

        /*
        BRAND: redmi MANUFACTURER: Xiaomi MODEL: Redmi 4X PRODUCT: mido
         */

        String mDeviceInfo = "BRAND: " + Build.BRAND;

        mDeviceInfo = mDeviceInfo + " MANUFACTURER: " + Build.MANUFACTURER;

        mDeviceInfo = mDeviceInfo + " MODEL: " + Build.MODEL;

        mDeviceInfo = mDeviceInfo + " PRODUCT: " + Build.PRODUCT;

        return mDeviceInfo;
    }

    /**
     * Starts the given activity class from _Activity and returns true. It returns false only for
     * null arguments. No intent flags are set, so the calling activity stays on the back stack
     * unless it finishes itself.
     */
    public static boolean startMainActivity(final Activity _Activity,final Class _ClassMainActivity){

        // Старт приложения

        if (_Activity==null)
            return false;

        if (_ClassMainActivity==null)
            return false;

        Intent intent = new Intent(_Activity, _ClassMainActivity);



        if (_Activity!=null) {
            _Activity.startActivity(intent);

            return true;
        }


        return false;
    }

    /**
     * Writes the backup file only when storage is mounted and backupid.txt does not exist yet, so
     * an existing file is never replaced here, whatever ID it holds. The write runs on a new
     * SaveIDToFile thread, so this method returns before the file exists.
     */
    public static void checkFileIDUSer(Context _Context, int mIDUser){

        if (_Context == null)
            return;
        // *** Сохраняем backup***


        //Если отсутствует носитель, выходим
        if ("mounted".equals(Environment.getExternalStorageState())) {
            // Жуем
        } else
            return;
        ;


        File file = new File(getPathIDUser(_Context,true) + "/", "backupid.txt");

        if (!file.exists()) {
            SaveIDToFile mSaveIDToFile = new SaveIDToFile(_Context,mIDUser);
            mSaveIDToFile.start();
        }


        //*** Сохраняем backup***
    }


    /**
     * Saves a Bitmap as a JPEG at quality 100 in the getPathImage folder in the background, then
     * reports the folder and file name to an optional Callback on the main thread. Below Android
     * 10 it writes through java.io and deletes any old file first. On Android 10 and above it goes
     * through MediaStore and inserts an entry only when no file by that name exists.
     */
    public static class SaveBitmapToFile extends AsyncTask<Void,Void,Void> {

        // Если требуется вставить туда интерфейс, который client сам отследит
        public interface Callback {
            /**
             * Receives the absolute folder path and the file name of the saved image.
             */
            void onSaveBitmap(String _PathFile, String _NameFile);
        }

        Callback mCallback;

        Context mContext;
        Bitmap mBitmap;
        String mNameFile;
        File mDIR;

        public SaveBitmapToFile(Context _Context, Bitmap _Bitmap, String _NameFile, Callback _Callback){
            // Берем представленный bitmap, и обрабатываем средствами Android File

            // Если _Callback=null то ничего не дернет

            mContext = _Context;
            mBitmap = _Bitmap;
            mNameFile = _NameFile;

            mCallback = _Callback;
        }

        /**
         * Early returns for null inputs or unmounted storage leave mDIR null, so no callback
         * follows.
         */
        @Override
        protected Void doInBackground(Void... voids) {

            if (mContext==null)
                return null;

            if (mBitmap==null)
                return null;

            if (mNameFile==null)
                return null;

            // Проверка на существование носителя
            if ("mounted".equals(Environment.getExternalStorageState())) {
                // Жуем
            } else
                return null;



            File file = new File(Lib.getPathImage(mContext,true) + "/", mNameFile);

            mDIR = new File(Lib.getPathImage(mContext,true));

            // On Android 10 and above an existing file is kept rather than deleted.
            if (file.exists()) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                {
                    // Файл существует, не получилось удалить, верим, что записали
                }
                else {
                    file.delete();
                }

            }

            // When the folder is missing, Android 10 and above insert a MediaStore row that has
            // the folder as RELATIVE_PATH, so the media provider sets the folder up; lower
            // versions use mkdirs. Failures are ignored, and the isDirectory check below decides
            // whether writing goes on.
            if (!mDIR.isDirectory()) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // Если не директория, создаем папку через MediaStore
                    try {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.MediaColumns.DISPLAY_NAME, mContext.getPackageName());
                        values.put(MediaStore.MediaColumns.RELATIVE_PATH,
                                Lib.getPathImage(mContext,false)
                        );

                        Uri extVolumeUri = MediaStore.Files.getContentUri("external");
                        mContext.getContentResolver().insert(extVolumeUri, values);

                    } catch (Exception e) {
                    }
                }
                else
                {
                    // Папки не было в системе, создаем
                    try {
                        mDIR.mkdirs();
                    } catch (Exception e) {
                    }
                }

            }

            if (mDIR.isDirectory()) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                    try {

                        ContentValues values = new ContentValues();
                        values.put(MediaStore.MediaColumns.DISPLAY_NAME, mNameFile);

                        // Пока только JPEG
                        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
                        values.put(MediaStore.MediaColumns.RELATIVE_PATH,
                                Lib.getPathImage(mContext,false) + "/"
                        );

                        // uri stays null when the file already exists, so nothing is written; mDIR
                        // stays set, and the callback still reports the path.
                        Uri uri = null;

                        // если не существует еще, добавляем
                        if (!file.exists())
                        {
                            Uri extVolumeUri = MediaStore.Files.getContentUri("external");
                            uri = mContext.getContentResolver().insert(extVolumeUri, values);
                        }
                        if (uri != null) {
                            // The "rwt" mode opens for read-write and truncates, so the JPEG bytes
                            // start from an empty entry.
                            OutputStream mOutputStream = mContext.getContentResolver().openOutputStream(uri, "rwt");

                            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, mOutputStream);
                            mOutputStream.flush();
                            mOutputStream.close();
                        }


                    }catch (Exception exception) { // IO
                        /// Error in SaveFile: no path is reported
                        mDIR = null;
                    }
                }
                else {

                    // Below Android 10 the file is written directly; an IOException clears mDIR,
                    // which suppresses the callback.
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out); // bmp is your Bitmap instance
                        out.flush();
                        out.close();
                    } catch (IOException e) {
                        // Error: no path is reported
                        mDIR = null;
                    }

                }

            }

            return null;
        }

        /**
         * Runs on the main thread and calls back only when mDIR was set and not cleared by a write
         * error.
         */
        @Override
        protected void onPostExecute(Void _Result) {

            if (mCallback != null) {
                if ((mDIR != null) && (mNameFile!=null))
                        mCallback.onSaveBitmap(mDIR.getPath(),mNameFile);
            }
        }
    }

    /**
     * Stores the ID off the main thread in the same database that getIDUser reads, named
     * "ru.ixbeza.qr" at version 1. A failed connection skips the update without a report.
     */
    public static class SaveIDToSQLLite extends AsyncTask<Void,Void,Void> {

        Context mContext;

        int mIDUser;

        public SaveIDToSQLLite(Context _Context, int _IDUser){

            // Берем IDUser сразу в DBSQLite

            mContext = _Context;

            mIDUser = _IDUser;

        }

        @Override
        protected Void doInBackground(Void... voids) {

            DBSQLite mDBSQLite = new DBSQLite(mContext,"ru.ixbeza.qr",1,null);
            boolean mConnectDBSQLite = mDBSQLite.connectDB();

            if (mConnectDBSQLite) {
                mDBSQLite.updateIDUser(mIDUser);
                mDBSQLite.closeDB();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void _Result) { }
    }

    /**
     * Writes the encrypted ID to backupid.txt on its own thread, creating the folder first if
     * needed. Each failure is reported through NewError with a numbered tag, and the thread
     * carries on or ends without throwing.
     */
    public static class SaveIDToFile extends Thread {

        Context mContext;
        int mIDUser;

        public  SaveIDToFile(Context _Context, int _IDUser) {

            mIDUser = _IDUser;

            mContext = _Context;
        };

        @Override
        public void run() { //которые будет исполняться в побочном потоке

            // *** Шифруем ***
            String mCriptIDUser = encStringMD5(Integer.toString(mIDUser));

            // The reference comparison holds here because encStringMD5 returns the literal
            // "ErrorEncrypt" on failure, and identical string literals are the same interned
            // object.
            if (mCriptIDUser == "ErrorEncrypt")
                return;


            if ("mounted".equals(Environment.getExternalStorageState())) {
                // Жуем
            } else
            {
                return;
            }

            // *** Запись ***
            StringBuilder text = new StringBuilder();

            text.append(mCriptIDUser);


            // *** Пишем файл
            File file = new File(getPathIDUser(mContext,true)  + "/", "backupid.txt");

            File mDir = new File(getPathIDUser(mContext,true));


            // начиная с версии 29
            if (file.exists()) {

                // On Android 10 and above an existing file stays in place, and with the
                // !file.exists() check below it is not rewritten either.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                {
                    // Файл существует, не получилось удалить, верим, что записали
                }
                else {
                    file.delete();
                }
            }


            // Creates a missing folder the same way as SaveBitmapToFile, but reports failures
            // through NewError.
            if (!mDir.isDirectory()) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // Если не директория, создаем папку через MediaStore

					try {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.MediaColumns.DISPLAY_NAME, mContext.getPackageName());
                        values.put(MediaStore.MediaColumns.RELATIVE_PATH,
                                Lib.getPathIDUser(mContext,false)
                        );

                        Uri extVolumeUri = MediaStore.Files.getContentUri("external");
                        mContext.getContentResolver().insert(extVolumeUri, values);

                    } catch (Exception e) {
                        NewError mNewError = new NewError(mContext, null);
                        mNewError.start(0, Lib.getDeviceID(mContext), "Error4SaveIDUserToFile:" + e.toString());
                    }
                }
                else {
                    try {
                        mDir.mkdirs();
                    } catch (Exception e) {
                        NewError mNewError = new NewError(mContext, null);
                        mNewError.start(0, Lib.getDeviceID(mContext), "Error4SaveIDUserToFile:" + e.toString());
                    }
                }
            }

            if (mDir.isDirectory()) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                    try {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "backupid.txt");

                        // txt формат
                        values.put(MediaStore.MediaColumns.MIME_TYPE, "text/txt");

                        values.put(MediaStore.MediaColumns.RELATIVE_PATH,
                                Lib.getPathIDUser(mContext,false) + "/"
                        );

                        // uri is set only when the file does not exist yet, so an existing backup
                        // is left as it is.
                        Uri uri = null;

                        // если не существует еще, добавляем
                        if (!file.exists())
                        {
                            Uri extVolumeUri = MediaStore.Files.getContentUri("external");
                            uri = mContext.getContentResolver().insert(extVolumeUri, values);
                        }
                        if (uri != null) {
                            OutputStream mOutputStream = mContext.getContentResolver().openOutputStream(uri, "rwt");

                            // getBytes uses the platform default charset; the text is Base64,
                            // which is ASCII, so the bytes are the same in any common charset.
                            mOutputStream.write(text.toString().getBytes());

                            mOutputStream.close();
                        }

                    }catch (Exception exception) { // IO
                        NewError mNewError = new NewError(mContext, null);
                        mNewError.start(0, Lib.getDeviceID(mContext), "Error1SaveIDUserToFile:" + exception.toString());
                    }
                }
                else {

                    // Below Android 10 the file is created if absent, and FileWriter truncates it,
                    // so the text written replaces any earlier content.
                    FileWriter writer = null;
                    try {
                        // !! перезаписываем каждый раз, а не дополняем)

                        file.createNewFile();

                        writer = new FileWriter(file);
                        writer.write(text.toString());

                    } catch (IOException e) {
                        NewError mNewError = new NewError(mContext, null);
                        mNewError.start(0, Lib.getDeviceID(mContext), "Error2SaveIDUserToFile:" + e.toString());
                    } finally {
                        if (writer != null) {
                            try {
                                writer.close();
                            } catch (Exception e) {

                                NewError mNewError = new NewError(mContext, null);
                                mNewError.start(0, Lib.getDeviceID(mContext), "Error3SaveIDUserToFile:" + e.toString());
                            }
                        }
                    }

                }

            }
        }
    }



}
