/*
 * Stores and reads app preferences in the private SharedPreferences file named "Settings", using
 * string keys. Each typed getter returns the stored value when the key exists. It falls back to
 * the matching get*Default value when the context is null or the key is absent. Each setter writes
 * through an editor with apply(). setDefaultIfEmpty goes through a fixed list of eight keys and,
 * through setDefault, writes the hard-coded default for every key that is missing. This seeds the
 * file without overwriting anything already saved.
 */
package ru.ixbeza.module_scanqr.Settings;

import android.content.Context;
import android.content.SharedPreferences;

import ru.ixbeza.module_scanqr.Const;

public class Settings {
    /**
     * Opens the same private file on every call; a null context yields null, and every caller
     * checks for that before use.
     */
    private static SharedPreferences getSettings(Context _Context) {
        if (_Context == null) return null;
        return _Context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
    }

    /**
     * True means the key is absent. A null context returns false, so "cannot tell" reads the same
     * as "not empty".
     */
    public static boolean isEmpty(Context _Context, String _IDSettings) {
        if (_Context == null) return false;
        SharedPreferences Sett = getSettings(_Context);
        if (Sett == null) return false;

        return !Sett.contains(_IDSettings);
    }

    /**
     * Only missing keys are written, so values the user has already changed survive. For example,
     * a stored SOUND of false stays false, while an absent SOUND is written as true.
     */
    public static void setDefaultIfEmpty(Context _Context) {
        if (_Context == null) return;

        SharedPreferences Sett = getSettings(_Context);
        if (Sett == null) return;

        if (!Sett.contains("Settings-CURRENT_VERSION_SQLITE")) {
            setDefault(_Context, "Settings-CURRENT_VERSION_SQLITE");
        }

        if (!Sett.contains("Settings-OPEN_INFO_APP_WHEN_START_APP")) {
            setDefault(_Context, "Settings-OPEN_INFO_APP_WHEN_START_APP");
        }

        if (!Sett.contains("Settings-SETTINGS_AUTO_SAVE")) {
            setDefault(_Context, "Settings-SETTINGS_AUTO_SAVE");
        }

        if (!Sett.contains("Settings-SOUND")) {
            setDefault(_Context, "Settings-SOUND");
        }

        if (!Sett.contains("Settings-URL_SITE")) {
            setDefault(_Context, "Settings-URL_SITE");
        }

        if (!Sett.contains("SETTINGS_EMAIL_SUPPORT")) {
            setDefault(_Context, "SETTINGS_EMAIL_SUPPORT");
        }
        if (!Sett.contains("SETTINGS_URL_PRIVACY_POLICY")) {
            setDefault(_Context, "SETTINGS_URL_PRIVACY_POLICY");
        }
        if (!Sett.contains("SETTINGS_URL_LICENSE_AGREEMENT")) {
            setDefault(_Context, "SETTINGS_URL_LICENSE_AGREEMENT");
        }
    }

    /**
     * Picks the typed setter that matches each key, so later reads must use the same type.
     * SharedPreferences throws ClassCastException if, for example, the boolean SOUND key is read
     * with getInt. A key with no matching case writes nothing.
     */
    public static void setDefault(Context _Context, String _IDSettings) {
        if (_Context == null) return;

        switch (_IDSettings) {
            case "Settings-CURRENT_VERSION_SQLITE": {
                setInt(_Context, "Settings-CURRENT_VERSION_SQLITE", getIntDefault("Settings-CURRENT_VERSION_SQLITE"));
                break;
            }
            case "Settings-OPEN_INFO_APP_WHEN_START_APP": {
                setBoolean(_Context, "Settings-OPEN_INFO_APP_WHEN_START_APP", getBooleanDefault("Settings-OPEN_INFO_APP_WHEN_START_APP"));
                break;
            }
            case "Settings-SETTINGS_AUTO_SAVE": {
                setBoolean(_Context, "Settings-SETTINGS_AUTO_SAVE", getBooleanDefault("Settings-SETTINGS_AUTO_SAVE"));
                break;
            }
            case "Settings-SOUND": {
                setBoolean(_Context, "Settings-SOUND", getBooleanDefault("Settings-SOUND"));
                break;
            }
            case "Settings-URL_SITE": {
                setString(_Context, "Settings-URL_SITE", getStringDefault("Settings-URL_SITE"));
                break;
            }
            case "SETTINGS_EMAIL_SUPPORT": {
                setString(_Context, "SETTINGS_EMAIL_SUPPORT", getStringDefault("SETTINGS_EMAIL_SUPPORT"));
                break;
            }
            case "SETTINGS_URL_PRIVACY_POLICY": {
                setString(_Context, "SETTINGS_URL_PRIVACY_POLICY", getStringDefault("SETTINGS_URL_PRIVACY_POLICY"));
                break;
            }
            case "SETTINGS_URL_LICENSE_AGREEMENT": {
                setString(_Context, "SETTINGS_URL_LICENSE_AGREEMENT", getStringDefault("SETTINGS_URL_LICENSE_AGREEMENT"));
                break;
            }
        }
    }

