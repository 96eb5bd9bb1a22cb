/*
 * Wraps an Android SQLite helper around one writable database, which connectDB opens only when a
 * context exists and storage permission is granted, caching the handle in mDB. Each open or reopen
 * makes sure the library's user table exists, then any tables supplied through Callback.
 * updateIDUser replaces the single user row, and getIDUser and getControlLine read it back. All
 * three call connectDB first and return fixed fallback values when it fails or the table is empty.
 */
package ru.ixbeza.lib.SQLite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ru.ixbeza.lib.Lib;
import ru.ixbeza.lib.Permissions.Permissions;

public class DBSQLite extends SQLiteOpenHelper {

    private Context                         mContext;
    private static String                   TABLE_USER = "user";
    private Callback                        mCallback;
    /**
     * Null until the first successful open; closeDB closes it but keeps the reference, and
     * isConnected reads its isOpen state.
     */
    public  SQLiteDatabase                  mDB;           // объект работы с БД SQLite

    private Context getContext(){
        return mContext;
    }

    private Callback getCallback(){
        return mCallback;
    }

    public SQLiteDatabase getDB(){
        return mDB;
    }

    public DBSQLite(Context _Context, String _Name, int _Version, Callback _Callback)
    {
        super(_Context, _Name, null, _Version);
        this.mContext = _Context;
        this.mCallback = _Callback;
    }


    @Override
    public void onUpgrade(SQLiteDatabase _DB, int _OldVersion, int _NewVersion) {
        upgrateDB();
    }

    /**
     * The context and permission checks run first, so even an already open database yields false
     * without permission. An open mDB returns true at once. A null or closed one is opened, then
     * upgrateDB, createLibTables and the callback's createTables run, and the first failure
     * returns false. Table setup therefore reruns after every closeDB.
     */
    public boolean connectDB() {

        if (getContext() == null )
            return false;

        if (!Permissions.Storage.isGranted(getContext()))
            return false;

        if (mDB == null)
            try {
                mDB = getWritableDatabase();
            } catch (Exception ex) {
                return false;
            }
        else
        if (mDB.isOpen())
            return true;

        if (mDB == null)
            return false;

        // подключаемся
        try {
            mDB = getWritableDatabase();
        } catch (Exception ex) {
            return false;
        }

        if (mDB == null)
            return false;

        if (!upgrateDB())
            return false;

        if (!createLibTables())
            return false;

        // A null callback is skipped; a false answer fails the whole connect even though the
        // database stays open.
        if ((getCallback() != null) &&
                !getCallback().createTables())
            return false;

        return true;
    }

    private boolean createLibTables() {

        if (!tableExists(TABLE_USER)) {
            try {
                getDB().execSQL("CREATE TABLE " + TABLE_USER + "(id INTEGER PRIMARY KEY,id_user INTEGER ,controlline TEXT);");
            } catch (Exception e) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the connection state after the attempt, not connectDB's result, so a failing
     * callback createTables still gives true once the database is open.
     */
    public boolean checkConnect(){
        if (!isConnected()) {
            connectDB();
            if (isConnected())
                return true;
            else
                return false;
        } else
            return true;
    }

    public boolean upgrateDB() {
        if (getContext() == null)
            return false;

        return true;
    }

    /**
     * Called on every open or reopen by connectDB, so implementations must cope with tables that
     * already exist.
     */
    public interface Callback {
        public boolean createTables();
    }


    @Override
    public void onCreate(SQLiteDatabase db) { }

    /**
     * Exceptions are swallowed here, so callers get no signal of failure; because mDB keeps its
     * reference, a later connectDB reopens the database and reruns table setup.
     */
    public void closeDB() {
        try {
            if (mDB != null && mDB.isOpen())
                mDB.close();

            if (isConnected())
                close();
        } catch (Exception ex) { };
    }


    public boolean tableExists (String mTableName){
        if (getDB() == null)
            return false;

        String MASK          = "SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?";
        Cursor cursor        = getDB().rawQuery(MASK, new String[]{"table", mTableName});
        int    numberTables  = 0;

        if (!cursor.moveToFirst() /* Пусто в таблице! бвть не может*/) {
            cursor.close(); return false;
        }

        numberTables = cursor.getInt(0);

        cursor.close();

        // Table names are unique in sqlite_master, so the count is either 0 or 1.
        return  (numberTables == 1);
    }
    public void dropTable(String mTableName){
        if (getDB() == null)
            return;

        getDB().execSQL("DROP TABLE IF EXISTS " + mTableName);
    }
    public boolean isConnected() {
        if (getDB() == null)
            return false;
        // объект БД
        return getDB().isOpen();
    }
    /**
     * Returns 0 both when no connection can be made and when the table is empty, so a stored id of
     * 0 looks the same as those cases.
     */
    public int getIDUser() {
        if (!connectDB())
            return 0;
        // возвращаем ID user
        Cursor c =  mDB.query(TABLE_USER,
                new String[]{"id_user"},   // колонки
                null,  // строки
                null,  // аргументы строк
                null,  // группировка
                null,  // фильтр групп
                null); // порядок
        if (!c.moveToFirst()) {
            // release cursor
            c.close();
            return 0;
        }

        int result =  c.getInt(c.getColumnIndex("id_user"));

        // release cursor
        c.close();
        return result;
    }

    public String getControlLine() {
        if (!connectDB())
            return null;

        // возвращаем ControlLine
        Cursor c =  mDB.query(TABLE_USER,
                new String[]{"controlline"}, // колонки
                null,  // строки
                null,  // аргументы строк
                null,  // группировка
                null,  // фильтр групп
                null); // порядок

        if (!c.moveToFirst()) {
            String result = "-1" /* значение, которое не должно совпасть с контрольной строкой*/;
            // release cursor
            c.close();
            return result;
        }

        String result =  c.getString(c.getColumnIndex("controlline"));

        // release cursor
        c.close();

        return result;
    }

    /**
     * Deletes every row and inserts row id 1, so the table ends with one row; nothing happens when
     * connectDB fails. For id 5 the string "1060" (5 * 212) goes to Lib.encryptString. Ids above
     * 10,129,639 overflow int and wrap before the conversion.
     */
    public void updateIDUser(int mIDUser) {
        if (!connectDB())
            return;
        // объект для данных
        ContentValues cv = new ContentValues();
        // зачистка таблицы
        mDB.delete(TABLE_USER, null, null);
        // формируем controlline = зашифрованное idUser * 212
        String ControlLine = Lib.encryptString( Integer.toString( mIDUser * 212 ) );
        cv.put("id", 1); // id строки
        cv.put("id_user", mIDUser);
        cv.put("controlline", ControlLine);
        // вставляем запись
        mDB.insert(TABLE_USER, null, cv);
    }
}
