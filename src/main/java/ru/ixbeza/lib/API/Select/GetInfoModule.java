/*
 * Requests a module's info strings for one module code and reports them through a four-argument
 * callback. start posts the code with this object as the POST callback. onFinish passes a
 * successful result to getInfo, which reads five map entries in a fixed order: site_ru, site_en,
 * la, pp and support. A missing entry aborts with four nulls. A value that fails to read or decode
 * only becomes null while parsing goes on. The site passed on is the variant chosen by the
 * CodeLanguage resource.
 */
package ru.ixbeza.lib.API.Select;

import android.content.Context;

import java.net.URLDecoder;
import java.util.Map;

import org.json.JSONObject;

import ru.ixbeza.lib.API.POST;
import ru.ixbeza.lib.Lib;
import ru.ixbeza.lib.R;

/**
 * Loads a module's site, license agreement (la), privacy policy (pp) and support strings. Each
 * value comes URL-encoded and is decoded as UTF-8.
 */
public class GetInfoModule implements POST.Callback {
    private Context mContext;
    private Callback mCallback;


    public interface Callback {
        /**
         * _Site is already the variant for the app language. Any argument may be null when its
         * value could not be decoded; a missing value gives one call with all four null.
         */
        void onFinish(String _Site, String _LicenseAgreement, String _PrivacyPolicy, String _Support);
    }

    public GetInfoModule(final Context _Context, final Callback _Callback) {
        mContext = _Context;
        mCallback = _Callback;
    }

    private Context getContext() {
        return mContext;
    }

    private Callback getCallback() {
        return mCallback;
    }

    /**
     * A failed request gives the same all-null callback as a malformed response.
     */
    @Override
    public void onFinish(final boolean _isOK, final Map<String, JSONObject> _Result) {
        if (_isOK) {
            getInfo(_Result);
        } else {
            retNull();
        }
    }

    public void start(String _CodeModule) {
        // The module code is sent as the only form field, idmodule.
        POST post = new POST("https://api.vendor.example/mapps/components/get_info_module.php", "idmodule=" + _CodeModule, this);
        post.execute();
    }

    /**
     * Each value lives in its own map entry, a JSONObject whose key repeats the entry name, for
     * example entry "la" holding key "la".
     */
    private void getInfo(final Map<String, JSONObject> _Source) {
        if (_Source == null) { retNull(); return; }
        if (getContext() == null) { retNull(); return; }

        String codeLanguage = getContext().getResources().getString(R.string.CodeLanguage);
        if (codeLanguage == null) { retNull(); return; }

        JSONObject object;

        String localSite = null;
        String remoteSite_ru = null;
        String remoteSite_en = null;

        String licenseAgreement = null;
        String privacyPolicy = null;
        String support = null;

        // A missing entry returns all nulls at once, discarding values already decoded above.
        object = _Source.get("site_ru");
        if (object == null) {
            retNull();
            return;
        } else {
            try {
                // Any exception from reading or decoding is swallowed, leaving remoteSite_ru null,
                // and parsing continues. URLDecoder turns "a%20b" and "a+b" into "a b".
                remoteSite_ru = URLDecoder.decode(Lib.getStringValueFromJSON(object, "site_ru"), "UTF-8");
            } catch (Exception e) {
            }
        }

        object = _Source.get("site_en");
        if (object == null) {
            retNull();
            return;
        } else {
            try {
                remoteSite_en = URLDecoder.decode(Lib.getStringValueFromJSON(object, "site_en"), "UTF-8");
            } catch (Exception e) {
            }
        }

        // matches needs an exact whole-string match. For any language other than "ru" or "en" the
        // site is null, while the other three values are still delivered.
        if (codeLanguage.matches("ru")) {
            localSite = remoteSite_ru;
        } else if (codeLanguage.matches("en")) {
            localSite = remoteSite_en;
        }

        object = _Source.get("la");
        if (object == null) {
            retNull();
            return;
        } else {
            try {
                licenseAgreement = URLDecoder.decode(Lib.getStringValueFromJSON(object, "la"), "UTF-8");
            } catch (Exception e) {
            }
        }

        object = _Source.get("pp");
        if (object == null) {
            retNull();
            return;
        } else {
            try {
                privacyPolicy = URLDecoder.decode(Lib.getStringValueFromJSON(object, "pp"), "UTF-8");
            } catch (Exception e) {
            }
        }

        object = _Source.get("support");
        if (object == null) {
            retNull();
            return;
        } else {
            try {
                support = URLDecoder.decode(Lib.getStringValueFromJSON(object, "support"), "UTF-8");
            } catch (Exception e) {
            }
        }

        // Both site variants are decoded, but only the one chosen for the language reaches the
        // callback.
        if (getCallback() != null) getCallback().onFinish(localSite, licenseAgreement, privacyPolicy, support);
    }

    /**
     * Reports failure as four nulls; a null callback makes it a no-op.
     */
    private void retNull() {
        if (getCallback() != null) getCallback().onFinish(null, null, null, null);
    }
}
