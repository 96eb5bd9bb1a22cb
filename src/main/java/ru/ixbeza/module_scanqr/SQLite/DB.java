/*
 * Stores scanned barcodes in a local SQLite database through the DBSQLite wrapper and rebuilds
 * them as BarCode and QRCode objects. Each barcode is one row of the barcodes table. A QR code's
 * typed payload (email, phone, SMS, contact, Wi-Fi, URL, calendar event, geopoint) is split into
 * one row per field in a second table, linked by IDBARCODE. Writes turn a barcode into
 * ContentValues through getFromBarCode and getPropertiesFromBarCode; reads turn the current cursor
 * row into a BarCode and then fold each property row into its QRCode with getPropertiesFromCursor.
 * Each public data method calls connect before it touches the handle, and insert and update clear
 * OpenWhenAppStart on all other rows whenever they store a flagged barcode.
 */
package ru.ixbeza.module_scanqr.SQLite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import ru.ixbeza.lib.SQLite.DBSQLite;
import ru.ixbeza.module_scanqr.BarCode.BarCode;
import ru.ixbeza.module_scanqr.BarCode.QRCode;
import ru.ixbeza.module_scanqr.Settings.Settings;

/**
 * Supplies the DBSQLite.Callback whose createTables builds the schema, and owns one DBSQLite
 * wrapper for the life of the instance.
 */
public class DB implements DBSQLite.Callback {
    /**
     * Main table: one row per barcode, keyed by ID.
     */
    private static String TABLE_BARCODES = "barcodes";
    /**
     * Property table: zero or more rows per QR barcode, each holding one payload field named by
     * TypeProperty. It has no key of its own, so rows are found and deleted by IDBARCODE only.
     */
    private static String TABLE_PROPERTIES_BAR_CODE = "propertiesbarCode";

    /**
     * Set once in the constructor; each operation reaches the raw database as getDB().getDB().
     */
    private DBSQLite mDBSQLite;

    public DB(Context _Context){
        // The database name is fixed, and the schema version handed to DBSQLite is the int stored
        // in Settings under the key shown; this object is passed in as the callback.
        this.mDBSQLite = new DBSQLite(_Context, "ru.ixbeza.qr", Settings.getInt(_Context,"Settings-CURRENT_VERSION_SQLITE"),this);
    }

    /**
     * Wrapper accessor; the null checks that follow it guard against a wrapper that was never set.
     */
    private DBSQLite getDB(){return this.mDBSQLite;}

    /**
     * Returns false when the wrapper is missing or connectDB fails. Each public read and write
     * starts with this call, so callers need not connect first.
     */
    public boolean connect(){
        if(getDB()==null) return false;
        if(!getDB().connectDB()) return false;

        return true;
    }

    /**
     * Closes the wrapper's connection. No method in this class calls it, so closing is left to
     * whoever owns the DB instance.
     */
    public void close(){
        if(getDB()==null) return;

        getDB().closeDB();
    }

    /**
     * Creates each missing table and leaves existing ones as they are, so columns added to these
     * statements never reach a table that already exists. Returns false as soon as a CREATE
     * throws, which can leave the first table created and the second not.
     */
    @Override
    public boolean createTables() {
        if(this.getDB()==null) return false;
        if(!this.mDBSQLite.tableExists(TABLE_BARCODES)){
            try{
                // ID INTEGER PRIMARY KEY makes ID the SQLite rowid. SaveTime and OpenWhenAppStart
                // default to 0, and Image holds the JPEG bytes from getBytesFromBitmap.
                this.mDBSQLite.getDB().execSQL("CREATE TABLE "+TABLE_BARCODES
                        +" (ID INTEGER PRIMARY KEY,Name TEXT ,TypeBarCode TEXT ,TypeQRCode TEXT ,Value TEXT ,SaveTime INTEGER NOT NULL DEFAULT 0,OpenWhenAppStart INTEGER NOT NULL DEFAULT 0,Image BLOB);");
            }
            catch (Exception  Err){return false;}
        }
        if(!this.mDBSQLite.tableExists(TABLE_PROPERTIES_BAR_CODE)){
            try{
                // INT_Value is NOT NULL DEFAULT 0, so rows for string and double properties still
                // hold 0 there; the reader only looks at the column that matches the property.
                this.mDBSQLite.getDB().execSQL("CREATE TABLE "+TABLE_PROPERTIES_BAR_CODE
                        +" (IDBARCODE INTEGER NOT NULL,TypeProperty TEXT ,STR_Value TEXT ,DOUBLE_Value REAL ,INT_Value INTEGER NOT NULL DEFAULT 0);");
            }
            catch (Exception Err){return false;}
        }

        // Reached when both tables exist, whether they were created now or earlier.
        return true;
    }

    /**
     * Returns the same object with its ID, and possibly its name, filled in, or null on any
     * failure. Example: the table holds IDs 3 and 9, and the barcode has no ID, type QR_CODE and
     * no name, so it gets ID 10 and the name "10_QR_CODE".
     */
    public BarCode insertBarCode(BarCode _BarCode){
        if(_BarCode==null) return null;
        if(!this.connect()) return null;
        // The ID is assigned before any ContentValues are built, because getFromBarCode and
        // getPropertiesFromBarCode both copy it into their rows, and getPropertiesFromBarCode
        // returns null for a barcode without one.
        if(_BarCode.getID()==null){
            Integer MaxID = this.getMaxIDBarCode();
            if(MaxID==null) return null;
            _BarCode.setID(MaxID + 1);
        }
        // matches("") is true only for the empty string, so a name made of spaces is kept as it
        // is.
        if((_BarCode.getName()==null || _BarCode.getName().matches("")) && _BarCode.getType()!=null)
        {
            _BarCode.setName(Integer.toString(_BarCode.getID())+"_"+_BarCode.getType().name());
        }
        ContentValues CVBarCode = this.getFromBarCode(_BarCode);
        ArrayList<ContentValues> CVProperties = this.getPropertiesFromBarCode(_BarCode);
        // The flag is cleared on every other row before this row is inserted. If the insert below
        // then throws, the cleared flags stay cleared.
        if(_BarCode.isOpenWhenAppStart())
        {
            if(!this.updatePropertyOpenAllBarCodes(_BarCode.getID())) return null;
        }

        try {
            // Property rows are inserted after the main row, each as a separate insert. A caught
            // exception returns null even when some rows were already written, and the row ids
            // returned by insert are not checked.
            if(CVBarCode!=null) this.getDB().getDB().insert(TABLE_BARCODES, null, CVBarCode);
            if (CVProperties != null){
                for (ContentValues CVProperty : CVProperties) {
                    if(CVProperty!=null) this.getDB().getDB().insert(TABLE_PROPERTIES_BAR_CODE, null, CVProperty);
                }
            }
        }
        catch (Exception Err){return null;}

        // The returned object is the caller's own instance, now carrying the stored ID and name.
        return _BarCode;
    }

