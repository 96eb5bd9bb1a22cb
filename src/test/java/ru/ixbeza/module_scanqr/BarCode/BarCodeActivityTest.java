/*
 * Exercises BarCodeActivity through its views: adding each QR kind and a linear code, saving to
 * the database, editing and deleting a stored code, checking fields, and starting the intent each
 * QR kind offers. Each generated image is proven by decoding it with ZXing and comparing the text.
 * Small static helpers open the activity, type, click and pick list rows, each idling the main
 * looper afterwards so posted UI work has run before the next assertion. create chains these for
 * add mode and returns the row read back through DB.
 */
package ru.ixbeza.module_scanqr.BarCode;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import ru.ixbeza.lib.Lib;
import ru.ixbeza.lib.LibTest;
import ru.ixbeza.module_scanqr.Const;
import ru.ixbeza.module_scanqr.R;
import ru.ixbeza.module_scanqr.SQLite.DB;

/**
 * Job 8: creating, checking, changing and deleting a code on BarCodeActivity, and the QR actions.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class BarCodeActivityTest {
    /**
     * The application context, not tied to any one activity, is used to open DB, read string
     * resources and reach system services.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();

    static void idle() {
        // Advances the paused main looper's clock by 50 ms, so tasks posted with a short delay run
        // too, not only those already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /**
     * Same polling as LibTest.waitFor, but each round moves the clock on 50 ms, so delayed posts
     * can also satisfy the condition.
     */
    static void waitFor(BooleanSupplier _Condition) throws InterruptedException {
        for (int i = 0; i < 500 && !_Condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        assertTrue(_Condition.getAsBoolean());
    }

    static BarCodeActivity open(int _Mode, BarCode _BarCode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BarCodeActivity.class);
        intent.putExtra(Const.PARAMETER_ACTIVITY_MODE, _Mode);
        // With no code passed, the activity starts empty, as for a new entry.
        if (_BarCode != null) intent.putExtra(Const.PARAMETER_ACTIVITY_BARCODE, _BarCode);
        // setup takes the activity through create, start, resume and visible, so its views exist
        // when the test looks them up.
        BarCodeActivity activity = Robolectric.buildActivity(BarCodeActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    static void text(Activity _Activity, int _ID, String _Text) {
        ((TextView) _Activity.findViewById(_ID)).setText(_Text);
        idle();
    }

    static void click(Activity _Activity, int _ID) {
        _Activity.findViewById(_ID).performClick();
        idle();
    }

    /** Clicks the radio button of the list row whose entry matches. */
    static void pick(Activity _Activity, int _ListID, Object _Type) {
        RecyclerView list = _Activity.findViewById(_ListID);
        // Scrolls one row at a time because RecyclerView binds holders only for rows on screen;
        // for other positions findViewHolderForAdapterPosition returns null.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            idle();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            // The holder class tells which list this is: QR-kind rows are compared by their
            // TypeQRCode id, barcode rows by their TypeBarCode, both by reference against the enum
            // constant passed in.
            boolean match = holder instanceof ItemTypeQRCode.ViewHolder
                    ? ((ItemTypeQRCode.ViewHolder) holder).getTypeQRCode().getID() == _Type
                    : ((ItemTypeBarCode.ViewHolder) holder).getTypeBarCode().getType() == _Type;
            if (match) {
                // The click goes to the row's radio button, the control whose click picks the row.
                holder.itemView.findViewById(holder instanceof ItemTypeQRCode.ViewHolder ? R.id.radioButtonTypeQRCode : R.id.radioButtonTypeBarCode).performClick();
                idle();
                return;
            }
        }
        // Reaching here means no row matched, so the test stops with the missing entry in the
        // message.
        fail("no row " + _Type);
    }

    /** The generated image on the screen, or null while it shows the placeholder. */
    static Bitmap image(Activity _Activity) {
        Drawable drawable = ((ImageView) _Activity.findViewById(R.id.viewCode)).getDrawable();
        if (!(drawable instanceof BitmapDrawable)) return null;
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        // A bitmap of any other width counts as no image, so only one exactly BARCODE_WIDTH wide
        // passes as the generated code.
        return bitmap != null && bitmap.getWidth() == Const.BARCODE_WIDTH ? bitmap : null;
    }

    static String decode(Bitmap _Bitmap) throws Exception {
        int w = _Bitmap.getWidth(), h = _Bitmap.getHeight();
        int[] pixels = new int[w * h];
        _Bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // TRY_HARDER makes ZXing search more thoroughly; decode throws if it finds no code, which
        // fails the calling test.
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))),
                Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
    }

    static void pickDate(int _Year, int _Month, int _Day) {
        // Uses the most recent dialog, so it must follow the click that opened the date picker.
        // Months are 0-based as in Calendar: 4 comes out as 05 in the encoded text.
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(_Year, _Month, _Day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static void pickTime(int _Hours, int _Minutes) {
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(_Hours, _Minutes);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Lets each create call pass a lambda that fills that kind's own fields.
     */
    interface Fill { void fill(BarCodeActivity _Activity); }

    /**
     * Add mode: picks the QR kind, fills the fields, Generate, checks the image decodes to the
     * expected text, Save; returns the code stored in the database.
     */
    private BarCode create(BarCode.TypeQRCode _Kind, Fill _Fill, String _Expected) throws Exception {
        BarCodeActivity activity = open(Const.MODE_BARCODE_ACTIVITY_ADD, null);
        if (_Kind != null) pick(activity, R.id.listTypeQRCode, _Kind);
        _Fill.fill(activity);
        // buttonExecute acts twice: the first click generates the image and value, the second
        // saves.
        click(activity, R.id.buttonExecute);
        waitFor(() -> image(activity) != null);
        assertEquals(_Expected, decode(image(activity)));
        assertEquals(_Expected, ((TextView) activity.findViewById(R.id.valueBarCode)).getText().toString());

        click(activity, R.id.buttonExecute);
        waitFor(activity::isFinishing);
        // After a save in add mode, the activity finishes with result code 6.
        assertEquals(6, shadowOf(activity).getResultCode());
        DB db = new DB(mContext);
        // Assumes the table holds only the row just saved, so that row is first.
        BarCode stored = db.selectBarCodes().get(0);
        db.close();
        assertEquals(_Expected, stored.getValue());
        assertNotNull(stored.getBitmap());
        // Only checked when a kind was picked; with null, the activity's default kind is used.
        if (_Kind != null) assertEquals(_Kind, stored.getTypeQRCode());
        return stored;
    }

    @Test
    public void createString() throws Exception {
        // No kind is picked, so the default plain-string kind applies; with no name typed, the
        // stored name comes out as 1_QR_CODE.
        BarCode stored = create(null, a -> text(a, R.id.edittextQR_String, "Привет, QR"), "Привет, QR");
        assertEquals(BarCode.TypeQRCode.STRING, stored.getTypeQRCode());
        assertEquals("1_QR_CODE", stored.getName());
    }

    @Test
    public void createUrl() throws Exception {
        BarCode stored = create(BarCode.TypeQRCode.URL, a -> {
            text(a, R.id.edittextName, "Site");
            text(a, R.id.edittextQR_URL_URL, "https://example.com/a");
        }, "https://example.com/a");
        assertEquals("Site", stored.getName());
        assertEquals("https://example.com/a", ((QRCode.Url) stored.getQRCode().getObjectType()).getUrl());
    }

    @Test
    public void createEmail() throws Exception {
        BarCode stored = create(BarCode.TypeQRCode.EMAIL, a -> {
            text(a, R.id.edittextQR_Email_Address, "ivan@example.com");
            text(a, R.id.edittextQR_Email_Subject, "Hi; there");
            text(a, R.id.edittextQR_Email_Message, "Body");
        }, "MATMSG:TO:ivan@example.com;SUB:Hi\\; there;BODY:Body;;");
        QRCode.Email email = (QRCode.Email) stored.getQRCode().getObjectType();
        assertEquals("ivan@example.com", email.getRecepient());
        assertEquals("Hi; there", email.getSubject());
        assertEquals("Body", email.getBody());
    }

    @Test
    public void createPhone() throws Exception {
        BarCode stored = create(BarCode.TypeQRCode.PHONE, a -> text(a, R.id.edittextQR_Phone, "+79001234567"), "tel:+79001234567");
        assertEquals("+79001234567", ((QRCode.Phone) stored.getQRCode().getObjectType()).getNumber());
    }

    @Test
    public void createSms() throws Exception {
        BarCode stored = create(BarCode.TypeQRCode.SMS, a -> {
            text(a, R.id.edittextQR_SMS_Phone, "+79001234567");
            text(a, R.id.edittextQR_SMS_Message, "Hello");
        }, "SMSTO:+79001234567:Hello");
        assertEquals("Hello", ((QRCode.SMS) stored.getQRCode().getObjectType()).getMessage());
    }

    @Test
    public void createWifi() throws Exception {
        BarCode stored = create(BarCode.TypeQRCode.WIFI, a -> {
            text(a, R.id.edittextQR_WIFI_SSID, "Home");
            text(a, R.id.edittextQR_WIFI_Password, "se:cret");
            ((Spinner) a.findViewById(R.id.spinnerQR_WIFI_EncType)).setSelection(1);
            idle();
        }, "WIFI:T:WPA;S:Home;P:se\\:cret;;");
        QRCode.WIFI wifi = (QRCode.WIFI) stored.getQRCode().getObjectType();
        assertEquals("se:cret", wifi.getPassword());
        assertEquals(Integer.valueOf(2), wifi.getEncType());
    }

    @Test
    public void createGeoPoint() throws Exception {
        BarCode stored = create(BarCode.TypeQRCode.GEOPOINT, a -> {
            // Latitude and longitude follow the coordinates field, and it follows them.
            text(a, R.id.edittextQR_GeoPoint_Coordinates, "55.75,37.61");
            assertEquals("55.75", ((EditText) a.findViewById(R.id.edittextQR_GeoPoint_Latitude)).getText().toString());
            assertEquals("37.61", ((EditText) a.findViewById(R.id.edittextQR_GeoPoint_Longitude)).getText().toString());
            text(a, R.id.edittextQR_GeoPoint_Latitude, "-33.5");
            text(a, R.id.edittextQR_GeoPoint_Longitude, "151.25");
            assertEquals("-33.5,151.25", ((EditText) a.findViewById(R.id.edittextQR_GeoPoint_Coordinates)).getText().toString());
            // A latitude of 95 lies outside -90..90, so the coordinates field shows an error
            // before valid values are typed back in.
            text(a, R.id.edittextQR_GeoPoint_Coordinates, "95,10");
            assertNotNull(((EditText) a.findViewById(R.id.edittextQR_GeoPoint_Coordinates)).getError());
            text(a, R.id.edittextQR_GeoPoint_Coordinates, "-33.5,151.25");
        }, "geo:-33.5,151.25");
        QRCode.GeoPoint point = (QRCode.GeoPoint) stored.getQRCode().getObjectType();
        assertEquals(-33.5, point.getLatitude(), 0);
        assertEquals(151.25, point.getLongitude(), 0);
        assertEquals("-33.5,151.25", point.getCoordinates());
    }

    @Test
    public void createContact() throws Exception {
        BarCode stored = create(BarCode.TypeQRCode.CONTACT_INFO, a -> {
            text(a, R.id.edittextQR_Contact_Name, "Ivan Petrov");
            text(a, R.id.edittextQR_Contact_Name_Surname, "Petrov");
            text(a, R.id.edittextQR_Contact_Name_Name, "Ivan");
            text(a, R.id.edittextQR_Contact_Name_Patronymic, "Sergeevich");
            text(a, R.id.edittextQR_Contact_Phone, "+79001234567");
            text(a, R.id.edittextQR_Contact_Email, "ivan@example.com");
            text(a, R.id.edittextQR_Contact_Url, "https://example.com");
            text(a, R.id.edittextQR_Contact_Address, "Moscow");
            text(a, R.id.edittextQR_Contact_Comment, "Friend");
            click(a, R.id.iconQR_Contact_BDay);
            pickDate(1990, 4, 15);
        }, "BEGIN:VCARD\nVERSION:3.0\nN:Petrov;Ivan;Sergeevich;;\nFN:Ivan Petrov\nTEL:+79001234567\n"
                + "EMAIL:ivan@example.com\nURL:https://example.com\nADR:;;Moscow;;;;\nBDAY:19900515\nNOTE:Friend\nEND:VCARD");
        QRCode.Contact contact = (QRCode.Contact) stored.getQRCode().getObjectType();
        assertEquals("Sergeevich", contact.getName_Patronymic());
        assertEquals("Friend", contact.getComment());
        assertEquals("19900515", Lib.getStrDate(contact.getBDay(), 10));
        // A scanned contact takes the birthday and the note from the raw text.
        assertEquals("19900515", Lib.getStrDate(contact.getBDayFromValueBarCode(stored.getValue()), 10));
        assertEquals("Friend", contact.getCommentFromValueBarCode(stored.getValue()));
        // A MECARD note keeps its escaped semicolon as a plain one, and a MECARD without BDAY
        // gives a null birthday.
        assertEquals("a;b", contact.getCommentFromValueBarCode("MECARD:N:X;NOTE:a\\;b;BDAY:19900515;;"));
        assertNull(contact.getBDayFromValueBarCode("MECARD:N:X;;"));
    }

    @Test
    public void createCalendarEvent() throws Exception {
        BarCode stored = create(BarCode.TypeQRCode.CALENDAR_EVENT, a -> {
            text(a, R.id.edittextQR_Calendar_Name, "Meeting");
            text(a, R.id.edittextQR_Calendar_Location, "Office");
            text(a, R.id.edittextQR_Calendar_Description, "Plan");
            click(a, R.id.iconQR_Calendar_Date_Start);
            // Month 2 is the third month, written as 03 in DTSTART and DTEND; the times are
            // written in the T form with 00 seconds.
            pickDate(2025, 2, 15);
            click(a, R.id.iconQR_Calendar_Time_Start);
            pickTime(10, 30);
            click(a, R.id.iconQR_Calendar_Date_End);
            pickDate(2025, 2, 15);
            click(a, R.id.iconQR_Calendar_Time_End);
            pickTime(12, 0);
        }, "BEGIN:VEVENT\nSUMMARY:Meeting\nDTSTART:20250315T103000\nDTEND:20250315T120000\n"
                + "LOCATION:Office\nDESCRIPTION:Plan\nEND:VEVENT");
        QRCode.CalendarEvent event = (QRCode.CalendarEvent) stored.getQRCode().getObjectType();
        assertEquals("Meeting", event.getName());
        assertEquals("20250315T120000", Lib.getStrDateTimeFormatT(event.getTimeEnd()));
    }

    @Test
    public void createLinear() throws Exception {
        BarCode stored = create(null, a -> {
            // The linear types sit in a list that opens from this icon; picking CODE_128 shows its
            // own input field.
            click(a, R.id.iconShowTypeBarCode);
            pick(a, R.id.listTypeBarCode, BarCode.TypeBarCode.CODE_128);
            text(a, R.id.edittext_CODE128, "ABC-123");
        }, "ABC-123");
        assertEquals(BarCode.TypeBarCode.CODE_128, stored.getType());
        // A linear code carries no QRCode object.
        assertNull(stored.getQRCode());
    }

    @Test
    public void scannedLinearCodeTurnedIntoQrStartsAsPlainText() throws Exception {
        BarCode scanned = new BarCode(BarCode.TypeBarCode.EAN_13);
        scanned.setValue("4006381333931");
        // Change mode with a scanned linear code that was never saved.
        BarCodeActivity activity = open(Const.MODE_BARCODE_ACTIVITY_CHANGE, scanned);
        click(activity, R.id.iconShowTypeBarCode);
        pick(activity, R.id.listTypeBarCode, BarCode.TypeBarCode.QR_CODE);
        // Switching the type to QR shows the plain-string fields first.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.containerTypeQR_String).getVisibility());
        // The type list keeps its own entries, so QR can be picked again after another type.
        click(activity, R.id.iconShowTypeBarCode);
        pick(activity, R.id.listTypeBarCode, BarCode.TypeBarCode.EAN_13);
        click(activity, R.id.iconShowTypeBarCode);
        pick(activity, R.id.listTypeBarCode, BarCode.TypeBarCode.QR_CODE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.containerTypeQR_String).getVisibility());
    }

    @Test
    public void generatedCodeIsCopiedSharedAndSavedToStorage() throws Exception {
        // Needed so the saved image goes through MediaStoreFiles and lands as a real file the test
        // can open.
        LibTest.mountStorage();
        BarCodeActivity activity = open(Const.MODE_BARCODE_ACTIVITY_ADD, null);
        click(activity, R.id.iconShowTypeBarCode);
        pick(activity, R.id.listTypeBarCode, BarCode.TypeBarCode.CODE_128);
        text(activity, R.id.edittext_CODE128, "ABC-123");
        click(activity, R.id.buttonExecute);
        waitFor(() -> image(activity) != null);

        click(activity, R.id.iconCopyValue);
        ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy icon puts the raw value on the clipboard.
        assertEquals("ABC-123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        click(activity, R.id.iconSendQRValue);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share icon wraps a text intent in a chooser, so the value travels as EXTRA_TEXT of
        // the inner intent.
        assertEquals("ABC-123", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        click(activity, R.id.iconSaveBitmap);
        // The code was never stored, and the file comes out named 0_CODE_128.jpg under Documents.
        File file = new File(Environment.getExternalStorageDirectory(), "Documents/ru.ixbeza.qr/0_CODE_128.jpg");
        // Polled, so the test does not assume the file is written by the time the click returns.
        waitFor(() -> file.length() > 0);
        assertEquals(Const.BARCODE_WIDTH, BitmapFactory.decodeFile(file.getPath()).getWidth());
    }

    @Test
    public void wrongEan13MarksFieldAndGeneratesNoImage() throws Exception {
        BarCodeActivity activity = open(Const.MODE_BARCODE_ACTIVITY_ADD, null);
        click(activity, R.id.iconShowTypeBarCode);
        pick(activity, R.id.listTypeBarCode, BarCode.TypeBarCode.EAN_13);
        EditText field = activity.findViewById(R.id.edittext_EAN13);
        // A valid EAN-13 leaves the field without error; changing only the last digit breaks the
        // check digit, and the error appears while typing.
        text(activity, R.id.edittext_EAN13, "4006381333931");
        assertNull(field.getError());
        text(activity, R.id.edittext_EAN13, "4006381333932");
        assertNotNull(field.getError());

        click(activity, R.id.buttonExecute);
        // Generate with a bad value opens a dialog instead of drawing an image.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertNull(image(activity));
        assertEquals("", ((TextView) activity.findViewById(R.id.valueBarCode)).getText().toString());
    }

    @Test
    public void codabarUpcItfRules() {
        // Each row holds a type, a value and the expected isCheckSum result. Codabar takes digits
        // and dashes, with start and stop letters only as a pair at both ends; a letter inside, a
        // start without a stop, or E fails. UPC-A passes with 11 or 12 digits, UPC-E with 7 or 8;
        // other lengths or a letter fail. ITF passes digits only.
        String[][] cases = {
                {"CODABAR", "A123-45B", "true"}, {"CODABAR", "123", "true"}, {"CODABAR", "A12C3B", "false"},
                {"CODABAR", "A123", "false"}, {"CODABAR", "12E", "false"},
                {"UPC_A", "03600029145", "true"}, {"UPC_A", "036000291452", "true"}, {"UPC_A", "0360002914", "false"},
                {"UPC_A", "03600029145X", "false"}, {"UPC_E", "0123456", "true"}, {"UPC_E", "01234565", "true"},
                {"UPC_E", "012345", "false"}, {"ITF", "1234", "true"}, {"ITF", "12a4", "false"}};
        for (String[] c : cases) {
            BarCode barCode = new BarCode(BarCode.TypeBarCode.valueOf(c[0]));
            barCode.setValue(c[1]);
            // The type and value go into the message, so a failing row names itself.
            assertEquals(c[0] + " " + c[1], Boolean.parseBoolean(c[2]), barCode.isCheckSum(mContext));
        }
    }

    @Test
    public void changeModeShowsUpdatesAndDeletes() throws Exception {
        BarCode barCode = new BarCode(BarCode.TypeBarCode.QR_CODE);
        barCode.setTypeQRCode(BarCode.TypeQRCode.URL);
        QRCode qrCode = new QRCode();
        qrCode.createObjectType(BarCode.TypeQRCode.URL);
        ((QRCode.Url) qrCode.getObjectType()).setUrl("https://a.example");
        // generateValue builds the encoded text from the Url object, and that text is copied into
        // the BarCode as its value.
        qrCode.generateValue();
        barCode.setQRCode(qrCode);
        barCode.setValue(qrCode.getValue());
        barCode.setName("Old");
        DB db = new DB(mContext);
        // insertBarCode returns the code with its new database id, which the rest of the test uses
        // to read the row back.
        int id = db.insertBarCode(barCode).getID();

        BarCodeActivity activity = open(Const.MODE_BARCODE_ACTIVITY_CHANGE, db.selectBarCode(id));
        assertEquals("https://a.example", ((EditText) activity.findViewById(R.id.edittextQR_URL_URL)).getText().toString());
        assertEquals("Old", ((EditText) activity.findViewById(R.id.edittextName)).getText().toString());
        waitFor(() -> image(activity) != null);
        assertEquals("https://a.example", decode(image(activity)));
        // Only the URL code's own action shows.
        for (int action : new int[]{R.id.iconAddCalendar, R.id.iconAddContact, R.id.iconSendSMS, R.id.iconSendEmail, R.id.iconCallPhone, R.id.iconOpenURL, R.id.iconConnectWIFI})
            assertEquals(action == R.id.iconOpenURL ? View.VISIBLE : View.GONE, activity.findViewById(action).getVisibility());

        text(activity, R.id.edittextQR_URL_URL, "https://b.example");
        click(activity, R.id.buttonExecute);
        // In change mode the first Execute regenerates from the edited field; waiting on the value
        // text confirms the new image exists before saving.
        waitFor(() -> "https://b.example".equals(((TextView) activity.findViewById(R.id.valueBarCode)).getText().toString()));
        click(activity, R.id.buttonExecute);
        // The second Execute writes the change to the stored row, and unlike add mode the activity
        // stays open.
        waitFor(() -> "https://b.example".equals(db.selectBarCode(id).getValue()));
        assertEquals("https://b.example", ((QRCode.Url) db.selectBarCode(id).getQRCode().getObjectType()).getUrl());
        assertFalse(activity.isFinishing());

        // Another kind drops the generated value and image and asks to generate again; the same
        // kind keeps what was entered.
        click(activity, R.id.iconShowTypeCode);
        pick(activity, R.id.listTypeQRCode, BarCode.TypeQRCode.URL);
        assertEquals("https://b.example", ((TextView) activity.findViewById(R.id.valueBarCode)).getText().toString());
        // Picking the same kind again keeps the generated value and leaves the button on Save.
        assertEquals(mContext.getString(R.string.Save), ((TextView) activity.findViewById(R.id.buttonExecute)).getText().toString());
        click(activity, R.id.iconShowTypeCode);
        pick(activity, R.id.listTypeQRCode, BarCode.TypeQRCode.SMS);
        assertEquals(mContext.getString(R.string.Generate), ((TextView) activity.findViewById(R.id.buttonExecute)).getText().toString());
        assertNull(image(activity));
        assertEquals("", ((TextView) activity.findViewById(R.id.valueBarCode)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.iconOpenURL).getVisibility());

        // Deleting finishes the activity with result code 4 and removes the row.
        click(activity, R.id.iconDelete);
        waitFor(activity::isFinishing);
        assertEquals(4, shadowOf(activity).getResultCode());
        assertNull(db.selectBarCode(id));
        db.close();
    }

    @Test
    public void qrActionsStartTheirIntents() throws Exception {
        // Each row holds a QR kind, its action icon, the intent action expected, and the expected
        // data URI, or null where the data is not checked.
        Object[][] cases = {
                {BarCode.TypeQRCode.CALENDAR_EVENT, R.id.iconAddCalendar, Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI.toString()},
                {BarCode.TypeQRCode.CONTACT_INFO, R.id.iconAddContact, ContactsContract.Intents.Insert.ACTION, null},
                {BarCode.TypeQRCode.SMS, R.id.iconSendSMS, Intent.ACTION_SENDTO, "smsto:+7900"},
                {BarCode.TypeQRCode.EMAIL, R.id.iconSendEmail, Intent.ACTION_SENDTO, "mailto:"},
                {BarCode.TypeQRCode.PHONE, R.id.iconCallPhone, Intent.ACTION_DIAL, "tel:+7900"},
                {BarCode.TypeQRCode.URL, R.id.iconOpenURL, Intent.ACTION_VIEW, "http://example.com"},
                {BarCode.TypeQRCode.WIFI, R.id.iconConnectWIFI, Settings.Panel.ACTION_WIFI, null}};
        for (Object[] c : cases) {
            BarCode.TypeQRCode kind = (BarCode.TypeQRCode) c[0];
            QRCode qrCode = new QRCode();
            qrCode.createObjectType(kind);
            Object object = qrCode.getObjectType();
            // Each kind gets just the fields its action reads, so the generated value and the
            // started intent have content to check.
            if (object instanceof QRCode.CalendarEvent) { ((QRCode.CalendarEvent) object).setName("Meeting"); ((QRCode.CalendarEvent) object).setTimeStart(1700000000000L); }
            if (object instanceof QRCode.Contact) ((QRCode.Contact) object).setName("Ivan");
            if (object instanceof QRCode.SMS) { ((QRCode.SMS) object).setPhone("+7900"); ((QRCode.SMS) object).setMessage("Hi"); }
            if (object instanceof QRCode.Email) ((QRCode.Email) object).setRecepient("ivan@example.com");
            if (object instanceof QRCode.Phone) ((QRCode.Phone) object).setNumber("+7900");
            if (object instanceof QRCode.Url) ((QRCode.Url) object).setUrl("example.com");
            if (object instanceof QRCode.WIFI) { ((QRCode.WIFI) object).setSSID("Home"); ((QRCode.WIFI) object).setPassword("secret12"); ((QRCode.WIFI) object).setEncType(2); }
            qrCode.generateValue();
            BarCode barCode = new BarCode(BarCode.TypeBarCode.QR_CODE);
            barCode.setTypeQRCode(kind);
            barCode.setQRCode(qrCode);
            barCode.setValue(qrCode.getValue());

            // A code passed in add mode with its value already set.
            BarCodeActivity activity = open(Const.MODE_BARCODE_ACTIVITY_ADD, barCode);
            // A code passed in with its value starts in save mode, the Wi-Fi type's spinner too.
            assertEquals(kind.name(), mContext.getString(R.string.Save), ((TextView) activity.findViewById(R.id.buttonExecute)).getText().toString());
            click(activity, (Integer) c[1]);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(kind.name(), c[2], intent.getAction());
            if (c[3] != null) assertEquals(kind.name(), c[3], intent.getData().toString());
            // PHONE and URL are checked only by action and data. WIFI is checked on WifiManager:
            // the action leaves a network suggestion for the SSID besides opening the settings
            // panel.
            switch (kind) {
                case CALENDAR_EVENT: assertEquals("Meeting", intent.getStringExtra(CalendarContract.Events.TITLE)); break;
                case CONTACT_INFO: assertEquals("Ivan", intent.getStringExtra(ContactsContract.Intents.Insert.NAME)); break;
                case SMS: assertEquals("Hi", intent.getStringExtra("sms_body")); break;
                case EMAIL: assertEquals("ivan@example.com", intent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]); break;
                case WIFI:
                    WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
                    assertEquals("Home", wifi.getNetworkSuggestions().get(0).getSsid());
                    break;
            }
        }
    }
}
