/*
 * Runs the recording screen: onResume() opens the Camera1 device and its preview, and the buttons
 * start one of three recordings. These are camera video through VideoRecorderController (state 1),
 * screen capture through MediaProjection and ScreenRecorder (state 2), or a hand-off to
 * ServiceRecord that finishes the activity. getRecordingState() derives the state from the two
 * recorders; camera stops and screen stops (through onScreenRecordingStopped()) end in
 * afterStopRecording(), which hands the temporary file and the collected route to
 * RecordingFinisher. While a recording runs, MonitorRunnable ticks once a second to count time,
 * split files and apply storage, battery, trial and auto-stop limits, and location callbacks feed
 * speed, map and track. In sport mode AccelerationRunnable polls the acceleration sensor for
 * g-force, sprint and braking figures, sharing currentSpeed and previousSpeed with
 * onLocationChanged(); static fields carry the projection grant and restart state across
 * recreate().
 */
package cz.lannelor.dashcamtravel.screen.record;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.location.Location;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextClock;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import cz.lannelor.dashcamtravel.DashCamTravel;
import cz.lannelor.dashcamtravel.R;
import cz.lannelor.dashcamtravel.exception.OpenCameraException;
import cz.lannelor.dashcamtravel.exception.StorageException;
import cz.lannelor.dashcamtravel.helpers.ScreenRecorder;
import cz.lannelor.dashcamtravel.screen.ActivityPlayDir;
import cz.lannelor.dashcamtravel.service.ServiceMediaProjection;
import cz.lannelor.dashcamtravel.service.ServiceRecord;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import unnamed.AccelerationSensor;
import unnamed.AnalyticsTracker;
import unnamed.AppComponent;
import unnamed.AppUtils;
import unnamed.BannerAdManager;
import unnamed.CameraController;
import unnamed.CameraPreview;
import unnamed.CameraUtils;
import unnamed.ComponentLocator;
import unnamed.DeviceUtils;
import unnamed.ExifWriter;
import unnamed.GeoJsonFeature;
import unnamed.GpsLocation;
import unnamed.HapticFeedback;
import unnamed.HomeWatcher;
import unnamed.LocationDetector;
import unnamed.LockMode;
import unnamed.MapUtils;
import unnamed.MediaFileUtils;
import unnamed.NotificationHelper;
import unnamed.PermissionUtils;
import unnamed.PhotoProcessor;
import unnamed.PreferenceStore;
import unnamed.RecordType;
import unnamed.RecordingFinisher;
import unnamed.ResizeAnimation;
import unnamed.ReverseGeocoder;
import unnamed.StorageUtils;
import unnamed.VideoMeta;
import unnamed.VideoRecorderController;
import unnamed.VideoSizeSink;
import unnamed.ViewUtils;

/**
 * Activity with the camera preview and on-screen controls. Starts normal, graphics (screen) or background
 * recording, takes pictures and shows speed, location, map and sport mode measurements.
 */
