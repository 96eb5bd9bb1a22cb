package ru.ixbeza.module_scanqr.BarCode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSuggestion;
import android.os.Build;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.provider.Settings;

import com.google.mlkit.vision.barcode.common.Barcode;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import ru.ixbeza.lib.Lib;

/**
 * Content of a QR code: its kind (BarCode.TypeQRCode), the typed object of that kind (Email,
 * Phone, SMS, Contact, WIFI, Url, CalendarEvent, GeoPoint; the text itself for STRING) and the
 * encoded text that generateValue builds from the object. Travels inside BarCode, so it and every
 * typed object are Serializable.
 */
public class QRCode implements Serializable
{
    /**
     * Names of the property rows that DB writes to and reads from propertiesbarCode.
     */
    public enum QRProperty {
        EMAIL_RECEPIENT,
        EMAIL_SUBJECT,
        EMAIL_BODY,
        PHONE_NUMBER,
        SMS_PHONE,
        SMS_MESSAGE,
        URL_URL,
        WIFI_SSID,
        WIFI_PASSWORD,
        WIFI_ENCTYPE,
        CONTACT_NAME,
        CONTACT_NAME_SURNAME,
        CONTACT_NAME_NAME,
        CONTACT_NAME_PATRONYMIC,
        CONTACT_PHONE,
        CONTACT_EMAIL,
        CONTACT_URL,
        CONTACT_ADDRESS,
        CONTACT_BDAY,
        CONTACT_COMMENT,
        CALENDAR_NAME,
        CALENDAR_DESCRIPTION,
        CALENDAR_LOCATION,
        CALENDAR_ORGANIZER,
        CALENDAR_STATE,
        CALENDAR_TIMESTART,
        CALENDAR_TIMEEND,
        GEOPOINT_LATITUDE,
        GEOPOINT_LONGITUDE,
        GEOPOINT_COORDINATES
    };

    private BarCode.TypeQRCode mType;

    private Object mObjectType;

    private String mValue;

    public void setType(BarCode.TypeQRCode _Value)
    {
        mType = _Value;
    }

    public BarCode.TypeQRCode getType()
    {
        return mType;
    }

    public void setObjectType(Object _Value)
    {
        mObjectType = _Value;
    }

    public Object getObjectType()
    {
        return mObjectType;
    }

    public void setValue(String _Value)
    {
        mValue = _Value;
    }

    public String getValue()
    {
        return mValue;
    }

    /**
     * Sets the kind and puts a new, empty typed object of that kind in place of the old one. STRING
     * has no fields of its own: its object is an empty String, and its text is the value. A null
     * kind leaves no object.
     */
    public void createObjectType(BarCode.TypeQRCode _Type)
    {
        mType = _Type;
        mObjectType = null;

        if (_Type == null)
        {
            return;
        };

        switch (_Type)
        {
            case CALENDAR_EVENT: mObjectType = new CalendarEvent(); break;
            case CONTACT_INFO: mObjectType = new Contact(); break;
            case EMAIL: mObjectType = new Email(); break;
            case GEOPOINT: mObjectType = new GeoPoint(); break;
            case PHONE: mObjectType = new Phone(); break;
            case SMS: mObjectType = new SMS(); break;
            case STRING: mObjectType = ""; break;
            case URL: mObjectType = new Url(); break;
            case WIFI: mObjectType = new WIFI(); break;
        }
    }

