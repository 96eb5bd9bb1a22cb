/*
 * Holds helpers that the other Robolectric tests share, plus checks on Lib's static helpers.
 * startServer, waitFor, drainTasks and mountStorage set up the local API server, the main looper
 * and MediaStore-backed storage. MediaStoreFiles turns each insert into a real file under external
 * storage, so code that writes through MediaStore leaves files the tests can read back. The tests
 * pin down date formats and month stepping, the JSON readers, the two string ciphers, and where
 * getIDUser finds the user id.
 */
package ru.ixbeza.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import ru.ixbeza.lib.SQLite.DBSQLite;
import ru.ixbeza.stub.api.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class LibTest {

    // ---- helpers shared by the tests of issue 3 ----

    /** Starts the API server replacement on a free port and points POST at it. */
    public static ApiServer startServer() throws Exception {
        // Port 0 lets the system choose a free port; getBaseURL then carries the port actually
        // bound, and the property is what the code under test reads instead of its usual address.
        ApiServer server = ApiServer.start(0);
        System.setProperty("api.base.url", server.getBaseURL());
        return server;
    }

    /** Idles the main looper until the condition holds, up to about 10 s. */
    public static void waitFor(BooleanSupplier _Condition) throws InterruptedException {
        // 500 rounds of about 20 ms give the 10 s limit. Each round also runs whatever the main
        // looper has queued, so callbacks posted there, such as onPostExecute, get the chance to
        // make the condition true.
        for (int i = 0; i < 500 && !_Condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Checked once more after the loop: a condition that turned true in the last round passes,
        // and one still false fails with "timed out".
        assertTrue("timed out", _Condition.getAsBoolean());
    }

    /** Waits until every AsyncTask queued so far has run, callbacks included (serial executor). */
    public static void drainTasks() throws InterruptedException {
        // A one-element array, because the anonymous task may only capture effectively final
        // locals yet must flip the flag.
        final boolean[] done = {false};
        new AsyncTask<Void, Void, Void>() {
            @Override protected Void doInBackground(Void... _Params) { return null; }
            @Override protected void onPostExecute(Void _Result) { done[0] = true; }
        }.execute();
        waitFor(() -> done[0]);
    }

    /** Mounts external storage and backs MediaStore inserts with real files there. */
    public static void mountStorage() {
        // The userId test below switches this state to MEDIA_REMOVED and back, to show that the
        // backup file is read only while storage is mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registering under MediaStore.AUTHORITY routes the application's content-resolver calls
        // for MediaStore to MediaStoreFiles.
        Robolectric.setupContentProvider(MediaStoreFiles.class, MediaStore.AUTHORITY);
    }

    public static String read(File _File) throws Exception {
        return new String(Files.readAllBytes(_File.toPath()), StandardCharsets.UTF_8);
    }

    /** MediaStore as the device has it, for files: a row is a file at RELATIVE_PATH/DISPLAY_NAME. */
    public static class MediaStoreFiles extends ContentProvider {
        /**
         * A file's position in this list plus one is the row id that insert hands out and openFile
         * reads back; rows are never removed, so ids stay stable for the whole test.
         */
        private final List<File> mFiles = Collections.synchronizedList(new ArrayList<>());

        @Override public boolean onCreate() { return true; }

        @Override public Uri insert(Uri _Uri, ContentValues _Values) {
            // Example: RELATIVE_PATH "Documents/ru.ixbeza.qr" with DISPLAY_NAME "0_CODE_128.jpg"
            // gives that file under external storage, the path the BarCodeActivity test reads
            // back.
            File file = new File(Environment.getExternalStorageDirectory(),
                    _Values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH) + "/" + _Values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
            try {
                // mkdirs creates any missing parent directories; createNewFile leaves an existing
                // file untouched, so inserting the same name twice reuses the file but gets a new
                // id.
                file.getParentFile().mkdirs();
                file.createNewFile();
            } catch (Exception e) {
                // A null Uri is how insert reports failure to the caller.
                return null;
            }
            mFiles.add(file);
            // The size right after the add is the 1-based id, so the first file inserted gets id
            // 1.
            return ContentUris.withAppendedId(_Uri, mFiles.size());
        }

        @Override public ParcelFileDescriptor openFile(Uri _Uri, String _Mode) throws FileNotFoundException {
            // Subtracting 1 turns the id back into a list index; an id that was never handed out
            // throws IndexOutOfBoundsException rather than FileNotFoundException.
            return ParcelFileDescriptor.open(mFiles.get((int) ContentUris.parseId(_Uri) - 1), ParcelFileDescriptor.parseMode(_Mode));
        }

        /**
         * The rest of the provider answers with nothing: query and getType return null, and delete
         * and update report zero rows.
         */
        @Override public Cursor query(Uri _Uri, String[] _Projection, String _Selection, String[] _Args, String _Order) { return null; }
        @Override public String getType(Uri _Uri) { return null; }
        @Override public int delete(Uri _Uri, String _Selection, String[] _Args) { return 0; }
        @Override public int update(Uri _Uri, ContentValues _Values, String _Selection, String[] _Args) { return 0; }
    }

    // ---- the rules Lib's callers rest on ----

    private static long day(int _Year, int _Month, int _Day) {
        // Every day gets the same time of 10:30:15, so the time formatters can be checked on these
        // values too; _Month takes the 0-based Calendar constants.
        return new GregorianCalendar(_Year, _Month, _Day, 10, 30, 15).getTimeInMillis();
    }

    @Test
    public void dateAndTimeStrings() {
        long date = day(2018, Calendar.MAY, 21);
        // Format codes seen here: 1 gives dots, 3 slashes, 5 year-month-day with dashes, 9 month
        // first, 10 digits only. Code 0 gives the same as 1, and a null date gives an empty
        // string.
        assertEquals("21.05.2018", Lib.getStrDate(date, 1));
        assertEquals("21/05/2018", Lib.getStrDate(date, 3));
        assertEquals("2018-05-21", Lib.getStrDate(date, 5));
        assertEquals("05/21/2018", Lib.getStrDate(date, 9));
        assertEquals("20180521", Lib.getStrDate(date, 10));
        assertEquals("21.05.2018", Lib.getStrDate(date, 0));
        assertEquals("", Lib.getStrDate(null, 1));
        // The T form writes seconds as 00, so 10:30:15 becomes T103000.
        assertEquals("20180521T103000", Lib.getStrDateTimeFormatT(date));
        // 3723000 ms is 1 h 2 min 3 s. A duration reads as 01:02:03, while a full timestamp gives
        // its local time of day.
        assertEquals("01:02:03", Lib.getStrTime(3723000L));
        assertEquals("10:30:15", Lib.getStrTime(date));
        assertEquals("01:02", Lib.millisecondsToStrTimeWithoutSeconds(3723000L));
    }

    @Test
    public void monthHalfYearAndYearSteps() {
        // A month step keeps the day of month, but clamps it to the end of a shorter month: the
        // 31st goes to the 30th, or to the 28th or a leap-year 29th in February. A December step
        // rolls the year over. The half-year and year steps clamp the same way, so a leap day plus
        // one year lands on the 28th.
        assertEquals("2019-01-15", Lib.getStrDate(Lib.getNextMonth(day(2018, Calendar.DECEMBER, 15)), 5));
        assertEquals("2019-02-28", Lib.getStrDate(Lib.getNextMonth(day(2019, Calendar.JANUARY, 31)), 5));
        assertEquals("2020-02-29", Lib.getStrDate(Lib.getNextMonth(day(2020, Calendar.JANUARY, 30)), 5));
        assertEquals("2019-04-30", Lib.getStrDate(Lib.getNextMonth(day(2019, Calendar.MARCH, 31)), 5));
        assertEquals("2019-08-31", Lib.getStrDate(Lib.getNextMonth(day(2019, Calendar.JULY, 31)), 5));
        assertEquals("2020-02-29", Lib.getStrDate(Lib.getNextHalfYear(day(2019, Calendar.AUGUST, 31)), 5));
        assertEquals("2021-02-28", Lib.getStrDate(Lib.getNextYear(day(2020, Calendar.FEBRUARY, 29)), 5));
    }

    @Test
    public void jsonReadersGiveNullForNullAndMissingFields() throws Exception {
        // The string "null", a JSON null and an absent key all read as null. The numeric readers
        // parse numeric strings, so "i" gives 12 as both Integer and Long, while the non-numeric
        // "x" gives null to the long reader.
        JSONObject object = new JSONObject("{\"s\":\"null\",\"n\":null,\"i\":\"12\",\"d\":2.5,\"x\":\"abc\"}");
        assertNull(Lib.getStringValueFromJSON(object, "s"));
        assertNull(Lib.getStringValueFromJSON(object, "n"));
        assertNull(Lib.getStringValueFromJSON(object, "missing"));
        assertEquals("abc", Lib.getStringValueFromJSON(object, "x"));
        assertEquals(Integer.valueOf(12), Lib.getIntegerValueFromJSON(object, "i"));
        assertNull(Lib.getIntegerValueFromJSON(object, "n"));
        assertEquals(2.5, Lib.getDoubleValueFromJSON(object, "d"), 0);
        assertEquals(Float.valueOf(2.5f), Lib.getFloatValueFromJSON(object, "d"));
        assertNull(Lib.getLongValueFromJSON(object, "x"));
        assertEquals(Long.valueOf(12), Lib.getLongValueFromJSON(object, "i"));
    }

    @Test
    public void encryptionRoundTrips() {
        // Each character moves by 1..5, the step starting again every fifth character.
        assertEquals("234562", Lib.encryptString("111111"));
        // The shifted string decrypts back to its input.
        assertEquals("1060", Lib.decryptString(Lib.encryptString("1060")));

        String encrypted = Lib.encStringMD5("12345");
        // Both cipher helpers report failure by returning the strings "ErrorEncrypt" and
        // "ErrorDecrypt", not by throwing; these checks look for exactly those strings.
        assertNotEquals("ErrorEncrypt", encrypted);
        assertNotEquals("12345", encrypted);
        assertEquals("12345", Lib.decStringMD5(encrypted));
        assertEquals("ErrorDecrypt", Lib.decStringMD5("not a cipher text"));
    }

    @Test
    public void userIdFromSQLiteElseFromBackupFile() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        mountStorage();
        // With an empty SQLite store and no backup file, the id comes out as 0.
        assertEquals(0, Lib.getIDUser(context, true, null, false));

        // Calling run directly executes the save on the test thread, so the file exists when the
        // next line reads it; its content is the id encrypted with encStringMD5.
        new Lib.SaveIDToFile(context, 23).run();
        assertEquals(String.valueOf(23), Lib.decStringMD5(read(new File(Lib.getPathIDUser(context, true), "backupid.txt"))));

        // Without mounted storage the backup file is not read.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertEquals(0, Lib.getIDUser(context, true, null, false));

        // SQLite is empty: the id comes from the file and is copied to SQLite.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(23, Lib.getIDUser(context, true, null, false));
        // Polled, so the test does not assume that the copy into SQLite has finished when
        // getIDUser returns.
        waitFor(() -> new DBSQLite(context, "ru.ixbeza.qr", 1, null).getIDUser() == 23);

        // SQLite holds an id: it wins over the file.
        new DBSQLite(context, "ru.ixbeza.qr", 1, null).updateIDUser(15);
        assertEquals(15, Lib.getIDUser(context, true, null, false));
    }
}
