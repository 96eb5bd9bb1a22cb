/*
 * Runs the file scan screen under Robolectric. pick answers the screen's image picker with a
 * content uri backed by a real PNG and waits for the Scan button, and pickAndScan then presses it.
 * Results arrive asynchronously, so they are collected by waitFor, which idles the main looper and
 * polls. The helpers picture and nextStarted are shared with CameraActivityTest. The tests cover a
 * QR code that opens add mode, an image with no code that is reworked and then reported, and a
 * missing file after which the earlier image is not scanned.
 */
package ru.ixbeza.module_scanqr.Scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.function.Supplier;

import javax.imageio.ImageIO;

import ru.ixbeza.lib.Lib;
import ru.ixbeza.module_scanqr.BarCode.BarCode;
import ru.ixbeza.module_scanqr.BarCode.BarCodeActivity;
import ru.ixbeza.module_scanqr.BarCode.BarCodesActivity;
import ru.ixbeza.module_scanqr.BarCode.QRCode;
import ru.ixbeza.module_scanqr.Const;
import ru.ixbeza.module_scanqr.R;

@RunWith(RobolectricTestRunner.class)
public class ScanFileActivityTest {

    /**
     * A calendar event in text form; its name and start time are read back from the parsed
     * CalendarEvent below.
     */
    private static final String EVENT = "BEGIN:VEVENT\nSUMMARY:Meeting\nDTSTART:20181103T153200\nDTEND:20181103T163200\nEND:VEVENT";

    /** Writes the code (black on white) as a PNG file in the app's cache folder. */
    static File picture(String _Name, BitMatrix _Code) throws Exception {
        // TYPE_INT_RGB has no alpha, so set bits become black (0) and clear bits white (0xFFFFFF)
        // at full contrast.
        BufferedImage image = new BufferedImage(_Code.getWidth(), _Code.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < _Code.getWidth(); x++)
            for (int y = 0; y < _Code.getHeight(); y++) image.setRGB(x, y, _Code.get(x, y) ? 0 : 0xFFFFFF);
        // An earlier picture with the same name in the cache folder is overwritten.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), _Name);
        ImageIO.write(image, "png", file);
        return file;
    }

