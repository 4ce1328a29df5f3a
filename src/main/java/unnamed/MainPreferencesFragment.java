/*
 * Builds and runs the main settings screen of a video recording app: the camera, storage,
 * bluetooth device and on-screen graphics lists are filled at runtime from device queries, and
 * each row summary is rebuilt from stored values. onCreatePreferences inflates the XML, binds the
 * fields through bindPreferences, and then sets up either the camera1 lists or the per-camera
 * CameraX preferences, depending on the stored switch. User edits arrive through
 * onPreferenceChange, onPreferenceClick and onDisplayPreferenceDialog, each routing by key.
 * Several of these return false and start a permission request, system screen or dialog, which
 * finishes later in onRequestPermissionsResult, onActivityResult or a dialog callback. Shown
 * dialogs are tracked in openDialogs by DialogKey code, deferred scrolls run on mainHandler, and
 * onDestroy clears both.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.camera2.CameraMetadata;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.text.InputFilter;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.MultiSelectListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.SwitchPreference;

import cz.lannelor.dashcamtravel.R;
import cz.lannelor.dashcamtravel.exception.OpenCameraException;
import cz.lannelor.dashcamtravel.screen.ActivityPro;
import cz.lannelor.dashcamtravel.screen.preferences.ActivityPreferences;
import cz.lannelor.dashcamtravel.service.NotificationListener;
import cz.lannelor.dashcamtravel.service.ServiceAutostart;
import cz.lannelor.dashcamtravel.work.AutoDeleteOldFilesWorker;

import kotlin.Unit;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * The fragment is itself the change, click and dialog-display listener, and bindPreferences and
 * onCreatePreferences register it key by key. The per-camera CameraX preferences get their own
 * lambdas instead. A preference holds one change listener, so those lambdas take the place of this
 * fragment and their changes never reach onPreferenceChange.
 */