    /**
     * Builds the encoded text from the typed object, in the standard form of each kind, and keeps
     * it as the value. Empty fields are left out. STRING keeps the text given to setValue. A missing
     * key field (recipient, number, SSID, address, valid coordinates), no object, or an object of
     * another class than the kind asks for gives an empty value, which no code can encode.
     */
    public void generateValue()
    {
        if (mType == null)
        {
            return;
        };
        if (mType == BarCode.TypeQRCode.STRING)
        {
            return;
        };

        String Value = "";

        try
        {
            switch (mType)
            {
                case URL:
                    Url mUrl = (Url) getObjectType();
                    if (mUrl != null && mUrl.getUrl() != null) Value = mUrl.getUrl();
                    break;
                case EMAIL:
                    Email mEmail = (Email) getObjectType();
                    if (mEmail != null && !isEmpty(mEmail.getRecepient()))
                    {
                        Value = "MATMSG:TO:" + escape(mEmail.getRecepient()) + ";";
                        if (!isEmpty(mEmail.getSubject())) Value = Value + "SUB:" + escape(mEmail.getSubject()) + ";";
                        if (!isEmpty(mEmail.getBody())) Value = Value + "BODY:" + escape(mEmail.getBody()) + ";";
                        Value = Value + ";";
                    };
                    break;
                case PHONE:
                    Phone mPhone = (Phone) getObjectType();
                    if (mPhone != null && !isEmpty(mPhone.getNumber())) Value = "tel:" + mPhone.getNumber();
                    break;
                case SMS:
                    SMS mSMS = (SMS) getObjectType();
                    if (mSMS != null && !isEmpty(mSMS.getPhone()))
                    {
                        Value = "SMSTO:" + mSMS.getPhone() + ":" + notNull(mSMS.getMessage());
                    };
                    break;
                case WIFI:
                    WIFI mWIFI = (WIFI) getObjectType();
                    if (mWIFI != null && !isEmpty(mWIFI.getSSID()))
                    {
                        String EncType = "nopass";
                        switch (WIFI.getNameEncType(mWIFI.getEncType()))
                        {
                            case WPA: EncType = "WPA"; break;
                            case WEP: EncType = "WEP"; break;
                        }
                        Value = "WIFI:T:" + EncType + ";S:" + escape(mWIFI.getSSID()) + ";P:" + escape(mWIFI.getPassword()) + ";;";
                    };
                    break;
                case GEOPOINT:
                    GeoPoint mGeoPoint = (GeoPoint) getObjectType();
                    if (mGeoPoint != null)
                    {
                        mGeoPoint.generateCoordinates();
                        if (GeoPoint.isValidValueCoordinates(mGeoPoint.getCoordinates())) Value = "geo:" + mGeoPoint.getCoordinates();
                    };
                    break;
                case CONTACT_INFO:
                    Contact mContact = (Contact) getObjectType();
                    if (mContact != null)
                    {
                        Value = "BEGIN:VCARD\nVERSION:3.0\n";
                        if (!isEmpty(mContact.getSurname()) || !isEmpty(mContact.getName_Name()) || !isEmpty(mContact.getName_Patronymic()))
                        {
                            Value = Value + "N:" + escapeVCard(mContact.getSurname()) + ";" + escapeVCard(mContact.getName_Name()) + ";" + escapeVCard(mContact.getName_Patronymic()) + ";;\n";
                        };
                        Value = Value + getLine("FN:", escapeVCard(mContact.getName()))
                                + getLine("TEL:", escapeVCard(mContact.getPhone()))
                                + getLine("EMAIL:", escapeVCard(mContact.getEmail()))
                                + getLine("URL:", escapeVCard(mContact.getUrl()));
                        if (!isEmpty(mContact.getAddress())) Value = Value + "ADR:;;" + escapeVCard(mContact.getAddress()) + ";;;;\n";
                        if (mContact.getBDay() != null) Value = Value + "BDAY:" + Lib.getStrDate(mContact.getBDay(), 10) + "\n";
                        Value = Value + getLine("NOTE:", escapeVCard(mContact.getComment())) + "END:VCARD";
                    };
                    break;
                case CALENDAR_EVENT:
                    CalendarEvent mCalendarEvent = (CalendarEvent) getObjectType();
                    if (mCalendarEvent != null)
                    {
                        Value = "BEGIN:VEVENT\n"
                                + getLine("SUMMARY:", escapeVCard(mCalendarEvent.getName()))
                                + getLine("DTSTART:", Lib.getStrDateTimeFormatT(mCalendarEvent.getTimeStart()))
                                + getLine("DTEND:", Lib.getStrDateTimeFormatT(mCalendarEvent.getTimeEnd()))
                                + getLine("LOCATION:", escapeVCard(mCalendarEvent.getLocation()))
                                + getLine("DESCRIPTION:", escapeVCard(mCalendarEvent.getDescription()))
                                + getLine("ORGANIZER:", escapeVCard(mCalendarEvent.getOrganizer()))
                                + getLine("STATUS:", escapeVCard(mCalendarEvent.getState()))
                                + "END:VEVENT";
                    };
                    break;
            }
        }
        catch (ClassCastException ex)
        {
            Value = "";
        };

        mValue = Value;
    }

    private static boolean isEmpty(String _Value)
    {
        return (_Value == null) || _Value.matches("");
    }

    private static String notNull(String _Value)
    {
        if (_Value == null)
        {
            return "";
        };
        return _Value;
    }

    /**
     * One "NAME:value" line of a vCard or VEVENT, or nothing for an empty value.
     */
    private static String getLine(String _Name, String _Value)
    {
        if (isEmpty(_Value))
        {
            return "";
        };
        return _Name + _Value + "\n";
    }

