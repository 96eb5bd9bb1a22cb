package ru.ixbeza.lib.Error;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;

import ru.ixbeza.lib.Lib;

/**
 * Installs itself as the default handler of uncaught exceptions. Each exception is written to a
 * new file under Lib.getPathErrors, which ErrorToDB sends later, and is then handed on to the
 * handler that was there before.
 */
public class HandlerError implements Thread.UncaughtExceptionHandler {
    private Context mContext;
    private Thread.UncaughtExceptionHandler mPreviousHandler;

    private Context getContext() {
        return mContext;
    }

    private Thread.UncaughtExceptionHandler getPreviousHandler() {
        return mPreviousHandler;
    }

    public HandlerError(Context _Context) {
        mContext = _Context;
        mPreviousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread _Thread, Throwable _Throwable) {
        saveToFile(_Throwable);

        if (getPreviousHandler() != null) getPreviousHandler().uncaughtException(_Thread, _Throwable);
    }

    /**
     * Writes nothing when the context is missing or external storage is not mounted. A failure
     * while writing is dropped, so the previous handler always runs.
     */
    private void saveToFile(Throwable _Throwable) {
        if (getContext() == null) return;
        if (!"mounted".equals(Environment.getExternalStorageState())) return;

        FileWriter writer = null;
        try {
            File dir = new File(Lib.getPathErrors(getContext(), true));
            if (!dir.isDirectory()) dir.mkdirs();

            StringWriter stackTrace = new StringWriter();
            _Throwable.printStackTrace(new PrintWriter(stackTrace));

            String text = "Version: " + Lib.getVersionName(getContext())
                    + "\nAndroid: " + Build.VERSION.RELEASE + " SDK: " + Build.VERSION.SDK_INT
                    + "\n" + Lib.getDeviceInfo()
                    + "\n" + stackTrace.toString();

            // The time and a random part keep the name new even for two errors in one millisecond.
            File file = new File(dir, "error_" + System.currentTimeMillis() + "_" + Lib.randomString6() + ".txt");

            writer = new FileWriter(file);
            writer.write(text);
        } catch (Exception ignored) {
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception ignored) { }
            }
        }
    }
}
