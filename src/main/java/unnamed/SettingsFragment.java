/*
 * Hosts the app's settings screen. onCreatePreferences binds entries by key, restores the stored
 * YouTube account and builds the statistics and scheduled-worker summaries. Two key-based switches
 * then handle clicks and value changes. The YouTube upload path runs from the auto-upload checkbox
 * or the account entry through checkYtAccount, which checks network, consent and the GET_ACCOUNTS
 * permission in turn. It then goes to the account chooser, GetChannelTask and its two callbacks,
 * which either keep the account and reschedule the upload worker or drop it through
 * clearYtAccount. Dialogs are recorded in a map keyed by DialogKey codes so they can be closed one
 * at a time or all together. A main-thread handler refreshes the temperature summary every few
 * seconds between resume and pause.
 */
package unnamed;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.googleapis.json.GoogleJsonError;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.youtube.model.Channel;

import cz.lannelor.dashcamtravel.DashCamTravel;
import cz.lannelor.dashcamtravel.R;
import cz.lannelor.dashcamtravel.exception.StorageException;
import cz.lannelor.dashcamtravel.screen.ActivityPro;
import cz.lannelor.dashcamtravel.work.YouTubeAutoUploadWorker;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlinx.coroutines.Job;

/**
 * Settings screen host. It binds preference entries by key, routes clicks through onPreferenceClick and changes
 * through onPreferenceChange, and drives the YouTube account flow. That flow uses permission request 1, consent
 * request 2, account chooser request 3 and battery settings request 4.
 */
public class SettingsFragment extends BaseSettingsFragment implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener, androidx.preference.PreferenceManager.OnDisplayPreferenceDialogListener, GetChannelTask.Listener {
    /**
     * Used as the tag for every log call here and as the screen name in the analytics event logged
     * at the end of onCreatePreferences.
     */
    public static final String LOG_TAG = "oz2";
    /**
     * Static, so it holds the title computed by whichever instance ran onCreatePreferences last.
     * It titles both the detection log entry and the detection log dialog.
     */
    public static String detectionTitle;
    /**
     * Created in onCreatePreferences with the YouTube scopes and an exponential back-off. Its
     * selected account comes from the stored prefYTAccount or from the chooser result. It supplies
     * the chooser intent and is handed to every GetChannelTask.
     */
    public GoogleAccountCredential accountCredential;
    /**
     * Starts empty and is replaced by loadProtectedApps. When the list is empty the entry is
     * hidden. Otherwise the click handler uses the first app's label and opens the settings intent
     * of each app in order.
     */
    public List<ProtectedApps.App> protectedApps = new ArrayList<>();
    /**
     * Guards chooseAccount. It is set to false just before the chooser is launched and back to
     * true only when a request-3 result arrives.
     */
    public boolean canChooseAccount = true;
    public Preference accountPref;
    public CheckBoxPreference autoUploadPref;
    public EditTextPreference customNamingPref;
    public Preference protectedAppPref;
    public Preference servicesPref;
    public Preference logDetectionPref;
    public Preference logYtPref;
    public Preference generateFilePref;
    public Preference editFilePref;
    public Preference scheduledTaskPref;
    public Preference temperaturePref;
    public Preference statisticsPref;
    public Preference ratingPref;
    public Preference translatePref;
    public Preference rulesPref;
    public Preference versionPref;
    /**
     * Shared by the temperature and version entries for their tap sequences. A tap that comes 500
     * ms or more after the previous one resets both fields and is not counted. For example, taps
     * at 0, 200 and 400 ms give tapCount 3; a tap at 1000 ms resets it to 0, and the next tap
     * starts again at 1.
     */
    public long lastTapTime = 0;
    public int tapCount = 0;
    /**
     * Kept so that each new countdown toast from the version entry cancels the one still showing.
     */
    public Toast versionToast = null;
    /**
     * Maps a DialogKey code to the dialog last shown under it. Putting a second dialog under the
     * same code replaces the map entry but does not dismiss the dialog that was there.
     */
    public final HashMap<Integer, Dialog> dialogs = new HashMap<>();
    /**
     * Holds the log-reading jobs started by showDetectionLog and showYtLog so that cancelTasks can
     * cancel them on pause.
     */
    public final ArrayList<Job> pendingTasks = new ArrayList<>();
    /**
     * Set to the hosting activity in onCreatePreferences. updateTemperature returns early while it
     * is still null.
     */
    public Context context;
    /**
     * Bound to the main looper, so the delayed refresh runs on the UI thread and may update
     * preference summaries. onDestroy clears every callback and message on it.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single Runnable instance is needed so that removeCallbacks in onPause matches exactly what
     * postDelayed queued.
     */
    public final Runnable refreshTask = this::refreshTemperature;
    /**
     * Delay between the end of one temperature update and the start of the next, in milliseconds.
     */
    public final long refreshIntervalMs = 3000;
    /**
     * Created as the last reader-related step in onCreatePreferences and cancelled in onDestroy.
     * While it is null no temperature read is attempted.
     */
    public CpuThermalReader temperatureMonitor = null;

    /**
     * Each constant's code is used as the key into the dialogs map. No constant uses code 4, and
     * the YouTube-related keys start at 100. The rating and send dialogs both register under ID,
     * so showing one replaces the other's entry.
     */
    public enum DialogKey {
        PROGRESS_BAR(0),
        ID(1),
        DEBUG(2),
        RATING(3),
        RULES(5),
        LOG_DETECTION(6),
        PERMISSION_REQ_TO_NOTIFICATION_LISTENER(7),
        PERMISSION_INFO(8),
        MISSING_PERMISSION_LOCATION(9),
        MISSING_PERMISSION_LOCATION_BACKGROUND(10),
        PROTECTED_APPS(11),
        YT_SERVICES(100),
        YT_REMOVE_ACCOUNT(101),
        YT_MISSING_CHANNEL(102),
        YT_NO_VERIFY(103),
        LOG_YT(104);

        /**
         * Integer key used with the dialogs map; it is fixed per constant at declaration.
         */
        public final int code;

        DialogKey(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * Returns a new array of all 16 constants in declaration order on each call, so a caller
         * can modify it without affecting other callers.
         */
        public static DialogKey[] allKeys() {
            return new DialogKey[]{
                    PROGRESS_BAR,
                    ID,
                    DEBUG,
                    RATING,
                    RULES,
                    LOG_DETECTION,
                    PERMISSION_REQ_TO_NOTIFICATION_LISTENER,
                    PERMISSION_INFO,
                    MISSING_PERMISSION_LOCATION,
                    MISSING_PERMISSION_LOCATION_BACKGROUND,
                    PROTECTED_APPS,
                    YT_SERVICES,
                    YT_REMOVE_ACCOUNT,
                    YT_MISSING_CHANNEL,
                    YT_NO_VERIFY,
                    LOG_YT
            };
        }
    }

    @Override
    public void onDestroyView() { // View Destroyed
        super.onDestroyView();
        AppUtils.writeLogFile(LOG_TAG, "onDestroyView()", 7);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        AppUtils.writeLogFile(LOG_TAG, "onDetach(Activity)", 7);
    }

    @Override
    public void onPause() {
        super.onPause();
        AppUtils.writeLogFile(LOG_TAG, "onPause()", 7);
        dismissSnackbar();
        mainHandler.removeCallbacks(refreshTask);
        cancelTasks();
    }

    /**
     * updateTemperature starts one refresh chain per call; onPause removes it again.
     */
    @Override
    public void onResume() {
        super.onResume();
        AppUtils.writeLogFile(LOG_TAG, "onResume()", 7);
        // Refreshes the ad area on every resume. The levels-initialized broadcast also triggers
        // this refresh, so ads can update while the screen stays open.
        updateAdUi();
        updateTemperature();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        AppUtils.writeLogFile(LOG_TAG, "onStop()", 7);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppUtils.writeLogFile(LOG_TAG, "onViewCreated()", 7);
        final Activity activity = getActivity();
        if (activity != null) {
            final String action = activity.getIntent().getAction();
            if (action != null && action.equals("cz.lannelor.dashcamtravel.intent.action.preferences.show_detection_log")) {
                // Scrolling happens before the log read starts, so the entry is in view behind the
                // progress dialog.
                scrollToPreference("prefLogDetection");
                showDetectionLog();
            }
        }
    }