    /**
     * Backslash before the characters that end or split a field of MATMSG and WIFI texts.
     */
    private static String escape(String _Value)
    {
        return notNull(_Value).replace("\\", "\\\\").replace(";", "\\;").replace(",", "\\,")
                .replace(":", "\\:").replace("\"", "\\\"");
    }

    /**
     * vCard and VEVENT escaping: backslash, semicolon, comma and line breaks.
     */
    private static String escapeVCard(String _Value)
    {
        return notNull(_Value).replace("\\", "\\\\").replace(";", "\\;").replace(",", "\\,")
                .replace("\r\n", "\\n").replace("\n", "\\n");
    }

    /**
     * Kind of QR code by the name stored in the TypeQRCode column. An empty or unknown name gives
     * null.
     */
    public static BarCode.TypeQRCode parseString(String _Value)
    {
        if (_Value == null)
        {
            return null;
        };
        for (BarCode.TypeQRCode Type : BarCode.TypeQRCode.values())
        {
            if (Type.name().equals(_Value))
            {
                return Type;
            };
        };
        return null;
    }

    /**
     * Property by the name stored in the TypeProperty column, or null for an unknown name.
     */
    public static QRProperty parsePropertyString(String _Value)
    {
        if (_Value == null)
        {
            return null;
        };
        for (QRProperty Property : QRProperty.values())
        {
            if (Property.name().equals(_Value))
            {
                return Property;
            };
        };
        return null;
    }

    /**
     * Kind of QR code by the value type ML Kit found. Text, product and ISBN values are plain
     * strings; other types (driver licence, unknown) give null.
     */
    public static BarCode.TypeQRCode getTypeQRCodeByMLKITType(Barcode _MLKITBarCode)
    {
        if (_MLKITBarCode == null)
        {
            return null;
        };

        switch (_MLKITBarCode.getValueType())
        {
            case Barcode.TYPE_URL: return BarCode.TypeQRCode.URL;
            case Barcode.TYPE_EMAIL: return BarCode.TypeQRCode.EMAIL;
            case Barcode.TYPE_PHONE: return BarCode.TypeQRCode.PHONE;
            case Barcode.TYPE_SMS: return BarCode.TypeQRCode.SMS;
            case Barcode.TYPE_WIFI: return BarCode.TypeQRCode.WIFI;
            case Barcode.TYPE_GEO: return BarCode.TypeQRCode.GEOPOINT;
            case Barcode.TYPE_CONTACT_INFO: return BarCode.TypeQRCode.CONTACT_INFO;
            case Barcode.TYPE_CALENDAR_EVENT: return BarCode.TypeQRCode.CALENDAR_EVENT;
            case Barcode.TYPE_TEXT: return BarCode.TypeQRCode.STRING;
            case Barcode.TYPE_PRODUCT: return BarCode.TypeQRCode.STRING;
            case Barcode.TYPE_ISBN: return BarCode.TypeQRCode.STRING;
            default: return null;
        }
    }

    /**
     * The typed object when it is of the given class, else null.
     */
    private <T> T getObject(Class<T> _Class)
    {
        if (_Class.isInstance(mObjectType))
        {
            return _Class.cast(mObjectType);
        };
        return null;
    }

