/*
 * Runs one app component inside Robolectric, building its Intent from the action, component and
 * extras system properties and falling back to the package's launcher activity when no component
 * is given. Activities are set up fully, their visible texts and those of a still-showing dialog
 * are printed, and the screen is drawn to a PNG. Services get create plus one start command,
 * receivers get onReceive, and workers are enqueued and polled until finished. Afterwards the
 * application's recorded activity and service starts are drained and printed.
 */
package cz.lannelor.dashcamtravel;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts one component of the app under Robolectric the way Android would, through the real
 * Application: {@code mvn -q test -Dtest=StartApp [-Dcomponent=class] [-Daction=…] [-Dextras=k=v,…]}.
 * With no component it opens the launcher activity. For an activity it prints the visible texts of the
 * screen (and of a dialog on top) and writes the screen to {@code target/screen.png}; then the
 * activities and services the component started.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With no action property the Intent is built with a null action, which the started line
        // below then leaves out.
        Intent intent = new Intent(System.getProperty("action"));
        String component = System.getProperty("component", "");
        if (component.isEmpty()) {
            // get(0) throws IndexOutOfBoundsException when the package declares no launcher
            // activity.
            ResolveInfo launcher = app.getPackageManager().queryIntentActivities(
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName()), 0).get(0);
            component = launcher.activityInfo.name;
            // The launcher case replaces any given action, so the activity receives the same
            // MAIN/LAUNCHER intent the home screen sends.
            intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        }
        // Each pair is split at its first '=', so "a=b=c" gives key "a" and value "b=c"; pairs
        // with no '=' or an empty key are skipped, and an empty property yields one empty pair
        // that is skipped too. Every value is a String extra.
        for (String pair : System.getProperty("extras", "").split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
        }
        // Needs a fully qualified class name; an unknown one fails the run with
        // ClassNotFoundException.
        Class<?> type = Class.forName(component);
        intent.setComponent(new ComponentName(app, type));
        System.out.println("== started " + component + (intent.getAction() != null ? " (" + intent.getAction() + ")" : ""));
        // Dispatch goes by supertype; a class of none of the four kinds is only announced, and the
        // drain of started intents still runs.
        if (Activity.class.isAssignableFrom(type)) {
            Activity activity = Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup().get();
            // Runs work the activity posted during setup, so texts filled in asynchronously are
            // printed too.
            ShadowLooper.idleMainLooper();
            View root = activity.getWindow().getDecorView();
            printTexts(root);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // A dismissed latest dialog is ignored, so only a dialog still on screen is printed
            // and drawn.
            View dialogView = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
            if (dialogView != null) {
                System.out.println("== dialog");
                printTexts(dialogView);
            }
            writePng(root, dialogView, new File("target/screen.png"));
        } else if (Service.class.isAssignableFrom(type)) {
            // Passes flags 0 and start id 1, as for a first startService call.
            Robolectric.buildService(type.asSubclass(Service.class), intent).create().startCommand(0, 1);
        } else if (BroadcastReceiver.class.isAssignableFrom(type)) {
            ((BroadcastReceiver) type.getDeclaredConstructor().newInstance()).onReceive(app, intent);
        } else if (ListenableWorker.class.isAssignableFrom(type)) {
            OneTimeWorkRequest request = OneTimeWorkRequest.from(type.asSubclass(ListenableWorker.class));
            WorkManager.getInstance(app).enqueue(request);
            WorkInfo info;
            // No timeout: a worker that never reaches a finished state keeps this loop running
            // forever; each pass lets main-thread callbacks run, waits 100 ms, then reads the
            // state again.
            do {
                ShadowLooper.idleMainLooper();
                Thread.sleep(100);
                info = WorkManager.getInstance(app).getWorkInfoById(request.getId()).get();
            } while (!info.getState().isFinished());
            System.out.println("== worker " + info.getState());
        }
        // Flushes anything the component posted before the recorded starts are read.
        ShadowLooper.idleMainLooper();
        ShadowApplication shadowApp = Shadows.shadowOf(app);
        // getNextStartedActivity removes each intent it returns, so the loop ends once the queue
        // is empty.
        for (Intent next; (next = shadowApp.getNextStartedActivity()) != null; ) {
            System.out.println("== started activity " + next);
        }
        for (Intent next; (next = shadowApp.getNextStartedService()) != null; ) {
            System.out.println("== started service " + next);
        }
        System.out.println("== done");
    }

    private static void printTexts(View view) {
        // An INVISIBLE or GONE view hides its whole subtree, children included.
        if (view.getVisibility() != View.VISIBLE) return;
        // Texts print depth-first, parent before children; empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }

    /** The screen, with the dialog (if any) drawn over its middle. */
    private static void writePng(View root, View dialog, File file) throws Exception {
        // The 1-pixel minimum keeps createBitmap from rejecting a zero size, so a view never laid
        // out still yields a 1x1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialog != null) {
            // Centres the dialog: a root 1080 wide and a dialog 900 wide give an x offset of (1080
            // − 900) / 2 = 90.
            canvas.translate((root.getWidth() - dialog.getWidth()) / 2f, (root.getHeight() - dialog.getHeight()) / 2f);
            dialog.draw(canvas);
        }
        // The target directory must already exist under the working directory, or opening the
        // stream throws FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screen written to " + file.getPath());
    }
}