public class RecordActivity extends AppCompatActivity implements CameraPreview.Listener, ReverseGeocoder.OnNameListener,
        View.OnLongClickListener, MediaRecorder.OnInfoListener, MediaRecorder.OnErrorListener, ScreenRecorder.Listener,
        LocationDetector.Listener, OnMapReadyCallback, GoogleMap.SnapshotReadyCallback,
        GoogleMap.OnMapLoadedCallback, HomeWatcher.Listener {
    /**
     * Screen-capture consent returned to onActivityResult(); being static, it outlives recreate(),
     * so askToRecordingGraphics() skips the system dialog once an intent is held and
     * startRecordingGraphics() builds projections from it.
     */
    public static Intent projectionIntent;
    /**
     * Result code paired with projectionIntent; 0 together with a null intent means no grant is
     * held and a new one may be stored.
     */
    public static int projectionResultCode;
    /**
     * Non-null while a screen recording owns a projection; startRecordingGraphics() returns early
     * when it is set, and onScreenRecordingStopped() clears it so the next graphics start creates
     * a fresh one.
     */
    public static MediaProjection mediaProjection;
    /**
     * Obtained only in askToRecordingGraphics(); until a button has gone through that method,
     * startRecordingGraphics() returns at once, including when the service broadcast re-enters it.
     */
    public static MediaProjectionManager mediaProjectionManager;
    public static final String TAG = RecordActivity.class.getSimpleName();
    public static boolean isResumed = false; // is activity on top of the stack
    public static boolean surfaceChangedRestart = false; // triggers startRecordingNormal() from onSurfaceChanged()
    /**
     * onLocationChanged() rounds speedMs times this factor; for 12.5 m/s that is 45 in km/h, or 28
     * after setSpeedUnits("1") switches the factor to 2.237.
     */
    public static float speedFactor = 3.6F; // m/s to km/h
    /**
     * Consecutive failed normal starts; static so the count survives restartActivity().
     * MonitorRunnable clears it once a recording has run 6 seconds, and startRecordingNormal()
     * stops restarting when it reaches 3.
     */
    public static int restartCount = 0;
    /**
     * Read by other components through isRecording(); set true when a recording starts and false
     * in afterStopRecording(), onScreenRecordingStopped() and on start errors.
     */
    public static boolean recordingActive = false;
    /**
     * Holds the result of postDelayed() while the one-second delayed ScreenRecorder start is
     * pending, so a second call to startRecordingGraphics() in that window does not queue another
     * start.
     */
    public static boolean requestScreenRecordingQueued = false;
    public ImageView screenOffIcon;
    public RelativeLayout screenOffWrap;
    public RelativeLayout takePictureWrap;
    public RelativeLayout saveTempRecordWrap;
    public ImageView saveTempRecordIcon;
    public LinearLayout normalGradient;
    public LinearLayout sportGradient;
    public TextView recStringIcon;
    public ReverseGeocoder geolocationResolver;
    public TextClock clock;
    public TextView timeRecordingType;
    public HomeWatcher homeWatcher;
    public TextView speed;
    public TextView gForce;
    public ImageView timelapseIcon;
    public BluetoothAdapter bluetoothAdapter;
    public ImageView sceneIcon;
    public BluetoothA2dp bluetoothA2dp;
    public ImageView micIcon;
    public BluetoothHeadset bluetoothHeadset;
    public ImageView locationIcon;
    public ImageView sportIcon;
    public TextView freeSpace;
    public TextView geolocationName;
    public View angleStatic;
    public int sensorOrientation;   // Camera characteristic: sensor orientation
    public View angle;
    public int lensFacing;          // Camera characteristic: lens facing
    public ConstraintLayout recordsControls;
    /**
     * Degrees handed to Camera.setDisplayOrientation(); the video recorder and savePicture() reuse
     * it, so the saved output matches what the preview shows.
     */
    public int cameraDisplayOrientation;
    public ImageView startRecordNormalIcon;
    /**
     * Parameters of the open camera, replaced on every prepareCameraAndPreview(); the picture and
     * scene handlers read and write them.
     */
    public volatile Camera.Parameters cameraParameters;
    public ImageView startRecordGraphicsIcon;
    public CameraPreview cameraPreview;
    public ImageView startBackgroundRecordIcon;
    public Display display;
    public TableRow gForceRow;
    public Window window;
    public TextView gForceTime;
    public View rootDecorView;
    public TableRow accel050Row;
    public TextView accel050Time;
    public TextView accel050Units;
    public TableRow accel0100Row;
    /**
     * Opens ActivityPlayDir; MonitorRunnable attaches it to the no-free-space notification.
     */
    public PendingIntent playDirIntent;
    public TextView accel0100Time;
    public NotificationHelper recordingHelper;
    public TextView accel0100Units;
    public Activity activity;
    public TableRow accel0200Row;
    public Context context;
    public TextView accel0200Time;
    public Resources resources;
    public TextView accel0200Units;
    public TableRow decelerationRow;
    public TextView decelerationText;
    public BannerAdManager adManager;
    public FrameLayout adViewContainer;
    public Animation blinkAnimation;
    /**
     * Callback built in startRecordingNormal(); the recorder controller reports the chosen video
     * size through it, which lands in capturedResolution.
     */
    public VideoSizeSink captureInfo;
    /**
     * "WIDTHxHEIGHT" text handed to RecordingFinisher; written by captureInfo for camera video and
     * by startRecordingGraphics() for screen video.
     */
    public String capturedResolution = "";
    public Trace pictureTrace;
    public FrameLayout frameLayout;
    public Runnable accelerationRunnable;
    public Runnable monitorRunnable;
    public RelativeLayout uiLayout;
    public Runnable countdownRunnable;
    public LinearLayout topBars;
    public LinearLayout barGeo;
    public RelativeLayout screenLockWrap;
    public ImageView screenLockIcon;
    /**
     * Shared debounce time for every button and the long press: a tap within 150 ms of the
     * previous accepted one is dropped.
     */
    public long lastClickTime = 0L;
    /**
     * handleOrientation() works on at most one orientation event per 200 ms; this is the time of
     * the last handled one.
     */
    public long lastOrientationChangeTime = 0L;
    public Toast toast = null;
    public Snackbar snackbar = null;
    /**
     * Size of frameLayout, captured once by a one-shot layout listener in onCreate(); showTip()
     * passes it to the snackbar styling.
     */
    public int viewWidth = 0;
    public int viewHeight = 0;
    /**
     * Height of the top bars, used by savePicture() to place the map snapshot below them;
     * previousTopBarsHeight lets observeTopBarsHeight() tell when the height has settled.
     */
    public int topBarsHeight = 0;
    public int previousTopBarsHeight = 0;
    /**
     * Open dialogs keyed by DialogId code; putting a dialog under an existing key replaces the
     * entry, and dismissDialogs() closes and removes all of them in onPause().
     */
    @SuppressLint("UseSparseArrays")
    public HashMap<Integer, Dialog> dialogs = new HashMap<>();
    /**
     * Countdown text inside the auto-start dialog; it stays null when that dialog is not shown,
     * and CountdownRunnable then counts down without showing text.
     */
    public TextView countdownTextHolder = null;
    public boolean screenLocked = false;
    public boolean screenOffActive = false;
    public boolean mapLoaded = false;
    /**
     * Each of these two flags lets observeTextOverflow() send its analytics event at most once per
     * activity instance; overflowFlag turns true on the first shrink.
     */
    public boolean overflowReported = false;
    public boolean notOverflowReported = false;
    public boolean overflowFlag = false;
    private ViewTreeObserver.OnGlobalLayoutListener clockOverflowListener = null;
    private ViewTreeObserver.OnGlobalLayoutListener speedOverflowListener = null;
    /**
     * True while the system screen-capture consent is on top; onPause() then only pauses the
     * acceleration sensor instead of unregistering it.
     */
    public boolean screenCaptureRequested = false;
    /**
     * Set when the sport trial limit switches sport mode off; onBtnSport() then keeps the result
     * rows visible for 3 seconds before hiding them.
     */
    public boolean sportTrialLimitReached = false;
    /**
     * True while a picture is being taken; setAngleVisibility() ignores every change then, so the
     * hidden angle gauge stays out of the screenshot until onPictureSaved() clears it.
     */
    public volatile boolean surfaceBusy = false;
    public LocationDetector locationHelper = null;
    /**
     * "--" means no fix; onLocationStateChanged() swaps it to "0" on a fix, and
     * onLocationChanged() writes the rounded converted speed.
     */
    public String speedText = "--";
    /**
     * Latest GPS speed in m/s and the one before it; their comparison decides whether
     * AccelerationRunnable treats the car as accelerating or braking.
     */
    public volatile float currentSpeed = 0.0F;
    public float previousSpeed = currentSpeed;
    /**
     * Length in ms of the current g-force episode; the braking result uses it as the stopping
     * time.
     */
    public volatile long accelerationDuration = 0L;
    /**
     * -1 marks "no previous fix"; onResume() resets both, so the first fix after a pause adds no
     * jump to distanceMeters.
     */
    public double prevLatitude = -1.0;
    public double prevLongitude = -1.0;
    public double latitude = -1.0;
    public double longitude = -1.0;
    public long lastPositionMillis = 0L; // timestamp of the last position mark of the track
    /**
     * Highest rounded speed in m/s (not converted) of the current recording, with the position
     * where it was reached in maxSpeedPosition.
     */
    public int maxSpeed = 0;
    public GpsLocation maxSpeedPosition = new GpsLocation(0.0, 0.0, 0.0);
    /**
     * Sum of Location.distanceBetween() over consecutive fixes taken while a recording runs; reset
     * to 0 by resetRecordingState().
     */
    public float distanceMeters = 0.0F;
    /**
     * Latches true once no selected device is connected (MonitorRunnable) or the adapter is off
     * (profileListener); only resetRecordingState() clears it.
     */
    public boolean bluetoothDisconnected = false;
    /**
     * Route of the current recording: MonitorRunnable does not touch it, onLocationChanged() adds
     * a point at most every 5 s, and resetRecordingState() replaces it with a new object.
     */
    public GeoJsonFeature positionTrack = new GeoJsonFeature();
    public Camera camera = null;
    /**
     * Kept as text because CameraManager takes string ids, while prepareCameraAndPreview() parses
     * it to an int for Camera1.
     */
    public String cameraId = String.valueOf(0);
    /**
     * Upper bound of the preview frame-rate range divided by 1000; both recorders use it as their
     * frame rate, with 25 as the fallback.
     */
    public int previewFps = 25;
    /**
     * Created lazily by initStorage() and kept for the activity's life; it supplies the raw
     * directory, temporary files and the picture storage.
     */
    public ExifWriter storageHelper = null;
    /**
     * Maximum number of kept recordings from settings; at 1 or less the save button and the
     * alternate timer are disabled.
     */
    public int timeRecordingsCount = 1;
    /**
     * Values loaded by MapUtils.load(); where a key is present it overrides the matching
     * preference, as for minAvgG or videoScreenResolution.
     */
    public Map<String, String> expertParams = new TreeMap<>();
    public boolean recordSound = true;
    public VideoRecorderController mediaRecorderHelper = new VideoRecorderController(this);
    public long recordedMillis = 0L; // total recording time of all recording files
    /**
     * Time of the last track point; onLocationChanged() adds the gap since it to recordedMillis,
     * so each track point carries the recording time.
     */
    public long lastTickMillis = 0L;
    public ScreenRecorder screenRecorder = null;
    public boolean saveTempRequested = false;
    public boolean stopRequested = false;
    /**
     * Temporary output of the running recording; afterStopRecording() nulls it before handing it
     * on, so one file is never finalised twice.
     */
    public Object currentTempFile = null;
    /**
     * Recording refuses to start, and a running one stops, when the battery level is at or below
     * this value; read from "prefLowBattery".
     */
    public int lowBatteryThreshold = 4;
    /**
     * Seconds counted by MonitorRunnable for the current file; afterStopRecording() sets it back
     * to 0. altElapsedSeconds is reset by neither afterStopRecording() nor resetRecordingState(),
     * so it keeps counting across split files of this instance.
     */
    public int elapsedSeconds = 0;
    public int altElapsedSeconds = 0;
    public boolean fileSaveDelayed = false;   // recording will be saved to long-term recordings
    /**
     * Timelapse factor as text, cycled "1" → "2" → "5" by onBtnTimelapse() and parsed to an int
     * for VideoMeta; anything but "1" blocks sound and graphics recording.
     */
    public String timelapseMode = "1";
    /**
     * Set by onInfo() on the recorder's max-file-size event; MonitorRunnable then splits the file
     * on its next tick.
     */
    public boolean maxFileSizeReached = false;
    /**
     * 0 means a manual launch, 1 asks for a normal and 2 for a graphics recording; the pending
     * flags hold the request until the window gets focus and the countdown starts.
     */
    public int autostartAction = 0;
    public boolean autostartPending = false;
    public int shortcutAction = 0;
    public boolean shortcutPending = false;
    /**
     * -1 until the first MonitorRunnable tick of a recording stores the start time; the tick
     * scheduling measures its drift from this anchor.
     */
    public long startTimeMillis = -1L;
    /**
     * Set in onPause() when a recording was running; phoneStateReceiver uses it to continue the
     * recording in ServiceRecord when a call goes off-hook.
     */
    public boolean recordingInBackground = false;
    public AccelerationSensor sportModeHelper = null;
    /**
     * The three previous g samples in hundredths, newest first; with the current sample they form
     * a four-value moving average.
     */
    public int[] accelBuckets = {0, 0, 0};
    public int bucketCount = accelBuckets.length;
    /**
     * Counts consecutive samples whose average reaches minAvgG; any sample below the threshold
     * sets it back to 0.
     */
    public int bucketIndex = 0;
    /**
     * Threshold for the four-sample average in the same hundredths units as the samples, so 15
     * means an average of 0.15.
     */
    public int minAvgG = 15;
    /**
     * Number of consecutive above-threshold samples needed before the g-force row appears;
     * settings and then the expert file may override it.
     */
    public int minCountOfMinAvgG = 8;
    public boolean sensorCalibrated = false;
    /**
     * Time of the last shown g-force; Long.MAX_VALUE means none, and since now minus that is
     * negative, the 5-second hide test stays false.
     */
    public long lastGForceMillis = Long.MAX_VALUE;
    public long accelerationStartMillis = 0L;
    public long accel050StartMillis = 0L;
    public long accel0100StartMillis = 0L;
    public long accel0200StartMillis = 0L;
    /**
     * An Active flag means that sprint run is in progress; a Done flag means the target speed was
     * reached and the extrapolated time is final.
     */
    public boolean accel050Active = false;
    public boolean accel0100Active = false;
    public boolean accel0200Active = false;
    public boolean accel050Done = false;
    public boolean accel0100Done = false;
    public boolean accel0200Done = false;
    /**
     * Last time each sprint row was refreshed; AccelerationRunnable hides a row 5 s after it, and
     * Long.MAX_VALUE keeps the row from ever timing out.
     */
    public long accel050ShownMillis = Long.MAX_VALUE;
    public long accel0100ShownMillis = Long.MAX_VALUE;
    public long accel0200ShownMillis = Long.MAX_VALUE;
    /**
     * Sprint targets in m/s, starting with the km/h values (13.889 m/s × 3.6 = 50 km/h);
     * setupSpeedUnits() replaces them with the mph set.
     */
    public float speed050 = (float) AppUtils.roundDouble(13.88888931274414, 3);
    public float speed0100 = (float) AppUtils.roundDouble(27.77777862548828, 3);
    public float speed0200 = (float) AppUtils.roundDouble(55.55555725097656, 3);
    /**
     * Last measured duration in ms shown by any sprint or g-force row; without level C3,
     * AccelerationRunnable turns sport mode off once it reaches 900.
     */
    public long lastMeasuredMillis = 0L;
    /**
     * Rounded m/s speed at which braking started, or -1 when no braking is tracked;
     * AccelerationRunnable turns it into the deceleration line.
     */
    public int decelerationSpeed = -1;
    public long startTakePictureMillis = 0L;
    public OrientationEventListener orientationListener = null;
    /**
     * Display rotation constant last applied to the preview; both prepareCameraAndPreview() and
     * handleOrientation() compute the preview rotation from it.
     */
    public int lastRotation = 0;
    public GoogleMap googleMap = null;
    public MapView mapView = null;
    /**
     * Whether the map keeps centring on new fixes; a map gesture clears it and records the time,
     * and after 30 s onLocationChanged() moves the map again anyway.
     */
    public boolean cameraFollow = true;
    public long lastCameraMoveMillis = 0L;
    /**
     * The first two fixes animate to zoom 14; later fixes only move the map without changing the
     * zoom.
     */
    public int cameraMoveCount = 0;
    /**
     * 0 for the small map, 1 for the large one; stored in "prefGoogleMapSize" and toggled by a map
     * tap.
     */
    public int mapSizeMode = 0;
    public boolean speedVisible = false;
    public boolean freeSpaceVisible = false;
    public boolean geoVisible = false;
    public boolean angleVisible = false;
    public boolean mapVisible = false;
    public AnalyticsTracker analytics = null;
    public PreferenceStore preferences;
    public final Handler handler = new Handler();
    /**
     * The HSV copies are reused by AccelerationRunnable, which only changes their saturation to
     * the g value before converting back to a colour.
     */
    public int greenColor = 0;
    public float[] greenHsv = {0.0F, 0.0F, 0.0F};
    public float[] redHsv = {0.0F, 0.0F, 0.0F};
    public int redColor = 0;
    public String secondsUnit = "s";
    /**
     * "2" for km/h and "1" for mph, read by setupSpeedUnits(); AccelerationRunnable uses it to
     * swap the unit in the deceleration text.
     */
    public String speedUnitPref = "2";
    public boolean sportMode = true;
    /**
     * Lower bound in pixels for observeTextOverflow(): each listener detaches once its text size
     * falls below it.
     */
    public int fontSizeSmall = 30;
    /**
     * Inputs of the zero-speed auto-stop: overspeedCount must pass 5 before zero-speed samples are
     * counted, and zeroSpeedCount must then pass 5 as well.
     */
    public long lastZeroCheckMillis = 0L;
    public boolean zeroSpeedDetected = false;
    public long lastOverspeedMillis = 0L;
    public int zeroSpeedCount = 0;
    public boolean overspeedDetected = false;
    public int overspeedCount = 0;
    /**
     * Set by the auto-stop navigation broadcast; MonitorRunnable stops the recording on its next
     * tick when it is set.
     */
    public boolean autostopDetectNavi = false;
    /**
     * Stores the A2DP and headset proxies that MonitorRunnable asks for; MonitorRunnable lists
     * connected devices through them for the Bluetooth auto-stop.
     */
    public BluetoothProfile.ServiceListener profileListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            if (profile == BluetoothProfile.A2DP) {
                bluetoothA2dp = (BluetoothA2dp) proxy;
            } else if (profile == BluetoothProfile.HEADSET) {
                bluetoothHeadset = (BluetoothHeadset) proxy;
            }
        }

        @Override
        public void onServiceDisconnected(int profile) {
            // A disconnected profile has its proxy closed and cleared, so MonitorRunnable requests
            // it again; a disabled adapter also latches bluetoothDisconnected.
            if (profile == BluetoothProfile.A2DP && bluetoothAdapter != null && bluetoothA2dp != null) {
                bluetoothAdapter.closeProfileProxy(BluetoothProfile.A2DP, bluetoothA2dp);
                bluetoothA2dp = null;
            } else if (profile == BluetoothProfile.HEADSET && bluetoothAdapter != null && bluetoothHeadset != null) {
                bluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, bluetoothHeadset);
                bluetoothHeadset = null;
            }
            if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
                bluetoothDisconnected = true;
            }
        }
    };
    /**
     * This receiver is registered only between onResume() and onPause().
     * mediaProjectionServiceRunning re-enters startRecordingGraphics() after it has started
     * ServiceMediaProjection.
     */
    public final BroadcastReceiver levelsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            switch (action) {
                // T() reapplies the ad visibility, for example after DashCamTravel has finished
                // evaluating the purchase levels.
                case "com.example.broadcastAction.levelsinitialized":
                    T();
                    break;
                case "cz.lannelor.dashcamtravel.broadcastAction.autostopDetectNavi":
                    autostopDetectNavi = true;
                    break;
                case "cz.lannelor.dashcamtravel.broadcastAction.serviceMediaProjectionRunning":
                    startRecordingGraphics();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Registered with the system in onStart() and unregistered in onStop(), so it also hears calls
     * that interrupted the screen and paused the activity.
     */
    public final BroadcastReceiver phoneStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppUtils.writeLogFile(TAG, "BroadcastReceiver onReceive(): " + intent.getAction(), 7);
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            if (action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
                String callingState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
                // Only the off-hook state matters; ringing or idle states are ignored.
                if (callingState != null && callingState.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                    AppUtils.writeLogFile(TAG, "STATE_OFFHOOK", 7);
                    // Recording was interrupted by the call, continue it in the background
                    if (recordingInBackground) {
                        startBackgroundRecording(3);
                    }
                }
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppUtils.writeLogFile(TAG, "onActivityResult()", 7);
        if (requestCode == 1) { // screen capture request result
            screenCaptureRequested = false;
            // The grant is stored only while nothing is held (code 0, intent null), so a held
            // grant is never overwritten; startRecordingGraphics() then reads the static values,
            // not data.
            if (projectionResultCode == 0 && projectionIntent == null) {
                projectionIntent = data;
                projectionResultCode = resultCode;
            }
            startRecordingGraphics();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AppUtils.writeLogFile(TAG, "onBackPressed()", 7);
    }

    /**
     * Shows the free space of the raw recording directory; the whole action is skipped until
     * onResume() has created storageHelper.
     */
    public void onBtnFreeSpace(View view) {
        if (System.currentTimeMillis() - lastClickTime < 150L) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        try {
            if (storageHelper != null) {
                AppUtils.showToast(this,
                        String.format(getString(R.string.freeSpaceAvailable),
                        AppUtils.formatFileSize(StorageUtils.getFreeSpace(this, storageHelper.getPathRawDir()))), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.reportError("1", e);
        }
    }

    public void onBtnGPS(View view) {
        if (System.currentTimeMillis() - lastClickTime < 150L) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        if (!PermissionUtils.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            // With rationale allowed the permission is asked again; otherwise the user may have
            // blocked it, so the toast points to the system settings.
            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
            } else {
                AppUtils.showToast(this, resources.getString(R.string.checkAllPermissionsInSettings), 1);
            }
            return;
        }
        // The icon tag holds the FixState ordinal that updateLocationIcon() wrote; only with
        // location OFF and no recording running does a tap open the location settings.
        if (((String) view.getTag()).equals(String.valueOf(LocationDetector.FixState.OFF.ordinal()))
                && getRecordingState() == 0) {
            try {
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onBtnMic(View view) {
        if (System.currentTimeMillis() - lastClickTime < 150L) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        if (getRecordingState() != 0) {
            return;
        }
        // Sound is not recorded in timelapse, so the toggle is refused in modes "2" and "5".
        if (!timelapseMode.equalsIgnoreCase("1")) {
            AppUtils.showToast(this, getString(R.string.cannotInTimeLapse), 0);
            return;
        }
        if (!PermissionUtils.hasPermission(this, Manifest.permission.RECORD_AUDIO)) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 0);
            } else {
                AppUtils.showToast(this, resources.getString(R.string.checkAllPermissionsInSettings), 1);
            }
            return;
        }
        boolean soundEnabled = preferences.getBoolean("prefRecordSound", true);
        // Turning sound on requires the recorder to be able to capture audio; turning it off is
        // always allowed.
        if (!soundEnabled && !CameraUtils.canRecordAudio(context)) {
            return;
        }
        // The preference is flipped first; updateMicState() then reads it back, forcing it off if
        // the microphone permission is missing, and updates recordSound and the icon.
        preferences.putBoolean("prefRecordSound", !soundEnabled);
        updateMicState();
    }

    public void onBtnSaveTempRecord(View view) {
        AppUtils.writeLogFile(TAG, "onBtnSaveTempRecord()", 7);
        if (System.currentTimeMillis() - lastClickTime < 150L) {
            return;
        }
        // The time is set to 0 rather than now, so the next tap of any button passes the debounce
        // check.
        lastClickTime = 0L;
        if (getRecordingState() != 2 && getRecordingState() != 1) {
            AppUtils.showToast(context, getString(R.string.noRecordingRunning), 0);
            return;
        }
        // The first tap during a recording only marks it for long-term saving; a second tap saves
        // it at once and continues in a new file.
        if (!fileSaveDelayed) {
            fileSaveDelayed = true;
            saveTempRecordIcon.setImageDrawable(getDrawable(R.drawable.act_record_btn_save));
            AppUtils.showToast(this, getString(R.string.tmpRecordSaveDelayed), 1);
            return;
        }
        if (getRecordingState() == 1) {
            // The stop runs asynchronously; afterStopRecording() with fileSaveImmediately keeps
            // the controls hidden, and the click starts the next file, whose resetRecordingState()
            // clears fileSaveDelayed again.
            mediaRecorderHelper.stopRecordingAsync(() -> {
                afterStopRecording(1, true, true);
                startRecordNormalIcon.performClick();
            });
        } else if (getRecordingState() == 2) {
            // onScreenRecordingStopped() reads both flags. saveTempRequested starts a new graphics
            // recording and keeps ServiceMediaProjection running; stopRequested becomes its
            // saveDelayed argument.
            try {
                saveTempRequested = true;
                stopRequested = true;
                stopScreenRecording();
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.reportError("1", e);
            }
        }
    }

    /**
     * Cycles the scene mode through a fixed order of supported modes: auto, landscape, sports (or
     * action when sports is missing), night, snow.
     */
    public void onBtnScene(View view) {
        if (camera != null && cameraParameters != null) {
            try {
                List<String> supportedSceneModes = cameraParameters.getSupportedSceneModes();
                if (supportedSceneModes == null || supportedSceneModes.size() == 0) {
                    return;
                }
                List<String> scenes = new ArrayList<>();
                if (supportedSceneModes.contains("auto")) {
                    scenes.add("auto");
                }
                if (supportedSceneModes.contains("landscape")) {
                    scenes.add("landscape");
                }
                if (supportedSceneModes.contains("sports")) {
                    scenes.add("sports");
                } else if (supportedSceneModes.contains("action")) {
                    scenes.add("action");
                }
                if (supportedSceneModes.contains("night")) {
                    scenes.add("night");
                }
                if (supportedSceneModes.contains("snow")) {
                    scenes.add("snow");
                }
                if (scenes.size() == 0) {
                    return;
                }
                // indexOf() gives -1 when the stored scene is not in the list, so next becomes 0;
                // with the list [auto, night] and "night" stored, next is 2, out of range, so it
                // wraps to auto.
                int next = scenes.indexOf(preferences.getString("prefScene", "auto")) + 1;
                String scene = scenes.get(next < 0 || next >= scenes.size() ? 0 : next);
                AppUtils.writeLogFile(TAG, "Set scene: " + scene, 7);
                cameraParameters.setSceneMode(scene);
                camera.setParameters(cameraParameters);
                preferences.putString("prefScene", scene);
                updateSceneIcon();
                if (toast != null) {
                    toast.cancel();
                }
                toast = AppUtils.showToast(this, scene, 0);
            } catch (RuntimeException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.reportError("1", e);
            }
        }
    }

    public void onBtnScreenLock(View view) {
        if (System.currentTimeMillis() - lastClickTime < 150L) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        if (screenOffActive) {
            return;
        }
        // The lock icon itself is not in this list, so it stays tappable and can unlock the screen
        // again.
        ArrayList<View> views = new ArrayList<>(Arrays.asList(new View[]{frameLayout, timeRecordingType, speed,
                freeSpace, sportIcon, timelapseIcon, sceneIcon, micIcon, locationIcon, mapView, screenOffWrap,
                takePictureWrap, saveTempRecordWrap, startRecordNormalIcon, startRecordGraphicsIcon,
                startBackgroundRecordIcon}));
        if (screenLocked) {
            screenLockIcon.setImageDrawable(getDrawable(R.drawable.act_record_btn_screen_lock));
            ViewUtils.Companion.setViewsEnabled(views, true);
            GoogleMap map = this.googleMap;
            if (map != null) {
                UiSettings uiSettings = map.getUiSettings();
                uiSettings.setScrollGesturesEnabled(true);
                uiSettings.setZoomGesturesEnabled(true);
            }
        } else {
            screenLockIcon.setImageDrawable(getDrawable(R.drawable.act_record_btn_screen_lock_locked));
            ViewUtils.Companion.setViewsEnabled(views, false);
            GoogleMap map = this.googleMap;
            if (map != null) {
                UiSettings uiSettings = map.getUiSettings();
                uiSettings.setScrollGesturesEnabled(false);
                uiSettings.setZoomGesturesEnabled(false);
            }
        }
        // Toggles the flag after the views and the map gestures have been switched for the new
        // state.
        screenLocked ^= true;
    }

    public void onBtnScreenOff(View view) {
        if (System.currentTimeMillis() - lastClickTime < 150L) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        if (screenOffActive) {
            screenOffIcon.setImageDrawable(getDrawable(R.drawable.act_record_btn_screen_off));
            AppUtils.restoreScreen(context);
            screenOffActive = false;
            analytics.sendScreenOff("Restore");
            return;
        }
        // turnScreenOff() reports success; the icon and flag change only when it succeeded,
        // otherwise nothing changes.
        if (AppUtils.turnScreenOff(context)) {
            screenOffIcon.setImageDrawable(getDrawable(R.drawable.act_record_btn_screen_off_off));
            analytics.sendScreenOff("Off");
            screenOffActive = true;
        }
    }

    public void onBtnSpeed(View view) {
        if (System.currentTimeMillis() - lastClickTime < 150L) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        // Only the values "2" and "1" toggle; any other stored value leaves the units as they are.
        if (preferences.getString("prefUnits", "2").equals("2")) {
            setSpeedUnits("1");
        } else if (preferences.getString("prefUnits", "2").equals("1")) {
            setSpeedUnits("2");
        }
    }

    public void onBtnSport(View view) {
        if (System.currentTimeMillis() - lastClickTime < 150L) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        // The new state is the negated stored preference, not the field, so the toggle follows
        // what was last saved.
        sportMode = !preferences.getBoolean("prefSport", true);
        preferences.putBoolean("prefSport", sportMode);
        if (sportMode) {
            sportModeHelper.register();
            // Removing pending callbacks before posting keeps a single AccelerationRunnable chain
            // running.
            handler.removeCallbacks(accelerationRunnable);
            handler.post(accelerationRunnable);
        } else {
            sportModeHelper.unregister();
            handler.removeCallbacks(accelerationRunnable);
            int hideDelay;
            if (sportTrialLimitReached) {
                sportTrialLimitReached = false;
                hideDelay = 3000;
            } else {
                hideDelay = 0;
            }
            // After the trial limit the rows stay visible for 3 s so the last result can be read;
            // a manual switch hides them at once.
            new Handler().postDelayed(() -> {
                if (gForceRow.getVisibility() != View.GONE) {
                    gForceRow.setVisibility(View.GONE);
                }
                if (accel050Row.getVisibility() != View.GONE) {
                    accel050Row.setVisibility(View.GONE);
                }
                if (accel0100Row.getVisibility() != View.GONE) {
                    accel0100Row.setVisibility(View.GONE);
                }
                if (accel0200Row.getVisibility() != View.GONE) {
                    accel0200Row.setVisibility(View.GONE);
                }
                if (decelerationRow.getVisibility() != View.GONE) {
                    decelerationRow.setVisibility(View.GONE);
                }
            }, hideDelay);
            // Clearing calibration, buckets and timers makes the next enable start with a fresh
            // calibration and no stale results.
            blinkAnimation.cancel();
            sensorCalibrated = false;
            for (int i = 0; i < bucketCount; i++) {
                accelBuckets[i] = 0;
            }
            bucketIndex = 0;
            accel050Active = false;
            accel0100Active = false;
            accel0200Active = false;
            lastGForceMillis = Long.MAX_VALUE;
            accel050ShownMillis = Long.MAX_VALUE;
            accel0100ShownMillis = Long.MAX_VALUE;
            accel0200ShownMillis = Long.MAX_VALUE;
            lastMeasuredMillis = 0L;
        }
        updateSportUi();
    }

    public void onBtnStartRecordBackground(View view) {
        startBackgroundRecording(2);
    }

    /**
     * prepareStartRecord() runs its storage, battery and debounce checks before the timelapse
     * check, so a refused tap still counts for the debounce.
     */
    public void onBtnStartRecordGraphics(View view) {
        AppUtils.writeLogFile(TAG, "onBtnStartRecordGraphics()", 7);
        if (!prepareStartRecord(true)) {
            return;
        }
        if (!timelapseMode.equalsIgnoreCase("1")) {
            AppUtils.showToast(this, getString(R.string.cannotInTimeLapse), 0);
            return;
        }
        analytics.logEvent("RecordingButton", "Graphics", null);
        analytics.sendTypeOfVideoRecording("Foreground graphics");
        if (sportMode) {
            analytics.sendStartRecordWithSport(true);
        } else {
            analytics.sendStartRecordWithSport(false);
        }
        // The request goes out 250 ms later; askToRecordingGraphics() either asks for consent or,
        // with a stored grant, starts directly.
        new Handler().postDelayed(() -> askToRecordingGraphics(), 250L);
    }

    public void onBtnStartRecordNormal(View view) {
        AppUtils.writeLogFile(TAG, "onBtnStartRecordNormal()", 7);
        CameraPreview preview = cameraPreview;
        // getSurfaceChanged() tells whether the preview surface exists yet; without it the
        // recorder has no surface to use, so the tap only shows a toast.
        if (preview != null && preview.getSurfaceChanged()) {
            if (!prepareStartRecord(true)) {
                return;
            }
            analytics.logEvent("RecordingButton", "Normal", null);
            analytics.sendTypeOfVideoRecording("Foreground normal");
            if (sportMode) {
                analytics.sendStartRecordWithSport(true);
            } else {
                analytics.sendStartRecordWithSport(false);
            }
            new Handler().postDelayed(() -> startRecordingNormal(), 250L);
            return;
        }
        AppUtils.writeLogFile(TAG, "Preview has not been initialized yet. Please try again.", 7);
        AppUtils.showToast(this, getString(R.string.previewNotInitializedYet), 1);
    }

    public void onBtnTakePicture(View view) {
        AppUtils.writeLogFile(TAG, "onBtnTakePicture()", 7);
        analytics.logEvent("TakePicture", "Request", null);
        if (System.currentTimeMillis() - lastClickTime < 150L) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        try {
            initStorage();
            if (!StorageUtils.INSTANCE.isWritable(storageHelper.getPathRawDir())) {
                throw new StorageException(R.string.externalStorageNotAvailable);
            }
        } catch (StorageException e) {
            e.printStackTrace();
            showErrorDialog(e.resolveMessage(this));
            return;
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.reportError("1", e);
            return;
        }
        // Pictures need 150 MB free like recordings; otherwise the controls and angle gauge are
        // hidden for the capture and onPictureSaved() brings the controls back.
        if (StorageUtils.getFreeSpace(this, storageHelper.getPathRawDir()) < 157286400L) { // 150 MB
            AppUtils.showToast(context, getString(R.string.noFreeSpace), 1);
        } else {
            if (recordsControls != null) {
                recordsControls.setVisibility(View.GONE);
            }
            // Hiding the gauge before raising surfaceBusy lets the hide take effect and then
            // freezes it until onPictureSaved() clears the flag.
            setAngleVisibilityBusy(View.GONE, true);
            startTakePicture();
        }
    }

    /**
     * With more than one kept recording, toggles the timer between the per-file time (type "1")
     * and the running total (type "2").
     */
    public void onBtnTimeRecording(View view) {
        if (System.currentTimeMillis() - lastClickTime < 150L) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        if (timeRecordingsCount <= 1) {
            return;
        }
        if (preferences.getString("prefTimeRecordingType", "1").equals("1")) {
            setTimeRecordingType("2");
        } else if (preferences.getString("prefTimeRecordingType", "1").equals("2")) {
            setTimeRecordingType("1");
        }
    }

    /**
     * Allowed only while idle; an unknown stored mode is left as it is by the switch.
     */
    public void onBtnTimelapse(View view) {
        if (System.currentTimeMillis() - lastClickTime < 150L) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        if (getRecordingState() != 0) {
            return;
        }
        switch (timelapseMode) {
            case "1":
                timelapseMode = "2";
                break;
            case "2":
                timelapseMode = "5";
                break;
            case "5":
                timelapseMode = "1";
                break;
            default:
                break;
        }
        preferences.putString("prefTimelapse", timelapseMode);
        updateTimelapseUi();
    }

    /**
     * A tap while the screen-off dim is active only restores the screen; otherwise a toast points
     * to the long press.
     */
    public void onClickFrameLayout(View view) {
        if (System.currentTimeMillis() - lastClickTime < 150L) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        // If screen "off" is active, dismiss it on any touch of the screen
        if (screenOffActive) {
            AppUtils.restoreScreen(context);
            screenOffIcon.setImageDrawable(getDrawable(R.drawable.act_record_btn_screen_off));
            screenOffActive = false;
            return;
        }
        toast = AppUtils.showToast(this, getString(R.string.longTap), 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.writeLogFile(TAG, "onCreate()", 7);
        // context, activity and resources must be set before the runnables below, because
        // AccelerationRunnable reads its strings through context when it is built.
        context = this;
        activity = this;
        resources = getResources();
        recordingHelper = new NotificationHelper();
        preferences = ComponentLocator.get(this, AppComponent.class).preferenceStore();
        analytics = ComponentLocator.get(this, AppComponent.class).analyticsTracker();
        setContentView(R.layout.activity_record);
        adViewContainer = (FrameLayout) findViewById(R.id.adViewContainer);
        if (DeviceUtils.areAdsEnabled(this)) {
            // Without ads adManager stays null, and T(), onPause(), onResume() and onDestroy() all
            // skip it.
            adManager = new BannerAdManager(this, adViewContainer, "ca-app-pub-0000000000000000/0000000000", state -> null);
        }
        geolocationResolver = new ReverseGeocoder(this, this);
        accelerationRunnable = new AccelerationRunnable();
        monitorRunnable = new MonitorRunnable();
        // MonitorRunnable reads split time, auto-stop conditions and Bluetooth devices from
        // preferences when it is built here, so those settings hold for the whole activity
        // instance.
        countdownRunnable = new CountdownRunnable();
        sportModeHelper = new AccelerationSensor(this, 30);
        timelapseMode = preferences.getString("prefTimelapse", "1");
        homeWatcher = new HomeWatcher(this);
        analytics.logEvent("Screen", TAG, null);

        // Camera hardware ID and characteristics
        try {
            // Settings value "2" (reported as "Front" in analytics) looks up with 0, anything else
            // with 1, the lookup used as the back camera elsewhere.
            if (preferences.getString("prefCameraType", "1").equalsIgnoreCase("2")) {
                cameraId = CameraController.Companion.lookupCameraId(this, 0);
            } else {
                cameraId = CameraController.Companion.lookupCameraId(this, 1);
            }
        } catch (Exception e) {
            cameraId = null;
            e.printStackTrace();
            AppUtils.reportError("1", e);
            AppUtils.showToast(this, getString(R.string.noCameraId), 1);
        }
        // A failed lookup may leave null or the text "null"; both fall back to camera "0".
        if (cameraId == null || cameraId.equalsIgnoreCase("null")) {
            cameraId = String.valueOf(0);
        }
        try {
            // CameraCharacteristics.get() returns boxed values; a missing one fails while unboxing
            // and lands in the catch, which falls back to a sensor orientation of 90.
            CameraCharacteristics characteristics = ((CameraManager) getSystemService(Context.CAMERA_SERVICE))
                    .getCameraCharacteristics(cameraId);
            sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
            lensFacing = characteristics.get(CameraCharacteristics.LENS_FACING);
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(this, getString(R.string.noCameraId), 1);
            sensorOrientation = 90;
            AppUtils.reportError("2", e);
        }
        AppUtils.writeLogFile(TAG, "cameraId: " + cameraId, 7);
        display = getWindowManager().getDefaultDisplay();
        window = getWindow();
        rootDecorView = window.getDecorView();
        hideSystemUi();

        frameLayout = (FrameLayout) findViewById(R.id.frameLayout);
        if (frameLayout != null) {
            frameLayout.setOnLongClickListener(this);
            ViewTreeObserver viewTreeObserver = frameLayout.getViewTreeObserver();
            if (viewTreeObserver.isAlive()) {
                // One-shot listener: it removes itself on the first layout pass, after which
                // frameLayout has its real size.
                viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        frameLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        viewWidth = frameLayout.getWidth();
                        viewHeight = frameLayout.getHeight();
                    }
                });
            }
        }
        playDirIntent = PendingIntent.getActivity(this, 9, new Intent(this, ActivityPlayDir.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        uiLayout = (RelativeLayout) findViewById(R.id.ui);
        topBars = (LinearLayout) findViewById(R.id.topBars);
        barGeo = (LinearLayout) findViewById(R.id.barGeo);
        observeTopBarsHeight();
        screenLockWrap = (RelativeLayout) findViewById(R.id.screenLockWrap);
        screenLockIcon = (ImageView) findViewById(R.id.screenLockIcon);
        screenOffWrap = (RelativeLayout) findViewById(R.id.screenOffWrap);
        screenOffIcon = (ImageView) findViewById(R.id.screenOffIcon);
        recordsControls = (ConstraintLayout) findViewById(R.id.recordsControls);
        takePictureWrap = (RelativeLayout) findViewById(R.id.takePictureWrap);
        saveTempRecordWrap = (RelativeLayout) findViewById(R.id.saveTempRecordWrap);
        saveTempRecordIcon = (ImageView) findViewById(R.id.saveTempRecordIcon);
        normalGradient = (LinearLayout) findViewById(R.id.normalGradient);
        sportGradient = (LinearLayout) findViewById(R.id.sportGradient);
        clock = (TextClock) findViewById(R.id.textClock);
        timeRecordingType = (TextView) findViewById(R.id.timeRecordingType);
        recStringIcon = (TextView) findViewById(R.id.recStringIcon);
        speed = (TextView) findViewById(R.id.speed);
        gForce = (TextView) findViewById(R.id.gForce);
        gForceTime = (TextView) findViewById(R.id.gForceTime);
        timelapseIcon = (ImageView) findViewById(R.id.timelapse);
        sceneIcon = (ImageView) findViewById(R.id.scene);
        micIcon = (ImageView) findViewById(R.id.mic);
        locationIcon = (ImageView) findViewById(R.id.location);
        sportIcon = (ImageView) findViewById(R.id.sport);
        freeSpace = (TextView) findViewById(R.id.freeSpace);
        geolocationName = (TextView) findViewById(R.id.geolocationName);
        angleStatic = findViewById(R.id.angleStatic);
        angle = findViewById(R.id.angle);
        startRecordNormalIcon = (ImageView) findViewById(R.id.startRecordNormal);
        startRecordGraphicsIcon = (ImageView) findViewById(R.id.startRecordGraphics);
        startBackgroundRecordIcon = (ImageView) findViewById(R.id.startBackgroundRecord);
        mapView = (MapView) findViewById(R.id.googleMap);
        gForceRow = (TableRow) findViewById(R.id.gForceRow);
        accel050Row = (TableRow) findViewById(R.id.acceleration0_50Row);
        accel050Time = (TextView) findViewById(R.id.acceleration0_50Time);
        accel050Units = (TextView) findViewById(R.id.acceleration0_50Units);
        accel0100Row = (TableRow) findViewById(R.id.acceleration0_100Row);
        accel0100Time = (TextView) findViewById(R.id.acceleration0_100Time);
        accel0100Units = (TextView) findViewById(R.id.acceleration0_100Units);
        accel0200Row = (TableRow) findViewById(R.id.acceleration0_200Row);
        accel0200Time = (TextView) findViewById(R.id.acceleration0_200Time);
        accel0200Units = (TextView) findViewById(R.id.acceleration0_200Units);
        decelerationRow = (TableRow) findViewById(R.id.decelerationCalcRow);
        decelerationText = (TextView) findViewById(R.id.decelerationCalc);

        setupSpeedUnits();
        adjustClockFont();

        greenColor = ContextCompat.getColor(context, R.color.dashcamGreen);
        redColor = ContextCompat.getColor(context, R.color.dashcamRed);
        Color.colorToHSV(greenColor, greenHsv);
        Color.colorToHSV(redColor, redHsv);
        fontSizeSmall = (int) resources.getDimension(R.dimen.recordActivityFontSizeSmall);

        // Show top bar graphics depending on the settings
        Set<String> activeGraphicsMenu = new HashSet<String>(preferences.getStringSet("prefDisplayGraphics", new HashSet<String>()));
        if (activeGraphicsMenu.contains("2")) {
            barGeo.setVisibility(View.VISIBLE);
            geoVisible = true;
        }
        if (activeGraphicsMenu.contains("5")) {
            speed.setVisibility(View.VISIBLE);
            speedVisible = true;
        }
        if (activeGraphicsMenu.contains("6")) {
            freeSpace.setVisibility(View.VISIBLE);
            freeSpaceVisible = true;
        }
        // Speed and free space share a row; with both off, both views are removed from the layout.
        if (!speedVisible && !freeSpaceVisible) {
            speed.setVisibility(View.GONE);
            freeSpace.setVisibility(View.GONE);
        }
        if (activeGraphicsMenu.contains("8")) {
            angleVisible = true;
        }

        blinkAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.record_activity_top_bar_blink);
        blinkAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                sportIcon.clearAnimation();
                sportIcon.setLayerType(View.LAYER_TYPE_NONE, null);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationStart(Animation animation) {}
        });
        secondsUnit = getString(R.string.s);
        // Without a usable acceleration sensor, sport mode is forced off and saved, and its icon
        // is hidden.
        if (sportModeHelper.isAvailable()) {
            sportMode = preferences.getBoolean("prefSport", true);
        } else {
            sportIcon.setVisibility(View.GONE);
            preferences.putBoolean("prefSport", false);
            updateSportUi();
            sportMode = false;
        }
        updateSceneIcon();
        expertParams = MapUtils.load(this);
        try {
            CameraUtils.checkCameraAvailable(this);
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.reportError("3", e);
            AppUtils.showToast(this, e.getMessage(), 0);
            finish();
        }
        // Every reported orientation goes to handleOrientation(), which rotates the preview and
        // drives the angle gauge.
        orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                handleOrientation(orientation);
            }
        };
        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        } else {
            orientationListener.disable();
        }

        // Without Google Maps available the map option is removed
        if (!AppUtils.isGoogleMapsInstalled(this)) {
            activeGraphicsMenu.remove("1");
            // The cast holds because activeGraphicsMenu was built as a HashSet in this method.
            preferences.putStringSet("prefDisplayGraphics", (HashSet<String>) activeGraphicsMenu);
        }
        if (activeGraphicsMenu.contains("1")) {
            mapVisible = true;
        }
        try {
            // With the map hidden, mapView is set to null; every other use of the map checks for
            // null.
            if (mapVisible) {
                mapView.onCreate(savedInstanceState);
                mapView.getMapAsync(this);
                mapView.setAlpha(0.75F);
            } else {
                mapView.setVisibility(View.GONE);
                mapView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.reportError("4", e);
        }
        timeRecordingsCount = preferences.getInt("prefMaxNumberOfRecords", 1);
        // With one kept recording there is nothing to save early and no second timer, so the save
        // button is hidden and the timer is not clickable.
        if (timeRecordingsCount <= 1) {
            saveTempRecordWrap.setVisibility(View.GONE);
            timeRecordingType.setClickable(false);
            timeRecordingType.setBackgroundResource(0);
        }
        if (preferences.getString("prefUnits", "2").equals("1")) {
            setSpeedUnits("1");
        }
        lowBatteryThreshold = preferences.getInt("prefLowBattery", 4);
        recordSound = preferences.getBoolean("prefRecordSound", true);
        animateControls();
        // Runs after the views and homeWatcher exist, because it may show the activity over the
        // lock screen and start watching the home key.
        handleIntentExtras();
        // The promo code state is the "PromotionState" preference; promotion levels are unlocked
        // by DashCamTravel itself, so here it is only reported.
        String promoCode = preferences.getString("PromotionState", null);
        if (promoCode != null) {
            analytics.sendPromotionState(promoCode);
        }
        try {
            // A non-numeric setting keeps the field default; the expert file values below then win
            // over both.
            minAvgG = Integer.parseInt(preferences.getString("prefMinAvgG", "15"));
        } catch (Exception ignored) {}
        try {
            minCountOfMinAvgG = Integer.parseInt(preferences.getString("prefMinCountOfMinAvgG", "8"));
        } catch (Exception ignored) {}
        // Expert file parameters override the preferences
        try {
            minAvgG = Integer.parseInt(MapUtils.getValue(expertParams, "minAvgG"));
            AppUtils.writeLogFile(TAG, "Param: minAvgG replaced (expert file) by value: " + minAvgG, 7);
            analytics.sendExpertMinAvgG(minAvgG);
        } catch (Exception ignored) {}
        try {
            minCountOfMinAvgG = Integer.parseInt(MapUtils.getValue(expertParams, "minCountOfMinAvgG"));
            AppUtils.writeLogFile(TAG, "Param: minCountOfMinAvgG replaced (expert file) by value: " + minCountOfMinAvgG, 7);
            analytics.sendExpertMinCountOfMinG(minCountOfMinAvgG);
        } catch (Exception ignored) {}
        if (activeGraphicsMenu.contains("9")) {
            // These reports only send which display options are on; they change no state of the
            // activity.
            analytics.sendDisplayGraphicsScreenLock(true);
        } else {
            analytics.sendDisplayGraphicsScreenLock(false);
        }
        if (activeGraphicsMenu.contains("3")) {
            analytics.sendDisplayGraphicsScreenOff(true);
        } else {
            analytics.sendDisplayGraphicsScreenOff(false);
        }
        if (activeGraphicsMenu.contains("4")) {
            analytics.sendDisplayGraphicsTakePicture(true);
        } else {
            analytics.sendDisplayGraphicsTakePicture(false);
        }
        if (activeGraphicsMenu.contains("7")) {
            analytics.sendDisplayGraphicsSave(true);
        } else {
            analytics.sendDisplayGraphicsSave(false);
        }
        analytics.sendDisplayGraphicsSpeed(speedVisible);
        analytics.sendDisplayGraphicsFreeSpace(freeSpaceVisible);
        analytics.sendDisplayGraphicsGoogleMaps(mapVisible);
        analytics.sendDisplayGraphicsGeolocationName(geoVisible);
        analytics.sendCamDefaultOrientation(sensorOrientation);
        analytics.sendDisplayGraphicsAngle(angleVisible);
        analytics.sendRecordActivityRestarted("Started");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppUtils.writeLogFile(TAG, "onDestroy()", 7);
        // Each holder may be null: the map when hidden, the banner without ads, and the location
        // helper after onPause().
        OrientationEventListener listener = orientationListener;
        if (listener != null) {
            listener.disable();
        }
        MapView map = this.mapView;
        if (map != null) {
            map.onDestroy();
        }
        BannerAdManager banner = adManager;
        if (banner != null) {
            banner.destroy();
        }
        LocationDetector detector = this.locationHelper;
        if (detector != null) {
            detector.destroy();
        }
        homeWatcher.stopWatch();
    }

    @Override
    public void onError(MediaRecorder mediaRecorder, int what, int extra) {
        AppUtils.writeLogFile(TAG, "onError() what: " + what + " extra: " + extra, 7);
        // Within the first 6 seconds the recording is only stopped and saved, so a recorder that
        // fails right after start does not trigger repeated recreations.
        if (elapsedSeconds < 6) {
            mediaRecorderHelper.stopRecordingAsync(() -> afterStopRecording(1, false, false));
            return;
        }
        // Restart the recording after a crash of the media recorder
        mediaRecorderHelper.stopRecordingAsync(() -> {
            // The camera is released before recreate(); restartActivity() sets
            // surfaceChangedRestart, so the new instance starts recording again once its preview
            // surface is ready.
            afterStopRecording(1, false, false);
            releaseCamera();
            restartActivity();
        });
    }

    @Override
    public void onInfo(MediaRecorder mediaRecorder, int what, int extra) {
        // Code 895 returns without logging; every other code is logged, and only max-file-size
        // changes state.
        if (what == 895) {
            return;
        }
        AppUtils.writeLogFile(TAG, "onInfo() what: " + what + " extra: " + extra, 7);
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
            maxFileSizeReached = true;
        }
    }

    @Override
    public boolean onLongClick(View view) {
        AppUtils.writeLogFile(TAG, "onLongClick()", 7);
        if (System.currentTimeMillis() - lastClickTime < 150L) {
            return true;
        }
        lastClickTime = System.currentTimeMillis();
        if (view == frameLayout) {
            HapticFeedback.perform(this, view, HapticFeedback.Type.CLICK_LONG);
            // The && binds first: with a manual launch, or with level C2 or higher, the long press
            // stops a running recording or exits; otherwise it exits at once, and onPause() then
            // stops the recording.
            if (autostartAction == 0 && shortcutAction == 0 || DashCamTravel.hasC2OrHigher()) {
                // A running recording is stopped first, otherwise the activity exits
                if (getRecordingState() == 1) {
                    // A long press shows the user knows the gesture, so the matching tip is
                    // switched off for good.
                    preferences.putBoolean("prefTipStopRecording", false);
                    mediaRecorderHelper.stopRecordingAsync(() -> afterStopRecording(1, false, false));
                } else if (getRecordingState() == 2) {
                    preferences.putBoolean("prefTipStopRecording", false);
                    stopScreenRecording();
                } else {
                    Toast currentToast = toast;
                    if (currentToast != null) {
                        currentToast.cancel();
                    }
                    preferences.putBoolean("prefTipExitRecordActivity", false);
                    AppUtils.showToast(this, getString(R.string.exiting), 0);
                    // finish() is posted 50 ms later, after the exit toast has been queued.
                    new Handler().postDelayed(() -> finish(), 50L);
                }
            } else {
                AppUtils.showToast(this, getString(R.string.exiting), 0);
                new Handler().postDelayed(() -> finish(), 50L);
            }
        }
        return true;
    }

    @Override
    public void onMapLoaded() {
        mapLoaded = true;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        if (this.googleMap == null) {
            return;
        }
        mapSizeMode = preferences.getInt("prefGoogleMapSize", 0);
        // Applies the saved size without animation before the map is first shown.
        resizeMap(mapSizeMode, false);
        analytics.logEvent("MapSize", mapSizeMode, null);
        this.googleMap.setOnMapLoadedCallback(this);
        // Night map style in the night mode
        if (AppUtils.getNightMode(this) == Configuration.UI_MODE_NIGHT_YES) {
            MapStyleOptions mapStyleOptions = MapStyleOptions.loadRawResourceStyle(getApplicationContext(),
                    R.raw.google_maps_night_style);
            this.googleMap.setMapStyle(mapStyleOptions);
        }
        UiSettings uiSettings = this.googleMap.getUiSettings();
        this.googleMap.setTrafficEnabled(false);
        uiSettings.setCompassEnabled(true);
        uiSettings.setMapToolbarEnabled(false);
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setZoomGesturesEnabled(true);
        uiSettings.setRotateGesturesEnabled(true);
        this.googleMap.setBuildingsEnabled(true);
        // Showing the own location needs the fine location permission, so it is enabled only when
        // that was granted.
        if (PermissionUtils.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            this.googleMap.setMyLocationEnabled(true);
        }
        this.googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        this.googleMap.setOnMyLocationButtonClickListener(() -> {
            cameraFollow = true;
            return false;
        });
        // Moving the map by a gesture stops following the position for a while
        this.googleMap.setOnCameraMoveStartedListener(reason -> {
            if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
                cameraFollow = false;
                lastCameraMoveMillis = System.currentTimeMillis();
            }
        });
        // Clicking the map switches its size
        this.googleMap.setOnMapClickListener(point -> {
            // Taps on a locked screen leave the map size alone; otherwise the mode toggles between
            // 0 and 1 and is saved.
            if (screenLocked) {
                return;
            }
            mapSizeMode = (mapSizeMode + 1) % 2;
            resizeMap(mapSizeMode, true);
            preferences.putInt("prefGoogleMapSize", mapSizeMode);
        });
        // Start position of the camera is the last known location
        LocationDetector detector = this.locationHelper;
        // The camera opens on the last known location at zoom 9; after that, new fixes in
        // onLocationChanged() move it.
        if (detector != null) {
            Location location = detector.getLastLocation();
            if (location != null) {
                GoogleMap map = this.googleMap;
                if (map != null) {
                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(
                            new LatLng(location.getLatitude(), location.getLongitude()), 9.0F), 1000, null);
                }
            }
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        if (isInMultiWindowMode) {
            AppUtils.writeLogFile(TAG, "onMultiWindowModeChanged() enabled", 7);
        } else {
            AppUtils.writeLogFile(TAG, "onMultiWindowModeChanged() disabled", 7);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        AppUtils.writeLogFile(TAG, "onPause()", 7);
        isResumed = false;
        // A recording cut by the pause is remembered, so an off-hook call can continue it in
        // ServiceRecord.
        if (getRecordingState() != 0) {
            // Set for either recording type, before the recordings below are stopped.
            recordingInBackground = true;
        }
        if (getRecordingState() == 1) {
            // The camera is released inside the stop callback, after the recorder has let go of
            // it; for screen recording and idle the release follows at once.
            mediaRecorderHelper.stopRecordingAsync(() -> {
                afterStopRecording(1, false, false);
                releaseCamera();
            });
        } else if (getRecordingState() == 2) {
            stopScreenRecording();
            releaseCamera();
        } else {
            releaseCamera();
        }
        // Make the recordings visible in the gallery
        try {
            // Rescanning the dashcam directory makes files finished during this session visible to
            // other apps.
            if (storageHelper != null) {
                MediaFileUtils.INSTANCE.rescanLegacy(getApplicationContext(), storageHelper.getDashcamDirectory());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        LocationDetector detector = this.locationHelper;
        if (detector != null) {
            detector.stop();
            // Nulling the detector makes onResume() create a new one through
            // initLocationDetector().
            this.locationHelper = null;
        }
        handler.removeCallbacks(monitorRunnable);
        handler.removeCallbacks(accelerationRunnable);
        handler.removeCallbacks(countdownRunnable);
        MapView map = this.mapView;
        if (map != null) {
            map.onPause();
        }
        // The consent dialog pauses the activity while a graphics start is under way, so the
        // sensor is only paused there rather than unregistered.
        if (screenCaptureRequested) {
            sportModeHelper.pause(true);
        } else {
            sportModeHelper.unregister();
        }
        // Closing the proxies here makes MonitorRunnable request them again after the next resume.
        BluetoothAdapter adapter = bluetoothAdapter;
        if (adapter != null) {
            BluetoothA2dp a2dp = bluetoothA2dp;
            if (a2dp != null) {
                adapter.closeProfileProxy(BluetoothProfile.A2DP, a2dp);
                bluetoothA2dp = null;
            }
        }
        BluetoothAdapter adapter1 = bluetoothAdapter;
        if (adapter1 != null) {
            BluetoothHeadset headset = bluetoothHeadset;
            if (headset != null) {
                adapter1.closeProfileProxy(BluetoothProfile.HEADSET, headset);
                bluetoothHeadset = null;
            }
        }
        recordsControls.setVisibility(View.VISIBLE);
        BannerAdManager banner = adManager;
        if (banner != null) {
            banner.pause();
        }
        dismissDialogs();
        Snackbar currentSnackbar = this.snackbar;
        if (currentSnackbar != null) {
            currentSnackbar.dismiss();
        }
        // Matches the registration in onResume(), so the service broadcast reaches only a resumed
        // screen.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(levelsReceiver);
        AppUtils.releaseScreenOn(this);
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
        AppUtils.writeLogFile(TAG, "onResume()", 7);
        // Forgetting the previous fix keeps the first fix after resume from adding the distance
        // covered while paused.
        prevLatitude = -1.0;
        prevLongitude = -1.0;
        hideSystemUi();
        // Overflow listeners are attached again on each resume; they ignore layouts until
        // isResumed turns true at the end of this method.
        observeTextOverflow();
        // A running ServiceRecord owns the recording and the camera, so this activity closes.
        if (AppUtils.isServiceRunning(ServiceRecord.class, this)) {
            finish();
            return;
        }
        try {
            // Without writable storage the screen cannot record at all, so it closes with the
            // reason shown.
            initStorage();
        } catch (StorageException e) {
            e.printStackTrace();
            AppUtils.showToast(this, e.resolveMessage(this), 1);
            finish();
            return;
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.reportError("1", e);
            finish();
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.example.broadcastAction.levelsinitialized");
        filter.addAction("cz.lannelor.dashcamtravel.broadcastAction.autostopDetectNavi");
        filter.addAction("cz.lannelor.dashcamtravel.broadcastAction.serviceMediaProjectionRunning");
        LocalBroadcastManager.getInstance(this).registerReceiver(levelsReceiver, filter);
        T();
        if (freeSpaceVisible) {
            freeSpace.setText(AppUtils.formatFileSize(StorageUtils.getFreeSpace(this, storageHelper.getPathRawDir())));
        }
        // onPause() released the camera, so it is reopened here; on the first resume it opens for
        // the first time.
        if (camera == null) {
            prepareCameraAndPreview();
        }
        updateMicState();
        updateSportUi();
        updateTimelapseUi();
        updateSpeedText();
        initLocationDetector();
        BannerAdManager banner = adManager;
        if (banner != null) {
            banner.resume();
        }
        MapView map = this.mapView;
        if (map != null) {
            map.onResume();
        }
        // Sound stays on only if the recorder can capture audio; setRecordSound() changes the
        // field and icon, not the preference.
        if (recordSound && !CameraUtils.canRecordAudio(context)) {
            setRecordSound(false);
        }
        if (sportModeHelper.isAvailable() && sportMode) {
            sportModeHelper.register();
            // The sport loop starts 2 s after resume; AccelerationRunnable then calibrates the
            // sensor before measuring.
            handler.postDelayed(accelerationRunnable, 2000L);
        }
        // Fetched on each resume for MonitorRunnable, which builds the profile proxies from it.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (DashCamTravel.getDdWarning() || DashCamTravel.getDdLongWarning()) {
            AppUtils.showToast(this, resources.getString(R.string.appExpired), 1);
        }
        analytics.logEvent("Resume", TAG, null);
        // Set last, after the camera, location and receivers are ready.
        isResumed = true;
    }

    @Override
    public void onSnapshotReady(Bitmap bitmap) {
        AppUtils.writeLogFile(TAG, "onSnapshotReady()", 7);
        boolean isAdFree = DashCamTravel.isAdFree();
        takePicture(latitude, longitude, bitmap, isAdFree);
    }

    /**
     * Receiver lifetime is onStart() to onStop(), wider than the levelsReceiver's onResume() to
     * onPause().
     */
    @Override
    public void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        registerReceiver(phoneStateReceiver, filter);
    }

    @Override
    public void onStop() {
        super.onStop();
        AppUtils.writeLogFile(TAG, "onStop()", 7);
        try {
            unregisterReceiver(phoneStateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUserLeaveHint() {
        super.onUserLeaveHint();
        AppUtils.writeLogFile(TAG, "onUserLeaveHint()", 7);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The countdown waits for window focus, so its overlay dialog opens over a visible screen;
        // without overlay permission only the countdown runnable runs.
        if (autostartPending && !isFinishing() && hasFocus) {
            autostartPending = false;
            if (AppUtils.canDrawOverlay(context)) {
                showStartRecordingCountdownDialog();
            }
            hideSystemUi();
            handler.post(countdownRunnable);
        }
        if (shortcutPending && !isFinishing() && hasFocus) {
            shortcutPending = false;
            if (AppUtils.canDrawOverlay(context)) {
                showStartRecordingCountdownDialog();
            }
            hideSystemUi();
            handler.post(countdownRunnable);
        }
    }

    /**
     * Opens the chosen camera, applies its parameters and rotation, and puts a new CameraPreview
     * under the control layer; a failure to open closes the activity.
     */
    public final void prepareCameraAndPreview() {
        AppUtils.writeLogFile(TAG, "prepareCameraAndPreview()", 7);
        // Any previous camera is released first, so reopening on resume or restart never holds two
        // devices.
        releaseCamera();
        try {
            camera = CameraUtils.openCamera(this, Integer.parseInt(cameraId));
            if (camera == null) {
                throw new Exception(getString(R.string.noCameraAvailable));
            }
            cameraParameters = CameraUtils.setOptimalCameraParams(this, preferences, camera, analytics);
        } catch (OpenCameraException e) {
            e.printStackTrace();
            AppUtils.showToast(this, e.getMessage(), 1);
            finish();
            return;
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.reportError("1", e);
            AppUtils.showToast(this, e.getMessage(), 1);
            finish();
            return;
        }
        // The rotation follows lastRotation, the last display rotation handled by
        // handleOrientation().
        cameraDisplayOrientation = CameraUtils.getPreviewRotation(this, lensFacing, sensorOrientation, lastRotation, expertParams);
        camera.setDisplayOrientation(cameraDisplayOrientation);
        try {
            String backCameraId;
            try {
                backCameraId = CameraController.Companion.lookupCameraId(this, 1);
            } catch (Exception e1) {
                e1.printStackTrace();
                AppUtils.reportError("2", e1);
                backCameraId = null;
            }
            if (backCameraId == null || backCameraId.equalsIgnoreCase("null")) {
                backCameraId = "0";
            }
            // Supported sizes and focus modes are stored for the back camera only
            if (cameraId.equalsIgnoreCase(backCameraId)) {
                // Without a separate list of video sizes the preview sizes are saved as the
                // available resolutions.
                List<Camera.Size> videoSizes = cameraParameters.getSupportedVideoSizes();
                CameraUtils.saveResolutions(preferences,
                        videoSizes == null ? cameraParameters.getSupportedPreviewSizes() : videoSizes);
                CameraUtils.saveDefaultFocuses(preferences, cameraParameters.getSupportedFocusModes());
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.reportError("3", e);
        }
        Camera currentCamera = camera;
        if (currentCamera != null) {
            try {
                currentCamera.setParameters(cameraParameters);
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.reportError("3", e);
            }
        }
        try {
            int[] fpsRange = {0, 0};
            cameraParameters.getPreviewFpsRange(fpsRange);
            // The range is in frames per second times 1000, so {15000, 30000} gives 30.
            previewFps = fpsRange[1] / 1000;
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.reportError("4", e);
            previewFps = 25;
        }
        CameraPreview preview = cameraPreview;
        if (preview != null) {
            // The old preview view is removed before the new one is added, so only one surface
            // exists.
            frameLayout.removeView(preview);
        }
        cameraPreview = new CameraPreview(this, camera, cameraParameters);
        frameLayout.addView(cameraPreview);
        AppUtils.writeLogFile(TAG, "frameLayout.addView(mPreview)", 3);
        // The preview is added on top of the frame, so the control layer is brought back in front
        // of it.
        uiLayout.bringToFront();
    }

    /**
     * Starts a picture: with a loaded map the map snapshot comes first and onSnapshotReady()
     * continues; otherwise the map is hidden and the picture is taken without it.
     */
    public final void startTakePicture() {
        boolean isAdFree = DashCamTravel.isAdFree();
        AppUtils.playSound(getApplicationContext(), 3);
        startTakePictureMillis = System.currentTimeMillis();
        pictureTrace = FirebasePerformance.getInstance().newTrace("TakePictureTime");
        pictureTrace.start();
        if (mapVisible) {
            GoogleMap map = this.googleMap;
            if (map != null && mapLoaded) {
                map.snapshot(this);
                return;
            }
            MapView currentMapView = this.mapView;
            if (currentMapView != null) {
                // onPictureSaved() shows the map again when it had not loaded, matching this hide.
                currentMapView.setVisibility(View.GONE);
            }
        }
        takePicture(latitude, longitude, null, isAdFree);
    }

    /**
     * Stops the preview, detaches callbacks and the preview view, then releases the device; each
     * step has its own try, so a failure in one still lets the later steps run.
     */
    public final void releaseCamera() {
        AppUtils.writeLogFile(TAG, "releaseCamera()", 7);
        Camera currentCamera = camera;
        if (currentCamera == null) {
            return;
        }
        try {
            currentCamera.stopPreview();
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.reportError("1", e);
        }
        try {
            camera.setPreviewCallback(null);
            if (cameraPreview != null) {
                SurfaceHolder holder = cameraPreview.getHolder();
                if (holder != null) {
                    holder.removeCallback(cameraPreview);
                }
                if (frameLayout != null) {
                    frameLayout.removeView(cameraPreview);
                    // cameraPreview is cleared only together with removing it from frameLayout.
                    cameraPreview = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.reportError("2", e);
        }
        try {
            camera.release();
            camera = null;
            AppUtils.writeLogFile(TAG, "mCamera was released, mCamera = null", 7);
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.reportError("3", e);
        }
    }

    public final void restartActivity() {
        AnalyticsTracker tracker = this.analytics;
        if (tracker != null) {
            tracker.sendRecordActivityRestarted("Restarted");
        }
        // The static flag survives recreate(); the new instance's onSurfaceChanged() clicks the
        // normal record button once its preview is ready.
        surfaceChangedRestart = true;
        recreate();
    }

    /**
     * Shows the enabled on-screen controls one after another with an animation.
     */
    public final void animateControls() {
        // Each enabled control is queued with a 200 ms step; the loop sums the steps, so the first
        // view starts at 200 ms, the second at 400 ms and the top bars, always last, after all
        // others.
        Set<String> activeGraphicsMenu = preferences.getStringSet("prefDisplayGraphics", new HashSet<String>());
        ArrayList<Animation> showMenu = new ArrayList<>();
        ArrayList<View> showMenuViews = new ArrayList<>();
        ArrayList<Integer> showMenuDelays = new ArrayList<>();
        Integer delay = 200;
        if (!activeGraphicsMenu.contains("9")) {
            screenLockWrap.setVisibility(View.GONE);
        } else {
            showMenu.add(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.record_activity_show_menu));
            showMenuViews.add(screenLockWrap);
            showMenuDelays.add(delay);
        }
        if (!activeGraphicsMenu.contains("3")) {
            screenOffWrap.setVisibility(View.GONE);
        } else {
            showMenu.add(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.record_activity_show_menu));
            showMenuViews.add(screenOffWrap);
            showMenuDelays.add(delay);
        }
        if (!activeGraphicsMenu.contains("4")) {
            takePictureWrap.setVisibility(View.GONE);
        } else {
            showMenu.add(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.record_activity_show_menu));
            showMenuViews.add(takePictureWrap);
            showMenuDelays.add(delay);
        }
        int prefMaxNumberOfRecords = preferences.getInt("prefMaxNumberOfRecords", 1);
        if (!activeGraphicsMenu.contains("7")) {
            saveTempRecordWrap.setVisibility(View.GONE);
        } else if (prefMaxNumberOfRecords > 1) {
            showMenu.add(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.record_activity_show_menu));
            showMenuViews.add(saveTempRecordWrap);
            showMenuDelays.add(delay);
        }
        // The layout tags its frame "portrait" or otherwise; in portrait the background button
        // comes first, else last, in the animation order.
        if (((String) frameLayout.getTag()).equalsIgnoreCase("portrait")) {
            showMenu.add(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.record_activity_show_menu));
            showMenuViews.add(startBackgroundRecordIcon);
            showMenuDelays.add(delay);
            showMenu.add(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.record_activity_show_menu));
            showMenuViews.add(startRecordNormalIcon);
            showMenuDelays.add(delay);
            showMenu.add(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.record_activity_show_menu));
            showMenuViews.add(startRecordGraphicsIcon);
            showMenuDelays.add(delay);
        } else {
            showMenu.add(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.record_activity_show_menu));
            showMenuViews.add(startRecordNormalIcon);
            showMenuDelays.add(delay);
            showMenu.add(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.record_activity_show_menu));
            showMenuViews.add(startRecordGraphicsIcon);
            showMenuDelays.add(delay);
            showMenu.add(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.record_activity_show_menu));
            showMenuViews.add(startBackgroundRecordIcon);
            showMenuDelays.add(delay);
        }
        if (mapVisible) {
            showMenu.add(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.record_activity_show_menu));
            showMenuViews.add(mapView);
            showMenuDelays.add(delay);
        }
        showMenu.add(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.record_activity_top_bar_from_top));
        showMenuViews.add(topBars);
        showMenuDelays.add(delay);
        int size = showMenu.size();
        int offset = 0;
        for (int i = 0; i < size; i++) {
            offset += showMenuDelays.get(i);
            try {
                Animation animation = showMenu.get(i);
                View view = showMenuViews.get(i);
                if (view != null) {
                    view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    animation.setStartOffset(offset);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation endedAnimation) {
                            view.setLayerType(View.LAYER_TYPE_NONE, null);
                            view.setVisibility(View.VISIBLE);
                            // The exit tip waits for the top bars, the last animated view, so it
                            // appears after all controls.
                            if (view.getId() == topBars.getId()) {
                                showExitTip();
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {}

                        @Override
                        public void onAnimationStart(Animation animation) {}
                    });
                    view.startAnimation(animation);
                }
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.reportError("1", e);
            }
        }
    }

    public final void updateMicState() {
        // Without the microphone permission the preference is forced off before it is read back.
        if (!PermissionUtils.hasPermission(this, Manifest.permission.RECORD_AUDIO)) {
            preferences.putBoolean("prefRecordSound", false);
        }
        setRecordSound(preferences.getBoolean("prefRecordSound", true));
    }

    /**
     * Switches the sport icon and the background gradient of the top bar between sport and normal
     * styles.
     */
    public final void updateSportUi() {
        ImageView icon = sportIcon;
        if (icon == null) {
            return;
        }
        if (sportMode) {
            icon.setImageDrawable(getDrawable(R.drawable.act_record_sport_on));
            normalGradient.setVisibility(View.GONE);
            sportGradient.setVisibility(View.VISIBLE);
        } else {
            icon.setImageDrawable(getDrawable(R.drawable.act_record_sport_off));
            normalGradient.setVisibility(View.VISIBLE);
            sportGradient.setVisibility(View.GONE);
        }
    }

    /**
     * Updates the timelapse icon; timelapse disables sound and graphics recording.
     */
    public final void updateTimelapseUi() {
        if (timelapseIcon == null) {
            return;
        }
        switch (timelapseMode) {
            case "2":
                timelapseIcon.setImageDrawable(getDrawable(R.drawable.act_record_timelapse_2x));
                break;
            case "5":
                timelapseIcon.setImageDrawable(getDrawable(R.drawable.act_record_timelapse_5x));
                break;
            default:
                timelapseIcon.setImageDrawable(getDrawable(R.drawable.act_record_timelapse_1x));
                break;
        }
        // Mode "1" restores the real mic state; modes "2" and "5" show the mic and graphics
        // buttons disabled, and onBtnMic() and onBtnStartRecordGraphics() refuse them.
        switch (timelapseMode) {
            case "1":
                updateMicState();
                startRecordGraphicsIcon.setImageDrawable(getDrawable(R.drawable.act_record_btn_start_rec_graphics));
                break;
            case "2":
            case "5":
                micIcon.setImageDrawable(getDrawable(R.drawable.act_record_mic_off));
                startRecordGraphicsIcon.setImageDrawable(getDrawable(R.drawable.act_record_btn_start_rec_graphics_disabled));
                break;
            default:
                break;
        }
    }

    /**
     * Shows or hides the ads depending on the license.
     */
    public final void T() {
        // Called from onResume() and the levels broadcast; ad-free stops and destroys the banner,
        // otherwise it starts it and shows the container.
        AppUtils.writeLogFile(TAG, "setLevelsUI()", 1);
        if (DashCamTravel.isAdFree()) {
            BannerAdManager banner = adManager;
            if (banner != null) {
                banner.pause();
                adManager.destroy();
            }
            FrameLayout container = adViewContainer;
            if (container != null) {
                container.setVisibility(View.GONE);
            }
        } else {
            BannerAdManager banner = adManager;
            if (banner != null) {
                banner.start();
                adManager.resume();
            }
            FrameLayout container = adViewContainer;
            if (container != null) {
                container.setVisibility(View.VISIBLE);
            }
        }
    }

    public final void updateSceneIcon() {
        if (sceneIcon == null) {
            return;
        }
        String scene = preferences.getString("prefScene", "auto");
        // "sports" and "action" share one icon; unknown values show the auto icon.
        switch (scene) {
            case "landscape":
                sceneIcon.setImageDrawable(getDrawable(R.drawable.act_record_ic_camera_scene_landscape));
                break;
            case "sports":
            case "action":
                sceneIcon.setImageDrawable(getDrawable(R.drawable.act_record_ic_camera_scene_sport));
                break;
            case "night":
                sceneIcon.setImageDrawable(getDrawable(R.drawable.act_record_ic_camera_scene_night));
                break;
            case "snow":
                sceneIcon.setImageDrawable(getDrawable(R.drawable.act_record_ic_camera_scene_snow));
                break;
            default:
                sceneIcon.setImageDrawable(getDrawable(R.drawable.act_record_ic_camera_scene_auto));
                break;
        }
    }

    public final void showStartRecordingCountdownDialog() {
        AppUtils.writeLogFile(TAG, "showStartRecordingCountdownDialog()", 7);
        try {
            // Built with the application context and shown as an overlay window, which needs the
            // draw-over-apps permission the caller checks.
            AlertDialog.Builder builder = new AlertDialog.Builder(getApplicationContext(),
                    R.style.Theme_AppCompat_DayNight_Dialog_Alert);
            builder.setView(R.layout.start_recording_countdown);
            builder.setCancelable(false);
            // Cancelling stops the countdown and closes the screen, so an auto-start the user
            // rejected records nothing.
            builder.setOnCancelListener(dialogInterface -> {
                handler.removeCallbacks(countdownRunnable);
                finish();
            });
            builder.setOnDismissListener(dialogInterface -> {});
            // The dialog is not cancelable by default, so Back is caught here and cancels it
            // explicitly, which runs the cancel listener.
            builder.setOnKeyListener((dialogInterface, keyCode, event) -> {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    AppUtils.writeLogFile(TAG, "StartRecordingCountdownDialog canceled by user.", 7);
                    Dialog countdownDialog = dialogs.get(DialogId.AUTOSTART_COUNTDOWN.getCode());
                    if (countdownDialog != null) {
                        countdownDialog.cancel();
                    }
                    return true;
                }
                return false;
            });
            AlertDialog dialog = builder.create();
            Window dialogWindow = dialog.getWindow();
            if (dialogWindow == null) {
                return;
            }
            // Overlay windows use TYPE_APPLICATION_OVERLAY from Android O and TYPE_SYSTEM_ALERT
            // before it.
            dialogWindow.setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            dialog.show();
            countdownTextHolder = (TextView) dialog.findViewById(R.id.countdown);
            Button cancel = (Button) dialog.findViewById(R.id.cancel);
            if (cancel != null) {
                cancel.setOnClickListener(view -> {
                    AppUtils.writeLogFile(TAG, "StartRecordingCountdownDialog canceled by user.", 7);
                    Dialog countdownDialog = dialogs.get(DialogId.AUTOSTART_COUNTDOWN.getCode());
                    if (countdownDialog != null) {
                        countdownDialog.cancel();
                    }
                });
            }
            // Stored under its DialogId code so the key handler, the cancel button,
            // CountdownRunnable and dismissDialogs() can reach it.
            dialogs.put(DialogId.AUTOSTART_COUNTDOWN.getCode(), dialog);
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.reportError("1", e);
            dismissDialogs();
        }
    }

    public final void initLocationDetector() {
        if (locationHelper == null) {
            locationHelper = new LocationDetector(this);
        }
    }

    public final void startRecordingGraphics() {
        AppUtils.writeLogFile(TAG, "startRecordingGraphics()", 7);
        analytics.logEvent("Recording", "Graphics requested", null);
        // Both early returns make repeated calls harmless: without a manager nothing was asked
        // yet, and with a projection a recording already exists.
        if (mediaProjectionManager == null) {
            return;
        }
        if (mediaProjection != null) {
            return;
        }
        // Since Android 10 the projection needs a running foreground service
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                && !AppUtils.isServiceRunning(ServiceMediaProjection.class, this)) {
            // After starting the service this call ends; the existing levelsReceiver documentation
            // describes how it comes back here.
            Intent serviceIntent = new Intent(getApplicationContext(), ServiceMediaProjection.class);
            ContextCompat.startForegroundService(getApplicationContext(), serviceIntent);
            return;
        }
        mediaProjection = mediaProjectionManager.getMediaProjection(projectionResultCode, projectionIntent);
        // Without a projection the service is stopped and the activity is recreated 100 ms later
        // to return to a clean state.
        if (mediaProjection == null) {
            AppUtils.writeLogFile(TAG, "Start media projection canceled by user.", 7);
            stopService(new Intent(getApplicationContext(), ServiceMediaProjection.class));
            new Handler().postDelayed(() -> recreate(), 100L);
            return;
        }
        hideSystemUi();
        String prefVideoResolution = preferences.getString("prefVideoScreenResolution", "-1");
        try {
            // An expert value replaces the preference; a missing key throws and the preference
            // stays.
            String expertVideoResolution = MapUtils.getValue(expertParams, "videoScreenResolution");
            AppUtils.writeLogFile(TAG, "Param: videoScreenResolution old value: " + prefVideoResolution
                    + " replaced (expert file) by value: " + expertVideoResolution, 7);
            prefVideoResolution = expertVideoResolution;
        } catch (Exception ignored) {}
        int rWidth;
        int rHeight;
        try {
            // The text must be "WIDTHxHEIGHT"; the default "-1" splits into one part, reading the
            // second part throws, and the real screen size is used instead.
            rWidth = Integer.parseInt(prefVideoResolution.split("x")[0]);
            rHeight = Integer.parseInt(prefVideoResolution.split("x")[1]);
        } catch (Exception e) {
            e.printStackTrace();
            double[] displaySize = AppUtils.getScreenSize(this);
            rWidth = (int) displaySize[0];
            rHeight = (int) displaySize[1];
        }
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        // The recording keeps the orientation of the display
        int height;
        // The output takes the orientation of the display: on a portrait display both "1920x1080"
        // and "1080x1920" give 1080x1920, on a landscape display both give 1920x1080.
        if ((float) metrics.widthPixels / metrics.heightPixels < 1.0F ? (float) rWidth / rHeight > 1.0F
                : (float) rWidth / rHeight < 1.0F) {
            height = rWidth;
        } else {
            height = rHeight;
            rHeight = rWidth;
        }
        int width = rHeight;
        capturedResolution = width + "x" + height;
        int screenDensity = metrics.densityDpi;
        AppUtils.writeLogFile(TAG, "Device real display width[px]: " + width + " height[px]: " + height, 1);
        try {
            initStorage();
            currentTempFile = storageHelper.createFile("temporaryRecords", 0);
            screenRecorder = new ScreenRecorder(this, width, height, screenDensity, previewFps, expertParams,
                    mediaProjection, StorageUtils.INSTANCE.openReadWriteDescriptor(this, currentTempFile), recordSound);
            int prefSplitVideo = preferences.getInt("prefSplitVideo", 0);
            // Split minutes become milliseconds, so 10 gives 600000; trial builds then cap it at
            // 60000.
            screenRecorder.setMaxDuration(prefSplitVideo * 60 * 1000);
            // Trial recording is limited to 60 seconds
            if (!DashCamTravel.hasC2OverlayOrHigher()) {
                screenRecorder.setMaxDuration(60000);
            }
            // The recording state is reset before the delayed start; postDelayed() returns true
            // when queued, and the lambda clears the flag again right before starting.
            if (!requestScreenRecordingQueued) {
                resetRecordingState();
                requestScreenRecordingQueued = new Handler().postDelayed(() -> {
                    requestScreenRecordingQueued = false;
                    ScreenRecorder recorder = this.screenRecorder;
                    if (recorder != null) {
                        recorder.start();
                    }
                }, 1000L);
            } else {
                AppUtils.writeLogFile(TAG, "requestForScreenRecordingInQueFlag == true", 1);
            }
        } catch (StorageException e) {
            e.printStackTrace();
            showErrorDialog(e.resolveMessage(this));
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(this, e.getMessage(), 1);
            AppUtils.reportError("1", e);
            finish();
        }
    }

    public final void startRecordingNormal() {
        AppUtils.writeLogFile(TAG, "startRecordingNormal()", 7);
        // Starts only from idle, so a repeated click or a restart click while recording does
        // nothing.
        if (getRecordingState() == 0) {
            analytics.logEvent("Recording", "Normal requested", null);
            try {
                AppUtils.keepScreenOn(this);
                // Without a preview or camera the recorder has nothing to use, so the screen
                // closes.
                if (cameraPreview == null || camera == null) {
                    finish();
                    return;
                }
                AppUtils.writeLogFile(TAG, "before prepareVideoRecorder(). Surface Id: "
                        + ViewUtils.Companion.getSurfaceId(cameraPreview), 7);
                captureInfo = size -> capturedResolution = size.getWidth() + "x" + size.getHeight();
                currentTempFile = storageHelper.createFile("temporaryRecords", 0);
                // Prepares the camera recorder on the preview surface; the listeners are set right
                // after, so errors and size events reach onError() and onInfo().
                mediaRecorderHelper.prepareVideoRecorder(camera, cameraId, cameraParameters, currentTempFile, recordSound, lensFacing,
                        previewFps, cameraDisplayOrientation, cameraPreview.getHolder().getSurface(), captureInfo,
                        expertParams);
                if (mediaRecorderHelper.getMediaRecorder() != null) {
                    mediaRecorderHelper.getMediaRecorder().setOnInfoListener(this);
                    mediaRecorderHelper.getMediaRecorder().setOnErrorListener(this);
                }
                // The route and counters are reset between preparing the recorder and starting it,
                // so the new file begins with an empty track.
                resetRecordingState();
                AppUtils.writeLogFile(TAG, "mediaRecorder.prepare()", 7);
                mediaRecorderHelper.prepareRecorder();
                AppUtils.writeLogFile(TAG, "mediaRecorder.start()", 7);
                mediaRecorderHelper.startRecording();
                System.currentTimeMillis();
                showTip(2);
                recordingActive = true;
                recordsControls.setVisibility(View.GONE);
                recStringIcon.setVisibility(View.VISIBLE);
                // The first monitor tick runs 1 s after start; it stores startTimeMillis and
                // counts the first second.
                handler.postDelayed(monitorRunnable, 1000L);
                analytics.logEvent("Recording", "Normal started", null);
            } catch (StorageException e) {
                e.printStackTrace();
                recordingActive = false;
                AppUtils.releaseScreenOn(this);
                mediaRecorderHelper.releaseRecorder();
                showErrorDialog(e.resolveMessage(this));
            } catch (IOException | RuntimeException e) {
                // Runtime and I/O failures release the recorder and recreate the activity;
                // surfaceChangedRestart then retries once the preview is back.
                mediaRecorderHelper.releaseRecorder();
                restartCount++;
                AppUtils.writeLogFile(TAG, "Restarted activity count: " + restartCount, 7);
                // After three failed attempts the error is reported instead of restarting
                if (restartCount >= 3) {
                    e.printStackTrace();
                    handleRecordingError(e, "1");
                    return;
                }
                restartActivity();
            } catch (Exception e) {
                e.printStackTrace();
                handleRecordingError(e, "2");
            }
        }
    }

    /**
     * Stops the screen recorder; the recorder reports the end through onScreenRecordingStopped(),
     * which saves the file.
     */
    public final void stopScreenRecording() {
        AppUtils.writeLogFile(TAG, "stopScreenRecording()", 7);
        ScreenRecorder recorder = this.screenRecorder;
        if (recorder != null) {
            recorder.stopRecording();
            this.screenRecorder = null;
        }
        // With saveTempRequested set a new graphics recording follows, so the projection service
        // keeps running for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !saveTempRequested) {
            stopService(new Intent(getApplicationContext(), ServiceMediaProjection.class));
        }
    }

    public final void updateSpeedText() {
        if (speedVisible) {
            speed.setText(getSpeedText());
        }
    }

    public final void hideSystemUi() {
        // Posted to the UI thread, so recorder callbacks on other threads may call it too; sticky
        // immersive mode hides the bars again after a swipe.
        runOnUiThread(() -> rootDecorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_FULLSCREEN));
    }

    public final void showExitTip() {
        showTip(1);
    }

    /**
     * Called right before each recording starts; startTimeMillis -1 lets MonitorRunnable set a new
     * anchor on its first tick, and lastTickMillis starts the track clock now.
     */
    public final void resetRecordingState() {
        startTimeMillis = -1L;
        positionTrack = new GeoJsonFeature();
        maxSpeed = 0;
        distanceMeters = 0.0F;
        maxFileSizeReached = false;
        overspeedCount = 0;
        overspeedDetected = false;
        zeroSpeedCount = 0;
        zeroSpeedDetected = false;
        autostopDetectNavi = false;
        recordedMillis = 0L;
        lastTickMillis = System.currentTimeMillis();
        fileSaveDelayed = false;
        saveTempRecordIcon.setImageDrawable(getDrawable(R.drawable.act_record_btn_save_delayed));
        recordingInBackground = false;
        bluetoothDisconnected = false;
        setAngleVisibility(View.GONE);
    }

    public final void setupSpeedUnits() {
        speedUnitPref = preferences.getString("prefUnits", "2");
        // The targets are in m/s: 30 mph × 0.44704 = 13.41 m/s; the labels change with them, and
        // results from the old units are cleared.
        switch (speedUnitPref) {
            case "2":
                speed050 = (float) AppUtils.roundDouble(13.88888931274414, 3); // 50 km/h
                accel050Units.setText(String.format(getString(R.string.speedKmh), "0-50"));
                speed0100 = (float) AppUtils.roundDouble(27.77777862548828, 3); // 100 km/h
                accel0100Units.setText(String.format(getString(R.string.speedKmh), "0-100"));
                speed0200 = (float) AppUtils.roundDouble(55.55555725097656, 3); // 200 km/h
                accel0200Units.setText(String.format(getString(R.string.speedKmh), "0-200"));
                break;
            case "1":
                speed050 = (float) AppUtils.roundDouble(13.410818099975586, 3); // 30 mph
                accel050Units.setText(String.format(getString(R.string.speedMph), "0-30"));
                speed0100 = (float) AppUtils.roundDouble(26.821636199951172, 3); // 60 mph
                accel0100Units.setText(String.format(getString(R.string.speedMph), "0-60"));
                speed0200 = (float) AppUtils.roundDouble(55.87841033935547, 3); // 125 mph
                accel0200Units.setText(String.format(getString(R.string.speedMph), "0-125"));
                break;
            default:
                break;
        }
        accel050Time.setText("");
        accel0100Time.setText("");
        accel0200Time.setText("");
        decelerationText.setText("");
        updateSpeedText();
    }

    /**
     * Creates storageHelper once; later calls return at once, so callers invoke it before every
     * storage use.
     */
    public final void initStorage() throws StorageException {
        if (storageHelper != null) {
            return;
        }
        storageHelper = new ExifWriter(this, preferences);
    }

    /**
     * Forces a redraw of the overlay texts so captureScreenBitmap() draws their current values.
     */
    public final void invalidateViews() {
        try {
            clock.invalidate();
            timeRecordingType.invalidate();
            recStringIcon.invalidate();
            if (speedVisible) {
                speed.invalidate();
            }
            if (freeSpaceVisible) {
                freeSpace.invalidate();
            }
            sceneIcon.invalidate();
            micIcon.invalidate();
            locationIcon.invalidate();
            geolocationName.invalidate();
            gForce.invalidate();
            gForceTime.invalidate();
            accel050Time.invalidate();
            accel050Units.invalidate();
            accel0100Time.invalidate();
            accel0100Units.invalidate();
            accel0200Time.invalidate();
            accel0200Units.invalidate();
            decelerationText.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.reportError("1", e);
        }
    }

    /**
     * @return 0 - not recording, 1 - normal recording, 2 - screen recording
     */
    public final int getRecordingState() {
        int state;
        // The camera recorder is checked first; the screen recorder counts only when it exists and
        // reports recording.
        if (mediaRecorderHelper.isRecording()) {
            state = 1;
        } else {
            ScreenRecorder recorder = this.screenRecorder;
            state = recorder != null && recorder.isRecording() ? 2 : 0;
        }
        return state;
    }

    public final Bitmap captureScreenBitmap() {
        invalidateViews();
        View rootView = rootDecorView.getRootView();
        // Draws the decor view into an ARGB bitmap, with a white base when it has no background;
        // the camera frame itself comes separately through setCamera1Data().
        Bitmap bitmap = Bitmap.createBitmap(rootView.getWidth(), rootView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable background = rootView.getBackground();
        if (background != null) {
            background.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE);
        }
        rootView.draw(canvas);
        return bitmap;
    }

    public final String getSpeedText() {
        // Unit setting "2" gives the km/h format and anything else the mph format, around the
        // current speedText.
        if (preferences.getString("prefUnits", "2").equals("2")) {
            return String.format(getString(R.string.speedKPH), speedText);
        }
        return String.format(getString(R.string.speedMPH), speedText);
    }

    public final void observeTopBarsHeight() {
        topBars.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Layouts before resume are ignored; after that the listener detaches when two
                // successive passes report the same height, such as 0, 120, 120.
                if (!isResumed) {
                    return;
                }
                topBarsHeight = topBars.getHeight();
                // The listener is removed once the height is stable
                if (topBarsHeight == previousTopBarsHeight) {
                    topBars.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                previousTopBarsHeight = topBarsHeight;
            }
        });
    }

    @Override
    public void onHomePressed() {
        AppUtils.writeLogFile(TAG, "onHomePressed()", 7);
        // Screens opened by auto-start or a shortcut close on the home key; a manual launch stays.
        if (autostartAction != 0 || shortcutAction != 0) {
            finish();
        }
    }

    /**
     * Checks storage and battery before the recording starts and reports the settings to analytics.
     */
    public final boolean prepareStartRecord(boolean reportAnalytics) {
        AppUtils.writeLogFile(TAG, "prepareStartRecord()", 7);
        // Shares lastClickTime with the buttons; a call within 150 ms of the last accepted tap
        // returns false, with only a log line.
        if (System.currentTimeMillis() - lastClickTime < 150L) {
            AppUtils.writeLogFile(TAG, "Miss-click prevention", 7);
            return false;
        }
        lastClickTime = System.currentTimeMillis();
        try {
            initStorage();
            if (!StorageUtils.INSTANCE.isWritable(storageHelper.getPathRawDir())) {
                throw new StorageException(R.string.externalStorageNotAvailable);
            }
        } catch (StorageException e) {
            e.printStackTrace();
            showErrorDialog(e.resolveMessage(this));
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.reportError("1", e);
            return false;
        }
        long spaceAvailable = StorageUtils.getFreeSpace(this, storageHelper.getPathRawDir());
        int batteryLevel = AppUtils.getBatteryLevel(this);
        if (spaceAvailable < 157286400L) { // 150 MB
            AppUtils.showToast(this, getString(R.string.noFreeSpace), 1);
            AppUtils.writeLogFile(TAG, "Storage is full.", 7);
            return false;
        }
        if (batteryLevel <= lowBatteryThreshold) {
            AppUtils.showToast(this, String.format(getString(R.string.batteryLow), lowBatteryThreshold), 0);
            AppUtils.writeLogFile(TAG, "Battery level.", 7);
            return false;
        }
        // Sound follows the stored preference again here, limited by whether audio can be
        // captured.
        recordSound = preferences.getBoolean("prefRecordSound", true);
        if (recordSound && !CameraUtils.canRecordAudio(context)) {
            setRecordSound(false);
        }
        // Background starts pass false, so only foreground starts report their settings.
        if (reportAnalytics) {
            try {
                analytics.logEvent("LowBattery", lowBatteryThreshold, null);
                analytics.logEvent("RecordSound", recordSound, null);
                analytics.sendSplitVideo(preferences.getInt("prefSplitVideo", 0));
                analytics.sendMaxOfVideos(this.timeRecordingsCount);
                analytics.sendCamResolution(preferences.getString("prefVideoResolution", String.valueOf(5)));
                if (cameraParameters != null) {
                    analytics.sendCamScene(cameraParameters.getSceneMode());
                }
                analytics.logEvent("Timelapse", preferences.getString("prefTimelapse", "1"), null);
                if (preferences.getString("prefCameraType", "1").equalsIgnoreCase("2")) {
                    analytics.sendCamType("Front");
                } else {
                    analytics.sendCamType("Back");
                }
                Set<String> autostartConditions = preferences.getStringSet("prefAutostartConditions",
                        new HashSet<String>());
                if (autostartConditions.isEmpty()) {
                    analytics.sendAutostartConditions("Disabled");
                } else {
                    // Auto-start and auto-stop condition codes map to names: 20 overspeed or zero
                    // speed, 30 power, 40 internet, 50 Bluetooth; independent codes 10 and 20 are
                    // reported by name as well.
                    if (autostartConditions.contains("20")) {
                        analytics.sendAutostartConditions("Overspeed");
                    }
                    if (autostartConditions.contains("30")) {
                        analytics.sendAutostartConditions("Power Connection");
                    }
                    if (autostartConditions.contains("40")) {
                        analytics.sendAutostartConditions("Internet Connection");
                    }
                    if (autostartConditions.contains("50")) {
                        analytics.sendAutostartConditions("Bluetooth");
                    }
                }
                Set<String> autostartIndependentConditions = preferences.getStringSet("prefAutostartIndependentConditions", new HashSet<String>());
                if (autostartIndependentConditions.isEmpty()) {
                    analytics.logEvent("AutostartIndependentCondition", "Disabled", null);
                } else {
                    if (autostartIndependentConditions.contains("10")) {
                        analytics.logEvent("AutostartIndependentCondition", "OpenApp", null);
                    }
                    if (autostartIndependentConditions.contains("20")) {
                        analytics.logEvent("AutostartIndependentCondition", "DetectNavi", null);
                    }
                }
                Set<String> autostopConditions = preferences.getStringSet("prefAutostopConditions",
                        new HashSet<String>());
                if (autostopConditions.isEmpty()) {
                    analytics.sendAutostopConditions("Disabled");
                } else {
                    if (autostopConditions.contains("20")) {
                        analytics.sendAutostopConditions("Zerospeed");
                    }
                    if (autostopConditions.contains("30")) {
                        analytics.sendAutostopConditions("Power disconnected");
                    }
                    if (autostopConditions.contains("40")) {
                        analytics.sendAutostopConditions("Internet disconnected");
                    }
                    if (autostopConditions.contains("50")) {
                        analytics.sendAutostopConditions("Bluetooth disconnected");
                    }
                }
                Set<String> autostopIndependentConditions = preferences.getStringSet("prefAutostopIndependentConditions", new HashSet<String>());
                if (autostopIndependentConditions.isEmpty()) {
                    analytics.logEvent("AutostopIndependentCondition", "Disabled", null);
                } else if (autostopIndependentConditions.contains("10")) {
                    analytics.logEvent("AutostopIndependentCondition", "DetectNavi", null);
                }
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.reportError("2", e);
            }
        }
        return true;
    }

    /**
     * recordRequest goes to ServiceRecord as an extra: 2 from the background button, 3 when a call
     * interrupted a recording.
     */
    public final void startBackgroundRecording(int recordRequest) {
        AppUtils.writeLogFile(TAG, "onBtnStartRecordBackground()", 7);
        if (!prepareStartRecord(false)) {
            return;
        }
        new Handler().postDelayed(() -> {
            // The recorder and camera are released first, so ServiceRecord can open the camera
            // itself.
            mediaRecorderHelper.releaseRecorder();
            releaseCamera();
            // When the service already runs the activity stays open; otherwise it moves to the
            // back and finishes.
            if (!AppUtils.isServiceRunning(ServiceRecord.class, context)) {
                Intent intent = new Intent(getApplicationContext(), ServiceRecord.class);
                intent.putExtra("record_service_intent_request", recordRequest);
                ContextCompat.startForegroundService(getApplicationContext(), intent);
                moveTaskToBack(true);
                finish();
            }
        }, 250L);
    }

    public final void handleOrientation(int orientation) {
        // Unknown orientations only hide the gauge and bypass the 200 ms throttle.
        if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
            updateAngle(orientation);
            return;
        }
        long now = System.currentTimeMillis();
        if (now - lastOrientationChangeTime < 200L) {
            return;
        }
        lastOrientationChangeTime = now;
        // While a recording runs the preview rotation is not changed, so the output stays
        // consistent; the gauge is not updated then either.
        if (getRecordingState() != 0) {
            return;
        }
        updateAngle(orientation);
        int rotation = display.getRotation();
        if (rotation == lastRotation) {
            return;
        }
        AppUtils.writeLogFile(TAG, "Orientation changed >>> " + rotation, 7);
        if (camera != null) {
            cameraDisplayOrientation = CameraUtils.getPreviewRotation(this, lensFacing, sensorOrientation, rotation, expertParams);
            try {
                // The preview is stopped around setDisplayOrientation() and started again;
                // lastRotation changes even when this fails.
                camera.stopPreview();
                camera.setDisplayOrientation(cameraDisplayOrientation);
                camera.startPreview();
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.reportError("4", e);
            }
        }
        lastRotation = rotation;
    }

    /**
     * Saves the choice and shows the matching counter at once, upright for the per-file time and
     * italic for the running total.
     */
    public final void setTimeRecordingType(String type) {
        switch (type) {
            case "1":
                preferences.putString("prefTimeRecordingType", "1");
                timeRecordingType.setText(AppUtils.formatHoursMinutesSeconds(elapsedSeconds * 1000));
                timeRecordingType.setTypeface(null, Typeface.NORMAL);
                break;
            case "2":
                preferences.putString("prefTimeRecordingType", "2");
                timeRecordingType.setText(AppUtils.formatHoursMinutesSeconds(altElapsedSeconds * 1000));
                timeRecordingType.setTypeface(null, Typeface.ITALIC);
                break;
            default:
                break;
        }
    }

    /**
     * Uses a smaller clock font when a 12-hour clock does not fit on a small portrait screen.
     */
    public final void adjustClockFont() {
        TextClock textClock = clock;
        if (textClock != null && timeRecordingType != null && recStringIcon != null) {
            try {
                // Applies only to a 12-hour clock on screens under 5.1 inches in portrait: hdpi
                // gets 16 sp, the densities from 280 to xxhdpi listed get 18 sp, others keep their
                // size.
                if (!textClock.is24HourModeEnabled() && AppUtils.getScreenInches(this) < 5.099999904632568
                        && resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    int densityDpi = resources.getDisplayMetrics().densityDpi;
                    float clockSize;
                    if (densityDpi != DisplayMetrics.DENSITY_HIGH) {
                        if (densityDpi != DisplayMetrics.DENSITY_280 && densityDpi != DisplayMetrics.DENSITY_XHIGH
                                && densityDpi != DisplayMetrics.DENSITY_360 && densityDpi != DisplayMetrics.DENSITY_400
                                && densityDpi != DisplayMetrics.DENSITY_420 && densityDpi != DisplayMetrics.DENSITY_XXHIGH) {
                            clockSize = -1.0F;
                        } else {
                            clockSize = 18.0F;
                        }
                    } else {
                        clockSize = 16.0F;
                    }
                    if (clockSize != -1.0F) {
                        clock.setTextSize(TypedValue.COMPLEX_UNIT_SP, clockSize);
                        timeRecordingType.setTextSize(TypedValue.COMPLEX_UNIT_SP, clockSize);
                        recStringIcon.setTextSize(TypedValue.COMPLEX_UNIT_SP, clockSize);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.reportError("1", e);
            }
        }
    }

    /**
     * Shrinks the top bar texts until they fit on one line.
     */
    public final void observeTextOverflow() {
        // Old listeners are removed first, so repeated resumes never stack several shrinking
        // listeners.
        if (clockOverflowListener != null) {
            clock.getViewTreeObserver().removeOnGlobalLayoutListener(clockOverflowListener);
        }
        if (speedOverflowListener != null) {
            speed.getViewTreeObserver().removeOnGlobalLayoutListener(speedOverflowListener);
        }
        clockOverflowListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!isResumed) {
                    return;
                }
                Layout clockLayout = clock.getLayout();
                Layout timeRecordingTypeLayout = timeRecordingType.getLayout();
                Layout recStringIconLayout = recStringIcon.getLayout();
                // Any of the three texts wrapping shrinks the clock and timer by 2 px and the REC
                // label by 2 px of its own size; the next layout pass checks again, so 40 px goes
                // to 38, then 36, until one line fits.
                if (clockLayout != null && clockLayout.getLineCount() > 1
                        || timeRecordingTypeLayout != null && timeRecordingTypeLayout.getLineCount() > 1
                        || recStringIconLayout != null && recStringIconLayout.getLineCount() > 1) {
                    overflowFlag = true;
                    float size = clock.getTextSize() - 2.0F;
                    clock.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                    timeRecordingType.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                    float recSize = recStringIcon.getTextSize() - 2.0F;
                    recStringIcon.setTextSize(TypedValue.COMPLEX_UNIT_PX, recSize);
                }
                // The listener detaches once the clock is below fontSizeSmall, even if the text
                // still wraps; while above it, it keeps checking every layout.
                if (clock.getTextSize() < fontSizeSmall) {
                    clock.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        };
        clock.getViewTreeObserver().addOnGlobalLayoutListener(clockOverflowListener);
        if (speedVisible) {
            speedOverflowListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (!isResumed) {
                        return;
                    }
                    Layout speedLayout = speed.getLayout();
                    Layout freeSpaceLayout = freeSpace.getLayout();
                    if (speedLayout != null && speedLayout.getLineCount() > 1
                            || freeSpaceLayout != null && freeSpaceLayout.getLineCount() > 1) {
                        overflowFlag = true;
                        float size = speed.getTextSize() - 2.0F;
                        speed.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                        freeSpace.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                    }
                    if (speed.getTextSize() < fontSizeSmall) {
                        speed.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            };
            speed.getViewTreeObserver().addOnGlobalLayoutListener(speedOverflowListener);
        }
        // overflowFlag reflects layouts seen before this call, so each event is sent at most once
        // per instance, for the state known at that time.
        if (overflowFlag) {
            if (!overflowReported) {
                overflowReported = true;
                analytics.logEvent("TextOverflow", "Overflow", null);
            }
        } else if (!notOverflowReported) {
            notOverflowReported = true;
            analytics.logEvent("TextOverflow", "Not overflow", null);
        }
    }

    public final void askToRecordingGraphics() {
        AppUtils.writeLogFile(TAG, "askToRecordingGraphics()", 7);
        // Only from idle; with a stored grant it starts at once, otherwise the system consent
        // dialog answers in onActivityResult() with request code 1.
        if (getRecordingState() == 0) {
            try {
                mediaProjectionManager = (MediaProjectionManager) getApplicationContext().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                if (mediaProjectionManager == null) {
                    throw new ActivityNotFoundException();
                }
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                AppUtils.showToast(this, "Your system not contain class for this type of recording. Maybe you use custom ROM.", 1);
                return;
            }
            if (projectionIntent == null) {
                screenCaptureRequested = true;
                startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(), 1);
            } else {
                startRecordingGraphics();
            }
        }
    }

    public final void dismissDialogs() {
        try {
            // Removal goes through the iterator, so the map can be emptied while walking it.
            Iterator<Integer> iterator = dialogs.keySet().iterator();
            while (iterator.hasNext()) {
                Integer key = iterator.next();
                Dialog dialog = dialogs.get(key);
                if (dialog != null) {
                    dialog.dismiss();
                }
                iterator.remove();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a tip how to exit the activity (1) or how to stop the recording (2).
     */
    public final void showTip(int tip) {
        String text;
        boolean show;
        // Tip 1 explains the exit and tip 2 stopping; onLongClick() switches each off in
        // preferences once the user has used the long press.
        if (tip == 1) {
            show = preferences.getBoolean("prefTipExitRecordActivity", true);
            text = getString(R.string.tipHowToExitRecordActivity);
        } else if (tip == 2) {
            show = preferences.getBoolean("prefTipStopRecording", true);
            text = getString(R.string.tipHowToStopRecording);
        } else {
            text = "";
            show = false;
        }
        if (show) {
            snackbar = Snackbar.make(frameLayout, text, Snackbar.LENGTH_LONG);
            AppUtils.styleSnackbar(this, snackbar, viewWidth, viewHeight);
            try {
                snackbar.show();
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.reportError("1", e);
            }
        }
    }

    /**
     * Shows the tilt of the device against the nearest right angle.
     */
    public final void updateAngle(int orientation) {
        if (angleVisible && angle != null && angleStatic != null) {
            if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
                setAngleVisibility(View.GONE);
            } else {
                // Readings within 5° of 0, 90, 180 or 270 become a tilt from that angle; 93 gives
                // 3, 182 gives 2, 358 gives -2, while 40 hides the gauge.
                if (orientation < 355 && orientation > 5) {
                    if (orientation >= 85 && orientation <= 95) {
                        orientation -= 90;
                    } else if (orientation >= 175 && orientation <= 185) {
                        orientation -= 180;
                    } else {
                        if (orientation < 265 || orientation > 275) {
                            setAngleVisibility(View.GONE);
                            return;
                        }
                        orientation -= 270;
                    }
                } else if (orientation >= 355) {
                    orientation -= 360;
                }
                setAngleVisibility(View.VISIBLE);
                // Tilts of -1 to 1 snap to 0 so the needle rests level; larger tilts rotate it
                // over 150 ms.
                int angleTarget = orientation >= -1 && orientation <= 1 ? 0 : orientation;
                angle.animate().rotation(angleTarget).setDuration(150L).start();
            }
        }
    }

    public final void handleRecordingError(Exception e, String reportId) {
        // Clears the recording state and the screen-on request before showing the error; camera
        // access errors are not reported, only shown.
        recordingActive = false;
        AppUtils.releaseScreenOn(this);
        mediaRecorderHelper.releaseRecorder();
        if (!(e instanceof CameraAccessException)) {
            AppUtils.writeLogFile(TAG, "Surface before crash: "
                    + ViewUtils.Companion.getHolderInfo(cameraPreview.getHolder()), 7);
            AppUtils.reportError(reportId, e);
        }
        showErrorDialog(getString(R.string.errRecordingToDialog));
    }

    public void onPictureSaved(String errorMessage) {
        AppUtils.writeLogFile(TAG, "savePictureFinished() in: " + (System.currentTimeMillis() - startTakePictureMillis)
                + " ms.", 7);
        // Runs on the UI thread through savePicture()'s callback; surfaceBusy is cleared so the
        // angle gauge responds again.
        pictureTrace.stop();
        // The controls come back only when no recording runs, since a recording keeps them hidden.
        if (getRecordingState() == 0) {
            if (recordsControls != null) {
                recordsControls.setVisibility(View.VISIBLE);
            }
        }
        surfaceBusy = false;
        if (!mapLoaded && mapVisible) {
            mapView.setVisibility(View.VISIBLE);
        }
        if (errorMessage == null) {
            analytics.logEvent("TakePicture", "Completed", null);
        } else {
            AppUtils.showToast(context, errorMessage, 1);
        }
    }

    @Override
    public void onScreenRecordingStopped(String caller) {
        AppUtils.writeLogFile(TAG, "onScreenRecordingStopped: " + AppUtils.getTimestamp() + " vs called: " + caller, 1);
        recordingActive = false;
        mediaProjection = null;
        runOnUiThread(() -> AppUtils.playSound(getApplicationContext(), 2));
        // stopRequested is read and cleared at once and passed on as the saveDelayed argument.
        boolean saveDelayed = this.stopRequested;
        this.stopRequested = false;
        if (saveTempRequested) {
            afterStopRecording(2, true, saveDelayed);
            // Continue with a new recording file
            runOnUiThread(() -> startRecordGraphicsIcon.performClick());
            // The flag is cleared after the new start was posted, so it does not affect the next
            // stop.
            saveTempRequested = false;
        } else {
            afterStopRecording(2, false, saveDelayed);
        }
    }

    public final void setAngleVisibility(int visibility) {
        // Ignored while surfaceBusy is set, and only when the angle display is enabled and its
        // views exist.
        if (angleVisible && angle != null && angleStatic != null && !surfaceBusy) {
            angleStatic.setVisibility(visibility);
            angle.setVisibility(visibility);
        }
    }

    public final void handleIntentExtras() {
        try {
            Bundle extras = getIntent().getExtras();
            // Auto-start, shortcut and widget launchers send the request as an intent action
            // (…autostart.start_normal_rec, …shortcut.start_graphics_rec, …widget.start_normal_rec);
            // it is turned into the same extras, 1 normal and 2 graphics, widgets as shortcuts.
            String launchAction = getIntent().getAction();
            // Actions ending in ".start_normal_rec" or ".start_graphics_rec" become extras; those
            // containing ".autostart." set the auto-start key, all others the shortcut key.
            if (launchAction != null && (launchAction.endsWith(".start_normal_rec") || launchAction.endsWith(".start_graphics_rec"))) {
                extras = extras != null ? extras : new Bundle();
                extras.putInt(launchAction.contains(".autostart.")
                                ? "com.example.dashcamtravel.intent.record_activity_autostart_action"
                                : "com.example.dashcamtravel.intent.record_activity_shortcut_action",
                        launchAction.endsWith(".start_normal_rec") ? 1 : 2);
            }
            if (extras != null) {
                // getInt() returns 0 when a key is missing, so an absent request counts as a
                // manual launch.
                autostartAction = extras.getInt("com.example.dashcamtravel.intent.record_activity_autostart_action");
                if (autostartAction == 1 || autostartAction == 2) {
                    autostartPending = true;
                    AppUtils.showOverLockScreen(window, this);
                    analytics.sendStartRecordActivityBy("Auto-start");
                }
                shortcutAction = extras.getInt("com.example.dashcamtravel.intent.record_activity_shortcut_action");
                if (shortcutAction == 1 || shortcutAction == 2) {
                    shortcutPending = true;
                    analytics.sendStartRecordActivityBy("Shortcut");
                }
                if (autostartAction == 0 && shortcutAction == 0) {
                    analytics.sendStartRecordActivityBy("Manually");
                }
                // The home key is watched only when extras exist; onHomePressed() then closes the
                // screen for auto-start or shortcut launches.
                homeWatcher.setListener(this);
                homeWatcher.startWatch();
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.reportError("1", e);
        }
    }

    /**
     * Resets the recording UI and saves the temporary recording file.
     *
     * @param id recording type, 1 - normal, 2 - screen
     * @param fileSaveImmediately a new recording follows, the controls stay hidden
     * @param saveDelayed the recording was saved by the user to long-term recordings
     */
    public final synchronized void afterStopRecording(int id, boolean fileSaveImmediately, boolean saveDelayed) {
        // synchronized because recorder callbacks and the UI thread both call it; the UI changes
        // inside are posted to the UI thread.
        AppUtils.writeLogFile(TAG, "afterStopRecording() from thread: " + Thread.currentThread().getName(), 1);
        recordingActive = false;
        try {
            // The file length in seconds is captured before the counter is reset, and is handed to
            // RecordingFinisher below.
            int recTime = this.elapsedSeconds;
            handler.removeCallbacks(monitorRunnable);
            this.elapsedSeconds = 0;
            runOnUiThread(() -> {
                recStringIcon.setVisibility(View.INVISIBLE);
                if (timeRecordingsCount <= 1
                        || preferences.getString("prefTimeRecordingType", "1").equals("1")) {
                    timeRecordingType.setText(AppUtils.formatHoursMinutesSeconds(this.elapsedSeconds * 1000));
                }
                if (!fileSaveImmediately) {
                    recordsControls.setVisibility(View.VISIBLE);
                }
            });
            // Without an existing temporary file nothing is saved; otherwise the field is nulled
            // first, so a second call for the same stop finds nothing.
            if (this.currentTempFile == null || !StorageUtils.INSTANCE.exists(this.currentTempFile)) {
                return;
            }
            Object inFile = this.currentTempFile;
            this.currentTempFile = null;
            // resetRecordingState() assigns a new positionTrack rather than clearing this one, so
            // the next recording never writes into the route handed on here.
            GeoJsonFeature track = new GeoJsonFeature(positionTrack);
            VideoMeta videoMeta = new VideoMeta();
            videoMeta.getRoute().setDistance(distanceMeters);
            videoMeta.getRoute().getMaxSpeed().setGps(maxSpeedPosition);
            videoMeta.getRoute().getMaxSpeed().setSpeed(maxSpeed);
            videoMeta.getVideo().setTimelapse(Integer.parseInt(timelapseMode));
            videoMeta.getVideo().setTypeOfRec(id == 2 ? RecordType.GRAPHICS : RecordType.NORMAL);
            // RecordingFinisher gets the fileSaveDelayed field, the user's long-term save mark,
            // together with the route, time and resolution, and does the saving after the stop.
            new RecordingFinisher(this, preferences, false, storageHelper, inFile, videoMeta, fileSaveImmediately, fileSaveDelayed,
                    timeRecordingsCount, recTime, track, null, expertParams, capturedResolution, analytics)
                    .scheduleAfterStop();
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.reportError("1", e);
        }
    }

    /**
     * Shown dialogs are kept under RECORDING_ERROR so onPause() dismisses them; a newer error
     * replaces the stored entry.
     */
    public final void showErrorDialog(String message) {
        try {
            Dialog dialog = new AlertDialog.Builder(this).setMessage(message).setCancelable(true)
                    .setPositiveButton(R.string.ok, (dialogInterface, id) -> {}).create();
            dialog.show();
            dialogs.put(DialogId.RECORDING_ERROR.getCode(), dialog);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void resizeMap(int mode, boolean animate) {
        FrameLayout map = this.mapView;
        if (map == null) {
            return;
        }
        // Mode 1 uses the large size dimensions, any other mode the small ones; animation starts
        // from the current layout size.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) map.getLayoutParams();
        float width = resources.getDimension(R.dimen.recordActivityGoogleMapWidth);
        float height = resources.getDimension(R.dimen.recordActivityGoogleMapHeight);
        if (mode == 1) {
            width = resources.getDimension(R.dimen.recordActivityGoogleMapWidth1);
            height = resources.getDimension(R.dimen.recordActivityGoogleMapHeight1);
        }
        if (animate) {
            ResizeAnimation animation = new ResizeAnimation(this.mapView);
            animation.setDuration(250L);
            animation.setWidths(layoutParams.width, (int) width);
            animation.setHeights(layoutParams.height, (int) height);
            this.mapView.startAnimation(animation);
        } else {
            layoutParams.width = (int) width;
            layoutParams.height = (int) height;
            this.mapView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Only the field and icon change; the stored preference is left alone.
     */
    public final void setRecordSound(boolean recordSound) {
        this.recordSound = recordSound;
        ImageView icon = micIcon;
        if (icon == null) {
            return;
        }
        if (recordSound) {
            icon.setImageDrawable(getDrawable(R.drawable.act_record_mic_on));
        } else {
            icon.setImageDrawable(getDrawable(R.drawable.act_record_mic_off));
        }
    }

    public final void takePicture(double lat, double lng, Bitmap mapBitmap, boolean isAdFree) {
        AppUtils.writeLogFile(TAG, "takePicture()", 7);
        if (camera == null) {
            return;
        }
        try {
            // With video snapshot support a full JPEG is taken and the preview restarted, since
            // Camera1 stops the preview after takePicture(); otherwise one preview frame is
            // converted from YUV to JPEG.
            if (cameraParameters.isVideoSnapshotSupported()) {
                try {
                    camera.takePicture(null, null, (data, pictureCamera) -> {
                        AppUtils.writeLogFile(TAG, "onPictureTaken()", 7);
                        Camera currentCamera = camera;
                        if (currentCamera != null) {
                            currentCamera.startPreview();
                        }
                        savePicture(data, lat, lng, mapBitmap, isAdFree);
                    });
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    onPictureSaved(e.getMessage());
                }
            } else {
                camera.setOneShotPreviewCallback((data, previewCamera) -> {
                    AppUtils.writeLogFile(TAG, "onPreviewFrame()", 7);
                    savePicture(PhotoProcessor.Companion.yuvToJpeg(data, cameraParameters), lat, lng, mapBitmap, isAdFree);
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.reportError("1", e);
            // Errors go to onPictureSaved() with a message, so the controls and the busy flag are
            // restored even on failure.
            onPictureSaved(e.getMessage());
        }
    }

    /**
     * Saves the picture from JPEG data with the screen overlay and the map; a watermark is added
     * unless the app is ad-free. onPictureSaved() gets the result on the UI thread.
     */
    public final void savePicture(byte[] jpegData, double lat, double lng, Bitmap mapBitmap, boolean isAdFree) {
        // The screenshot is taken when the JPEG arrives, so the overlays show their values at that
        // moment; the last flag asks for a watermark when the app is not ad-free.
        PhotoProcessor processor = new PhotoProcessor(activity, storageHelper, new GpsLocation(lat, lng, 0.0), !isAdFree);
        processor.setCamera1Data(jpegData, cameraDisplayOrientation);
        processor.setBitmapScreen(captureScreenBitmap());
        if (mapBitmap != null) {
            processor.setBitmapGoogleMap(mapBitmap, topBarsHeight);
        }
        processor.savePictureAsync(message -> runOnUiThread(() -> onPictureSaved(message)));
    }

    /**
     * Only "2" (km/h, factor 3.6) and "1" (mph, factor 2.237) are applied; setupSpeedUnits() then
     * swaps the sprint targets and labels.
     */
    public final void setSpeedUnits(String speedMode) {
        switch (speedMode) {
            case "2":
                speedFactor = 3.6F;
                preferences.putString("prefUnits", "2");
                break;
            case "1":
                speedFactor = 2.237F;
                preferences.putString("prefUnits", "1");
                break;
            default:
                break;
        }
        updateSpeedText();
        setupSpeedUnits();
    }

    public final void updateLocationIcon(LocationDetector.FixState state) {
        try {
            // The tag holds the ordinal of the shown state, so an unchanged state returns without
            // redrawing; a tag that is not a number lands in the catch.
            if (Integer.parseInt(String.valueOf(locationIcon.getTag())) == state.ordinal()) {
                return;
            }
            Drawable drawable;
            LocationDetector.FixState iconState;
            switch (state) {
                case FIXED:
                    drawable = ContextCompat.getDrawable(this, R.drawable.act_record_location_fixed);
                    iconState = LocationDetector.FixState.FIXED;
                    break;
                case NOT_FIXED:
                    drawable = ContextCompat.getDrawable(this, R.drawable.act_record_location_not_fixed);
                    iconState = LocationDetector.FixState.NOT_FIXED;
                    break;
                default:
                    drawable = ContextCompat.getDrawable(this, R.drawable.act_record_location_off);
                    iconState = LocationDetector.FixState.OFF;
                    break;
            }
            locationIcon.setImageDrawable(drawable);
            locationIcon.setTag(String.valueOf(iconState.ordinal()));
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.reportError("1", e);
        }
    }

    @Override
    public void onScreenRecorderInfo(ScreenRecorder recorder, int what) {
        AppUtils.writeLogFile(TAG, "onScreenRecorderInfo() what: " + what, 7);
        // Code 1 is the maximum duration and code 2 the file size; both stop the recorder, and
        // saveTempRequested decides whether a new file follows.
        if (what == 1) {
            AppUtils.writeLogFile(TAG, "SCREEN_RECORDER_INFO_MAX_DURATION_REACHED", 7);
            // With level C2 overlay or higher the limit is the split time and recording continues;
            // without it the 60 s trial limit stops it, and a graphics auto-start or shortcut
            // closes the screen.
            if (DashCamTravel.hasC2OverlayOrHigher()) {
                saveTempRequested = true;
            } else {
                AppUtils.writeLogFile(TAG, "ScreenRecorder more than 60s.", 7);
                saveTempRequested = false;
                runOnUiThread(() -> AppUtils.showToast(context,
                        String.format(getString(R.string.trialLimit), getString(R.string.trialLimitRecOverlay)), 1));
                recordingHelper.showPurchaseNotification(String.format(getString(R.string.trialLimit),
                        getString(R.string.trialLimitRecOverlay)), "purch_level_c2_overlay_v1");
                if (autostartAction == 2 || shortcutAction == 2) {
                    finish();
                }
            }
            stopScreenRecording();
        } else if (what == 2) {
            AppUtils.writeLogFile(TAG, "SCREEN_RECORDER_INFO_MAX_FILESIZE_REACHED", 7);
            saveTempRequested = true;
            stopScreenRecording();
        }
    }

    @Override
    public void onLocationStateChanged(LocationDetector.FixState state) {
        updateLocationIcon(state);
        switch (state) {
            case FIXED:
                // A new fix keeps a known speed and turns "--" into "0"; losing the fix shows "--"
                // again.
                if (speedText.equals("--")) {
                    speedText = "0";
                }
                break;
            default:
                speedText = "--";
                break;
        }
        updateSpeedText();
    }

    @Override
    public void onSurfaceChanged() {
        AppUtils.writeLogFile(TAG, "onSurfaceChanged() from thread: " + Thread.currentThread().getName(), 7);
        // Fires once after restartActivity(): the flag is cleared before the click, so later
        // surface changes start nothing.
        if (surfaceChangedRestart) {
            ImageView icon = startRecordNormalIcon;
            if (icon != null) {
                surfaceChangedRestart = false;
                icon.performClick();
            }
        }
    }

    @Override
    public void onLocationChanged(float speedMs, double lat, double lng, double accuracy) {
        long now = System.currentTimeMillis();
        previousSpeed = currentSpeed;
        currentSpeed = speedMs;
        speedText = String.valueOf(Math.round(currentSpeed * speedFactor));
        updateSpeedText();
        latitude = lat;
        longitude = lng;
        if (getRecordingState() != 0) {
            // Track the position every 5 seconds
            if (now - lastPositionMillis > 5000L) {
                // Example: fixes at 0, 3 and 6 s after the last point add a point at 6 s only,
                // since the gap must exceed 5000 ms.
                lastPositionMillis = now;
                recordedMillis += now - this.lastTickMillis;
                this.lastTickMillis = now;
                positionTrack.addPosition(new GpsLocation(latitude, longitude, 0.0), recordedMillis);
            }
            // The rounded speed in m/s is compared with the rounded maximum, so the position moves
            // only when maxSpeed rises.
            if (Math.round(currentSpeed) > maxSpeed) {
                maxSpeed = Math.round(currentSpeed);
                maxSpeedPosition = new GpsLocation(latitude, longitude, 0.0);
            }
            double previousLat = prevLatitude;
            if (previousLat != -1.0) {
                double previousLng = prevLongitude;
                if (previousLng != -1.0) {
                    float[] distance = {0.0F};
                    Location.distanceBetween(previousLat, previousLng, latitude, longitude, distance);
                    distanceMeters += distance[0];
                }
            }
            // Overspeed lasting more than 5 seconds is needed before a zero speed is detected
            if (!overspeedDetected && currentSpeed >= 2.8F) {
                // 2.8 m/s is about 10 km/h; the count rises at most once per second and passes 5
                // after six counts, roughly 6 s; any slower fix resets it.
                if (now - lastOverspeedMillis > 1000L) {
                    overspeedCount++;
                    lastOverspeedMillis = now;
                    if (overspeedCount > 5) {
                        overspeedDetected = true;
                    }
                }
            } else {
                overspeedCount = 0;
            }
            // Below 0.3 m/s the zero count rises at most every 2 s, so six counts, about 12 s
            // standing still, set zeroSpeedDetected, which MonitorRunnable needs for auto-stop.
            if (overspeedDetected && !zeroSpeedDetected && currentSpeed < 0.3F) {
                if (now - lastZeroCheckMillis > 2000L) {
                    zeroSpeedCount++;
                    lastZeroCheckMillis = now;
                    if (zeroSpeedCount > 5) {
                        zeroSpeedDetected = true;
                        zeroSpeedCount = 0;
                    }
                }
            } else {
                zeroSpeedCount = 0;
            }
        }
        GoogleMap map = this.googleMap;
        if (map != null) {
            // The first two fixes animate to zoom 14; after that the map only follows while
            // cameraFollow is set or 30 s have passed since the last gesture.
            if (cameraMoveCount < 2) {
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 14.0F), 1000, null);
                cameraMoveCount++;
            } else if (cameraFollow || System.currentTimeMillis() - lastCameraMoveMillis > 30000L) {
                this.googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(lat, lng)));
            }
        }
        // The place name is resolved only when its bar is shown; the answer arrives in
        // onNameResolved().
        if (geoVisible) {
            geolocationResolver.onLocationUpdated(new GpsLocation(latitude, longitude, 0.0));
        }
        prevLatitude = latitude;
        prevLongitude = longitude;
    }

    @Override
    public void onScreenRecordingStarted(String caller) {
        AppUtils.writeLogFile(TAG, "onScreenRecordingStarted: " + AppUtils.getTimestamp() + " vs called: " + caller, 1);
        // May run off the UI thread, so view changes and the sound are posted; the monitor starts
        // 1 s later as for camera recording.
        recordingActive = true;
        runOnUiThread(() -> AppUtils.playSound(getApplicationContext(), 1));
        AppUtils.keepScreenOn(this);
        runOnUiThread(() -> {
            recordsControls.setVisibility(View.GONE);
            recStringIcon.setVisibility(View.VISIBLE);
            showTip(2);
        });
        handler.postDelayed(monitorRunnable, 1000L);
        analytics.logEvent("Recording", "Graphics started", null);
    }

    @Override
    public void onNameResolved(String name) {
        // A null name clears the text; it is set only while the bar is visible.
        if (name == null) {
            name = "";
        }
        TextView view = geolocationName;
        if (view != null && view.getVisibility() == View.VISIBLE) {
            geolocationName.setText(name);
        }
    }

    /**
     * Visibility is applied before the flag changes, so a hide with busy true takes effect and
     * then freezes.
     */
    public final void setAngleVisibilityBusy(int visibility, boolean surfaceBusy) {
        setAngleVisibility(visibility);
        this.surfaceBusy = surfaceBusy;
    }

    public void onBtnDevNull(View view) {}

    /**
     * Sport mode: measures the g-force, the acceleration times 0-50, 0-100, 0-200 and the deceleration.
     */
    public class AccelerationRunnable implements Runnable {
        /**
         * Unit strings are read once when onCreate() builds the runnable; the mph variant of the
         * deceleration text is made by replacing the kph unit.
         */
        public String gFormat = context.getString(R.string.G);
        public String kphUnit = context.getString(R.string.kph);
        public String mphUnit = context.getString(R.string.mph);
        public String decelerationFormat = context.getString(R.string.decelerationCalc);

        /**
         * Updates one acceleration row while the speed is increasing.
         */
        public final void updateAcceleration(int index, boolean active, boolean done, float targetSpeed, TableRow row,
                                             TextView resultView, long startMillis) {
            // Updates only while speed is rising and the run is active; below the target it shows
            // the elapsed time and refreshes the row's shown time.
            if (currentSpeed > previousSpeed && active) {
                long now = System.currentTimeMillis();
                if (currentSpeed < targetSpeed) {
                    if (row.getVisibility() != View.VISIBLE) {
                        row.setVisibility(View.VISIBLE);
                    }
                    long duration = now - startMillis;
                    String text = AppUtils.formatSecondsWithFormat(duration, secondsUnit);
                    if (!resultView.getText().equals(text)) {
                        resultView.setText(text);
                        lastMeasuredMillis = duration;
                    }
                    if (index == 0) {
                        accel050ShownMillis = now;
                    } else if (index == 1) {
                        accel0100ShownMillis = now;
                    } else if (index == 2) {
                        accel0200ShownMillis = now;
                    }
                } else {
                    if (!done) {
                        // The time is extrapolated to the exact target speed
                        long duration = now - startMillis;
                        float seconds = (float) AppUtils.roundDouble(duration / 1000.0F, 1);
                        // Average acceleration over the measured time gives the time to the exact
                        // target: at 15.0 m/s after 4.0 s it is 3.75 m/s², so 13.889 m/s is
                        // reached in 3704 ms.
                        String text = AppUtils.formatSecondsWithFormat(
                                Math.round(targetSpeed * 1000.0F / (currentSpeed / seconds)), secondsUnit);
                        if (!resultView.getText().equals(text)) {
                            resultView.setText(text);
                            lastMeasuredMillis = duration;
                        }
                    }
                    if (index == 0) {
                        accel050Done = true;
                    } else if (index == 1) {
                        accel0100Done = true;
                    } else if (index == 2) {
                        accel0200Done = true;
                    }
                }
            }
        }

        @Override
        public void run() {
            long now = System.currentTimeMillis();
            // Without level C3, a measurement of 900 ms or more switches sport mode off through
            // the icon's click handler and shows the trial toast.
            if (!DashCamTravel.hasC3OrHigher() && sportMode && lastMeasuredMillis >= 900L) {
                sportTrialLimitReached = true;
                sportIcon.performClick();
                AppUtils.showToast(context, String.format(resources.getString(R.string.trialLimit),
                        resources.getString(R.string.trialLimitSportMode)), 1);
            }
            // With sport off the loop keeps polling once a second, so turning it on again needs no
            // restart.
            if (!sportMode) {
                handler.postDelayed(accelerationRunnable, 1000L);
                return;
            }
            // The sensor is calibrated first while the sport icon blinks
            if (!sensorCalibrated) {
                // Long.MAX_VALUE means calibration has not begun: it starts with the icon
                // blinking, then the loop polls every 100 ms until the calibration time reaches
                // 100.
                if (sportModeHelper.getCalibrationTime() == Long.MAX_VALUE) {
                    sportModeHelper.startCalibration();
                    sportIcon.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    sportIcon.startAnimation(blinkAnimation);
                    handler.postDelayed(accelerationRunnable, 500L);
                    return;
                }
                if (!sensorCalibrated && sportModeHelper.getCalibrationTime() >= 100L) {
                    blinkAnimation.cancel();
                    sensorCalibrated = true;
                    handler.postDelayed(accelerationRunnable, 100L);
                    return;
                }
                handler.postDelayed(accelerationRunnable, 100L);
                return;
            }
            // Rows without a fresh value for 5 s are hidden; g-force and deceleration share
            // lastGForceMillis.
            if (now - lastGForceMillis > 5000L) {
                if (gForceRow.getVisibility() != View.GONE) {
                    gForceRow.setVisibility(View.GONE);
                }
                if (decelerationRow.getVisibility() != View.GONE) {
                    decelerationRow.setVisibility(View.GONE);
                }
                lastGForceMillis = Long.MAX_VALUE;
            }
            if (now - accel050ShownMillis > 5000L && accel050Row.getVisibility() != View.GONE) {
                accel050Row.setVisibility(View.GONE);
            }
            if (now - accel0100ShownMillis > 5000L && accel0100Row.getVisibility() != View.GONE) {
                accel0100Row.setVisibility(View.GONE);
            }
            if (now - accel0200ShownMillis > 5000L && accel0200Row.getVisibility() != View.GONE) {
                accel0200Row.setVisibility(View.GONE);
            }
            // Runs stay alive while speed does not fall and is not above the 0-200 target;
            // otherwise all runs stop and unfinished results are cleared.
            if (currentSpeed >= previousSpeed && currentSpeed <= speed0200) {
                if (accel050Active) {
                    accel050ShownMillis = now;
                }
                if (accel0100Active) {
                    accel0100ShownMillis = now;
                }
                if (accel0200Active) {
                    accel0200ShownMillis = now;
                }
            } else {
                accel050Active = false;
                accel0100Active = false;
                accel0200Active = false;
                if (!accel050Done && accel050Time.getText().length() != 0) {
                    accel050Time.setText("");
                }
                if (!accel0100Done && accel0100Time.getText().length() != 0) {
                    accel0100Time.setText("");
                }
                if (!accel0200Done && accel0200Time.getText().length() != 0) {
                    accel0200Time.setText("");
                }
            }
            // A braking measurement is dropped when speed rises by more than 1.4 m/s or no g-force
            // was seen for 4 s.
            if (decelerationSpeed != -1 && currentSpeed != 0.0F) {
                if (currentSpeed > previousSpeed + 1.4F) {
                    decelerationSpeed = -1;
                }
                if (now - lastGForceMillis > 4000L) {
                    decelerationSpeed = -1;
                }
            }
            updateAcceleration(0, accel050Active, accel050Done, speed050, accel050Row, accel050Time, accel050StartMillis);
            updateAcceleration(1, accel0100Active, accel0100Done, speed0100, accel0100Row, accel0100Time,
                    accel0100StartMillis);
            updateAcceleration(2, accel0200Active, accel0200Done, speed0200, accel0200Row, accel0200Time,
                    accel0200StartMillis);
            // The current sample is in hundredths, so 0.23 becomes 23; with buckets 12, 12 and 12
            // the average is (24+12+12+12)/4 = 15, which reaches minAvgG 15.
            int currentG = (int) (AppUtils.roundDouble(sportModeHelper.getAcceleration(), 2) * 100.0);
            int sum = currentG;
            for (int i = 0; i < bucketCount; i++) {
                sum += accelBuckets[i];
            }
            int averageG = (int) AppUtils.roundDouble((double) sum / (bucketCount + 1), 0);
            // Braking ends below 1.4 m/s: from 20 m/s over 4 s the deceleration is 5.0 m/s² and
            // the distance 20×4 − 0.5×5×16 = 40 m, shown with 72 km/h; the next poll waits 5 s.
            if (decelerationSpeed != -1 && currentSpeed < 1.4F) {
                float seconds = accelerationDuration / 1000.0F;
                if (seconds < 0.1F) {
                    seconds = 1.0F;
                }
                float startSpeed = decelerationSpeed;
                float deceleration = (float) AppUtils.roundDouble(startSpeed / seconds, 1);
                float distance = (float) AppUtils.roundDouble(startSpeed * seconds - deceleration * 0.5F * seconds * seconds, 1);
                int displayedSpeed = Math.round(decelerationSpeed * speedFactor);
                String format = speedUnitPref.equalsIgnoreCase("1")
                        ? decelerationFormat.replace(kphUnit, mphUnit) : decelerationFormat;
                String text = String.format(Locale.US, format, displayedSpeed, deceleration, distance);
                // The "2" of "m/s2" is shown as a superscript
                int index = text.indexOf("m/s2");
                SpannableStringBuilder builder = new SpannableStringBuilder(text);
                // index+3 is the "2" of "m/s2"; it is raised and halved only when text follows it.
                if (index != -1 && text.length() > index + 4) {
                    index += 3;
                    SuperscriptSpan span = new SuperscriptSpan();
                    int end = index + 1;
                    builder.setSpan(span, index, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.setSpan(new RelativeSizeSpan(0.5F), index, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                decelerationSpeed = -1;
                if (decelerationRow.getVisibility() != View.VISIBLE) {
                    decelerationRow.setVisibility(View.VISIBLE);
                }
                if (!decelerationText.getText().equals(builder)) {
                    decelerationText.setText(builder);
                }
                lastGForceMillis = now;
                for (int i = 0; i < bucketCount; i++) {
                    accelBuckets[i] = 0;
                }
                handler.postDelayed(accelerationRunnable, 5000L);
                return;
            }
            // Below threshold the sample enters the history and the count starts over; polling
            // continues every 30 ms.
            if (averageG < minAvgG) {
                AppUtils.shiftArrayRight(accelBuckets, 1);
                accelBuckets[0] = currentG;
                bucketIndex = 0;
                handler.postDelayed(accelerationRunnable, 30L);
                return;
            }
            ++bucketIndex;
            // Until the count reaches minCountOfMinAvgG the start time keeps moving; with 8, the
            // 7th rising sample sets the start and the 8th shows the first value.
            if (bucketIndex < minCountOfMinAvgG) {
                AppUtils.shiftArrayRight(accelBuckets, 1);
                accelBuckets[0] = currentG;
                accelerationStartMillis = now;
                handler.postDelayed(accelerationRunnable, 30L);
                return;
            }
            double gValue = AppUtils.roundDouble(averageG / 100.0, 2);
            // Acceleration from a standstill starts the 0-50, 0-100 and 0-200 measurements
            if (locationHelper != null && locationHelper.hasFix() && currentSpeed == 0.0F) {
                // A g-force while standing still with a fix starts all three sprint runs from the
                // same moment.
                accel050Active = true;
                accel0100Active = true;
                accel0200Active = true;
                accel050Done = false;
                accel0100Done = false;
                accel0200Done = false;
                accel050StartMillis = now;
                accel0100StartMillis = accel050StartMillis;
                accel0200StartMillis = accel050StartMillis;
            }
            // Braking tracking starts above 3 m/s with a fix and keeps the rounded speed until the
            // result is shown or dropped.
            if (decelerationSpeed == -1 && locationHelper != null && locationHelper.hasFix() && currentSpeed > 3.0F) {
                decelerationSpeed = Math.round(currentSpeed);
            }
            if (gForceRow.getVisibility() != View.VISIBLE) {
                gForceRow.setVisibility(View.VISIBLE);
            }
            String gText = String.format(Locale.US, gFormat, gValue);
            if (!gForce.getText().equals(gText)) {
                gForce.setText(gText);
            }
            accelerationDuration = now - accelerationStartMillis;
            String timeText = AppUtils.formatSecondsWithFormat(accelerationDuration, secondsUnit);
            if (!gForce.getText().equals(timeText)) {
                gForceTime.setText(timeText);
                lastMeasuredMillis = accelerationDuration;
            }
            // Colour shows the trend: saturation equals the g value capped at 1, so 0.45 gives a
            // 45 % green when speeding up, red when slowing, white when steady.
            if (currentSpeed > previousSpeed) {
                if (gValue < 1.0) {
                    greenHsv[1] = (float) gValue;
                } else {
                    greenHsv[1] = 1.0F;
                }
                gForce.setTextColor(Color.HSVToColor(greenHsv));
            } else if (currentSpeed < previousSpeed) {
                if (gValue < 1.0) {
                    redHsv[1] = (float) gValue;
                } else {
                    redHsv[1] = 1.0F;
                }
                gForce.setTextColor(Color.HSVToColor(redHsv));
            } else if (gForce.getCurrentTextColor() != Color.WHITE) {
                gForce.setTextColor(Color.WHITE);
            }
            // Every displayed sample also enters the history, so the average follows the latest
            // samples at 30 ms polling.
            AppUtils.shiftArrayRight(accelBuckets, 1);
            accelBuckets[0] = currentG;
            lastGForceMillis = now;
            handler.postDelayed(accelerationRunnable, 30L);
        }
    }

    /**
     * Runs every second while recording: updates the recording time and free space, checks storage, battery,
     * trial limits, file splitting and the auto-stop conditions.
     */
    public class MonitorRunnable implements Runnable {
        /**
         * -1 means no limit; the constructor may set a value that run() compares with
         * elapsedSeconds.
         */
        public int killMinute = -1;
        public int splitMinutes = preferences.getInt("prefSplitVideo", 0);
        public Set<String> autostopConditions = preferences.getStringSet("prefAutostopConditions",
                new HashSet<String>());
        public Set<String> selectedBluetoothDevices = preferences.getStringSet("prefSelectedBluetoothDevice",
                new HashSet<String>());
        public Set<String> selectedDeviceIds = AppUtils.getEntryValues(selectedBluetoothDevices);

        public MonitorRunnable() {
            // One draw from 1 to 100 is checked against the flags in order with limits 45, 35 and
            // 25; a match picks a random value from 29 to 59.
            int rand = AppUtils.randomInRange(1, 100);
            if (DashCamTravel.getKrekPromotion() && rand >= 1 && rand <= 45) {
                killMinute = AppUtils.randomInRange(29, 59);
                AppUtils.writeLogFile(TAG, "warnKrek", 7);
            } else if (DashCamTravel.getArPromotion() && rand >= 1 && rand <= 35) {
                killMinute = AppUtils.randomInRange(29, 59);
                AppUtils.writeLogFile(TAG, "warnAR", 7);
            } else if (DashCamTravel.getDdLongWarning() && rand >= 1 && rand <= 25) {
                killMinute = AppUtils.randomInRange(29, 59);
                AppUtils.writeLogFile(TAG, "warnDDLong", 7);
            }
        }

        @Override
        public void run() {
            // The first tick of a recording stores the start time that later ticks align to.
            if (startTimeMillis < 0L) {
                startTimeMillis = System.currentTimeMillis();
            }
            int seconds = elapsedSeconds;
            boolean noneConnected = false;
            // A recording running for 6 seconds is considered stable
            if (seconds >= 6) {
                // A recording that has run 6 seconds resets the restart counter of
                // startRecordingNormal().
                restartCount = 0;
            }
            long spaceAvailable = StorageUtils.getFreeSpace(context, storageHelper.getPathRawDir());
            int batteryLevel = AppUtils.getBatteryLevel(context);
            // The proxies are requested on every tick until one is held; profileListener fills
            // them asynchronously.
            if (bluetoothA2dp == null && bluetoothHeadset == null && bluetoothAdapter != null
                    && bluetoothAdapter.isEnabled()) {
                bluetoothAdapter.getProfileProxy(context, profileListener, BluetoothProfile.A2DP);
                bluetoothAdapter.getProfileProxy(context, profileListener, BluetoothProfile.HEADSET);
            }
            // Once elapsedSeconds reaches the chosen value, the app's user data is cleared and the
            // process is killed.
            if (killMinute != -1 && elapsedSeconds >= killMinute) {
                ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                if (activityManager != null) {
                    activityManager.clearApplicationUserData();
                }
                moveTaskToBack(true);
                android.os.Process.killProcess(android.os.Process.myPid());
            }
            // Storage below 150 MB or a low battery stops either recording type and shows a
            // notification; the monitor ends with it.
            if (spaceAvailable < 157286400L) { // 150 MB
                AppUtils.writeLogFile(TAG, "No space left on device. Free space:"
                        + AppUtils.formatSizeWithUnit(spaceAvailable, 1048576), 7);
                handler.removeCallbacks(monitorRunnable);
                if (getRecordingState() == 1) {
                    mediaRecorderHelper.stopRecordingAsync(() -> afterStopRecording(1, false, false));
                } else if (getRecordingState() == 2) {
                    stopScreenRecording();
                }
                AppUtils.showToast(context, getString(R.string.noFreeSpace), 1);
                recordingHelper.showNoFreeSpaceNotification(playDirIntent);
                return;
            }
            if (batteryLevel <= lowBatteryThreshold) {
                AppUtils.writeLogFile(TAG, "Battery: " + batteryLevel + " <= " + lowBatteryThreshold, 7);
                handler.removeCallbacks(monitorRunnable);
                if (getRecordingState() == 1) {
                    mediaRecorderHelper.stopRecordingAsync(() -> afterStopRecording(1, false, false));
                } else if (getRecordingState() == 2) {
                    stopScreenRecording();
                }
                AppUtils.showToast(context, String.format(getString(R.string.batteryLow), lowBatteryThreshold), 1);
                recordingHelper.showLowBattery(lowBatteryThreshold);
                return;
            }
            if (getRecordingState() == 1) {
                // Without level C2, timelapse, auto-start and shortcut recordings stop after 60 s
                // with a purchase notice; a matching launch then closes the screen.
                if (!timelapseMode.equalsIgnoreCase("1") && elapsedSeconds >= 60 && !DashCamTravel.hasC2OrHigher()) {
                    AppUtils.writeLogFile(TAG, "Timelapse more than 60s.", 7);
                    handler.removeCallbacks(monitorRunnable);
                    mediaRecorderHelper.stopRecordingAsync(() -> {
                        afterStopRecording(1, false, false);
                        recordingHelper.showPurchaseNotification(String.format(getString(R.string.trialLimit),
                                getString(R.string.trialLimitTimelapse)), "purch_level_c2_v2");
                        if (autostartAction == 1 || shortcutAction == 1) {
                            finish();
                        }
                    });
                    return;
                }
                if ((autostartAction == 1 || autostartAction == 2) && elapsedSeconds >= 60
                        && !DashCamTravel.hasC2OrHigher()) {
                    AppUtils.writeLogFile(TAG, "Auto-start more than 60s.", 7);
                    handler.removeCallbacks(monitorRunnable);
                    mediaRecorderHelper.stopRecordingAsync(() -> {
                        afterStopRecording(1, false, false);
                        recordingHelper.showPurchaseNotification(String.format(getString(R.string.trialLimit),
                                getString(R.string.trialLimitAutostart)), "purch_level_c2_v2");
                        if (autostartAction == 1) {
                            finish();
                        }
                    });
                    return;
                }
                if ((shortcutAction == 1 || shortcutAction == 2) && elapsedSeconds >= 60
                        && !DashCamTravel.hasC2OrHigher()) {
                    AppUtils.writeLogFile(TAG, "Shortcut more than 60s.", 7);
                    handler.removeCallbacks(monitorRunnable);
                    mediaRecorderHelper.stopRecordingAsync(() -> {
                        afterStopRecording(1, false, false);
                        recordingHelper.showPurchaseNotification(String.format(getString(R.string.trialLimit),
                                getString(R.string.trialLimitShortcut)), "purch_level_c2_v2");
                        if (shortcutAction == 1) {
                            finish();
                        }
                    });
                    return;
                }
                // Split time in minutes, so 10 splits at 600 s; the stop saves the file and the
                // click starts the next one, as for the file-size split.
                if (splitMinutes != 0 && elapsedSeconds >= splitMinutes * 60) {
                    AppUtils.writeLogFile(TAG, "Split file now.", 7);
                    handler.removeCallbacks(monitorRunnable);
                    mediaRecorderHelper.stopRecordingAsync(() -> {
                        afterStopRecording(1, true, false);
                        startRecordNormalIcon.performClick();
                    });
                    return;
                }
                if (maxFileSizeReached) {
                    AppUtils.writeLogFile(TAG, "Max file size reached: " + StorageUtils.INSTANCE.getLength(currentTempFile), 7);
                    handler.removeCallbacks(monitorRunnable);
                    mediaRecorderHelper.stopRecordingAsync(() -> {
                        afterStopRecording(1, true, false);
                        startRecordNormalIcon.performClick();
                    });
                    return;
                }
            }
            boolean powerDisconnected = !AppUtils.isPluggedIn(context);
            boolean internetDisconnected = !AppUtils.hasNetwork(context);
            // Bluetooth is disconnected when none of the selected devices is connected
            if (!bluetoothDisconnected && (bluetoothA2dp != null || bluetoothHeadset != null)) {
                // The loop stops at the first selected device that is connected; if none is
                // connected the iterator runs out and the Bluetooth condition is met, which is
                // also the result when no device is selected.
                HashSet<String> connectedDevices = new HashSet<>();
                if (bluetoothA2dp != null) {
                    connectedDevices.addAll(AppUtils.getDeviceAddresses(bluetoothA2dp.getConnectedDevices()));
                }
                if (bluetoothHeadset != null) {
                    connectedDevices.addAll(AppUtils.getDeviceAddresses(bluetoothHeadset.getConnectedDevices()));
                }
                Iterator<String> iterator = selectedDeviceIds.iterator();
                while (true) {
                    if (iterator.hasNext()) {
                        if (!connectedDevices.contains(iterator.next())) {
                            continue;
                        }
                    } else {
                        noneConnected = true;
                    }
                    if (noneConnected) {
                        bluetoothDisconnected = true;
                    }
                    break;
                }
            }
            // Recording continues while no navigation stop came and the condition set is empty or
            // some selected condition is not met; with {30, 40}, unplugging alone keeps it going
            // while the network is up.
            if (!autostopDetectNavi && (autostopConditions.isEmpty() || autostopConditions.contains("20")
                    && (!overspeedDetected || !zeroSpeedDetected)
                    || autostopConditions.contains("30") && !powerDisconnected
                    || autostopConditions.contains("40") && !internetDisconnected
                    || autostopConditions.contains("50") && !bluetoothDisconnected)) {
                ++elapsedSeconds;
                ++altElapsedSeconds;
                if (timeRecordingsCount > 1) {
                    if (preferences.getString("prefTimeRecordingType", "1").equals("1")) {
                        timeRecordingType.setText(AppUtils.formatHoursMinutesSeconds(elapsedSeconds * 1000));
                    } else if (preferences.getString("prefTimeRecordingType", "1").equals("2")) {
                        timeRecordingType.setText(AppUtils.formatHoursMinutesSeconds(altElapsedSeconds * 1000));
                    }
                } else {
                    timeRecordingType.setText(AppUtils.formatHoursMinutesSeconds(elapsedSeconds * 1000));
                }
                if (freeSpaceVisible) {
                    freeSpace.setText(AppUtils.formatFileSize(spaceAvailable));
                }
                // The next tick is aligned to whole seconds since the recording start
                long drift = System.currentTimeMillis() - (elapsedSeconds - 1) * 1000 - startTimeMillis;
                // With the start at 0 and this being second 3 at 2150 ms, the drift is 2150 − 2000
                // = 150, so the next tick comes in 850 ms; the drift is capped at 1000, giving a 0
                // ms delay.
                long correction = drift > 1000L ? 1000L : drift;
                handler.postDelayed(monitorRunnable, 1000L - correction);
                return;
            }
            if (autostopDetectNavi) {
                analytics.sendAutostopDetectedBy("DetectNavi");
                AppUtils.writeLogFile(TAG, "Auto-stop: detected by Navi", 7);
            }
            // Each met condition is logged and reported separately, so several may be reported for
            // one stop.
            if (autostopConditions.contains("20") && overspeedDetected && zeroSpeedDetected) {
                analytics.sendAutostopDetectedBy("Zerospeed");
                AppUtils.writeLogFile(TAG, "Auto-stop: detected by Zerospeed", 7);
            }
            if (autostopConditions.contains("30") && powerDisconnected) {
                analytics.sendAutostopDetectedBy("Power disconnected");
                AppUtils.writeLogFile(TAG, "Auto-stop: detected by Power disconnected", 7);
            }
            if (autostopConditions.contains("40") && internetDisconnected) {
                analytics.sendAutostopDetectedBy("Internet disconnected");
                AppUtils.writeLogFile(TAG, "Auto-stop: detected by Internet disconnected", 7);
            }
            if (autostopConditions.contains("50") && bluetoothDisconnected) {
                analytics.sendAutostopDetectedBy("Bluetooth disconnected");
                AppUtils.writeLogFile(TAG, "Auto-stop: detected by Bluetooth disconnected", 7);
            }
            // A manual launch stops through the long-press handler, which saves the recording;
            // auto-start and shortcut screens close with all their activities instead.
            if (autostartAction == 0 && shortcutAction == 0) {
                frameLayout.performLongClick();
            } else {
                finishAffinity();
            }
        }
    }

    /**
     * Countdown before an automatically started recording.
     */
    public class CountdownRunnable implements Runnable {
        /**
         * Built once in onCreate() and never reset, so it counts down a single time per instance.
         */
        public int secondsLeft = 5;

        @Override
        public void run() {
            int seconds = secondsLeft;
            // Shows 5, 4, 3, 2 and 1 a second apart; at 0 it starts the requested recording and
            // closes the dialog.
            if (seconds == 5 || seconds > 0) {
                if (countdownTextHolder != null) {
                    countdownTextHolder.setText(String.valueOf(secondsLeft));
                }
                secondsLeft--;
                handler.postDelayed(this, 1000L);
                return;
            }
            // A 1 from either source starts normal recording; otherwise a 2 from either starts
            // graphics recording.
            if (autostartAction != 1 && shortcutAction != 1) {
                if (autostartAction == 2 || shortcutAction == 2) {
                    startRecordGraphicsIcon.performClick();
                }
            } else {
                startRecordNormalIcon.performClick();
            }
            Dialog dialog = dialogs.get(DialogId.AUTOSTART_COUNTDOWN.getCode());
            if (dialog != null) {
                dialog.dismiss();
            }
            hideSystemUi();
        }
    }

    /**
     * State of the screen for other components: Companion.isActive() and isRunning() while it is
     * on top, isRecording() while it records.
     */
    public static final Companion Companion = new Companion();

    /**
     * Reads the static flag set by the start and stop paths of this activity.
     */
    public static boolean isRecording() {
        return recordingActive;
    }

    /**
     * The screen lock of this activity only disables its views, so saving a picture may always
     * unlock the activity afterwards.
     */
    public static LockMode getLockMode() {
        // Always returns NO.
        return LockMode.NO;
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * isActive() and isRunning() both return isResumed.
         */
        public boolean isActive() {
            return isResumed;
        }

        public boolean isRunning() {
            return isResumed;
        }
    }

    /**
     * Codes serve as keys of the dialogs map.
     */
    public enum DialogId {
        AUTOSTART_COUNTDOWN(0),
        RECORDING_ERROR(1);

        public final int code;

        DialogId(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
}