    /**
     * Loads one barcode by ID. Returns null for a null ID, a failed connection or a row that
     * cannot be read. Any type other than QR_CODE comes back as read; a QR code comes back with
     * its QRCode rebuilt from all of its property rows.
     */
    public BarCode selectBarCode(Integer _ID){
        if(_ID==null) return null;
        if(!this.connect()) return null;
        // The whole column list is a single string, so it reaches the query as one comma-separated
        // projection.
        Cursor mCursor = this.getDB().getDB().query(
                TABLE_BARCODES,
                new String[]{"ID,Name ,TypeBarCode ,TypeQRCode ,Value ,SaveTime ,OpenWhenAppStart ,Image"},
                "ID = ?",
                new String[]{Integer.toString(_ID)},
                null,null,null);
        if(mCursor==null){return null;}
        // Only the first row is read; ID is the primary key, so at most one row matches.
        if(!mCursor.moveToFirst()){mCursor.close();return null;}

        BarCode mBarCode = this.getBarCodeFromCursor(mCursor);
        // Non-QR barcodes, and rows getBarCodeFromCursor could not read, return here without
        // touching the property table.
        if(mBarCode==null || mBarCode.getType()!= BarCode.TypeBarCode.QR_CODE){mCursor.close();return mBarCode;}
        // The fresh QRCode carries only the type read from TypeQRCode; its payload object is
        // created by the first property row.
        QRCode mQRCode = new QRCode();
        mQRCode.setType(mBarCode.getTypeQRCode());

        mCursor.close();
        mCursor = this.getDB().getDB().query(
                TABLE_PROPERTIES_BAR_CODE,
                new String[]{"IDBARCODE,TypeProperty ,STR_Value ,DOUBLE_Value ,INT_Value"},
                "IDBARCODE = ?",
                new String[]{Integer.toString(_ID)},
                null,null,null);
        // Unlike selectBarCodeOpenWhenAppStart, a null property cursor here drops the barcode
        // already read and returns null.
        if(mCursor==null){return null;}
        // A QR code without stored properties (e.g. plain text) is still a valid record
        if(!mCursor.moveToFirst()){mCursor.close();mBarCode.setQRCode(mQRCode);return mBarCode;}

        // Walks every property row from first to last. The isLast check before moveToNext ends the
        // loop after the final row.
        do {
            QRCode mQRCodeProperty = this.getPropertiesFromCursor(mCursor,mQRCode);
            // getPropertiesFromCursor changes and returns the same QRCode, or returns null for a
            // row it cannot use, in which case the object built so far is kept.
            if(mQRCodeProperty!=null) mQRCode = mQRCodeProperty;
            if(mCursor.isLast()) break;
            mCursor.moveToNext();
        } while (true);

        mBarCode.setQRCode(mQRCode);
        mCursor.close();
        return mBarCode;
    }

    /**
     * Replaces a stored barcode: the main row is updated in place, and all of its property rows
     * are deleted and written again from the current object, so fields missing from the object
     * disappear from the table. Returns false for null input, a missing ID, a failed connection or
     * an exception. An ID with no row still returns true, because the count from update is not
     * checked.
     */
    public boolean updateBarCode(BarCode _BarCode){
        if(!this.connect()) return false;
        if(_BarCode==null) return false;
        if(_BarCode.getID()==null) return false;

        ContentValues CVBarCode = this.getFromBarCode(_BarCode);
        ArrayList<ContentValues> CVProperties = this.getPropertiesFromBarCode(_BarCode);
        // Clears OpenWhenAppStart on every other row first, so a flagged update leaves this row as
        // the only flagged one.
        if(_BarCode.isOpenWhenAppStart())
        {
            if(!this.updatePropertyOpenAllBarCodes(_BarCode.getID())) return false;
        }

        // getFromBarCode returns null only for a null barcode, which was rejected above, so this
        // block runs on each call that gets this far.
        if (CVBarCode != null) {
            try{
                this.getDB().getDB().update(
                        TABLE_BARCODES,
                         CVBarCode,
                         "ID = ?",
                       new String[]{Integer.toString(_BarCode.getID())});
                // Deleting and then re-inserting keeps the property rows in step with the object
                // without needing a key per property. A barcode that is no longer a QR code loses
                // all of its property rows here, because getPropertiesFromBarCode then returns
                // null.
                this.getDB().getDB().delete(
                        TABLE_PROPERTIES_BAR_CODE,
                         "IDBARCODE = ?",
                        new String[]{Integer.toString(_BarCode.getID())});
                if (CVProperties != null) {
                    for (ContentValues CVProperty : CVProperties) {
                        if(CVProperty!=null) this.getDB().getDB().insert(TABLE_PROPERTIES_BAR_CODE, null, CVProperty);
                    }
                }
            }
            catch (Exception Err){return false;}
        }

        // True also covers the case where the update matched no row.
        return true;
    }

    /**
     * Removes the property rows first and then the main row, both by the same ID. Returns true
     * even when no row had that ID.
     */
    public boolean deleteBarCode(Integer _ID){
        if(_ID==null) return false;
        if(!this.connect()) return false;
        try{
            this.getDB().getDB().delete(
                    TABLE_PROPERTIES_BAR_CODE,
                    "IDBARCODE = ?",
                    new String[]{Integer.toString(_ID)});
            this.getDB().getDB().delete(
                    TABLE_BARCODES,
                    "ID = ?",
                    new String[]{Integer.toString(_ID)});
        }
        catch (Exception Err){return false;}

        return true;
    }

