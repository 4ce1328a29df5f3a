/*
 * Help screen with FAQ and troubleshooting links that open app settings, the don't-kill-my-app
 * intent, the FAQ, a how-to video chooser, the detection log and the pro screen. onCreate starts
 * the banner ad, styles the link texts, registers levelsReceiver for the levels-initialized
 * broadcast and makes views tagged "link" respond to taps; onDestroy unregisters that receiver.
 * refreshLevels runs on every resume and on each matching broadcast. Most click handlers first
 * record a tracker event, then start an intent, printing any exception instead of letting it crash
 * the screen.
 */
package cz.lannelor.dashcamtravel.screen;

import android.app.Activity;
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cz.lannelor.dashcamtravel.R;
import cz.lannelor.dashcamtravel.screen.preferences.ActivityPreferences;

import java.util.ArrayList;

import kotlin.Unit;

import unnamed.ActivityHelpBinding;
import unnamed.AppUtils;
import unnamed.BannerAdManager;
import unnamed.BaseActivity;
import unnamed.IntentBuilder;

public class ActivityHelp extends BaseActivity<ActivityHelpBinding> {

    public static final String TAG = "ActivityHelp";

    /**
     * Static, so it is shared by all instances: it reflects the most recent onResume or onPause of
     * any ActivityHelp.
     */
    public static boolean isVisible;

    @Override
    public ActivityHelpBinding inflateBinding(@NonNull LayoutInflater inflater) {
        return ActivityHelpBinding.inflate(inflater);
    }

    /**
     * Banner ad callback: starts ActivityPro with an explicit intent that also carries a fixed
     * action string.
     */
    private static Unit startProActivity(Activity activity) {

        Intent pro = new Intent(activity, ActivityPro.class)
                .setAction("com.example.dashcamtravel.intent.action.pro.start");
        activity.startActivity(pro);
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The ad manager gets the ad container and a callback that opens the pro screen when
        // invoked.
        bannerAd = new BannerAdManager(this, binding.adContainer, () -> startProActivity(this),
                "YOUR_AD_UNIT_ID", "MainActivityBanner");
        bannerAd.start();

        // Passing 3 leaves the first three characters coloured but not underlined; the detection
        // log line passes 0, so its whole text is underlined.
        binding.textCheckAppSettings.setText(makeUnderlinedText(getString(R.string.helpFAQFirstCheckAppSettings), 3));
        binding.textCheckDontKillMyApp.setText(makeUnderlinedText(getString(R.string.helpFAQSecondCheckDontKillMyApp), 3));
        binding.textGoToFaq.setText(makeUnderlinedText(getString(R.string.helpFAQThirdGoToFAQ), 3));
        binding.textCheckDetectionLog.setText(makeUnderlinedText(getString(R.string.helpAutostartCheckDetectionLog), 0));

        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.example.broadcastAction.levelsinitialized");
        // Registered with LocalBroadcastManager, so only broadcasts sent through it inside this
        // process arrive. It stays registered until onDestroy, so broadcasts arriving while paused
        // also trigger a refresh.
        LocalBroadcastManager.getInstance(ActivityHelp.this).registerReceiver(levelsReceiver, filter);

        tracker.logEvent("Screen", TAG, null);

        // Add the logic for links to the views
        AppUtils.hideUnsupportedViews(binding.content);
        // LinkMovementMethod makes link spans inside each tagged TextView respond to taps; tagged
        // views that are not TextViews are skipped.
        ArrayList<View> views = AppUtils.findViewsWithTag(binding.content, "link");
        for (View v : views) {
            if (v instanceof TextView) {
                ((TextView) v).setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

    @Override
    public void onDestroy() {
        // Any exception from unregistering is ignored so that super.onDestroy always runs.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(levelsReceiver);
        }
        catch (Exception ignore) {
        }
        super.onDestroy();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Levels are refreshed on every return to the foreground, in addition to the refresh
        // driven by the broadcast.
        refreshLevels();
        isVisible = true;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
    }

    /**
     * Colours the whole text with the theme's accent colour and underlines it from start to the
     * end. For example, with a 12-character text and start 3, the colour span covers 0..12 and the
     * underline covers 3..12. start must lie between 0 and the text length, or setSpan throws.
     */
    public final SpannableString makeUnderlinedText(String text, int start) {
        SpannableString s = new SpannableString(text);
        s.setSpan(new ForegroundColorSpan(ContextCompat
                .getColor(this, getAppTheme().getAccentColor())), 0, text.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        s.setSpan(new UnderlineSpan(), start, text.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return s;
    }

    public final BroadcastReceiver levelsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            AppUtils.logDebug(TAG, "BroadcastReceiver onReceive(): " + action);
            // Null actions are ignored. Only the levels-initialized action triggers refreshLevels,
            // which runs on the enclosing activity through ActivityHelp.this.
            if (action == null) return;
            if (action.equals("com.example.broadcastAction.levelsinitialized")) {
                ActivityHelp.this.refreshLevels();
            }
        }
    };

    public void onOpenAppSettings(@NonNull View v) {
        try {
            tracker.sendHelpCheckPermission();
            Intent appSettings = new IntentBuilder(this).appSettingsIntent();
            // FLAG_ACTIVITY_NEW_TASK launches the settings screen in a separate task; the other
            // external targets below do not all set it.
            appSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(appSettings);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onCheckDontKillMyApp(@NonNull View v) {
        try {
            tracker.sendHelpGoToDontKillMyApp();

            Intent dontKillMyApp = new IntentBuilder(this).dontKillMyAppIntent();
            dontKillMyApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(dontKillMyApp);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens ActivityPreferences with the show-detection-log action. Unlike the other handlers, it
     * sends no tracker event.
     */
    public void onCheckDetectionLog(@NonNull View v) {
        // Open detection log
        try {
            Intent preferences = new Intent(this, ActivityPreferences.class);
            preferences.setAction("cz.lannelor.dashcamtravel.intent.action.preferences.show_detection_log");
            startActivity(preferences);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onGoToFAQ(@NonNull View v) {
        try {
            tracker.sendHelpGoToFaq();

            Intent faq = new IntentBuilder(this).faqIntent();
            startActivity(faq);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onGoToHowToOnYouTube(@NonNull View v) {
        try {
            tracker.sendHelpHowToYT();

            Intent howTo = new IntentBuilder(this).howToOnYouTubeIntent();
            // createChooser with a null title makes the user pick which app handles the how-to
            // intent each time.
            Intent shareIntent = Intent.createChooser(howTo, null);
            startActivity(shareIntent);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

}
