/*
 * Runs the camera scan screen under Robolectric, where the camera's picture is taken from the file
 * named in the camera.picture system property. pointCameraAtCode sets that property and tearDown
 * clears it after each test. The first test walks through zoom, stop, play and detection in order,
 * with an accelerometer added so the screen registers one listener that it must drop on destroy.
 * The second test turns on auto save, so a detection stores the code with its image and opens the
 * list instead of the add screen.
 */
package ru.ixbeza.module_scanqr.Scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.ixbeza.module_scanqr.Scan.ScanFileActivityTest.nextStarted;
import static ru.ixbeza.module_scanqr.Scan.ScanFileActivityTest.picture;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.oned.EAN13Writer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;

import java.util.List;

import ru.ixbeza.lib.Sound.Sound;
import ru.ixbeza.module_scanqr.BarCode.BarCode;
import ru.ixbeza.module_scanqr.BarCode.BarCodeActivity;
import ru.ixbeza.module_scanqr.BarCode.BarCodesActivity;
import ru.ixbeza.module_scanqr.Const;
import ru.ixbeza.module_scanqr.R;
import ru.ixbeza.module_scanqr.SQLite.DB;
import ru.ixbeza.module_scanqr.Settings.Settings;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    /**
     * EAN13Writer accepts a 13-digit value only with a correct check digit; the same value is
     * expected back from detection.
     */
    private static final String EAN = "4006381333931";

    /** Points the camera at a picture of the EAN-13 code. */
    private static void pointCameraAtCode() throws Exception {
        // The PNG is written to the cache folder by ScanFileActivityTest.picture, and only its
        // path goes into the property.
        System.setProperty("camera.picture", picture("ean.png", new EAN13Writer().encode(EAN, BarcodeFormat.EAN_13, 300, 150)).getPath());
    }

    /**
     * Reads a private field by reflection. It is used twice in a row, to reach the activity's
     * Sound and then that Sound's SoundPool, so the shadow can report which sounds were played.
     */
    private static Object field(Class<?> _Class, Object _Object, String _Name) throws Exception {
        Field field = _Class.getDeclaredField(_Name);
        field.setAccessible(true);
        return field.get(_Object);
    }

    @After
    public void tearDown() {
        // Clearing the property keeps a code picture from carrying over into the next test, where
        // the camera would otherwise see it from the start.
        System.clearProperty("camera.picture");
    }

    @Test
    public void zoomStopPlayAndDetectionOpensAddMode() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // With an accelerometer present, the screen registers one listener; the count is checked
        // after setup and again after destroy.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class).setup();
        CameraActivity activity = controller.get();
        // Idling runs the work posted during setup before the listener count is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(sensors).getListeners().size());
        // The device finishes loading the snapshot sound (the sound setting is on by default).
        ShadowSoundPool sounds = shadowOf((SoundPool) field(Sound.class, field(CameraActivity.class, activity, "mSound"), "mSoundPool"));
        // The shadow pool reports the snapshot sound as loaded, as a device does once loading
        // ends.
        sounds.notifyResourceLoaded(R.raw.sound_m_001_001_snapshot, true);

        TextView zoom = activity.findViewById(R.id.currentZoom);
        // The zoom label shows the ratio followed by a suffix character; at start the ratio is
        // 1.0.
        assertEquals("1.0\u0425", zoom.getText().toString());
        // min 1, max 8: progress 25 gives 1 + 1.8, progress 75 gives 1 + 5.3
        ((SeekBar) activity.findViewById(R.id.seekBarZoom)).setProgress(25);
        assertEquals("2.8\u0425", zoom.getText().toString());
        ((SeekBar) activity.findViewById(R.id.seekBarZoom)).setProgress(75);
        assertEquals("6.3\u0425", zoom.getText().toString());

        activity.findViewById(R.id.stopView).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.playView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.stopView).getVisibility());
        // Unbound: the code now in view reaches no analyzer.
        pointCameraAtCode();
        // The sleep gives any analysis time to run before the looper is idled; no started activity
        // afterwards shows that the stopped camera ignored the code.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // Play binds the camera again, and the picture already in view is then detected with no
        // further setup.
        activity.findViewById(R.id.playView).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.stopView).getVisibility());
        // nextStarted polls because the detection result arrives after the click has returned.
        Intent open = nextStarted(activity);
        assertEquals(BarCodeActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(Const.MODE_BARCODE_ACTIVITY_ADD, open.getIntExtra(Const.PARAMETER_ACTIVITY_MODE, 0));
        BarCode code = (BarCode) open.getSerializableExtra(Const.PARAMETER_ACTIVITY_BARCODE);
        assertEquals(BarCode.TypeBarCode.EAN_13, code.getType());
        assertEquals(EAN, code.getValue());
        // A detection stops the camera and plays the snapshot sound.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.playView).getVisibility());
        assertTrue(sounds.wasResourcePlayed(R.raw.sound_m_001_001_snapshot));

        // Closing the screen stops the accelerometer readings.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void autoSaveStoresCodeWithImageAndOpensList() throws Exception {
        // Auto save is written to settings before the screen is built, so the detection during
        // setup already sees it.
        Settings.setBoolean(RuntimeEnvironment.getApplication(), Const.SETTINGS_AUTO_SAVE, true);
        pointCameraAtCode();
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();

        // With auto save on, the next screen is the list rather than the add screen.
        assertEquals(BarCodesActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        List<BarCode> codes = new DB(activity).selectBarCodes();
        assertEquals(1, codes.size());
        assertEquals(BarCode.TypeBarCode.EAN_13, codes.get(0).getType());
        assertEquals(EAN, codes.get(0).getValue());
        // The stored code keeps the image it was detected in.
        assertNotNull(codes.get(0).getBitmap());
    }
}