    /**
     * Sets OpenWhenAppStart to 0 on every row whose ID differs from _ID and leaves the row with
     * _ID untouched. Example: rows 1, 2 and 3 exist with row 2 flagged, and the call uses 4; row 2
     * becomes 0, so row 4, once inserted flagged, is the only flagged row.
     */
    public boolean updatePropertyOpenAllBarCodes(Integer _ID){
        if(!this.connect()) return false;
        if(_ID==null) return false;
        ContentValues CV = new ContentValues();
        // 0 comes from getON_OFF_FromBoolean(false), the same encoding used when writing rows.
        CV.put("OpenWhenAppStart",this.getON_OFF_FromBoolean(false));
        try{
            // The ID is concatenated into the WHERE text instead of being bound. It is an Integer,
            // so the clause is always a plain number.
            this.getDB().getDB().update(
                    TABLE_BARCODES,
                    CV,
                    "ID <> " + Integer.toString(_ID),null);
        }
        catch (Exception Err){return false;}

        return true;
    }

    /**
     * Returns the first row whose OpenWhenAppStart is 1, rebuilt the way selectBarCode rebuilds
     * it, or null when no row is flagged or the connection fails. A failed or empty property query
     * still returns the barcode, with a payload-less QRCode.
     */
    public BarCode selectBarCodeOpenWhenAppStart() {
        if(!this.connect()) return null;
        // Filters on getON_OFF_FromBoolean(true), which is 1, matching what getFromBarCode writes.
        Cursor mCursor = this.getDB().getDB().query(
                TABLE_BARCODES,
                new String[]{"ID,Name ,TypeBarCode ,TypeQRCode ,Value ,SaveTime ,OpenWhenAppStart ,Image"},
                "OpenWhenAppStart = "+this.getON_OFF_FromBoolean(true),
                null,
                null,null,null);
        if(mCursor==null){return null;}
        if(!mCursor.moveToFirst()){mCursor.close();return null;}

        BarCode mBarCode = this.getBarCodeFromCursor(mCursor);
        // Non-QR barcodes and unreadable rows return as read, and a null ID also stops here
        // because the property query below binds it.
        if(mBarCode==null || mBarCode.getType()!= BarCode.TypeBarCode.QR_CODE || mBarCode.getID()==null){mCursor.close();return mBarCode;}
        QRCode mQRCode = new QRCode();
        mQRCode.setType(mBarCode.getTypeQRCode());
        // The QRCode is attached before the property query, so each early return below still hands
        // back a barcode with its QR type set.
        mBarCode.setQRCode(mQRCode);
        // getPropertiesFromBarCode has no case for STRING, so no property rows exist for it and
        // the query is skipped.
        if(mBarCode.getTypeQRCode()!=null && mBarCode.getTypeQRCode()== BarCode.TypeQRCode.STRING){mCursor.close();return mBarCode;}

        mCursor.close();
        mCursor = this.getDB().getDB().query(
                TABLE_PROPERTIES_BAR_CODE,
                new String[]{"IDBARCODE,TypeProperty ,STR_Value ,DOUBLE_Value ,INT_Value"},
                "IDBARCODE = ?",
                new String[]{Integer.toString(mBarCode.getID())},
                null,null,null);
        // A missing property cursor is not an error here; the barcode already carries its typed
        // QRCode.
        if(mCursor==null){return mBarCode;}
        if(!mCursor.moveToFirst()){mCursor.close();return mBarCode;}
        // Same first-to-last walk as in selectBarCode, folding each row into mQRCode.
        do {
            QRCode mQRCodeProperty = this.getPropertiesFromCursor(mCursor,mQRCode);
            if(mQRCodeProperty!=null) mQRCode = mQRCodeProperty;
            if(mCursor.isLast()) break;
            mCursor.moveToNext();
        } while (true);

        mBarCode.setQRCode(mQRCode);
        mCursor.close();
        return mBarCode;
    }

    /**
     * Returns every readable barcode ordered by ID, with each QR code's properties loaded by one
     * extra query per row. An empty table gives an empty list, and a failed connection or main
     * query gives null.
     */
    public ArrayList<BarCode> selectBarCodes() {
        ArrayList<BarCode> BarCodes = new ArrayList<>();
        if(!this.connect()) return null;
        Cursor mCursor = this.getDB().getDB().query(
                TABLE_BARCODES,
                new String[]{"ID,Name ,TypeBarCode ,TypeQRCode ,Value ,SaveTime ,OpenWhenAppStart ,Image"},
                null,
                null,
                null,null,"ID");
        if(mCursor==null){return null;}
        // An empty table is not a failure: the empty list created above is returned.
        if(!mCursor.moveToFirst()){mCursor.close();return BarCodes;}

        do {
            // A row whose TypeBarCode cannot be parsed comes back null and is left out of the
            // list; the scan goes on with the next row.
            BarCode mBarCode = this.getBarCodeFromCursor(mCursor);
            if(mBarCode!=null){
                if(mBarCode.getType()== BarCode.TypeBarCode.QR_CODE) {
                    QRCode mQRCode = new QRCode();
                    mQRCode.setType(mBarCode.getTypeQRCode());
                    // mCursorProp is a second cursor opened while mCursor stays on the current
                    // barcode row. It is closed before the outer cursor moves on.
                    Cursor mCursorProp = this.getDB().getDB().query(
                            TABLE_PROPERTIES_BAR_CODE,
                            new String[]{"IDBARCODE,TypeProperty ,STR_Value ,DOUBLE_Value ,INT_Value"},
                            "IDBARCODE = ?",
                            new String[]{Integer.toString(mBarCode.getID())},
                            null,
                            null,
                            null);
                    // A null property cursor still lets the barcode be added, with a QRCode that
                    // has only its type.
                    if (mCursorProp != null) {
                        if (mCursorProp.moveToFirst()) {
                            do {
                                QRCode mQRCodeProperty = this.getPropertiesFromCursor(mCursorProp, mQRCode);
                                if (mQRCodeProperty != null) mQRCode = mQRCodeProperty;
                                if (mCursorProp.isLast()) break;
                                mCursorProp.moveToNext();
                            } while (true);
                        }
                        mCursorProp.close();
                    }
                    mBarCode.setQRCode(mQRCode);
                }
                BarCodes.add(mBarCode);
            }
            // Same last-row check as the inner loop: the outer cursor advances only while a next
            // row exists.
            if(mCursor.isLast()) break;
            mCursor.moveToNext();
        } while (true);

        mCursor.close();
        return BarCodes;
    }

