/*
 * Robolectric test of StartActivity's start-up flow against a stub API server with storage
 * mounted. The first start shows the info screen, then the permission checklist, then registers
 * the device and opens MainActivity. Registration is checked against the server's user map, the
 * user id in SQLite and an encoded backup file. A second start signs in with the stored id,
 * without registering again.
 */
package ru.ixbeza.qr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.ixbeza.lib.Lib;
import ru.ixbeza.lib.LibTest;
import ru.ixbeza.lib.Permissions.PermissionsGrantActivity;
import ru.ixbeza.lib.SQLite.DBSQLite;
import ru.ixbeza.module_scanqr.Settings.Settings;
import ru.ixbeza.stub.api.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    private ApiServer mServer;

    /**
     * Each test gets a fresh server and mounted storage; tearDown stops the server and clears
     * api.base.url.
     */
    @Before
    public void setUp() throws Exception {
        mServer = LibTest.startServer();
        LibTest.mountStorage();
    }

    @After
    public void tearDown() {
        mServer.stop();
        System.clearProperty("api.base.url");
    }

    /**
     * Opens a new DBSQLite handle on each call, so every poll in waitFor reads the current stored
     * id.
     */
    private static int idInSQLite(Application _App) {
        return new DBSQLite(_App, "ru.ixbeza.qr", 1, null).getIDUser();
    }

    @Test
    public void firstStartShowsInfoThenRegistersAndSecondStartSignsIn() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        StartActivity first = Robolectric.buildActivity(StartActivity.class).setup().get();

        // First start: the info screen in start mode, turned off for later starts.
        Intent info = shadowOf(first).getNextStartedActivityForResult().intent;
        assertEquals(InfoAppActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(Const.MODE_INFO_APP_ACTIVITY_START, info.getIntExtra(Const.PARAMETER_ACTIVITY_MODE_INFO_APP, 0));
        assertFalse(Settings.getBoolean(app, "Settings-OPEN_INFO_APP_WHEN_START_APP"));

        // Next (8) without the camera permission opens the checklist.
        shadowOf(first).receiveResult(info, 8, null);
        Intent grant = shadowOf(first).getNextStartedActivityForResult().intent;
        assertEquals(PermissionsGrantActivity.class.getName(), grant.getComponent().getClassName());

        // All granted (10009): the device is registered and MainActivity opens.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(first).receiveResult(grant, 10009, null);
        assertEquals(MainActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        final File backup = new File(Lib.getPathIDUser(app, true), "backupid.txt");
        // Both the backup file and the SQLite id must be written before the checks, so the test
        // polls until each has appeared.
        LibTest.waitFor(() -> backup.length() > 0 && idInSQLite(app) > 0);
        // The server keys registered users by device ID, and the id it assigned must match both
        // local copies.
        int idUser = mServer.getUsers().get(Lib.getDeviceID(app));
        assertEquals(idUser, idInSQLite(app));
        assertEquals(String.valueOf(idUser), Lib.decStringMD5(LibTest.read(backup)));

        // Second start: signs in from the stored id, so it finishes behind MainActivity.
        StartActivity second = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
        assertTrue(second.isFinishing());
        // One user in the server's map proves the second start signed in rather than registering a
        // second time.
        assertEquals(1, mServer.getUsers().size());
    }
}
