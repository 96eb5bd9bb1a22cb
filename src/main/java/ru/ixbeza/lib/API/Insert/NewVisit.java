package ru.ixbeza.lib.API.Insert;

import android.content.Context;

import java.util.Map;

import org.json.JSONObject;

import ru.ixbeza.lib.API.POST;

/**
 * Records one visit of a registered user with the API server.
 */
public class NewVisit implements POST.Callback {
    private Context mContext;
    private Callback mCallback;

    public interface Callback {
        void onFinish(boolean _isOK);
    }

    /**
     * A null callback means the result is dropped.
     */
    public NewVisit(final Context _Context, final Callback _Callback) {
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

    /**
     * _Value is sent as it is given; MainActivity sends -1.
     */
    public void start(int _IDUser, String _AndroidRelease, String _VersionApp, int _Value) {
        if (getContext() == null) { onFinish(false, null); return; }

        String formBody = "id_user=" + _IDUser
                + "&android_release=" + POST.encode(_AndroidRelease)
                + "&version_app=" + POST.encode(_VersionApp)
                + "&value=" + _Value;

        POST post = new POST("https://api.vendor.example/mapps/visits/new_visit.php", formBody, this);
        post.execute();
    }
}