    /**
     * Any key without a case returns false. For example, "Settings-SOUND" gives true and
     * "Settings-SETTINGS_AUTO_SAVE" gives false.
     */
    public static boolean getBooleanDefault(String _IDSettings) {
        boolean Result = false;

        switch (_IDSettings) {
            case "Settings-OPEN_INFO_APP_WHEN_START_APP": {
                Result = true;
                break;
            }
            case "Settings-SETTINGS_AUTO_SAVE": {
                Result = false;
                break;
            }
            case "Settings-SOUND": {
                Result = true;
                break;
            }
        }

        return Result;
    }

    /**
     * A null context, an unavailable file and a missing key all return the hard-coded default. The
     * default is not written back, so reading never changes the file.
     */
    public static boolean getBoolean(Context _Context, String _IDSettings) {
        if (_Context == null) {
            return getBooleanDefault(_IDSettings);
        }

        SharedPreferences Sett = getSettings(_Context);
        if (Sett == null) {
            return getBooleanDefault(_IDSettings);
        }

        boolean Result;

        if (Sett.contains(_IDSettings) == true) {
            boolean Default = getBooleanDefault(_IDSettings);
            Result = Sett.getBoolean(_IDSettings, Default);
        } else {
            Result = getBooleanDefault(_IDSettings);
        }

        return Result;
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background,
     * reporting no failure. A null context drops the write silently.
     */
    public static void setBoolean(Context _Context, String _IDSettings, boolean _Value) {
        if (_Context == null) return;

        SharedPreferences Sett = getSettings(_Context);
        if (Sett == null) return;

        SharedPreferences.Editor Editor = Sett.edit();
        if (Editor == null) return;

        Editor.putBoolean(_IDSettings, _Value);
        Editor.apply();
    }

    /**
     * Only CURRENT_VERSION_SQLITE has a default, taken from the module's Const. Every other key
     * yields 0.
     */
    public static int getIntDefault(String _IDSettings) {
        int Result = 0;

        switch (_IDSettings) {
            case "Settings-CURRENT_VERSION_SQLITE":
                Result = Const.CURRENT_VERSION_SQLITE;
                break;
        }

        return Result;
    }

    /**
     * Follows the same fallback order as getBoolean: null context, then unavailable file, then
     * missing key, each returning getIntDefault.
     */
    public static int getInt(Context _Context, String _IDSettings) {
        if (_Context == null) {
            return getIntDefault(_IDSettings);
        }

        SharedPreferences Sett = getSettings(_Context);
        if (Sett == null) {
            return getIntDefault(_IDSettings);
        }

        int Result;

        if (Sett.contains(_IDSettings)) {
            int Default = getIntDefault(_IDSettings);
            Result = Sett.getInt(_IDSettings, Default);
        } else {
            Result = getIntDefault(_IDSettings);
        }

        return Result;
    }

    public static void setInt(Context _Context, String _IDSettings, int _Value) {
        if (_Context == null) return;

        SharedPreferences Sett = getSettings(_Context);
        if (Sett == null) return;

        SharedPreferences.Editor Editor = Sett.edit();
        if (Editor == null) return;

        Editor.putInt(_IDSettings, _Value);
        Editor.apply();
    }

    /**
     * The switch has no cases, so every key yields an empty string. String settings seeded by
     * setDefaultIfEmpty therefore start as empty text.
     */
    public static String getStringDefault(String _IDSettings) {
        String Result = "";

        switch (_IDSettings) {
        }

        return Result;
    }

    /**
     * Stored text is trimmed on read as well as on write. A value saved elsewhere as " a " comes
     * back as "a".
     */
    public static String getString(Context _Context, String _IDSettings) {
        if (_Context == null) {
            return getStringDefault(_IDSettings);
        }

        SharedPreferences Sett = getSettings(_Context);
        if (Sett == null) {
            return getStringDefault(_IDSettings);
        }

        String Result;

        if (Sett.contains(_IDSettings)) {
            String Default = getStringDefault(_IDSettings);
            Result = Sett.getString(_IDSettings, Default).trim();
        } else {
            Result = getStringDefault(_IDSettings);
        }

        return Result;
    }

    /**
     * The value is trimmed before storing, so " mail " is saved as "mail".
     */
    public static void setString(Context _Context, String _IDSettings, String _Value) {
        if (_Context == null) return;

        SharedPreferences Sett = getSettings(_Context);
        if (Sett == null) return;

        SharedPreferences.Editor Editor = Sett.edit();
        if (Editor == null) return;

        Editor.putString(_IDSettings, _Value.trim());
        Editor.apply();
    }
}
