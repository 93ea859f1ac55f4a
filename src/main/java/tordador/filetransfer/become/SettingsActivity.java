package tordador.filetransfer.become;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings screen over res/xml/preferences.xml: delete_confirmation, root_explorer,
 * show_all_apps, match_case and show_hidden.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
