/*
 * Gathers constants shared across a barcode and QR module: parameter names with their mode values,
 * the Codabar character set, sizing numbers, request codes, settings key strings and small numeric
 * settings. Most are final, but the non-final ones are plain static fields that any code can
 * reassign at run time.
 */
package ru.ixbeza.module_scanqr;

public class Const {

    public static final String          PACKAGE_NAME                                = "ru.ixbeza.qr";

    public  static String               PARAMETER_ACTIVITY_MODE                     = "MODE_BARCODE_ACTIVITY";
    public  static String               PARAMETER_ACTIVITY_BARCODE                  = "BarCode";

    public  static int                  MODE_BARCODE_ACTIVITY_ADD                   = 1;
    public  static int                  MODE_BARCODE_ACTIVITY_CHANGE                = 2;


    /**
     * A to D are Codabar's start and stop characters.
     */
    public  static String               CODABAR_AVAILABLE_LETTER                    = "ABCD";
    /**
     * Built once at class initialisation from ABCD and the 16 Codabar data characters, 20
     * characters in all. Reassigning CODABAR_AVAILABLE_LETTER later leaves this string unchanged.
     */
    public  static String               CODABAR_AVAILABLE_SYMBOLS                   = CODABAR_AVAILABLE_LETTER + "0123456789-$:/.+";


    public static final int             BARCODE_WIDTH                               = 512;
    public static final double          DEFAULT_PER_WIDTH                           = 1.5;

    /**
     * The values 1 to 7 are all distinct, and 7 is declared before 6; a new code needs a value
     * outside this set.
     */
    public static final int             RETURN_FROM_CAMERA_ACTIVITY                 = 1;
    public static final int             RETURN_FROM_SCANFILE_ACTIVITY               = 2;
    public static final int             RETURN_FROM_LIST_QR_ACTIVITY                = 3;
    public static final int             RETURN_FROM_QR_ACTIVITY                     = 4;
    public static final int             RETURN_FROM_QR_ACTIVITY_CHANGE_MODE         = 5;
    public static final int             RETURN_FROM_SETTINGS_ACTIVITY               = 7;
    public static final int             RETURN_FROM_QR_ACTIVITY_ADD_MODE_SAVED      = 6;

    // Переменные приложений (только константы по факту)
    public static final String          SETTINGS                                    = "Settings";
    /**
     * Keys take the form "Settings-" plus a name: SETTINGS_SOUND is "Settings-SOUND", and
     * SETTINGS_AUTO_SAVE becomes "Settings-SETTINGS_AUTO_SAVE".
     */
    public static final String          SETTINGS_CURRENT_VERSION_SQLITE             = SETTINGS + "-" + "CURRENT_VERSION_SQLITE";
    public static final String          SETTINGS_OPEN_INFO_APP_WHEN_START_APP       = SETTINGS + "-" + "OPEN_INFO_APP_WHEN_START_APP";
    public static final String          SETTINGS_AUTO_SAVE                          = SETTINGS + "-" + "SETTINGS_AUTO_SAVE";
    public static final String          SETTINGS_SOUND                              = SETTINGS + "-" + "SOUND";
    public static final String          SETTINGS_URL_SITE                           = SETTINGS + "-" + "URL_SITE";
    /**
     * These three keys have no "Settings-" prefix, so each string equals its field name.
     */
    public static final String          SETTINGS_URL_PRIVACY_POLICY                 = "SETTINGS_URL_PRIVACY_POLICY";
    public static final String          SETTINGS_URL_LICENSE_AGREEMENT              = "SETTINGS_URL_LICENSE_AGREEMENT";

    public static final String          SETTINGS_EMAIL_SUPPORT                      = "SETTINGS_EMAIL_SUPPORT";


    public static final int CURRENT_VERSION_SQLITE                                  = 1;

    public static final int SOUND_SNAPSHOT                                          = 1;



    public static final int COUNT_VALUE_DEG_BY_AVG_POSITION                         = 20;

    public static String    CODEBAR_DIGITS                                          = "0123456789";

    public static final double EAN_PER_WIDTH = 1.2795917987823486;

    public static final double ITF_PER_WIDTH = 3.662259817123413;

}