    /**
     * Encodes the bitmap as JPEG at quality 0, the lowest quality the format allows, and returns
     * the bytes stored in the Image column. A null bitmap gives null, which ContentValues stores
     * as SQL NULL.
     */
    private static byte[] getBytesFromBitmap(Bitmap _Bitmap)
    {
        if(_Bitmap==null) return null;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        _Bitmap.compress(Bitmap.CompressFormat.JPEG,0, stream);

        return stream.toByteArray();
    }

    /**
     * Decodes the Image column of the cursor's current row, so the cursor must be on a row that
     * includes that column. A NULL blob gives null, and BitmapFactory also returns null for bytes
     * it cannot decode.
     */
    public static Bitmap getBitmap(Cursor mCursor)
    {
        if(mCursor==null) return null;
        if(mCursor.isClosed()) return null;

        byte[] ImageBytes = mCursor.getBlob(mCursor.getColumnIndex("Image"));
        if(ImageBytes==null) return null;
        return BitmapFactory.decodeByteArray(ImageBytes,0,ImageBytes.length);
    }

    /**
     * Encodes a flag for SQLite: true becomes 1, and false or null become 0.
     */
    private int getON_OFF_FromBoolean(Boolean _Value)
    {
        if(_Value==null) return 0;
        int Result = 0;

        if (_Value) Result = 1;

        return Result;
    }
    /**
     * Reverses getON_OFF_FromBoolean: 1 is true, 0 is false, and null or any other number is null,
     * which leaves the unknown state to the caller.
     */
    private Boolean getBoolean_FromON_OFF(Integer _Value)
    {
        if(_Value==null) return null;

        if(_Value==1) return true;
        if(_Value==0) return false;

        return null;
    }

    /**
     * Builds the main-table row. TypeBarCode and TypeQRCode hold enum names, or an empty string
     * when unset, and TypeQRCode is always empty for non-QR barcodes. The result is null only for
     * a null barcode.
     */
    private ContentValues getFromBarCode(BarCode _BarCode){
        ContentValues CVBarCode = new ContentValues();
        if(_BarCode==null) return null;

        // ID goes into the row as given; insertBarCode assigns it first, and updateBarCode rejects
        // a null ID before calling this method.
        CVBarCode.put("ID",_BarCode.getID());
        CVBarCode.put("Name",_BarCode.getName());
        CVBarCode.put("Value",_BarCode.getValue());
        if(_BarCode.getType()!=null)CVBarCode.put("TypeBarCode", _BarCode.getType().name());
        else CVBarCode.put("TypeBarCode", "");
        CVBarCode.put("SaveTime",_BarCode.getTime());
        // The flag is read from the object returned by getBarCode(), not directly from _BarCode.
        CVBarCode.put("OpenWhenAppStart",this.getON_OFF_FromBoolean(_BarCode.getBarCode().isOpenWhenAppStart()));
        CVBarCode.put("Image",getBytesFromBitmap(_BarCode.getBitmap()));
        if(_BarCode.getType()== BarCode.TypeBarCode.QR_CODE){
            if(_BarCode.getTypeQRCode()!=null)CVBarCode.put("TypeQRCode", _BarCode.getTypeQRCode().name());
            else CVBarCode.put("TypeQRCode", "");
        }
        else
        {
            CVBarCode.put("TypeQRCode", "");
        }

        return CVBarCode;
    }

    /**
     * Turns the cursor's current row into a BarCode, so the cursor must already be on a row with
     * all main-table columns. Returns null when TypeBarCode is NULL or BarCode.parseString does
     * not accept it, so such rows are treated as unreadable rather than given a default type.
     */
    private BarCode getBarCodeFromCursor(Cursor mCursor){
        if(mCursor==null) return null;
        if(mCursor.isClosed()) return null;
        String TypeBarCodeStr = mCursor.getString(mCursor.getColumnIndex("TypeBarCode"));
        if (TypeBarCodeStr==null)return null;
        BarCode.TypeBarCode TypeBarCode = BarCode.parseString(TypeBarCodeStr);
        if(TypeBarCode==null) return null;
        else{
            BarCode mBarCode = new BarCode(TypeBarCode);
            mBarCode.setID(mCursor.getInt(mCursor.getColumnIndex("ID")));
            String mTypeQRCodeStr = mCursor.getString(mCursor.getColumnIndex("TypeQRCode"));
            // TypeQRCode is set only when the column is not NULL; the empty string written for
            // non-QR rows is still passed to QRCode.parseString.
            if(mTypeQRCodeStr!=null){
                mBarCode.setTypeQRCode(QRCode.parseString(mTypeQRCodeStr));
            }

            mBarCode.setName(mCursor.getString(mCursor.getColumnIndex("Name")));
            mBarCode.setValue(mCursor.getString(mCursor.getColumnIndex("Value")));
            mBarCode.setSaveTime(mCursor.getLong(mCursor.getColumnIndex("SaveTime")));
            // getInt yields a plain int, so the flag becomes true, false, or null for any stored
            // value other than 0 or 1.
            mBarCode.setOpenWhenAppStart(this.getBoolean_FromON_OFF(mCursor.getInt(mCursor.getColumnIndex("OpenWhenAppStart"))));
            mBarCode.setBitmap(getBitmap(mCursor));

            return mBarCode;
        }
    }

