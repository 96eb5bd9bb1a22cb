/*
 * Fetches the component list of one module from a remote endpoint and hands it back through a
 * callback. start posts the module code with this object as the POST callback, so the answer
 * arrives in onFinish. On success getComponents walks the "components" array and builds one
 * Component per entry, picking the name field that matches the app language resource. Any
 * structural failure, or a failed request, reports null instead of a list. The list in mComponents
 * is rebuilt on every successful parse.
 */
package ru.ixbeza.lib.API.Select;

import android.content.Context;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.ixbeza.lib.API.POST;
import ru.ixbeza.lib.Component.Component;
import ru.ixbeza.lib.Lib;
import ru.ixbeza.lib.R;

public class GetComponents implements POST.Callback {
    private Context mContext;
    private Callback mCallback;

    /**
     * Holds the result of the latest parse. It is replaced by a fresh list before each parse, and
     * the callback receives this same instance.
     */
    private ArrayList<Component> mComponents = new ArrayList<>();

    /**
     * Receives null when the request failed or the response shape was unusable. An empty list
     * means the response parsed but no entry had both a code and a name.
     */
    public interface Callback {
        void onFinish(ArrayList<Component> _Components);
    }

    public GetComponents(final Context _Context, final Callback _Callback) {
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
            getComponents(_Result);
        } else {
            if (getCallback() != null) getCallback().onFinish(null);
        }
    }

    public void start(String _CodeModule) {
        // The module code is sent as the only form field, idmodule.
        POST post = new POST("https://api.vendor.example/mapps/components/get_components.php", "idmodule=" + _CodeModule, this);
        post.execute();
    }

    private void getComponents(final Map<String, JSONObject> _Source) {
        if (_Source == null) { retNull(); return; }
        if (getContext() == null) { retNull(); return; }

        String codeLanguage = getContext().getResources().getString(R.string.CodeLanguage);
        if (codeLanguage == null) { retNull(); return; }

        JSONObject object;
        JSONArray array = null;

        // The map entry "components" is itself an object whose own "components" key holds the
        // array.
        object = _Source.get("components");
        if (object == null) { retNull(); return; }

        try {
            array = object.getJSONArray("components");
        } catch (Exception e) {
            retNull();
            return;
        }
        if (array == null) { retNull(); return; }

        String code = null;
        String name = null;
        Component component;

        // Resetting the list keeps a reused instance from adding a second response on top of the
        // first.
        mComponents = new ArrayList<>();

        for (int index = 0; index < array.length(); index++) {
            JSONObject objectComponent = null;
            try {
                // An element that is not a JSONObject makes the cast throw, which aborts the whole
                // parse with null and drops the entries already collected.
                objectComponent = (JSONObject) array.get(index);
            } catch (Exception e) {
                retNull();
                return;
            }
            if (objectComponent != null) {
                code = null;
                name = null;

                try {
                    code = Lib.getStringValueFromJSON(objectComponent, "code");
                    // String.matches needs the whole string to match, so only exactly "ru" or "en"
                    // choose a name field. Any other value, for example "de", leaves name null for
                    // every entry, and the callback gets an empty list.
                    if (codeLanguage.matches("ru")) {
                        name = Lib.getStringValueFromJSON(objectComponent, "name_ru");
                    } else if (codeLanguage.matches("en")) {
                        name = Lib.getStringValueFromJSON(objectComponent, "name_en");
                    }
                } catch (Exception e) {
                    retNull();
                    return;
                }

                // Entries missing either the code or the localized name are skipped silently
                // rather than failing the parse.
                if (code != null)
                    if (name != null) {
                        component = new Component(code);
                        component.setName(name);
                        mComponents.add(component);
                    }
            }
        }

        if (getCallback() != null) getCallback().onFinish(mComponents);
    }

    /**
     * Single failure path; the callback is optional, so a null callback makes a failure a no-op.
     */
    private void retNull() {
        if (getCallback() != null) getCallback().onFinish(null);
    }

}
