package ru.ixbeza.qr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import ru.ixbeza.stub.api.ApiServer;

/**
 * The app's start (README: mvn -B -Pstart test). Runs the app as Android starts it, under
 * Robolectric: the Application QR, then the launcher StartActivity, with the API server replacement
 * running on this machine and the setting api.base.url pointing the app at it. It plays the host's
 * part and no more: each activity the app asks for is started with its intent, until a screen waits
 * for the user; that screen is printed with its visible texts and saved as a PNG (drawn in
 * Robolectric's native graphics, which the pom chooses where its library exists).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The device has its shared storage mounted, as phones do.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ApiServer server = ApiServer.start(0);
        System.setProperty("api.base.url", server.getBaseURL());
        try {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            ArrayList<Activity> screens = new ArrayList<>();
            screens.add(start(StartActivity.class, launcher));
            while (true) {
                Activity top = screens.get(screens.size() - 1);
                Intent next = shadowOf(top).getNextStartedActivity();
                if (next == null) {
                    break;
                }
                if (next.getComponent() == null) {
                    System.out.println("The app asked the system for: " + next);
                    continue;
                }
                Class<?> target = Class.forName(next.getComponent().getClassName());
                screens.add(start(target.asSubclass(Activity.class), next));
            }
            show(screens.get(screens.size() - 1));
        } finally {
            server.stop();
        }
    }

    private static Activity start(Class<? extends Activity> _Class, Intent _Intent) throws InterruptedException {
        Intent intent = new Intent(_Intent).setClass(org.robolectric.RuntimeEnvironment.getApplication(), _Class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(_Class, intent).setup();
        settle();
        return controller.get();
    }

    /** Lets the app's background work and its answers from the server come in. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static void show(Activity _Activity) throws Exception {
        View root = _Activity.getWindow().getDecorView();
        System.out.println("Screen waiting for the user: " + _Activity.getClass().getName());
        printTexts(root);

        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(System.getProperty("start.screenshot", "target/start-screen.png"));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the screen: " + file.getAbsolutePath());
    }

    private static void printTexts(View _View) {
        if (!_View.isShown()) {
            return;
        }
        if (_View instanceof TextView && ((TextView) _View).getText().length() > 0) {
            System.out.println("  " + ((TextView) _View).getText());
        }
        if (_View instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) _View;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
