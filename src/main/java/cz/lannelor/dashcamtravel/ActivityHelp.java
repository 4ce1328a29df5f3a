/*
 * Shows the help screen. On creation it loads the layout, colours and underlines four help texts,
 * and makes every TextView tagged "link" clickable. It creates an ad banner only when ads are
 * enabled. A local broadcast receiver, registered in onCreate and unregistered in onDestroy,
 * re-runs updateAdVisibility when the levels-initialized action arrives; onResume runs it too, so
 * the banner is torn down and its container hidden once DashCamTravel.isOrderIdStatus() reports
 * true. The remaining public handlers each build an intent and start another screen, printing any
 * failure instead of letting it propagate.
 */
package cz.lannelor.dashcamtravel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.lannelor.dashcamtravel.helpers.AppUtils;

import java.util.ArrayList;

import unnamed.AdBanner;
import unnamed.AdsHelper;
import unnamed.BaseActivity;
import unnamed.IntentHelper;
import unnamed.LocalBroadcast;
import unnamed.ResUtils;
import unnamed.SettingsStore;

public class ActivityHelp extends BaseActivity {

    public static final String TAG = "ActivityHelp";
    /**
     * Static, so shared by every instance: true from the end of onResume until the next onPause.
     */
    public static boolean resumed = false;

    public AdBanner adView;
    public FrameLayout adContainer;

    /**
     * Created in onCreate, handed to the banner, and used by the FAQ and video handlers, which
     * assume it is already set.
     */
    public SettingsStore analytics;

    public LinearLayout mainLayout;

    public TextView firstCheckText;
    public TextView secondCheckText;
    public TextView thirdCheckText;

    public TextView detectionLogText;

    /**
     * Reacts only to the levels-initialized action; a null action is ignored.
     */
    public final BroadcastReceiver levelsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppUtils.logDebug(getTag(), "BroadcastReceiver onReceive(): " + intent.getAction());

            String broadAction = intent.getAction();

            if ( broadAction == null ) return;

