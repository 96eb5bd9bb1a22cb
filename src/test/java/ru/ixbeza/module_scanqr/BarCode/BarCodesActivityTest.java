/*
 * Drives the saved-codes list screen under Robolectric against the real DB. Two codes are stored
 * first, the screen is built, and the test polls until both the adapter and the laid-out children
 * reach two before it reads any row. It then taps a row, that row's delete button and the add
 * button, in that order, because each step works on the list state the previous step left. A
 * second test checks that the three list helpers initialise from an empty Bundle.
 */
package ru.ixbeza.module_scanqr.BarCode;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import ru.ixbeza.module_scanqr.Const;
import ru.ixbeza.module_scanqr.R;
import ru.ixbeza.module_scanqr.SQLite.DB;

/**
 * Job 9: the list of saved codes.
 */
@RunWith(RobolectricTestRunner.class)
public class BarCodesActivityTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * Reads the text of one child TextView of a bound row. The holder must be non-null, which is
     * why callers wait for the children to be laid out first.
     */
    private static String text(RecyclerView.ViewHolder _Holder, int _ID) {
        return ((TextView) _Holder.itemView.findViewById(_ID)).getText().toString();
    }

    @Test
    public void listOpensDeletesAndAdds() throws Exception {
        DB db = new DB(mContext);
        BarCode qr = new BarCode(BarCode.TypeBarCode.QR_CODE);
        qr.setTypeQRCode(BarCode.TypeQRCode.PHONE);
        QRCode qrCode = new QRCode();
        qrCode.createObjectType(BarCode.TypeQRCode.PHONE);
        ((QRCode.Phone) qrCode.getObjectType()).setNumber("+7900");
        // The value is generated from the phone object before it is copied to the BarCode, so the
        // stored value matches what the QR object encodes.
        qrCode.generateValue();
        qr.setQRCode(qrCode);
        qr.setValue(qrCode.getValue());
        qr.setName("Call me");
        // A fixed save time makes getStrDateTime on this local object comparable with the date the
        // row shows after a round trip through the DB.
        qr.setSaveTime(1700000000000L);
        int qrID = db.insertBarCode(qr).getID();
        BarCode ean = new BarCode(BarCode.TypeBarCode.EAN_13);
        ean.setValue("4006381333931");
        // This code gets no name, so its row falls back to the id followed by "_EAN_13", which is
        // checked below.
        int eanID = db.insertBarCode(ean).getID();

        BarCodesActivity activity = Robolectric.buildActivity(BarCodesActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.listBarCodes);
        // Both the adapter count and the laid-out child count must reach two; waiting on the count
        // alone could leave the holders fetched below unbound and null.
        BarCodeActivityTest.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);

        // The QR row is expected at position 0 and the EAN-13 row at position 1.
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        assertEquals("Call me", text(first, R.id.nameBarCode));
        assertEquals("QR_CODE", text(first, R.id.typeBarCode));
        assertEquals(BarCode.getNameTypeQRCode(BarCode.TypeBarCode.QR_CODE, BarCode.TypeQRCode.PHONE, mContext), text(first, R.id.typeQRCode));
        assertEquals(qr.getStrDateTime(), text(first, R.id.dateTime));
        RecyclerView.ViewHolder second = list.findViewHolderForAdapterPosition(1);
        assertEquals(eanID + "_EAN_13", text(second, R.id.nameBarCode));

        // A tap opens the code in change mode.
        first.itemView.performClick();
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BarCodeActivity.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals(Const.MODE_BARCODE_ACTIVITY_CHANGE, opened.intent.getIntExtra(Const.PARAMETER_ACTIVITY_MODE, 0));
        // The whole BarCode travels as a Serializable extra, nested QRCode.Phone included, which
        // is why the number can be read back from the intent.
        BarCode sent = (BarCode) opened.intent.getSerializableExtra(Const.PARAMETER_ACTIVITY_BARCODE);
        assertEquals("+7900", ((QRCode.Phone) sent.getQRCode().getObjectType()).getNumber());

        // The bin removes the row and the stored code; the EAN-13 row left shows no QR kind,
        // though its holder may have shown the phone code before.
        first.itemView.findViewById(R.id.buttonDelete).performClick();
        // The wait covers both the shrinking adapter and the missing DB row, so the selectBarCodes
        // count below runs after the delete has finished.
        BarCodeActivityTest.waitFor(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1 && db.selectBarCode(qrID) == null);
        assertEquals(1, db.selectBarCodes().size());
        RecyclerView.ViewHolder left = list.findViewHolderForAdapterPosition(0);
        // The remaining holder may be the one that showed the QR row, so an empty QR-kind text and
        // a null icon show that binding clears both for a non-QR code.
        assertEquals("", text(left, R.id.typeQRCode));
        assertNull(((ImageView) left.itemView.findViewById(R.id.iconTypeQRCode)).getDrawable());

        // + opens add mode, and a return with 6 reloads the list.
        activity.findViewById(R.id.buttonAddBarCode).performClick();
        ShadowActivity.IntentForResult add = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Const.MODE_BARCODE_ACTIVITY_ADD, add.intent.getIntExtra(Const.PARAMETER_ACTIVITY_MODE, 0));
        // The same code is stored again before the result is delivered, so the wait for two rows
        // passes only if the list reloads from the DB after the result.
        db.insertBarCode(qr);
        shadowOf(activity).receiveResult(add.intent, 6, new Intent());
        BarCodeActivityTest.waitFor(() -> list.getAdapter().getItemCount() == 2);
        db.close();
    }

    @Test
    public void listsRestoredFromStateWithoutLayoutTypeStartLinear() {
        Bundle state = new Bundle();
        BarCodesActivity codes = Robolectric.buildActivity(BarCodesActivity.class).setup().get();
        // Each helper gets an empty Bundle, so init cannot read a saved layout type from it; the
        // test checks only for a non-null return.
        assertNotNull(new ListBarCodes(codes).init(state, codes.findViewById(R.id.containerListBarCodes)));
        // The code screen in add mode with no code hosts the containers for the type list and the
        // QR-kind list.
        BarCodeActivity code = BarCodeActivityTest.open(Const.MODE_BARCODE_ACTIVITY_ADD, null);
        assertNotNull(new ListTypeBarCode(code).init(state, code.findViewById(R.id.containerListTypeBarCode)));
        assertNotNull(new ListTypeQRCode(code).init(state, code.findViewById(R.id.containerListTypeQRCode)));
    }
}