    /** Idles the main looper until the value shows up (about 10 s at most); null when it never does. */
    static <T> T waitFor(Supplier<T> _Value) throws InterruptedException {
        // Idling before each check lets posted callbacks deliver the value, and the sleep lets
        // background work progress between rounds.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = _Value.get();
            if (value != null) return value;
            Thread.sleep(20);
        }
        // Callers turn a null into a failure with assertNotNull, or, as in the last test, use the
        // wait only as a bounded delay.
        return null;
    }

    static Intent nextStarted(Activity _Activity) throws InterruptedException {
        return waitFor(() -> {
            // getNextStartedActivityForResult consumes the intent, so each call sees the next
            // start; a null keeps waitFor polling.
            ShadowActivity.IntentForResult started = shadowOf(_Activity).getNextStartedActivityForResult();
            return started == null ? null : started.intent;
        });
    }

    /** Lets a Supplier throw the checked exception that the resolver would. */
    @SuppressWarnings("unchecked")
    private static <E extends Exception> InputStream rethrow(Exception _Exception) throws E {
        // The cast to E is unchecked and erased at runtime, so a checked exception can be thrown
        // from a Supplier that declares none.
        throw (E) _Exception;
    }

    /** Answers the screen's open picker with the file and waits until the Scan button shows. */
    private static void pick(ScanFileActivity _Activity, File _File) throws Exception {
        // The screen opens the picker when it is created, so after setup the picker is the next
        // started activity; after Edit it is the next one again.
        Intent picker = shadowOf(_Activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());

        // The picker answers with a content uri, as on a device, and a missing file throws
        // FileNotFoundException on opening, as a device's resolver does.
        Uri uri = Uri.parse("content://picker.documents/image/" + _File.getName());
        // For a missing file, the FileInputStream constructor throws FileNotFoundException, which
        // rethrow passes on unchanged.
        shadowOf(_Activity.getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try { return new FileInputStream(_File); } catch (IOException e) { return ScanFileActivityTest.<RuntimeException>rethrow(e); }
        });
        // The cursor answers any column lookup with the file name, so the name the screen queries
        // is the file's name, which is checked below.
        shadowOf(_Activity.getContentResolver()).setCursor(uri, new BaseCursor() {
            @Override public boolean moveToFirst() { return true; }
            @Override public int getColumnIndex(String _Column) { return 0; }
            @Override public String getString(int _Column) { return _File.getName(); }
            @Override public void close() { }
        });
        // The uri comes back as the result's data, the way a picker returns a choice.
        shadowOf(_Activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        View scan = _Activity.findViewById(R.id.buttonScan);
        assertNotNull(waitFor(() -> scan.getVisibility() == View.VISIBLE ? scan : null));
        assertEquals(_File.getName(), ((TextView) _Activity.findViewById(R.id.nameFile)).getText().toString());
    }

    /** Opens the screen, picks the file and presses Scan. */
    private ScanFileActivity pickAndScan(File _File) throws Exception {
        ScanFileActivity activity = Robolectric.buildActivity(ScanFileActivity.class).setup().get();
        pick(activity, _File);
        activity.findViewById(R.id.buttonScan).performClick();
        return activity;
    }

    @Test
    public void qrCodeInPickedImageOpensAddModeAndResult6OpensList() throws Exception {
        // A 240 by 240 QR code holding the event text goes through the real pick and scan path.
        ScanFileActivity activity = pickAndScan(picture("qr.png", new QRCodeWriter().encode(EVENT, BarcodeFormat.QR_CODE, 240, 240)));

        Intent open = nextStarted(activity);
        // The result cancelled the scan's 5 s timeout, so none is left to cut short a next scan.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
        assertEquals(BarCodeActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(Const.MODE_BARCODE_ACTIVITY_ADD, open.getIntExtra(Const.PARAMETER_ACTIVITY_MODE, 0));
        BarCode code = (BarCode) open.getSerializableExtra(Const.PARAMETER_ACTIVITY_BARCODE);
        assertEquals(BarCode.TypeBarCode.QR_CODE, code.getType());
        assertEquals(BarCode.TypeQRCode.CALENDAR_EVENT, code.getTypeQRCode());
        assertEquals(EVENT, code.getValue());
        QRCode.CalendarEvent event = (QRCode.CalendarEvent) code.getQRCode().getObjectType();
        assertEquals("Meeting", event.getName());
        // getStrDateTimeFormatT formats the parsed start back into the DTSTART form, so the round
        // trip must keep the time exactly.
        assertEquals("20181103T153200", Lib.getStrDateTimeFormatT(event.getTimeStart()));

        // Result code 6 from the add screen makes this screen open the list.
        shadowOf(activity).receiveResult(open, 6, null);
        assertEquals(BarCodesActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void imageWithoutCodeIsReworkedTwiceThenNotDetected() throws Exception {
        // 520 wide: the first rework scales it to 480, the second (1280 at most) keeps 520.
        ScanFileActivity activity = pickAndScan(picture("blank.png", new BitMatrix(520, 120)));

        // The dialog is polled for because the reworks run before it is shown.
        AlertDialog dialog = waitFor(ShadowAlertDialog::getLatestAlertDialog);
        assertNotNull(dialog);
        assertEquals(activity.getString(R.string.NotDetectBarCode), shadowOf(dialog).getMessage().toString());
        ImageView shown = activity.findViewById(R.id.viewCode);
        // The shown image is 520 wide, the size after the second rework, not the 480 of the first.
        assertEquals(520, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
        // With no code found, no add screen is started.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void unreadableFileEndsInNotDetectedAndTheEarlierImageIsNotScanned() throws Exception {
        ScanFileActivity activity = pickAndScan(picture("qr.png", new QRCodeWriter().encode(EVENT, BarcodeFormat.QR_CODE, 240, 240)));
        // The first pick is scanned to the end, so the screen holds a decoded image from before.
        assertNotNull(nextStarted(activity));

        // Edit opens the picker again, and pick then reads its intent.
        activity.findViewById(R.id.buttonEdit).performClick();
        // A picked document that cannot be opened: each load fails.
        pick(activity, new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.png"));
        AlertDialog dialog = waitFor(ShadowAlertDialog::getLatestAlertDialog);
        assertEquals(activity.getString(R.string.NotDetectBarCode), shadowOf(dialog).getMessage().toString());

        // Pressing Scan again must not decode the QR image still held from the first pick.
        activity.findViewById(R.id.buttonScan).performClick();
        // Polls for a different dialog only as a bounded delay; the result is ignored, so this
        // line cannot fail the test.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog ? activity : null);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