    /**
     * Opens the calendar's new event screen filled from a CALENDAR_EVENT code.
     */
    public void showAddCalendarEvent(Activity _Activity)
    {
        CalendarEvent mCalendarEvent = getObject(CalendarEvent.class);
        if (_Activity == null || mType != BarCode.TypeQRCode.CALENDAR_EVENT || mCalendarEvent == null)
        {
            return;
        };

        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setData(CalendarContract.Events.CONTENT_URI);
        intent.putExtra(CalendarContract.Events.TITLE, mCalendarEvent.getName());
        intent.putExtra(CalendarContract.Events.DESCRIPTION, mCalendarEvent.getDescription());
        intent.putExtra(CalendarContract.Events.EVENT_LOCATION, mCalendarEvent.getLocation());
        if (mCalendarEvent.getTimeStart() != null) intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, (long) mCalendarEvent.getTimeStart());
        if (mCalendarEvent.getTimeEnd() != null) intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, (long) mCalendarEvent.getTimeEnd());
        _Activity.startActivity(intent);
    }

    /**
     * Opens the contacts app's new contact screen filled from a CONTACT_INFO code.
     */
    public void showAddContact(Activity _Activity)
    {
        Contact mContact = getObject(Contact.class);
        if (_Activity == null || mType != BarCode.TypeQRCode.CONTACT_INFO || mContact == null)
        {
            return;
        };

        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.NAME, mContact.getName());
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, mContact.getPhone());
        intent.putExtra(ContactsContract.Intents.Insert.EMAIL, mContact.getEmail());
        intent.putExtra(ContactsContract.Intents.Insert.POSTAL, mContact.getAddress());
        intent.putExtra(ContactsContract.Intents.Insert.NOTES, mContact.getComment());
        _Activity.startActivity(intent);
    }

    /**
     * Opens the messaging app with the number and text of an SMS code.
     */
    public void showSendSMS(Activity _Activity)
    {
        SMS mSMS = getObject(SMS.class);
        if (_Activity == null || mType != BarCode.TypeQRCode.SMS || mSMS == null)
        {
            return;
        };

        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + notNull(mSMS.getPhone())));
        intent.putExtra("sms_body", mSMS.getMessage());
        _Activity.startActivity(intent);
    }

    /**
     * Opens the mail app with the recipient, subject and body of an EMAIL code.
     */
    public void showSendEmail(Activity _Activity)
    {
        Email mEmail = getObject(Email.class);
        if (_Activity == null || mType != BarCode.TypeQRCode.EMAIL || mEmail == null)
        {
            return;
        };

        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{notNull(mEmail.getRecepient())});
        intent.putExtra(Intent.EXTRA_SUBJECT, mEmail.getSubject());
        intent.putExtra(Intent.EXTRA_TEXT, mEmail.getBody());
        _Activity.startActivity(intent);
    }

    /**
     * Opens the dialer with the number of a PHONE code; the user places the call.
     */
    public void showPhoneCall(Activity _Activity)
    {
        Phone mPhone = getObject(Phone.class);
        if (_Activity == null || mType != BarCode.TypeQRCode.PHONE || mPhone == null)
        {
            return;
        };

        _Activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + notNull(mPhone.getNumber()))));
    }

    /**
     * Opens the address of a URL code in the browser. An address without a scheme is opened as
     * http.
     */
    public void openURL(Activity _Activity)
    {
        Url mUrl = getObject(Url.class);
        if (_Activity == null || mType != BarCode.TypeQRCode.URL || mUrl == null || isEmpty(mUrl.getUrl()))
        {
            return;
        };

        String Address = mUrl.getUrl().trim();
        if (!Address.contains("://"))
        {
            Address = "http://" + Address;
        };
        _Activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Address)));
    }

    /**
     * Android 10 and later: suggests the network of a WIFI code to the system (open and WPA; the
     * suggestion API has no WEP) and opens the Wi-Fi panel, where the user joins it.
     */
    public void connectWIFI(Context _Context, Activity _Activity)
    {
        WIFI mWIFI = getObject(WIFI.class);
        if (_Context == null || _Activity == null || mType != BarCode.TypeQRCode.WIFI || mWIFI == null || isEmpty(mWIFI.getSSID()))
        {
            return;
        };
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
        {
            return;
        };

        BarCode.WIFI_EncType EncType = WIFI.getNameEncType(mWIFI.getEncType());
        if (EncType != BarCode.WIFI_EncType.WEP)
        {
            WifiNetworkSuggestion.Builder builder = new WifiNetworkSuggestion.Builder().setSsid(mWIFI.getSSID());
            if (EncType == BarCode.WIFI_EncType.WPA) builder.setWpa2Passphrase(notNull(mWIFI.getPassword()));
            ArrayList<WifiNetworkSuggestion> suggestions = new ArrayList<>();
            suggestions.add(builder.build());

            WifiManager wifiManager = (WifiManager) _Context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) wifiManager.addNetworkSuggestions(suggestions);
        };

        _Activity.startActivity(new Intent(Settings.Panel.ACTION_WIFI));
    }

    public static class Email implements Serializable
    {
        private String mRecepient;
        private String mSubject;
        private String mBody;

        public void setRecepient(String _Value) { mRecepient = _Value; }
        public String getRecepient() { return mRecepient; }
        public void setSubject(String _Value) { mSubject = _Value; }
        public String getSubject() { return mSubject; }
        public void setBody(String _Value) { mBody = _Value; }
        public String getBody() { return mBody; }
    }

    public static class Phone implements Serializable
    {
        private String mNumber;

        public void setNumber(String _Value) { mNumber = _Value; }
        public String getNumber() { return mNumber; }
    }

    public static class SMS implements Serializable
    {
        private String mPhone;
        private String mMessage;

        public void setPhone(String _Value) { mPhone = _Value; }
        public String getPhone() { return mPhone; }
        public void setMessage(String _Value) { mMessage = _Value; }
        public String getMessage() { return mMessage; }
    }

    public static class Url implements Serializable
    {
        private String mUrl;

        public void setUrl(String _Value) { mUrl = _Value; }
        public String getUrl() { return mUrl; }
    }

    /**
     * Name is the full name as shown; Surname, Name_Name and Name_Patronymic are its parts. Phones,
     * e-mails, addresses and urls may hold several entries joined with commas. BDay is in ms.
     */
    public static class Contact implements Serializable
    {
        private String mName;
        private String mName_Name;
        private String mSurname;
        private String mName_Patronymic;
        private String mPhone;
        private String mEmail;
        private String mUrl;
        private String mAddress;
        private Long mBDay;
        private String mComment;

        public void setName(String _Value) { mName = _Value; }
        public String getName() { return mName; }
        public void setName_Name(String _Value) { mName_Name = _Value; }
        public String getName_Name() { return mName_Name; }
        public void setSurname(String _Value) { mSurname = _Value; }
        public String getSurname() { return mSurname; }
        public void setName_Patronymic(String _Value) { mName_Patronymic = _Value; }
        public String getName_Patronymic() { return mName_Patronymic; }
        public void setPhone(String _Value) { mPhone = _Value; }
        public String getPhone() { return mPhone; }
        public void setEmail(String _Value) { mEmail = _Value; }
        public String getEmail() { return mEmail; }
        public void setUrl(String _Value) { mUrl = _Value; }
        public String getUrl() { return mUrl; }
        public void setAddress(String _Value) { mAddress = _Value; }
        public String getAddress() { return mAddress; }
        public void setBDay(Long _Value) { mBDay = _Value; }
        public Long getBDay() { return mBDay; }
        public void setComment(String _Value) { mComment = _Value; }
        public String getComment() { return mComment; }

        /**
         * Birthday (local midnight, in ms) from the BDAY field of a raw vCard or MECARD text,
         * written as yyyyMMdd or yyyy-MM-dd. Null when the field is missing or not a date.
         */
        public Long getBDayFromValueBarCode(String _Value)
        {
            String BDay = getFieldFromValueBarCode(_Value, "BDAY");
            if (BDay == null)
            {
                return null;
            };
            BDay = BDay.replace("-", "").trim();
            if (BDay.length() < 8)
            {
                return null;
            };
            try
            {
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
                format.setLenient(false);
                Date date = format.parse(BDay.substring(0, 8));
                return date.getTime();
            }
            catch (Exception ex)
            {
                return null;
            }
        }

        /**
         * Comment from the NOTE field of a raw vCard or MECARD text, or null when there is none.
         */
        public String getCommentFromValueBarCode(String _Value)
        {
            return getFieldFromValueBarCode(_Value, "NOTE");
        }

        /**
         * Value of the first field _Name of a raw contact text, unescaped. In MECARD a field ends
         * at the next unescaped ';'; in vCard at the end of the line, and parameters such as
         * "BDAY;VALUE=date:" are skipped.
         */
        private static String getFieldFromValueBarCode(String _Value, String _Name)
        {
            if (_Value == null)
            {
                return null;
            };
            boolean MECARD = _Value.toUpperCase().startsWith("MECARD:");
            String[] Parts = MECARD ? _Value.substring(7).split("(?<!\\\\);") : _Value.split("\r\n|\n|\r");
            for (String Part : Parts)
            {
                int Colon = Part.indexOf(':');
                if (Colon < 0) continue;
                String Name = Part.substring(0, Colon).toUpperCase();
                if (Name.equals(_Name) || Name.startsWith(_Name + ";"))
                {
                    String Field = Part.substring(Colon + 1);
                    if (!MECARD) Field = Field.replace("\\n", "\n").replace("\\N", "\n");
                    return Field.replaceAll("\\\\(.)", "$1");
                };
            };
            return null;
        }
    }

    /**
     * EncType holds ML Kit's ids of the encryption: open 1, WPA 2, WEP 3.
     */
    public static class WIFI implements Serializable
    {
        private String mSSID;
        private String mPassword;
        private Integer mEncType;

        public void setSSID(String _Value) { mSSID = _Value; }
        public String getSSID() { return mSSID; }
        public void setPassword(String _Value) { mPassword = _Value; }
        public String getPassword() { return mPassword; }
        public void setEncType(Integer _Value) { mEncType = _Value; }
        public Integer getEncType() { return mEncType; }

        public static Integer getIDEncType(BarCode.WIFI_EncType _EncType)
        {
            if (_EncType == null)
            {
                return null;
            };
            switch (_EncType)
            {
                case WPA: return Barcode.WiFi.TYPE_WPA;
                case WEP: return Barcode.WiFi.TYPE_WEP;
                default: return Barcode.WiFi.TYPE_OPEN;
            }
        }

        /**
         * Inverse of getIDEncType. An unknown or missing id is an open network, as the spinner's
         * first entry shows.
         */
        public static BarCode.WIFI_EncType getNameEncType(Integer _ID)
        {
            if (_ID == null)
            {
                return BarCode.WIFI_EncType.OPEN;
            };
            switch (_ID)
            {
                case Barcode.WiFi.TYPE_WPA: return BarCode.WIFI_EncType.WPA;
                case Barcode.WiFi.TYPE_WEP: return BarCode.WIFI_EncType.WEP;
                default: return BarCode.WIFI_EncType.OPEN;
            }
        }
    }

    /**
     * Times are in ms; a missing time is null.
     */
    public static class CalendarEvent implements Serializable
    {
        private String mName;
        private String mDescription;
        private String mLocation;
        private String mOrganizer;
        private String mState;
        private Long mTimeStart;
        private Long mTimeEnd;

        public void setName(String _Value) { mName = _Value; }
        public String getName() { return mName; }
        public void setDescription(String _Value) { mDescription = _Value; }
        public String getDescription() { return mDescription; }
        public void setLocation(String _Value) { mLocation = _Value; }
        public String getLocation() { return mLocation; }
        public void setOrganizer(String _Value) { mOrganizer = _Value; }
        public String getOrganizer() { return mOrganizer; }
        public void setState(String _Value) { mState = _Value; }
        public String getState() { return mState; }
        public void setTimeStart(Long _Value) { mTimeStart = _Value; }
        public Long getTimeStart() { return mTimeStart; }
        public void setTimeEnd(Long _Value) { mTimeEnd = _Value; }
        public Long getTimeEnd() { return mTimeEnd; }
    }

    /**
     * Latitude and longitude in degrees, and the same point as the text "lat,lng" in Coordinates.
     */
    public static class GeoPoint implements Serializable
    {
        // A new point starts at 0,0: the screen compares and shows both numbers before any is typed.
        private Double mLatitude = 0.0;
        private Double mLongitude = 0.0;
        private String mCoordinates;

        public void setLatitude(Double _Value) { mLatitude = _Value; }
        public Double getLatitude() { return mLatitude; }
        public void setLongitude(Double _Value) { mLongitude = _Value; }
        public Double getLongitude() { return mLongitude; }
        public void setCoordinates(String _Value) { mCoordinates = _Value; }
        public String getCoordinates() { return mCoordinates; }

        /**
         * Writes latitude and longitude into Coordinates as "lat,lng".
         */
        public void generateCoordinates()
        {
            mCoordinates = Double.toString(mLatitude) + "," + Double.toString(mLongitude);
        }

        /**
         * Reads latitude and longitude from Coordinates. Returns false, changing nothing, when the
         * text is not valid coordinates.
         */
        public boolean parseCoordinatesString()
        {
            if (!isValidValueCoordinates(mCoordinates))
            {
                return false;
            };
            String[] Parts = mCoordinates.split(",");
            mLatitude = Double.parseDouble(Parts[0].trim());
            mLongitude = Double.parseDouble(Parts[1].trim());
            return true;
        }

        /**
         * True for "lat,lng": two decimal numbers, latitude within ±90 and longitude within ±180.
         */
        public static boolean isValidValueCoordinates(String _Value)
        {
            if (_Value == null)
            {
                return false;
            };
            if (!_Value.matches("\\s*[-+]?\\d+(\\.\\d+)?([eE][-+]?\\d+)?\\s*,\\s*[-+]?\\d+(\\.\\d+)?([eE][-+]?\\d+)?\\s*"))
            {
                return false;
            };
            String[] Parts = _Value.split(",");
            double Latitude = Double.parseDouble(Parts[0].trim());
            double Longitude = Double.parseDouble(Parts[1].trim());
            return (Math.abs(Latitude) <= 90) && (Math.abs(Longitude) <= 180);
        }
    }
}
