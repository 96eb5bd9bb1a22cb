/*
 * Runs the screen for creating or changing one stored barcode. It takes a mode and a serialized
 * BarCode from the launching Intent, shows the input panel that fits the code's type and QR
 * subtype, and keeps that BarCode in step with what the user enters. onCreate runs init, which
 * looks up the views, attaches text watchers and builds the two type pickers and the Generator,
 * and then setViewsValue fills the fields from the barcode. Most edits to the code's data set the
 * editing flag, which turns the Execute button into Generate and clears the encoded value.
 * Generating copies the fields into the BarCode and starts an asynchronous Generator task whose
 * bitmap comes back through finishedGenerate, after which Execute saves instead. Saving and
 * deleting start BarCode's database tasks, and onInsertDB, onUpdateDB and onDeleteDB answer them,
 * while the Generated flag and two programmatic-fill flags are the state these paths share.
 */
package ru.ixbeza.module_scanqr.BarCode;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import ru.ixbeza.lib.Lib;
import ru.ixbeza.module_scanqr.Const;
import ru.ixbeza.module_scanqr.Generate.Generator;
import ru.ixbeza.module_scanqr.R;

/**
 * Receives five kinds of results: generated bitmaps from Generator, database outcomes from
 * BarCode's insert, update and delete tasks, picks from the barcode-type and QR-subtype lists, and
 * the path of a saved image. Each arrives through one of the overridden callback methods further
 * down.
 */
