// Stand-in for ML Kit's com.google.mlkit.vision.barcode.BarcodeScanning (barcode-scanning): makes
// the barcode client. The served client decodes in a native Android library (libbarhopper) that
// cannot load here; this one decodes for real with ZXing core (MultiFormatReader, TRY_HARDER) and
// hands back the real Barcode (barcode-scanning-common) through a BarcodeSource, with the format as
// ML Kit numbers it and the typed values from ZXing's result parsers.
package com.google.mlkit.vision.barcode;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.barcode.common.internal.BarcodeSource;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.CalendarParsedResult;
import com.google.zxing.client.result.EmailAddressParsedResult;
import com.google.zxing.client.result.GeoParsedResult;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.client.result.SMSParsedResult;
import com.google.zxing.client.result.TelParsedResult;
import com.google.zxing.client.result.URIParsedResult;
import com.google.zxing.client.result.WifiParsedResult;
import com.google.zxing.common.HybridBinarizer;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class BarcodeScanning {

    /** Detection runs off the main thread, as on a device; results reach listeners on the main thread. */
    private static final Executor DETECTOR = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "barcode-detector");
        thread.setDaemon(true);
        return thread;
    });

    private BarcodeScanning() {
    }

    /** A client for all formats. */
    public static BarcodeScanner getClient() {
        return new BarcodeScanner() {
            private volatile boolean mClosed = false;

            @Override
            public Task<List<Barcode>> process(InputImage _Image) {
                if (mClosed) return Tasks.forException(new IllegalStateException("This detector is already closed!"));
                return Tasks.call(DETECTOR, () -> decode(_Image));
            }

            @Override
            public void close() {
                mClosed = true;
            }
        };
    }

    private static List<Barcode> decode(InputImage _Image) {
        Bitmap bitmap = _Image.getBitmapInternal();
        if (_Image.getRotationDegrees() != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(_Image.getRotationDegrees());
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
        }
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            Result result = new MultiFormatReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints);
            List<Barcode> barcodes = new ArrayList<>();
            barcodes.add(new Barcode(new ZXingSource(result)));
            return barcodes;
        } catch (ReaderException e) {
            return Collections.emptyList();
        }
    }

    /** One ZXing result seen as ML Kit's barcode. */
    private static final class ZXingSource implements BarcodeSource {

        private final Result mResult;
        private final ParsedResult mParsed;

        ZXingSource(Result _Result) {
            mResult = _Result;
            mParsed = ResultParser.parseResult(_Result);
        }

        @Override
        public int getFormat() {
            switch (mResult.getBarcodeFormat()) {
                case CODE_128: return Barcode.FORMAT_CODE_128;
                case CODE_39: return Barcode.FORMAT_CODE_39;
                case CODE_93: return Barcode.FORMAT_CODE_93;
                case CODABAR: return Barcode.FORMAT_CODABAR;
                case DATA_MATRIX: return Barcode.FORMAT_DATA_MATRIX;
                case EAN_13: return Barcode.FORMAT_EAN_13;
                case EAN_8: return Barcode.FORMAT_EAN_8;
                case ITF: return Barcode.FORMAT_ITF;
                case QR_CODE: return Barcode.FORMAT_QR_CODE;
                case UPC_A: return Barcode.FORMAT_UPC_A;
                case UPC_E: return Barcode.FORMAT_UPC_E;
                case PDF_417: return Barcode.FORMAT_PDF417;
                case AZTEC: return Barcode.FORMAT_AZTEC;
                default: return Barcode.FORMAT_UNKNOWN;
            }
        }

        @Override
        public int getValueType() {
            switch (mParsed.getType()) {
                case URI: return Barcode.TYPE_URL;
                case WIFI: return Barcode.TYPE_WIFI;
                case ADDRESSBOOK: return Barcode.TYPE_CONTACT_INFO;
                case EMAIL_ADDRESS: return Barcode.TYPE_EMAIL;
                case SMS: return Barcode.TYPE_SMS;
                case TEL: return Barcode.TYPE_PHONE;
                case GEO: return Barcode.TYPE_GEO;
                case CALENDAR: return Barcode.TYPE_CALENDAR_EVENT;
                case PRODUCT: return Barcode.TYPE_PRODUCT;
                case ISBN: return Barcode.TYPE_ISBN;
                default: return Barcode.TYPE_TEXT;
            }
        }

        @Override
        public Rect getBoundingBox() {
            Point[] points = getCornerPoints();
            if (points.length == 0) return null;
            Rect rect = new Rect(points[0].x, points[0].y, points[0].x, points[0].y);
            for (Point point : points) rect.union(point.x, point.y);
            return rect;
        }

        @Override
        public Point[] getCornerPoints() {
            // These are ZXing's result points, for a QR code the finder-pattern centres, not the
            // four corners ML Kit reports, so the bounding box built from them can be smaller than
            // the code.
            ResultPoint[] found = mResult.getResultPoints();
            if (found == null) return new Point[0];
            Point[] points = new Point[found.length];
            for (int i = 0; i < found.length; i++)
                points[i] = new Point(Math.round(found[i].getX()), Math.round(found[i].getY()));
            return points;
        }

        @Override
        public String getRawValue() {
            return mResult.getText();
        }

        @Override
        public String getDisplayValue() {
            return mParsed.getDisplayResult();
        }

        @Override
        public byte[] getRawBytes() {
            // Unlike ML Kit, which gives the bytes as encoded in the barcode, the raw bytes here
            // are the decoded text re-encoded as UTF-8, so binary payloads do not come back byte
            // for byte.
            return mResult.getText().getBytes(StandardCharsets.UTF_8);
        }

        @Override
        public Barcode.UrlBookmark getUrl() {
            if (!(mParsed instanceof URIParsedResult)) return null;
            URIParsedResult uri = (URIParsedResult) mParsed;
            return new Barcode.UrlBookmark(uri.getTitle(), uri.getURI());
        }

        @Override
        public Barcode.WiFi getWifi() {
            if (!(mParsed instanceof WifiParsedResult)) return null;
            WifiParsedResult wifi = (WifiParsedResult) mParsed;
            String enc = wifi.getNetworkEncryption() == null ? "" : wifi.getNetworkEncryption().toUpperCase();
            int type = enc.startsWith("WEP") ? Barcode.WiFi.TYPE_WEP
                     : enc.startsWith("WPA") ? Barcode.WiFi.TYPE_WPA : Barcode.WiFi.TYPE_OPEN;
            return new Barcode.WiFi(wifi.getSsid(), wifi.getPassword(), type);
        }

        /**
         * ZXing keeps only the formatted name ("First Middle Last"), so its words give first,
         * middle and last. Phones, e-mails and addresses carry no type (TYPE_UNKNOWN).
         */
        @Override
        public Barcode.ContactInfo getContactInfo() {
            if (!(mParsed instanceof AddressBookParsedResult)) return null;
            AddressBookParsedResult card = (AddressBookParsedResult) mParsed;

            Barcode.PersonName name = null;
            if (card.getNames() != null && card.getNames().length > 0) {
                String formatted = card.getNames()[0];
                String[] words = formatted.trim().split("\\s+");
                String middle = words.length > 2 ? String.join(" ", Arrays.copyOfRange(words, 1, words.length - 1)) : null;
                name = new Barcode.PersonName(formatted, card.getPronunciation(), null, words[0], middle,
                        words.length > 1 ? words[words.length - 1] : null, null);
            }
            List<Barcode.Phone> phones = new ArrayList<>();
            if (card.getPhoneNumbers() != null)
                for (String number : card.getPhoneNumbers()) phones.add(new Barcode.Phone(number, Barcode.Phone.TYPE_UNKNOWN));
            List<Barcode.Email> emails = new ArrayList<>();
            if (card.getEmails() != null)
                for (String address : card.getEmails()) emails.add(new Barcode.Email(Barcode.Email.TYPE_UNKNOWN, address, null, null));
            List<String> urls = new ArrayList<>();
            if (card.getURLs() != null) Collections.addAll(urls, card.getURLs());
            List<Barcode.Address> addresses = new ArrayList<>();
            if (card.getAddresses() != null)
                for (String address : card.getAddresses()) addresses.add(new Barcode.Address(Barcode.Address.TYPE_UNKNOWN, new String[]{address}));
            return new Barcode.ContactInfo(name, card.getOrg(), card.getTitle(), phones, emails, urls, addresses);
        }

        @Override
        public Barcode.Email getEmail() {
            if (!(mParsed instanceof EmailAddressParsedResult)) return null;
            EmailAddressParsedResult email = (EmailAddressParsedResult) mParsed;
            String to = (email.getTos() != null && email.getTos().length > 0) ? email.getTos()[0] : null;
            return new Barcode.Email(Barcode.Email.TYPE_UNKNOWN, to, email.getSubject(), email.getBody());
        }

        @Override
        public Barcode.Sms getSms() {
            if (!(mParsed instanceof SMSParsedResult)) return null;
            SMSParsedResult sms = (SMSParsedResult) mParsed;
            String number = (sms.getNumbers() != null && sms.getNumbers().length > 0) ? sms.getNumbers()[0] : null;
            return new Barcode.Sms(sms.getBody(), number);
        }

        @Override
        public Barcode.Phone getPhone() {
            if (!(mParsed instanceof TelParsedResult)) return null;
            return new Barcode.Phone(((TelParsedResult) mParsed).getNumber(), Barcode.Phone.TYPE_UNKNOWN);
        }

        @Override
        public Barcode.GeoPoint getGeoPoint() {
            if (!(mParsed instanceof GeoParsedResult)) return null;
            GeoParsedResult geo = (GeoParsedResult) mParsed;
            return new Barcode.GeoPoint(geo.getLatitude(), geo.getLongitude());
        }

        @Override
        public Barcode.CalendarEvent getCalendarEvent() {
            if (!(mParsed instanceof CalendarParsedResult)) return null;
            CalendarParsedResult event = (CalendarParsedResult) mParsed;
            return new Barcode.CalendarEvent(event.getSummary(), event.getDescription(), event.getLocation(),
                    event.getOrganizer(), null,
                    toDateTime(event.getStart(), event.isStartAllDay()), toDateTime(event.getEnd(), event.isEndAllDay()));
        }

        @Override
        public Barcode.DriverLicense getDriverLicense() {
            // Always null here, and getValueType never yields TYPE_DRIVER_LICENSE, whereas ML Kit
            // parses driver licenses from PDF417 codes.
            return null;
        }

        /** Local date and time fields, month 1-12 as in ML Kit; all-day dates have no time. */
        private static Barcode.CalendarDateTime toDateTime(Date _Date, boolean _AllDay) {
            if (_Date == null) return null;
            Calendar c = Calendar.getInstance();
            c.setTime(_Date);
            int hours = _AllDay ? 0 : c.get(Calendar.HOUR_OF_DAY);
            int minutes = _AllDay ? 0 : c.get(Calendar.MINUTE);
            int seconds = _AllDay ? 0 : c.get(Calendar.SECOND);
            String raw = String.format(Locale.ROOT, "%04d%02d%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH))
                    + (_AllDay ? "" : String.format(Locale.ROOT, "T%02d%02d%02d", hours, minutes, seconds));
            return new Barcode.CalendarDateTime(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                    hours, minutes, seconds, false, raw);
        }
    }
}
