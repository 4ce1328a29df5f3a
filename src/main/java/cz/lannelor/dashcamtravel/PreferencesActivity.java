/*
 * Hosts the settings screen. On first creation it builds a SettingsFragment for the window's
 * content container; a recreated activity adds nothing, because its fragments are restored by the
 * framework. The lifecycle callbacks log and maintain the static isForeground flag.
 */
package cz.lannelor.dashcamtravel;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import unnamed.AppUtils;
import unnamed.SettingsFragment;
import unnamed.p7;

public class PreferencesActivity extends AppCompatActivity {

    public static final String logTag = PreferencesActivity.class.getSimpleName();
    /**
     * True between onResume and onPause.
     */
    public static boolean isForeground = false;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.log(this, logTag, "onCreate()", 7);
        // Skipped when savedInstanceState is present, so no second fragment is added on top of the
        // restored one after rotation.
        if (savedInstanceState == null) {
            // Display the fragment as the main content.
            final p7 fragmentTransaction = getSupportFragmentManager().a();
            fragmentTransaction.a(android.R.id.content, new SettingsFragment());
            fragmentTransaction.a();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppUtils.log(this, logTag, "onDestroy()", 7);
    }

    @Override
    public void onPause() {
        super.onPause();
        AppUtils.log(this, logTag, "onPause()", 7);
        isForeground = false;
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
        AppUtils.log(this, logTag, "onResume()", 7);
        isForeground = true;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        AppUtils.log(this, logTag, "onStop()", 7);
    }
}
