/*
 * Shows the app info screen: module code, version, support email, site, privacy policy and license
 * links, and a checkbox that controls whether this screen opens at app start. An intent extra
 * selects START or MENU mode, which sets the main button's label and action. onCreate fills the
 * views from stored settings, then starts two server requests. Their onFinish callbacks refresh
 * the component list and overwrite the texts, and the stored settings, with the server values. The
 * checkbox state is written back to settings on back, on Next and on destroy.
 */
package ru.ixbeza.qr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import ru.ixbeza.lib.API.Select.GetComponents;
import ru.ixbeza.lib.API.Select.GetInfoModule;
import ru.ixbeza.lib.Component.Component;
import ru.ixbeza.lib.Component.ListComponents;
import ru.ixbeza.lib.Lib;
import ru.ixbeza.module_scanqr.Settings.Settings;

/**
 * Implements both request callbacks; the two onFinish overloads are told apart only by their
 * parameter lists.
 */
public class InfoAppActivity extends Activity implements GetComponents.Callback, GetInfoModule.Callback {
    private Activity mActivity;
    private Context mContext;

    private CheckBox mCheckBoxOpenWhenAppStart; // Чекбокс "Показывать это окно при запуске приложения"

    private TextView mTextViewEmailSupport; // TextView email
    private TextView mTextViewSite; // TextView сайт
    private TextView mTextViewPrivacyPolicy; // TextView Политика конфиденциальности
    private TextView mTextViewLicenseAgreement; // TextView Лицензионное соглашение
    private TextView mTextViewVersion; // TextView версия приложения
    private LinearLayout mContainerComponents; // Контейнер для отображения компонентов на которых основан модуль

    private ImageView mButtonShowComponents; // Пиктограмма для отображения списка компонентов
    private ImageView mButtonHideComponents; // Пиктограмма для скрытия списка компонентов

    private ListComponents mListComponents; // Список компонентов на которых основан модуль
    /**
     * Starts empty and is replaced by the callback's list, which is never null.
     */
    private ArrayList<Component> mComponents = new ArrayList<>();

    private Activity getActivity() {
        return mActivity;
    }

    private Context getContext() {
        return mContext;
    }

    private CheckBox getCheckBoxOpenWhenAppStart() {
        return mCheckBoxOpenWhenAppStart;
    }

    private TextView getTextViewEmailSupport() {
        return mTextViewEmailSupport;
    }

    private TextView getTextViewSite() {
        return mTextViewSite;
    }

    private TextView getTextViewPrivacyPolicy() {
        return mTextViewPrivacyPolicy;
    }

    private TextView getTextViewLicenseAgreement() {
        return mTextViewLicenseAgreement;
    }

    private TextView getTextViewVersion() {
        return mTextViewVersion;
    }

    private LinearLayout getContainerComponents() {
        return mContainerComponents;
    }

    private ImageView getButtonShowComponents() {
        return mButtonShowComponents;
    }

    private ImageView getButtonHideComponents() {
        return mButtonHideComponents;
    }

    /**
     * Stays 0 when the extra is absent. Then neither mode check is true, so the main button keeps
     * its layout text and its click does nothing.
     */
    private int ModeActivity = 0;

    private boolean isModeStart() {
        return (ModeActivity == Const.MODE_INFO_APP_ACTIVITY_START);
    }

    private boolean isModeMenu() {
        return (ModeActivity == Const.MODE_INFO_APP_ACTIVITY_MENU);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_app);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Read before init(), because initButtons chooses the button label from this mode.
        ModeActivity = getIntent().getIntExtra(ru.ixbeza.qr.Const.PARAMETER_ACTIVITY_MODE_INFO_APP, 0);

        // init() must run first, since setViewsValue uses the getters that return fields assigned
        // in init().
        init();
        setViewsValue();

