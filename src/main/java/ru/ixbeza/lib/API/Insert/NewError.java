package ru.ixbeza.lib.API.Insert;

import android.content.Context;

import java.util.Map;

import org.json.JSONObject;

import ru.ixbeza.lib.API.POST;

/**
 * Sends one error report to the API server. User id 0 is used when no user is known yet.
 */
public class NewError implements POST.Callback {
    private Context mContext;
    private Callback mCallback;

    public interface Callback {
        /**
         * _isOK is true only when the server took the report.
         */
        void onFinish(boolean _isOK);
    }

    /**
     * A null callback means the result is dropped.
     */
    public NewError(final Context _Context, final Callback _Callback) {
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
        if (getCallback() != null) getCallback().onFinish(_isOK);
    }

    public void start(int _IDUser, String _DeviceID, String _Text) {
        if (getContext() == null) { onFinish(false, null); return; }

        String formBody = "id_user=" + _IDUser
                + "&id_device=" + POST.encode(_DeviceID)
                + "&text=" + POST.encode(_Text);

        POST post = new POST("https://api.vendor.example/mapps/errors/new_error.php", formBody, this);
        post.execute();
    }
}
