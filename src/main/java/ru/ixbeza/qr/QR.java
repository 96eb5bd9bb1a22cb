/*
 * Creates a HandlerError from the application context when the app process starts.
 */
package ru.ixbeza.qr;

import android.app.Application;

import ru.ixbeza.lib.Error.HandlerError;

public class QR extends Application {

    @Override
    public void onCreate() {

        super.onCreate();
        new HandlerError(getApplicationContext());
    }

}
