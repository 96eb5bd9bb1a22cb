package ru.ixbeza.lib.API;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sends a form body by HTTP POST off the main thread and hands the JSON answer to Callback on the
 * main thread. Each field of the answer object is mapped to the object that holds it, so a caller
 * looks up the object by the field it wants and reads that field from it.
 */
public class POST extends AsyncTask<Void, Void, Boolean> {
    /**
     * System property with a base address such as http://127.0.0.1:8080. When set, it replaces the
     * scheme and host of the URL and the path is kept; when not set, the URL is called as written.
     */
    private static final String PROPERTY_BASE_URL = "api.base.url";

    private static final int TIMEOUT = 15000;

    private String mURL;
    private String mFormBody;
    private Callback mCallback;

    private Map<String, JSONObject> mResult = new HashMap<>();

    public interface Callback {
        /**
         * _isOK is false when the request failed or the answer was not a JSON object.
         */
        void onFinish(boolean _isOK, Map<String, JSONObject> _Result);
    }

    /**
     * _FormBody is sent as application/x-www-form-urlencoded, as it is given, so its values must
     * already be encoded. A null callback means the answer is dropped.
     */
    public POST(final String _URL, final String _FormBody, final Callback _Callback) {
        mURL = _URL;
        mFormBody = _FormBody;
        mCallback = _Callback;
    }

    private String getURL() {
        return mURL;
    }

    private String getFormBody() {
        return mFormBody;
    }

    private Callback getCallback() {
        return mCallback;
    }

    /**
     * Encodes one form value as UTF-8. A null value gives an empty one.
     */
    public static String encode(String _Value) {
        if (_Value == null) return "";
        try {
            return URLEncoder.encode(_Value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private URL getAddress() throws Exception {
        URL url = new URL(getURL());

        String baseURL = System.getProperty(PROPERTY_BASE_URL);
        if (baseURL == null || baseURL.isEmpty()) return url;

        // getFile() is the path together with the query.
        return new URL(baseURL + url.getFile());
    }

    @Override
    protected Boolean doInBackground(Void... _Params) {
        HttpURLConnection connection = null;

        try {
            connection = (HttpURLConnection) getAddress().openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");

            OutputStream output = connection.getOutputStream();
            if (getFormBody() != null) output.write(getFormBody().getBytes("UTF-8"));
            output.close();

            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return false;

            InputStream input = connection.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int length;
            while ((length = input.read(buffer)) != -1) {
                answer.write(buffer, 0, length);
            }
            input.close();

            JSONObject object = new JSONObject(answer.toString("UTF-8"));

            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                mResult.put(keys.next(), object);
            }
        } catch (Exception e) {
            return false;
        } finally {
            if (connection != null) connection.disconnect();
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean _isOK) {
        if (getCallback() != null) getCallback().onFinish(_isOK, mResult);
    }
}
