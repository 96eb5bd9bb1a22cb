/*
 * Holds one QR code kind together with a selection flag, for a list of kinds where one can be
 * marked chosen, and maps the kind to its icon drawable. The kind is fixed at construction, while
 * the flag can be changed at any time through setSelected.
 */
package ru.ixbeza.module_scanqr.BarCode;

import android.content.Context;
import android.graphics.drawable.Drawable;

import ru.ixbeza.module_scanqr.R;

/**
 * One entry of the list of QR code kinds: the kind (BarCode.TypeQRCode) and whether it is the
 * chosen one.
 */
public class TypeQRCode
{
    private BarCode.TypeQRCode mID;

    /**
     * Starts false, so a new entry is unselected until setSelected(true) is called.
     */
    private boolean mSelected = false;

    public TypeQRCode(BarCode.TypeQRCode _ID)
    {
        mID = _ID;
    }

    public BarCode.TypeQRCode getID()
    {
        return mID;
    }

    public void setSelected(boolean _Value)
    {
        mSelected = _Value;
    }

    public boolean getSelected()
    {
        return mSelected;
    }

    /**
     * Icon of the kind, or null without a context or a kind.
     */
    public Drawable getIcon(Context _Context)
    {
        // Both guards return null before the switch, so no drawable lookup is attempted without a
        // context or a kind.
        if (_Context == null)
        {
            return null;
        };
        if (mID == null)
        {
            return null;
        };

        switch (mID)
        {
            case CALENDAR_EVENT: return _Context.getDrawable(R.drawable.icon_qr_calendar);
            case CONTACT_INFO: return _Context.getDrawable(R.drawable.icon_qr_contact);
            case EMAIL: return _Context.getDrawable(R.drawable.icon_qr_email);
            case GEOPOINT: return _Context.getDrawable(R.drawable.icon_qr_geopoint);
            case PHONE: return _Context.getDrawable(R.drawable.icon_qr_phone);
            case SMS: return _Context.getDrawable(R.drawable.icon_qr_sms);
            case URL: return _Context.getDrawable(R.drawable.icon_qr_url);
            case WIFI: return _Context.getDrawable(R.drawable.icon_qr_wifi);
            // Any kind without its own case above gets the icon_qr_string drawable.
            default: return _Context.getDrawable(R.drawable.icon_qr_string);
        }
    }
}
