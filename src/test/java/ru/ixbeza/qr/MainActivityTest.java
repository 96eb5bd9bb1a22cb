/*
 * Robolectric tests for MainActivity on three paths: a radio choice sets the execute button's
 * caption and the screen it opens; a barcode stored to open at app start is opened on launch in
 * change mode, and a visit with the stored user id reaches the stub API server; and the drawer
 * shows the version, with each menu item opening its screen. Each test builds its own activity
 * through setup(), and next consumes one launch per call, so the checks must follow the launch
 * order.
 */
package ru.ixbeza.qr;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import ru.ixbeza.lib.LibTest;
import ru.ixbeza.lib.SQLite.DBSQLite;
import ru.ixbeza.module_scanqr.BarCode.BarCode;
import ru.ixbeza.module_scanqr.BarCode.BarCodeActivity;
import ru.ixbeza.module_scanqr.BarCode.BarCodesActivity;
import ru.ixbeza.module_scanqr.SQLite.DB;
import ru.ixbeza.module_scanqr.Scan.CameraActivity;
import ru.ixbeza.module_scanqr.Scan.ScanFileActivity;
import ru.ixbeza.qr.Settings.SettingsActivity;
import ru.ixbeza.stub.api.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final int MODE_ADD = ru.ixbeza.module_scanqr.Const.MODE_BARCODE_ACTIVITY_ADD;

    /**
     * Pops the oldest activity started for result from the shadow's queue, so two calls never see
     * the same launch; when nothing was started that way it yields null, and the caller then fails
     * with a NullPointerException.
     */
    private static ShadowActivity.IntentForResult next(MainActivity _Activity) {
        return shadowOf(_Activity).getNextStartedActivityForResult();
    }

    @Test
    public void pickedItemSetsButtonTextAndButtonOpensItsScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Button execute = activity.findViewById(R.id.buttonExecute);

        activity.findViewById(R.id.radioButtonCreateQR).performClick();
        assertEquals("Generate", execute.getText().toString());
        execute.performClick();
        ShadowActivity.IntentForResult started = next(activity);
        assertEquals(BarCodeActivity.class.getName(), started.intent.getComponent().getClassName());
        // getIntExtra falls back to 0, so a launch without the mode extra fails here unless
        // MODE_ADD itself is 0.
        assertEquals(MODE_ADD, started.intent.getIntExtra(ru.ixbeza.module_scanqr.Const.PARAMETER_ACTIVITY_MODE, 0));

        activity.findViewById(R.id.radioButtonImage).performClick();
        assertEquals("Scan", execute.getText().toString());
        execute.performClick();
        assertEquals(ScanFileActivity.class.getName(), next(activity).intent.getComponent().getClassName());

        activity.findViewById(R.id.radioButtonCamera).performClick();
        assertEquals("Scan", execute.getText().toString());
        execute.performClick();
        assertEquals(CameraActivity.class.getName(), next(activity).intent.getComponent().getClassName());
    }

    @Test
    public void startCodeOpensInChangeModeVisitIsRecordedAndResult6OpensList() throws Exception {
        // The finally stops the server and clears the api.base.url property even when an assertion
        // fails, so later tests start without them.
        ApiServer server = LibTest.startServer();
        try {
            // User id 5 goes into the app's own database (name ru.ixbeza.qr, version 1), and the
            // handle is closed before the activity starts; the visit check below expects the
            // string "5".
            DBSQLite user = new DBSQLite(RuntimeEnvironment.getApplication(), "ru.ixbeza.qr", 1, null);
            user.updateIDUser(5);
            user.closeDB();
            // The stored code's id comes from the inserted copy and later identifies it in the
            // launch extra.
            BarCode code = new BarCode(BarCode.TypeBarCode.CODE_128);
            code.setValue("START");
            code.setOpenWhenAppStart(true);
            DB db = new DB(RuntimeEnvironment.getApplication());
            int id = db.insertBarCode(code).getID();
            db.close();

            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // peek leaves the entry queued for next() below; the wait covers a launch that arrives
            // after setup() returns.
            LibTest.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
            Intent started = next(activity).intent;
            assertEquals(BarCodeActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(ru.ixbeza.module_scanqr.Const.MODE_BARCODE_ACTIVITY_CHANGE,
                    started.getIntExtra(ru.ixbeza.module_scanqr.Const.PARAMETER_ACTIVITY_MODE, 0));
            // The barcode arrives as a Serializable extra, so it is matched by ID, not by
            // identity.
            BarCode opened = (BarCode) started.getSerializableExtra(ru.ixbeza.module_scanqr.Const.PARAMETER_ACTIVITY_BARCODE);
            assertEquals(Integer.valueOf(id), opened.getID());
            LibTest.waitFor(() -> server.getVisits().size() == 1);
            assertEquals("5", server.getVisits().get(0).get("id_user"));

            // Result code 6 from the barcode screen must lead on to the barcode list.
            shadowOf(activity).receiveResult(started, 6, null);
            assertEquals(BarCodesActivity.class.getName(), next(activity).intent.getComponent().getClassName());
        } finally {
            server.stop();
            System.clearProperty("api.base.url");
        }
    }

    @Test
    public void drawerShowsVersionAndEachItemOpensItsScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView navigation = activity.findViewById(R.id.nav_view);
        TextView version = navigation.getHeaderView(0).findViewById(R.id.Version);
        assertEquals("Version 1.0.2", version.getText().toString());

        // items and screens are paired by index, and each launch is popped before the next item is
        // tried, so a missing launch fails at that item.
        int[] items = {R.id.nav_Scan, R.id.nav_List, R.id.nav_CreateCode, R.id.nav_Settings, R.id.nav_InfoApp};
        Class<?>[] screens = {CameraActivity.class, BarCodesActivity.class, BarCodeActivity.class,
                SettingsActivity.class, InfoAppActivity.class};
        Menu menu = navigation.getMenu();
        for (int i = 0; i < items.length; i++) {
            menu.performIdentifierAction(items[i], 0);
            Intent intent = next(activity).intent;
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
        }
    }
}
