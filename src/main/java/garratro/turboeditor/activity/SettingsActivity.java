/*
 * Hosts a framework PreferenceFragment that fills the whole content area from R.xml.settings.
 * Tapping the "about" preference opens the about dialog.
 */
package garratro.turboeditor.activity;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.app.AppCompatActivity;

import garratro.turboeditor.R;
import garratro.turboeditor.dialogfragment.AboutDialog;

/**
 * The preferences read by PreferenceHelper: list_type, unit_of_measurement, hide_dot_files; and
 * the about entry.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the fragment itself; adding it again would
        // stack a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }

    public static class SettingsFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.settings);

            // findPreference returns null when settings.xml has no "about" key, so that key must
            // stay in the XML.
            findPreference("about").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    AboutDialog.showTurboClient(getActivity());
                    // Returning true marks the click as handled.
                    return true;
                }
            });
        }
    }
}
