/*
 * Launch screen that runs before MainActivity: it fills in default settings, shows InfoAppActivity
 * when the settings ask for it, then requires every permission, logs in by device ID or registers
 * a new user, and starts MainActivity. Each step that opens another screen comes back through
 * onActivityResult into checkPermission_and_StartMain. When registration is needed, this screen
 * stays open until NewUser calls onFinish.
 */
package ru.ixbeza.qr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import ru.ixbeza.lib.API.Insert.NewUser;
import ru.ixbeza.lib.Lib;
import ru.ixbeza.lib.Permissions.Permissions;
import ru.ixbeza.lib.Permissions.PermissionsGrantActivity;
import ru.ixbeza.module_scanqr.Settings.Settings;

public class StartActivity extends Activity implements NewUser.Callback {

    private boolean mFlagLogin = false;
    private boolean mFlagStartingMain = false;

    private boolean isLogin() {
        return mFlagLogin;
    }

    private void setFlagLogin(boolean _Value) {
        mFlagLogin = _Value;
    }

    private boolean isFlagStartingMain() {
        return mFlagStartingMain;
    }

    private void setFlagStartingMain(boolean _Value) {
        mFlagStartingMain = _Value;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Read before initSettings, because setDefaultIfEmpty would fill this key and hide a first
        // run. Example: on a first run with a default of true, the info screen opens and the key
        // is set to false, so later launches skip it.
        boolean flagFirstStart = Settings.isEmpty(this, "Settings-OPEN_INFO_APP_WHEN_START_APP");

        initSettings();

        boolean flagInfoWhenStart
                = Settings.getBoolean(this, "Settings-OPEN_INFO_APP_WHEN_START_APP");

        if (flagInfoWhenStart) {

            if (flagFirstStart) {
                Settings.setBoolean(this, "Settings-OPEN_INFO_APP_WHEN_START_APP", false);
            }

            Intent intent = new Intent(this, InfoAppActivity.class);
            intent.putExtra(Const.PARAMETER_ACTIVITY_MODE_INFO_APP, Const.MODE_INFO_APP_ACTIVITY_START);
            startActivityForResult(intent, 1);

        } else {
            checkPermission_and_StartMain();
        }
    }

    @Override
    protected void onActivityResult(int _RequestCode, int _ResultCode, Intent data) {

        super.onActivityResult(_RequestCode, _ResultCode, data);

        // 10009 matches the request code used to open PermissionsGrantActivity; both results run
        // the check again, so permissions that are still missing reopen the grant screen.
        if (_ResultCode == 10009 || _ResultCode == Const.RETURN_FROM_INFO_APP_ACTIVITY) {
            checkPermission_and_StartMain();
        }
    }

    private void initSettings() {

        Settings.setDefaultIfEmpty(this);
    }

    private void checkPermission_and_StartMain() {

        // проверяем права

        if (!Permissions.isCheckAll(this)) {

            Intent intent = new Intent(this, PermissionsGrantActivity.class);
            startActivityForResult(intent, 10009);
            return;
        }

        // пытаемся авторизоваться, иначе регистрируемся

        if (!isLogin()) {
            if (!tryAuth()) {
                registerUser();
            }
        }

        setFlagStartingMain(true);

        // Main is started even without a login. This screen finishes here only if isLogin is
        // already true; otherwise onFinish closes it once the registration answers.
        if (Lib.startMainActivity(this, MainActivity.class) && isLogin()) {
            setFlagStartingMain(false);
            finish();
        }

    }

    private boolean tryAuth() {

        // устанавливаем успешность авторизации

        Integer IDUser = Lib.getIDUser(this,true, Lib.getDeviceID(this),false);

        if (IDUser > 0) {
            setFlagLogin(true);
            Lib.checkFileIDUSer(this, IDUser);
            return true;
        } else {
            setFlagLogin(false);
            return false;
        }
    }

    public void registerUser() {

        String DeviceID = Lib.getDeviceID(this);
        String CountryName = Lib.getCountryID(this);
        String DeviceInfo = Lib.getDeviceInfo();

        // An unknown country is sent as an empty string.
        if (CountryName == null) {
            CountryName = "";
        }

        NewUser newUser = new NewUser(this, this);
        newUser.start(DeviceID, CountryName, DeviceInfo);
    }

    /**
     * NewUser calls this with the registration result, and a positive ID is saved through
     * SaveIDToSQLLite and SaveIDToFile. If MainActivity was already started, this finishes the
     * start screen whatever the result.
     */
    @Override
    public void onFinish(int _IDUser) {

        // тут получаем ИД пользователя и мы это сохраняем

        if (_IDUser > 0) {
            setFlagLogin(true);
            saveIDUser(_IDUser);

        } else {
            setFlagLogin(false);
        }

        if (isFlagStartingMain()){
            setFlagStartingMain(false);
            finish();
        }
    }

    private void saveIDUser(int _IDUser) {

        // Repeats the caller's check, so no caller can store a non-positive ID.
        if (_IDUser <= 0) {
            return;
        }

        Lib.SaveIDToSQLLite saveIDToSQLLite
                = new Lib.SaveIDToSQLLite(this,_IDUser);

        saveIDToSQLLite.execute();

        Lib.SaveIDToFile saveIDToFile
                = new Lib.SaveIDToFile(this, _IDUser);

        saveIDToFile.start();

    }

}