    /**
     * Applies one property row to the QRCode and returns the same instance. Returns null when the
     * cursor, the QRCode or its type is missing, the cursor is closed, or TypeProperty is NULL or
     * unknown. The payload object is created on the first row and reused after that, so an
     * existing payload must already be of the class that matches the QR type, since it is cast
     * without a check. A property that belongs to another type leaves the payload's fields
     * unchanged, and a QR type with no case here returns the QRCode as passed.
     */
    private QRCode getPropertiesFromCursor(Cursor mCursor, QRCode mQRCode)
    {
        if (mCursor == null) return null;
        if (mQRCode == null) return null;
        if (mQRCode.getType() == null) return null;
        if (mCursor.isClosed()) return null;
        String TypePropertyStr = mCursor.getString(mCursor.getColumnIndex("TypeProperty"));
        if (TypePropertyStr == null) return null;

        QRCode.QRProperty QRProperty = QRCode.parsePropertyString(TypePropertyStr);

        // The payload built by earlier rows, or null on the first row for this QR code.
        Object mObject = mQRCode.getObjectType();
        if(QRProperty==null) return null;

        switch (mQRCode.getType())
        {
            case EMAIL:
                QRCode.Email mEmail;
                if(mObject==null) mEmail = new QRCode.Email();
                else mEmail = (QRCode.Email) mObject;

                // Each row sets exactly one field, reading the value column that
                // getPropertiesFromBarCode wrote for that property.
                switch (QRProperty)
                {
                    case EMAIL_RECEPIENT: mEmail.setRecepient(mCursor.getString(mCursor.getColumnIndex("STR_Value")));break;
                    case EMAIL_SUBJECT: mEmail.setSubject(mCursor.getString(mCursor.getColumnIndex("STR_Value"))); break;
                    case EMAIL_BODY: mEmail.setBody(mCursor.getString(mCursor.getColumnIndex("STR_Value"))); break;
                }

                mQRCode.setObjectType(mEmail);
                break;
            case PHONE:
                QRCode.Phone mPhone;
                if(mObject==null) mPhone = new QRCode.Phone();
                else mPhone = (QRCode.Phone) mObject;

                switch (QRProperty)
                {
                    case PHONE_NUMBER: mPhone.setNumber(mCursor.getString(mCursor.getColumnIndex("STR_Value"))); break;
                }

                mQRCode.setObjectType(mPhone);
                break;
            case SMS:
                QRCode.SMS mSMS;
                if(mObject==null) mSMS = new QRCode.SMS();
                else mSMS = (QRCode.SMS) mObject;

                switch (QRProperty)
                {
                    case SMS_MESSAGE:mSMS.setMessage(mCursor.getString(mCursor.getColumnIndex("STR_Value")));break;
                    case SMS_PHONE:mSMS.setPhone(mCursor.getString(mCursor.getColumnIndex("STR_Value")));break;
                }

                mQRCode.setObjectType(mSMS);
                break;
            case CONTACT_INFO:
                QRCode.Contact mContact;
                if(mObject==null) mContact = new QRCode.Contact();
                else mContact = (QRCode.Contact) mObject;

                switch (QRProperty)
                {
                    case CONTACT_NAME: mContact.setName(mCursor.getString(mCursor.getColumnIndex("STR_Value"))); break;
                    case CONTACT_NAME_NAME: mContact.setName_Name(mCursor.getString(mCursor.getColumnIndex("STR_Value"))); break;
                    case CONTACT_NAME_SURNAME: mContact.setSurname(mCursor.getString(mCursor.getColumnIndex("STR_Value"))); break;
                    case CONTACT_NAME_PATRONYMIC: mContact.setName_Patronymic(mCursor.getString(mCursor.getColumnIndex("STR_Value"))); break;
                    case CONTACT_PHONE: mContact.setPhone(mCursor.getString(mCursor.getColumnIndex("STR_Value"))); break;
                    case CONTACT_EMAIL: mContact.setEmail(mCursor.getString(mCursor.getColumnIndex("STR_Value"))); break;
                    case CONTACT_URL: mContact.setUrl(mCursor.getString(mCursor.getColumnIndex("STR_Value"))); break;
                    case CONTACT_ADDRESS: mContact.setAddress(mCursor.getString(mCursor.getColumnIndex("STR_Value"))); break;
                    // The birthday is read as a long from INT_Value, the column CONTACT_BDAY is
                    // written to.
                    case CONTACT_BDAY: mContact.setBDay(mCursor.getLong(mCursor.getColumnIndex("INT_Value")));break;
                    case CONTACT_COMMENT: mContact.setComment(mCursor.getString(mCursor.getColumnIndex("STR_Value"))); break;
                }

                mQRCode.setObjectType(mContact);
                break;
            case WIFI:
                QRCode.WIFI mWIFI;
                if(mObject==null) mWIFI = new QRCode.WIFI();
                else mWIFI = (QRCode.WIFI) mObject;

                switch (QRProperty)
                {
                    case WIFI_SSID: mWIFI.setSSID(mCursor.getString(mCursor.getColumnIndex("STR_Value")));break;
                    case WIFI_PASSWORD: mWIFI.setPassword(mCursor.getString(mCursor.getColumnIndex("STR_Value")));break;
                    // The encryption type is an int in INT_Value, while SSID and password come
                    // from STR_Value.
                    case WIFI_ENCTYPE: mWIFI.setEncType(mCursor.getInt(mCursor.getColumnIndex("INT_Value"))); break;
                }

                mQRCode.setObjectType(mWIFI);
                break;
            case URL:
                QRCode.Url mUrl;
                if(mObject==null) mUrl = new QRCode.Url();
                else mUrl = (QRCode.Url) mObject;

                switch (QRProperty)
                {
                    case URL_URL: mUrl.setUrl(mCursor.getString(mCursor.getColumnIndex("STR_Value")));break;
                }

                mQRCode.setObjectType(mUrl); break;
            case CALENDAR_EVENT:
                QRCode.CalendarEvent mCalendarEvent;
                if(mObject==null) mCalendarEvent = new QRCode.CalendarEvent();
                else mCalendarEvent = (QRCode.CalendarEvent) mObject;

                switch (QRProperty)
                {
                    case CALENDAR_DESCRIPTION: mCalendarEvent.setDescription(mCursor.getString(mCursor.getColumnIndex("STR_Value"))); break;
                    case CALENDAR_LOCATION: mCalendarEvent.setLocation(mCursor.getString(mCursor.getColumnIndex("STR_Value"))); break;
                    case CALENDAR_NAME: mCalendarEvent.setName(mCursor.getString(mCursor.getColumnIndex("STR_Value"))); break;
                    case CALENDAR_ORGANIZER: mCalendarEvent.setOrganizer(mCursor.getString(mCursor.getColumnIndex("STR_Value"))); break;
                    case CALENDAR_STATE: mCalendarEvent.setState(mCursor.getString(mCursor.getColumnIndex("STR_Value"))); break;
                    // Both calendar times are read as longs from INT_Value.
                    case CALENDAR_TIMEEND: mCalendarEvent.setTimeEnd(mCursor.getLong(mCursor.getColumnIndex("INT_Value")));break;
                    case CALENDAR_TIMESTART: mCalendarEvent.setTimeStart(mCursor.getLong(mCursor.getColumnIndex("INT_Value")));break;
                }

                mQRCode.setObjectType(mCalendarEvent);

                break;
            case GEOPOINT:
                QRCode.GeoPoint mGeoPoint;
                if(mObject==null) mGeoPoint = new QRCode.GeoPoint();
                else mGeoPoint = (QRCode.GeoPoint) mObject;

                switch (QRProperty)
                {
                    case GEOPOINT_COORDINATES: mGeoPoint.setCoordinates(mCursor.getString(mCursor.getColumnIndex("STR_Value"))); break;
                    // Latitude and longitude come from the REAL column DOUBLE_Value, and
                    // coordinates come from STR_Value.
                    case GEOPOINT_LATITUDE: mGeoPoint.setLatitude(mCursor.getDouble(mCursor.getColumnIndex("DOUBLE_Value"))); break;
                    case GEOPOINT_LONGITUDE: mGeoPoint.setLongitude(mCursor.getDouble(mCursor.getColumnIndex("DOUBLE_Value"))); break;
                }

                mQRCode.setObjectType(mGeoPoint);
                break;
        }

        // The same QRCode that was passed in, now holding the updated payload.
        return mQRCode;
    }

