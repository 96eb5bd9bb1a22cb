/*
 * Main screen where the user picks one of three actions (scan with the camera, scan an image file,
 * or create a code) and starts the matching screen with the execute button. onCreate builds the
 * drawer, the three icon and radio pairs and the ad object. It then starts two background tasks:
 * one reads from the local DB a code to open at start and, if it finds one, opens it in change
 * mode; the other gets the user ID and, when it is positive, records a visit and uploads saved
 * error files. The checked radio button is the only record of the chosen action: selectItem writes
 * it and getSelectedItem reads it. Returning from any started screen tries to show an ad, and a
 * newly saved code leads on to the code list.
 */
package ru.ixbeza.qr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;

import ru.ixbeza.lib.API.Insert.NewVisit;
import ru.ixbeza.lib.Error.ErrorToDB;
import ru.ixbeza.lib.Lib;
import ru.ixbeza.module_scanqr.BarCode.BarCode;
import ru.ixbeza.module_scanqr.BarCode.BarCodeActivity;
import ru.ixbeza.module_scanqr.BarCode.BarCodesActivity;
import ru.ixbeza.module_scanqr.SQLite.DB;
import ru.ixbeza.module_scanqr.Scan.CameraActivity;
import ru.ixbeza.module_scanqr.Scan.ScanFileActivity;
import ru.ixbeza.qr.Ad.Ad;

public class MainActivity extends Activity {

    private Context mContext;
    private Activity mActivity;
    private Ad mAd;
    private Toolbar mToolBar;
    private ImageView mCameraIcon;
    private ImageView mImageIcon;
    private ImageView mCreateQRIcon;
    private RadioButton mRadioButtonCamera;
    private RadioButton mRadioButtonImage;
    private RadioButton mRadioButtonCreateQR;
    private Button mButtonExecute;
    private NavigationView.OnNavigationItemSelectedListener mNavigationItemSelectedListener;
    /**
     * Both colors stay 0 until init reads them from resources; every tint and text color set in
     * initButtons uses these fields, so init must load them before it calls initButtons.
     */
    private int mColorNotActive = 0;
    private int mColorActive = 0;

    private Context getContext() {
        return mContext;
    }

    private Activity getActivity() {
        return mActivity;
    }

    private Ad getAd() {
        return mAd;
    }

    private Toolbar getToolBar() {
        return mToolBar;
    }

    private ImageView getCameraIcon() {
        return mCameraIcon;
    }

    private ImageView getImageIcon() {
        return mImageIcon;
    }

    private ImageView getCreateQRIcon() {
        return mCreateQRIcon;
    }

    private RadioButton getRadioButtonCamera() {
        return mRadioButtonCamera;
    }

    private RadioButton getRadioButtonImage() {
        return mRadioButtonImage;
    }

    private RadioButton getRadioButtonCreateQR() {
        return mRadioButtonCreateQR;
    }

    private Button getButtonExecute() {
        return mButtonExecute;
    }

    private int getColorActive() {
        return mColorActive;
    }

    private int getColorNotActive() {
        return mColorNotActive;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // init must run before the tasks start, because both tasks read mContext through
        // getContext and stop early when it is null.
        init();

        // The two tasks do not depend on each other: the first may open a stored code over this
        // screen, the second handles the user ID, the visit and the error upload, and neither
        // reports back to this activity.
        new GetStartBarCodeFromDB().execute();
        new SaveToDB().execute();
    }

