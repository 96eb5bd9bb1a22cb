/*
 * Checks the storage rules of DB against the real SQLite file: id allocation, replacement of
 * property rows on update, a single open-at-start flag, removal of properties on delete, and a
 * bitmap round trip. All steps run in one test and in sequence, because each step reuses the rows
 * that the earlier steps left (ids 3, 7 and 8).
 */
package ru.ixbeza.module_scanqr.SQLite;

import static org.junit.Assert.*;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.ixbeza.module_scanqr.BarCode.BarCode;
import ru.ixbeza.module_scanqr.BarCode.QRCode;

/**
 * Job 11: the storage rules the screens rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class DBTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * Builds an email QR code whose value is generated from the email object, so the stored code
     * has property rows to count.
     */
    private static BarCode email(String _Subject, boolean _OpenWhenAppStart) {
        BarCode barCode = new BarCode(BarCode.TypeBarCode.QR_CODE);
        barCode.setTypeQRCode(BarCode.TypeQRCode.EMAIL);
        QRCode qrCode = new QRCode();
        qrCode.createObjectType(BarCode.TypeQRCode.EMAIL);
        ((QRCode.Email) qrCode.getObjectType()).setRecepient("ivan@example.com");
        ((QRCode.Email) qrCode.getObjectType()).setSubject(_Subject);
        qrCode.generateValue();
        barCode.setQRCode(qrCode);
        barCode.setValue(qrCode.getValue());
        barCode.setOpenWhenAppStart(_OpenWhenAppStart);
        return barCode;
    }

    private long properties(int _ID) {
        // Opens the database file by name in read-only mode, beside the DB helper's own
        // connection, to count rows in the propertiesbarCode table directly.
        SQLiteDatabase sql = SQLiteDatabase.openDatabase(mContext.getDatabasePath("ru.ixbeza.qr").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        long count = DatabaseUtils.queryNumEntries(sql, "propertiesbarCode", "IDBARCODE = ?", new String[]{Integer.toString(_ID)});
        sql.close();
        return count;
    }

    @Test
    public void storageRules() {
        DB db = new DB(mContext);
        // New ids are MAX(ID) + 1.
        BarCode three = email("a", false);
        // Explicit ids 3 and 7 leave a gap, so a next id of 8 shows MAX(ID) + 1; the row count
        // plus one would give 3.
        three.setID(3);
        db.insertBarCode(three);
        BarCode seven = new BarCode(BarCode.TypeBarCode.CODE_128);
        seven.setID(7);
        seven.setValue("X");
        db.insertBarCode(seven);
        BarCode next = db.insertBarCode(email("b", true));
        assertEquals(Integer.valueOf(8), next.getID());
        // The test expects three property rows for the new email code.
        assertEquals(3, properties(8));

        // An update replaces the property rows.
        BarCode changed = db.selectBarCode(8);
        ((QRCode.Email) changed.getQRCode().getObjectType()).setSubject("c");
        // The count stays at three after the update: the old rows are replaced rather than added
        // to, or the count would be six.
        assertTrue(db.updateBarCode(changed));
        assertEquals(3, properties(8));
        assertEquals("c", ((QRCode.Email) db.selectBarCode(8).getQRCode().getObjectType()).getSubject());

        // At most one code keeps the open-at-start flag.
        assertEquals(Integer.valueOf(8), db.selectBarCodeOpenWhenAppStart().getID());
        BarCode open = db.selectBarCode(3);
        open.setOpenWhenAppStart(true);
        // Setting the flag on code 3 clears it on code 8 within the same update.
        db.updateBarCode(open);
        assertFalse(db.selectBarCode(8).isOpenWhenAppStart());
        BarCode opened = db.selectBarCodeOpenWhenAppStart();
        assertEquals(Integer.valueOf(3), opened.getID());
        assertEquals("a", ((QRCode.Email) opened.getQRCode().getObjectType()).getSubject());

        // A delete removes the code and its properties.
        assertTrue(db.deleteBarCode(8));
        assertNull(db.selectBarCode(8));
        // Counting the table directly shows that the delete leaves no property rows behind for id
        // 8.
        assertEquals(0, properties(8));
        assertEquals(2, db.selectBarCodes().size());

        // A stored image comes back.
        Bitmap bitmap = Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLACK);
        BarCode image = new BarCode(BarCode.TypeBarCode.CODE_128);
        image.setValue("Y");
        image.setBitmap(bitmap);
        int id = db.insertBarCode(image).getID();
        Bitmap stored = db.selectBarCode(id).getBitmap();
        assertEquals(64, stored.getWidth());
        assertEquals(32, stored.getHeight());
        db.close();
    }
}
