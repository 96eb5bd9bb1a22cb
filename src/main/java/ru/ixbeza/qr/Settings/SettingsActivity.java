/*
 * Screen for two on/off settings, auto-save and sound, shown in portrait. On creation it finds the
 * switches and wires the buttons, then sets each switch from its stored Settings value. Save
 * writes both switches back and closes. Back closes without writing. Both buttons return the same
 * result code.
 */
package ru.ixbeza.qr.Settings;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.widget.SwitchCompat;

import ru.ixbeza.module_scanqr.Const;
import ru.ixbeza.module_scanqr.Settings.Settings;
import ru.ixbeza.qr.R;

public class SettingsActivity extends Activity
{
    private SwitchCompat mViewSwitchAutoSave;
    private SwitchCompat mViewSwitchSound;
    private Context mContext;
    private Activity mActivity;

    private Activity getActivity() {
        return mActivity;
    }
    private Context getContext() {
        return mContext;
    }
    private SwitchCompat getViewAutoSave() {
        return mViewSwitchAutoSave;
    }
    private SwitchCompat getViewSound() {
        return mViewSwitchSound;
    }

    /**
     * init must run before setViewsValue, because setViewsValue reads the switch fields that init
     * assigns.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        init();
        setViewsValue();
    }

    private void init()
    {
        mActivity = this;
        mContext = this;

        mViewSwitchAutoSave = findViewById(R.id.switchAutoSaveBarCode);
        mViewSwitchSound = findViewById(R.id.switchSound);

        initButtons();
    }

    private void initButtons()
    {
        Button btmSave = findViewById(R.id.buttonSave);
        btmSave.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // save currently always returns true, so this branch is always taken; a false
                // return would keep the screen open.
                if (save())
                {
                    // Both buttons set this same code, so the caller cannot tell from the result
                    // alone whether values were saved.
                    setResult(Const.RETURN_FROM_SETTINGS_ACTIVITY);
                    finish();
                }
            }
        });

        // Back never calls save, so any switch changes made on this screen are dropped.
        ImageView btmBack = findViewById(R.id.buttonBack);
        btmBack.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                setResult(Const.RETURN_FROM_SETTINGS_ACTIVITY);
                finish();
            }
        });
    }

    private void setViewsValue()
    {
        // These key strings must match the ones written in save, or the switches would show values
        // other than those stored.
        getViewAutoSave().setChecked(Settings.getBoolean(getContext(), "Settings-SETTINGS_AUTO_SAVE"));
        getViewSound().setChecked(Settings.getBoolean(getContext(), "Settings-SOUND"));
    }

    /**
     * Both values are written from the switches' current state, whether or not the user changed
     * them.
     */
    private boolean save()
    {
        Settings.setBoolean(getContext(), "Settings-SETTINGS_AUTO_SAVE", getViewAutoSave().isChecked());
        Settings.setBoolean(getContext(), "Settings-SOUND", getViewSound().isChecked());

        return true;
    }
}
