package uk.zalvero.habitspro;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings the app reads: the habit list's order (mode_choice), the CSV log (log_active) and
 * the reminder's light (notification_light).
 */
public class SettingsActivity extends PreferenceActivity {

    /**
     * addPreferencesFromResource is deprecated on PreferenceActivity, hence the suppression. The
     * keys come from R.xml.preferences.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