    /**
     * Splits a QR code's payload into property rows, one per field, each holding IDBARCODE, the
     * TypeProperty enum name and a value in STR_Value, INT_Value or DOUBLE_Value. Returns null for
     * a null barcode, a missing ID, a non-QR barcode or a payload of the wrong class. Returns an
     * empty list when the QR code, its type or its payload is missing, or when the type has no
     * case below. Example: a WIFI payload yields three rows (SSID, password, encryption type),
     * each with the barcode's ID.
     */
    private ArrayList<ContentValues> getPropertiesFromBarCode(BarCode _BarCode){
        ArrayList<ContentValues> properties = new ArrayList<>();
        // Null results from these checks skip the insert loops in insertBarCode and updateBarCode,
        // just as an empty list does.
        if(_BarCode==null) return null;
        if(_BarCode.getID()==null) return null;
        if(_BarCode.getType()!= BarCode.TypeBarCode.QR_CODE) return null;
        if(_BarCode.getQRCode() == null || _BarCode.getQRCode().getType()==null) return properties;
        Object mObject = null;
        switch (_BarCode.getQRCode().getType())
        {
            case EMAIL:
                // The cast throws ClassCastException when the payload is some other class. That is
                // caught and returns null, so the caller writes no property rows.
                try{
                    mObject = (QRCode.Email) _BarCode.getQRCode().getObjectType();
                }
                catch (Exception Err){return null;}

                // A QR code with a type but no payload object gets no property rows.
                if(mObject==null) break;

                ContentValues CVEmailRecepient = new ContentValues();
                CVEmailRecepient.put("IDBARCODE",_BarCode.getID());
                CVEmailRecepient.put("TypeProperty",QRCode.QRProperty.EMAIL_RECEPIENT.name());
                ContentValues CVEmailSubject = new ContentValues();
                CVEmailSubject.put("IDBARCODE",_BarCode.getID());
                CVEmailSubject.put("TypeProperty",QRCode.QRProperty.EMAIL_SUBJECT.name());
                ContentValues CVEMAILBody = new ContentValues();
                CVEMAILBody.put("IDBARCODE",_BarCode.getID());
                CVEMAILBody.put("TypeProperty",QRCode.QRProperty.EMAIL_BODY.name());

                // A null getter still produces a row, and ContentValues stores the null as SQL
                // NULL in STR_Value.
                CVEmailRecepient.put("STR_Value",((QRCode.Email) mObject).getRecepient());
                CVEmailSubject.put("STR_Value",((QRCode.Email) mObject).getSubject());
                CVEMAILBody.put("STR_Value",((QRCode.Email) mObject).getBody());

                properties.add(CVEmailRecepient);
                properties.add(CVEmailSubject);
                properties.add(CVEMAILBody);
                break;
            case PHONE:
                try{
                    mObject = (QRCode.Phone) _BarCode.getQRCode().getObjectType();
                }
                catch (Exception Err){return null;}

                if(mObject==null) break;

                ContentValues CVPhonePhone = new ContentValues();
                CVPhonePhone.put("IDBARCODE",_BarCode.getID());
                CVPhonePhone.put("TypeProperty",QRCode.QRProperty.PHONE_NUMBER.name());
                CVPhonePhone.put("STR_Value",((QRCode.Phone) mObject).getNumber());

                properties.add(CVPhonePhone);
                break;
            case SMS:
                try{
                    mObject = (QRCode.SMS) _BarCode.getQRCode().getObjectType();
                }
                catch (Exception Err){return null;}

                if(mObject==null) break;
                ContentValues CVSMSPhone = new ContentValues();
                CVSMSPhone.put("IDBARCODE",_BarCode.getID());
                CVSMSPhone.put("TypeProperty",QRCode.QRProperty.SMS_PHONE.name());
                ContentValues CVSMSMessage = new ContentValues();
                CVSMSMessage.put("IDBARCODE",_BarCode.getID());
                CVSMSMessage.put("TypeProperty",QRCode.QRProperty.SMS_MESSAGE.name());

                CVSMSPhone.put("STR_Value",((QRCode.SMS) mObject).getPhone());
                CVSMSMessage.put("STR_Value",((QRCode.SMS) mObject).getMessage());

                properties.add(CVSMSPhone);
                properties.add(CVSMSMessage);
                break;
            case URL:
                try{
                    mObject = (QRCode.Url) _BarCode.getQRCode().getObjectType();
                }
                catch (Exception Err){return null;}

                if(mObject==null) break;
                ContentValues CVURLURL = new ContentValues();
                CVURLURL.put("IDBARCODE",_BarCode.getID());
                CVURLURL.put("TypeProperty",QRCode.QRProperty.URL_URL.name());

                CVURLURL.put("STR_Value",((QRCode.Url) mObject).getUrl());

                properties.add(CVURLURL);
                break;
            case WIFI:
                try{
                    mObject = (QRCode.WIFI) _BarCode.getQRCode().getObjectType();
                }
                catch (Exception Err){return null;}

                if(mObject==null) break;
                ContentValues CVWIFISSID = new ContentValues();
                CVWIFISSID.put("IDBARCODE",_BarCode.getID());
                CVWIFISSID.put("TypeProperty",QRCode.QRProperty.WIFI_SSID.name());
                ContentValues CVWIFIPassword = new ContentValues();
                CVWIFIPassword.put("IDBARCODE",_BarCode.getID());
                CVWIFIPassword.put("TypeProperty",QRCode.QRProperty.WIFI_PASSWORD.name());
                ContentValues CVWIFIEncType = new ContentValues();
                CVWIFIEncType.put("IDBARCODE",_BarCode.getID());
                CVWIFIEncType.put("TypeProperty",QRCode.QRProperty.WIFI_ENCTYPE.name());

                CVWIFISSID.put("STR_Value",((QRCode.WIFI) mObject).getSSID());
                CVWIFIPassword.put("STR_Value",((QRCode.WIFI) mObject).getPassword());
                CVWIFIEncType.put("INT_Value",((QRCode.WIFI) mObject).getEncType());

                properties.add(CVWIFISSID);
                properties.add(CVWIFIPassword);
                properties.add(CVWIFIEncType);
                break;
            case CONTACT_INFO:
                try{
                    mObject = (QRCode.Contact) _BarCode.getQRCode().getObjectType();
                }
                catch (Exception Err){return null;}

                if(mObject==null) break;
                // A contact always writes ten rows, one per field, including fields that are null.
                ContentValues CVContactName = new ContentValues();
                CVContactName.put("IDBARCODE",_BarCode.getID());
                CVContactName.put("TypeProperty",QRCode.QRProperty.CONTACT_NAME.name());
                ContentValues CVContactNameSurname = new ContentValues();
                CVContactNameSurname.put("IDBARCODE",_BarCode.getID());
                CVContactNameSurname.put("TypeProperty",QRCode.QRProperty.CONTACT_NAME_SURNAME.name());
                ContentValues CVContactNameName = new ContentValues();
                CVContactNameName.put("IDBARCODE",_BarCode.getID());
                CVContactNameName.put("TypeProperty",QRCode.QRProperty.CONTACT_NAME_NAME.name());
                ContentValues CVContactNamePatronymic = new ContentValues();
                CVContactNamePatronymic.put("IDBARCODE",_BarCode.getID());
                CVContactNamePatronymic.put("TypeProperty",QRCode.QRProperty.CONTACT_NAME_PATRONYMIC.name());
                ContentValues CVContactPhone = new ContentValues();
                CVContactPhone.put("IDBARCODE",_BarCode.getID());
                CVContactPhone.put("TypeProperty",QRCode.QRProperty.CONTACT_PHONE.name());
                ContentValues CVContactEMAIL= new ContentValues();
                CVContactEMAIL.put("IDBARCODE",_BarCode.getID());
                CVContactEMAIL.put("TypeProperty",QRCode.QRProperty.CONTACT_EMAIL.name());
                ContentValues CVContactURL= new ContentValues();
                CVContactURL.put("IDBARCODE",_BarCode.getID());
                CVContactURL.put("TypeProperty",QRCode.QRProperty.CONTACT_URL.name());
                ContentValues CVContactAddress = new ContentValues();
                CVContactAddress.put("IDBARCODE",_BarCode.getID());
                CVContactAddress.put("TypeProperty",QRCode.QRProperty.CONTACT_ADDRESS.name());
                ContentValues CVContactBDay= new ContentValues();
                CVContactBDay.put("IDBARCODE",_BarCode.getID());
                CVContactBDay.put("TypeProperty",QRCode.QRProperty.CONTACT_BDAY.name());
                ContentValues CVContactComment = new ContentValues();
                CVContactComment.put("IDBARCODE",_BarCode.getID());
                CVContactComment.put("TypeProperty",QRCode.QRProperty.CONTACT_COMMENT.name());

                CVContactName.put("STR_Value",((QRCode.Contact) mObject).getName());
                CVContactNameSurname.put("STR_Value",((QRCode.Contact) mObject).getSurname());
                CVContactNameName.put("STR_Value",((QRCode.Contact) mObject).getName_Name());
                CVContactNamePatronymic.put("STR_Value",((QRCode.Contact) mObject).getName_Patronymic());
                CVContactPhone.put("STR_Value",((QRCode.Contact) mObject).getPhone());
                CVContactEMAIL.put("STR_Value",((QRCode.Contact) mObject).getEmail());
                CVContactURL.put("STR_Value",((QRCode.Contact) mObject).getUrl());
                CVContactAddress.put("STR_Value",((QRCode.Contact) mObject).getAddress());
                CVContactBDay.put("INT_Value",((QRCode.Contact) mObject).getBDay());
                CVContactComment.put("STR_Value",((QRCode.Contact) mObject).getComment());

                // The order here differs from the order the rows were built in.
                // getPropertiesFromCursor matches rows by TypeProperty, so row order does not
                // affect reading.
                properties.add(CVContactName);
                properties.add(CVContactNameSurname);
                properties.add(CVContactNameName);
                properties.add(CVContactNamePatronymic);
                properties.add(CVContactAddress);
                properties.add(CVContactComment);
                properties.add(CVContactEMAIL);
                properties.add(CVContactPhone);
                properties.add(CVContactURL);
                properties.add(CVContactBDay);
                break;
            case CALENDAR_EVENT:
                try{
                    mObject = (QRCode.CalendarEvent) _BarCode.getQRCode().getObjectType();
                }
                catch (Exception Err){return null;}

                if(mObject==null) break;
                ContentValues CVCalendarEventName = new ContentValues();
                CVCalendarEventName.put("IDBARCODE",_BarCode.getID());
                CVCalendarEventName.put("TypeProperty",QRCode.QRProperty.CALENDAR_NAME.name());
                ContentValues CVCalendarDescription = new ContentValues();
                CVCalendarDescription.put("IDBARCODE",_BarCode.getID());
                CVCalendarDescription.put("TypeProperty",QRCode.QRProperty.CALENDAR_DESCRIPTION.name());
                ContentValues CVCalendarLocation = new ContentValues();
                CVCalendarLocation.put("IDBARCODE",_BarCode.getID());
                CVCalendarLocation.put("TypeProperty",QRCode.QRProperty.CALENDAR_LOCATION.name());
                ContentValues CVCalendarOrganizer = new ContentValues();
                CVCalendarOrganizer.put("IDBARCODE",_BarCode.getID());
                CVCalendarOrganizer.put("TypeProperty",QRCode.QRProperty.CALENDAR_ORGANIZER.name());
                ContentValues CVCalendarState = new ContentValues();
                CVCalendarState.put("IDBARCODE",_BarCode.getID());
                CVCalendarState.put("TypeProperty",QRCode.QRProperty.CALENDAR_STATE.name());
                ContentValues CVCalendarTimeStart = new ContentValues();
                CVCalendarTimeStart.put("IDBARCODE",_BarCode.getID());
                CVCalendarTimeStart.put("TypeProperty",QRCode.QRProperty.CALENDAR_TIMESTART.name());
                ContentValues CVCalendarTimeEnd = new ContentValues();
                CVCalendarTimeEnd.put("IDBARCODE",_BarCode.getID());
                CVCalendarTimeEnd.put("TypeProperty",QRCode.QRProperty.CALENDAR_TIMEEND.name());

                CVCalendarEventName.put("STR_Value",((QRCode.CalendarEvent) mObject).getName());
                CVCalendarDescription.put("STR_Value",((QRCode.CalendarEvent) mObject).getDescription());
                CVCalendarLocation.put("STR_Value",((QRCode.CalendarEvent) mObject).getLocation());
                CVCalendarOrganizer.put("STR_Value",((QRCode.CalendarEvent) mObject).getOrganizer());
                CVCalendarState.put("STR_Value",((QRCode.CalendarEvent) mObject).getState());
                // Calendar times are written to INT_Value, and getPropertiesFromCursor reads them
                // back with getLong.
                CVCalendarTimeStart.put("INT_Value",((QRCode.CalendarEvent) mObject).getTimeStart());
                CVCalendarTimeEnd.put("INT_Value",((QRCode.CalendarEvent) mObject).getTimeEnd());

                properties.add(CVCalendarEventName);
                properties.add(CVCalendarDescription);
                properties.add(CVCalendarLocation);
                properties.add(CVCalendarOrganizer);
                properties.add(CVCalendarState);
                properties.add(CVCalendarTimeStart);
                properties.add(CVCalendarTimeEnd);
                break;
            case GEOPOINT:
                try{
                    mObject = (QRCode.GeoPoint) _BarCode.getQRCode().getObjectType();
                }
                catch (Exception Err){return null;}

                if(mObject==null) break;
                ContentValues CVGeoPointLatitude = new ContentValues();
                CVGeoPointLatitude.put("IDBARCODE",_BarCode.getID());
                CVGeoPointLatitude.put("TypeProperty",QRCode.QRProperty.GEOPOINT_LATITUDE.name());
                ContentValues CVGeoPointLongitude = new ContentValues();
                CVGeoPointLongitude.put("IDBARCODE",_BarCode.getID());
                CVGeoPointLongitude.put("TypeProperty",QRCode.QRProperty.GEOPOINT_LONGITUDE.name());
                ContentValues CVGeoPointCoordinates = new ContentValues();
                CVGeoPointCoordinates.put("IDBARCODE",_BarCode.getID());
                CVGeoPointCoordinates.put("TypeProperty",QRCode.QRProperty.GEOPOINT_COORDINATES.name());

                // Latitude and longitude are written to DOUBLE_Value, and getPropertiesFromCursor
                // reads them with getDouble.
                CVGeoPointLatitude.put("DOUBLE_Value",((QRCode.GeoPoint) mObject).getLatitude());
                CVGeoPointLongitude.put("DOUBLE_Value",((QRCode.GeoPoint) mObject).getLongitude());
                CVGeoPointCoordinates.put("STR_Value",((QRCode.GeoPoint) mObject).getCoordinates());

                properties.add(CVGeoPointLatitude);
                properties.add(CVGeoPointLongitude);
                properties.add(CVGeoPointCoordinates);
                break;
        }

        // An empty list means nothing is written for this payload, and in updateBarCode the old
        // rows stay deleted.
        return properties;
    }

    /**
     * Returns the highest stored ID, which insertBarCode uses to assign new IDs, or null when the
     * connection or the query fails. Example: IDs 3, 5 and 9 give 9, so the next inserted barcode
     * without an ID gets 10.
     */
    public Integer getMaxIDBarCode(){
        if(!this.connect()) return null;

        // MAX(ID) with no GROUP BY returns exactly one row, whose value is NULL on an empty table;
        // the alias lets the column be found by name.
        Cursor mCursor = this.getDB().getDB().query(
                TABLE_BARCODES,
                new String[]{"MAX(ID) AS MAXID"},
                null,
                null,
                null,null,null);

        Integer MaxID = null;

        if(mCursor!=null){
            // If no row comes back, 1 is used, so insertBarCode would then assign ID 2.
            if(!mCursor.moveToFirst()) MaxID=1;
            else MaxID = mCursor.getInt(mCursor.getColumnIndex("MAXID"));
            mCursor.close();
        }

        return MaxID;
    }
}