    /**
     * Returning true lets the preference store newValue; returning false rejects it and leaves the
     * old value. Only the auto-upload branch can return false: when battery optimisation is still
     * active, or when no account and no network are present.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        AppUtils.writeLogFile(LOG_TAG, "onPreferenceChange(): " + preference.getKey(), 1);
        final String prefKey = preference.getKey();
        switch (prefKey) {
            case "prefYTAutoUpload": {
                // Enabling returns false, before touching the account or the worker, until battery
                // optimisation is ignored. The settings result comes back to onActivityResult with request code
                // 4. Disabling always goes through.
                if((boolean) newValue && !AppUtils.isIgnoringBatteryOptimizations(context)){
                    AppUtils.openSettingsForResult(this, context, 4);
                   return false;
                }
                // Read from storage, because the account is kept apart from the checkbox value
                // that is changing.
                final String accountName = sharedPref.getString("prefYTAccount", "");
                // Enabling with no stored account starts the account flow but still returns true,
                // so the box is checked at once. If that flow later fails or is cancelled,
                // clearYtAccount, onYtCancel or the permission-denied path uncheck it again.
                if ((boolean) newValue && accountName.isEmpty()) {
                    if (!AppUtils.hasNetwork(context)) {
                        openConnectivitySettings();
                        return false;
                    }
                    checkYtAccount();
                }
                // The worker is cancelled before it is scheduled, so enabling always replaces any
                // existing schedule. This also runs when checkYtAccount has just started and no
                // account is stored yet.
                if (((boolean) newValue)) {
                    YouTubeAutoUploadWorker.cancel(context);
                    YouTubeAutoUploadWorker.schedule(context);
                } else {
                    YouTubeAutoUploadWorker.cancel(context);
                }
                // Auto-delete counts as enabled only when the stored value is above 1; the default
                // of 1 means off. newValue is passed directly because the change listener runs
                // before the new checkbox state is saved, so reading it from storage here would
                // still give the old value.
                final boolean enabled = sharedPref.getInt("prefAutoDeleteOldFiles",1) > 1;
                updateScheduledTask((boolean) newValue, enabled);
                break;
            }
            case "prefYTCustomNaming": {
                // An empty template produces no preview, and the empty value is still accepted.
                final String value = (String) newValue;
                if(!value.isEmpty()) {
                    // Only the stored value "1" selects imperial units. The default "2", and any
                    // other value, keeps metric labels.
                    final boolean imperialUnits = sharedPref.getString("prefUnits","2").equals("1");
                    final String kmString = context.getString(R.string.km);
                    final String miString = context.getString(R.string.mi);
                    final String kmPerHourString = context.getString(R.string.km_h);
                    final String mphString = context.getString(R.string.mph);
                    final String meterString = context.getString(R.string.meters);
                    final String feetString = context.getString(R.string.feet);
                    // Fills the template with fixed sample data so the user sees how each
                    // placeholder expands. The sample values are the current time, a size of 2 ×
                    // 1024 × 1024 × 1024 = 2147483648 bytes, 1920x1080, a distance of 60000,
                    // speeds of 40 and 25, altitudes of 625 and 55, and two sample addresses.
                    final String formattedValue = VideoMetadataFormatter.formatTemplate(
                            getString(R.string.appName),
                            System.currentTimeMillis(),
                            value,
                            AppUtils.formatFileSize(2L * 1024 * 1024 * 1024),
                            "1920x1080",
                            AppUtils.formatDistance(60000, imperialUnits, kmString, miString),
                            AppUtils.formatSpeed(40, imperialUnits, kmPerHourString, mphString),
                            AppUtils.formatSpeed(25, imperialUnits, kmPerHourString, mphString),
                            AppUtils.formatAltitude(625, imperialUnits, meterString, feetString),
                            AppUtils.formatAltitude(55, imperialUnits, meterString, feetString),
                            "Washington Ave, Miami, USA",
                            "Atlantic Ave, Daytona Beach, USA"
                    );
                    // Shown with LENGTH_INDEFINITE. onPreferenceClick clears it when the entry is clicked again,
                    // and onPause clears it on pause.
                    SnackbarUtils.showWithAction(
                            this,
                            getString(R.string.previewOnly) + ":\n" + formattedValue,
                            R.string.ok,
                            SnackbarDuration.LENGTH_INDEFINITE, false, true, null);
                }
                break;
            }
        }
        return true;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        super.onCreatePreferences(savedInstanceState, rootKey);
        context = getActivity();
        AppUtils.logDebug(LOG_TAG, "onCreatePreferences()");
        // Load the preferences from an XML resource
        addPreferencesFromResource(R.xml.preferences_others);

        // Computed before bindPreferences so the bound detection log entry can take it as its
        // title straight away.
        detectionTitle = AppUtils.capitalize(getString(R.string.prefDetection));

        // Must follow addPreferencesFromResource and precede the steps below, which all use the bound fields.
        bindPreferences();
        logDetectionPref.setTitle(detectionTitle);

        loadProtectedApps();
        setVersionSummary();
        loadScheduledTask();
        updateStatistics();
        // google account
        accountCredential = GoogleAccountCredential
                .usingOAuth2(context, Arrays.asList(VideoMetadataFormatter.YOUTUBE_SCOPES))
                .setBackOff(new ExponentialBackOff());

        // The stored name is applied to the credential. If no device account matches that name,
        // the credential reports no selected account, and the stored account is dropped; this also
        // unchecks auto upload. Otherwise the name becomes the account entry's summary.
        final String accountName = sharedPref.getString("prefYTAccount", "");
        if (!accountName.isEmpty()) {
            accountCredential.setSelectedAccountName(accountName);
            if (accountCredential.getSelectedAccount() == null) {
                FileLogger.logYouTube(context, "Unknown name. Remove YouTube account from the app.");
                clearYtAccount();
            } else {
                accountPref.setSummary(accountName);
            }
        }

        // Unregistered in onDestroy. The only action handled is levelsinitialized, which refreshes the ad
        // UI.
        IntentFilter levelsInitialized = new IntentFilter();
        levelsInitialized.addAction("com.example.broadcastAction.levelsinitialized");
        LocalBroadcastManager.getInstance(context).registerReceiver(connectivityReceiver, levelsInitialized);
        
        // Created after context is set. Until this runs, updateTemperature returns without
        // reading.
        temperatureMonitor = new CpuThermalReader(context);
        // Records one screen view each time the preferences are created.
        analytics.logEvent("Screen", LOG_TAG, null);
    }

    /**
     * Builds the statistics summary from four stored counters, each formatted with its own string
     * resource in the default locale. Distance and average speed follow the same units rule as the
     * naming preview. One trailing newline, if present, is removed so the summary does not end
     * with a blank line.
     */
    public final void updateStatistics() {
        final Locale locale = Locale.getDefault();
        String result = "";
        final boolean imperialUnits = sharedPref.getString("prefUnits","2").equals("1");
        result += String.format(locale, getString(R.string.prefStatTotalVideo), sharedPref.getInt("prefStatTotalVideo", 0));
        result += String.format(locale, getString(R.string.prefStatTotalDistance), AppUtils.formatDistance(sharedPref.getInt("prefStatTotalDistance", 0), imperialUnits, getString(R.string.km), getString(R.string.mi)));
        int totalTimeSec = sharedPref.getInt("prefStatTotalTime", 0);
        // Converts stored seconds to whole hours, rounding down: 5400 s gives 1 and 3599 s gives
        // 0. Zero and negative values are shown unchanged.
        int totalTime = totalTimeSec > 0 ? (int) TimeUnit.SECONDS.toHours(totalTimeSec) : totalTimeSec;
        result += String.format(locale, getString(R.string.prefStatTotalTime), totalTime);
        result += String.format(locale, getString(R.string.prefStatTotalAvgSpeed), AppUtils.formatSpeed(sharedPref.getInt("prefStatTotalAvgSpeed", 0), imperialUnits, getString(R.string.km_h), getString(R.string.mph)));
        if(result.endsWith("\n")){
            result = result.substring(0, result.length() - 1);
        }
        statisticsPref.setSummary(result);
    }
    
