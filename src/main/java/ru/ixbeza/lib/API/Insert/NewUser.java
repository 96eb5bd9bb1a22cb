package ru.ixbeza.lib.API.Insert;

import android.content.Context;

import java.util.Map;

import org.json.JSONObject;

import ru.ixbeza.lib.API.POST;
import ru.ixbeza.lib.Lib;

/**
 * Registers the device with the API server, which assigns the user id (the same id again for a
 * device id it already knows) and answers it in the field "id_user".
 */
public class NewUser implements POST.Callback {
    private Context mContext;
    private Callback mCallback;

    public interface Callback {
        /**
         * _IDUser is 0 when the request failed or the answer held no id.
         */
        void onFinish(int _IDUser);
    }

    /**
     * A null callback means the result is dropped.
     */
    public NewUser(final Context _Context, final Callback _Callback) {
        mContext = _Context;
        mCallback = _Callback;
    }

    private Context getContext() {
        return mContext;
    }

    private Callback getCallback() {
        return mCallback;
    }

    @Override
    public void onFinish(final boolean _isOK, final Map<String, JSONObject> _Result) {
        if (_isOK) {
            getIDUser(_Result);
        } else {
            retZero();
        }
    }

    /**
     * A null argument is sent as an empty value.
     */
    public void start(String _DeviceID, String _CountryName, String _DeviceInfo) {
        if (getContext() == null) { retZero(); return; }

        String formBody = "id_device=" + POST.encode(_DeviceID)
                + "&country=" + POST.encode(_CountryName)
                + "&device_info=" + POST.encode(_DeviceInfo);

        POST post = new POST("https://api.vendor.example/mapps/users/new_user.php", formBody, this);
        post.execute();
    }

    private void getIDUser(final Map<String, JSONObject> _Source) {
        if (_Source == null) { retZero(); return; }

        JSONObject object = _Source.get("id_user");
        if (object == null) { retZero(); return; }

        Integer idUser = Lib.getIntegerValueFromJSON(object, "id_user");
        if (idUser == null) { retZero(); return; }

        if (getCallback() != null) getCallback().onFinish(idUser);
    }

    private void retZero() {
        if (getCallback() != null) getCallback().onFinish(0);
    }
}