public class MainPreferencesFragment extends BaseSettingsFragment
        implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener, androidx.preference.PreferenceManager.OnDisplayPreferenceDialogListener {
    /**
     * The static strings are shared by every instance and written in onCreatePreferences. They must be set before
     * any summary or focus list is built.
     */
    public static final String TAG = "gy2";
    /**
     * Takes two string arguments, the record count first and the split value second, in the order
     * getLoopVideoSummary passes them; either argument may be the ∞ sign.
     */
    public static String loopVideoRecSummaryFormat;
    public static String minutesUnit;
    public static String filesUnit;
    public static String offText;
    /**
     * Holds the hosting activity, assigned at the start of onCreatePreferences. The helpers,
     * dialog builders and preference factories all take it as their context, so none of them may
     * run before that assignment.
     */
    public Context appContext;

    /**
     * Dialogs are dismissed and queued handler work is dropped before super.onDestroy, so nothing posted
     * by this fragment runs after teardown.
     */
    @Override
    public void onDestroy() {
        AppUtils.writeLogFile(TAG, "onDestroy()", 7);
        dismissAllDialogs();
        try {
            LocalBroadcastManager.getInstance(appContext).unregisterReceiver(levelsReceiver);
        } catch (Exception ignored) {
        }
        mainHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Both helpers are built in onCreatePreferences from appContext. bluetoothHelper gates the
     * device list, its permissions and the enable request; cameraInfoHelper supplies the camera
     * ids and capabilities behind the CameraX keys.
     */
    public BluetoothHelper bluetoothHelper;
    public CameraCharacteristicsReader cameraInfoHelper;
    public PreferenceCategory cameraCategory;
    public PreferenceCategory cameraXCategory;
    public ListPreference themePreference;
    public SwitchPreference cameraXPreference;
    public ListPreference cameraXIdPreference;
    public ListPreference cameraTypePreference;
    public Preference loopVideoRecPreference;
    public ListPreference cameraFocusPreference;
    public ListPreference cameraVideoResolutionPreference;
    public ListPreference cameraVideoScreenResolutionPreference;
    public ListPreference storePathPreference;
    public CheckBoxPreference sdCardCompatiblePreference;
    public Preference autoDeleteOldFilesPreference;
    public Preference lowBatteryPreference;
    public MultiSelectListPreference autostartConditionsPreference;
    public MultiSelectListPreference autostartIndependentConditionsPreference;
    public ListPreference autostartActionPreference;
    public MultiSelectListPreference autostopConditionsPreference;
    public MultiSelectListPreference autostopIndependentConditionsPreference;
    public MultiSelectListPreference selectedBluetoothDevicePreference;
    public Preference autostopDelayPreference;
    public MultiSelectListPreference displayGraphicsPreference;
    public Preference othersPreference;
    /**
     * Created as a field initializer, so it exists before any lifecycle callback runs. Only the
     * bluetooth enable request goes through it. The folder picker, battery settings and
     * notification listener requests use numeric codes that onActivityResult handles.
     */
    public final ResultLauncher resultLauncher = ResultLauncher.register(this);
    /**
     * Bound to the main looper, so posted scrolls and the delayed checkbox click run on the UI
     * thread after the current callback returns.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * These defaults match the getInt defaults used in onCreatePreferences and in the dialogs.
     */
    public int splitVideoSeconds = 0;
    public int maxNumberOfRecords = 1;
    public int autoDeleteOldFilesDays = 1;
    public int autostopDelaySeconds = 0;
    public int lowBatteryPercent = 4;
    /**
     * Holds the condition set the user picked while a permission request or settings screen is
     * outstanding; onActivityResult and onRequestPermissionsResult replay it through applyPendingValues. There is one slot for autostart
     * and autostop alike, so a later request overwrites an earlier pending set.
     */
    public HashSet pendingPermissionValues = new HashSet();
    /**
     * Starts empty and is filled in onCreatePreferences before setupCameraX can run;
     * populateCameraXIds and initCameraXResolutionPreference both read from it.
     */
    public List<CameraXCameraInfo> cameraXInfos = Collections.emptyList();
    /**
     * Stays false until onBluetoothEnableResult sees RESULT_OK, and is set back to false when the
     * device list next opens.
     */
    public boolean bluetoothEnabledHere = false;
    /**
     * Filled once in onCreatePreferences; setupCameraX walks every key, including other cameras' keys, to call
     * setVisible(false) on them.
     */
    public final ArrayList<String> cameraXPreferenceKeys = new ArrayList<>();

    /**
     * Maps a DialogKey code to the last dialog recorded under it. A second put under the same code
     * replaces the reference without dismissing the older dialog. Entries are dismissed and
     * removed only in dismissDialog and dismissAllDialogs.
     */
    public final HashMap<Integer, Dialog> openDialogs = new HashMap<>();
    /**
     * Registered on the local broadcast manager at the end of onCreatePreferences and unregistered
     * in onDestroy. A null or unrelated action returns without doing anything; the one handled
     * action refreshes the ad area through updateAdUi, as onResume does.
     */
    public final BroadcastReceiver levelsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppUtils.logDebug(TAG, "BroadcastReceiver onReceive(): " + intent.getAction());
            String intentAction = intent.getAction();
            if (intentAction == null) {
                return;
            }
            if (intentAction.equals("com.example.broadcastAction.levelsinitialized")) {
                updateAdUi();
            }
        }
    };

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        super.onCreatePreferences(savedInstanceState, rootKey);
        // Every later step uses appContext, including the two helpers built next, so this
        // assignment must come first.
        appContext = getActivity();
        AppUtils.logDebug(TAG, "onCreatePreferences()");
        bluetoothHelper = new BluetoothHelper(appContext);
        cameraInfoHelper = new CameraCharacteristicsReader(appContext);

        // A failed refresh is only printed, so the screen still builds; initStoragePreference and
        // isCustomStorageWritable read storage later and see whatever state the refresh left it
        // in.
        try {
            storage.refresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // bindPreferences dereferences every lookup without a null check, so each key it uses must
        // exist once addPreferencesFromResource has run with R.xml.preferences_main.
        addPreferencesFromResource(R.xml.preferences_main);

        // The strings are loaded before bindPreferences and before any summary is built, because
        // offText and the units are read by the summary helpers called further down.
        loopVideoRecSummaryFormat = getString(R.string.prefLoopVideoRecSum);
        minutesUnit = getString(R.string.minn);
        filesUnit = getString(R.string.files);
        offText = getString(R.string.Off);
        bindPreferences();
        // initCameraParametersIfNeeded caches the resolution and focus lists that the camera1 list
        // builders read back from preferences, so it runs before initCamera1Preferences.
        // initDefaultCameraType needs cameraCategory and cameraTypePreference, which
        // bindPreferences has just set.
        initCameraParametersIfNeeded();
        initDefaultCameraType();
        // cameraXInfos is loaded and the per-camera keys are created before either branch runs. A
        // later switch to CameraX from onPreferenceChange therefore finds both ready, even when
        // the screen started in camera1 mode.
        cameraXInfos = CameraRecorder.loadCameraInfos(appContext);
        initCameraXPreferenceKeys();
        // The stored switch picks the branch. When no id has been stored, the default camera id
        // from CameraRecorder is used.
        if (preferences.getBoolean("prefCameraX", false)) {
            setupCameraX(preferences.getString("prefCameraXId", CameraRecorder.getDefaultCameraId(appContext)));
        } else {
            initCamera1Preferences();
        }
        // Each refresh reads a stored string set, with an empty set as default, and hands it to
        // the matching update method, so a list that was never set shows offText.
        refreshAutostartConditions();
        refreshAutostartIndependentConditions();
        refreshAutostartActionSummary();
        refreshAutostopConditions();
        refreshAutostopIndependentConditions();
        // The listeners for the device list are registered here rather than in bindPreferences, so
        // on a device without bluetooth support this list never calls onPreferenceChange.
        if (bluetoothHelper.isSupported()) {
            selectedBluetoothDevicePreference.setOnPreferenceClickListener(this);
            selectedBluetoothDevicePreference.setOnPreferenceChangeListener(this);
            loadBluetoothDevices();
            refreshSelectedBluetoothDevice();
        } else {
            // Without bluetooth support the device list only gets setEnabled(false);
            // postScrollToBluetoothDevices checks the same condition and does nothing.
            selectedBluetoothDevicePreference.setEnabled(false);
        }
        initStoragePreference();
        // The compatibility checkbox gets setVisible(true) only when the current storage resolves
        // to a writable directory; otherwise it keeps the visibility the XML gave it.
        if (isCustomStorageWritable()) {
            sdCardCompatiblePreference.setVisible(true);
        }
        refreshDisplayGraphics();

        EditTextPreference customTextPreference = (EditTextPreference) findPreference("prefCustomText");
        // The listener runs each time the edit dialog binds its EditText, so the 50-character
        // limit applies to every edit of prefCustomText.
        customTextPreference.setOnBindEditTextListener(MainPreferencesFragment::limitCustomTextLength);
        // The fields are loaded from storage before each summary call, because updateSummaryByType
        // and getLoopVideoSummary read the fields, not the preferences. Codes 0, 1 and 2 select
        // the auto-delete, low-battery and autostop-delay summaries.
        splitVideoSeconds = preferences.getInt("prefSplitVideo", 0);
        maxNumberOfRecords = preferences.getInt("prefMaxNumberOfRecords", 1);
        loopVideoRecPreference.setSummary(getLoopVideoSummary(maxNumberOfRecords, splitVideoSeconds));
        autoDeleteOldFilesDays = preferences.getInt("prefAutoDeleteOldFiles", 1);
        updateSummaryByType(0);
        lowBatteryPercent = preferences.getInt("prefLowBattery", 4);
        updateSummaryByType(1);
        autostopDelaySeconds = preferences.getInt("prefAutostopDelay", 0);
        updateSummaryByType(2);

        // Registration is the last step. If anything above throws, the receiver is never
        // registered, which is why the unregister in onDestroy swallows exceptions.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.example.broadcastAction.levelsinitialized");
        LocalBroadcastManager.getInstance(appContext).registerReceiver(levelsReceiver, filter);

        AppUtils.writeLogFile(TAG, AppUtils.getDeviceInfo().toString(), 7);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppUtils.writeLogFile(TAG, "onDestroyView()", 7);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        AppUtils.writeLogFile(TAG, "onDetach(Activity)", 7);
    }

    /**
     * Every cast must match the preference type declared in the XML, or a ClassCastException is
     * thrown here. Keys passed to setOnPreferenceChangeListener are the ones onPreferenceChange switches on, and keys passed to setOnPreferenceClickListener are the
     * ones onPreferenceClick switches on. A key added to either switch needs registering here as well.
     */
    public final void bindPreferences() {
        themePreference = (ListPreference) findPreference("prefTheme");
        themePreference.setOnPreferenceChangeListener(this);
        cameraCategory = (PreferenceCategory) findPreference("prefCategoryCamera");
        cameraXCategory = (PreferenceCategory) findPreference("prefCategoryCameraX");
        cameraXPreference = (SwitchPreference) findPreference("prefCameraX");
        cameraXPreference.setOnPreferenceChangeListener(this);
        cameraXIdPreference = (ListPreference) findPreference("prefCameraXId");
        cameraXIdPreference.setOnPreferenceChangeListener(this);
        cameraTypePreference = (ListPreference) findPreference("prefCameraType");
        cameraTypePreference.setOnPreferenceChangeListener(this);
        cameraFocusPreference = (ListPreference) findPreference("prefCameraFocus");
        cameraVideoResolutionPreference = (ListPreference) findPreference("prefCameraVideoResolution");
        cameraVideoScreenResolutionPreference = (ListPreference) findPreference("prefCameraVideoScreenResolution");
        // This row and the auto-delete, low-battery and autostop-delay rows are plain Preference
        // objects. They get only a click listener; their int values are written with putInt by the
        // dialogs, not by the preference itself.
        loopVideoRecPreference = findPreference("prefLoopVideoRec");
        loopVideoRecPreference.setOnPreferenceClickListener(this);
        autostartConditionsPreference = (MultiSelectListPreference) findPreference("prefAutostartConditions");
        autostartConditionsPreference.setOnPreferenceChangeListener(this);
        autostartIndependentConditionsPreference = (MultiSelectListPreference) findPreference("prefAutostartIndependentConditions");
        autostartIndependentConditionsPreference.setOnPreferenceChangeListener(this);
        // The action list gets no listener here. updateAutostartActionEnabled only switches its
        // enabled state, based on the two autostart condition sets.
        autostartActionPreference = (ListPreference) findPreference("prefAutostartAction");
        autostopConditionsPreference = (MultiSelectListPreference) findPreference("prefAutostopConditions");
        autostopConditionsPreference.setOnPreferenceChangeListener(this);
        autostopIndependentConditionsPreference = (MultiSelectListPreference) findPreference("prefAutostopIndependentConditions");
        autostopIndependentConditionsPreference.setOnPreferenceChangeListener(this);
        // This preference's listeners are set in onCreatePreferences, and only when bluetooth is
        // supported.
        selectedBluetoothDevicePreference = (MultiSelectListPreference) findPreference("prefSelectedBluetoothDevice");
        autostopDelayPreference = findPreference("prefAutostopDelay");
        autostopDelayPreference.setOnPreferenceClickListener(this);
        storePathPreference = (ListPreference) findPreference("prefStorePath");
        storePathPreference.setOnPreferenceChangeListener(this);
        sdCardCompatiblePreference = (CheckBoxPreference) findPreference("prefStorageSDcardOver4GBCompatible");
        sdCardCompatiblePreference.setOnPreferenceClickListener(this);
        autoDeleteOldFilesPreference = findPreference("prefAutoDeleteOldFiles");
        autoDeleteOldFilesPreference.setOnPreferenceClickListener(this);
        lowBatteryPreference = findPreference("prefLowBattery");
        lowBatteryPreference.setOnPreferenceClickListener(this);
        displayGraphicsPreference = (MultiSelectListPreference) findPreference("prefDisplayGraphics");
        displayGraphicsPreference.setOnPreferenceChangeListener(this);
        othersPreference = findPreference("prefOthers");
        othersPreference.setOnPreferenceClickListener(this);
    }

    /**
     * Creates preferences under cameraXCategory for each camera id from cameraInfoHelper and
     * records every key in cameraXPreferenceKeys. Focus, 60 fps and stabilization entries are
     * added only when the camera reports focus modes, 60 fps support, or a stabilization mode
     * other than OFF; the two resolution lists are added for every camera. Example: camera A with
     * focus modes and 60 fps gives four keys, and camera B with focus modes only gives three,
     * seven in all. An exception stops the loop, and the keys gathered before it stay.
     */
    public final void initCameraXPreferenceKeys() {
        try {
            for (String cameraId : cameraInfoHelper.getCameraIds()) {
                if (cameraInfoHelper.getFocusModes(cameraId).size() > 0) {
                    Preference pref = ActivityPreferences.createListPreference(appContext, cameraXCategory,
                            ActivityPreferences.getFocusKey(cameraId), getString(R.string.prefFocus));
                    cameraXPreferenceKeys.add(pref.getKey());
                }
                if (cameraInfoHelper.supportsFps60(cameraId)) {
                    Preference pref = ActivityPreferences.createCheckBoxPreference(appContext, cameraXCategory,
                            ActivityPreferences.getFps60Key(cameraId), getString(R.string.prefCameraXFPS60));
                    cameraXPreferenceKeys.add(pref.getKey());
                }
                if (cameraInfoHelper.getStabilizationMode(cameraId) != StabilizationMode.OFF) {
                    Preference pref = ActivityPreferences.createCheckBoxPreference(appContext, cameraXCategory,
                            ActivityPreferences.getStabilizationKey(cameraId), getString(R.string.prefCameraXStabilization));
                    cameraXPreferenceKeys.add(pref.getKey());
                }
                Preference pref = ActivityPreferences.createListPreference(appContext, cameraXCategory,
                        ActivityPreferences.getVideoResolutionKey(cameraId), getString(R.string.prefVideoResolution));
                cameraXPreferenceKeys.add(pref.getKey());
                Preference pref2 = ActivityPreferences.createListPreference(appContext, cameraXCategory,
                        ActivityPreferences.getVideoScreenResolutionKey(cameraId), getString(R.string.prefVideoScreenResolution));
                cameraXPreferenceKeys.add(pref2.getKey());
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.reportError("1", e);
        }
    }

    /**
     * All cameras' per-camera keys get setVisible(false) first, and then each init below calls setVisible(true) on
     * the selected camera's own preference. Running the loop after the inits would switch the
     * selected camera's entries back off.
     */
    public final void setupCameraX(String cameraId) {
        // Shows the CameraX category in place of the camera1 one; initCamera1Preferences makes the
        // opposite switch.
        cameraCategory.setVisible(false);
        cameraXCategory.setVisible(true);
        AppUtils.logDebug(TAG, "CameraXId: " + cameraId);
        populateCameraXIds(cameraId);
        for (String key : cameraXPreferenceKeys) {
            Preference pref = findPreference(key);
            if (pref != null) {
                pref.setVisible(false);
            }
        }
        initCameraXFocusPreference(cameraId);
        initCameraXFps60Preference(cameraId);
        initCameraXStabilizationPreference(cameraId);
        initCameraXResolutionPreference(cameraId);
        initCameraXScreenResolutionPreference(cameraId);
    }

    public final void initCamera1Preferences() {
        cameraCategory.setVisible(true);
        cameraXCategory.setVisible(false);
        populateCameraFocusModes(cameraFocusPreference);
        populateCameraResolutions(cameraVideoResolutionPreference);
        populateScreenResolutions(cameraVideoScreenResolutionPreference);
        // callChangeListener runs the prefCameraType branch of onPreferenceChange with the stored
        // type (default "1") without storing anything. The enabled state of the video resolution
        // list therefore matches the stored type each time the camera1 lists are shown.
        cameraTypePreference.callChangeListener(preferences.getString("prefCameraType", "1"));
    }

    /**
     * Each entry is a two-line label built from the camera name, aperture and field of view, and
     * each value is the camera id, in cameraXInfos order. setValue receives selectedId whether or
     * not it is among the values. An exception in the loop is reported before setEntries runs, so
     * the lists keep their earlier content.
     */
    public final void populateCameraXIds(String selectedId) {
        List displayEntries = new ArrayList();
        List displayEntryValues = new ArrayList();
        try {
            for (CameraXCameraInfo info : cameraXInfos) {
                String infoLine1 = info.getName() + "\n" + String.format(getString(R.string.apertureF), info.getAperture());
                String infoLine2 = String.format(getString(R.string.fov), info.getFieldOfView().getHorizontal(),
                        info.getFieldOfView().getVertical());
                displayEntries.add(infoLine1 + ", " + infoLine2);
                displayEntryValues.add(info.getId());
            }
            CharSequence[] cIdEntries = (CharSequence[]) displayEntries.toArray(new CharSequence[0]);
            CharSequence[] cIdValues = (CharSequence[]) displayEntryValues.toArray(new CharSequence[0]);
            cameraXIdPreference.setEntries(cIdEntries);
            cameraXIdPreference.setEntryValues(cIdValues);
            AppUtils.logDebug(TAG, "CameraXId:" + displayEntries + " " + displayEntryValues);
            cameraXIdPreference.setValue(selectedId);
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.reportError("1", e);
        }
    }

    public final void initCameraXFocusPreference(String cameraId) {
        try {
            ListPreference cameraXFocusPreference = (ListPreference) findPreference(ActivityPreferences.getFocusKey(cameraId));
            // A null lookup means initCameraXPreferenceKeys made no focus entry for this camera,
            // which happens when the camera reports no focus modes. The method then returns and
            // the row stays hidden by setupCameraX.
            if (cameraXFocusPreference == null) {
                return;
            }
            ArrayList availableModes = cameraInfoHelper.getFocusModes(cameraId);
            cameraXFocusPreference.setVisible(true);
            List displayEntries = new ArrayList();
            List displayEntryValues = new ArrayList();
            // The infinity entry, with value cameraxCustomFocusInfinity, is always listed first.
            // Continuous video and auto follow only when availableModes contains them, and their
            // values are the CameraMetadata ints as strings. Example: modes containing
            // CONTROL_AF_MODE_AUTO and CONTROL_AF_MODE_CONTINUOUS_VIDEO give three entries, with
            // auto labelled by offText in lower case.
            displayEntries.add("infinity".toLowerCase() + " (" + getString(R.string.recommended) + ")");
            displayEntryValues.add("cameraxCustomFocusInfinity");
            if (availableModes.contains(CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_VIDEO)) {
                displayEntries.add(getString(R.string.prefCameraFocusContinuousVideo).toLowerCase());
                displayEntryValues.add(String.valueOf(CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_VIDEO));
            }
            if (availableModes.contains(CameraMetadata.CONTROL_AF_MODE_AUTO)) {
                displayEntries.add((offText.toLowerCase()));
                displayEntryValues.add(String.valueOf(CameraMetadata.CONTROL_AF_MODE_AUTO));
            }
            CharSequence[] cFocusEntries = (CharSequence[]) displayEntries.toArray(new CharSequence[0]);
            CharSequence[] cFocusValues = (CharSequence[]) displayEntryValues.toArray(new CharSequence[0]);
            cameraXFocusPreference.setEntries(cFocusEntries);
            cameraXFocusPreference.setEntryValues(cFocusValues);
            AppUtils.logDebug(TAG, "ListOfPrefCameraXFocus:" + displayEntries + " " + displayEntryValues);
            // A stored value is kept even if it is not among the new values; only a missing value
            // is replaced, and here the infinity placeholder is chosen because it was added first.
            if (cameraXFocusPreference.getValue() == null) {
                if (displayEntryValues.contains("cameraxCustomFocusInfinity")) {
                    cameraXFocusPreference.setValue("cameraxCustomFocusInfinity");
                } else {
                    if (cFocusValues.length > 0) {
                        cameraXFocusPreference.setValue((String) displayEntryValues.get(0));
                    } else {
                        cameraXFocusPreference.setValue(String.valueOf(CameraMetadata.CONTROL_AF_MODE_AUTO));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.reportError("1", e);
        }
    }

    public final void initCameraXResolutionPreference(String cameraId) {
        try {
            ListPreference cameraXVideoResolutionPref = (ListPreference) findPreference(ActivityPreferences.getVideoResolutionKey(cameraId));
            if (cameraXVideoResolutionPref == null) {
                return;
            }
            CameraXCameraInfo capability = CameraRecorder.findCapability(cameraXInfos, cameraId);
            cameraXVideoResolutionPref.setVisible(true);

            // The stored resolution is checked before the list is rebuilt, so a stored size above
            // 1920 disables the 60 fps and stabilization boxes as soon as this camera is shown.
            // The screen size is read from storage, with "auto" as default.
            if (cameraXVideoResolutionPref.getValue() != null) {
                String screenRes = preferences.getString(ActivityPreferences.getVideoScreenResolutionKey(cameraId), "auto");
                updateStabilizationForResolution(cameraId, cameraXVideoResolutionPref.getValue(), screenRes);
            }
            // A change listener runs before the new value is stored, so the lambda passes newValue
            // directly and reads only the screen resolution from storage. Each setupCameraX call
            // installs a fresh lambda for this camera.
            cameraXVideoResolutionPref.setOnPreferenceChangeListener((preference, newValue) -> {
                String res = preferences.getString(ActivityPreferences.getVideoScreenResolutionKey(cameraId), "auto");
                updateStabilizationForResolution(cameraId, newValue.toString(), res);
                return true;
            });

            List displayEntries = new ArrayList();
            List displayEntryValues = new ArrayList();
            String autoResolution = getString(R.string.automatically);
            // Auto comes first, with value "auto", so an unset preference defaults to it. The
            // other entries follow the map order of capability.getResolutions(). Each value is the
            // sizeToString text, and each label adds the ratio from aspectRatioLabel.
            displayEntries.add(autoResolution);
            displayEntryValues.add("auto");
            for (Object item : capability.getResolutions().entrySet()) {
                Size size = (Size) ((Map.Entry) item).getValue();
                String resolutionRatio = MediaFileUtils.INSTANCE.aspectRatioLabel(size);
                String resolutionString = CameraUtils.sizeToString(size);
                displayEntries.add(resolutionString + " (" + resolutionRatio + ")");
                displayEntryValues.add(resolutionString);
            }
            CharSequence[] cVEntries = (CharSequence[]) displayEntries.toArray(new CharSequence[0]);
            CharSequence[] cVValues = (CharSequence[]) displayEntryValues.toArray(new CharSequence[0]);
            cameraXVideoResolutionPref.setEntries(cVEntries);
            cameraXVideoResolutionPref.setEntryValues(cVValues);
            AppUtils.writeLogFile(TAG, "ListOfPrefCameraXResolutions:" + displayEntries + " " + displayEntryValues, 7);
            // analytics receives the full value list, auto included, on every setup of this
            // camera.
            analytics.sendListOfPrefCamXResolutions(displayEntryValues.toString());
            if (cameraXVideoResolutionPref.getValue() == null && displayEntryValues.size() > 0) {
                cameraXVideoResolutionPref.setValue((String) displayEntryValues.get(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.reportError("1", e);
        }
    }

    public final void initCameraXStabilizationPreference(String cameraId) {
        try {
            CheckBoxPreference cameraXStabilizationPref = (CheckBoxPreference) findPreference(ActivityPreferences.getStabilizationKey(cameraId));
            if (cameraXStabilizationPref == null) {
                return;
            }
            // Shown only for cameras that got this key in initCameraXPreferenceKeys, which
            // requires a stabilization mode other than OFF.
            cameraXStabilizationPref.setVisible(true);
            cameraXStabilizationPref.setSummary(getString(R.string.prefCameraXStabilizationSum));
            cameraXStabilizationPref.setOnPreferenceChangeListener((preference, newValue) -> {
                // Stabilization and 60 fps exclude each other. Turning this one on passes
                // setChecked(false) to the 60 fps checkbox of the same camera; the listener in
                // initCameraXFps60Preference does the reverse.
                if ((boolean) newValue) {
                    // setChecked does not call the other box's change listener, so the two lambdas
                    // never trigger each other.
                    CheckBoxPreference f60pref = (CheckBoxPreference) findPreference(ActivityPreferences.getFps60Key(cameraId));
                    if (f60pref != null) {
                        f60pref.setChecked(false);
                    }
                }
                return true;
            });
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.reportError("1", e);
        }
    }

    public final void initCameraXFps60Preference(String cameraId) {
        try {
            CheckBoxPreference fps60Pref = (CheckBoxPreference) findPreference(ActivityPreferences.getFps60Key(cameraId));
            if (fps60Pref == null) {
                return;
            }
            // This box exists only for cameras where supportsFps60 returned true; its summary text
            // is set again on every setup.
            fps60Pref.setVisible(true);
            fps60Pref.setSummary(getString(R.string.prefCameraXFPS60Sum));
            fps60Pref.setOnPreferenceChangeListener((preference, newValue) -> {
                if ((boolean) newValue) {
                    CheckBoxPreference stabilizationPref = (CheckBoxPreference) findPreference(ActivityPreferences.getStabilizationKey(cameraId));
                    if (stabilizationPref != null) {
                        stabilizationPref.setChecked(false);
                    }
                }
                return true;
            });
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.reportError("1", e);
        }
    }

    /**
     * Either dimension of either size above 1920 counts. Example: a 3840x2160 video has width 3840
     * > 1920, so both the 60 fps and the stabilization checkboxes get setChecked(false) and setEnabled(false).
     * 1920x1080 and 1080x1920 are not greater than 1920, so both get setEnabled(true).
     */
    public final void updateStabilizationForResolution(String cameraId, String videoResolution, String screenResolution) {
        final int LIMIT = 1920;
        Size vSize;
        // A value that parseSize cannot read falls back to 1920x1080, which does not exceed the
        // limit, so that input alone leaves both boxes enabled.
        try {
            vSize = CameraUtils.parseSize(videoResolution);
        } catch (Exception e) {
            vSize = new Size(1920, 1080);
        }
        Size sSize;
        try {
            sSize = CameraUtils.parseSize(screenResolution);
        } catch (Exception e) {
            sSize = new Size(1920, 1080);
        }
        try {
            CheckBoxPreference f60pref = (CheckBoxPreference) findPreference(ActivityPreferences.getFps60Key(cameraId));
            CheckBoxPreference stabilizationPref = (CheckBoxPreference) findPreference(ActivityPreferences.getStabilizationKey(cameraId));
            if (vSize.getWidth() > LIMIT || vSize.getHeight() > LIMIT
                    || sSize.getWidth() > LIMIT || sSize.getHeight() > LIMIT) {
                // Disabling also clears each box, and setChecked stores the cleared state, so a
                // size above the limit does not stay saved together with 60 fps or stabilization
                // switched on. Going back to a smaller size only re-enables the boxes; it does not
                // check them again.
                if (f60pref != null) {
                    f60pref.setChecked(false);
                    f60pref.setEnabled(false);
                }
                if (stabilizationPref != null) {
                    stabilizationPref.setChecked(false);
                    stabilizationPref.setEnabled(false);
                }
            } else {
                if (f60pref != null) {
                    f60pref.setEnabled(true);
                }
                if (stabilizationPref != null) {
                    stabilizationPref.setEnabled(true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void initCameraXScreenResolutionPreference(String cameraId) {
        try {
            ListPreference cameraXScreenResolutionPref = (ListPreference) findPreference(ActivityPreferences.getVideoScreenResolutionKey(cameraId));
            if (cameraXScreenResolutionPref == null) {
                return;
            }
            // The preview sizes come from CameraUtils as size strings, the same list
            // populateScreenResolutions uses for camera1, and each string is later passed to
            // parseSize for its ratio label.
            ArrayList<String> screenResolutions = CameraUtils.getSupportedPreviewSizes(appContext);

            cameraXScreenResolutionPref.setVisible(true);

            // As in the video list, the stored screen size is checked against the limit before the
            // entries are rebuilt, paired with the stored video size (default "auto").
            if (cameraXScreenResolutionPref.getValue() != null) {
                String videoRes = preferences.getString(ActivityPreferences.getVideoResolutionKey(cameraId), "auto");
                updateStabilizationForResolution(cameraId, videoRes, cameraXScreenResolutionPref.getValue());
            }
            cameraXScreenResolutionPref.setOnPreferenceChangeListener((preference, newValue) -> {
                String videoRes = preferences.getString(ActivityPreferences.getVideoResolutionKey(cameraId), "auto");
                updateStabilizationForResolution(cameraId, videoRes, newValue.toString());
                return true;
            });

            List displayEntries = new ArrayList();
            List displayEntryValues = new ArrayList();
            String autoResolution = getString(R.string.automatically);
            displayEntries.add(autoResolution);
            displayEntryValues.add("auto");
            // Duplicates are skipped by a contains check on the values. Example: "1920x1080",
            // "1280x720", "1920x1080" give auto plus two entries, and the first occurrence of each
            // size fixes its position.
            for (String resolution : screenResolutions) {
                if (!displayEntryValues.contains(resolution)) {
                    displayEntries.add(resolution + " (" + MediaFileUtils.INSTANCE.aspectRatioLabel(CameraUtils.parseSize(resolution)) + ")");
                    displayEntryValues.add(resolution);
                }
            }
            CharSequence[] cSREntries = (CharSequence[]) displayEntries.toArray(new CharSequence[0]);
            CharSequence[] cSRValues = (CharSequence[]) displayEntryValues.toArray(new CharSequence[0]);
            cameraXScreenResolutionPref.setEntries(cSREntries);
            cameraXScreenResolutionPref.setEntryValues(cSRValues);
            AppUtils.writeLogFile(TAG, "ListOfPrefCameraXScreenResolutions:: " + displayEntries + " " + displayEntryValues, 7);
            analytics.sendListOfPrefCamXScreenResolutions(displayEntryValues.toString());
            if (cameraXScreenResolutionPref.getValue() == null && displayEntryValues.size() > 0) {
                cameraXScreenResolutionPref.setValue((String) displayEntryValues.get(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.reportError("1", e);
        }
    }

    /**
     * Builds the camera1 focus list from the focus modes cached by initCameraParametersIfNeeded.
     * Continuous picture is dropped only when continuous video is present; auto, macro, manual and
     * fullscan are always dropped before the loop. Example: cached auto, continuous-picture,
     * continuous-video and infinity leave continuous-video and infinity. The list then reads
     * continuous-video, infinity with the recommended tag, and finally offText mapped to auto.
     */
    public final void populateCameraFocusModes(ListPreference cameraFocusPreference) {
        try {
            List<CharSequence> entries = new ArrayList<>();
            List<CharSequence> values = new ArrayList<>();
            ArrayList focuses = CameraUtils.loadDefaultFocuses(preferences);
            if (focuses.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                focuses.remove(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            focuses.remove(Camera.Parameters.FOCUS_MODE_AUTO);
            focuses.remove(Camera.Parameters.FOCUS_MODE_MACRO);
            focuses.remove("manual");
            focuses.remove("fullscan");
            for (Object focus : focuses) {
                String f = (String) focus;
                // The check uses contains, not equals, so any mode string with infinity in it gets
                // the recommended tag in its label; the stored value stays the plain mode string.
                if (f.contains(Camera.Parameters.FOCUS_MODE_INFINITY)) {
                    entries.add(f + " (" + getString(R.string.recommended) + ")");
                    values.add(f);
                } else {
                    entries.add(f);
                    values.add(f);
                }
            }
            // The off entry is always appended last and stores FOCUS_MODE_AUTO, since auto itself
            // was removed before the loop.
            entries.add(offText.toLowerCase());
            values.add(Camera.Parameters.FOCUS_MODE_AUTO);
            CharSequence[] camera_focus_entries = entries.toArray(new CharSequence[0]);
            CharSequence[] camera_focus_values = values.toArray(new CharSequence[0]);
            cameraFocusPreference.setEntries(camera_focus_entries);
            cameraFocusPreference.setEntryValues(camera_focus_values);
            AppUtils.logDebug(TAG, "ListOfPrefCameraFocus:" + entries + " " + values);
            // Only an unset value gets a default: infinity when it is listed, otherwise the first
            // value in the list.
            if (cameraFocusPreference.getValue() == null) {
                if (values.contains(Camera.Parameters.FOCUS_MODE_INFINITY)) {
                    cameraFocusPreference.setValue(Camera.Parameters.FOCUS_MODE_INFINITY); // it is default
                } else {
                    if (values.size() > 0) {
                        cameraFocusPreference.setValue((String) values.get(0));
                    } else {
                        cameraFocusPreference.setValue(Camera.Parameters.FOCUS_MODE_AUTO);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.reportError("1", e);
        }
    }

    public final void populateCameraResolutions(ListPreference cameraVideoResolutionPref) {
        try {
            // The map keys become the stored values, and the map values, size strings, become the
            // labels with an aspect ratio added. LinkedHashMap keeps the insertion order, so the
            // first key becomes the default.
            LinkedHashMap<String, String> resolutions =
                    CameraUtils.getAvailableVideoQualities(appContext, preferences, 0);
            List<CharSequence> entries = new ArrayList<>();
            List<CharSequence> values = new ArrayList<>();
            for (Map.Entry<String, String> map : resolutions.entrySet()) {
                String key = map.getKey();
                String value = map.getValue();
                String label = value + " (" + MediaFileUtils.INSTANCE.aspectRatioLabel(CameraUtils.parseSize(value)) + ")";
                // Duplicates are removed by label, so when two keys map to the same size the first
                // key keeps the entry. Example: keys A and B both mapping to 1920x1080 give one
                // entry, whose value is A.
                if (!entries.contains(label)) {
                    entries.add(label);
                    values.add(key);
                }
            }
            CharSequence[] camera_resolutions_entries = entries.toArray(new CharSequence[0]);
            CharSequence[] camera_resolutions_values = values.toArray(new CharSequence[0]);
            cameraVideoResolutionPref.setEntries(camera_resolutions_entries);
            cameraVideoResolutionPref.setEntryValues(camera_resolutions_values);
            AppUtils.writeLogFile(TAG, "ListOfPrefCameraResolutions:" + entries + " " + values, 7);
            analytics.sendListOfPrefCamResolutions(values.toString());
            if (cameraVideoResolutionPref.getValue() == null && values.size() > 0) {
                cameraVideoResolutionPref.setValue((String) values.get(0)); // it is default
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.reportError("1", e);
        }
    }

    /**
     * Unlike the CameraX screen list, this list has no auto entry: the values are the preview size
     * strings themselves, with duplicates removed and order kept.
     */
    public final void populateScreenResolutions(ListPreference cameraVideoScreenResolutionPref) {
        try {
            ArrayList previewSizes = CameraUtils.getSupportedPreviewSizes(appContext);
            List<CharSequence> entries = new ArrayList<>();
            List<CharSequence> values = new ArrayList<>();
            for (Object previewSize : previewSizes) {
                String previewSizeString = (String) previewSize;
                if (!values.contains(previewSizeString)) {
                    entries.add(previewSizeString + " (" + MediaFileUtils.INSTANCE.aspectRatioLabel(CameraUtils.parseSize(previewSizeString)) + ")");
                    values.add(previewSizeString);
                }
            }
            CharSequence[] camera_screen_resolutions_entries = entries.toArray(new CharSequence[0]);
            CharSequence[] camera_screen_resolutions_values = values.toArray(new CharSequence[0]);
            cameraVideoScreenResolutionPref.setEntries(camera_screen_resolutions_entries);
            cameraVideoScreenResolutionPref.setEntryValues(camera_screen_resolutions_values);
            AppUtils.writeLogFile(TAG, "ListOfPrefCameraScreenResolutions:: " + entries + " " + values, 7);
            analytics.sendListOfPrefCamScreenResolutions(values.toString());
            // A stored screen size the device no longer reports is passed to setValue(null) first, so
            // the block below gives it the default from getPreviewResolution.
            if (!previewSizes.contains(cameraVideoScreenResolutionPref.getValue())) {
                cameraVideoScreenResolutionPref.setValue(null);
            }
            // With no reported preview sizes the list stays empty and no default is stored.
            // Otherwise CameraUtils.getPreviewResolution picks the default, which analytics also
            // receives.
            if (cameraVideoScreenResolutionPref.getValue() == null && values.size() > 0) {
                String def = CameraUtils.getPreviewResolution(appContext, preferences, false);
                cameraVideoScreenResolutionPref.setValue(def); // it is default
                analytics.sendDefaultCamScreenResolution(def);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.reportError("1", e);
        }
    }

    /**
     * Returns offText only for one record with a split of 0. Otherwise a count of 1 and a split of
     * 0 each show as ∞. Example: (1, 10) formats "∞" and "10"; (5, 0) formats "5" and "∞". For (5,
     * 0) a second line from prefMaxNumberOfRecordsSum is also added, which happens only when the
     * count exceeds 1.
     */
    public final String getLoopVideoSummary(int maxNumberOfRecords, int splitVideoSeconds) {
        String result = "";
        if (maxNumberOfRecords == 1 && splitVideoSeconds == 0) {
            result += offText;
        } else {
            String sFiles = String.valueOf(maxNumberOfRecords);
            if (maxNumberOfRecords == 1) {
                sFiles = "∞";
            }
            String sMinutes = String.valueOf(splitVideoSeconds);
            if (splitVideoSeconds == 0) {
                sMinutes = "∞";
            }
            result += String.format(loopVideoRecSummaryFormat, sFiles, sMinutes);
            if (maxNumberOfRecords > 1) {
                result += "\n" + String.format(getString(R.string.prefMaxNumberOfRecordsSum),
                        "temporaryRecords");
            }
        }
        return result;
    }

    /**
     * Example: 0 or any negative value gives offText; 15 gives "15 " followed by minutesUnit.
     */
    public final String getSplitVideoText(int splitVideoSeconds) {
        return splitVideoSeconds <= 0 ? offText : splitVideoSeconds + " " + minutesUnit;
    }

    /**
     * Example: 1 or less gives offText; 5 gives "5 " followed by filesUnit. This matches the
     * records slider, which spans 1 to 30.
     */
    public final String getMaxRecordsText(int maxNumberOfRecords) {
        return maxNumberOfRecords <= 1 ? offText : maxNumberOfRecords + " " + filesUnit;
    }

    /**
     * Builds the text for the three seek bar rows, chosen by dialogTypeCode. Code 0 gives offText
     * for 1 and otherwise formats prefAutoDeleteOldFilesSum, e.g. with 7. Code 1 with 15 gives "<=
     * 15 %". Code 2 with 7 formats prefAutostopDelaySum with 3.5, half the slider value as a
     * float. Any other code gives an empty string.
     */
    public final String getPreferenceSummary(int dialogTypeCode, int value) {
        String summary = "";
        switch (dialogTypeCode) {
            case 0:
                summary = value <= 1 ? offText :
                        String.format(getString(R.string.prefAutoDeleteOldFilesSum), value);
                break;
            case 1:
                summary = "<= " + value;
                summary += " %";
                break;
            case 2:
                summary = value <= 0 ? offText : String.format(getString(R.string.prefAutostopDelaySum), value / 2f);
                break;
            default:
                break;
        }
        return summary;
    }

    /**
     * Each case returns early while its row field is still null, which is the state before
     * bindPreferences runs. The shown value comes from the int field, not from storage.
     */
    public final void updateSummaryByType(int dialogTypeCode) {
        switch (dialogTypeCode) {
            case 0:
                if (autoDeleteOldFilesPreference == null) {
                    return;
                }
                autoDeleteOldFilesPreference.setSummary(getPreferenceSummary(dialogTypeCode, autoDeleteOldFilesDays));
                break;
            case 1:
                if (lowBatteryPreference == null) {
                    return;
                }
                lowBatteryPreference.setSummary(getPreferenceSummary(dialogTypeCode, lowBatteryPercent));
                break;
            case 2:
                if (autostopDelayPreference == null) {
                    return;
                }
                autostopDelayPreference.setSummary(getPreferenceSummary(dialogTypeCode, autostopDelaySeconds));
                break;
            default:
                break;
        }
    }

    public final void showLoopVideoRecordingDialog() {
        // The fields are reloaded from storage on every open, so slider moves from a dialog closed
        // without OK are dropped before the next dialog starts.
        splitVideoSeconds = preferences.getInt("prefSplitVideo", 0);
        maxNumberOfRecords = preferences.getInt("prefMaxNumberOfRecords", 1);
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(appContext);
        View layout = LayoutInflater.from(appContext).inflate(R.layout.activity_pref_loop_rec_diag, null);
        TextView splitVideoMessage = layout.findViewById(R.id.splitVideoMessage);
        TextView maxNumberOfRecordsMessage = layout.findViewById(R.id.maxNumberOfRecordsMessage);
        SeekBar splitVideoSeekBar = layout.findViewById(R.id.splitVideoSeekBar);
        SeekBar maxNumberOfRecordsSeekBar = layout.findViewById(R.id.maxNumberOfRecordsSeekBar);
        builder.setView(layout);
        builder.setPositiveButton(R.string.ok, this::saveLoopVideoSettings);
        splitVideoMessage.setText(getSplitVideoText(splitVideoSeconds));
        maxNumberOfRecordsMessage.setText(getMaxRecordsText(maxNumberOfRecords));
        // The split slider runs 0 to 60 and is shown as is. The records slider runs 0 to 29 and is
        // offset by one, so it covers 1 to 30 records. Example: a stored count of 5 sets progress
        // 4.
        splitVideoSeekBar.setMax(60);
        splitVideoSeekBar.setProgress(preferences.getInt("prefSplitVideo", 0));
        maxNumberOfRecordsSeekBar.setMax(29);
        maxNumberOfRecordsSeekBar.setProgress(preferences.getInt("prefMaxNumberOfRecords", 1) - 1);
        // The listeners are attached after setProgress, so the initial positions do not call them;
        // the fields were already set from storage above. Each move updates a field and its label,
        // but storage changes only in saveLoopVideoSettings.
        splitVideoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                MainPreferencesFragment.this.splitVideoSeconds = progress;
                splitVideoMessage.setText(getSplitVideoText(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        maxNumberOfRecordsSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                MainPreferencesFragment.this.maxNumberOfRecords = progress + 1;
                maxNumberOfRecordsMessage.setText(getMaxRecordsText(MainPreferencesFragment.this.maxNumberOfRecords));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // When the activity is finishing or destroyed, show is skipped; an exception while showing
        // is reported rather than thrown.
        Dialog dialog = builder.create();
        try {
            if ((getActivity() != null) && !ActivityState.isFinishingOrDestroyed(getActivity())) {
                dialog.show();
            }
            // The dialog is recorded even when it was not shown, so onDestroy can still reach it.
            openDialogs.put(DialogKey.LOOP_VIDEO_RECORDING.getCode(), dialog);
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.reportError("1", e);
        }
    }

    /**
     * Runs only on OK. It writes the two fields, which hold the last slider positions, and
     * rebuilds the row summary from them.
     */
    public final void saveLoopVideoSettings(DialogInterface dialog, int which) {
        preferences.putInt("prefSplitVideo", splitVideoSeconds);
        preferences.putInt("prefMaxNumberOfRecords", maxNumberOfRecords);
        loopVideoRecPreference.setSummary(getLoopVideoSummary(maxNumberOfRecords, splitVideoSeconds));
    }

    /**
     * Opens camera 0 only when either cached list is empty, so a full cache avoids touching the
     * camera. The video sizes fall back to preview sizes when getSupportedVideoSizes returns null.
     * OpenCameraException is printed but not reported, while other failures are reported. The
     * finally block releases the camera on every path that opened it.
     */
    public final void initCameraParametersIfNeeded() {
        AppUtils.writeLogFile(TAG, "initPreferenceFromCameraIfNot()", 7);
        ArrayList videoSizes = CameraUtils.loadResolutions(preferences);
        ArrayList focuses = CameraUtils.loadDefaultFocuses(preferences);
        if (!videoSizes.isEmpty() && !focuses.isEmpty()) {
            return;
        }
        Camera camera = null;
        try {
            camera = CameraUtils.openCamera(appContext, 0);
            Camera.Parameters parameters = camera.getParameters();
            List<Camera.Size> supportedVideoSizes = parameters.getSupportedVideoSizes();
            List<Camera.Size> sizes = supportedVideoSizes == null ? parameters.getSupportedPreviewSizes()
                    : supportedVideoSizes;
            CameraUtils.saveResolutions(preferences, sizes);
            List<String> supportedFocusModes = parameters.getSupportedFocusModes();
            CameraUtils.saveDefaultFocuses(preferences, supportedFocusModes);
        } catch (OpenCameraException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.reportError("1", e);
        } finally {
            if (camera != null) {
                camera.release();
            }
        }
    }

    /**
     * A failed lookup becomes the text "null" and is handled like a result of "null": the type is
     * forced to "1" and removePreference is called on the category with the type preference.
     */
    public final void initDefaultCameraType() {
        if (appContext == null) {
            return;
        }
        String backId;
        try {
            backId = CameraController.lookupCameraId(appContext, Camera.CameraInfo.CAMERA_FACING_BACK);
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.reportError("1", e);
            backId = "null";
        }
        try {
            if (backId.equalsIgnoreCase("null")) {
                preferences.putString("prefCameraType", "1");
                cameraCategory.removePreference(cameraTypePreference);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the storage choice list from up to three sources. These are an internal directory on
     * API levels up to Q, every external storage directory, and, on R or later, one custom entry
     * whose value is a document URI or the placeholder saf_not_set_yet. Each label has several
     * lines: storage name, free / total space, then the path.
     */
    public final void initStoragePreference() {
        List<StorageEntry> storageEntries = new ArrayList<>();
        // add internal storage
        int currentSdkVersion = Build.VERSION.SDK_INT;
        // Example: on Q the list has the internal entry and no custom entry; on R it has the
        // custom entry but no internal one. Each path is a DashCamTravel folder under its storage
        // root.
        if (currentSdkVersion <= Build.VERSION_CODES.Q) {
            File internalStorage = ExifWriter.getInternalStorageDir();
            if (internalStorage != null) {
                File internalStorageCustom = new File(internalStorage, "DashCamTravel");
                StorageEntry internalStorageEntry = new StorageEntry();
                internalStorageEntry.path = internalStorageCustom.getPath();
                internalStorageEntry.label = ExifWriter.getStorageName(appContext,
                        internalStorageCustom) + "\n";
                internalStorageEntry.label += StorageUtils.getFreeSpaceText(appContext, internalStorage)
                        + " / " + StorageUtils.getTotalSpaceText(appContext, internalStorage) + "\n";
                internalStorageEntry.label += internalStorageEntry.path + "\n";
                storageEntries.add(internalStorageEntry);
            }
        }
        // add SD storages
        List<File> sdStorages = ExifWriter.getExternalStorageDirs(appContext);
        for (File sdStorage : sdStorages) {
            File sdStorageCustom = new File(sdStorage, "DashCamTravel");
            StorageEntry sdStorageEntry = new StorageEntry();
            sdStorageEntry.path = sdStorageCustom.getPath();
            sdStorageEntry.label = ExifWriter.getStorageName(appContext,
                    sdStorageCustom) + "\n";
            sdStorageEntry.label += StorageUtils.getFreeSpaceText(appContext, sdStorage)
                    + " / " + StorageUtils.getTotalSpaceText(appContext, sdStorage) + "\n";
            sdStorageEntry.label += sdStorageEntry.path + "\n";
            storageEntries.add(sdStorageEntry);
        }
        // add custom path
        if (currentSdkVersion >= Build.VERSION_CODES.R) {
            StorageEntry customStorageEntry = new StorageEntry();
            customStorageEntry.path = "saf_not_set_yet";
            customStorageEntry.label = getString(R.string.prefCustomStoragePath);
            try {
                // The placeholder value stays when the custom storage is not a SafDocument or the
                // call throws. The space and path lines are added only when the URI maps to a file
                // path.
                Object customStorage = storage.getCustomStorage(true);
                if (customStorage instanceof SafDocument) {
                    customStorageEntry.path = ((SafDocument) customStorage).getUri().toString();
                    String safTargetPath = ExifWriter.getPathFromUri(((SafDocument) customStorage).getUri());
                    if (safTargetPath != null) {
                        customStorageEntry.label += "\n" +
                                StorageUtils.getFreeSpaceText(appContext, customStorage) + " / " +
                                StorageUtils.getTotalSpaceText(appContext, customStorage) + "\n" +
                                safTargetPath + "\n";
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            storageEntries.add(customStorageEntry);
        }

        // fill preference
        List<String> labelList = new ArrayList<>();
        List<String> pathList = new ArrayList<>();
        for (StorageEntry entry : storageEntries) {
            labelList.add(entry.label);
            pathList.add(entry.path);
        }
        // entries and values are parallel arrays, so index i of each belongs to the same
        // StorageEntry.
        String[] entries = new String[labelList.size()];
        String[] values = new String[labelList.size()];
        for (int i = 0; i < labelList.size(); i++) {
            entries[i] = labelList.get(i);
            values[i] = pathList.get(i);
        }
        storePathPreference.setEntries(entries);
        storePathPreference.setEntryValues(values);
        // The first entry becomes the value only when nothing is stored yet.
        if (storePathPreference.getValue() == null && entries.length > 0) {
            storePathPreference.setValue(values[0]);
        }
        // The summary shows a readable path: empty for the placeholder, the file path for a
        // content URI, and the stored text otherwise. If getPathFromUri returns null, setSummary
        // receives null.
        String selectedPath = storePathPreference.getValue();
        if (selectedPath != null) {
            if (selectedPath.equalsIgnoreCase("saf_not_set_yet")) {
                // show nothing
                selectedPath = "";
            } else if (selectedPath.startsWith("content://")) {
                selectedPath = ExifWriter.getPathFromUri(Uri.parse(selectedPath));
            }
            storePathPreference.setSummary(selectedPath);
        }
    }

    /**
     * Resolves the current storage to an absolute path and checks that path; any exception counts
     * as not writable.
     */
    public final boolean isCustomStorageWritable() {
        try {
            return isWritableDirectory(StorageUtils.getAbsolutePathOrNull(storage.getCurrentStorage()));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Null or empty paths are not writable, and a null answer from ExifWriter.isWritable counts as
     * false.
     */
    public final boolean isWritableDirectory(String path) {
        if (path != null && !path.isEmpty()) {
            try {
                Boolean writable = ExifWriter.isWritable(new File(path));
                return writable != null && writable;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * One layout serves three settings, chosen by dialogTypeCode: 0 for auto-delete days, 1 for
     * the low battery percent and 2 for the autostop delay. The matching field holds the current
     * slider choice, and only OK writes it to storage.
     */
    public final void showSeekBarDialog(int dialogTypeCode) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(appContext);
        View layout = LayoutInflater.from(appContext).inflate(R.layout.dialog_pref_seekbar, null);
        TextView titleView = layout.findViewById(R.id.title);
        TextView messageView = layout.findViewById(R.id.message);
        SeekBar seekBar = layout.findViewById(R.id.seekBar);
        builder.setView(layout);
        // On OK the chosen field is stored and the row summary is rebuilt. For code 0, a value
        // above 1 day cancels the worker and then schedules it again, so an older schedule does
        // not remain; 1 day or less only cancels it.
        builder.setPositiveButton(R.string.ok, (dialog, which) -> {
            switch (dialogTypeCode) {
                case 0:
                    preferences.putInt("prefAutoDeleteOldFiles", this.autoDeleteOldFilesDays);
                    if (this.autoDeleteOldFilesDays > 1) {
                        AutoDeleteOldFilesWorker.cancel(appContext);
                        AutoDeleteOldFilesWorker.schedule(appContext);
                    } else {
                        AutoDeleteOldFilesWorker.cancel(appContext);
                    }
                    break;
                case 1:
                    preferences.putInt("prefLowBattery", this.lowBatteryPercent);
                    break;
                case 2:
                    preferences.putInt("prefAutostopDelay", this.autostopDelaySeconds);
                    break;
                default:
                    break;
            }
            updateSummaryByType(dialogTypeCode);
        });
        // Code 0 spans 1 to 60 days with the slider offset by one. Code 1 spans 1 to 99 percent,
        // also offset. Code 2 spans 0 to 30 with no offset. Example: a stored low battery value of
        // 4 sets progress 3.
        switch (dialogTypeCode) {
            case 0:
                autoDeleteOldFilesDays = preferences.getInt("prefAutoDeleteOldFiles", 1);
                titleView.setText(getString(R.string.prefAutoDeleteOldFiles));
                messageView.setText(getPreferenceSummary(dialogTypeCode, autoDeleteOldFilesDays));
                seekBar.setMax(59);
                seekBar.setProgress(preferences.getInt("prefAutoDeleteOldFiles", 1) - 1);
                break;
            case 1:
                lowBatteryPercent = preferences.getInt("prefLowBattery", 4);
                titleView.setText(getString(R.string.prefDetectLowBattery));
                messageView.setText(getPreferenceSummary(dialogTypeCode, lowBatteryPercent));
                seekBar.setMax(98);
                seekBar.setProgress(preferences.getInt("prefLowBattery", 4) - 1);
                break;
            case 2:
                autostopDelaySeconds = preferences.getInt("prefAutostopDelay", 0);
                titleView.setText(getString(R.string.prefAutostopDelay));
                messageView.setText(getPreferenceSummary(dialogTypeCode, autostopDelaySeconds));
                seekBar.setMax(30);
                seekBar.setProgress(preferences.getInt("prefAutostopDelay", 0));
                break;
            default:
                break;
        }
        // Attached after setProgress, as in the loop dialog. progress is rewritten to the field
        // value, so the message matches what OK would save. Example: progress 0 on code 0 shows
        // the text for 1, which is offText.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                switch (dialogTypeCode) {
                    case 0:
                        autoDeleteOldFilesDays = progress + 1;
                        progress = autoDeleteOldFilesDays;
                        break;
                    case 1:
                        lowBatteryPercent = progress + 1;
                        progress = lowBatteryPercent;
                        break;
                    case 2:
                        autostopDelaySeconds = progress;
                        progress = autostopDelaySeconds;
                        break;
                    default:
                        break;
                }
                messageView.setText(getPreferenceSummary(dialogTypeCode, progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        Dialog dialog = builder.create();
        try {
            if ((getActivity() != null) && !ActivityState.isFinishingOrDestroyed(getActivity())) {
                dialog.show();
            }
            // All three dialog types share the SEEK_BAR_LOW_BATTERY slot, so openDialogs holds at
            // most one seek bar dialog at a time.
            openDialogs.put(DialogKey.SEEK_BAR_LOW_BATTERY.getCode(), dialog);
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.reportError("1", e);
        }
    }

    /**
     * These wrappers read a stored set, empty by default, and pass it to the matching update
     * method. onCreatePreferences calls them once so that summaries and enabled states match
     * storage.
     */
    public final void refreshAutostopConditions() {
        updateAutostopConditionsSummary(preferences.getStringSet("prefAutostopConditions", new HashSet<>()));
    }

    public final void refreshAutostopIndependentConditions() {
        updateAutostopIndependentSummary(preferences.getStringSet("prefAutostopIndependentConditions", new HashSet<>()));
    }

    public final void refreshAutostartConditions() {
        updateAutostartConditionsSummary(preferences.getStringSet("prefAutostartConditions", new HashSet<>()));
    }

    public final void refreshAutostartIndependentConditions() {
        updateAutostartIndependentSummary(preferences.getStringSet("prefAutostartIndependentConditions", new HashSet<>()));
    }

    public final void refreshAutostartActionSummary() {
        updateAutostartActionEnabled(preferences.getStringSet("prefAutostartConditions", new HashSet<>()),
                preferences.getStringSet("prefAutostartIndependentConditions", new HashSet<>()));
    }

    public final void refreshDisplayGraphics() {
        updateSportModeSizeMaxEnabled(preferences.getStringSet("prefDisplayGraphics", new HashSet<>()));
    }

    public final void refreshSelectedBluetoothDevice() {
        updateSelectedBluetoothSummary(preferences.getStringSet("prefSelectedBluetoothDevice", new HashSet<>()));
    }

    /**
     * Sorts the codes in a TreeSet, in string order, and appends one localized line per known
     * code; unknown codes add nothing. Example: "50" and "20" give the
     * prefAutostartConditionsOverSpeed line, then the prefAutostartConditionsBluetooth line. An
     * empty result becomes offText.
     */
    public final void updateAutostartConditionsSummary(Set autostartConditions) {
        try {
            String summary = "";
            TreeSet<String> treeSet = new TreeSet<>(autostartConditions);
            Iterator iterator = treeSet.iterator();
            while (iterator.hasNext()) {
                String event = (String) iterator.next();
                switch (event) {
                    case "20":
                        summary += getString(R.string.prefAutostartConditionsOverSpeed) + "\n";
                        break;
                    case "30":
                        summary += getString(R.string.prefAutostartConditionsPowerConnection) + "\n";
                        break;
                    case "40":
                        summary += getString(R.string.prefAutostartConditionsInternetConnection) + "\n";
                        break;
                    case "60":
                        summary += getString(R.string.prefAutostartConditionsAuxConnection) + "\n";
                        break;
                    case "70":
                        summary += getString(R.string.prefAutostartConditionsInVehicle) + "\n";
                        break;
                    case "50":
                        summary += getString(R.string.prefAutostartConditionsBluetooth) + "\n";
                        break;
                }
            }
            // Every appended line ends with a newline, so the last one is cut to avoid a blank
            // final line.
            if (summary.length() >= 1) {
                if (summary.endsWith("\n")) {
                    summary = summary.substring(0, summary.length() - 1);
                }
            }
            if (summary.length() == 0) {
                summary = offText;
            }
            autostartConditionsPreference.setSummary(summary);
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.reportError("1", e);
        }
    }

    /**
     * Follows the same pattern as the condition summary, with only codes "10" and "20" producing
     * lines.
     */
    public final void updateAutostartIndependentSummary(Set autostartConditions) {
        try {
            String summary = "";
            TreeSet<String> treeSet = new TreeSet<>(autostartConditions);
            Iterator iterator = treeSet.iterator();
            while (iterator.hasNext()) {
                String event = (String) iterator.next();
                switch (event) {
                    case "10":
                        summary += getString(R.string.prefAutostartIndependentConditionsOpenApp) + "\n";
                        break;
                    case "20":
                        summary += getString(R.string.prefAutostartIndependentConditionsDetectNavi) + "\n";
                        break;
                }
            }
            if (summary.length() >= 1) {
                if (summary.endsWith("\n")) {
                    summary = summary.substring(0, summary.length() - 1);
                }
            }
            if (summary.length() == 0) {
                summary = offText;
            }
            autostartIndependentConditionsPreference.setSummary(summary);
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.reportError("1", e);
        }
    }

    /**
     * Follows the same pattern for the autostop conditions. The case order in the switch does not
     * affect the output, because the TreeSet fixes the order. Example: "70" and "30" give the
     * prefAutostopConditionsPowerConnection line before the prefAutostopConditionsInVehicle line.
     */
    public final void updateAutostopConditionsSummary(Set autostopConditions) {
        try {
            String summary = "";
            TreeSet<String> treeSet = new TreeSet<>(autostopConditions);
            Iterator iterator = treeSet.iterator();
            while (iterator.hasNext()) {
                String event = (String) iterator.next();
                switch (event) {
                    case "70":
                        summary += getString(R.string.prefAutostopConditionsInVehicle) + "\n";
                        break;
                    case "20":
                        summary += getString(R.string.prefAutostopConditionsZeroSpeed) + "\n";
                        break;
                    case "30":
                        summary += getString(R.string.prefAutostopConditionsPowerConnection) + "\n";
                        break;
                    case "40":
                        summary += getString(R.string.prefAutostopConditionsInternetConnection) + "\n";
                        break;
                    case "60":
                        summary += getString(R.string.prefAutostopConditionsAuxConnection) + "\n";
                        break;
                    case "50":
                        summary += getString(R.string.prefAutostopConditionsBluetooth) + "\n";
                        break;
                }
            }
            if (summary.length() >= 1) {
                if (summary.endsWith("\n")) {
                    summary = summary.substring(0, summary.length() - 1);
                }
            }
            if (summary.length() == 0) {
                summary = offText;
            }
            autostopConditionsPreference.setSummary(summary);
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.reportError("1", e);
        }
    }

    /**
     * Only code "10" produces a line here, so any other set gives offText.
     */
    public final void updateAutostopIndependentSummary(Set autostopConditions) {
        try {
            String summary = "";
            TreeSet<String> treeSet = new TreeSet<>(autostopConditions);
            Iterator iterator = treeSet.iterator();
            while (iterator.hasNext()) {
                String event = (String) iterator.next();
                switch (event) {
                    case "10":
                        summary += getString(R.string.prefAutostopIndependentConditionsDetectNavi) + "\n";
                        break;
                }
            }
            if (summary.length() >= 1) {
                if (summary.endsWith("\n")) {
                    summary = summary.substring(0, summary.length() - 1);
                }
            }
            if (summary.length() == 0) {
                summary = offText;
            }
            autostopIndependentConditionsPreference.setSummary(summary);
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.reportError("1", e);
        }
    }

    /**
     * setEnabled on the action list gets false only when both condition sets are empty.
     */
    public final void updateAutostartActionEnabled(Set autostartC, Set autostartIC) {
        if (autostartC.isEmpty() && autostartIC.isEmpty()) {
            autostartActionPreference.setEnabled(false);
        } else {
            autostartActionPreference.setEnabled(true);
        }
    }

    /**
     * The sport-mode checkbox gets setEnabled(true) only while "17" is among the display graphics codes.
     */
    public final void updateSportModeSizeMaxEnabled(Set displayGraphics) {
        CheckBoxPreference sportModePref = (CheckBoxPreference) findPreference("prefSportModeSizeMax");
        if (sportModePref != null) {
            sportModePref.setEnabled(displayGraphics.contains("17"));
        }
    }

    /**
     * Sorts the stored device values and turns each "name#@#address" into "name address" on its
     * own line. Unlike the condition summaries, an empty set gives an empty summary, not offText.
     */
    public final void updateSelectedBluetoothSummary(Set selectedBluetoothDevices) {
        try {
            String summary = "";
            //noinspection unchecked
            List<String> list = new ArrayList<>(selectedBluetoothDevices);
            Collections.sort(list);
            Iterator iterator = list.iterator();
            while (iterator.hasNext()) {
                String event = (String) iterator.next();
                summary += event.replace("#@#", " ") + "\n";
            }
            if (summary.length() >= 1) {
                if (summary.endsWith("\n")) {
                    summary = summary.substring(0, summary.length() - 1);
                }
            }
            selectedBluetoothDevicePreference.setSummary(summary);
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.reportError("1", e);
        }
    }

    /**
     * Fills the device list only while bluetooth is enabled; when it is off, both arrays are set
     * empty and the method returns. Each label is the name and address on two lines, and each
     * value joins them with #@#, which updateSelectedBluetoothSummary replaces with a space for
     * display.
     */
    public final void loadBluetoothDevices() {
        AppUtils.logDebug(TAG, "initListPreferenceBluetoothDevices()");
        try {
            List entries = new ArrayList<CharSequence>();
            List values = new ArrayList<CharSequence>();
            if (!bluetoothHelper.isEnabled()) {
                selectedBluetoothDevicePreference.setEntries(new CharSequence[0]);
                selectedBluetoothDevicePreference.setEntryValues(new CharSequence[0]);
                return;
            }
            Set<BluetoothDevice> devicesSet = bluetoothHelper.getBondedDevices();
            for (BluetoothDevice device : devicesSet) {
                // Only devices that still report BOND_BONDED are listed.
                if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                    entries.add(device.getName() + "\n" + device.getAddress());
                    values.add(device.getName() + "#@#" + device.getAddress());
                }
            }
            // The unsorted arrays are built first, so a failure in sortPairs still leaves a
            // usable, unsorted list for the setters below.
            CharSequence[] bluetoothDevicesEntries = (CharSequence[]) entries.toArray(new CharSequence[0]);
            CharSequence[] bluetoothDevicesValues = (CharSequence[]) values.toArray(new CharSequence[0]);
            try {
                // The rebuilt lists take the key and value from the same KeyValueEntry, so each
                // label stays paired with its value after sorting.
                List<AppUtils.KeyValueEntry> sorted = AppUtils.sortPairs(entries, values);
                entries.clear();
                values.clear();
                for (AppUtils.KeyValueEntry t : sorted) {
                    entries.add(t.key);
                    values.add(t.value);
                }
                bluetoothDevicesEntries = (CharSequence[]) entries.toArray(new CharSequence[0]);
                bluetoothDevicesValues = (CharSequence[]) values.toArray(new CharSequence[0]);
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.reportError("1", e);
            }
            selectedBluetoothDevicePreference.setEntries(bluetoothDevicesEntries);
            selectedBluetoothDevicePreference.setEntryValues(bluetoothDevicesValues);
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.reportError("2", e);
        }
    }

    /**
     * Codes 1 and 2 come back from the notification listener dialog (created with 1 or 2) and
     * replay the pending set without checking resultCode, so onPreferenceChange checks the listener again. Codes 9
     * to 12 come back from the battery settings opened in onDisplayPreferenceDialog and scroll only on RESULT_OK. Code 13
     * is the document tree picker.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                applyPendingValues(autostartIndependentConditionsPreference,
                        pendingPermissionValues);
                break;
            case 2:
                applyPendingValues(autostopIndependentConditionsPreference,
                        pendingPermissionValues);
                break;
            case 9:
                if (resultCode == Activity.RESULT_OK) {
                    postScrollToAutostartConditions();
                }
                break;
            case 10:
                if (resultCode == Activity.RESULT_OK) {
                    postScrollToAutostartIndependentConditions();
                }
                break;
            case 11:
                if (resultCode == Activity.RESULT_OK) {
                    postScrollToAutostopConditions();
                }
                break;
            case 12:
                if (resultCode == Activity.RESULT_OK) {
                    postScrollToAutostopIndependentConditions();
                }
                break;
            case 13:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        // A RESULT_OK without a tree URI leaves the storage choice unchanged.
                        Uri treeUri = data.getData();
                        if (treeUri == null) {
                            return;
                        }
                        // The document id comes from the tree id, or from the document id when the
                        // URI already names a document. targetUri, not treeUri, is what gets
                        // stored.
                        String documentID = DocumentsContract.getTreeDocumentId(treeUri);
                        if (DocumentsContract.isDocumentUri(appContext, treeUri)) {
                            documentID = DocumentsContract.getDocumentId(treeUri);
                        }
                        Uri targetUri = DocumentsContract.buildDocumentUriUsingTree(treeUri, documentID);
                        String targetPath = targetUri.toString();
                        // A tree URI containing an encoded space is refused and nothing is stored.
                        // The wrong-path dialog offers to open the picker again through
                        // openStoragePickerIfConfirmed.
                        if (treeUri.toString().contains("%20")) {
                            Dialog dialog = DialogBuilder.create(appContext, true, null,
                                    getString(R.string.wrongPath), getString(R.string.wrongPathMessage),
                                    getString(R.string.again), getString(R.string.cancel),
                                    this::openStoragePickerIfConfirmed);
                            // The dialog is recorded in openDialogs only when it is actually
                            // shown.
                            if (dialog != null && (getActivity() != null) && !ActivityState.isFinishingOrDestroyed(getActivity())) {
                                dialog.show();
                                openDialogs.put(DialogKey.WRONG_PATH.getCode(), dialog);
                            }

                        } else {
                            final int takeFlags = (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            // The persistable grant keeps read and write access to the tree across
                            // device restarts. It is taken on treeUri, while targetPath is what
                            // gets stored.
                            appContext.getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
                            preferences.putString("prefStorePath", targetPath);
                            storePathPreference.setValue(targetPath);
                            initStoragePreference();
                            boolean sppWriteAccess = isWritableDirectory(ExifWriter.getPathFromUri(Uri.parse(targetPath)));
                            sdCardCompatiblePreference.setVisible(sppWriteAccess);
                            if (sppWriteAccess) {
                                scrollAfterDelay();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppUtils.reportError("1", e);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AppUtils.logDebug(TAG, "onRequestPermissionsResult()");
        // Per-permission logging runs only when the two arrays have the same length.
        if (permissions.length == grantResults.length) {
            for (int i = 0; i < permissions.length; i++) {
                AppUtils.logDebug(TAG, permissions[i] + " => " + grantResults[i]);
            }
        }
        switch (requestCode) {
            // Codes 7, 6 and 8 come from the bluetooth requests for autostop, autostart and the
            // device list. A grant only scrolls back to the relevant preference. A refusal shows a
            // snackbar whose action opens the app settings.
            case 7:
                if (PermissionUtils.hasPermissions(appContext,
                        BluetoothHelper.PERMISSIONS)) {
                    postScrollToAutostopConditions();
                } else {
                    SnackbarUtils.showWithAction(this,
                            String.format(getString(R.string.thisPermissionNotAllowed),
                                    getString(R.string.missingPermissionBluetooth)),
                            R.string.settings, SnackbarDuration.LENGTH_SECOND_5,
                            true, true,
                            this::openSettingsBluetoothStop);
                }
                break;
            case 6:
                if (PermissionUtils.hasPermissions(appContext,
                        BluetoothHelper.PERMISSIONS)) {
                    postScrollToAutostartConditions();
                } else {
                    SnackbarUtils.showWithAction(this,
                            String.format(getString(R.string.thisPermissionNotAllowed),
                                    getString(R.string.missingPermissionBluetooth)),
                            R.string.settings, SnackbarDuration.LENGTH_SECOND_5,
                            true, true,
                            this::openSettingsBluetoothStart);
                }
                break;
            case 8:
                if (PermissionUtils.hasPermissions(appContext,
                        BluetoothHelper.PERMISSIONS)) {
                    postScrollToBluetoothDevices();
                } else {
                    SnackbarUtils.showWithAction(this,
                            String.format(getString(R.string.thisPermissionNotAllowed),
                                    getString(R.string.missingPermissionBluetooth)),
                            R.string.settings, SnackbarDuration.LENGTH_SECOND_5,
                            true, true,
                            this::openSettingsBluetoothCheck);
                }
                break;
            // Codes 4 and 5 replay the pending autostart or autostop set once location is granted:
            // on Q and later background location is checked, before Q fine location. A refusal
            // shows an indefinite snackbar with a settings action, and the pending set is not
            // applied.
            case 4:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (PermissionHelper.isGranted(appContext,
                            Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                        applyPendingValues(autostartConditionsPreference,
                                pendingPermissionValues);
                    } else {
                        SnackbarUtils.showWithAction(this,
                                String.format(getString(R.string.thisPermissionNotAllowed),
                                        getString(R.string.missingPermissionLocationAllTime)),
                                R.string.settings, SnackbarDuration.LENGTH_INDEFINITE,
                                true, true,
                                this::openSettingsLocationAllTimeAutostart);
                    }
                } else {
                    if (PermissionHelper.isGranted(appContext,
                            Manifest.permission.ACCESS_FINE_LOCATION)) {
                        applyPendingValues(autostartConditionsPreference,
                                pendingPermissionValues);
                    } else {
                        SnackbarUtils.showWithAction(this,
                                String.format(getString(R.string.thisPermissionNotAllowed),
                                        getString(R.string.missingPermissionLocation)),
                                R.string.settings, SnackbarDuration.LENGTH_INDEFINITE,
                                true, true,
                                this::openSettingsLocationFineAutostart);
                    }
                }
                break;
            case 5:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (PermissionHelper.isGranted(appContext,
                            Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                        applyPendingValues(autostopConditionsPreference,
                                pendingPermissionValues);
                    } else {
                        SnackbarUtils.showWithAction(this,
                                String.format(getString(R.string.thisPermissionNotAllowed),
                                        getString(R.string.missingPermissionLocationAllTime)),
                                R.string.settings, SnackbarDuration.LENGTH_INDEFINITE,
                                true, true,
                                this::openSettingsLocationAllTime);
                    }
                } else {
                    if (PermissionHelper.isGranted(appContext,
                            Manifest.permission.ACCESS_FINE_LOCATION)) {
                        applyPendingValues(autostopConditionsPreference,
                                pendingPermissionValues);
                    } else {
                        SnackbarUtils.showWithAction(this,
                                String.format(getString(R.string.thisPermissionNotAllowed),
                                        getString(R.string.missingPermissionLocation)),
                                R.string.settings, SnackbarDuration.LENGTH_INDEFINITE,
                                true, true,
                                this::openSettingsLocationFine);
                    }
                }
                break;
            // Codes 3 and 14 replay the pending autostart or autostop set after activity
            // recognition is granted. A refusal only shows a snackbar, with no action.
            case 3:
                if (PermissionHelper.isGranted(appContext,
                        Manifest.permission.ACTIVITY_RECOGNITION)) {
                    applyPendingValues(autostartConditionsPreference,
                            pendingPermissionValues);
                } else {
                    SnackbarUtils.show(this,
                            String.format(getString(R.string.thisPermissionNotAllowed),
                                    getString(R.string.missingPermissionPhysicalActivity)),
                            SnackbarDuration.LENGTH_SECOND_5, true,
                            true);
                }
                break;
            case 14:
                // activity recognition requested from the auto-stop conditions
                if (PermissionHelper.isGranted(appContext,
                        Manifest.permission.ACTIVITY_RECOGNITION)) {
                    applyPendingValues(autostopConditionsPreference,
                            pendingPermissionValues);
                } else {
                    SnackbarUtils.show(this,
                            String.format(getString(R.string.thisPermissionNotAllowed),
                                    getString(R.string.missingPermissionPhysicalActivity)),
                            SnackbarDuration.LENGTH_SECOND_5, true,
                            true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The set goes back through onPreferenceChange before setValues applies it, so every permission check runs again. If
     * another permission is still missing, onPreferenceChange starts that request and returns false, which chains
     * the requests one at a time. Example on Q+: {"70","20"} first asks with code 3. Once that is
     * granted, the replay reaches "20" and shows the location dialog, which leads to code 4. Only
     * after that grant does setValues receive the set.
     */
    public final void applyPendingValues(MultiSelectListPreference preference, Set values) {
        if (onPreferenceChange(preference, values)) {
            preference.setValues(values);
        }
    }

    /**
     * Only the progress dialog is dismissed here; the other dialogs stay in openDialogs until onDestroy.
     */
    @Override
    public void onPause() {
        super.onPause();
        AppUtils.writeLogFile(TAG, "onPause()", 7);
        dismissDialog(DialogKey.PROGRESS_BAR);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppUtils.writeLogFile(TAG, "onResume()", 7);
        // The ad area is refreshed on every resume as well as when the broadcast arrives.
        updateAdUi();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        AppUtils.writeLogFile(TAG, "onStop()", 7);
    }
    // **********************************************************************
    // ************************  PREFERENCE LISTENER  ***********************
    // **********************************************************************
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Returning true lets the preference store newValue; false keeps the old value. Keys not
        // listed fall through to true.
        switch (preference.getKey()) {
            case "prefTheme":
                // The theme values map to AppCompatDelegate modes: "2" to 1 (night off), "3" to 2
                // (night on), and any other value to -1 (follow the system).
                switch (newValue.toString()) {
                    case "2":
                        AppCompatDelegate.setDefaultNightMode(1);
                        break;
                    case "3":
                        AppCompatDelegate.setDefaultNightMode(2);
                        break;
                    default:
                        AppCompatDelegate.setDefaultNightMode(-1);
                }
                break;
            case "prefCameraType":
                // The null check covers a call made before bindPreferences has set the field.
                if (cameraVideoResolutionPreference == null) break;
                // Camera type "2" passes setEnabled(false) to the video resolution list; any other type
                // passes setEnabled(true).
                if (newValue.toString().equalsIgnoreCase("2")) {
                    cameraVideoResolutionPreference.setEnabled(false);
                } else {
                    cameraVideoResolutionPreference.setEnabled(true);
                }
                break;
            // Checks run in the order "70", "20", "50", and each one that lacks a permission
            // returns false before the later ones are looked at. Returning false also keeps
            // applyPendingValues from calling setValues, so the set waits in pendingPermissionValues
            // until the permission result replays it.
            case "prefAutostartConditions":
                // A value that is not a HashSet skips every check and is still accepted.
                if (newValue instanceof HashSet) {
                    Set autostartConditions = ((Set) newValue);
                    if (autostartConditions.contains("70")) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            String requestedPermission = Manifest.permission.ACTIVITY_RECOGNITION;
                            String[] requestedPermissions = new String[]{requestedPermission};
                            if (!PermissionUtils.hasPermissions(appContext,
                                    requestedPermissions)) {
                                // The set is parked before the request so that code 3 in
                                // onRequestPermissionsResult can replay it.
                                pendingPermissionValues = (HashSet) newValue;
                                requestPermissions(requestedPermissions, 3);
                                return false;
                            }
                        }
                    }
                    if (autostartConditions.contains("20")) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            String[] requestedPermissions = new String[]{
                                    Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.ACCESS_BACKGROUND_LOCATION};
                            if (!PermissionUtils.hasPermissions(appContext,
                                    requestedPermissions)) {
                                // On Q and later the first step is an explanation dialog, not a
                                // request. pendingPermissionValues is set only if the user
                                // confirms, in onAutostartLocationPermissionResult, which then
                                // requests with code 4. Cancelling leaves the old set stored.
                                Drawable bitmap = ContextCompat.getDrawable(
                                        appContext,
                                        R.drawable.act_record_location_fixed);
                                if (bitmap != null) {
                                    bitmap.setTint(ContextCompat.getColor(
                                            appContext,
                                            colored.getIconColorRes()));
                                }
                                Dialog dialog = DialogBuilder.create(appContext,
                                        true, bitmap,
                                        getString(R.string.permissionBackgroundLocationInfoDialogTitle),
                                        getString(R.string.permissionBackgroundLocationInfoDialogMessage),
                                        getString(R.string.ok), getString(R.string.cancel),
                                        confirmed -> onAutostartLocationPermissionResult(newValue, requestedPermissions, confirmed));
                                if (dialog != null && (getActivity() != null) && !ActivityState.isFinishingOrDestroyed(getActivity())) {
                                    dialog.show();
                                    // Autostart and autostop share the
                                    // MISSING_PERMISSION_LOCATION_BACKGROUND slot in openDialogs.
                                    openDialogs.put(DialogKey.MISSING_PERMISSION_LOCATION_BACKGROUND.getCode(), dialog);
                                }
                                return false;
                            }
                        } else {
                            String requestedPermission = Manifest.permission.ACCESS_FINE_LOCATION;
                            String[] requestedPermissions = new String[]{requestedPermission};
                            if (!PermissionUtils.hasPermissions(appContext,
                                    requestedPermissions)) {
                                pendingPermissionValues = (HashSet) newValue;
                                requestPermissions(requestedPermissions, 4);
                                return false;
                            }
                        }
                        // The warning snackbar appears only once the location permissions are in
                        // place, since each missing case above has already returned false.
                        SnackbarUtils.showWithAction(this,
                                getString(R.string.autostartOverSpeedWarning),
                                R.string.ok, SnackbarDuration.LENGTH_SECOND_5,
                                true, true,
                                null);
                    }
                    // The bluetooth branch does not fill pendingPermissionValues. After a grant,
                    // onRequestPermissionsResult case 6 only scrolls back to this preference, and the user has to pick the
                    // conditions again.
                    if (autostartConditions.contains("50")) {
                        if (!bluetoothHelper.hasPermission()) {
                            requestPermissions(BluetoothHelper.PERMISSIONS,
                                    6);
                            return false;
                        } else {
                            Set<String> selectedBluetoothDevices = preferences.getStringSet("prefSelectedBluetoothDevice", new HashSet<>());
                            if (selectedBluetoothDevices.isEmpty()) {
                                // With the bluetooth permission present but no device chosen yet,
                                // the screen scrolls to the device list; the condition set itself
                                // is still accepted.
                                postScrollToBluetoothDevices();
                            }
                        }
                    }
                    // The autostart service is stopped on every accepted change and started again
                    // only for a non-empty set, so an empty set leaves it stopped.
                    ServiceAutostart.stopService(appContext);
                    if (!autostartConditions.isEmpty()) {
                        FileLogger.logDetectionFrom(appContext, TAG,
                                "Auto-Start service starts by preferences.");
                        ServiceAutostart.startService(appContext);
                    }
                    updateAutostartConditionsSummary(autostartConditions);
                    // The independent set is read from storage because only this list's new value
                    // is known here.
                    updateAutostartActionEnabled(autostartConditions, preferences.getStringSet("prefAutostartIndependentConditions", new HashSet<>()));
                }
                break;
            case "prefAutostopConditions":
                if (newValue instanceof HashSet) {
                    // Uses the same permission chain as autostart, with codes 14, 5 and 7; this
                    // branch neither shows the warning nor touches the service.
                    Set autostopConditions = ((Set) newValue);
                    if (autostopConditions.contains("70")) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            String requestedPermission = Manifest.permission.ACTIVITY_RECOGNITION;
                            String[] requestedPermissions = new String[]{requestedPermission};
                            if (!PermissionUtils.hasPermissions(appContext,
                                    requestedPermissions)) {
                                pendingPermissionValues = (HashSet) newValue;
                                requestPermissions(requestedPermissions, 14);
                                return false;
                            }
                        }
                    }
                    if (autostopConditions.contains("20")) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            String[] requestedPermissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.ACCESS_BACKGROUND_LOCATION};
                            if (!PermissionUtils.hasPermissions(appContext,
                                    requestedPermissions)) {
                                Drawable bitmap = ContextCompat.getDrawable(
                                        appContext,
                                        R.drawable.act_record_location_fixed);
                                if (bitmap != null) {
                                    bitmap.setTint(ContextCompat.getColor(
                                            appContext,
                                            colored.getIconColorRes()));
                                }
                                Dialog dialog = DialogBuilder.create(appContext,
                                        true, bitmap,
                                        getString(R.string.permissionBackgroundLocationInfoDialogTitle),
                                        getString(R.string.permissionBackgroundLocationInfoDialogMessage),
                                        getString(R.string.ok), getString(R.string.cancel),
                                        confirmed -> onAutostopLocationPermissionResult(newValue, requestedPermissions, confirmed));
                                if (dialog != null && (getActivity() != null) && !ActivityState.isFinishingOrDestroyed(getActivity())) {
                                    dialog.show();
                                    openDialogs.put(DialogKey.MISSING_PERMISSION_LOCATION_BACKGROUND.getCode(), dialog);
                                }
                                return false;
                            }
                        } else {
                            String requestedPermission = Manifest.permission.ACCESS_FINE_LOCATION;
                            String[] requestedPermissions = new String[]{requestedPermission};
                            if (!PermissionUtils.hasPermissions(appContext,
                                    requestedPermissions)) {
                                pendingPermissionValues = (HashSet) newValue;
                                requestPermissions(requestedPermissions, 5);
                                return false;
                            }
                        }
                    }
                    if (autostopConditions.contains("50")) {
                        if (!bluetoothHelper.hasPermission()) {
                            requestPermissions(BluetoothHelper.PERMISSIONS,
                                    7);
                            return false;
                        } else {
                            Set<String> selectedBluetoothDevices = preferences.getStringSet("prefSelectedBluetoothDevice", new HashSet<>());
                            if (selectedBluetoothDevices.isEmpty()) {
                                postScrollToBluetoothDevices();
                            }
                        }
                    }
                    updateAutostopConditionsSummary(autostopConditions);
                }
                break;
            case "prefAutostartIndependentConditions":
                if (newValue instanceof HashSet) {
                    HashSet autostartIndependentConditions = ((HashSet) newValue);
                    // Code "20" here needs the notification listener. When access is missing, the
                    // set waits in pendingPermissionValues and the dialog is created with code 1,
                    // which comes back to onActivityResult. When access is present, an info dialog
                    // shows and the NotificationListener component is enabled.
                    if (autostartIndependentConditions.contains("20")) {
                        if (!AppUtils.isNotificationListenerEnabled(appContext)) {
                            pendingPermissionValues = autostartIndependentConditions;
                            Dialog dialog = PermissionDialogs.createNotificationListenerDialog(getActivity(), this, 1);
                            if (dialog != null && (getActivity() != null) && !ActivityState.isFinishingOrDestroyed(getActivity())) {
                                dialog.show();
                                openDialogs.put(DialogKey.PERMISSION_REQ_TO_NOTIFICATION_LISTENER.getCode(), dialog);
                            }
                            return false;
                        } else {
                            Dialog dialog = PermissionDialogs.createDetectNaviInfoDialog(getActivity());
                            if (dialog != null && (getActivity() != null) && !ActivityState.isFinishingOrDestroyed(getActivity())) {
                                dialog.show();
                                openDialogs.put(DialogKey.AUTOSTART_AUTOSTOP_DETECT_NAVI_INFO.getCode(), dialog);
                            }
                            AppUtils.writeLogFile(TAG, "NotificationListener enabled", 7);
                            AppUtils.enableComponent(appContext, NotificationListener.class);
                        }
                    } else {
                        // The component is disabled only when the stored autostop independent set
                        // lacks "10", because the two lists share one listener.
                        if (!preferences.getStringSet("prefAutostopIndependentConditions", new HashSet<>()).contains("10")) {
                            AppUtils.writeLogFile(TAG, "NotificationListener disabled", 7);
                            AppUtils.disableComponent(appContext, NotificationListener.class);
                        }
                    }
                    updateAutostartIndependentSummary(((Set) newValue));
                    updateAutostartActionEnabled(preferences.getStringSet("prefAutostartConditions", new HashSet<>()), ((Set) newValue));
                }
                break;
            case "prefAutostopIndependentConditions":
                if (newValue instanceof HashSet) {
                    HashSet autostopIndependentConditions = ((HashSet) newValue);
                    // Mirrors the autostart branch: code "10" here, dialog code 2, and the disable
                    // check looks for "20" in the stored autostart set.
                    if (autostopIndependentConditions.contains("10")) {
                        if (!AppUtils.isNotificationListenerEnabled(appContext)) {
                            pendingPermissionValues = autostopIndependentConditions;
                            Dialog dialog = PermissionDialogs.createNotificationListenerDialog(getActivity(), this, 2);
                            if (dialog != null && (getActivity() != null) && !ActivityState.isFinishingOrDestroyed(getActivity())) {
                                dialog.show();
                                openDialogs.put(DialogKey.PERMISSION_REQ_TO_NOTIFICATION_LISTENER.getCode(), dialog);
                            }
                            return false;
                        } else {
                            Dialog dialog = PermissionDialogs.createDetectNaviInfoDialog(getActivity());
                            if (dialog != null && (getActivity() != null) && !ActivityState.isFinishingOrDestroyed(getActivity())) {
                                dialog.show();
                                openDialogs.put(DialogKey.AUTOSTART_AUTOSTOP_DETECT_NAVI_INFO.getCode(), dialog);
                            }
                            AppUtils.writeLogFile(TAG, "NotificationListener enabled", 7);
                            AppUtils.enableComponent(appContext, NotificationListener.class);
                        }
                    } else {
                        if (!preferences.getStringSet("prefAutostartIndependentConditions", new HashSet<>()).contains("20")) {
                            AppUtils.writeLogFile(TAG, "NotificationListener disabled", 7);
                            AppUtils.disableComponent(appContext, NotificationListener.class);
                        }
                    }
                    updateAutostopIndependentSummary(((Set) newValue));
                }
                break;
            case "prefStorePath":
                // "saf_not_set_yet" is the placeholder value of the custom entry. Choosing it
                // opens the tree picker and returns false; the real document URI is stored later
                // by onActivityResult case 13.
                String newPath = newValue.toString();
                if (newPath.equalsIgnoreCase("saf_not_set_yet")) {
                    startActivityForResult(ExifWriter.createOpenDocumentTreeIntent(),
                            13);
                    return false;
                }
                if (newPath.startsWith("content://")) {
                    Dialog dialog = DialogBuilder.create(appContext,
                            true, null, null,
                            getString(R.string.changeCustomStoragePath),
                            getString(R.string.change),
                            getString(R.string.keep),
                            confirmed -> applyStorePath(newPath, confirmed));
                    if (dialog != null && (getActivity() != null) && !ActivityState.isFinishingOrDestroyed(getActivity())) {
                        dialog.show();
                        openDialogs.put(DialogKey.CHANGE_PATH.getCode(), dialog);
                    }
                    return false;
                } else {
                    // A plain path is accepted as chosen. The summary shows it, and the
                    // compatibility checkbox is shown only when the path is writable, followed by
                    // the delayed click.
                    String target = newPath;
                    storePathPreference.setSummary(target);
                    boolean perpWriteAccess = isWritableDirectory(target);
                    sdCardCompatiblePreference.setVisible(perpWriteAccess);
                    if (perpWriteAccess) {
                        scrollAfterDelay();
                    }
                }
                break;
            // newSet is the same object as newValue, so codes removed from newSet are also missing
            // from the set stored when true is returned. Example: "21" and "2" without "5" lose
            // "21", and only "2" is stored.
            case "prefDisplayGraphics":
                if (newValue instanceof HashSet) {
                    boolean oldSLSet = displayGraphicsPreference.getValues()
                            .contains("21");
                    HashSet newSet = ((HashSet) newValue);
                    boolean newSLSet = newSet.contains("21");
                    if (newSLSet && !newSet.contains("5")) {
                        // SL have to be not available
                        newSet.remove("21");
                        // When both "2" and "15" are present the method returns false further
                        // down, so setValues is skipped here and that rejection stays in effect.
                        if (!(newSet.contains("2") && newSet.contains("15"))) {
                            displayGraphicsPreference.setValues(newSet);
                        }
                        SnackbarUtils.showWithAction(this, getString(R.string.speedLimitWithoutSpeed),
                                R.string.ok, SnackbarDuration.LENGTH_INDEFINITE,
                                true, true,
                                null);
                    } else if (!oldSLSet && newSLSet) {
                        // Reached when "21" is newly added with "5" present. The value is stored
                        // right away, and a declined help dialog later removes "21" through
                        // onSpeedLimitDialogResult.
                        Dialog dialog = DialogBuilder.create(appContext,
                                true, null, null,
                                getString(R.string.helpSpeedLimit),
                                getString(R.string.agree),
                                getString(R.string.cancel),
                                confirmed -> onSpeedLimitDialogResult(newValue, confirmed));
                        if (dialog != null && (getActivity() != null) && !ActivityState.isFinishingOrDestroyed(getActivity())) {
                            dialog.show();
                            openDialogs.put(DialogKey.SPEED_LIMIT_DIALOG.getCode(), dialog);
                        }
                    }
                    if (newSet.contains("1")) {
                        // show info if is not installed Google Maps
                        if (!AppUtils.isGoogleMapsInstalled(appContext)) {
                            // When the maps-app check in AppUtils fails, "1" is dropped from the
                            // set and an install dialog is shown; the rest of the selection is
                            // still accepted.
                            newSet.remove("1");
                            Drawable bitmap = ContextCompat.getDrawable(
                                    appContext, R.drawable.act_play_google_maps);
                            String message = String.format(getString(R.string.installThisPackage), getString(R.string.googleMaps));
                            Dialog dialog = DialogBuilder.create(appContext,
                                    true, bitmap,
                                    getString(R.string.installation), message, getString(R.string.ok),
                                    getString(R.string.cancel),
                                    this::onInstallMapsResult);
                            if (dialog != null && (getActivity() != null) && !ActivityState.isFinishingOrDestroyed(getActivity())) {
                                dialog.show();
                                openDialogs.put(DialogKey.MISSING_GOOGLE_MAPS.getCode(), dialog);
                            }
                        }
                    }
                    // Codes "2" and "15" together reject the whole change: nothing is stored and
                    // the sport-mode checkbox state is not updated.
                    if (newSet.contains("2")) {
                        if (newSet.contains("15")) {
                            // not allowed combination
                            SnackbarUtils.showWithAction(this, String.format(
                                    getString(R.string.cannotBeSelectedTogether),
                                            getString(R.string.prefDisplayGraphicsGeolocationName),
                                            getString(R.string.prefDisplayGraphicsGeolocationCoords)),
                                    R.string.ok, SnackbarDuration.LENGTH_SECOND_10,
                                    true, true, null);
                            return false;
                        }
                    }
                    // The sport-mode checkbox follows code "17" in the accepted set.
                    updateSportModeSizeMaxEnabled(newSet);
                }
                break;
            case "prefSelectedBluetoothDevice":
                if (newValue instanceof HashSet) {
                    updateSelectedBluetoothSummary(((Set) newValue));
                }
                break;
            // Turning the switch on rebuilds the CameraX rows and shows the experimental dialog;
            // turning it off restores the camera1 lists.
            case "prefCameraX":
                if (((Boolean) newValue)) {
                    setupCameraX(preferences.getString("prefCameraXId", CameraRecorder.getDefaultCameraId(appContext)));
                    Dialog dialog = PermissionDialogs.createCameraXExperimentalDialog(getActivity());
                    if (dialog != null && (getActivity() != null) && !ActivityState.isFinishingOrDestroyed(getActivity())) {
                        dialog.show();
                        openDialogs.put(DialogKey.CAMERA_X_EXPERIMENTAL.getCode(), dialog);
                    }
                } else {
                    initCamera1Preferences();
                }
                break;
            case "prefCameraXId":
                // The new id is passed directly because it is not stored yet when the listener
                // runs.
                setupCameraX((String) newValue);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * For the four condition lists, if battery optimizations are not being ignored, settings open
     * with codes 9 to 12 and the method returns before super.onDisplayPreferenceDialog, so the list dialog is not shown
     * this time.
     */
    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        AppUtils.logDebug(TAG, "onDisplayPreferenceDialog() -- Called before show dialog");
        String key = (preference).getKey();
        switch (key) {
            case "prefAutostartConditions":
                if (!AppUtils.isIgnoringBatteryOptimizations(appContext)) {
                    AppUtils.openSettingsForResult(this,
                            appContext,
                            9);
                    return;
                }
                break;
            case "prefAutostartIndependentConditions":
                if (!AppUtils.isIgnoringBatteryOptimizations(appContext)) {
                    AppUtils.openSettingsForResult(this,
                            appContext,
                            10);
                    return;
                }
                break;
            case "prefAutostopConditions":
                if (!AppUtils.isIgnoringBatteryOptimizations(appContext)) {
                    AppUtils.openSettingsForResult(this,
                            appContext,
                            11);
                    return;
                }
                break;
            case "prefAutostopIndependentConditions":
                if (!AppUtils.isIgnoringBatteryOptimizations(appContext)) {
                    AppUtils.openSettingsForResult(this,
                            appContext,
                            12);
                    return;
                }
                break;
            case "prefSelectedBluetoothDevice":
                // The device list dialog opens only with the permission granted and bluetooth on.
                // A missing permission requests code 8, and bluetooth being off launches the
                // enable intent through resultLauncher. Both cases return before super, so the
                // list is not shown this time; a later grant or RESULT_OK only scrolls to it.
                if (!bluetoothHelper.hasPermission()) {
                    requestPermissions(BluetoothHelper.PERMISSIONS,
                            8);
                    return;
                }
                if (!bluetoothHelper.isEnabled()) {
                    Intent enableIntent = new IntentBuilder(appContext)
                            .createEnableBluetoothIntent();
                    resultLauncher.launch(enableIntent, result -> onBluetoothEnableResult((ActivityResult) result));
                    return;
                }
                // The entries are rebuilt every time the list opens, so newly bonded devices
                // appear.
                loadBluetoothDevices();
                // bluetoothEnabledHere is set only when this screen's bluetooth enable request
                // returned RESULT_OK. The next time the list is opened, the flag is reset and
                // bluetoothHelper.disable runs.
                if (bluetoothEnabledHere) {
                    bluetoothEnabledHere = false;
                    bluetoothHelper.disable();
                }
                break;
            case "prefDisplayGraphics":
                // The lists start from the resource arrays, and each block filters what the
                // blocks before it left, dropping one label and its matching code. The label and
                // the code must stay aligned in R.array.displayGraphics and
                // R.array.displayGraphicsCodes.
                ((MultiSelectListPreference) preference).setEntries(appResources.getStringArray(R.array.displayGraphics));
                ((MultiSelectListPreference) preference).setEntryValues(appResources.getStringArray(R.array.displayGraphicsCodes));
                // Example: with a record limit of 1, code "7" and the prefDisplayGraphicsSave
                // label go first. On a device below Q, "19" and the thermal label then go from
                // what is left. With no Geocoder, "21" and its label go last.
                if (preferences.getInt("prefMaxNumberOfRecords", 1) <= 1) {
                    List displayGraphicsEntries = new LinkedList<CharSequence>(Arrays.asList(
                            appResources.getStringArray(R.array.displayGraphics)));
                    List displayGraphicsValues = new LinkedList<CharSequence>(Arrays.asList(
                            appResources.getStringArray(R.array.displayGraphicsCodes)));
                    displayGraphicsEntries.remove(getString(R.string.prefDisplayGraphicsSave));
                    displayGraphicsValues.remove("7");
                    ((MultiSelectListPreference) preference).setEntries((CharSequence[]) displayGraphicsEntries.toArray(new CharSequence[0]));
                    ((MultiSelectListPreference) preference).setEntryValues((CharSequence[]) displayGraphicsValues.toArray(new CharSequence[0]));
                }
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    List displayGraphicsEntries = new LinkedList<CharSequence>(Arrays.asList(
                            ((MultiSelectListPreference) preference).getEntries()));
                    List displayGraphicsValues = new LinkedList<CharSequence>(Arrays.asList(
                            ((MultiSelectListPreference) preference).getEntryValues()));
                    displayGraphicsEntries.remove(getString(R.string.prefDisplayGraphicsThermal));
                    displayGraphicsValues.remove("19");
                    ((MultiSelectListPreference) preference).setEntries((CharSequence[]) displayGraphicsEntries.toArray(new CharSequence[0]));
                    ((MultiSelectListPreference) preference).setEntryValues((CharSequence[]) displayGraphicsValues.toArray(new CharSequence[0]));
                }
                if (!Geocoder.isPresent()) {
                    List displayGraphicsEntries = new LinkedList<CharSequence>(Arrays.asList(
                            ((MultiSelectListPreference) preference).getEntries()));
                    List displayGraphicsValues = new LinkedList<CharSequence>(Arrays.asList(
                            ((MultiSelectListPreference) preference).getEntryValues()));
                    displayGraphicsEntries.remove(getString(R.string.prefDisplayGraphicsGeolocationName));
                    displayGraphicsValues.remove("21");
                    ((MultiSelectListPreference) preference).setEntries((CharSequence[]) displayGraphicsEntries.toArray(new CharSequence[0]));
                    ((MultiSelectListPreference) preference).setEntryValues((CharSequence[]) displayGraphicsValues.toArray(new CharSequence[0]));
                }
                break;
            default:
                break;
        }
        // The filtered lists are in place before super opens the dialog, which reads them.
        super.onDisplayPreferenceDialog(preference);
    }

    // **********************************************************************
    // **********************  PREFERENCE CLICK LISTENER  *******************
    // **********************************************************************
    @Override
    public boolean onPreferenceClick(Preference preference) {
        AppUtils.logDebug(TAG, "onPreferenceClick()");
        // Returns true for every key handled here, so the click counts as consumed; other keys
        // return false.
        boolean result = false;
        switch (preference.getKey()) {
            case "prefLoopVideoRec":
                showLoopVideoRecordingDialog();
                result = true;
                break;
            case "prefLowBattery":
                showSeekBarDialog(1);
                result = true;
                break;
            case "prefStorageSDcardOver4GBCompatible":
                // The click listener runs after the checkbox has toggled, so isChecked is the new
                // state. The question appears only when the box has just been checked, and the
                // iDontKnow answer unchecks it again.
                if (sdCardCompatiblePreference.isChecked()) {
                    Dialog dialog = DialogBuilder.create(appContext,
                            true, null, null,
                            getString(R.string.prefStorageSDcardOver4GBCompatibleDialog),
                            getString(R.string.yes),
                            getString(R.string.iDontKnow),
                            this::onSdCardCompatibilityResult);
                    if (dialog != null && (getActivity() != null) && !ActivityState.isFinishingOrDestroyed(getActivity())) {
                        dialog.show();
                        openDialogs.put(DialogKey.STORAGE_SDCARD_4GB_COMPATIBILITY.getCode(), dialog);
                    }
                }
                result = true;
                break;
            case "prefAutostopDelay":
                showSeekBarDialog(2);
                result = true;
                break;
            case "prefAutoDeleteOldFiles":
                showSeekBarDialog(0);
                result = true;
                break;
            case "prefOthers":
                // Opens the remaining settings by replacing the activityPreferencesMain container
                // and adding the change to the back stack, so Back returns to this screen.
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    activity.getSupportFragmentManager().beginTransaction()
                            .replace(R.id.activityPreferencesMain, new SettingsFragment())
                            .addToBackStack("PreferencesFragmentOthers")
                            .commit();
                }
                result = true;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * setFilters replaces any filters the EditText already had with a single 50-character length
     * filter.
     */
    public static void limitCustomTextLength(EditText editText) {
        int maxLength = 50;
        InputFilter.LengthFilter inputFilterLength = new InputFilter.LengthFilter(maxLength);
        editText.setFilters(new InputFilter[]{inputFilterLength});
    }

    /**
     * Posting instead of scrolling at once lets the permission or result callback finish first.
     * The four variants differ only in their target preference.
     */
    public final void postScrollToAutostartConditions() {
        mainHandler.post(this::scrollToAutostartConditions);
    }

    public final void postScrollToAutostartIndependentConditions() {
        mainHandler.post(this::scrollToAutostartIndependentConditions);
    }

    public final void postScrollToAutostopConditions() {
        mainHandler.post(this::scrollToAutostopConditions);
    }

    public final void postScrollToAutostopIndependentConditions() {
        mainHandler.post(this::scrollToAutostopIndependentConditions);
    }

    /**
     * Posting lets the current callback finish before scrollToPreference runs. onDestroy removes anything still
     * queued.
     */
    public final void postScrollToBluetoothDevices() {
        if (!bluetoothHelper.isSupported()) {
            return;
        }
        mainHandler.post(this::scrollToBluetoothDevices);
    }

    public final void scrollToAutostartConditions() {
        scrollToPreference(autostartConditionsPreference);
    }

    public final void scrollToAutostartIndependentConditions() {
        scrollToPreference(autostartIndependentConditionsPreference);
    }

    public final void scrollToAutostopConditions() {
        scrollToPreference(autostopConditionsPreference);
    }

    public final void scrollToAutostopIndependentConditions() {
        scrollToPreference(autostopIndependentConditionsPreference);
    }

    /**
     * The five openSettings methods are identical: each opens the app settings screen built by
     * IntentBuilder. They return Unit to fit the snackbar action callback, and null is returned as
     * that value.
     */
    public final Unit openSettingsLocationAllTimeAutostart() {
        startActivity(new IntentBuilder(appContext)
                .createAppSettingsIntent());
        return null;
    }

    public final Unit openSettingsLocationFineAutostart() {
        startActivity(new IntentBuilder(appContext)
                .createAppSettingsIntent());
        return null;
    }

    public final Unit openSettingsBluetoothStart() {
        startActivity(new IntentBuilder(appContext)
                .createAppSettingsIntent());
        return null;
    }

    public final Unit openSettingsBluetoothStop() {
        startActivity(new IntentBuilder(appContext)
                .createAppSettingsIntent());
        return null;
    }

    public final Unit openSettingsBluetoothCheck() {
        startActivity(new IntentBuilder(appContext)
                .createAppSettingsIntent());
        return null;
    }

    /**
     * Runs when the speed limit help dialog closes. Declining removes "21" and writes the set back
     * with setValues; agreeing keeps what onPreferenceChange already stored.
     */
    public final void onSpeedLimitDialogResult(Object newValue, boolean confirmed) {
        if (!confirmed) {
            HashSet newSet = (HashSet) newValue;
            newSet.remove("21");
            displayGraphicsPreference.setValues(newSet);
        }
    }

    /**
     * Only the positive button reopens the folder picker, with code 13.
     */
    public final void openStoragePickerIfConfirmed(boolean buttonIndex) {
        if (buttonIndex) {// positive button Open
            startActivityForResult(ExifWriter.createOpenDocumentTreeIntent(),
                    13);
        }
    }

    /**
     * On confirm, the set is parked and both location permissions are requested with code 4, after
     * which onRequestPermissionsResult replays it. Cancelling does nothing, so the old set stays.
     */
    public final void onAutostartLocationPermissionResult(Object newValue, String[] requestedPermissions, boolean confirmed) {
        if (confirmed) {
            pendingPermissionValues = (HashSet) newValue;
            requestPermissions(requestedPermissions, 4);
        }
    }

    /**
     * Posted when the screen is opened with the show_storage action.
     */
    public final void postScrollToStorePath() {
        mainHandler.post(this::scrollToStorePath);
    }

    public final void scrollToBluetoothDevices() {
        scrollToPreference(selectedBluetoothDevicePreference);
    }

    public final void scrollToStorePath() {
        scrollToPreference(storePathPreference);
    }

    /**
     * The positive button reopens the picker. The other button keeps the chosen URI: the
     * compatibility box is unchecked, the value is stored by setValue, and the summary shows the
     * URI's file path. The box is shown again only when that path is writable, followed by the
     * delayed click.
     */
    public final void applyStorePath(String newPath, boolean buttonIndex) {
        if (buttonIndex) {// positive button Open
            startActivityForResult(ExifWriter.createOpenDocumentTreeIntent(),
                    13);
        } else {
            sdCardCompatiblePreference.setChecked(false); // uncheck
            storePathPreference.setValue(newPath);
            // update summary
            String target = ExifWriter.getPathFromUri(Uri.parse(newPath));
            storePathPreference.setSummary(target);
            boolean perpWriteAccess = isWritableDirectory(target);
            sdCardCompatiblePreference.setVisible(perpWriteAccess);
            if (perpWriteAccess) {
                scrollAfterDelay();
            }
        }
    }

    /**
     * The autostop counterpart of onAutostartLocationPermissionResult, requesting with code 5.
     */
    public final void onAutostopLocationPermissionResult(Object newValue, String[] requestedPermissions, boolean confirmed) {
        if (confirmed) {
            pendingPermissionValues = (HashSet) newValue;
            requestPermissions(requestedPermissions, 5);
        }
    }

    /**
     * Opens a chooser for the store intent; a failure to start it is only printed.
     */
    public final void onInstallMapsResult(boolean buttonIndex) {
        if (buttonIndex) {// positive button INSTALL
            try {
                Intent googleMapsPlayStoreIntent = new IntentBuilder(appContext)
                        .createGoogleMapsStoreIntent();
                Intent chooser = Intent.createChooser(googleMapsPlayStoreIntent, null);
                startActivity(chooser);
            } catch (Exception ve) {
                ve.printStackTrace();
            }
        }
    }

    /**
     * Any answer other than the positive one unchecks the box.
     */
    public final void onSdCardCompatibilityResult(boolean buttonIndex) {
        if (!buttonIndex) {
            sdCardCompatiblePreference.setChecked(false); // uncheck
        }
    }

    public final Unit openSettingsLocationAllTime() {
        startActivity(new IntentBuilder(appContext)
                .createAppSettingsIntent());
        return null;
    }

    public final Unit openSettingsLocationFine() {
        startActivity(new IntentBuilder(appContext)
                .createAppSettingsIntent());
        return null;
    }

    /**
     * The flag records that bluetooth was switched on from this screen; onDisplayPreferenceDialog uses it to call disable
     * the next time the device list opens.
     */
    public final void onBluetoothEnableResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            bluetoothEnabledHere = true;
            postScrollToBluetoothDevices();
        }
    }

    /**
     * Static, so it can serve as the banner's click callback. It starts ActivityPro with the pro
     * start action and returns null as the Unit value.
     */
    public static Unit openProActivity(Activity activity) {
        activity.startActivity(new Intent(activity, ActivityPro.class)
                .setAction("com.example.dashcamtravel.intent.action.pro.start"));
        return null;
    }

    /**
     * performClick toggles the checkbox and runs onPreferenceClick, so if the box ends up checked,
     * the compatibility question appears.
     */
    public final void scrollToSdCardCompatibility() {
        sdCardCompatiblePreference.performClick();
    }

    /**
     * The 100 ms delay lets the compatibility checkbox settle after its setVisible change before performClick runs.
     * onDestroy cancels the delay if it has not run yet.
     */
    public final void scrollAfterDelay() {
        mainHandler.postDelayed(this::scrollToSdCardCompatibility, 100L);
    }

    /**
     * The entry is removed even when no dialog was stored under the key. If dismiss throws, the
     * exception is printed and the map entry stays.
     */
    public final void dismissDialog(DialogKey dialogKey) {
        try {
            Dialog dialog = openDialogs.get(dialogKey.getCode());
            if (dialog != null) {
                dialog.dismiss();
            }
            openDialogs.remove(dialogKey.getCode());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removing through the iterator avoids a ConcurrentModificationException while walking the
     * map. The log line looks up DialogKey.values()[key], which works because each code equals its
     * constant's ordinal.
     */
    private void dismissAllDialogs() {
        try {
            for (Iterator<Integer> it = openDialogs.keySet().iterator(); it.hasNext(); ) {
                int key = it.next();
                Dialog dialog = openDialogs.get(key);
                if (dialog != null) {
                    dialog.dismiss();
                    AppUtils.logDebug(TAG, "dismissDialog()[" + key + "]: " + DialogKey.values()[key].name());
                }
                it.remove();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppUtils.writeLogFile(TAG, "onCreateView()", 7);
        // The cast assumes super returns a LinearLayout. The ad manager is created only when the
        // activity is alive and a banner holder exists, and its click callback opens the pro
        // screen.
        LinearLayout parentLayout = (LinearLayout) super.onCreateView(inflater, container, savedInstanceState);
        Activity activity = getActivity();
        if (activity == null || ActivityState.isFinishingOrDestroyed(activity)) {
            return parentLayout;
        }
        if (banner != null) {
            adManager = new BannerAdManager(activity, banner.adContainer,
                    () -> openProActivity(activity),
                    "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
                    "MainActivityBanner"
            );
            adManager.start();
        }
        return parentLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppUtils.writeLogFile(TAG, "onViewCreated()", 7);
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // The launching intent's action picks an optional scroll target, either storage or the
        // bluetooth device list. A null action or any other action posts no scroll.
        Intent intent = activity.getIntent();
        final String action = intent.getAction();
        if (action == null) {
            return;
        }
        switch (action) {
            case "cz.lannelor.dashcamtravel.intent.action.preferences.show_storage":
                postScrollToStorePath();
                break;
            case "cz.lannelor.dashcamtravel.intent.action.preferences.show_selected_bt_device":
                postScrollToBluetoothDevices();
                break;
        }
    }

    /**
     * label is the multi-line display text and path the stored value for one storage choice;
     * initStoragePreference builds its parallel arrays from these.
     */
    private final class StorageEntry {
        String label;
        String path;
    }

    /**
     * Identifies the dialogs kept in openDialogs. Each code equals the constant's ordinal, 0 to
     * 11, which dismissAllDialogs relies on when it logs values()[key].
     */
    public enum DialogKey {
        AUTOSTART_AUTOSTOP_DETECT_NAVI_INFO(0),
        PERMISSION_REQ_TO_NOTIFICATION_LISTENER(1),
        MISSING_GOOGLE_MAPS(2),
        LOOP_VIDEO_RECORDING(3),
        SEEK_BAR_LOW_BATTERY(4),
        PROGRESS_BAR(5),
        CAMERA_X_EXPERIMENTAL(6),
        MISSING_PERMISSION_LOCATION_BACKGROUND(7),
        WRONG_PATH(8),
        CHANGE_PATH(9),
        SPEED_LIMIT_DIALOG(10),
        STORAGE_SDCARD_4GB_COMPATIBILITY(11);

        public final int code;

        DialogKey(int code) {
            this.code = code;
        }

        /**
         * Returns a new array in declaration order, the same order as values().
         */
        public static DialogKey[] allValues() {
            return new DialogKey[]{
                    AUTOSTART_AUTOSTOP_DETECT_NAVI_INFO,
                    PERMISSION_REQ_TO_NOTIFICATION_LISTENER,
                    MISSING_GOOGLE_MAPS,
                    LOOP_VIDEO_RECORDING,
                    SEEK_BAR_LOW_BATTERY,
                    PROGRESS_BAR,
                    CAMERA_X_EXPERIMENTAL,
                    MISSING_PERMISSION_LOCATION_BACKGROUND,
                    WRONG_PATH,
                    CHANGE_PATH,
                    SPEED_LIMIT_DIALOG,
                    STORAGE_SDCARD_4GB_COMPATIBILITY
            };
        }

        public int getCode() {
            return code;
        }
    }
}
