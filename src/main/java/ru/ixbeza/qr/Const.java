/*
 * Holds app-wide constants: the module code sent to the server requests, numeric IDs of
 * distribution variants with the selected one, the server API base address, activity request and
 * result codes, and the info screen's intent-extra name and modes.
 */
package ru.ixbeza.qr;

public class Const {
    public static final String MODULE_CODE = "M-001-A";

    // Идентификатор версии приложения
    public static final int VERSION_ALL = 1;
    public static final int VERSION_GOOGLE_PLAY = 2;
    public static final int VERSION_SAMSUNG = 3;
    public static final int VERSION_HUAWEI = 4;

    public static final int CURRENT_VERSION = VERSION_HUAWEI;


    public static final String URL_SERVER_API = "https://api.company.example/qr/";

    public static final int RETURN_FROM_INFO_APP_ACTIVITY = 8;
    public static final int ITEM_MAIN_CAMERA = 1;
    public static final int ITEM_MAIN_IMAGE = 2;
    public static final int ITEM_MAIN_CREATE_QR = 3;

    public static String PARAMETER_ACTIVITY_MODE_INFO_APP = "MODE_INFO_APP_ACTIVITY";
    public static int MODE_INFO_APP_ACTIVITY_START = 1;
    public static int MODE_INFO_APP_ACTIVITY_MENU = 2;
}