    /**
     * Each key looked up here must exist in the loaded XML, or findPreference returns null and the
     * next call on it throws. The scheduled-task and statistics entries get no listener because
     * they only display summaries.
     */
    private void bindPreferences() {
        autoUploadPref = findPreference("prefYTAutoUpload");
        autoUploadPref.setOnPreferenceChangeListener(this);
        accountPref = findPreference("prefYTAccount");
        accountPref.setOnPreferenceClickListener(this);
        customNamingPref = findPreference("prefYTCustomNaming");
        customNamingPref.setOnPreferenceClickListener(this);
        customNamingPref.setOnPreferenceChangeListener(this);
        protectedAppPref = findPreference("prefCheckProtectedApp");
        protectedAppPref.setOnPreferenceClickListener(this);
        servicesPref = findPreference("prefYTServices");
        servicesPref.setOnPreferenceClickListener(this);
        editFilePref = findPreference("prefExpertSettingsEditFile");
        editFilePref.setOnPreferenceClickListener(this);
        generateFilePref = findPreference("prefExpertSettingsGenerateFile");
        generateFilePref.setOnPreferenceClickListener(this);
        logYtPref = findPreference("prefLogYT");
        logYtPref.setOnPreferenceClickListener(this);
        logDetectionPref = findPreference("prefLogDetection");
        logDetectionPref.setOnPreferenceClickListener(this);
        scheduledTaskPref = findPreference("prefScheduledTask");
        temperaturePref = findPreference("prefTemperature");
        temperaturePref.setOnPreferenceClickListener(this);
        statisticsPref = findPreference("prefStatistics");
        // These three entries are handled only in onPreferenceClick by key, so they are not kept
        // in fields.
        findPreference("prefResetTips").setOnPreferenceClickListener(this);
        findPreference("prefResetActMainCar").setOnPreferenceClickListener(this);
        findPreference("prefSendLogs").setOnPreferenceClickListener(this);
        ratingPref = findPreference("prefRating");
        ratingPref.setOnPreferenceClickListener(this);
        final Preference sharePref = findPreference("prefShareApp");
        sharePref.setOnPreferenceClickListener(this);
        translatePref = findPreference("prefTranslate");
        translatePref.setOnPreferenceClickListener(this);
        rulesPref = findPreference("prefRules");
        rulesPref.setOnPreferenceClickListener(this);
        versionPref = findPreference("prefVersion");
        versionPref.setOnPreferenceClickListener(this);
    }

