/*
 * Runs the app info screen against a local stub API server that is started before each test and
 * stopped after it, clearing the api.base.url property afterwards. start builds the screen in
 * start mode and drains background tasks, so the fetched info is shown before any check. The first
 * test checks that the values are cached in Settings and are still shown once the server is down.
 * The second test feeds GetInfoModule an answer with each field in a separate object and checks
 * what its callback receives.
 */
package ru.ixbeza.qr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.ixbeza.lib.API.Select.GetInfoModule;
import ru.ixbeza.lib.LibTest;
import ru.ixbeza.module_scanqr.Settings.Settings;
import ru.ixbeza.stub.api.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class InfoAppActivityTest {
    private ApiServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = LibTest.startServer();
    }

    @After
    public void tearDown() {
        mServer.stop();
        // Clears the base url property after the server stops, so no later test reads it.
        System.clearProperty("api.base.url");
    }

    private static InfoAppActivity start() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InfoAppActivity.class)
                .putExtra(Const.PARAMETER_ACTIVITY_MODE_INFO_APP, Const.MODE_INFO_APP_ACTIVITY_START);
        InfoAppActivity activity = Robolectric.buildActivity(InfoAppActivity.class, intent).setup().get();
        // Draining the tasks lets the info request finish and its callback fill the views before
        // start returns.
        LibTest.drainTasks();
        return activity;
    }

    private static String text(View _View) {
        return ((TextView) _View).getText().toString();
    }

    private static void assertInfoShown(InfoAppActivity _Activity) {
        assertEquals("https://qr.example.com/en", text(_Activity.findViewById(R.id.textviewSite)));
        assertEquals("support@qr.example.com", text(_Activity.findViewById(R.id.textviewEmailSupport)));
        assertEquals("https://qr.example.com/privacy-policy", text(_Activity.findViewById(R.id.textviewPrivacyPolicy)));
        assertEquals("https://qr.example.com/license-agreement", text(_Activity.findViewById(R.id.textviewLicenseAgreement)));
    }

    @Test
    public void showsAndCachesModuleInfoAndComponents() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        InfoAppActivity activity = start();

        assertInfoShown(activity);
        // The fetched values are also saved to Settings under these keys, which lets a later start
        // show them without the server.
        assertEquals("https://qr.example.com/en", Settings.getString(app, "Settings-URL_SITE"));
        assertEquals("support@qr.example.com", Settings.getString(app, "SETTINGS_EMAIL_SUPPORT"));

        // The components list starts hidden; show and hide switch it and the icons.
        ViewGroup container = activity.findViewById(R.id.containerComponents);
        assertEquals(View.GONE, container.getVisibility());
        activity.findViewById(R.id.iconShowComponents).performClick();
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.iconShowComponents).getVisibility());
        // Idling lets the components list lay out, so findViewByPosition below returns a row.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // The list is taken to be the container's last child.
        RecyclerView list = (RecyclerView) container.getChildAt(container.getChildCount() - 1);
        assertEquals(3, list.getAdapter().getItemCount());
        // Position 1 is the second of the three components.
        View row = list.getLayoutManager().findViewByPosition(1);
        assertEquals("MLKIT-BARCODE", text(row.findViewById(R.id.codeComponent)));
        assertEquals("ML Kit: barcode scanning", text(row.findViewById(R.id.nameComponent)));

        activity.findViewById(R.id.iconHideComponents).performClick();
        assertEquals(View.GONE, container.getVisibility());

        // Next returns 8.
        activity.findViewById(R.id.buttonOrder).performClick();
        assertEquals(Const.RETURN_FROM_INFO_APP_ACTIVITY, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());

        // With the server down the cached values stay.
        mServer.stop();
        // A new screen is started while the request fails, so assertInfoShown can pass only from
        // the Settings cache.
        assertInfoShown(start());
    }

    @Test
    public void infoAnswerWithoutOneFieldIsReportedOnce() throws Exception {
        List<List<String>> calls = new ArrayList<>();
        // The listener records the four values of each callback in the order the lambda receives
        // them.
        GetInfoModule info = new GetInfoModule(RuntimeEnvironment.getApplication(),
                (_Site, _la, _pp, _Support) -> calls.add(Arrays.asList(_Site, _la, _pp, _Support)));
        Map<String, JSONObject> answer = new HashMap<>();
        // Each field sits alone in its own JSONObject under its key, so no single object holds all
        // four.
        for (String key : new String[]{"site_en", "la", "pp", "support"}) answer.put(key, new JSONObject().put(key, "x"));
        // onFinish is called directly with success set to true, without any network call.
        info.onFinish(true, answer);
        // A single call with four nulls shows that such an answer is reported once, with no
        // partial values, rather than once per field.
        assertEquals(Collections.singletonList(Arrays.asList(null, null, null, null)), calls);
    }
}