        // Both requests start after the views hold cached values, so their results replace what
        // was loaded from settings.
        new GetComponents(this, this).start(ru.ixbeza.qr.Const.MODULE_CODE);
        new GetInfoModule(this, this).start(ru.ixbeza.qr.Const.MODULE_CODE);
    }

    private void init() {
        mActivity = this;
        mContext = this;

        TextView mTextviewCodeModule = findViewById(R.id.textviewCodeModule);
        mTextviewCodeModule.setText(ru.ixbeza.qr.Const.MODULE_CODE);

        mCheckBoxOpenWhenAppStart = findViewById(R.id.checkboxOpenWhenStartApp);
        mTextViewEmailSupport = findViewById(R.id.textviewEmailSupport);
        mTextViewSite = findViewById(R.id.textviewSite);
        mTextViewPrivacyPolicy = findViewById(R.id.textviewPrivacyPolicy);
        mTextViewLicenseAgreement = findViewById(R.id.textviewLicenseAgreement);
        mTextViewVersion = findViewById(R.id.textviewVersion);
        mContainerComponents = findViewById(R.id.containerComponents);

        initButtons();

        mListComponents = new ListComponents(this);
        // The component list draws into the container, which is then hidden so the screen opens
        // with the list collapsed.
        mListComponents.init(null, mContainerComponents);
        // Runs after initButtons, because it swaps the show and hide icons assigned there.
        hideComponents();
    }

    private void initButtons() {
        Button mButtonOrder = findViewById(R.id.buttonOrder);
        if (isModeStart()) {
            mButtonOrder.setText(getResources().getString(R.string.Next));
        } else if (isModeMenu()) {
            mButtonOrder.setText(getResources().getString(R.string.Order));
        }
        mButtonOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In START mode, the checkbox is saved and the activity finishes with result code
                // RETURN_FROM_INFO_APP_ACTIVITY. That is the same value the drawer uses as its
                // request code.
                if (isModeStart()) {
                    save();
                    setResult(ru.ixbeza.qr.Const.RETURN_FROM_INFO_APP_ACTIVITY);
                    finish();
                } else if (isModeMenu()) {
                    // In MENU mode, the site text is opened as a URL in a viewing activity; empty
                    // text does nothing.
                    if (getTextViewSite() != null) {
                        String URLSite = getTextViewSite().getText().toString();

                        if (URLSite != null && !URLSite.isEmpty()) {
                            Intent LinkIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(URLSite));
                            startActivityForResult(LinkIntent, 1);
                        }
                    }
                }
            }
        });

        // The back icon saves and finishes in every mode, including mode 0.
        ImageView iconBack = findViewById(R.id.buttonBack);
        iconBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
                setResult(ru.ixbeza.qr.Const.RETURN_FROM_INFO_APP_ACTIVITY);
                finish();
            }
        });

        mButtonShowComponents = findViewById(R.id.iconShowComponents);
        mButtonShowComponents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showComponents();
            }
        });

        mButtonHideComponents = findViewById(R.id.iconHideComponents);
        mButtonHideComponents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideComponents();
            }
        });
    }

    /**
     * Saves again on destroy, so the checkbox state persists even when the screen closes without
     * either button.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        save();
    }

    private void setViewsValue() {
        getTextViewVersion().setText(Lib.getVersionName(getContext()));
        // Shows the stored flag, which is true when the key is absent.
        getCheckBoxOpenWhenAppStart().setChecked(Settings.getBoolean(getContext(), "Settings-OPEN_INFO_APP_WHEN_START_APP"));
        // These texts stay empty until settings hold them, either seeded or saved by an earlier
        // server reply.
        getTextViewEmailSupport().setText(Settings.getString(getContext(), "SETTINGS_EMAIL_SUPPORT"));
        getTextViewSite().setText(Settings.getString(getContext(), "Settings-URL_SITE"));
        getTextViewPrivacyPolicy().setText(Settings.getString(getContext(), "SETTINGS_URL_PRIVACY_POLICY"));
        getTextViewLicenseAgreement().setText(Settings.getString(getContext(), "SETTINGS_URL_LICENSE_AGREEMENT"));
    }

    /**
     * Only the checkbox is persisted here; the link and email texts are saved in the module-info
     * callback instead.
     */
    private boolean save() {
        Settings.setBoolean(getContext(), "Settings-OPEN_INFO_APP_WHEN_START_APP", getCheckBoxOpenWhenAppStart().isChecked());
        return true;
    }

    /**
     * The null checks skip any view not yet assigned. Only one of the two icons is ever visible,
     * so the pair acts as a toggle.
     */
    private void showComponents() {
        if (getContainerComponents() != null) {
            getContainerComponents().setVisibility(View.VISIBLE);
        }
        if ((getButtonHideComponents() != null) && (getButtonShowComponents() != null)) {
            getButtonHideComponents().setVisibility(View.VISIBLE);
            getButtonShowComponents().setVisibility(View.GONE);
        }
    }

    private void hideComponents() {
        if (getContainerComponents() != null) {
            getContainerComponents().setVisibility(View.GONE);
        }
        if ((getButtonHideComponents() != null) && (getButtonShowComponents() != null)) {
            getButtonHideComponents().setVisibility(View.GONE);
            getButtonShowComponents().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onFinish(ArrayList<Component> _Components) {
        if (_Components == null) {
            mComponents = new ArrayList<>();
        } else {
            mComponents = _Components;
        }

        mListComponents.update(mComponents);
    }

    @Override
    public void onFinish(String _URLSite, String _URLLicenseAgreement, String _URLPrivacyPolicy, String _EmailSupport) {
        if (_URLSite != null) {
            if (getTextViewSite() != null) {
                getTextViewSite().setText(_URLSite);

                Settings.setString(getContext(), "Settings-URL_SITE", _URLSite);
            }
        }

        if (_URLLicenseAgreement != null) {
            if (getTextViewLicenseAgreement() != null) {
                getTextViewLicenseAgreement().setText(_URLLicenseAgreement);

                Settings.setString(getContext(), "SETTINGS_URL_LICENSE_AGREEMENT", _URLLicenseAgreement);
            }
        }

        if (_URLPrivacyPolicy != null) {
            if (getTextViewPrivacyPolicy() != null) {
                getTextViewPrivacyPolicy().setText(_URLPrivacyPolicy);

                Settings.setString(getContext(), "SETTINGS_URL_PRIVACY_POLICY", _URLPrivacyPolicy);
            }
        }

        if (_EmailSupport != null) {
            if (getTextViewEmailSupport() != null) {
                getTextViewEmailSupport().setText(_EmailSupport);

                Settings.setString(getContext(), "SETTINGS_EMAIL_SUPPORT", _EmailSupport);
            }
        }
    }
}