    private void init() {


        mContext = this;
        mActivity = this;
        mColorActive = getResources().getColor(R.color.colorActive);
        mColorNotActive = getResources().getColor(R.color.colorNotActive);
        mToolBar = findViewById(R.id.ToolBar);

        // Menu selections are passed to Drawer, and its boolean result becomes the listener's
        // result.
        mNavigationItemSelectedListener = new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem _Item) {
                return Drawer.setNavigationItemSelected(mActivity, _Item);
            }
        };

        Drawer.initDrawer(mActivity, mToolBar, mNavigationItemSelectedListener);
        initButtons();
        // The ad object is created after the buttons and starts loading at once, so showAd can
        // later display it if loading has finished.
        mAd = new Ad(mContext, this);
        mAd.loadAfterStart();
    }

    private void initButtons() {

        // далее функционал кнопок:
        // выбор элемента
        // - делаем активными иконки и надпись
        // - остальные делаются дефолтными
        //
        // нажатие на активную кнопку будет производить действие
        // в зависимости от того, какая кнопка активна

        mCameraIcon = findViewById(R.id.iconCamera);
        // Every icon and label starts in the inactive color, and selectItem then highlights one
        // pair; all six views must be found first, since setActiveItem and setNotActiveItem
        // silently skip null views.
        mCameraIcon.setColorFilter(mColorNotActive);
        mRadioButtonCamera = findViewById(R.id.radioButtonCamera);
        mRadioButtonCamera.setTextColor(mColorNotActive);

        mImageIcon = findViewById(R.id.iconImage);
        mImageIcon.setColorFilter(mColorNotActive);
        mRadioButtonImage = findViewById(R.id.radioButtonImage);
        mRadioButtonImage.setTextColor(mColorNotActive);

        mCreateQRIcon = findViewById(R.id.iconCreateQR);
        mCreateQRIcon.setColorFilter(mColorNotActive);
        mRadioButtonCreateQR = findViewById(R.id.radioButtonCreateQR);
        mRadioButtonCreateQR.setTextColor(mColorNotActive);

        // Camera is the default choice; setTextButtonExecute is called only from the radio
        // listeners, so until the first tap the button keeps the text from the layout.
        selectItem(Const.ITEM_MAIN_CAMERA);

        // Each radio listener selects its own pair, which unchecks the other two, then relabels
        // the execute button to match.
        mRadioButtonCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectItem(Const.ITEM_MAIN_CAMERA);
                setTextButtonExecute();
            }
        });

         mRadioButtonImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectItem(Const.ITEM_MAIN_IMAGE);
                setTextButtonExecute();
            }
        });

        mRadioButtonCreateQR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectItem(Const.ITEM_MAIN_CREATE_QR);
                setTextButtonExecute();
            }
        });

        mButtonExecute = findViewById(R.id.buttonExecute);

        mButtonExecute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent;

                // getSelectedItem returns 0 when nothing is checked, which matches no case, so the
                // click does nothing; the request codes 1, 2 and 4 are never read back, because
                // onActivityResult acts only on the result code.
                switch (getSelectedItem()) {

                    case Const.ITEM_MAIN_CAMERA:
                        intent = new Intent(v.getContext(), CameraActivity.class);
                        startActivityForResult(intent, 1);
                        return;

                    case Const.ITEM_MAIN_IMAGE:
                        intent = new Intent(v.getContext(), ScanFileActivity.class);
                        startActivityForResult(intent, 2);
                        return;

                    case Const.ITEM_MAIN_CREATE_QR:
                        intent = new Intent(v.getContext(), BarCodeActivity.class);
                        // Add mode is passed here; the start task opens an existing code with the
                        // same request code 4 but in change mode.
                        intent.putExtra(ru.ixbeza.module_scanqr.Const.PARAMETER_ACTIVITY_MODE, ru.ixbeza.module_scanqr.Const.MODE_BARCODE_ACTIVITY_ADD);
                        startActivityForResult(intent, 4);
                        return;
                }
            }
        });

    }

    private void setTextButtonExecute() {

        // Stays empty if nothing is checked, leaving the button with no text; camera and image
        // both show the Scan string, and only the create choice shows Generate.
        String Text = "";

        switch (getSelectedItem()) {

            case Const.ITEM_MAIN_CAMERA:
                Text = getContext().getResources().getString(R.string.Scan);
                break;

            case Const.ITEM_MAIN_IMAGE:
                Text = getContext().getResources().getString(R.string.Scan);
                break;

            case Const.ITEM_MAIN_CREATE_QR:
                Text = getContext().getResources().getString(R.string.Generate);
                break;
        }

        if (getButtonExecute() != null) {
            getButtonExecute().setText(Text);
        }
    }

    /**
     * Both views must be non-null or nothing changes; the checked state must be set as well as
     * activated, because getSelectedItem reads only isChecked.
     */
    private void setActiveItem(ImageView _ImageView, RadioButton _RadioButton) {

        if (_ImageView == null || _RadioButton == null) {
            return;
        }

        _ImageView.setColorFilter(getColorActive());
        _RadioButton.setActivated(true);
        _RadioButton.setChecked(true);
        _RadioButton.setTextColor(getColorActive());
    }

    private void setNotActiveItem(ImageView _ImageView, RadioButton _RadioButton) {

        if (_ImageView == null || _RadioButton == null) {
            return;
        }

        _ImageView.setColorFilter(getColorNotActive());
        _RadioButton.setActivated(false);
        _RadioButton.setChecked(false);
        _RadioButton.setTextColor(getColorNotActive());
    }

    /**
     * Marks one pair active and the other two inactive, so exactly one radio is checked
     * afterwards; an unknown value matches no case and leaves the views as they were.
     */
    private void selectItem(int _Item) {

        switch (_Item) {

            case Const.ITEM_MAIN_CAMERA:

                setActiveItem(getCameraIcon(), getRadioButtonCamera());
                setNotActiveItem(getImageIcon(), getRadioButtonImage());
                setNotActiveItem(getCreateQRIcon(), getRadioButtonCreateQR());
                break;

            case Const.ITEM_MAIN_IMAGE:

                setNotActiveItem(getCameraIcon(), getRadioButtonCamera());
                setActiveItem(getImageIcon(), getRadioButtonImage());
                setNotActiveItem(getCreateQRIcon(), getRadioButtonCreateQR());
                break;

            case Const.ITEM_MAIN_CREATE_QR:

                setNotActiveItem(getCameraIcon(), getRadioButtonCamera());
                setNotActiveItem(getImageIcon(), getRadioButtonImage());
                setActiveItem(getCreateQRIcon(), getRadioButtonCreateQR());
                break;
        }
    }

    /**
     * Checks in the fixed order camera, image, create, so if more than one were checked the first
     * one wins; returns 0 if any button is null or none is checked.
     */
    private int getSelectedItem() {

        if (getRadioButtonCamera() != null &&
                getRadioButtonImage() != null &&
                getRadioButtonCreateQR() != null) {

            if (getRadioButtonCamera().isChecked()) {
                return Const.ITEM_MAIN_CAMERA;
            }

            if (getRadioButtonImage().isChecked()) {
                return Const.ITEM_MAIN_IMAGE;
            }

            if (getRadioButtonCreateQR().isChecked()) {
                return Const.ITEM_MAIN_CREATE_QR;
            }

        }

        return 0;
    }

    @Override
    protected void onStart() {

        super.onStart();
    }

    @Override
    protected void onStop() {

        super.onStop();
    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * The request code is ignored. Example: the create screen started with request 4 returns
     * RETURN_FROM_QR_ACTIVITY_ADD_MODE_SAVED, so an ad is tried and then BarCodesActivity opens
     * with request 3; any other result only tries the ad.
     */
    @Override
    public void onActivityResult(int _RequestCode, int _ResultCode, Intent _Intent) {

        super.onActivityResult(_RequestCode, _ResultCode, _Intent);

        showAd();

        if (_ResultCode == ru.ixbeza.module_scanqr.Const.RETURN_FROM_QR_ACTIVITY_ADD_MODE_SAVED) {
            Intent intent = new Intent(this, BarCodesActivity.class);
            startActivityForResult(intent, 3);
        }
    }

    /**
     * Shows the ad when it has loaded, and otherwise starts a new load so a later return can show
     * it; does nothing before init has created the ad.
     */
    private void showAd() {

        if (getAd() == null || getContext() == null) {
            return;
        }

        if (getAd().isLoaded()) {
            getAd().showAfterStart();
        } else {
            getAd().loadAfterStart();
        }
    }

    /**
     * Reads on a worker thread the code marked to open at app start, then on the UI thread opens
     * it in BarCodeActivity in change mode; mResultSelect becomes true only after the DB connects
     * and the query runs, and a null code still leaves nothing to open.
     */
    private class GetStartBarCodeFromDB extends AsyncTask<Void, Void, Void> {

        BarCode mBarCode;
        boolean mResultSelect = false;

        @Override
        protected void onPreExecute() {
        }

        public boolean isSelect() {
            return mResultSelect;
        }

        @Override
        protected Void doInBackground(Void... params) {

            if (getContext() == null) {
                mResultSelect = false;
                return null;
            }

            // The DB is closed only on the path where connect succeeded.
            DB db = new DB(getContext());

            if (!db.connect()) {
                mResultSelect = false;
                return null;
            }

            mBarCode = db.selectBarCodeOpenWhenAppStart();

            db.close();
            mResultSelect = true;
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            if (!isSelect() || mBarCode == null) {
                return;
            }

            Intent intent = new Intent(getActivity(), BarCodeActivity.class);
            intent.putExtra(ru.ixbeza.module_scanqr.Const.PARAMETER_ACTIVITY_BARCODE, mBarCode);
            intent.putExtra(ru.ixbeza.module_scanqr.Const.PARAMETER_ACTIVITY_MODE, ru.ixbeza.module_scanqr.Const.MODE_BARCODE_ACTIVITY_CHANGE);
            getActivity().startActivityForResult(intent, 4);
        }
    }

    /**
     * Gets the user ID off the UI thread; then, on the UI thread and for a positive ID, it sends a
     * visit with the Android release and the app version name and uploads stored error files
     * through ErrorToDB.
     */
    private class SaveToDB extends AsyncTask<Void, Void, Void> {

        public SaveToDB() {
        }

        @Override
        protected void onPreExecute() {
        }

        Integer mIDUser;

        public Integer getIDUser() {
            return mIDUser;
        }

        @Override
        protected Void doInBackground(Void... params) {

            if (getContext() == null) {
                return null;
            }

            // May be null; onPostExecute tests for null before comparing, since unboxing a null
            // Integer in the > 0 test would throw.
            mIDUser = Lib.getIDUser(getContext(), true, null, false);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            if (getIDUser() != null && getIDUser() > 0) {

                // Both strings are passed to NewVisit, so if either is null the visit and the
                // error upload are both skipped.
                if (Build.VERSION.RELEASE == null || Lib.getVersionName(getContext()) == null) {
                    return;
                }

                NewVisit newVisit
                        = new NewVisit(getContext(),null);

                newVisit.start(getIDUser(),
                        Build.VERSION.RELEASE,
                        Lib.getVersionName(getContext()),
                        -1);

                ErrorToDB errorToDB = new ErrorToDB(getIDUser(), getContext());
                errorToDB.saveAllFilesErrorToDB();
            }
        }
    }

}
