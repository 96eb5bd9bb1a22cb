package ru.ixbeza.lib.Error;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import ru.ixbeza.lib.API.Insert.NewError;
import ru.ixbeza.lib.Lib;

/**
 * Sends the error files HandlerError wrote, one NewError request per file, and deletes each file
 * once the server took it. A file that could not be sent stays for the next call.
 */
public class ErrorToDB {
    private int mIDUser;
    private Context mContext;

    private int getIDUser() {
        return mIDUser;
    }

    private Context getContext() {
        return mContext;
    }

    public ErrorToDB(int _IDUser, Context _Context) {
        mIDUser = _IDUser;
        mContext = _Context;
    }

    public void saveAllFilesErrorToDB() {
        if (getContext() == null) return;

        File[] files = new File(Lib.getPathErrors(getContext(), true)).listFiles();
        if (files == null) return;

        for (final File file : files) {
            if (!file.isFile()) continue;

            String text = readFile(file);
            if (text == null) continue;

            NewError newError = new NewError(getContext(), new NewError.Callback() {
                @Override
                public void onFinish(boolean _isOK) {
                    if (_isOK) file.delete();
                }
            });
            newError.start(getIDUser(), Lib.getDeviceID(getContext()), text);
        }
    }

    /**
     * Returns null when the file cannot be read.
     */
    private static String readFile(File _File) {
        try (InputStream input = new FileInputStream(_File)) {
            byte[] bytes = new byte[(int) _File.length()];
            int offset = 0;
            int length;
            while (offset < bytes.length && (length = input.read(bytes, offset, bytes.length - offset)) != -1) {
                offset += length;
            }
            return new String(bytes, 0, offset, "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }
}
