/*
 * Checks the crash-report path from start to finish. An uncaught exception on a worker thread
 * leaves a report file in the errors directory. ErrorToDB leaves those files in place while no
 * server answers. Once a server runs, every file is posted with user id, device id and text, and
 * then deleted. The steps share the directory, the mounted storage and the "api.base.url"
 * property, so they must run in this order.
 */
package ru.ixbeza.lib.Error;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.ixbeza.lib.Lib;
import ru.ixbeza.lib.LibTest;
import ru.ixbeza.stub.api.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class HandlerErrorTest {

    @After
    public void tearDown() {
        // startServer sets this property, so clearing it keeps one test's server address from
        // reaching the next test.
        System.clearProperty("api.base.url");
    }

    @Test
    public void uncaughtExceptionIsSavedThenSentAndRemoved() throws Exception {
        final Context app = RuntimeEnvironment.getApplication();
        LibTest.mountStorage();
        final File dir = new File(Lib.getPathErrors(app, true));

        // The Application QR installed HandlerError: a crash on any thread is written to a file.
        Thread thread = new Thread(() -> { throw new IllegalStateException("crash for the report"); });
        thread.start();
        // join returns only after the thread has died, so its uncaught-exception handler has
        // already written the file before the directory is listed.
        thread.join();
        File[] files = dir.listFiles();
        assertTrue(files.length > 0);
        String report = LibTest.read(files[0]);
        assertTrue(report.contains("Version: 1.0.2"));
        assertTrue(report.contains("IllegalStateException: crash for the report"));

        // Server down: nothing is sent, the files stay.
        ApiServer server = LibTest.startServer();
        // Starting a server and stopping it at once leaves the property pointing at an address
        // where nothing listens, so every send fails.
        server.stop();
        new ErrorToDB(7, app).saveAllFilesErrorToDB();
        // Waits for the queued background work, so the file count is checked after the failed send
        // rather than before it.
        LibTest.drainTasks();
        assertEquals(files.length, dir.listFiles().length);

        // Server up: each file is sent and removed.
        server = LibTest.startServer();
        new ErrorToDB(7, app).saveAllFilesErrorToDB();
        LibTest.waitFor(() -> dir.listFiles().length == 0);
        // One posted error per report file found earlier, so no file was sent twice or skipped.
        assertEquals(files.length, server.getErrors().size());
        Map<String, String> error = server.getErrors().get(0);
        assertEquals("7", error.get("id_user"));
        assertEquals(Lib.getDeviceID(app), error.get("id_device"));
        assertTrue(error.get("text").contains("crash for the report"));
        server.stop();
    }
}