    /**
     * On Android 10 and later it opens the system internet connectivity panel if some activity can
     * handle it. On older versions, or when nothing resolves the panel, it shows a no-connection
     * toast instead.
     */
    private void openConnectivitySettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Intent panel = new Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY);
            if (panel.resolveActivity(context.getPackageManager()) != null) {
                startActivity(panel);
                return;
            }
        }
        AppUtils.showToast(context, getString(R.string.noInternetConnection), Toast.LENGTH_LONG);
    }

    /**
     * Dismisses every tracked dialog and empties the map. Entries are removed through the iterator
     * because removing them from the map directly during the loop would throw a
     * ConcurrentModificationException. Entries with a null dialog are removed as well. If a
     * dismiss throws, the exception is printed and the remaining entries stay in the map.
     */
    private void dismissAllDialogs() {
        try {
            final Iterator<Integer> iterator = dialogs.keySet().iterator();
            while (iterator.hasNext()) {
                final Integer key = iterator.next();
                final Dialog dialog = dialogs.get(key);
                if(dialog != null) {
                    dialog.dismiss();
                }
                iterator.remove();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the worker summary from the saved settings, using the same auto-delete threshold as
     * the change handler.
     */
    public final void loadScheduledTask() {
        final boolean isYoutubeAutoUploadEnabled = sharedPref.getBoolean("prefYTAutoUpload", false);
        final boolean isAutoDeleteOldFilesEnabled = sharedPref.getInt("prefAutoDeleteOldFiles",1) > 1;
        updateScheduledTask(isYoutubeAutoUploadEnabled, isAutoDeleteOldFilesEnabled);
    }
    
    /**
     * For each enabled worker, it parses the stored last-run time with the shared formatter and
     * adds the worker's interval to estimate the next run: 60 minutes for upload and 480 for
     * auto-delete. LocalTime wraps at midnight, so a last run of 23:30 with 60 minutes added shows
     * a next run of 00:30. If the stored time is empty or cannot be parsed, the parse throws
     * inside that worker's try block and only that worker's line is left out. With no lines at
     * all, the entry is hidden.
     */
    public final void updateScheduledTask(boolean isYoutubeAutoUploadEnabled, boolean isAutoDeleteOldFilesEnabled) {
        AppUtils.logDebug(LOG_TAG, "initScheduledTask()");
        String result = "";
        if (isYoutubeAutoUploadEnabled) {
            try {
                final String lastRunTime = sharedPref.getString("prefLastRunWorkerAutoUpload", "");
                final DateTimeFormatter formatter = AppUtils.timeFormatter;
                final LocalTime lastRun = LocalTime.parse(lastRunTime, formatter);
                final LocalTime nextRun = lastRun.plusMinutes(60L);
                final String nextRunTime = nextRun.format(formatter);
                result += formatWorkerLine(getString(R.string.youtubeAutoUpload), lastRunTime, nextRunTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (isAutoDeleteOldFilesEnabled) {
            try {
                final String lastRunTime = sharedPref.getString("prefLastRunWorkerAutoDeleteOldFiles", "");
                final DateTimeFormatter formatter = AppUtils.timeFormatter;
                final LocalTime lastRun = LocalTime.parse(lastRunTime, formatter);
                final LocalTime nextRun = lastRun.plusMinutes(480L);
                final String nextRunTime = nextRun.format(formatter);
                result += formatWorkerLine(getString(R.string.autoDeleteOldFiles), lastRunTime, nextRunTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(result.endsWith("\n")){
            result = result.substring(0, result.length() - 1);
        }
        // Visibility is set in both branches because this method also runs after the settings
        // change, and an entry hidden earlier must reappear.
        if (result.isEmpty()) {
            scheduledTaskPref.setVisible(false);
        } else {
            scheduledTaskPref.setVisible(true);
            scheduledTaskPref.setSummary(result);
        }
    }
    
    /**
     * Starts an asynchronous read whose callback passes both readings to updateTemperatureText,
     * and that method queues the next refresh. The chain therefore continues only when the
     * callback reaches updateTemperatureText. An exception thrown here is swallowed, and no new
     * refresh is queued for it.
     */
    public final void updateTemperature() {
        try {
            if (context == null || temperatureMonitor == null) {
                return;
            }

            // The locale is captured once per read and passed to the callback, so both readings
            // use the same formatting.
            final Locale locale = Locale.getDefault();
            temperatureMonitor.readTemperature((value, battery) -> {
                updateTemperatureText(locale ,value, battery);
            });
        } catch (Exception e) {
        }
    }

    /**
     * Readings outside 0 to 150 degrees are left out of the summary. Fahrenheit is computed as 1.8
     * × C + 32 and rounded: 45.4 gives "45°C / 114°F", since 113.72 rounds to 114. The battery
     * current line is always added. The postDelayed call sits outside the try block, so the next
     * refresh is queued even when formatting or setSummary throws.
     */
    public final void updateTemperatureText(Locale locale, float value, float batteryValue) {
        try {
            String result = "";
            if (value >= 0 && value <= 150) {
                String cpuTempC = String.format(locale, "%d", Math.round(value));
                String cpuTempF = String.format(locale, "%d", Math.round(1.8 * value + 32));
                result += String.format(getString(R.string.prefTempCPU), cpuTempC + "°C / " + cpuTempF + "°F") + "\n";
            }
            if (batteryValue >= 0 && batteryValue <= 150) {
                String batteryTempC = String.format(locale, "%d", Math.round(batteryValue));
                String batteryTempF = String.format(locale, "%d", Math.round(1.8 * batteryValue + 32));
                result += String.format(getString(R.string.prefTempBattery), batteryTempC + "°C / " + batteryTempF + "°F") + "\n";
            }

            final int currentMA = AppUtils.getBatteryCurrent(context);
            result += String.format(getString(R.string.prefCurrentBattery), currentMA);
            if(result.endsWith("\n")){
                result = result.substring(0, result.length() - 1);
            }
            temperaturePref.setSummary(result);
        } catch (Exception e) {
        }
        mainHandler.postDelayed(refreshTask, refreshIntervalMs); // reschedule next refresh
    }

    /**
     * Target of refreshTask. It starts a new read, which leads back to updateTemperatureText and
     * the next postDelayed, giving a repeating cycle about every 3 seconds plus the read time.
     */
    public final void refreshTemperature() {
        updateTemperature();
    }

    /**
     * Builds one summary line such as "Name: 10:00,  ~11:00" followed by a newline, with two
     * spaces before the tilde. updateScheduledTask removes the final newline.
     */
    public final String formatWorkerLine(String stringId, String lastRunTime, String nextRunTime) {
        return stringId + ": " + lastRunTime + ",  ~" + nextRunTime + "\n";
    }
    
    /**
     * Sets a fixed version string as the summary; it is not read from the package info.
     */
    public final void setVersionSummary() {
        versionPref.setSummary("2.2.3 (0227)");
    }
    
    /**
     * Hides the entry when no matching app is found. If the lookup throws, the exception is
     * printed, the entry stays visible and the list keeps its previous contents.
     */
    public final void loadProtectedApps() {
        try {
            protectedApps = ProtectedApps.findProtectedApps(context);
            if (protectedApps.size() == 0) {
                protectedAppPref.setVisible(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        AppUtils.logDebug(LOG_TAG, "onPreferenceClick()");
        switch (preference.getKey()) {
            case "prefRating":
                showRatingDialog();
                return true;
            case "prefResetTips":
                // Sets four tip flags back to true and four guide-shown flags back to false, so
                // every hint and guide appears again.
                analytics.sendResetTips(true);
                sharedPref.putBoolean("prefTipSpeedRouteMap", true);
                sharedPref.putBoolean("prefTipStopRecording", true);
                sharedPref.putBoolean("prefTipHowToShowActions", true);
                sharedPref.putBoolean("prefTipTmpRecordSaveDelayed", true);
                sharedPref.putBoolean("prefGuideActMainCarShown", false);
                sharedPref.putBoolean("prefGuideLastDriveShown", false);
                sharedPref.putBoolean("prefGuideStartRecordingShown", false);
                sharedPref.putBoolean("prefGuideStopRecordingAndExitShown", false);
                AppUtils.showToast(context, getString(R.string.ok), Toast.LENGTH_SHORT);
                return true;
            case "prefResetActMainCar":
                // Without network this branch breaks, so onPreferenceClick returns false.
                if (!AppUtils.hasNetwork(context)) {
                    openConnectivitySettings();
                    break;
                }
                analytics.sendResetActMainCar(true);
                // When checkAvailable is false, nothing happens and the click still reports
                // handled. Otherwise the screen lock toggled here is toggled back in
                // onActMainCarProgress. The progress dialog is registered under PROGRESS_BAR so
                // that method can dismiss it.
                if (ExifWriter.checkAvailable(context)) {
                    ActivityState.toggleScreenLock(getActivity());
                    final AlertDialog progressDialog = DialogBuilder.createHorizontalProgressDialog(context, false, false);
                    if (progressDialog != null && getActivity() != null && !ActivityState.isFinishing(getActivity())) {
                        progressDialog.show();
                        dialogs.put(DialogKey.PROGRESS_BAR.getCode(), progressDialog);
                    }
                    // The old update timestamp is removed before downloading. onActMainCarProgress
                    // writes a new one only when the download succeeds, so a failed run leaves no
                    // timestamp.
                    sharedPref.remove("prefActMainCarUpdatedTimestamp");
                    final ActMainImageSync actMainImageSync = new ActMainImageSync(context);
                    // The two lambdas implement Kotlin function types, so they return null to
                    // satisfy the Unit return type from Java.
                    actMainImageSync.downloadAllImages(
                            (onProgress, max, percentage) -> {
                                updateProgress(progressDialog, onProgress, max, percentage);
                                return null;
                            },
                            (onCompleted) -> {
                                onActMainCarProgress(onCompleted);
                                return null;
                            });
                }
                return true;
            case "prefShareApp":
                analytics.sendShare("Preference");
                // Shares a plain-text message with the store link through a chooser with no title.
                final Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.checkThisApp) +
                        "https://play.google.com/store/apps/details?id=com.example.app");
                startActivity(Intent.createChooser(intent, null));
                return true;
            case "prefRules":
                // Offline, the connectivity panel or toast replaces the rules dialog, and the
                // click still counts as handled.
                if (!AppUtils.hasNetwork(context)) {
                    openConnectivitySettings();
                    return true;
                }
                showRulesDialog();
                return true;
            case "prefCheckProtectedApp":
                // Uses the first protected app's label for the dialog text. Its action closes the
                // dialog and then opens each app's settings in turn; a failure for one app is
                // printed and the loop moves on to the next.
                final Dialog protectedAppsDialog = DialogBuilder.createProtectedAppsDialog(context, true, protectedApps.get(0).getLabel(), false,
                        null,
                        () -> {
                            dismissDialog(DialogKey.PROTECTED_APPS);
                            for (int i1 = 0; i1 < protectedApps.size(); i1++) {
                                try {
                                    startActivity(protectedApps.get(i1).getSettingsIntent());
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                            return null;
                        }
                ).create();
                // The dialog is registered only when it is actually shown. This branch ends with
                // break, so the click returns false.
                if (getActivity() != null && !ActivityState.isFinishing(getActivity())) {
                    protectedAppsDialog.show();
					dialogs.put(DialogKey.PROTECTED_APPS.getCode(), protectedAppsDialog);
				}
                break;
            case "prefExpertSettingsEditFile":
                try {
                    // A StorageException leads to a snackbar about unavailable external storage.
                    // Any other failure is only printed.
                    startActivity(Intent.createChooser(MapUtils.createEditIntent(context), null));
                } catch (StorageException e) {
                    e.printStackTrace();
                    SnackbarUtils.showWithAction(this, getString(R.string.externalStorageNotAvailable), R.string.ok, SnackbarDuration.LENGTH_INDEFINITE, true, true, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "prefExpertSettingsGenerateFile":
                // Captured because inside the anonymous callback this refers to the callback,
                // while the snackbar needs the fragment.
                final SettingsFragment fragment = this;
                MapUtils.checkExternalStorage(context, true, new MapUtils.StorageCallbacks.Callback() {
                    @Override
                    public void onAvailable(Object item) {
                        AppUtils.showToast(context, getString(R.string.ok), Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onUnavailable() {
                        SnackbarUtils.showWithAction(
                                fragment,
                                getString(R.string.externalStorageNotAvailable),
                                R.string.ok,
                                SnackbarDuration.LENGTH_INDEFINITE
                                , true, true, null);
                    }
                });
                return true;

            case "prefYTCustomNaming":
                // Clearing here removes the preview snackbar shown by onPreferenceChange.
                dismissSnackbar();
                // Returning false after clearing the snackbar lets the default edit dialog open.
                return false;

            case "prefYTAccount":
                // Opens the remove dialog when an account is stored; otherwise it runs the
                // connection flow from its first gate.
                checkYtAccount();
                return true;
            case "prefYTServices":
                showYtServicesDialog();
                return true;
            case "prefSendLogs":
                if (!AppUtils.hasNetwork(context)) {
                    openConnectivitySettings();
                    return true;
                }
                // The progress dialog is built and registered but not shown here; SendLogsTask
                // receives it. The done snackbar appears as soon as the task is queued, not when
                // it finishes.
                final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setView(R.layout.progressbar_infinite);
                final AlertDialog progressDialog = builder.create();
                dialogs.put(DialogKey.PROGRESS_BAR.getCode(), progressDialog);
                new SendLogsTask(context, getActivity(), progressDialog).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                SnackbarUtils.show(this, getString(R.string.sendErrorLogsDone), SnackbarDuration.LENGTH_SECOND_5, true, true);
                return true;
            case "prefLogYT":
                showYtLog();
                return true;
            case "prefLogDetection":
                showDetectionLog();
                return true;
            case "prefTranslate":
                if (!AppUtils.hasNetwork(context)) {
                    openConnectivitySettings();
                    return true;
                }

                analytics.sendTranslate();
                // Uses a mailto URI with ACTION_SENDTO so only email apps are offered. The
                // address, subject and template text are added as extras.
                final Intent feedback = new Intent(Intent.ACTION_SENDTO);
                feedback.setType("text/plain");
                feedback.setData(Uri.parse("mailto:"));
                feedback.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@mail.example"});
                feedback.putExtra(Intent.EXTRA_SUBJECT, "Help with translation");
                feedback.putExtra(Intent.EXTRA_TEXT, "Hello DashCam Travel,\n\n" +
                        "I would like to help you with translation / corrections in : <fill in the language >.\n\n" +
                        "<fill in your name>");
                startActivity(Intent.createChooser(feedback, null));
                return true;
            case "prefTemperature": {
                // Ten taps, each under 500 ms after the one before, open the debug dialog at
                // exactly the tenth. Further quick taps keep raising the count without opening it
                // again. This branch shares tapCount with the version entry.
                final long now = System.currentTimeMillis();
                if (lastTapTime != 0 && now - lastTapTime >= 500) {
                    lastTapTime = 0;
                    tapCount = 0;
                    return true;
                }
                lastTapTime = now;
                tapCount++;
                if (tapCount == 10) {
                    showDebugDialog();
                }
                return true;
            }
            case "prefVersion":
                final long now = System.currentTimeMillis();
                if (lastTapTime != 0 && now - lastTapTime >= 500) {
                    lastTapTime = 0;
                    tapCount = 0;
                    return true;
                }
                lastTapTime = now;
                tapCount++;
                // Taps 6 to 10 show a countdown of 10 − tapCount: the 6th shows 4 and the 10th
                // shows 0. The 10th tap also opens the send dialog.
                if (tapCount > 5 && tapCount <= 10) {
                    if (versionToast != null) versionToast.cancel();
                    versionToast = AppUtils.showToast(context, String.format(getString(R.string.prefAlertDialogRemain), (10 - tapCount)), Toast.LENGTH_SHORT);
                }
                if (tapCount == 10) {
                    showSendDialog();
                }
                return true;
            default:
        }
        return false;
    }

    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        AppUtils.logDebug(LOG_TAG, "onDisplayPreferenceDialog() -- Called before show dialog");
        super.onDisplayPreferenceDialog(preference);
    }

    /**
     * A value of 5 or more counts as success: it stores a new update timestamp and shows OK.
     * Anything lower shows an error. The screen lock is toggled back only while the activity is
     * alive. The progress dialog is dismissed and its map entry removed in every case.
     */
    public final Unit onActMainCarProgress(Integer progress) {
        final Activity activity = getActivity();
        if (activity != null && !ActivityState.isFinishing(activity)) {
            if(progress >= 5) {
                sharedPref.putLong("prefActMainCarUpdatedTimestamp", System.currentTimeMillis());
                AppUtils.showToast(activity, activity.getString(R.string.ok), Toast.LENGTH_SHORT);
            }else{
                AppUtils.showToast(activity, activity.getString(R.string.error), Toast.LENGTH_SHORT);
            }
            ActivityState.toggleScreenLock(getActivity());
        }
        dismissDialog(DialogKey.PROGRESS_BAR);
        return null;
    }

    /**
     * Looks up the bar and text inside the dialog's own layout; both are null until the dialog has
     * been shown. Progress is set before the maximum. The text shows the percentage as given, such
     * as "42%".
     */
    public static Unit updateProgress(final AlertDialog progressDialog, Integer onProgress, Integer max, Integer percentage) {
        if (progressDialog != null) {
            final ProgressBar progressBar = progressDialog.findViewById(R.id.progressHorizontalProgressBar);
            final TextView progressText = progressDialog.findViewById(R.id.progressHorizontalPercentageTextView);
            if (progressBar != null) {
                progressBar.setProgress(onProgress);
                progressBar.setMax(max);
            }
            if (progressText != null) {
                progressText.setText(percentage + "%");
            }
        }
        return null;
    }
    
    /**
     * The gates run in order, and each returns early, so one call leads to exactly one action. A
     * stored account offers removal. No network opens connectivity settings. Missing consent opens
     * the services dialog, whose agree button calls back into this method. With the permission
     * granted, the chooser opens; without it, an info dialog leads to the permission request.
     */
    public final void checkYtAccount() {
        final String accountName = sharedPref.getString("prefYTAccount","");
        if (!accountName.isEmpty()) {
            showRemoveAccountDialog();
            return;
        }

        if(!AppUtils.hasNetwork(context)){
            openConnectivitySettings();
            return;
        }

        if (!sharedPref.getBoolean("prefYTAgree",false)) {
            showYtServicesDialog();
            return;
        }

        if (PermissionHelper.isGranted(context, Manifest.permission.GET_ACCOUNTS)) {
            chooseAccount();
        } else {
            // Explain why the contacts permission is needed before requesting it.
            Drawable icon = ContextCompat.getDrawable(context, R.drawable.permission_contacts);
            // The tint uses the theme's primary color, and it is applied only when the drawable
            // resource loads.
            if (icon != null) {
                icon.setTint(ContextCompat.getColor(context, colored.getPrimaryColor()));
            }
            final Dialog dialog = DialogBuilder.createInfoDialog(
                    context,
                    icon,
                    getString(R.string.permissionInformation),
                    getString(R.string.permissionInfoGetAccounts),
                    getString(R.string.ok),
                    () -> requestAccountPermission());

            // The dialog is registered only when shown. Its OK action runs
            // requestAccountPermission.
            if (dialog != null && getActivity() != null && !ActivityState.isFinishing(getActivity())) {
                dialog.show();
                dialogs.put(DialogKey.PERMISSION_INFO.getCode(), dialog);
            }
        }
    }

    public final void requestAccountPermission() {
        FileLogger.logYouTube(context, "Request Account permission.");
        // Request code 1 is matched in onRequestPermissionsResult.
        requestPermissions(new String[]{Manifest.permission.GET_ACCOUNTS}, 1);
    }

    /**
     * setChecked updates and saves the checkbox without calling onPreferenceChange. The stored
     * account and verified flag are removed, and the summary is blanked.
     */
    public final void clearYtAccount() {
        autoUploadPref.setChecked(false);
        sharedPref.remove("prefYTAccount");
        accountPref.setSummary("");
        sharedPref.remove("prefYTverified");
    }

    /**
     * The flag is cleared before the launch attempt, so a second call made while the chooser is
     * open returns at once.
     */
    public final void chooseAccount() {
        AppUtils.writeLogFile(LOG_TAG, "chooseAccount()", 7);
        // canChooseAccount blocks a second chooser while one is open; onActivityResult resets it for request
        // code 3.
        if (!canChooseAccount) {
            return;
        }
        try {
            canChooseAccount = false;
            FileLogger.logYouTube(context, "Choose account.");
            if (isAdded()) {
                // The launch happens only while the fragment is attached, because
                // startActivityForResult needs a host.
                startActivityForResult(accountCredential.newChooseAccountIntent(), 3);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(context, getString(R.string.noIntent), Toast.LENGTH_LONG);
            FileLogger.logYouTube(context, "No intent to choose account.");
            AppUtils.reportError("1", e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppUtils.writeLogFile(LOG_TAG, "onActivityResult(): requestCode: " + requestCode + ", resultCode: " + resultCode, 1);
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(R.layout.progressbar_infinite);
        final AlertDialog progressDialog = builder.create();
        dialogs.put(DialogKey.PROGRESS_BAR.getCode(), progressDialog);

        switch (requestCode) {
            case 3:
                canChooseAccount = true;
                // Request 3 comes from the chooser. The name is stored before the channel check
                // starts, because onGetChannelCompleted reads it back from storage. Cancelling, or
                // a result without extras, unchecks auto upload.
                if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
                    String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    if (accountName != null) {
                        AppUtils.writeLogFile(LOG_TAG, "Account name selected.", 7);
                        FileLogger.logYouTube(context, "Select account name.");
                        accountCredential.setSelectedAccountName(accountName);
                        sharedPref.putString("prefYTAccount", accountName);
                        new GetChannelTask(context, this, accountCredential, progressDialog).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                } else {
                    FileLogger.logYouTube(context, "Cancel choosing account by user.");
                    autoUploadPref.setChecked(false); // nothing is selected
                }
                break;
            case 2:
                // Request 2 comes from the consent screen. Granting runs the channel check again
                // with the same credential; refusing drops the account.
                if (resultCode == Activity.RESULT_OK) {
                    FileLogger.logYouTube(context, "Grant YouTube permission.");
                    new GetChannelTask(context, this, accountCredential, progressDialog).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    FileLogger.logYouTube(context, "Cancel YouTube permission.");
                    clearYtAccount();
                }
                break;
            case 4:
                // Request 4 comes from the battery settings. An OK result clicks the auto-upload
                // entry again, which toggles it and runs onPreferenceChange, retrying the enable
                // that was rejected before.
                if(resultCode == Activity.RESULT_OK){
                    autoUploadPref.performClick();
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AppUtils.logDebug(LOG_TAG, "onRequestPermissionsResult()");

        // Each permission and its result are logged only when the two arrays have the same length,
        // so indexing the results cannot go out of range.
        if (permissions.length == grantResults.length) {
            for (int i = 0; i < permissions.length; i++) {
                AppUtils.logDebug(LOG_TAG, permissions[i] + " => " + grantResults[i]);
            }
        }

        switch (requestCode) {
            case 1: {
                // For request 1, a granted GET_ACCOUNTS permission re-runs checkYtAccount, which
                // now reaches chooseAccount. A denial shows a snackbar with a settings action and
                // unchecks auto upload. Empty arrays, as when the request is interrupted, change
                // nothing.
                for (int i = 0; i < permissions.length; i++) {
                    switch (permissions[i]) {
                        case Manifest.permission.GET_ACCOUNTS:
                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                FileLogger.logYouTube(context, "Permission granted.");
                                checkYtAccount();
                            } else {
                                SnackbarUtils.showWithAction(this,
                                        String.format(getString(R.string.thisPermissionNotAllowed), getString(R.string.missingPermissionContacts)),
                                        R.string.settings, SnackbarDuration.LENGTH_INDEFINITE, true, true, () -> openSettingsIntent());
                                FileLogger.logYouTube(context, "Permission wasn't granted.");
                                autoUploadPref.setChecked(false);
                            }
                            break;
                    }
                }
                break;
            }
        }
    }

    /**
     * Used as the snackbar action and returns null for its Unit type. A missing settings activity
     * is printed and ignored.
     */
    public final Unit openSettingsIntent() {
        try {
            startActivity(new IntentBuilder(context).buildAppSettingsIntent());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onGetChannelCanceled(Exception e) {
        AppUtils.writeLogFile(LOG_TAG, "getChannelATOnCanceled()", 7);
        if (e != null) {
            e.printStackTrace();
            AppUtils.writeLogFile(LOG_TAG, "getChannelATOnCanceled()\nexception: " + e.getMessage() + "\ncause:" + e.getCause(), 7);

            if (e instanceof GoogleJsonResponseException) {
                final GoogleJsonError errors = ((GoogleJsonResponseException) e).getDetails();

                if (isAdded()) {
                    SnackbarUtils.show(this,
                            getString(R.string.errYTSeeLog), SnackbarDuration.LENGTH_SECOND_5, true, true);
                }
                FileLogger.logYouTube(context, "GoogleJsonResponseException: " + (errors != null ? errors.getMessage() : e.getMessage()));
                clearYtAccount();
            } else if (e instanceof UserRecoverableAuthIOException) {
                FileLogger.logYouTube(context, "Request YouTube permission.");
                if (isAdded()) {
                    startActivityForResult(((UserRecoverableAuthIOException) e).getIntent(), 2);
                }
            } else {
                if (isAdded()) {
                    SnackbarUtils.show(this,
                            getString(R.string.errYTSeeLog), SnackbarDuration.LENGTH_SECOND_5, true, true);
                }
                FileLogger.logYouTube(context, "Exception: " + e.getMessage());
                FileLogger.logYouTube(context, "Cause: " + e.getCause());
                clearYtAccount();
            }
        } else {
            AppUtils.writeLogFile(LOG_TAG, "Request cancelled", 1);
        }
    }

    @Override
    public void onGetChannelCompleted(List list) {
        AppUtils.writeLogFile(LOG_TAG, "getChannelATCompleted()", 7);
        if (list != null && list.size() != 0) {
            final Channel channel = (Channel) list.get(0);
            final String channelTitle = channel.getSnippet().getTitle();
            AppUtils.logDebug(LOG_TAG, "title: " + channelTitle);
            if (channelTitle.equals(sharedPref.getString("prefYTAccount", ""))) {
                clearYtAccount();
                showNoChannelDialog();
            } else {
                AppUtils.writeLogFile(LOG_TAG, "YouTube channel is OK.", 7);
                FileLogger.logYouTube(context, "YouTube channel OK.");

                // The name is read again from storage, because a removal during the task leaves it
                // empty; in that case the account is dropped.
                final String accountName = sharedPref.getString("prefYTAccount", "");
                if (accountName.isEmpty()) {
                    FileLogger.logYouTube(context, "Unknown name. YouTube account was disconnected.");
                    clearYtAccount();
                } else {
                    // A long-uploads status of exactly "allowed" sets the verified flag. Any other
                    // status shows the not-verified dialog, but the account is still kept and the
                    // upload worker is rescheduled.
                    final String longUploadsStatus = channel.getStatus().getLongUploadsStatus();
                    if (longUploadsStatus.equals("allowed")) {
                        sharedPref.putBoolean("prefYTverified", true);
                    } else {
                        showNotVerifiedDialog();
                    }
                    accountPref.setSummary(accountName);

                    YouTubeAutoUploadWorker.cancel(context);
                    YouTubeAutoUploadWorker.schedule(context);
                }
            }
        } else {
            clearYtAccount();
            showNoChannelDialog();
        }
    }


    /**
     * The dialog is registered under ID even when it is not shown. Its buttons open the rating
     * page, start a feedback email or just close the dialog.
     */
    public final void showRatingDialog() {
        try {
            final String message = getString(R.string.prefRatingMessageBefore);
            final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            dialogBuilder
                    .setMessage(message)
                    .setPositiveButton(R.string.prefRating, (dialog, which) -> openPlayStoreRating(dialog, which))
                    .setNegativeButton(R.string.email, (dialog, p) -> sendFeedbackEmail(dialog, p))
                    .setNeutralButton(R.string.cancel, (dialog, p) -> cancelRating(dialog, p));
            dialogBuilder.setOnKeyListener((dialog, keyCode, event) -> onRatingKey(dialog, keyCode, event));
            final Dialog ratingDialog = dialogBuilder.create();
            if (getActivity() != null && !ActivityState.isFinishing(getActivity())) {
                ratingDialog.show();
            }
            dialogs.put(DialogKey.ID.getCode(), ratingDialog);
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.reportError("1", e);
        }
    }

    /**
     * The key listener receives both the down and the up event for back, so all tracked dialogs
     * may be dismissed twice; the second pass finds an emptied map. Returning false leaves normal
     * key handling in place.
     */
    public final boolean onRatingKey(DialogInterface dialogS, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismissAllDialogs();
        }
        return false;
    }

    public static void cancelRating(DialogInterface dialogS, int i) {
        dialogS.dismiss();
    }

    /**
     * Logs the rating event, then opens the store page through a chooser with no title.
     */
    public final void openPlayStoreRating(DialogInterface dialog, int which) {
        analytics.sendRating("Preference");
        final Intent ratingIntent = new Intent(Intent.ACTION_VIEW);
        ratingIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.app"));
        startActivity(Intent.createChooser(ratingIntent, null));
    }

    /**
     * Sends to a fixed address, puts the device id in the subject and a device report in the body.
     */
    public final void sendFeedbackEmail(DialogInterface dialog, int which) {
        final Intent feedback = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "contact@mail.example", null));
        feedback.putExtra(Intent.EXTRA_SUBJECT, "Send from app <" + AppUtils.getDeviceId(context) + ">");
        feedback.putExtra(Intent.EXTRA_TEXT, DeviceHelper.getReportMessage());
        startActivity(Intent.createChooser(feedback, null));
    }

    /**
     * Shows the device id and cannot be cancelled by tapping outside, only by its buttons or the
     * back key. Send shares the same text through shareText.
     */
    public final void showSendDialog() {
        try {
            final String message = AppUtils.getDeviceId(context);
            final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            dialogBuilder
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.prefAlertDialogSend, (dialog, which) -> shareText(message, dialog, which))
                    .setNegativeButton(R.string.cancel, (dialog, p) -> cancelSend(dialog, p));

            dialogBuilder.setOnKeyListener((dialog, keyCode, event) -> onSendKey(dialog, keyCode, event));
            final Dialog sendDialog = dialogBuilder.create();
            if (getActivity() != null && !ActivityState.isFinishing(getActivity())) {
                sendDialog.show();
            }
            dialogs.put(DialogKey.ID.getCode(), sendDialog);
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.reportError("1", e);
        }
    }

    public static void cancelSend(DialogInterface dialog, int i) {
        dialog.dismiss();
    }

    public final void shareText(String message, DialogInterface dialog, int which) {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        intent.setType("text/plain");
        startActivity(Intent.createChooser(intent, null));
    }

    /**
     * Shows fixed diagnostic values from the application companion and the stored rating counter.
     * The counter shows -1 when it was never saved.
     */
    public final void showDebugDialog() {
        try {
            String message;
            message = "Release version" + "\n" +
                    "DeadlineDemo: " + AppUtils.getPlaceholder() + "\n" +
                    "warnDDFlag: " + DashCamTravel.Companion.getDdWarning() + "\n" +
                    "warnARFlag: " + DashCamTravel.Companion.getArPromotion() + "\n" +
                    "warnKrekFlag: " + DashCamTravel.Companion.getKrekPromotion() + "\n" +
                    "getCheckOrderIDAllowed: " + DashCamTravel.Companion.getOrderIdAllowed() + "\n" +
                    "NotiRating recordings: " + sharedPref.getInt("prefNotiRatingRecordingsSum",-1);

            final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            dialogBuilder
                    .setMessage(message)
                    .setCancelable(false)
                    .setNegativeButton(R.string.cancel, (dialog, which) -> cancelDebug(dialog, which));
            dialogBuilder.setOnKeyListener((dialog, keyCode, event) -> onDebugKey(dialog, keyCode, event));
            final Dialog debugDialog = dialogBuilder.create();
            if (getActivity() != null && !ActivityState.isFinishing(getActivity())) {
                debugDialog.show();
            }
            dialogs.put(DialogKey.DEBUG.getCode(), debugDialog);
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.reportError("1", e);
        }
    }

    public final boolean onDebugKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismissAllDialogs();
        }
        return false;
    }

    public static void cancelDebug(DialogInterface dialog, int i) {
        dialog.dismiss();
    }

    public final boolean onSendKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismissAllDialogs();
        }
        return false;
    }

    /**
     * Enables the button once the bottom of the scroll view's first child is in view. For example,
     * a child bottom of 1800, a height of 600 and scrollY of 1200 gives 1800 ≤ 1800, which enables
     * it. The button is never disabled again. The scroll view must have a child, or getChildAt
     * returns null.
     */
    public static void enableIfScrolledToEnd(final ScrollView scrollView, final Button button) {
        final View child = scrollView.getChildAt(0);
        if ((child.getBottom() <= (scrollView.getHeight() + scrollView.getScrollY())) && button != null) {
            button.setEnabled(true);
        }
    }

    public final void showYtServicesDialog() {
        try {
            // Without stored consent, an agree button is added and kept disabled until the terms
            // have been scrolled to the end. With consent already given, only cancel is offered.
            final boolean isYoutubeAgreed = sharedPref.getBoolean("prefYTAgree", false);
            final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            final View messageView = LayoutInflater.from(context).inflate(R.layout.dialog_pref_yt_services, null);
            dialogBuilder
                    .setTitle(R.string.prefYTSummary)
                    .setView(messageView)
                    .setNegativeButton(getString(R.string.cancel), (dialog, which) -> onYtCancel(dialog, which));
            if (!isYoutubeAgreed) {
                dialogBuilder.setPositiveButton(getString(R.string.agree), (dialog, which) -> onYtAgree(dialog, which));
            }

            final AlertDialog ytServicesDialog = dialogBuilder.create();
            if (getActivity() != null && !ActivityState.isFinishing(getActivity())) {
                ytServicesDialog.show();
            }

            if (!isYoutubeAgreed) {
                // getButton returns null until the dialog has been shown, hence the null checks.
                final Button positiveButton = ytServicesDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                if (positiveButton != null) {
                    positiveButton.setEnabled(false);
                }
                final ScrollView mainScrollView = messageView.findViewById(R.id.mainScrollView);
                final ViewTreeObserver viewTreeObserver = mainScrollView.getViewTreeObserver();
                // When the content fits without scrolling, no scroll event will ever arrive, so
                // the button is enabled on the first layout pass. The listener then removes itself
                // so this check runs only once.
                viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                                               @Override
                                                               public void onGlobalLayout() {
                                                                   // no scroll if all information could be displayed on the screen
                                                                   if (!mainScrollView.canScrollVertically(1) &&
                                                                           !mainScrollView.canScrollVertically(-1)) {
                                                                       if (positiveButton != null) {
                                                                           positiveButton.setEnabled(true);
                                                                       }
                                                                   }
                                                                   final ViewTreeObserver viewTreeObserver = mainScrollView.getViewTreeObserver();
                                                                   if (viewTreeObserver.isAlive()) {
                                                                       viewTreeObserver.removeOnGlobalLayoutListener(this);
                                                                   }
                                                               }
                                                           }
                );
                viewTreeObserver.addOnScrollChangedListener(() -> enableIfScrolledToEnd(mainScrollView, positiveButton));
                messageView.findViewById(R.id.YTagreeWith).setVisibility(View.VISIBLE);
            }

            // apply style to clickable links
            final ArrayList<View> linkViews = AppUtils.findViewsWithTag((ViewGroup) messageView, "link");
            for (View view : linkViews) {
                if (view instanceof TextView) {
                    ((TextView) view).setMovementMethod(LinkMovementMethod.getInstance());
                }
            }
            dialogs.put(DialogKey.YT_SERVICES.getCode(), ytServicesDialog);
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.reportError("1", e);
            // On failure every tracked dialog is closed, including this one if it was already
            // registered.
            dismissAllDialogs();
        }
    }

    /**
     * Saves consent first so the repeated checkYtAccount passes the consent gate and moves on to
     * the permission step.
     */
    public final void onYtAgree(DialogInterface dialog, int i) {
        sharedPref.putBoolean("prefYTAgree", true);
        checkYtAccount();
    }

    /**
     * Unchecks auto upload only when no account is stored, so cancelling the dialog while an
     * account is connected keeps auto upload as it was.
     */
    public final void onYtCancel(DialogInterface dialog, int i) {
        final String accountName = sharedPref.getString("prefYTAccount", "");
        if (accountName.isEmpty()) {
            autoUploadPref.setChecked(false);
        }
    }

    public final void showDetectionLog() {
        analytics.sendLogDetection();
        // The progress dialog is shown and registered only while the activity is alive, but the
        // read starts either way.
        final AlertDialog progressDialog = DialogBuilder.createProgressDialog(context, true, false);
        if (getActivity() != null && !ActivityState.isFinishing(getActivity())) {
            progressDialog.show();
            dialogs.put(DialogKey.PROGRESS_BAR.getCode(), progressDialog);
        }
        // The read is asynchronous; the job is tracked so onPause cancels it on pause.
        final Job task = FileLogger.readLog(
                context,
                "logDetection",
                (clearable, message) -> showDetectionLogDialog(progressDialog, clearable, message));

        pendingTasks.add(task);
    }

    public final void showDetectionLogDialog(AlertDialog progressDialog, Object clearable, String message) {
        // The progress dialog is dismissed first, even when isAdded() is false and no log dialog follows.
        progressDialog.dismiss();
        try {
            if (isAdded()) {
                final AlertDialog.Builder dialogBuilder = DialogBuilder.createLogDialog(context, detectionTitle, message);
                // A null builder leaves no dialog; the progress dialog has already been dismissed.
                if (dialogBuilder == null) {
                    return;
                }
                // The clear button is offered only when the read supplies a clearable target.
                if (clearable != null) {
                    dialogBuilder.setNeutralButton(R.string.clear, (dialog, which) -> clearDetectionLog(clearable, dialog, which));
                }
                dialogBuilder.setPositiveButton(R.string.ok, (dialog, which) -> okDetectionLog(dialog, which));

                final Dialog logDialog = dialogBuilder.create();
                if (getActivity() != null && !ActivityState.isFinishing(getActivity())) {
                    logDialog.show();
                    dialogs.put(DialogKey.LOG_DETECTION.getCode(), logDialog);
                }
                // The message view exists only after show, so the smaller text style is applied
                // afterwards; if the dialog was not shown, the lookup finds nothing.
                final TextView textView = (TextView) logDialog.findViewById(android.R.id.message);
                if (textView != null) {
                    textView.setTextAppearance(android.R.style.TextAppearance_Small);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.reportError("1", e);
        }
    }

    /**
     * Empty on purpose: an AlertDialog button closes its dialog by itself.
     */
    public static void okDetectionLog(DialogInterface dialog, int i) {
    }

    /**
     * Writes an empty string to the target given by the log read. The open dialog's text does not
     * change.
     */
    public static void clearDetectionLog(Object clearable, DialogInterface dialog, int i) {
        StorageUtils.INSTANCE.writeText(clearable, "", false);
    }

    /**
     * Same sequence as showDetectionLog, but it reads the YouTube log and the dialog is registered
     * under LOG_YT.
     */
    public final void showYtLog() {
        analytics.sendLogYT();
        final AlertDialog progressDialog = DialogBuilder.createProgressDialog(context, true, false);
        if (getActivity() != null && !ActivityState.isFinishing(getActivity())) {
            progressDialog.show();
            dialogs.put(DialogKey.PROGRESS_BAR.getCode(), progressDialog);
        }

        final Job task = FileLogger.readLog(
                context,
                "logYouTube",
                (clearable, message) -> showYtLogDialog(progressDialog, clearable, message));

        pendingTasks.add(task);
    }

    public final void showYtLogDialog(AlertDialog progressDialog, Object clearable, String message) {
        progressDialog.dismiss();
        try {
            if (isAdded()) {
                final AlertDialog.Builder dialogBuilder = DialogBuilder.createLogDialog(context, getString(R.string.youtube), message);
                if (dialogBuilder == null) {
                    return;
                }
                if (clearable != null) {
                    dialogBuilder.setNeutralButton(R.string.clear, (dialog, which) -> clearYtLog(clearable, dialog, which));
                }
                dialogBuilder.setPositiveButton(R.string.ok, (dialog, which) -> okYtLog(dialog, which));

                final Dialog logDialog = dialogBuilder.create();
                if (getActivity() != null && !ActivityState.isFinishing(getActivity())) {
                    logDialog.show();
                    dialogs.put(DialogKey.LOG_YT.getCode(), logDialog);
                }
                final TextView textView = logDialog.findViewById(android.R.id.message);
                if (textView != null) {
                    textView.setTextAppearance(android.R.style.TextAppearance_Small);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.reportError("1", e);
        }
    }

    public static void okYtLog(DialogInterface dialog, int i) {
    }

    public static void clearYtLog(Object clearable, DialogInterface dialog, int i) {
        StorageUtils.INSTANCE.writeText(clearable, "", false);
    }

    /**
     * Cancels every job started by the log dialogs; cancelling a job that has already finished has
     * no effect. The list keeps the jobs, and any exception is ignored.
     */
    public final void cancelTasks() {
        try {
            for (Job task : pendingTasks) {
                task.cancel(null);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Removes the map entry even when no dialog was stored under the key.
     */
    public final void dismissDialog(DialogKey key) {
        try {
            final Dialog dialog = dialogs.get(key.getCode());
            if (dialog != null) {
                dialog.dismiss();
            }
            dialogs.remove(key.getCode());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs the missing channel, then offers channel creation or help. Cancel has a null listener,
     * which only closes the dialog.
     */
    public final void showNoChannelDialog() {
        AppUtils.writeLogFile(LOG_TAG, "showAlertDialogYTNoChannel()", 7);
        FileLogger.logYouTube(context, "Missing YouTube channel.");
        try {
            final String message = getString(R.string.YTNoChannel);
            final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            dialogBuilder.setMessage(message)
                    .setCancelable(true)
                    .setPositiveButton(R.string.YTCreateChannel, (dialog, which) -> openCreateYtChannel(dialog, which))
                    .setNeutralButton(R.string.help, (dialog, which) -> openYtHelp(dialog, which))
                    .setNegativeButton(R.string.cancel, null);
            final Dialog dialog = dialogBuilder.create();
            if (getActivity() != null && !ActivityState.isFinishing(getActivity())) {
                dialog.show();
            }
            dialogs.put(DialogKey.YT_MISSING_CHANNEL.getCode(), dialog);
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.reportError("1", e);
        }
    }
    
    public final void openCreateYtChannel(DialogInterface dialog, int i) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://www.youtube.com/create_channel"));
        startActivity(Intent.createChooser(intent, null));
    }
    
    public final void openYtHelp(DialogInterface dialog, int which) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://support.google.com/youtube/answer/1646861"));
        startActivity(Intent.createChooser(intent, null));
    }

    /**
     * Logs the 15-minute limit, then offers the verification page or help. The account stays
     * connected whichever button is chosen.
     */
    public final void showNotVerifiedDialog() {
        AppUtils.writeLogFile(LOG_TAG, "showAlertDialogYTNoVerified()", 7);
        FileLogger.logYouTube(context, "YouTube account is not verified. Videos are limited up to 15 minutes long by YouTube.");
        try {
            final String message = getString(R.string.YTNoVerified);
            final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            dialogBuilder.setMessage(message)
                    .setCancelable(true)
                    .setPositiveButton(R.string.YTVerify, (dialog, which) -> openYtVerify(dialog, which))
                    .setNeutralButton(R.string.help, (dialog, which) -> openYtVerifyHelp(dialog, which))
                    .setNegativeButton(R.string.cancel, null);
            final Dialog dialog = dialogBuilder.create();
            if (getActivity() != null && !ActivityState.isFinishing(getActivity())) {
                dialog.show();
            }
            dialogs.put(DialogKey.YT_NO_VERIFY.getCode(), dialog);
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.reportError("1", e);
        }
    }
    
    public final void openYtVerify(DialogInterface dialog, int which) {
        final Intent playStoreIntent = new Intent(Intent.ACTION_VIEW);
        playStoreIntent.setData(Uri.parse("https://www.youtube.com/verify"));
        startActivity(Intent.createChooser(playStoreIntent, null));
    }
    
    public final void openYtVerifyHelp(DialogInterface dialog, int which) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://support.google.com/youtube/answer/71673"));
        startActivity(Intent.createChooser(intent, null));
    }
    
    /**
     * OK removes the account through deleteYtAccount; cancel only closes the dialog.
     */
    public final void showRemoveAccountDialog() {
        try {
            final String message = getString(R.string.YTLogOutDialog);
            final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            dialogBuilder.setMessage(message)
                    .setCancelable(true)
                    .setPositiveButton(R.string.ok, (dialog, which) -> deleteYtAccount(dialog, which))
                    .setNegativeButton(R.string.cancel, null);
            final Dialog dialog = dialogBuilder.create();
            if (getActivity() != null && !ActivityState.isFinishing(getActivity())) {
                dialog.show();
            }
            dialogs.put(DialogKey.YT_REMOVE_ACCOUNT.getCode(), dialog);
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.reportError("1", e);
        }
    }

    public final void deleteYtAccount(DialogInterface dialog, int which) {
        FileLogger.logYouTube(context, "Delete YouTube account by user.");
        clearYtAccount();
    }

    /**
     * Lists the two page titles as items. Tapping an item passes its index to openRulesLink; the
     * cancel button only closes the dialog.
     */
    public final void showRulesDialog() {
        try {
            analytics.sendRules();
            final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            dialogBuilder.setTitle(R.string.prefRules);
            final String termsTitle = getString(R.string.prefRulesTerms);
            final String privacyTitle = getString(R.string.prefRulesPrivacyPolicy);
            final String[] sites = {termsTitle, privacyTitle};
            dialogBuilder.setItems(sites,
                    (dialog, p)
                            -> openRulesLink(sites, termsTitle, privacyTitle, dialog, p));
            dialogBuilder.setPositiveButton(R.string.cancel, (dialog, p) -> cancelRules(dialog, p));
            final Dialog dialog = dialogBuilder.create();
            if (getActivity() != null && !ActivityState.isFinishing(getActivity())) {
                dialog.show();
            }
            dialogs.put(DialogKey.RULES.getCode(), dialog);
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.reportError("1", e);
        }
    }

    /**
     * Maps the tapped index back to its title and then to a page. For example, index 1 gives the
     * privacy title, so the privacy event is logged and that page opens. The title is compared
     * before the URL is chosen, so if both titles were the same text the terms page would always
     * win.
     */
    public final void openRulesLink(String[] sites, String termsTitle, String privacyTitle, DialogInterface dialog, int p) {
        final String title = Arrays.asList(sites).get(p);
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        if (title.equals(termsTitle)) {
            analytics.sendTermsAndCondition("Settings");
            intent.setData(Uri.parse("https://www.app.example/terms.php"));
            startActivity(Intent.createChooser(intent, null));
        } else if (title.equals(privacyTitle)) {
            analytics.sendPrivacyPolicy("Settings");
            intent.setData(Uri.parse("https://www.app.example/privacyPolicy.php"));
            startActivity(Intent.createChooser(intent, null));
        }
    }

    /**
     * Empty on purpose; the button closes the dialog by itself.
     */
    public static void cancelRules(DialogInterface dialog, int p) {
    }

    /**
     * Registered with LocalBroadcastManager, which delivers on the main thread, so updateAdUi can
     * touch views directly. Broadcasts with a null or unmatched action are ignored.
     */
    public final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppUtils.logDebug(LOG_TAG, "BroadcastReceiver onReceive(): " + intent.getAction());
            final String action = intent.getAction();
            if (action == null) {
                return;
            }
            switch (action) {
                case "com.example.broadcastAction.levelsinitialized":
                    updateAdUi();
                    break;
            }
        }
    };

    /**
     * Passed to the banner as its callback to open the upgrade screen; it returns null for the
     * Kotlin Unit type.
     */
    private static Unit openProActivity(Activity activity) {
        final Intent proActivity = new Intent(activity, ActivityPro.class);
        proActivity.setAction("com.example.app.intent.action.pro.start");
        activity.startActivity(proActivity);
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppUtils.writeLogFile(LOG_TAG, "onCreateView()", 7);
        // The base view must be a LinearLayout or the cast throws. A banner starts only while the
        // activity is alive and the base class provides its ad layout binding.
        final LinearLayout view = (LinearLayout) super.onCreateView(inflater, container, savedInstanceState);
        final Activity activity = getActivity();
        if (activity != null && !ActivityState.isFinishing(activity)) {
            final AdLayoutBinding config = banner;
            if (config != null) {
                adManager = new BannerAdManager(activity, config.adContainer, () -> openProActivity(activity), "ca-app-pub-0000000000000000/0000000000", "MainActivityBanner");
                adManager.start();
            }
        }
        return view;
    }

    @Override
    public void onDestroy() {
        // Dismisses dialogs, unregisters the receiver registered in onCreatePreferences and stops the monitor. It
        // then removes every pending handler callback, including the temperature refresh, before
        // calling super.
        AppUtils.writeLogFile(LOG_TAG, "onDestroy()", 7);
        dismissAllDialogs();
        try {
            // Any failure here, such as a null context, is ignored, so onDestroy goes on with the
            // remaining cleanup.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(connectivityReceiver);
        } catch (Exception e) {
        }
        if (temperatureMonitor != null) {
            temperatureMonitor.cancel();
        }
        mainHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