public class BarCodeActivity extends AppCompatActivity
        implements Generator.Callback, BarCode.Callback,
        ListTypeQRCode.Callback, ListTypeBarCode.Callback, Lib.SaveBitmapToFile.Callback {

    // Переменные
    private static final String TAG = "GenerateActivity";

    // Коды обрабтки
    private static final int MODE_DATE = 1;
    /**
     * Together with MODE_DATE above, tells setViewValueDateTime which part of a calendar-event
     * bound to overwrite: MODE_DATE replaces year, month and day, and MODE_TIME replaces hour and
     * minute and keeps the date.
     */
    private static final int MODE_TIME = 2;
    /**
     * VIEW_START and VIEW_END choose whether a picked date or time goes to the event's start or to
     * its end; setViewValueDateTime treats any value other than VIEW_START as the end.
     */
    private static final int VIEW_START = 1;
    private static final int VIEW_END = 2;

    /**
     * Set to this in init so the anonymous listeners can pass the activity to BarCode and QRCode
     * actions, where a bare this would be the listener; it is null before init runs.
     */
    private BarCodeActivity mActivity;
    /**
     * Recomputed only by updateGenerated: true when a barcode exists and its value is not empty.
     * The action buttons and their click handlers are gated on it.
     */
    private boolean Generated = false; // Флаг - QR-код был успешно сгенерирован и заполнено ли поле ввода информации

    // Объекты
    private Generator mGenerator; // Объект для генерации
    /**
     * The barcode being edited. It arrives through the Intent or is created in onCreate, and
     * setBarCode replaces it after a type change or an insert. Nearly every handler reads it
     * through getBarCode() and does nothing when it is null.
     */
    private BarCode mBarCode; // Объект для хранения данных QR-кода
    private Context mContext;
    /**
     * Helpers that draw the selectable barcode types and QR subtypes into their containers; their
     * picks come back through afterSelectTypeBarCode and afterSelectTypeQRCode.
     */
    private ListTypeBarCode mListTypeBarCode;
    private ListTypeQRCode mListTypeQRCode;
    /**
     * Filled once in init with one entry per offered type. The entry matching the current
     * barcode's type is marked selected, so the list opens with the current choice highlighted.
     */
    private ArrayList<BarCode> mTypeBarCodes = new ArrayList<>(); // Список типов кодов
    private ArrayList<TypeQRCode> mTypeQRCodes = new ArrayList<>(); // Список типов кодов
    /**
     * True means Execute generates the code and false means it saves; setEditing keeps the button
     * label and the confirm button in step with this value.
     */
    private boolean mFlagEditing = false; // Флаг - редактируется ли сейчас текст
    /**
     * Held true while setViewsValue writes into the fields, so the shared watcher from setWatcher
     * does not clear the stored value for text that came from the barcode itself.
     */
    private boolean mFlagSettingValueViews = false;
    /**
     * Raised just before setViewsValue selects the stored encryption type and dropped by the first
     * onItemSelected call, so only that one programmatic selection skips entering editing and the
     * reset.
     */
    private boolean mFlagSettingSpinner = false;
    /**
     * The three colors are loaded from resources at the start of init and stay 0 until then.
     */
    private int mColorError = 0;
    private int mColorActive = 0;
    private int mColorNotActive =0;
    /**
     * The order of these names fixes the spinner positions: 0 is OPEN, 1 is WPA and 2 is WEP.
     * getItemSpinnerEncType and getEncTypeByItemSpinner rely on that same order, so the three must
     * change together.
     */
    private static String[] ENC_TYPES = { BarCode.WIFI_EncType.OPEN.name(),
            BarCode.WIFI_EncType.WPA.name(), BarCode.WIFI_EncType.WEP.name() };

    // Views
    private TextView mTextViewTitle;
    /**
     * Holds the barcode's display name. Its watcher only shows the confirm button, and the name
     * reaches the barcode only through setValueBarCodeFromViews.
     */
    private EditText mEditTextName;
    private CheckBox mCheckBoxOpenWhenStart;
    private ScrollView mScrollMain;
    /**
     * Shows the generated bitmap, or the placeholder image that resetValueBarCode puts back after
     * the value has been cleared.
     */
    private ImageView mViewCode;

    /**
     * The scrollable list of barcode types and the panel of the current type. The show and hide
     * icons are toggled as a pair, so exactly one of them is visible once both are found.
     */
    private LinearLayout mContainerListTypeBarCode;
    private LinearLayout mContainerTypeBarCode;
    private ImageView mButtonShowTypeBarCode;
    private ImageView mButtonHideTypeBarCode;

    private LinearLayout mContainerListTypeQRCode;
    private LinearLayout mContainerTypeCode;
    private ImageView mButtonShowTypeQRCode;
    private ImageView mButtonHideTypeQRCode;

    /**
     * Shows the encoded value. The geo-point watchers read its text to decide whether a reset is
     * needed, and the empty text stands for no value.
     */
    private TextView mViewValueBarCode;
    private TextView mViewTypeBarCode;
    private TextView mViewTypeCode;
    private ImageView mIconTypeCode;

    // Кнопки
    private ImageView mButtonDelete;
    private ImageView mButtonSaveBitmap;
    private ImageView mButtonConfirmValue;
    private ImageView mButtonSendQRValue;
    private ImageView mButtonAddContact;
    private ImageView mButtonAddCalendar;
    private ImageView mButtonSendEmail;
    private ImageView mButtonSendSMS;
    private ImageView mButtonCallPhone;
    private ImageView mButtonOpenURL;
    private ImageView mButtonConnectWIFI;

    // TypeBarCode
    private EditText mEditTextCODE_128;
    private EditText mEditTextCODE_39;
    private EditText mEditTextCODE_93;
    private EditText mEditTextCODABAR;
    private EditText mEditTextEAN_13;
    private EditText mEditTextEAN_8;
    private EditText mEditTextITF;
    private EditText mEditTextUPC_A;
    private EditText mEditTextUPC_E;
    private EditText mEditTextUPC_EAN_EXTENSION;
    private EditText mEditTextPDF417;
    private EditText mEditTextAZTEC;
    private EditText mEditTextDATA_MATRIX;
    private EditText mEditTextMAXICODE;
    private EditText mEditTextRSS_14;
    private EditText mEditTextRSS_EXPANDED;

    /**
     * One input panel per linear or 2D barcode type. hideAllContainersTypeBarCodes hides them all
     * and showTypeBarCode then opens the one that matches the current type.
     */
    private LinearLayout mContainerTypeCODE_128;
    private LinearLayout mContainerTypeCODE_39;
    private LinearLayout mContainerTypeCODE_93;
    private LinearLayout mContainerTypeCODABAR;
    private LinearLayout mContainerTypeEAN_13;
    private LinearLayout mContainerTypeEAN_8;
    private LinearLayout mContainerTypeITF;
    private LinearLayout mContainerTypeUPC_A;
    private LinearLayout mContainerTypeUPC_E;
    private LinearLayout mContainerTypePDF417;
    private LinearLayout mContainerTypeAZTEC;
    private LinearLayout mContainerTypeDATA_MATRIX;

    // TypeQRCode views
    // Calendar Event
    private LinearLayout mContainerTypeQRCalendar;
    /**
     * Calendar-event inputs. The name, location, description, organizer and state fields use the
     * shared watcher, while start and end are read-only texts that only the date and time pickers
     * change.
     */
    private EditText mEditText_QR_Calendar_Name;
    private ImageView mButton_QR_Calendar_DateStart;
    private ImageView mButton_QR_Calendar_TimeStart;
    /**
     * Shows the start as date plus time. setViewValueDateTime paints it and the end text in the
     * error color whenever the end lies before the start.
     */
    private TextView mTextView_QR_Calendar_TimeStart;
    private ImageView mButton_QR_Calendar_DateEnd;
    private ImageView mButton_QR_Calendar_TimeEnd;
    private TextView mTextView_QR_Calendar_TimeEnd;
    private EditText mEditText_QR_Calendar_Location;
    private EditText mEditText_QR_Calendar_Description;
    private EditText mEditText_QR_Calendar_Organizer;
    private EditText mEditText_QR_Calendar_State;
    // Contact Info
    private LinearLayout mContainerTypeQRContact;
    private EditText mEditText_QR_Contact_Name;
    private EditText mEditText_QR_Contact_NameSurname;
    private EditText mEditText_QR_Contact_NameName;
    private EditText mEditText_QR_Contact_NamePatronymic;
    private EditText mEditText_QR_Contact_Phone;
    private EditText mEditText_QR_Contact_Email;
    private EditText mEditText_QR_Contact_Url;
    private EditText mEditText_QR_Contact_Address;
    /**
     * The birthday icon opens a date picker. Its result is written straight into the contact
     * object and formatted into the text view next to it.
     */
    private ImageView mButton_QR_Contact_BDay;
    private TextView mTextView_QR_Contact_BDay;
    private EditText mEditText_QR_Contact_Comment;
    // Email
    private LinearLayout mContainerTypeQREmail;
    private EditText mEditText_QR_Email_Address;
    private EditText mEditText_QR_Email_Subject;
    private EditText mEditText_QR_Email_Message;
    // GeoPoint
    private LinearLayout mContainerTypeQRGeoPoint;
    /**
     * Coordinates, latitude and longitude are kept in step by three dedicated watchers in init.
     * The shared watcher is not attached to these fields.
     */
    private EditText mEditText_QR_GeoPoint_Coordinates;
    private EditText mEditText_QR_GeoPoint_Latitude;
    private EditText mEditText_QR_GeoPoint_Longitude;
    // Phone
    private LinearLayout mContainerTypeQRPhone;
    private EditText mEditText_QR_Phone;
    // SMS
    private LinearLayout mContainerTypeQRSMS;
    private EditText mEditText_QR_SMS_Phone;
    private EditText mEditText_QR_SMS_Message;
    // String
    private LinearLayout mContainerTypeQRString;
    private EditText mEditText_QR_String;
    // URL
    private LinearLayout mContainerTypeQRURL;
    private EditText mEditText_URL_Url;
    // WIFI
    private LinearLayout mContainerTypeQRWIFI;
    private EditText mEditText_WIFI_SSID;
    /**
     * Offers the WIFI encryption types from ENC_TYPES. Its listener writes the chosen type into
     * the WIFI object.
     */
    private Spinner mSpinner_WIFI_EncType;
    private EditText mEditText_WIFI_Password;

    // Mode
    private Integer ModeActivity;
    private Context getContext() {
        return mContext;
    }
    /**
     * Lets anonymous listeners reach the activity. It returns null until init has assigned
     * mActivity.
     */
    private BarCodeActivity getActivity() { return mActivity; }
    private ScrollView getScrollMain() {
        return mScrollMain;
    }
    private TextView getTextViewTitle() {
        return mTextViewTitle;
    }
    private EditText getEditTextName() {
        return mEditTextName;
    }
    private CheckBox getCheckBoxOpenWhenStart() { return mCheckBoxOpenWhenStart; }
    private ImageView getViewCode() {
        return mViewCode;
    }
    private LinearLayout getContainerTypeBarCode() {
        return mContainerTypeBarCode;
    }
    private LinearLayout getContainerListTypeBarCode() {
        return mContainerListTypeBarCode;
    }
    private LinearLayout getContainerTypeCode() {
        return mContainerTypeCode;
    }
    private LinearLayout getContainerListTypeQRCode() {
        return mContainerListTypeQRCode;
    }
    private LinearLayout getContainerTypeQRCalendar() {
        return mContainerTypeQRCalendar;
    }
    private LinearLayout getContainerTypeQRContact() {
        return mContainerTypeQRContact;
    }
    private LinearLayout getContainerTypeQREmail() {
        return mContainerTypeQREmail;
    }
    private LinearLayout getContainerTypeQRGeoPoint() {
        return mContainerTypeQRGeoPoint;
    }
    private LinearLayout getContainerTypeQRPhone() {
        return mContainerTypeQRPhone;
    }
    private LinearLayout getContainerTypeQRSMS() {
        return mContainerTypeQRSMS;
    }
    private LinearLayout getContainerTypeQRString() {
        return mContainerTypeQRString;
    }
    private LinearLayout getContainerTypeQRURL() {
        return mContainerTypeQRURL;
    }
    private LinearLayout getContainerTypeQRWIFI() {
        return mContainerTypeQRWIFI;
    }
    private LinearLayout getContainerTypeCODE_128() {
        return mContainerTypeCODE_128;
    }
    private LinearLayout getContainerTypeCODE_39() {
        return mContainerTypeCODE_39;
    }
    private LinearLayout getContainerTypeCODE_93() {
        return mContainerTypeCODE_93;
    }
    private LinearLayout getContainerTypeCODABAR() {
        return mContainerTypeCODABAR;
    }
    private LinearLayout getContainerTypeEAN_13() {
        return mContainerTypeEAN_13;
    }
    private LinearLayout getContainerTypeEAN_8() {
        return mContainerTypeEAN_8;
    }
    private LinearLayout getContainerTypeITF() {
        return mContainerTypeITF;
    }
    private LinearLayout getContainerTypeUPC_A() {
        return mContainerTypeUPC_A;
    }
    private LinearLayout getContainerTypeUPC_E() {
        return mContainerTypeUPC_E;
    }
    private LinearLayout getContainerTypePDF417() {
        return mContainerTypePDF417;
    }
    private LinearLayout getContainerTypeAZTEC() {
        return mContainerTypeAZTEC;
    }
    private LinearLayout getContainerTypeDATA_MATRIX() {
        return mContainerTypeDATA_MATRIX;
    }
    private ImageView getIconTypeCode() {
        return mIconTypeCode;
    }
    private ImageView getButtonShowTypeBarCode() {
        return mButtonShowTypeBarCode;
    }
    private ImageView getButtonHideTypeBarCode() {
        return mButtonHideTypeBarCode;
    }
    private ImageView getButtonShowTypeQRCode() {
        return mButtonShowTypeQRCode;
    }
    private ImageView getButtonHideTypeQRCode() {
        return mButtonHideTypeQRCode;
    }
    private ImageView getButtonDelete() {
        return mButtonDelete;
    }
    private ImageView getButtonSaveBitmap() {
        return mButtonSaveBitmap;
    }
    private ImageView getButtonConfirmValue() {
        return mButtonConfirmValue;
    }
    private ImageView getButtonSendQRValue() {
        return mButtonSendQRValue;
    }
    private ImageView getButtonAddContact() {
        return mButtonAddContact;
    }
    private ImageView getButtonAddCalendar() {
        return mButtonAddCalendar;
    }
    private ImageView getButtonSendEmail() {
        return mButtonSendEmail;
    }
    private ImageView getButtonSendSMS() {
        return mButtonSendSMS;
    }
    private ImageView getButtonCallPhone() {
        return mButtonCallPhone;
    }
    private ImageView getButtonOpenURL() {
        return mButtonOpenURL;
    }
    private ImageView getButtonConnectWIFI() {
        return mButtonConnectWIFI;
    }
    private TextView getViewValueBarCode() {
        return mViewValueBarCode;
    }
    private TextView getViewTypeBarCode() {
        return mViewTypeBarCode;
    }
    private TextView getViewTypeCode() {
        return mViewTypeCode;
    }

    private EditText getEditText_QR_Calendar_Name() { return mEditText_QR_Calendar_Name; }
    private ImageView getButton_QR_Calendar_DateStart() { return mButton_QR_Calendar_DateStart; }
    private ImageView getButton_QR_Calendar_TimeStart() { return mButton_QR_Calendar_TimeStart; }
    private TextView getTextView_QR_Calendar_TimeStart() { return mTextView_QR_Calendar_TimeStart; }
    private ImageView getButton_QR_Calendar_DateEnd() { return mButton_QR_Calendar_DateEnd; }
    private ImageView getButton_QR_Calendar_TimeEnd() { return mButton_QR_Calendar_TimeEnd; }
    private TextView getTextView_QR_Calendar_TimeEnd() { return mTextView_QR_Calendar_TimeEnd; }
    private EditText getEditText_QR_Calendar_Location() { return mEditText_QR_Calendar_Location; }
    private EditText getEditText_QR_Calendar_Description() { return mEditText_QR_Calendar_Description; }
    private EditText getEditText_QR_Calendar_Organizer() { return mEditText_QR_Calendar_Organizer; }
    private EditText getEditText_QR_Calendar_State() { return mEditText_QR_Calendar_State; }

    private EditText getEditText_QR_Contact_Name() { return mEditText_QR_Contact_Name; }
    private EditText getEditText_QR_Contact_NameSurname() { return mEditText_QR_Contact_NameSurname; }
    private EditText getEditText_QR_Contact_NameName() { return mEditText_QR_Contact_NameName; }
    private EditText getEditText_QR_Contact_NamePatronymic() { return mEditText_QR_Contact_NamePatronymic; }
    private EditText getEditText_QR_Contact_Phone() { return mEditText_QR_Contact_Phone; }
    private EditText getEditText_QR_Contact_Email() { return mEditText_QR_Contact_Email; }
    private EditText getEditText_QR_Contact_Url() { return mEditText_QR_Contact_Url; }
    private EditText getEditText_QR_Contact_Address() { return mEditText_QR_Contact_Address; }
    private ImageView getButton_QR_Contact_BDay() { return mButton_QR_Contact_BDay; }
    private TextView getTextView_QR_Contact_BDay() { return mTextView_QR_Contact_BDay; }
    private EditText getEditText_QR_Contact_Comment() { return mEditText_QR_Contact_Comment; }

    private EditText getEditText_QR_Email_Address() { return mEditText_QR_Email_Address; }
    private EditText getEditText_QR_Email_Subject() { return mEditText_QR_Email_Subject; }
    private EditText getEditText_QR_Email_Message() { return mEditText_QR_Email_Message; }

    private EditText getEditText_QR_GeoPoint_Coordinates() { return mEditText_QR_GeoPoint_Coordinates; }
    private EditText getEditText_QR_GeoPoint_Latitude() { return mEditText_QR_GeoPoint_Latitude; }
    private EditText getEditText_QR_GeoPoint_Longitude() { return mEditText_QR_GeoPoint_Longitude; }

    private EditText getEditText_QR_Phone() { return mEditText_QR_Phone; }

    private EditText getEditText_QR_SMS_Phone() { return mEditText_QR_SMS_Phone; }
    private EditText getEditText_QR_SMS_Message() { return mEditText_QR_SMS_Message; }

    private EditText getEditText_QR_String() { return mEditText_QR_String; }

    private EditText getEditText_URL_Url() { return mEditText_URL_Url; }

    private EditText getEditText_WIFI_SSID() { return mEditText_WIFI_SSID; }
    private Spinner getSpinner_WIFI_EncType() { return mSpinner_WIFI_EncType; }
    private EditText getEditText_WIFI_Password() { return mEditText_WIFI_Password; }

    private EditText getEditTextCODE_128() { return mEditTextCODE_128; }
    private EditText getEditTextCODE_39() { return mEditTextCODE_39; }
    private EditText getEditTextCODE_93() { return mEditTextCODE_93; }
    private EditText getEditTextCODABAR() { return mEditTextCODABAR; }
    private EditText getEditTextEAN_13() { return mEditTextEAN_13; }
    private EditText getEditTextEAN_8() { return mEditTextEAN_8; }
    private EditText getEditTextITF() { return mEditTextITF; }
    private EditText getEditTextUPC_A() { return mEditTextUPC_A; }
    private EditText getEditTextUPC_E() { return mEditTextUPC_E; }
    private EditText getEditTextUPC_EAN_EXTENSION() { return mEditTextUPC_EAN_EXTENSION; }
    private EditText getEditTextPDF417() { return mEditTextPDF417; }
    private EditText getEditTextAZTEC() { return mEditTextAZTEC; }
    private EditText getEditTextDATA_MATRIX() { return mEditTextDATA_MATRIX; }
    private EditText getEditTextMAXICODE() { return mEditTextMAXICODE; }
    private EditText getEditTextRSS_14() { return mEditTextRSS_14; }
    private EditText getEditTextRSS_EXPANDED() { return mEditTextRSS_EXPANDED; }

    /**
     * Returns null until initButtons has found the button. setEditing checks for this, so it can
     * be called before the views exist and then only records the flag.
     */
    private Button getButtonExecute() { return mButtonExecute; }

    // Другое
    private Button mButtonExecute;
    private Generator getGenerator() {
        return mGenerator;
    } // Класс для генерации
    private BarCode getBarCode() { return mBarCode;} // Класс кода
    /**
     * The two flag pairs below are read by listeners to tell text and selections set by
     * setViewsValue apart from changes made by the user.
     */
    private boolean isSettingValueViews() { return mFlagSettingValueViews; }
    private void setFlagSettingValueViews(boolean _Value) { mFlagSettingValueViews = _Value; }
    private boolean isSettingSpinner() { return mFlagSettingSpinner; }
    private void setFlagSettingSpinner(boolean _Value) { mFlagSettingSpinner = _Value; }

    // Сгенерирован ли код
    private boolean isGenerated() { return Generated; }
    /**
     * Generated becomes true only when a barcode exists and BarCode.isEmptyValue reports a value.
     * updateVisibilityButtons runs afterwards every time, so every path that changes the value or
     * the type ends here to refresh the action buttons.
     */
    private void updateGenerated() {
        if (getBarCode() == null)
            Generated = false;
        else if (getBarCode().isEmptyValue())
            Generated = false;
        else
            Generated = true;

        updateVisibilityButtons();
    }

    // Mode Activity
    private int getMode() {
        // An unset mode reads as 0. isModeAdd and isModeChange compare against this result.
        if (ModeActivity == null) return 0;
        return ModeActivity;
    }
    /**
     * Stores the mode, sets the title to the create or the change text to match it, and refreshes
     * the buttons through updateGenerated, because the delete button depends on the mode.
     */
    private void setMode(int _Value) {
        ModeActivity = _Value;
        if (getTextViewTitle() != null) {
            if (isModeAdd()) getTextViewTitle().setText(getResources().getString(R.string.TheCreate));
            else getTextViewTitle().setText(getResources().getString(R.string.TheChange));
        }
        updateGenerated();
    }
    /**
     * The mode decides the title, whether save inserts or updates, and whether the delete button
     * is visible.
     */
    private boolean isModeAdd() { return getMode() == Const.MODE_BARCODE_ACTIVITY_ADD; }
    private boolean isModeChange() { return getMode() == Const.MODE_BARCODE_ACTIVITY_CHANGE; }

    // Режим редактирования
    public void setEditing(boolean _Value) {
        // Entering editing turns the Execute label into Generate and shows the confirm button.
        // Leaving it turns the label into Save and hides the confirm button. When the Execute
        // button has not been found yet, only the flag changes.
        mFlagEditing = _Value;
        if (getButtonExecute() != null) {
            if (_Value) {
                getButtonExecute().setText(getResources().getString(R.string.Generate));
                if (getButtonConfirmValue() != null) getButtonConfirmValue().setVisibility(View.VISIBLE);
            } else {
                if (getButtonExecute() != null) getButtonExecute().setText(getResources().getString(R.string.Save));
                hideButtonConfirm();
            }
        }
    }
    private boolean getEditing() { return mFlagEditing; }

    // Цвета
    private int getColorError() { return mColorError; }
    private int getColorActive() { return mColorActive; }
    private int getColorNotActive() { return mColorNotActive; }

    // Создание
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. The Intent is read first, because init needs the mode for the title.
        // init must run before setViewsValue, because the fields it fills must exist and carry
        // their watchers. The editing state is set last, because filling the fields enters editing
        // through those watchers.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Intent intent = getIntent();
        // A missing mode extra reads as 0.
        ModeActivity = intent.getIntExtra(Const.PARAMETER_ACTIVITY_MODE, 0);
        // The barcode comes serialized in the Intent. In change mode it is expected to be present,
        // and in add mode it may be absent.
        mBarCode = (BarCode) intent.getSerializableExtra(Const.PARAMETER_ACTIVITY_BARCODE);
        // Only in add mode without a barcode from the Intent is a new one created, as a QR code of
        // the plain-text subtype, so an empty create screen opens on the text field.
        if (!isModeChange() && isModeAdd() && (mBarCode == null)) {
            mBarCode = new BarCode(BarCode.TypeBarCode.QR_CODE);
            mBarCode.setTypeQRCode(BarCode.TypeQRCode.STRING);
        }
        // With no barcode, for example change mode without the extra or an unknown mode, the
        // activity hands back RETURN_FROM_QR_ACTIVITY and closes before it touches any view.
        if (getBarCode() == null) {
            setResult(Const.RETURN_FROM_QR_ACTIVITY);
            finish();
            return;
        }

        // init is called before setViewsValue, because setViewsValue writes into the views that
        // init looks up and relies on the watchers init attaches.
        init();

        // For a barcode with a value or in change mode, this may already start generation when no
        // bitmap is stored, and the result arrives later in finishedGenerate.
        setViewsValue();

        // A barcode that is being changed, or that already has a value, opens with both pickers
        // collapsed, its own input panel shown and the button in Save state. A fresh code in add
        // mode stays in editing, so the first press generates.
        if (isModeChange() || getBarCode().getValue() != null) {
            hideListTypeBarCode();
            hideListTypeQRCode();
            showTypeBarCode();
            if ((getBarCode().getType() != null) && (getBarCode().getType() == BarCode.TypeBarCode.QR_CODE)) {
                showTypeQRCode();
            }
            // Editing is switched off here after setViewsValue, because the watchers fired by
            // filling the fields have just switched it on.
            setEditing(false);
            hideButtonConfirm();
        } else {
            // The confirm button is hidden again right after setEditing(true) shows it, so a fresh
            // screen starts without it until the name is typed.
            if (isModeAdd())
            {
                setEditing(true);
                hideButtonConfirm();
            }
        }

        // Computes the Generated flag and the action-button visibility for the state reached
        // above.
        updateGenerated();

    }

    // Создание основных переменных
    private void init() {

        // Цвета
        mColorError = getResources().getColor(R.color.colorError);
        // getColor reads the color resource for the current theme; the three values tint icons and
        // mark date errors.
        mColorActive = getResources().getColor(R.color.colorActive);
        mColorNotActive = getResources().getColor(R.color.colorNotActive);

        // mActivity and mContext are set here, so listeners that use getActivity or getContext
        // must not run before init.
        mActivity = this;
        mContext = this;

        // The title follows the mode: the create text in add mode and the change text otherwise.
        mTextViewTitle = findViewById(R.id.textviewTitle);
        if (isModeAdd()) mTextViewTitle.setText(getResources().getString(R.string.TheCreate));
        else mTextViewTitle.setText(getResources().getString(R.string.TheChange));

        mEditTextName = findViewById(R.id.edittextName);
        // Typing a name only shows the confirm button. It neither enters editing nor clears the
        // generated value, so a renamed code can be saved without generating it again.
        TextWatcher _TextWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                showButtonConfirm();
            }
        };
        // The watcher is attached before setViewsValue fills the name, so filling it also shows
        // the confirm button until onCreate hides it again.
        mEditTextName.addTextChangedListener(_TextWatcher);

        mCheckBoxOpenWhenStart = findViewById(R.id.checkboxOpenWhenStartApp);
        // Each click copies the checkbox state straight into the barcode without entering editing,
        // so the change can be saved while Execute still reads Save.
        mCheckBoxOpenWhenStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ((getCheckBoxOpenWhenStart() != null) && (getBarCode() != null)) {
                    getBarCode().setOpenWhenAppStart(getCheckBoxOpenWhenStart().isChecked());
                }
            }
        });

        // The code image, the scroll container and the type containers are only looked up here;
        // their visibility is set later by the show and hide helpers.
        mViewCode = findViewById(R.id.viewCode);
        mScrollMain = findViewById(R.id.scrollMain);
        mContainerListTypeBarCode = findViewById(R.id.containerScrollListTypeBarCode);
        mContainerTypeBarCode = findViewById(R.id.containerTypeBarCode);
        mContainerListTypeQRCode = findViewById(R.id.containerScrollListTypeQRCode);
        mContainerTypeCode = findViewById(R.id.containerTypeCode);
        mIconTypeCode = findViewById(R.id.iconTypeCode);
        // The type icon gets the active color once; setNameTypeCode later swaps its drawable but
        // keeps the filter.
        mIconTypeCode.setColorFilter(getColorActive());
        mViewValueBarCode = findViewById(R.id.valueBarCode);
        mViewTypeBarCode = findViewById(R.id.typeBarCode);
        mViewTypeCode = findViewById(R.id.typeCode);

        mContainerTypeQRCalendar = findViewById(R.id.containerTypeQR_Calendar);
        mContainerTypeQRContact = findViewById(R.id.containerTypeQR_Contact);
        mContainerTypeQREmail = findViewById(R.id.containerTypeQR_Email);
        mContainerTypeQRGeoPoint = findViewById(R.id.containerTypeQR_GeoPoint);
        mContainerTypeQRPhone = findViewById(R.id.containerTypeQR_Phone);
        mContainerTypeQRSMS = findViewById(R.id.containerTypeQR_SMS);
        mContainerTypeQRString = findViewById(R.id.containerTypeQR_String);
        mContainerTypeQRURL = findViewById(R.id.containerTypeQR_URL);
        mContainerTypeQRWIFI = findViewById(R.id.containerTypeQR_WIFI);
        mContainerTypeCODE_128 = findViewById(R.id.containerType_CODE128);
        mContainerTypeCODE_39 = findViewById(R.id.containerType_CODE39);
        mContainerTypeCODE_93 = findViewById(R.id.containerType_CODE93);
        mContainerTypeCODABAR = findViewById(R.id.containerType_CODABAR);
        mContainerTypeEAN_13 = findViewById(R.id.containerType_EAN13);
        mContainerTypeEAN_8 = findViewById(R.id.containerType_EAN8);
        mContainerTypeITF = findViewById(R.id.containerType_ITF);
        mContainerTypeUPC_A = findViewById(R.id.containerType_UPC_A);
        mContainerTypeUPC_E = findViewById(R.id.containerType_UPC_E);
        mContainerTypePDF417 = findViewById(R.id.containerType_PDF417);
        mContainerTypeAZTEC = findViewById(R.id.containerType_AZTEC);
        mContainerTypeDATA_MATRIX = findViewById(R.id.containerType_DATA_MATRIX);

        // Every per-type value field gets the shared watcher from setWatcher, so any edit enters
        // editing and, outside programmatic filling, clears the generated value.
        mEditTextCODE_128 = findViewById(R.id.edittext_CODE128);
        setWatcher(mEditTextCODE_128);
        mEditTextCODE_39 = findViewById(R.id.edittext_CODE39);
        setWatcher(mEditTextCODE_39);
        mEditTextCODE_93 = findViewById(R.id.edittext_CODE93);
        setWatcher(mEditTextCODE_93);
        mEditTextCODABAR = findViewById(R.id.edittext_CODABAR);
        setWatcher(mEditTextCODABAR);
        mEditTextEAN_13 = findViewById(R.id.edittext_EAN13);
        setWatcher(mEditTextEAN_13);
        mEditTextEAN_8 = findViewById(R.id.edittext_EAN8);
        setWatcher(mEditTextEAN_8);
        mEditTextITF = findViewById(R.id.edittext_ITF);
        setWatcher(mEditTextITF);
        mEditTextUPC_A = findViewById(R.id.edittext_UPC_A);
        setWatcher(mEditTextUPC_A);
        mEditTextUPC_E = findViewById(R.id.edittext_UPC_E);
        setWatcher(mEditTextUPC_E);
        mEditTextPDF417 = findViewById(R.id.edittext_PDF417);
        setWatcher(mEditTextPDF417);
        mEditTextAZTEC = findViewById(R.id.edittext_AZTEC);
        setWatcher(mEditTextAZTEC);
        mEditTextDATA_MATRIX = findViewById(R.id.edittext_DATA_MATRIX);
        setWatcher(mEditTextDATA_MATRIX);

        mEditText_QR_Calendar_Name = findViewById(R.id.edittextQR_Calendar_Name);
        setWatcher(mEditText_QR_Calendar_Name);
        // The start and end texts of a calendar event are filled by the picker dialogs, so no
        // watcher is attached to them.
        mTextView_QR_Calendar_TimeStart = findViewById(R.id.textQR_Calendar_Time_Start);
        mTextView_QR_Calendar_TimeEnd = findViewById(R.id.textQR_Calendar_Time_End);
        mEditText_QR_Calendar_Location = findViewById(R.id.edittextQR_Calendar_Location);
        setWatcher(mEditText_QR_Calendar_Location);
        mEditText_QR_Calendar_Description = findViewById(R.id.edittextQR_Calendar_Description);
        setWatcher(mEditText_QR_Calendar_Description);
        mEditText_QR_Calendar_Organizer = findViewById(R.id.edittextQR_Calendar_Organizer);
        setWatcher(mEditText_QR_Calendar_Organizer);
        mEditText_QR_Calendar_State = findViewById(R.id.edittextQR_Calendar_State);
        setWatcher(mEditText_QR_Calendar_State);

        mEditText_QR_Contact_Name = findViewById(R.id.edittextQR_Contact_Name);
        setWatcher(mEditText_QR_Contact_Name);
        mEditText_QR_Contact_NameSurname = findViewById(R.id.edittextQR_Contact_Name_Surname);
        setWatcher(mEditText_QR_Contact_NameSurname);
        mEditText_QR_Contact_NameName = findViewById(R.id.edittextQR_Contact_Name_Name);
        setWatcher(mEditText_QR_Contact_NameName);
        mEditText_QR_Contact_NamePatronymic = findViewById(R.id.edittextQR_Contact_Name_Patronymic);
        setWatcher(mEditText_QR_Contact_NamePatronymic);
        mEditText_QR_Contact_Phone = findViewById(R.id.edittextQR_Contact_Phone);
        setWatcher(mEditText_QR_Contact_Phone);
        mEditText_QR_Contact_Email = findViewById(R.id.edittextQR_Contact_Email);
        setWatcher(mEditText_QR_Contact_Email);
        mEditText_QR_Contact_Url = findViewById(R.id.edittextQR_Contact_Url);
        setWatcher(mEditText_QR_Contact_Url);
        mEditText_QR_Contact_Address = findViewById(R.id.edittextQR_Contact_Address);
        setWatcher(mEditText_QR_Contact_Address);
        // The birthday text is filled only by its date picker and by setViewsValue, and it has no
        // watcher.
        mTextView_QR_Contact_BDay = findViewById(R.id.textQR_Contact_BDay);
        mEditText_QR_Contact_Comment = findViewById(R.id.edittextQR_Contact_Comment);
        setWatcher(mEditText_QR_Contact_Comment);

        mEditText_QR_Email_Address = findViewById(R.id.edittextQR_Email_Address);
        setWatcher(mEditText_QR_Email_Address);
        mEditText_QR_Email_Subject = findViewById(R.id.edittextQR_Email_Subject);
        setWatcher(mEditText_QR_Email_Subject);
        mEditText_QR_Email_Message = findViewById(R.id.edittextQR_Email_Message);
        setWatcher(mEditText_QR_Email_Message);

        // Coordinates, latitude and longitude feed each other. Valid coordinates are parsed into
        // the two numbers, and a changed number is written back as coordinates. The comparisons
        // below stop this from looping.
        mEditText_QR_GeoPoint_Coordinates = findViewById(R.id.edittextQR_GeoPoint_Coordinates);
        TextWatcher _TextWatcher_GeoPoint_Coordinates = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This watcher works in onTextChanged, so it sees the text after each keystroke.
                // Unlike the latitude and longitude watchers, it does not enter editing itself.
                if (getEditText_QR_GeoPoint_Coordinates() != null) {
                    // Valid text clears the error mark. The parsed numbers are stored only when
                    // the barcode really is a GEOPOINT QR code.
                    if (QRCode.GeoPoint.isValidValueCoordinates(s.toString())) {
                        getEditText_QR_GeoPoint_Coordinates().setError(null);
                        if (getBarCode() != null && getBarCode().getQRCode() != null &&
                                getBarCode().getQRCode().getType() == BarCode.TypeQRCode.GEOPOINT) {
                            // The old latitude and longitude are read before setCoordinates, so
                            // the comparison after parsing can tell which number changed.
                            QRCode.GeoPoint _QRCode_TypeObject = (QRCode.GeoPoint) getBarCode().getQRCode().getObjectType();
                            Double oldLatitude = _QRCode_TypeObject.getLatitude();
                            Double oldLongitude = _QRCode_TypeObject.getLongitude();
                            _QRCode_TypeObject.setCoordinates(s.toString());
                            // Only a successful parse writes the object back and updates the
                            // number fields.
                            if (_QRCode_TypeObject.parseCoordinatesString()) {
                                getBarCode().getQRCode().setObjectType(_QRCode_TypeObject);
                                try {
                                    if (getEditText_QR_GeoPoint_Latitude() != null) {
                                        // A number field is rewritten only when its value changed.
                                        // Rewriting it fires its watcher, which writes coordinates
                                        // back here; since the parsed numbers then equal the
                                        // stored ones, no further rewrite follows and the loop
                                        // ends.
                                        if (oldLatitude.compareTo(_QRCode_TypeObject.getLatitude()) != 0) {
                                            getEditText_QR_GeoPoint_Latitude().setText(Double.toString(_QRCode_TypeObject.getLatitude()));
                                        }
                                    } if (getEditText_QR_GeoPoint_Longitude() != null) {
                                        if (oldLongitude.compareTo(_QRCode_TypeObject.getLongitude()) != 0) {
                                            getEditText_QR_GeoPoint_Longitude().setText(Double.toString(_QRCode_TypeObject.getLongitude()));
                                        }
                                    }
                                } catch (Exception ignored) {
                                }
                            }
                        }
                    } else {
                        // Invalid text only gets an error mark on the field, and the stored
                        // coordinates keep their last valid values.
                        getEditText_QR_GeoPoint_Coordinates().setError(getContext().getResources().getString(R.string.IncorrectValue));
                    }
                }
                // The shown value and the image are cleared only when a value is displayed;
                // matches("") is true just for empty text, so an already empty display is not
                // reset again.
                if ((getViewValueBarCode() != null) && !((getViewValueBarCode().getText().toString().matches("")))) resetValueBarCode();
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        mEditText_QR_GeoPoint_Coordinates.addTextChangedListener(_TextWatcher_GeoPoint_Coordinates);

        mEditText_QR_GeoPoint_Latitude = findViewById(R.id.edittextQR_GeoPoint_Latitude);
        // Latitude edits are turned into a new coordinates string and written into the coordinates
        // field, whose own watcher then parses it again.
        TextWatcher _TextWatcher_GeoPoint_Latitude = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any latitude change enters editing, including changes made while setViewsValue
                // fills the field.
                setEditing(true);
                if (getEditText_QR_GeoPoint_Latitude() != null) {
                    if (getBarCode() != null && getBarCode().getQRCode() != null &&
                            getBarCode().getQRCode().getType() == BarCode.TypeQRCode.GEOPOINT) {
                        QRCode.GeoPoint _QRCode_TypeObject = (QRCode.GeoPoint) getBarCode().getQRCode().getObjectType();
                        // Text that does not parse as a double, such as an empty field or a lone
                        // minus sign, leaves the stored latitude unchanged, and the coordinates
                        // are rebuilt from the old value.
                        try {
                            _QRCode_TypeObject.setLatitude(Double.parseDouble(s.toString()));
                        } catch (Exception ignored) {}
                        // generateCoordinates rebuilds the coordinates string from the current
                        // latitude and longitude. It is written to the field only when the result
                        // is not null.
                        _QRCode_TypeObject.generateCoordinates();
                        if (getEditText_QR_GeoPoint_Coordinates() != null) {
                            if (_QRCode_TypeObject.getCoordinates() != null) getEditText_QR_GeoPoint_Coordinates().setText(_QRCode_TypeObject.getCoordinates());
                        }
                        getBarCode().getQRCode().setObjectType(_QRCode_TypeObject);
                    }
                }
                // Same reset rule as in the coordinates watcher: the value display and the image
                // are cleared only when a value is displayed.
                if ((getViewValueBarCode() != null) && !((getViewValueBarCode().getText().toString().matches("")))) resetValueBarCode();
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        mEditText_QR_GeoPoint_Latitude.addTextChangedListener(_TextWatcher_GeoPoint_Latitude);

        mEditText_QR_GeoPoint_Longitude = findViewById(R.id.edittextQR_GeoPoint_Longitude);
        // Mirrors the latitude watcher for longitude. It enters editing, keeps the old longitude
        // when the text does not parse, and rebuilds the coordinates text.
        TextWatcher _TextWatcher_GeoPoint_Longitude = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setEditing(true);
                if (getEditText_QR_GeoPoint_Longitude() != null) {
                    if (getBarCode() != null && getBarCode().getQRCode() != null &&
                            getBarCode().getQRCode().getType() == BarCode.TypeQRCode.GEOPOINT) {
                        QRCode.GeoPoint _QRCode_TypeObject = (QRCode.GeoPoint) getBarCode().getQRCode().getObjectType();
                        try {
                            // Double.parseDouble accepts forms such as "37.6" or "-122"; any other
                            // text is ignored here.
                            _QRCode_TypeObject.setLongitude(Double.parseDouble(s.toString()));
                        } catch (Exception ignored) {}
                        // The coordinates field is updated from the rebuilt string, which in turn
                        // runs the coordinates watcher.
                        _QRCode_TypeObject.generateCoordinates();
                        if (getEditText_QR_GeoPoint_Coordinates() != null) {
                            if (_QRCode_TypeObject.getCoordinates() != null) getEditText_QR_GeoPoint_Coordinates().setText(_QRCode_TypeObject.getCoordinates());
                        }
                        getBarCode().getQRCode().setObjectType(_QRCode_TypeObject);
                    }
                }
                if ((getViewValueBarCode() != null) && !((getViewValueBarCode().getText().toString().matches("")))) resetValueBarCode();
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        mEditText_QR_GeoPoint_Longitude.addTextChangedListener(_TextWatcher_GeoPoint_Longitude);

        // The phone, SMS, plain-text, URL and WIFI text fields below all share the same watcher
        // behaviour from setWatcher.
        mEditText_QR_Phone = findViewById(R.id.edittextQR_Phone);
        setWatcher(mEditText_QR_Phone);

        mEditText_QR_SMS_Phone = findViewById(R.id.edittextQR_SMS_Phone);
        setWatcher(mEditText_QR_SMS_Phone);
        mEditText_QR_SMS_Message = findViewById(R.id.edittextQR_SMS_Message);
        setWatcher(mEditText_QR_SMS_Message);

        mEditText_QR_String = findViewById(R.id.edittextQR_String);
        setWatcher(mEditText_QR_String);

        mEditText_URL_Url = findViewById(R.id.edittextQR_URL_URL);
        setWatcher(mEditText_URL_Url);

        mEditText_WIFI_SSID = findViewById(R.id.edittextQR_WIFI_SSID);
        setWatcher(mEditText_WIFI_SSID);
        // The adapter lists ENC_TYPES in their array order, which is the order the two mapping
        // methods below expect.
        mSpinner_WIFI_EncType = findViewById(R.id.spinnerQR_WIFI_EncType);
        // Each spinner row is built from R.layout.item_spinner_wifi_enctype, and the listener
        // below casts the row view to TextView to recolor it.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.item_spinner_wifi_enctype, ENC_TYPES);
        getSpinner_WIFI_EncType().setAdapter(adapter);
        getSpinner_WIFI_EncType().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int _ItemSpinner, long l) {
                ((TextView) view).setTextColor(getColorNotActive());
                // The picked position is turned into an encryption type by getEncTypeByItemSpinner
                // and then into the stored form by QRCode.WIFI.getIDEncType. Only a WIFI QR code
                // receives it; for other codes the pick changes no data.
                if ((getBarCode() != null) && (getBarCode().getQRCode() != null)
                        && (getBarCode().getQRCode().getType() == BarCode.TypeQRCode.WIFI)) {
                    ((QRCode.WIFI)getBarCode().getQRCode().getObjectType()).setEncType(QRCode.WIFI.getIDEncType((getEncTypeByItemSpinner(_ItemSpinner))));
                }
                // Only the selection made by setViewsValue skips editing and the reset. A pick by
                // the user enters editing and clears the generated code, because the encryption
                // type feeds the encoded value. The flag is dropped after the first callback either way.
                if (!isSettingSpinner()) {
                    setEditing(true);
                    resetValueBarCode();
                }
                setFlagSettingSpinner(false);
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        mEditText_WIFI_Password = findViewById(R.id.edittextQR_WIFI_Password);
        setWatcher(mEditText_WIFI_Password);

        // Both pickers are built only when a barcode exists; onCreate has already closed the
        // activity otherwise.
        if (getBarCode() != null) {
            LinearLayout _LinearLayout_BarCode = findViewById(R.id.containerListTypeBarCode);
            mListTypeBarCode = new ListTypeBarCode(this);
            mListTypeBarCode.init(null, _LinearLayout_BarCode);

            // Thirteen barcode types are offered, in this fixed order, and each is a fresh BarCode
            // used only as a list item. The item equal to the current type is marked selected. No
            // list is built when the barcode has no type.
            if (getBarCode().getType() != null) {
                BarCode _BarCode_QR = new BarCode(BarCode.TypeBarCode.QR_CODE);
                if (getBarCode().getType() == BarCode.TypeBarCode.QR_CODE)
                    _BarCode_QR.setSelected(true);
                mTypeBarCodes.add(_BarCode_QR);

                BarCode _BarCode_128 = new BarCode(BarCode.TypeBarCode.CODE_128);
                if (getBarCode().getType() == BarCode.TypeBarCode.CODE_128)
                    _BarCode_128.setSelected(true);
                mTypeBarCodes.add(_BarCode_128);

                BarCode _BarCode_39 = new BarCode(BarCode.TypeBarCode.CODE_39);
                if (getBarCode().getType() == BarCode.TypeBarCode.CODE_39) _BarCode_39.setSelected(true);
                mTypeBarCodes.add(_BarCode_39);

                BarCode _BarCode_93 = new BarCode(BarCode.TypeBarCode.CODE_93);
                if (getBarCode().getType() == BarCode.TypeBarCode.CODE_93) _BarCode_93.setSelected(true);
                mTypeBarCodes.add(_BarCode_93);

                BarCode _BarCode_CODABAR = new BarCode(BarCode.TypeBarCode.CODABAR);
                if (getBarCode().getType() == BarCode.TypeBarCode.CODABAR) _BarCode_CODABAR.setSelected(true);
                mTypeBarCodes.add(_BarCode_CODABAR);

                BarCode _BarCode_EAN_13BAR = new BarCode(BarCode.TypeBarCode.EAN_13);
                if (getBarCode().getType() == BarCode.TypeBarCode.EAN_13) _BarCode_EAN_13BAR.setSelected(true);
                mTypeBarCodes.add(_BarCode_EAN_13BAR);

                BarCode _BarCode_EAN_8 = new BarCode(BarCode.TypeBarCode.EAN_8);
                if (getBarCode().getType() == BarCode.TypeBarCode.EAN_8) _BarCode_EAN_8.setSelected(true);
                mTypeBarCodes.add(_BarCode_EAN_8);

                BarCode _BarCode_ITF = new BarCode(BarCode.TypeBarCode.ITF);
                if (getBarCode().getType() == BarCode.TypeBarCode.ITF) _BarCode_ITF.setSelected(true);
                mTypeBarCodes.add(_BarCode_ITF);

                BarCode _BarCode_UPC_A = new BarCode(BarCode.TypeBarCode.UPC_A);
                if (getBarCode().getType() == BarCode.TypeBarCode.UPC_A) _BarCode_UPC_A.setSelected(true);
                mTypeBarCodes.add(_BarCode_UPC_A);

                BarCode _BarCode_UPC_E = new BarCode(BarCode.TypeBarCode.UPC_E);
                if (getBarCode().getType() == BarCode.TypeBarCode.UPC_E) _BarCode_UPC_E.setSelected(true);
                mTypeBarCodes.add(_BarCode_UPC_E);

                BarCode _BarCode_PDF417BAR = new BarCode(BarCode.TypeBarCode.PDF417);
                if (getBarCode().getType() == BarCode.TypeBarCode.PDF417) _BarCode_PDF417BAR.setSelected(true);
                mTypeBarCodes.add(_BarCode_PDF417BAR);

                BarCode _BarCode_AZTECBAR = new BarCode(BarCode.TypeBarCode.AZTEC);
                if (getBarCode().getType() == BarCode.TypeBarCode.AZTEC) _BarCode_AZTECBAR.setSelected(true);
                mTypeBarCodes.add(_BarCode_AZTECBAR);

                BarCode _BarCode_DATA_MATRIX = new BarCode(BarCode.TypeBarCode.DATA_MATRIX);
                if (getBarCode().getType() == BarCode.TypeBarCode.DATA_MATRIX) _BarCode_DATA_MATRIX.setSelected(true);
                mTypeBarCodes.add(_BarCode_DATA_MATRIX);

                // The filled list is handed to ListTypeBarCode, whose picks come back in
                // afterSelectTypeBarCode.
                mListTypeBarCode.update(mTypeBarCodes);
            }

            // The QR-subtype picker gets its container here, and its entries come only from the
            // block below.
            LinearLayout _LinearLayout_QRCode = findViewById(R.id.containerListTypeQRCode);
            mListTypeQRCode = new ListTypeQRCode(this);
            mListTypeQRCode.init(null, _LinearLayout_QRCode);

            // The nine QR subtypes are listed only when the barcode already has a subtype;
            // otherwise the subtype list stays empty. The entry equal to the current subtype is
            // marked selected.
            if (getBarCode().getTypeQRCode() != null) {
                TypeQRCode _TypeQRCode_String = new TypeQRCode(BarCode.TypeQRCode.STRING);
                if (getBarCode().getTypeQRCode() == BarCode.TypeQRCode.STRING)
                    _TypeQRCode_String.setSelected(true);
                mTypeQRCodes.add(_TypeQRCode_String);

                TypeQRCode _TypeQRCode_CalendarEvent = new TypeQRCode(BarCode.TypeQRCode.CALENDAR_EVENT);
                if (getBarCode().getTypeQRCode() == BarCode.TypeQRCode.CALENDAR_EVENT)
                    _TypeQRCode_CalendarEvent.setSelected(true);
                mTypeQRCodes.add(_TypeQRCode_CalendarEvent);

                TypeQRCode _TypeQRCode_Contact = new TypeQRCode(BarCode.TypeQRCode.CONTACT_INFO);
                if (getBarCode().getTypeQRCode() == BarCode.TypeQRCode.CONTACT_INFO)
                    _TypeQRCode_Contact.setSelected(true);
                mTypeQRCodes.add(_TypeQRCode_Contact);

                TypeQRCode _TypeQRCode_Email = new TypeQRCode(BarCode.TypeQRCode.EMAIL);
                if (getBarCode().getTypeQRCode() == BarCode.TypeQRCode.EMAIL) _TypeQRCode_Email.setSelected(true);
                mTypeQRCodes.add(_TypeQRCode_Email);

                TypeQRCode _TypeQRCode_GeoPoint = new TypeQRCode(BarCode.TypeQRCode.GEOPOINT);
                if (getBarCode().getTypeQRCode() == BarCode.TypeQRCode.GEOPOINT) _TypeQRCode_GeoPoint.setSelected(true);
                mTypeQRCodes.add(_TypeQRCode_GeoPoint);

                TypeQRCode _TypeQRCode_Phone = new TypeQRCode(BarCode.TypeQRCode.PHONE);
                if (getBarCode().getTypeQRCode() == BarCode.TypeQRCode.PHONE) _TypeQRCode_Phone.setSelected(true);
                mTypeQRCodes.add(_TypeQRCode_Phone);

                TypeQRCode _TypeQRCode_SMS = new TypeQRCode(BarCode.TypeQRCode.SMS);
                if (getBarCode().getTypeQRCode() == BarCode.TypeQRCode.SMS) _TypeQRCode_SMS.setSelected(true);
                mTypeQRCodes.add(_TypeQRCode_SMS);

                TypeQRCode _TypeQRCode_URL = new TypeQRCode(BarCode.TypeQRCode.URL);
                if (getBarCode().getTypeQRCode() == BarCode.TypeQRCode.URL) _TypeQRCode_URL.setSelected(true);
                mTypeQRCodes.add(_TypeQRCode_URL);

                TypeQRCode _TypeQRCode_WIFI = new TypeQRCode(BarCode.TypeQRCode.WIFI);
                if (getBarCode().getTypeQRCode() == BarCode.TypeQRCode.WIFI) _TypeQRCode_WIFI.setSelected(true);
                mTypeQRCodes.add(_TypeQRCode_WIFI);

                // The filled list is handed to ListTypeQRCode, whose picks come back in
                // afterSelectTypeQRCode.
                mListTypeQRCode.update(mTypeQRCodes);
            }
        }

        // Buttons are wired before the panels are hidden. setViewsValue and onCreate then open the
        // panel and the lists that fit the barcode.
        initButtons();
        hideAllContainersTypeBarCodes();
        hideListTypeQRCode();

        // The generator reports back to this activity through finishedGenerate.
        mGenerator = new Generator(this);

        // Binds the barcode to the value field of its type and to the value display. For a QR code
        // that is the plain-text field; types without a field get no binding.
        if (getEditTextValue() != null) {
            mBarCode.setWatcher(this, getEditTextValue(), getViewValueBarCode());
        }
    }

    // Действия с основными кнопками
    private void initButtons() {
        // The moment the buttons are set up, used as the starting date and time of every picker
        // dialog created below.
        final Calendar _Current_Date_Time = new GregorianCalendar(TimeZone.getDefault()); // Текущая дата

        // Every action button below acts only when a barcode exists and isGenerated() is true, and
        // updateVisibilityButtons hides these buttons otherwise.
        mButtonSendQRValue = findViewById(R.id.iconSendQRValue);
        mButtonSendQRValue.setColorFilter(getColorActive());
        mButtonSendQRValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sending hands the activity to BarCode.send, so any chooser or intent is started
                // from this screen.
                if (getBarCode() != null && isGenerated()) {
                    if (getBarCode() != null) getBarCode().send(getActivity());
                }
            }
        });

        mButtonAddCalendar = findViewById(R.id.iconAddCalendar);
        mButtonAddCalendar.setColorFilter(getColorActive());
        mButtonAddCalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getBarCode() != null && isGenerated()) {
                    if (getBarCode().getQRCode() != null) {
                        getBarCode().getQRCode().showAddCalendarEvent(getActivity());
                    }
                }
            }
        });

        mButtonAddContact = findViewById(R.id.iconAddContact);
        mButtonAddContact.setColorFilter(getColorActive());
        mButtonAddContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getBarCode() != null && isGenerated()) {
                    if (getBarCode().getQRCode() != null) {
                        getBarCode().getQRCode().showAddContact(getActivity());
                    }
                }
            }
        });

        mButtonSendSMS = findViewById(R.id.iconSendSMS);
        mButtonSendSMS.setColorFilter(getColorActive());
        mButtonSendSMS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getBarCode() != null && isGenerated()) {
                    if (getBarCode().getQRCode() != null) {
                        getBarCode().getQRCode().showSendSMS(getActivity());
                    }
                }
            }
        });

        mButtonSendEmail = findViewById(R.id.iconSendEmail);
        mButtonSendEmail.setColorFilter(getColorActive());
        mButtonSendEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getBarCode() != null && isGenerated()) {
                    if (getBarCode().getQRCode() != null) {
                        getBarCode().getQRCode().showSendEmail(getActivity());
                    }
                }
            }
        });

        mButtonCallPhone = findViewById(R.id.iconCallPhone);
        mButtonCallPhone.setColorFilter(getColorActive());
        mButtonCallPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getBarCode() != null && isGenerated()) {
                    if (getBarCode().getQRCode() != null) {
                        getBarCode().getQRCode().showPhoneCall(getActivity());
                    }
                }
            }
        });

        mButtonOpenURL = findViewById(R.id.iconOpenURL);
        mButtonOpenURL.setColorFilter(getColorActive());
        mButtonOpenURL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getBarCode() != null && isGenerated()) {
                    if (getBarCode().getQRCode() != null) {
                        getBarCode().getQRCode().openURL(getActivity());
                    }
                }
            }
        });

        mButtonConnectWIFI = findViewById(R.id.iconConnectWIFI);
        mButtonConnectWIFI.setColorFilter(getColorActive());
        // On any SDK level other than Q the WIFI button starts hidden. updateVisibilityButtons
        // later shows it for a generated WIFI code on Q or newer and hides it whenever nothing is
        // generated.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.Q) mButtonConnectWIFI.setVisibility(View.GONE);
        mButtonConnectWIFI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getBarCode() != null && isGenerated()) {
                    if (getBarCode().getQRCode() != null) {
                        getBarCode().getQRCode().connectWIFI(getContext(), getActivity());
                    }
                }
            }
        });

        mButton_QR_Calendar_DateStart = findViewById(R.id.iconQR_Calendar_Date_Start);
        mButton_QR_Calendar_DateStart.setColorFilter(getColorNotActive());
        // Each picker dialog is created once and reused on every click. Its start values are the
        // date or time of setup, not the event's stored date.
        DatePickerDialog mDialogDateStart = new DatePickerDialog(this,new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int _Year, int _Month, int _DayOfMonth) {
                // A date pick passes zeros for hour and minute, which setViewValueDateTime ignores
                // in MODE_DATE.
                setViewValueDateTime(VIEW_START, MODE_DATE, _Year, _Month, _DayOfMonth, 0, 0);
            }
        },_Current_Date_Time.get(Calendar.YEAR),
                _Current_Date_Time.get(Calendar.MONTH),
                _Current_Date_Time.get(Calendar.DAY_OF_MONTH));
        mButton_QR_Calendar_DateStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialogDateStart.show();
            }
        });

        mButton_QR_Calendar_TimeStart = findViewById(R.id.iconQR_Calendar_Time_Start);
        mButton_QR_Calendar_TimeStart.setColorFilter(getColorNotActive());
        // The trailing true makes the time picker use 24-hour format. The two picker texts show
        // the stored hour and minute, whatever format is chosen here.
        TimePickerDialog mDialogTimeStart = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker _View, int _Hours, int _Minutes) {
                // A time pick passes zeros for year, month and day, which MODE_TIME ignores, so
                // the date part of the stored bound stays as it was.
                setViewValueDateTime(VIEW_START, MODE_TIME, 0, 0, 0, _Hours, _Minutes);
            }
        }, _Current_Date_Time.get(Calendar.HOUR_OF_DAY),
                _Current_Date_Time.get(Calendar.MINUTE), true);
        mButton_QR_Calendar_TimeStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialogTimeStart.show();
            }
        });

        mButton_QR_Calendar_DateEnd = findViewById(R.id.iconQR_Calendar_Date_End);
        mButton_QR_Calendar_DateEnd.setColorFilter(getColorNotActive());
        // The end bound works the same way as the start, with VIEW_END routing the pick to the
        // event's end.
        DatePickerDialog mDialogDateEnd = new DatePickerDialog(this,new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int _Year, int _Month, int _DayOfMonth) {
                setViewValueDateTime(VIEW_END, MODE_DATE, _Year, _Month, _DayOfMonth, 0, 0);
            }
        },_Current_Date_Time.get(Calendar.YEAR),
                _Current_Date_Time.get(Calendar.MONTH),
                _Current_Date_Time.get(Calendar.DAY_OF_MONTH));
        mButton_QR_Calendar_DateEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialogDateEnd.show();
            }
        });

        mButton_QR_Calendar_TimeEnd = findViewById(R.id.iconQR_Calendar_Time_End);
        mButton_QR_Calendar_TimeEnd.setColorFilter(getColorNotActive());
        // End-time picker; as with the start, only hour and minute of the stored end are replaced.
        TimePickerDialog mDialogTimeEnd = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker _View, int _Hours, int _Minutes) {
                setViewValueDateTime(VIEW_END, MODE_TIME, 0, 0, 0, _Hours, _Minutes);
            }
        }, _Current_Date_Time.get(Calendar.HOUR_OF_DAY),
                _Current_Date_Time.get(Calendar.MINUTE), true);
        mButton_QR_Calendar_TimeEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialogTimeEnd.show();
            }
        });

        mButton_QR_Contact_BDay = findViewById(R.id.iconQR_Contact_BDay);
        mButton_QR_Contact_BDay.setColorFilter(getColorNotActive());
        // The birthday is built from the current moment with year, month and day replaced, so its
        // time of day is the time of the pick. The month is zero-based, as in Calendar; picking 3
        // March gives _Month 2.
        DatePickerDialog mDialogDate = new DatePickerDialog(this,new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int _Year, int _Month, int _DayOfMonth) {
                // A fresh calendar in the default time zone supplies the time of day; only the
                // three date fields are overwritten below.
                Calendar _BDay = new GregorianCalendar(TimeZone.getDefault());
                _BDay.set(Calendar.YEAR, _Year);
                _BDay.set(Calendar.MONTH, _Month);
                _BDay.set(Calendar.DAY_OF_MONTH, _DayOfMonth);
                // Only a CONTACT_INFO QR code takes the date. For other codes the pick changes
                // nothing, does not enter editing and does not reset.
                if ((getBarCode() != null) && (getBarCode().getQRCode() != null) && (getBarCode().getQRCode().getType() == BarCode.TypeQRCode.CONTACT_INFO)) {
                    QRCode.Contact _QRCode_TypeObject = null;
                    try { _QRCode_TypeObject = (QRCode.Contact) getBarCode().getQRCode().getObjectType(); } catch (Exception ignored) {}
                    if (_QRCode_TypeObject != null) {
                        _QRCode_TypeObject.setBDay(_BDay.getTimeInMillis());
                        if (getTextView_QR_Contact_BDay() != null) getTextView_QR_Contact_BDay().setText(Lib.getStrDate(_BDay.getTimeInMillis(), 5));
                        getBarCode().getQRCode().setObjectType(_QRCode_TypeObject);
                    }
                    // A changed birthday alters the encoded contact, so the old value and image
                    // are cleared and the next Execute press generates again.
                    setEditing(true);
                    resetValueBarCode();
                    hideButtonConfirm();
                }
            }
        }, _Current_Date_Time.get(Calendar.YEAR), _Current_Date_Time.get(Calendar.MONTH), _Current_Date_Time.get(Calendar.DAY_OF_MONTH));
        mButton_QR_Contact_BDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialogDate.show();
            }
        });

        // Leaving by the back icon reports the same result code that onCreate uses when no barcode
        // is given.
        ImageView mButtonBack = findViewById(R.id.buttonBack);
        mButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setResult must run before finish so the caller receives this code.
                setResult(Const.RETURN_FROM_QR_ACTIVITY);
                finish();
            }
        });

        // The show and hide icons only collapse or expand the lists; they do not change the
        // barcode.
        mButtonHideTypeBarCode = findViewById(R.id.iconHideTypeBarCode);
        mButtonHideTypeBarCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideListTypeBarCode();
            }
        });

        mButtonShowTypeBarCode = findViewById(R.id.iconShowTypeBarCode);
        mButtonShowTypeBarCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showListTypeBarCode();
            }
        });

        mButtonHideTypeQRCode = findViewById(R.id.iconHideTypeCode);
        mButtonHideTypeQRCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideListTypeQRCode();
            }
        });

        mButtonShowTypeQRCode = findViewById(R.id.iconShowTypeCode);
        mButtonShowTypeQRCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showListTypeQRCode();
            }
        });

        // Copies the barcode's stored value, so after a reset has cleared it the button copies
        // nothing.
        ImageView mButtonCopyValue = findViewById(R.id.iconCopyValue);
        mButtonCopyValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Lib.copyTextToBuffer receives the clicked view along with the value.
                if ((getBarCode() != null) && (getBarCode().getValue() != null)) Lib.copyTextToBuffer(view, getBarCode().getValue());
            }
        });

        // One button serves both steps. In editing it generates and in the other state it saves,
        // and finishedGenerate switches editing off after a successful generation. So a code is
        // saved only once its current data has been generated.
        mButtonExecute = findViewById(R.id.buttonExecute);
        mButtonExecute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // generate and save both start asynchronous tasks and return at once.
                if (getEditing()) generate();
                else save();
            }
        });

        mButtonDelete = findViewById(R.id.iconDelete);
        mButtonDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                delete();
            }
        });

        // Saving the image is handed to BarCode.saveBitmapToDisk, and the file location is
        // reported later through onSaveBitmap.
        mButtonSaveBitmap = findViewById(R.id.iconSaveBitmap);
        mButtonSaveBitmap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getBarCode() != null) {
                    getBarCode().saveBitmapToDisk(getContext(), getActivity());
                }
            }
        });

        // Confirming only hides the keyboard and the button; the typed text is already in the
        // field and nothing is copied to the barcode here.
        mButtonConfirmValue = findViewById(R.id.iconConfirmValue);
        mButtonConfirmValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Lib.hideKeyboard(view);
                hideButtonConfirm();
            }
        });

        // Sets the starting label from the current flag, which stays false until setEditing is
        // first called.
        if (getEditing()) {
            getButtonExecute().setText(getResources().getString(R.string.Generate));
        } else {
            getButtonExecute().setText(getResources().getString(R.string.Save));
        }
    }

    // Действия с полями ввода значений
    private void setViewsValue() {
        // The shared watchers check this flag, so setting text below enters editing without
        // clearing the stored value. The geo-point watchers and the name watcher do not read it.
        setFlagSettingValueViews(true); // Для условий в слушателях

        // The flag is lowered before the early return, otherwise later user edits would never
        // clear the value.
        if (getBarCode() == null) {
            setFlagSettingValueViews(false);
            return;
        }

        // Name and open-on-start come straight from the barcode. Writing the name shows the
        // confirm button through its watcher.
        if (getEditTextName() != null) {
            getEditTextName().setText(getBarCode().getName());
        }

        // setChecked does not run the checkbox's click listener, so this copy does not write back
        // into the barcode.
        if (getCheckBoxOpenWhenStart() != null) {
            getCheckBoxOpenWhenStart().setChecked(getBarCode().isOpenWhenAppStart());
        }

        // The type label, the subtype label, the panels and the value display are refreshed before
        // the fields are filled.
        setNameTypeBarCode();
        setNameTypeCode();
        // Only the fields of the current type are filled. Fields of other types keep whatever text
        // they had.
        switch (getBarCode().getType()) {
            case QR_CODE:
                // The typed object is cast inside a try, so an object of another class leaves the
                // local variable null and that subtype's fields stay unfilled.
                if (getBarCode().getQRCode() != null && getBarCode().getQRCode().getType() != null) {
                    QRCode.CalendarEvent _QRCode_CalendarEvent = null;
                    QRCode.Contact _QRCode_ContactInfo = null;
                    QRCode.Email _QRCode_Email = null;
                    QRCode.GeoPoint _QRCode_GeoPoint = null;
                    QRCode.Phone _QRCode_Phone = null;
                    QRCode.SMS _QRCode_SMS = null;
                    QRCode.Url _QRCode_URl = null;
                    QRCode.WIFI _QRCode_WIFI = null;
                    switch (getBarCode().getQRCode().getType()) {
                        case CALENDAR_EVENT:
                            // Calendar fields are filled from the event; the name, location,
                            // description, organizer and state edits go through the shared
                            // watcher.
                            try {
                                _QRCode_CalendarEvent = (QRCode.CalendarEvent) getBarCode().getQRCode().getObjectType();
                            } catch (Exception ignored) { }
                            if (_QRCode_CalendarEvent != null) {
                                if (getEditText_QR_Calendar_Name() != null) getEditText_QR_Calendar_Name().setText(_QRCode_CalendarEvent.getName());
                                if (getEditText_QR_Calendar_Description() != null) getEditText_QR_Calendar_Description().setText(_QRCode_CalendarEvent.getDescription());
                                if (getEditText_QR_Calendar_Location() != null) getEditText_QR_Calendar_Location().setText(_QRCode_CalendarEvent.getLocation());
                                if (getEditText_QR_Calendar_Organizer() != null) getEditText_QR_Calendar_Organizer().setText(_QRCode_CalendarEvent.getOrganizer());
                                if (getEditText_QR_Calendar_State() != null) getEditText_QR_Calendar_State().setText(_QRCode_CalendarEvent.getState());
                                // Start and end are shown as a date string in format 5 followed by
                                // a time string, the same layout setViewValueDateTime writes after
                                // a pick.
                                if (getTextView_QR_Calendar_TimeStart() != null) getTextView_QR_Calendar_TimeStart().setText(Lib.getStrDate(_QRCode_CalendarEvent.getTimeStart(), 5) + " " + Lib.getStrTime(_QRCode_CalendarEvent.getTimeStart()));
                                if (getTextView_QR_Calendar_TimeEnd() != null) getTextView_QR_Calendar_TimeEnd().setText(Lib.getStrDate(_QRCode_CalendarEvent.getTimeEnd(), 5) + " " + Lib.getStrTime(_QRCode_CalendarEvent.getTimeEnd()));
                            }
                            break;

                        case CONTACT_INFO:
                            try {
                                _QRCode_ContactInfo = (QRCode.Contact) getBarCode().getQRCode().getObjectType();
                            } catch (Exception ignored) { }
                            if (_QRCode_ContactInfo != null) {
                                if (getEditText_QR_Contact_Name() != null) getEditText_QR_Contact_Name().setText(_QRCode_ContactInfo.getName());
                                if (getEditText_QR_Contact_NameSurname() != null) getEditText_QR_Contact_NameSurname().setText(_QRCode_ContactInfo.getSurname());
                                if (getEditText_QR_Contact_NameName() != null) getEditText_QR_Contact_NameName().setText(_QRCode_ContactInfo.getName_Name());
                                if (getEditText_QR_Contact_NamePatronymic() != null) getEditText_QR_Contact_NamePatronymic().setText(_QRCode_ContactInfo.getName_Patronymic());
                                if (getEditText_QR_Contact_Address() != null) getEditText_QR_Contact_Address().setText(_QRCode_ContactInfo.getAddress());
                                if (getEditText_QR_Contact_Comment() != null) getEditText_QR_Contact_Comment().setText(_QRCode_ContactInfo.getComment());
                                if (getEditText_QR_Contact_Email() != null) getEditText_QR_Contact_Email().setText(_QRCode_ContactInfo.getEmail());
                                if (getEditText_QR_Contact_Phone() != null) getEditText_QR_Contact_Phone().setText(_QRCode_ContactInfo.getPhone());
                                if (getEditText_QR_Contact_Url() != null) getEditText_QR_Contact_Url().setText(_QRCode_ContactInfo.getUrl());
                                if (getTextView_QR_Contact_BDay() != null) getTextView_QR_Contact_BDay().setText(Lib.getStrDate(_QRCode_ContactInfo.getBDay(), 5));
                            }
                            break;

                        case EMAIL:
                            try {
                                _QRCode_Email = (QRCode.Email) getBarCode().getQRCode().getObjectType();
                            } catch (Exception ignored) { }
                            if (_QRCode_Email != null) {
                                if (getEditText_QR_Email_Address() != null) getEditText_QR_Email_Address().setText(_QRCode_Email.getRecepient());
                                if (getEditText_QR_Email_Subject() != null) getEditText_QR_Email_Subject().setText(_QRCode_Email.getSubject());
                                if (getEditText_QR_Email_Message() != null) getEditText_QR_Email_Message().setText(_QRCode_Email.getBody());
                            }
                            break;

                        case GEOPOINT:
                            try {
                                _QRCode_GeoPoint = (QRCode.GeoPoint) getBarCode().getQRCode().getObjectType();
                            } catch (Exception ignored) { }
                            if (_QRCode_GeoPoint != null) {
                                // Each number goes through Double.toString, and each setText fires
                                // the latitude or longitude watcher, which rebuilds the
                                // coordinates and enters editing.
                                if (getEditText_QR_GeoPoint_Latitude() != null) getEditText_QR_GeoPoint_Latitude().setText(Double.toString(_QRCode_GeoPoint.getLatitude()));
                                if (getEditText_QR_GeoPoint_Longitude() != null) getEditText_QR_GeoPoint_Longitude().setText(Double.toString(_QRCode_GeoPoint.getLongitude()));
                                // Coordinates are written last, so the stored string wins over the
                                // one the number watchers just rebuilt.
                                if (getEditText_QR_GeoPoint_Coordinates() != null) getEditText_QR_GeoPoint_Coordinates().setText(_QRCode_GeoPoint.getCoordinates());
                            }
                            break;

                        case PHONE:
                            try {
                                _QRCode_Phone = (QRCode.Phone) getBarCode().getQRCode().getObjectType();
                            } catch (Exception ignored) { }
                            // A phone number is written only when both the object and the field
                            // exist.
                            if (_QRCode_Phone != null && getEditText_QR_Phone() != null) getEditText_QR_Phone().setText(_QRCode_Phone.getNumber());
                            break;

                        case SMS:
                            try {
                                _QRCode_SMS = (QRCode.SMS) getBarCode().getQRCode().getObjectType();
                            } catch (Exception ignored) { }
                            if (_QRCode_SMS != null) {
                                if (getEditText_QR_SMS_Phone() != null) getEditText_QR_SMS_Phone().setText(_QRCode_SMS.getPhone());
                                if (getEditText_QR_SMS_Message() != null) getEditText_QR_SMS_Message().setText(_QRCode_SMS.getMessage());
                            }
                            break;

                        case URL:
                            try {
                                _QRCode_URl = (QRCode.Url) getBarCode().getQRCode().getObjectType();
                            } catch (Exception ignored) { }
                            if (_QRCode_URl != null && getEditText_URL_Url() != null) getEditText_URL_Url().setText(_QRCode_URl.getUrl());
                            break;

                        case WIFI:
                            try {
                                _QRCode_WIFI = (QRCode.WIFI) getBarCode().getQRCode().getObjectType();
                            } catch (Exception ignored) { }
                            if (_QRCode_WIFI != null) {
                                if (getEditText_WIFI_SSID() != null) getEditText_WIFI_SSID().setText(_QRCode_WIFI.getSSID());
                                if (getEditText_WIFI_Password() != null) getEditText_WIFI_Password().setText(_QRCode_WIFI.getPassword());
                                if (getSpinner_WIFI_EncType() != null) {
                                    if (_QRCode_WIFI.getEncType() != null) {
                                        // The flag is raised right before the selection so the
                                        // spinner listener skips entering editing and the reset;
                                        // that listener drops the flag again.
                                        setFlagSettingSpinner(true);
                                        getSpinner_WIFI_EncType().setSelection(getItemSpinnerEncType(QRCode.WIFI.getNameEncType(_QRCode_WIFI.getEncType())));
                                    }
                                }
                            }
                            break;

                        // STRING and any subtype without its own case fill the plain-text field
                        // with the barcode's whole value.
                        default:
                            if (getEditText_QR_String() != null) {
                                getEditText_QR_String().setText(getBarCode().getValue());
                            }
                            break;
                    }
                }
                break;

            // Each linear and 2D type writes the barcode's value into its own field, which the
            // shared watcher sees while the fill flag is up.
            case CODE_128:
                if (getEditTextCODE_128() != null) getEditTextCODE_128().setText(getBarCode().getValue());
                break;

            case CODE_39:
                if (getEditTextCODE_39() != null) getEditTextCODE_39().setText(getBarCode().getValue());
                break;

            case CODE_93:
                if (getEditTextCODE_93() != null) getEditTextCODE_93().setText(getBarCode().getValue());
                break;

            case CODABAR:
                if (getEditTextCODABAR() != null) getEditTextCODABAR().setText(getBarCode().getValue());
                break;

            case EAN_13:
                if (getEditTextEAN_13() != null) getEditTextEAN_13().setText(getBarCode().getValue());
                break;

            case EAN_8:
                if (getEditTextEAN_8() != null) getEditTextEAN_8().setText(getBarCode().getValue());
                break;

            case ITF:
                if (getEditTextITF() != null) getEditTextITF().setText(getBarCode().getValue());
                break;

            case UPC_A:
                if (getEditTextUPC_A() != null) getEditTextUPC_A().setText(getBarCode().getValue());
                break;

            case UPC_E:
                if (getEditTextUPC_E() != null) getEditTextUPC_E().setText(getBarCode().getValue());
                break;

            case PDF417:
                if (getEditTextPDF417() != null) getEditTextPDF417().setText(getBarCode().getValue());
                break;

            case AZTEC:
                if (getEditTextAZTEC() != null) getEditTextAZTEC().setText(getBarCode().getValue());
                break;

            case DATA_MATRIX:
                if (getEditTextDATA_MATRIX() != null) getEditTextDATA_MATRIX().setText(getBarCode().getValue());
                break;
        }

        // The value display shows the stored value, including a null value.
        if (getViewValueBarCode() != null) {
            getViewValueBarCode().setText(getBarCode().getValue());
        }

        // A stored bitmap is shown as it is. Without one, a barcode in change mode or with a value
        // is generated again right away, and the image arrives asynchronously in finishedGenerate.
        if (getViewCode() != null) {
            if (getBarCode().getBitmap() != null) {
                getViewCode().setImageBitmap(getBarCode().getBitmap());
            } else {
                // generate reads the fields just filled, through setValueBarCodeFromViews, so it
                // must come after them.
                if (isModeChange() || getBarCode().getValue() != null) generate();
            }
        }

        // Lowered after the fill, so later user edits clear the stored value again.
        setFlagSettingValueViews(false);
    }
    /**
     * Only a CALENDAR_EVENT QR code is changed. The stored bound, or the current time if that
     * bound is null, is taken as the base, the picked part is overwritten and the result is
     * written back and shown. The two texts are then colored by whether the end precedes the
     * start.
     */
    private void setViewValueDateTime(int _Start_End, int _Mode, int _Year, int _Month, int _DayOfMonth, int _Hours, int _Minutes) {
        if ((getBarCode() != null) && (getBarCode().getQRCode() != null) && (getBarCode().getQRCode().getType() == BarCode.TypeQRCode.CALENDAR_EVENT)) {
            QRCode.CalendarEvent _QRCode_TypeObject = null;
            try { _QRCode_TypeObject = (QRCode.CalendarEvent) getBarCode().getQRCode().getObjectType(); } catch (Exception ignored) {}
            if (_QRCode_TypeObject != null) {
                // A fresh calendar in the default time zone, so the picked fields are read as
                // local date and time.
                Calendar _DateTime = new GregorianCalendar(TimeZone.getDefault());
                if (_Start_End == VIEW_START) {
                    // With no stored start, the base is Lib.currentTime(0). A first time pick thus
                    // lands on that base date, and a first date pick keeps its hour and minute.
                    if (_QRCode_TypeObject.getTimeStart() == null) {
                        _DateTime.setTimeInMillis(Lib.currentTime(0));
                    } else {
                        _DateTime.setTimeInMillis(_QRCode_TypeObject.getTimeStart());
                    }
                } else {
                    if (_QRCode_TypeObject.getTimeEnd() == null) {
                        _DateTime.setTimeInMillis(Lib.currentTime(0));
                    } else {
                        _DateTime.setTimeInMillis(_QRCode_TypeObject.getTimeEnd());
                    }
                }
                // Only the fields of the chosen mode are set, so a date pick keeps the bound's
                // hour and minute and a time pick keeps its date.
                if (_Mode == MODE_DATE) {
                    _DateTime.set(Calendar.YEAR, _Year);
                    _DateTime.set(Calendar.MONTH, _Month);
                    _DateTime.set(Calendar.DAY_OF_MONTH, _DayOfMonth);
                } else {
                    _DateTime.set(Calendar.HOUR_OF_DAY, _Hours);
                    _DateTime.set(Calendar.MINUTE, _Minutes);
                }
                // The new bound is stored as milliseconds and formatted into its text the same way
                // setViewsValue does.
                if (_Start_End == VIEW_START) {
                    _QRCode_TypeObject.setTimeStart(_DateTime.getTimeInMillis());
                    if (getTextView_QR_Calendar_TimeStart() != null) getTextView_QR_Calendar_TimeStart().setText(Lib.getStrDate(_DateTime.getTimeInMillis(), 5) + " " + Lib.getStrTime(_DateTime.getTimeInMillis()));
                } else {
                    _QRCode_TypeObject.setTimeEnd(_DateTime.getTimeInMillis());
                    if (getTextView_QR_Calendar_TimeEnd() != null) getTextView_QR_Calendar_TimeEnd().setText(Lib.getStrDate(_DateTime.getTimeInMillis(), 5) + " " + Lib.getStrTime(_DateTime.getTimeInMillis()));
                }
                // The object goes back into the QR code, which makes the change permanent when it
                // is the same instance.
                getBarCode().getQRCode().setObjectType(_QRCode_TypeObject);
                // Coloring needs both texts. With both bounds set, an end before the start, such
                // as start 10:00 and end 09:00 on the same day, colors both texts as errors; equal
                // or later ends use the normal color.
                if ((getTextView_QR_Calendar_TimeStart() != null) && (getTextView_QR_Calendar_TimeEnd() != null)) {
                    if ((_QRCode_TypeObject.getTimeStart() != null) && (_QRCode_TypeObject.getTimeEnd() != null)) {
                        // The bounds are Long objects, compared by value through compareTo.
                        if (_QRCode_TypeObject.getTimeEnd().compareTo(_QRCode_TypeObject.getTimeStart()) < 0) {
                            getTextView_QR_Calendar_TimeStart().setTextColor(getColorError());
                            getTextView_QR_Calendar_TimeEnd().setTextColor(getColorError());
                        } else {
                            getTextView_QR_Calendar_TimeStart().setTextColor(getColorNotActive());
                            getTextView_QR_Calendar_TimeEnd().setTextColor(getColorNotActive());
                        }
                    } else {
                        getTextView_QR_Calendar_TimeStart().setTextColor(getColorNotActive());
                        getTextView_QR_Calendar_TimeEnd().setTextColor(getColorNotActive());
                    }
                }
            }
            // Any date change enters editing, hides the confirm button and clears the value,
            // because the bounds are part of the encoded event.
            setEditing(true);
            hideButtonConfirm();
            resetValueBarCode();
        }
    }

    // Скрыть и показать контейнеры
    private void showListTypeBarCode() {
        // Shows the list and swaps the icons, so only the hide icon is visible while the list is
        // open.
        if (getContainerListTypeBarCode() != null) getContainerListTypeBarCode().setVisibility(View.VISIBLE);
        // The icons change only when both are found, which keeps them from ever showing together.
        if ((getButtonHideTypeBarCode() != null) && (getButtonShowTypeBarCode() != null)) {
            getButtonHideTypeBarCode().setVisibility(View.VISIBLE);
            getButtonShowTypeBarCode().setVisibility(View.GONE);
        }
    }
    private void hideListTypeBarCode() {
        // Hides the list and swaps the icons back, so only the show icon is visible.
        if (getContainerListTypeBarCode() != null) getContainerListTypeBarCode().setVisibility(View.GONE);
        if ((getButtonHideTypeBarCode() != null) && (getButtonShowTypeBarCode() != null)) {
            getButtonHideTypeBarCode().setVisibility(View.GONE);
            getButtonShowTypeBarCode().setVisibility(View.VISIBLE);
        }
    }

    private void showListTypeQRCode() {
        // Same pattern for the QR-subtype list: the list becomes visible, the hide icon is shown
        // and the show icon is gone.
        if (getContainerListTypeQRCode() != null) getContainerListTypeQRCode().setVisibility(View.VISIBLE);
        if ((getButtonHideTypeQRCode() != null) && (getButtonShowTypeQRCode() != null)) {
            getButtonHideTypeQRCode().setVisibility(View.VISIBLE);
            getButtonShowTypeQRCode().setVisibility(View.GONE);
        }
    }
    private void hideListTypeQRCode() {
        // Collapses the subtype list and shows its show icon. Other methods call this for non-QR
        // codes and after a pick.
        if (getContainerListTypeQRCode() != null) getContainerListTypeQRCode().setVisibility(View.GONE);
        if ((getButtonHideTypeQRCode() != null) && (getButtonShowTypeQRCode() != null)) {
            getButtonHideTypeQRCode().setVisibility(View.GONE);
            getButtonShowTypeQRCode().setVisibility(View.VISIBLE);
        }
    }

    // Скрыть и показать все контейнеры
    private void showTypeQRCode() {
        // Everything is hidden first, so at most one subtype panel stays open and no linear-type
        // panel remains visible.
        hideAllContainersTypeBarCodes();
        hideAllContainersTypeQRCode();

        // The shared QR container opens even when no subtype is set, in which case no subtype
        // panel appears inside it.
        if (getContainerTypeCode() != null) getContainerTypeCode().setVisibility(View.VISIBLE);

        // A barcode that is not a QR code hands over to showTypeBarCode, which closes the shared
        // QR container again.
        if (getBarCode() != null) {
            if (getBarCode().getType() == BarCode.TypeBarCode.QR_CODE) {
                if (getBarCode().getTypeQRCode() != null) {
                    // Each subtype opens its own panel. STRING has a case here, whereas
                    // setViewsValue handles it through its default branch.
                    switch (getBarCode().getTypeQRCode()) {
                        case CALENDAR_EVENT:
                            if (getContainerTypeQRCalendar() != null) getContainerTypeQRCalendar().setVisibility(View.VISIBLE);
                            break;

                        case CONTACT_INFO:
                            if (getContainerTypeQRContact() != null) getContainerTypeQRContact().setVisibility(View.VISIBLE);
                            break;

                        case EMAIL:
                            if (getContainerTypeQREmail() != null) getContainerTypeQREmail().setVisibility(View.VISIBLE);
                            break;

                        case GEOPOINT:
                            if (getContainerTypeQRGeoPoint() != null) getContainerTypeQRGeoPoint().setVisibility(View.VISIBLE);
                            break;

                        case PHONE:
                            if (getContainerTypeQRPhone() != null) getContainerTypeQRPhone().setVisibility(View.VISIBLE);
                            break;

                        case SMS:
                            if (getContainerTypeQRSMS() != null) getContainerTypeQRSMS().setVisibility(View.VISIBLE);
                            break;

                        case URL:
                            if (getContainerTypeQRURL() != null) getContainerTypeQRURL().setVisibility(View.VISIBLE);
                            break;

                        case WIFI:
                            if (getContainerTypeQRWIFI() != null) getContainerTypeQRWIFI().setVisibility(View.VISIBLE);
                            break;

                        case STRING:
                            if (getContainerTypeQRString() != null) getContainerTypeQRString().setVisibility(View.VISIBLE);
                            break;

                    }
                }
            } else {
                // showTypeBarCode never calls back into this method, so the hand-off cannot loop.
                showTypeBarCode();
            }
        }
    }
    private void hideTypeQRCode() {
        // Hides the shared QR container together with every subtype panel inside it.
        if (getContainerTypeCode() != null) getContainerTypeCode().setVisibility(View.GONE);
        hideAllContainersTypeQRCode();
    }
    private void hideAllContainersTypeQRCode() {
        // Each container is hidden only if it was found.
        if (getContainerTypeQRCalendar() != null) getContainerTypeQRCalendar().setVisibility(View.GONE);
        if (getContainerTypeQRContact() != null) getContainerTypeQRContact().setVisibility(View.GONE);
        if (getContainerTypeQREmail() != null) getContainerTypeQREmail().setVisibility(View.GONE);
        if (getContainerTypeQRGeoPoint() != null) getContainerTypeQRGeoPoint().setVisibility(View.GONE);
        if (getContainerTypeQRPhone() != null) getContainerTypeQRPhone().setVisibility(View.GONE);
        if (getContainerTypeQRSMS() != null) getContainerTypeQRSMS().setVisibility(View.GONE);
        if (getContainerTypeQRString() != null) getContainerTypeQRString().setVisibility(View.GONE);
        if (getContainerTypeQRURL() != null) getContainerTypeQRURL().setVisibility(View.GONE);
        if (getContainerTypeQRWIFI() != null) getContainerTypeQRWIFI().setVisibility(View.GONE);
    }
    private void hideAllContainersTypeBarCodes() {
        // Closes every linear-type panel, which lets the show helpers open exactly one afterwards.
        if (getContainerTypeCODE_128() != null) getContainerTypeCODE_128().setVisibility(View.GONE);
        if (getContainerTypeCODE_39() != null) getContainerTypeCODE_39().setVisibility(View.GONE);
        if (getContainerTypeCODE_93() != null) getContainerTypeCODE_93().setVisibility(View.GONE);
        if (getContainerTypeCODABAR() != null) getContainerTypeCODABAR().setVisibility(View.GONE);
        if (getContainerTypeEAN_13() != null) getContainerTypeEAN_13().setVisibility(View.GONE);
        if (getContainerTypeEAN_8() != null) getContainerTypeEAN_8().setVisibility(View.GONE);
        if (getContainerTypeITF() != null) getContainerTypeITF().setVisibility(View.GONE);
        if (getContainerTypeUPC_A() != null) getContainerTypeUPC_A().setVisibility(View.GONE);
        if (getContainerTypeUPC_E() != null) getContainerTypeUPC_E().setVisibility(View.GONE);
        if (getContainerTypePDF417() != null) getContainerTypePDF417().setVisibility(View.GONE);
        if (getContainerTypeAZTEC() != null) getContainerTypeAZTEC().setVisibility(View.GONE);
        if (getContainerTypeDATA_MATRIX() != null) getContainerTypeDATA_MATRIX().setVisibility(View.GONE);
    }

    // Изменить значения

    // Результат генерации кода
    @Override
    public void finishedGenerate(Bitmap _Bitmap) {
        // Success needs a bitmap, a code view and a barcode. The bitmap is then stored in the
        // barcode and shown, the value display is refreshed, editing ends so Execute saves, and
        // both pickers are collapsed.
        if ((getViewCode() != null) && (_Bitmap != null) && (getBarCode() != null)) {
            // The bitmap is stored on the barcode, where setViewsValue and updateVisibilityButtons
            // look for it.
            getBarCode().setBitmap(_Bitmap);
            getViewCode().setImageBitmap(_Bitmap);
            getViewValueBarCode().setText(getBarCode().getValue());
            // Leaving editing turns Execute into Save and hides the confirm button.
            setEditing(false);
            if (getButtonSaveBitmap() != null) getButtonSaveBitmap().setVisibility(View.VISIBLE);
            // Both lists are collapsed, and clearFocus takes focus off the edited field.
            hideListTypeBarCode();
            hideListTypeQRCode();
            Lib.clearFocus(getActivity());
        } else {
            // A failed generation shows a message and clears the value, so Generated ends up false
            // and the action buttons disappear.
            Lib.showMessage(getContext(), getContext().getResources().getString(R.string.NotGenerateBarCode), "");
            resetValueBarCode();
        }
        // Runs on both outcomes and refreshes the action buttons from the new value.
        updateGenerated();
    }

    // Изменить тип кода на форме (штрих или QR)
    private void setNameTypeBarCode() {
        // Subtype panels are hidden first. A QR code gets them reopened by showTypeQRCode, and any
        // other type also loses the QR container and list.
        hideAllContainersTypeQRCode();
        if (getViewTypeBarCode() != null) {
            // A null type keeps the previous label and panels; only the value display below is
            // refreshed.
            if (getBarCode().getType() != null) {
                getViewTypeBarCode().setText(getBarCode().getType().name());
                // The label is the enum name, such as QR_CODE or EAN_13.
                if (getBarCode().getType() == BarCode.TypeBarCode.QR_CODE) {
                    showTypeQRCode();
                } else {
                    hideTypeQRCode();
                    hideListTypeQRCode();
                }
            }
            // The value display copies the text of the type's value field, or becomes empty when
            // the type has none.
            if (getViewValueBarCode() != null) {
                if (getEditTextValue() == null) {
                    getViewValueBarCode().setText("");
                } else {
                    getViewValueBarCode().setText(getEditTextValue().getText().toString());
                }
            }
        }
    }
    private void setNameTypeCode() {
        // Nothing happens without a subtype. Otherwise the label and icon come from BarCode's
        // helpers, the matching panel opens and the subtype list is shown for QR codes and hidden
        // otherwise.
        if ((getBarCode() != null) && (getBarCode().getTypeQRCode() != null)) {
            if (getViewTypeCode() != null) {
                // The name depends on both the barcode type and the subtype; the icon comes from
                // the barcode itself.
                getViewTypeCode().setText(BarCode.getNameTypeQRCode(getBarCode().getType(), getBarCode().getTypeQRCode(), getContext()));
                if (getIconTypeCode() != null) getIconTypeCode().setImageDrawable(getBarCode().getIconTypeQRCode(getContext()));
                showTypeQRCode();
            }
            // This opens the subtype list for every QR code; onCreate collapses it again for codes
            // that already have a value, so only a fresh code opens with the list expanded.
            if (getBarCode().getType() == BarCode.TypeBarCode.QR_CODE) {
                showListTypeQRCode();
            } else {
                hideListTypeQRCode();
            }
        }
    }
    /**
     * When there is no QR object yet, a STRING subtype keeps it null and any other subtype gets a
     * new one. The typed object is recreated only when it is missing or of another subtype, so
     * picking the current subtype again keeps what was entered. Another subtype clears the value
     * and the image, so it has to be generated again. A null item is ignored. The subtype list is
     * hidden even when the code is not a QR code.
     */
    @Override
    public void afterSelectTypeQRCode(TypeQRCode _TypeQRCode) {
        // A null pick returns before anything changes, including updateGenerated.
        if (_TypeQRCode == null) return;
        if (getBarCode() != null) {
            if (getBarCode().getType() == BarCode.TypeBarCode.QR_CODE) {
                // A different subtype enters editing and clears the value and image; picking the
                // current subtype again keeps them.
                if (getBarCode().getTypeQRCode() != _TypeQRCode.getID()) {
                    setEditing(true);
                    resetValueBarCode();
                }
                if (getBarCode().getQRCode() == null) {
                    getBarCode().setTypeQRCode(_TypeQRCode.getID());
                    if (_TypeQRCode.getID() != BarCode.TypeQRCode.STRING) {
                        QRCode _QRCode = new QRCode();
                        _QRCode.setType(_TypeQRCode.getID());
                        getBarCode().setQRCode(_QRCode);
                    } else {
                        getBarCode().setQRCode(null);
                    }
                }
                if (getBarCode().getQRCode() != null) {
                    boolean flagChange = (getBarCode().getQRCode().getObjectType() == null) ||
                            (getBarCode().getQRCode().getType() != _TypeQRCode.getID());
                    if (flagChange) {
                        getBarCode().getQRCode().createObjectType(_TypeQRCode.getID());
                    }
                }
                // The subtype is recorded after the QR object is settled, then the label, icon and
                // panel follow it.
                getBarCode().setTypeQRCode(_TypeQRCode.getID());
                setNameTypeCode();
                showTypeQRCode();
            }
            // The subtype list closes after any pick, whether or not the barcode is a QR code.
            hideListTypeQRCode();
        }
        // Refreshes the action buttons, which the reset above may have hidden.
        updateGenerated();
    }
    /**
     * A new barcode of the picked item's type replaces the edited one, so later edits never reach
     * the list's own entry, and only the old ID and QR subtype are carried over to it. The value is
     * cleared only when the type actually changes; picking the same type keeps it. A null item is
     * ignored.
     */
    @Override
    public void afterSelectTypeBarCode(BarCode _BarCode) {
        if (_BarCode == null) return;
        // Any type pick enters editing, even one that keeps the type, and hides the confirm
        // button.
        setEditing(true);
        hideButtonConfirm();
        if (getBarCode() != null) {
            Integer _ID = getBarCode().getID(); // ID старого
            // The subtype is read before the barcode is replaced, so it can be restored onto the
            // new one.
            BarCode.TypeQRCode _TypeQRCode = getBarCode().getTypeQRCode();
            if (_BarCode.getType() != null) {
                if (getBarCode().getType() != _BarCode.getType()) {
                    resetValueBarCode();
                    getBarCode().setType(_BarCode.getType());
                }
                // A QR code needs a QR object, so one without it starts as plain text, and that
                // kind is carried over to the picked item below.
                if ((_BarCode.getType() == BarCode.TypeBarCode.QR_CODE) &&
                        (getBarCode().getQRCode() == null)) {
                    afterSelectTypeQRCode(new TypeQRCode(BarCode.TypeQRCode.STRING));
                    _TypeQRCode = getBarCode().getTypeQRCode();
                }
                // setBarCode checks for a value field of the current barcode's type, which was
                // already switched above, before adopting the new object. A type with no such
                // field keeps the old object with its changed type.
                setBarCode(new BarCode(_BarCode.getType()));
                // The old ID keeps the record the same, so saving updates the stored row.
                if (_ID != null) getBarCode().setID(_ID);
            }
            // The subtype is written directly on the field, which by now holds the new barcode.
            if (_TypeQRCode != null) {
                mBarCode.setTypeQRCode(_TypeQRCode);
            }

            // Labels and panels are refreshed for the new type, the type list closes, and a non-QR
            // type loses the QR container and list before its own panel opens.
            setNameTypeBarCode();
            hideListTypeBarCode();
            // A QR code reopens its subtype panel; any other type shows its own value panel.
            if (getBarCode().getType() == BarCode.TypeBarCode.QR_CODE) {
                showTypeQRCode();
            } else {
                hideTypeQRCode();
                hideListTypeQRCode();
                showTypeBarCode();
            }
            setNameTypeCode();
        }
        // Refreshes the buttons from the state left by the reset and the replacement.
        updateGenerated();
    }

    @Override
    public void onSaveBitmap(String _Path, String _NameFile) {
        // The message shows the folder and the file name joined by a slash; nothing is shown when
        // either is null.
        if ((_Path != null) && (_NameFile != null)) {
            Lib.showMessage(getContext(), _Path + "/" + _NameFile,
                    getContext().getResources().getString(R.string.SavedImage));
        }
    }

    // Показать контейнер типа штрих-кода
    private void showTypeBarCode() {
        // Hides every type panel and the shared QR container, then opens the one panel of the
        // current type. QR_CODE and types without a panel leave everything closed.
        hideAllContainersTypeQRCode();
        hideAllContainersTypeBarCodes();
        // The QR container is closed explicitly, because showTypeQRCode calls this method for
        // non-QR codes after opening it.
        if (getContainerTypeCode() != null) getContainerTypeCode().setVisibility(View.GONE);
        // The switch names the twelve linear and 2D types that have panels; other types match no
        // case.
        switch (getBarCode().getType()) {
            case CODE_128:
                if (getContainerTypeCODE_128() != null) getContainerTypeCODE_128().setVisibility(View.VISIBLE);
                break;

            case CODE_39:
                if (getContainerTypeCODE_39() != null) getContainerTypeCODE_39().setVisibility(View.VISIBLE);
                break;

            case CODE_93:
                if (getContainerTypeCODE_93() != null) getContainerTypeCODE_93().setVisibility(View.VISIBLE);
                break;

            case CODABAR:
                if (getContainerTypeCODABAR() != null) getContainerTypeCODABAR().setVisibility(View.VISIBLE);
                break;

            case EAN_13:
                if (getContainerTypeEAN_13() != null) getContainerTypeEAN_13().setVisibility(View.VISIBLE);
                break;

            case EAN_8:
                if (getContainerTypeEAN_8() != null) getContainerTypeEAN_8().setVisibility(View.VISIBLE);
                break;

            case ITF:
                if (getContainerTypeITF() != null) getContainerTypeITF().setVisibility(View.VISIBLE);
                break;

            case UPC_A:
                if (getContainerTypeUPC_A() != null) getContainerTypeUPC_A().setVisibility(View.VISIBLE);
                break;

            case UPC_E:
                if (getContainerTypeUPC_E() != null) getContainerTypeUPC_E().setVisibility(View.VISIBLE);
                break;

            case PDF417:
                if (getContainerTypePDF417() != null) getContainerTypePDF417().setVisibility(View.VISIBLE);
                break;

            case AZTEC:
                if (getContainerTypeAZTEC() != null) getContainerTypeAZTEC().setVisibility(View.VISIBLE);
                break;

            case DATA_MATRIX:
                if (getContainerTypeDATA_MATRIX() != null) getContainerTypeDATA_MATRIX().setVisibility(View.VISIBLE);
                break;
        }
    }
    private EditText getEditTextValue() {
        // Maps the barcode's type to the field whose text is its value. A null barcode or type
        // gives null.
        if (getBarCode() == null) return null;
        if (getBarCode().getType() == null) return null;
        switch (getBarCode().getType()) {
            // Every QR subtype uses the plain-text field here, since the other subtypes are
            // assembled from several fields.
            case QR_CODE:
                return getEditText_QR_String();

            case CODE_128:
                return getEditTextCODE_128();

            case CODE_39:
                return getEditTextCODE_39();

            case CODE_93:
                return getEditTextCODE_93();

            case CODABAR:
                return getEditTextCODABAR();

            case EAN_13:
                return getEditTextEAN_13();

            case EAN_8:
                return getEditTextEAN_8();

            case ITF:
                return getEditTextITF();

            case UPC_A:
                return getEditTextUPC_A();

            case UPC_E:
                return getEditTextUPC_E();

            case PDF417:
                return getEditTextPDF417();

            case AZTEC:
                return getEditTextAZTEC();

            case DATA_MATRIX:
                return getEditTextDATA_MATRIX();

            case MAXICODE:
                return getEditTextMAXICODE();

            case RSS_14:
                return getEditTextRSS_14();

            case RSS_EXPANDED:
                return getEditTextRSS_EXPANDED();

            case UPC_EAN_EXTENSION:
                return getEditTextUPC_EAN_EXTENSION();
        }
        // A type that matches no case gives null.
        return null;
    }
    private void setBarCode(BarCode _BarCode) {
        // The field is looked up before the swap, from the barcode being replaced. When it is
        // null, or the new barcode is null, nothing changes. Otherwise the new barcode is adopted
        // and bound to that field and the value display.
        if ((_BarCode != null) && (getEditTextValue() != null)) {
            mBarCode = _BarCode;
            _BarCode.setWatcher(this, getEditTextValue(), getViewValueBarCode());
        }
    }

    // Сохранить штрих-код
    private void save() {
        // First the form is copied into the barcode. Add mode then inserts and any other mode
        // updates, and both tasks run asynchronously and answer through onInsertDB or onUpdateDB.
        if (getBarCode() != null) {
            // This copy covers the name, the open-on-start flag and, for QR codes, the subtype
            // data; linear types are not copied here.
            setValueBarCodeFromViews();
            // A barcode saved in add mode is inserted every time; onInsertDB then closes the
            // screen.
            if (isModeAdd()) {
                getBarCode().new InsertDB(getContext(), this).execute();
            } else {
                getBarCode().new UpdateDB(getContext(), this).execute();
            }
        }
    }

    // Сгенерировать
    private void generate() {
        // The keyboard is hidden through the code view before the asynchronous generation starts.
        Lib.hideKeyboard(getViewCode());
        if ((getGenerator() != null) && (getBarCode() != null)) {
            // The form is copied first, so the generator encodes what is currently on screen.
            setValueBarCodeFromViews();
            // The task works on the barcode itself, and its bitmap returns in finishedGenerate.
            getGenerator().new GenerateCode(getContext(), getBarCode()).execute();
        }
    }

    // Удалить код
    private void delete() {
        // Deletes without asking; the task answers through onDeleteDB, which closes the screen.
        if (getBarCode() != null) {
            getBarCode().new DeleteDB(getContext(), this).execute();
        }
    }

    // Подтлердить изменения
    private void showButtonConfirm() {
        // Shows the confirm button when the button has been found.
        if (getButtonConfirmValue() != null) getButtonConfirmValue().setVisibility(View.VISIBLE);
    }
    /**
     * Hides the confirm button; the text entered stays as it is.
     */
    private void hideButtonConfirm() {
        if (getButtonConfirmValue() != null) getButtonConfirmValue().setVisibility(View.GONE);
    }

    private void setValueQRCodeFromViews() {
        // Works only on QR codes. It creates a missing QRCode from the barcode's subtype, creates
        // a missing typed object, copies the fields of that object's subtype into it, and then
        // builds the encoded value.
        if (getBarCode() == null) return;
        if (getBarCode().getType() == null) return;

        // Non-QR types return here without changes.
        if (getBarCode().getType() == BarCode.TypeBarCode.QR_CODE) {
            // A new QRCode takes the barcode's subtype, which may still be null.
            if (getBarCode().getQRCode() == null) {
                QRCode _QRCode = new QRCode();
                _QRCode.setType(getBarCode().getTypeQRCode());
                getBarCode().setQRCode(_QRCode);
            }
            if (getBarCode().getQRCode() != null) {
                // When createObjectType yields no object, the block below is skipped and neither
                // value is rebuilt.
                if (getBarCode().getQRCode().getObjectType() == null) {
                    getBarCode().getQRCode().createObjectType(getBarCode().getTypeQRCode());
                }
                if (getBarCode().getQRCode().getObjectType() != null) {
                    QRCode.CalendarEvent _QRCode_CalendarEvent = null;
                    QRCode.Contact _QRCode_ContactInfo = null;
                    QRCode.Email _QRCode_Email = null;
                    QRCode.GeoPoint _QRCode_GeoPoint = null;
                    QRCode.Phone _QRCode_Phone = null;
                    QRCode.SMS _QRCode_SMS = null;
                    QRCode.Url _QRCode_URl = null;
                    QRCode.WIFI _QRCode_WIFI = null;
                    // The switch follows the QR object's own subtype, which decides the fields
                    // that are read.
                    switch (getBarCode().getQRCode().getType()) {
                        case CALENDAR_EVENT:
                            try {
                                _QRCode_CalendarEvent = (QRCode.CalendarEvent) getBarCode().getQRCode().getObjectType();
                            } catch (Exception ignored) {}
                            // Calendar start and end are not read here; the pickers write them
                            // into the object directly.
                            if (_QRCode_CalendarEvent != null) {
                                if (getEditText_QR_Calendar_Name() != null) _QRCode_CalendarEvent.setName(getEditText_QR_Calendar_Name().getText().toString());
                                if (getEditText_QR_Calendar_Location() != null) _QRCode_CalendarEvent.setLocation(getEditText_QR_Calendar_Location().getText().toString());
                                if (getEditText_QR_Calendar_Description() != null) _QRCode_CalendarEvent.setDescription(getEditText_QR_Calendar_Description().getText().toString());
                                if (getEditText_QR_Calendar_Organizer() != null) _QRCode_CalendarEvent.setOrganizer(getEditText_QR_Calendar_Organizer().getText().toString());
                                if (getEditText_QR_Calendar_State() != null) _QRCode_CalendarEvent.setState(getEditText_QR_Calendar_State().getText().toString());
                                getBarCode().getQRCode().setObjectType(_QRCode_CalendarEvent);
                            }
                            break;

                        case CONTACT_INFO:
                            try {
                                _QRCode_ContactInfo = (QRCode.Contact) getBarCode().getQRCode().getObjectType();
                            } catch (Exception ignored) { }
                            if (_QRCode_ContactInfo != null) {
                                if (getEditText_QR_Contact_Name() != null) _QRCode_ContactInfo.setName(getEditText_QR_Contact_Name().getText().toString());
                                if (getEditText_QR_Contact_NameSurname() != null) _QRCode_ContactInfo.setSurname(getEditText_QR_Contact_NameSurname().getText().toString());
                                if (getEditText_QR_Contact_NameName() != null) _QRCode_ContactInfo.setName_Name(getEditText_QR_Contact_NameName().getText().toString());
                                if (getEditText_QR_Contact_NamePatronymic() != null) _QRCode_ContactInfo.setName_Patronymic(getEditText_QR_Contact_NamePatronymic().getText().toString());
                                if (getEditText_QR_Contact_Phone() != null) _QRCode_ContactInfo.setPhone(getEditText_QR_Contact_Phone().getText().toString());
                                if (getEditText_QR_Contact_Email() != null) _QRCode_ContactInfo.setEmail(getEditText_QR_Contact_Email().getText().toString());
                                if (getEditText_QR_Contact_Url() != null) _QRCode_ContactInfo.setUrl(getEditText_QR_Contact_Url().getText().toString());
                                if (getEditText_QR_Contact_Address() != null) _QRCode_ContactInfo.setAddress(getEditText_QR_Contact_Address().getText().toString());
                                if (getEditText_QR_Contact_Comment() != null) _QRCode_ContactInfo.setComment(getEditText_QR_Contact_Comment().getText().toString());
                                getBarCode().getQRCode().setObjectType(_QRCode_ContactInfo);
                            }
                            break;

                        case EMAIL:
                            try {
                                _QRCode_Email = (QRCode.Email) getBarCode().getQRCode().getObjectType();
                            } catch (Exception ignored) { }
                            if (_QRCode_Email != null) {
                                if (getEditText_QR_Email_Address() != null) _QRCode_Email.setRecepient(getEditText_QR_Email_Address().getText().toString());
                                if (getEditText_QR_Email_Subject() != null) _QRCode_Email.setSubject(getEditText_QR_Email_Subject().getText().toString());
                                if (getEditText_QR_Email_Message() != null) _QRCode_Email.setBody(getEditText_QR_Email_Message().getText().toString());
                                getBarCode().getQRCode().setObjectType(_QRCode_Email);
                            }
                            break;

                        case GEOPOINT:
                            try {
                                _QRCode_GeoPoint = (QRCode.GeoPoint) getBarCode().getQRCode().getObjectType();
                            } catch (Exception ignored) { }
                            if (_QRCode_GeoPoint != null) {
                                // The coordinates text is taken as it is. The numbers are parsed
                                // afterwards, and each one that does not parse keeps its stored
                                // value.
                                if (getEditText_QR_GeoPoint_Coordinates() != null) _QRCode_GeoPoint.setCoordinates(getEditText_QR_GeoPoint_Coordinates().getText().toString());
                                // Latitude and longitude parse independently, so a bad latitude
                                // still lets a valid longitude through.
                                if (getEditText_QR_GeoPoint_Latitude() != null) {
                                    try {
                                        _QRCode_GeoPoint.setLatitude(Double.parseDouble(getEditText_QR_GeoPoint_Latitude().getText().toString()));
                                    } catch (Exception ignored) { }
                                }
                                if (getEditText_QR_GeoPoint_Longitude() != null) {
                                    try {
                                        _QRCode_GeoPoint.setLongitude(Double.parseDouble(getEditText_QR_GeoPoint_Longitude().getText().toString()));
                                    } catch (Exception ignored) { }
                                }
                                getBarCode().getQRCode().setObjectType(_QRCode_GeoPoint);
                            }
                            break;

                        case PHONE:
                            try {
                                _QRCode_Phone = (QRCode.Phone) getBarCode().getQRCode().getObjectType();
                            } catch (Exception ignored) { }
                            if (_QRCode_Phone != null) {
                                if (getEditText_QR_Phone() != null) _QRCode_Phone.setNumber(getEditText_QR_Phone().getText().toString());
                                getBarCode().getQRCode().setObjectType(_QRCode_Phone);
                            }
                            break;

                        case SMS:
                            try {
                                _QRCode_SMS = (QRCode.SMS) getBarCode().getQRCode().getObjectType();
                            } catch (Exception ignored) { }
                            if (_QRCode_SMS != null) {
                                if (getEditText_QR_SMS_Phone() != null) _QRCode_SMS.setPhone(getEditText_QR_SMS_Phone().getText().toString());
                                if (getEditText_QR_SMS_Message() != null) _QRCode_SMS.setMessage(getEditText_QR_SMS_Message().getText().toString());
                                getBarCode().getQRCode().setObjectType(_QRCode_SMS);
                            }
                            break;

                        case URL:
                            try {
                                _QRCode_URl = (QRCode.Url) getBarCode().getQRCode().getObjectType();
                            } catch (Exception ignored) { }
                            if (_QRCode_URl != null) {
                                if (getEditText_URL_Url() != null) _QRCode_URl.setUrl(getEditText_URL_Url().getText().toString());
                                getBarCode().getQRCode().setObjectType(_QRCode_URl);
                            }
                            break;

                        case WIFI:
                            try {
                                _QRCode_WIFI = (QRCode.WIFI) getBarCode().getQRCode().getObjectType();
                            } catch (Exception ignored) { }
                            if (_QRCode_WIFI != null) {
                                if (getEditText_WIFI_SSID() != null) _QRCode_WIFI.setSSID(getEditText_WIFI_SSID().getText().toString());
                                if (getEditText_WIFI_Password() != null) _QRCode_WIFI.setPassword(getEditText_WIFI_Password().getText().toString());
                                getBarCode().getQRCode().setObjectType(_QRCode_WIFI);
                            }
                            break;

                        // Plain text goes straight into the QR value, with no typed object
                        // involved.
                        case STRING:
                            if (getEditText_QR_String() != null) {
                                getBarCode().getQRCode().setValue(getEditText_QR_String().getText().toString());
                            }
                            break;
                    }
                    // The QR object builds its encoded string from the typed data, and the
                    // barcode's value mirrors it, which is what the generator and the value
                    // display use.
                    getBarCode().getQRCode().generateValue();
                    getBarCode().setValue(getBarCode().getQRCode().getValue());
                }
            }
        }
    }

    // Слушатели
    private void setWatcher(final EditText _ViewEditText) {
        // A null field is ignored. Otherwise every change enters editing, and only changes outside
        // setViewsValue clear the generated value.
        if (_ViewEditText == null) return;
        // The watcher acts in afterTextChanged, after the text has been committed.
        TextWatcher _ViewTextWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Editing starts even during programmatic filling, which is why onCreate switches
                // it off afterwards.
                setEditing(true);
                // While setViewsValue fills the fields, the stored value and image are kept.
                if (!isSettingValueViews()) {
                    resetValueBarCode();
                }
            }
        };
        // The same watcher class is reused for each field, and each field gets its own instance.
        _ViewEditText.addTextChangedListener(_ViewTextWatcher);
    }

    // Сбросить значение данных
    private void resetValueBarCode() {
        // Clears the value display, puts back the placeholder image, nulls the barcode's value and
        // the QR value, and refreshes the buttons. The stored bitmap itself is not cleared here.
        if (getViewValueBarCode() != null) getViewValueBarCode().setText("");
        // The placeholder image is loaded through getContext, so this must not run before init has
        // set mContext.
        if (getViewCode() != null) getViewCode().setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon_m_001_010_image));
        if (getBarCode() != null) {
            // With the value gone, isEmptyValue decides Generated in updateGenerated.
            getBarCode().setValue(null);
            if (getBarCode().getQRCode() != null) {
                getBarCode().getQRCode().setValue(null);
            }
        }
        // Hides the action buttons that need a generated code.
        updateGenerated();
    }

    // Тип шифрования WIFI
    private int getItemSpinnerEncType(BarCode.WIFI_EncType _WiFi_EncType) {
        // Inverse of getEncTypeByItemSpinner and in ENC_TYPES order: OPEN is 0, WPA is 1 and WEP
        // is 2.
        switch (_WiFi_EncType) {
            case OPEN: return 0;
            case WPA: return 1;
            case WEP: return 2;
        }
        // Any other constant falls back to the first position, OPEN.
        return 0;
    }
    private BarCode.WIFI_EncType getEncTypeByItemSpinner(int _ItemSpinner) {
        // Positions outside 0 to 2 fall back to OPEN.
        switch (_ItemSpinner) {
            case 0: return BarCode.WIFI_EncType.OPEN;
            case 1: return BarCode.WIFI_EncType.WPA;
            case 2: return BarCode.WIFI_EncType.WEP;
        }
        // This fallback keeps the WIFI object from receiving an unmapped position.
        return BarCode.WIFI_EncType.OPEN;
    }

    // Установить в данное значение профиля данные из Views
    private void setValueBarCodeFromViews() {
        // Copies the name and the open-on-start state, and for QR codes also the subtype data.
        // Save and generate both call this first.
        if (getBarCode() != null) {
            if (getEditTextName() != null) {
                getBarCode().setName(getEditTextName().getText().toString());
            }
            if (getCheckBoxOpenWhenStart() != null) {
                getBarCode().setOpenWhenAppStart(getCheckBoxOpenWhenStart().isChecked());
            }
            // Only QR codes are assembled from several fields; other types are not copied here.
            if (getBarCode().getType() == BarCode.TypeBarCode.QR_CODE) {
                setValueQRCodeFromViews();
            }
        }
    }

    // При добавлении в БД
    @Override
    public void onInsertDB(BarCode _BarCode) {
        // A null result leaves the screen open with nothing changed. Otherwise the screen adopts
        // the stored barcode, announces the save and closes with the add-mode-saved result.
        if (_BarCode != null) {
            // A name given by the insert is shown only when the edited barcode had none, so a name
            // the user typed is never overwritten.
            if ((getBarCode().getName() == null) &&
                    (_BarCode.getName() != null)) {
                if (getEditTextName() != null) getEditTextName().setText(_BarCode.getName());
            }
            // Adopts the returned barcode when the current type has a value field.
            setBarCode(_BarCode);

            // The snackbar is attached to the name field's root view, just before the activity
            // finishes.
            Snackbar.make(getEditTextName().getRootView(),
                    getEditTextName().getContext().getResources().getString(R.string.SavedBarCode),
                    Snackbar.LENGTH_LONG).setAction(
                            "SAVED_BARCODE_TO_DB", null).show();
            // The caller receives a distinct code for a saved new barcode.
            setResult(Const.RETURN_FROM_QR_ACTIVITY_ADD_MODE_SAVED);
            finish();
        }
    }

    // Видимость кнопок действий
    private void updateVisibilityButtons() {
        // Delete is offered only in change mode. The other buttons follow Generated, with send and
        // save-image shown for every generated code and one subtype action shown for the current
        // QR subtype.
        if (getButtonDelete() != null) {
            if (isModeChange()) {
                getButtonDelete().setVisibility(View.VISIBLE);
            } else {
                getButtonDelete().setVisibility(View.GONE);
            }
        }

        // The subtype buttons are only ever turned on in this branch. They are turned off in the
        // branch below, which every subtype change passes through because it clears the value
        // first.
        if (isGenerated() && getBarCode() != null) {

            if (getButtonSendQRValue() != null) getButtonSendQRValue().setVisibility(View.VISIBLE);
            // Save-image needs a stored bitmap as well as a generated value.
            if ((getButtonSaveBitmap() != null) && (getBarCode().getBitmap() != null)) {
                getButtonSaveBitmap().setVisibility(View.VISIBLE);
            } else {
                getButtonSaveBitmap().setVisibility(View.GONE);
            }

            // Subtype actions require a QR code with a QR object and a subtype. GEOPOINT and
            // STRING have no action button.
            if (getBarCode().getType() != null &&
                    getBarCode().getQRCode() != null &&
                    getBarCode().getTypeQRCode() != null &&
                    getBarCode().getType() == BarCode.TypeBarCode.QR_CODE) {
                // Each case shows one button and leaves the others as they were.
                switch (getBarCode().getTypeQRCode()) {
                    case CALENDAR_EVENT:
                        if (getButtonAddCalendar() != null) getButtonAddCalendar().setVisibility(View.VISIBLE);
                        break;

                    case CONTACT_INFO:
                        if (getButtonAddContact() != null) getButtonAddContact().setVisibility(View.VISIBLE);
                        break;

                    case EMAIL:
                        if (getButtonSendEmail() != null) getButtonSendEmail().setVisibility(View.VISIBLE);
                        break;

                    case PHONE:
                        if (getButtonCallPhone() != null) getButtonCallPhone().setVisibility(View.VISIBLE);
                        break;

                    case SMS:
                        if (getButtonSendSMS() != null) getButtonSendSMS().setVisibility(View.VISIBLE);
                        break;

                    case URL:
                        if (getButtonOpenURL() != null) getButtonOpenURL().setVisibility(View.VISIBLE);
                        break;

                    case WIFI:
                        if (getButtonConnectWIFI() != null) {
                            // Connecting to WIFI is offered only on SDK level Q or newer.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                                getButtonConnectWIFI().setVisibility(View.VISIBLE);
                        }
                        break;
                }
            }
        } else {
            // Without a generated code, every action button except delete is hidden.
            if (getButtonSaveBitmap() != null) getButtonSaveBitmap().setVisibility(View.GONE);
            if (getButtonSendQRValue() != null) getButtonSendQRValue().setVisibility(View.GONE);
            if (getButtonAddContact() != null) getButtonAddContact().setVisibility(View.GONE);
            if (getButtonAddCalendar() != null) getButtonAddCalendar().setVisibility(View.GONE);
            if (getButtonSendEmail() != null) getButtonSendEmail().setVisibility(View.GONE);
            if (getButtonSendSMS() != null) getButtonSendSMS().setVisibility(View.GONE);
            if (getButtonCallPhone() != null) getButtonCallPhone().setVisibility(View.GONE);
            if (getButtonOpenURL() != null) getButtonOpenURL().setVisibility(View.GONE);
            if (getButtonConnectWIFI() != null) getButtonConnectWIFI().setVisibility(View.GONE);
        }
    }

    // При обновлении данных в БД
    @Override
    public void onUpdateDB() {
        // Only announces the update; the screen stays open with Execute set to Save.
        Snackbar.make(getEditTextName().getRootView(),
                getEditTextName().getContext().getResources().getString(R.string.UpdatedBarCode),
                Snackbar.LENGTH_LONG).setAction(
                "UPDATE_BARCODE_TO_DB", null).show();
    }
    @Override
    public void onDeleteDB() {
        // Announces the deletion, then closes the screen with the same result as the back icon.
        Snackbar.make(getEditTextName().getRootView(),
                getEditTextName().getContext().getResources().getString(R.string.DeletedBarCode),
                Snackbar.LENGTH_LONG).setAction(
                        "DELETE_BARCODE_FROM_DB", null).show();
        // setResult comes before finish so the caller gets this code.
        setResult(Const.RETURN_FROM_QR_ACTIVITY);
        finish();
    }
}
