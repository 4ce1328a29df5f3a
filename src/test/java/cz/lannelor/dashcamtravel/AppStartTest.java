/*
 * Checks under Robolectric that the launcher entry resolves to the main screen, and that a first
 * run of that screen shows the legal-notice dialog and stores a version code. The activity is
 * built through its full lifecycle. The main looper is then drained so that dialogs posted during
 * startup exist before the assertions.
 */
package cz.lannelor.dashcamtravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cz.lannelor.dashcamtravel.screen.ActivityMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherOpensMainScreenWithLegalNoticeOnFirstRun() throws Exception {
        DashCamTravel app = (DashCamTravel) RuntimeEnvironment.getApplication();
        // Queries with the launcher intent limited to this package. get(0) takes the first match,
        // so the check reads only one launcher activity.
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName()), 0).get(0);
        assertEquals(ActivityMain.class.getName(), launcher.activityInfo.name);

        Activity main = Robolectric.buildActivity(ActivityMain.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // Runs tasks posted while the screen started. Without this the dialog may not exist yet,
        // and getLatestDialog could return null.
        ShadowLooper.idleMainLooper();

        AlertDialog legal = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(legal.isShowing());
        TextView message = legal.findViewById(android.R.id.message);
        assertEquals(main.getString(R.string.tofMessage), message.getText().toString());
        // The default 0 makes this pass only if startup actually wrote the key.
        assertEquals(197, app.getPreferences().getInt("prefVersionCode", 0));
    }
}
