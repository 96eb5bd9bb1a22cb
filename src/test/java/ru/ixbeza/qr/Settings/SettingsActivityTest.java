/*
 * Robolectric round trip for two settings switches: both are flipped against their stored values
 * and saved, then the screen is reopened to show the saved state. Each is set back on screen and
 * Back is pressed, and the stored values must stay flipped. Save and Back both finish with result
 * code 7.
 */
package ru.ixbeza.qr.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.widget.SwitchCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.ixbeza.module_scanqr.Settings.Settings;
import ru.ixbeza.qr.R;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void saveStoresSwitchesAndBackKeepsStoredValues() {
        // Defaults are filled in first, and the current values are read, so the test works
        // whatever the starting values are.
        Settings.setDefaultIfEmpty(RuntimeEnvironment.getApplication());
        boolean autoSave = Settings.getBoolean(RuntimeEnvironment.getApplication(), "Settings-SETTINGS_AUTO_SAVE");
        boolean sound = Settings.getBoolean(RuntimeEnvironment.getApplication(), "Settings-SOUND");

        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((SwitchCompat) activity.findViewById(R.id.switchAutoSaveBarCode)).setChecked(!autoSave);
        ((SwitchCompat) activity.findViewById(R.id.switchSound)).setChecked(!sound);
        activity.findViewById(R.id.buttonSave).performClick();
        assertEquals(7, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());

        // Reopened, the screen shows what was saved; Back leaves the stored values as they are.
        SettingsActivity reopened = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SwitchCompat autoSaveSwitch = reopened.findViewById(R.id.switchAutoSaveBarCode);
        SwitchCompat soundSwitch = reopened.findViewById(R.id.switchSound);
        assertEquals(!autoSave, autoSaveSwitch.isChecked());
        assertEquals(!sound, soundSwitch.isChecked());
        // Undoing the changes on screen and leaving with Back checks that unsaved edits are
        // dropped rather than written.
        autoSaveSwitch.setChecked(autoSave);
        soundSwitch.setChecked(sound);
        reopened.findViewById(R.id.buttonBack).performClick();
        assertEquals(7, shadowOf(reopened).getResultCode());
        assertEquals(!autoSave, Settings.getBoolean(RuntimeEnvironment.getApplication(), "Settings-SETTINGS_AUTO_SAVE"));
        assertEquals(!sound, Settings.getBoolean(RuntimeEnvironment.getApplication(), "Settings-SOUND"));
    }
}