            if ( broadAction.equals("com.example.broadcastAction.levelsinitialized") ) {
                refreshAdVisibility(ActivityHelp.this);
            }
        }
    };

    /**
     * Static entry point that only forwards to the given instance's updateAdVisibility; the
     * receiver passes the enclosing activity.
     */
    public static void refreshAdVisibility(ActivityHelp inst) {
        inst.updateAdVisibility();
    }

    /**
     * Colours the whole text and underlines from underStart to the end. For example, a
     * 20-character string with underStart 3 is coloured throughout but underlined only at indices
     * 3 to 19. underStart must lie between 0 and the text length, or setSpan rejects the range.
     */
    public final SpannableString createUnderlinedSpan(String contents, int underStart) {
        SpannableString link = new SpannableString(contents);
        link.setSpan(new ForegroundColorSpan(ResUtils.getColor(this,R.color.dashcamBlue)), 0, contents.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        link.setSpan(new UnderlineSpan(), underStart, contents.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return link;
    }

    /**
     * Does nothing while isOrderIdStatus() is false; otherwise it pauses and destroys the banner
     * and hides its container. Both fields are null-checked because the banner exists only when
     * ads were enabled in onCreate.
     */
    public final void updateAdVisibility() {
        AppUtils.logMethodCall(ActivityHelp.this, TAG, "updateAdUI()", 1);

        if ( DashCamTravel.isOrderIdStatus() ) {
            if ( adView != null ) {
                adView.pause();
                adView.destroy();
            }

            if ( adContainer != null ) {
                adContainer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        /* analytics init */
        analytics = new SettingsStore(this);

        adContainer = findViewById(R.id.adViewContainer);

        // When ads are disabled adView stays null, and every later banner call checks for that.
        if ( AdsHelper.isAdsEnabled(this) ) {
            /* Prepare ads */
            adView = new AdBanner(this, adContainer, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", analytics);
        }

        /* find view */
        mainLayout = findViewById(R.id.main);

        firstCheckText = findViewById(R.id.firstCheckAppSettings);
        secondCheckText = findViewById(R.id.secondCheckAppDiag);
        thirdCheckText = findViewById(R.id.thirdGoToFAQ);

        detectionLogText = findViewById(R.id.checkDetectionLog);

        /* Underlined texts */
        firstCheckText.setText(createUnderlinedSpan(getString(R.string.helpFAQFirstCheckAppSettings), 3));
        secondCheckText.setText(createUnderlinedSpan(getString(R.string.helpFAQSecondCheckAppDiag), 3));
        thirdCheckText.setText(createUnderlinedSpan(getString(R.string.helpFAQThirdGoToFAQ), 3));

        // The three numbered items above underline from index 3, leaving their first three
        // characters only coloured; this text is underlined from its start.
        detectionLogText.setText(createUnderlinedSpan(getString(R.string.helpAutostartCheckDetectionLog), 0));

        /* register broadcast for refresh of levels */
        IntentFilter levelsInitialized = new IntentFilter();
        levelsInitialized.addAction("com.example.broadcastAction.levelsinitialized");

        // Registered with the app-local broadcaster; onDestroy unregisters it.
        LocalBroadcast.getInstance(this)
                .registerReceiver(levelsReceiver,
                        levelsInitialized);

        /* log screen view */
        analytics.logScreenView(TAG);

        /* Set app default style */
        AppUtils.applyDefaultStyle(mainLayout);

        /* Links in text views */
        ArrayList<View> linkLayouts = AppUtils.findViewsByTag(mainLayout, "link");

        /* make links clickable */
        for ( View v : linkLayouts ) {
            // Tagged views that are not TextViews are skipped; LinkMovementMethod lets link spans
            // in the text respond to taps.
            if ( v instanceof TextView ) {
                ((TextView) v).setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

    @Override
    public void onDestroy() {
        if ( adView != null ) { adView.destroy(); }

        // A failure to unregister is swallowed so super.onDestroy still runs.
        try {
            LocalBroadcast.getInstance(ActivityHelp.this).unregisterReceiver(levelsReceiver);

        } catch (Exception e) { /* Do nothing */ }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;

        if ( adView != null ) adView.pause();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume so the banner is removed even if the status changed while the
        // screen was in the background.
        updateAdVisibility();

        if ( adView != null ) adView.resume();

        resumed = true;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Logs the event before starting the FAQ intent; if starting fails, the stack trace is printed
     * and the screen stays open.
     */
    public void onGoToFAQ(View v) {
        try {
            analytics.logFaqOpened();
            startActivity(new IntentHelper(this).faqIntent());

        } catch (Exception ex) { ex.printStackTrace(); }
    }

    public void onGoToHowToOnYouTube(View v) {
        try {
            analytics.logYoutubeOpened();
            // Wraps the intent in a chooser with no title so the user picks the app that opens it.
            startActivity(Intent.createChooser(new IntentHelper(this).youtubeIntent(), null));

        } catch (Exception ex) { ex.printStackTrace(); }
    }

    public void onCheckDetectionLog(View v) {
        try {
            Intent detectionLogIntent = new Intent(ActivityHelp.this, ActivityPreferences.class);
            // Both preference handlers open ActivityPreferences and select the section through the
            // intent action alone.
            detectionLogIntent.setAction("com.example.dashcamtravel.intent.action.preferences.show_detection_log");

            startActivity(detectionLogIntent);

        } catch (Exception ex) { ex.printStackTrace(); }
    }

    public void onRunAppDiagnostic(View v) {
        try {
            Intent appDiagnostic = new Intent(ActivityHelp.this, ActivityPreferences.class);
            appDiagnostic.setAction("com.example.dashcamtravel.intent.action.preferences.show_app_diag");

            startActivity(appDiagnostic);

        } catch (Exception ex) { ex.printStackTrace(); }
    }

    public void onOpenAppSettings(View v) {
        try {
            Intent appSettings = new IntentHelper(ActivityHelp.this).appSettingsIntent();
            // setFlags replaces any flags already on the intent with FLAG_ACTIVITY_NEW_TASK alone.
            appSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            startActivity(appSettings);

        } catch (Exception ex) { ex.printStackTrace(); }
    }

    public static String getTag() {
        return TAG;
    }
}
