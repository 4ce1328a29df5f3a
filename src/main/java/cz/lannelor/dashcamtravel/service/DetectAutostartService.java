/*
 * Watches the auto-start conditions the user selected and, once every selected one holds, acts
 * according to prefAutostartAction. That action is a notification, a background start of
 * RecordService, or a countdown dialog that launches NoUIActivity. An action-1 start command posts
 * ConditionChecker on the handler, and it reposts itself every 5000 ms until it acts or stops the
 * service. Each pass reads state filled in elsewhere: the overspeed flag from onSpeedChanged, the
 * Bluetooth proxies delivered to profileListener, and the inactivity timer that onStartCommand
 * refreshes. Action 2, inactivity, or a failed prerequisite ends the service with stopSelf.
 */
package cz.lannelor.dashcamtravel.service;

import android.app.Dialog;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cz.lannelor.dashcamtravel.MainActivity;
import cz.lannelor.dashcamtravel.NoUIActivity;
import cz.lannelor.dashcamtravel.R;
import cz.lannelor.dashcamtravel.exception.StorageException;

import java.util.HashSet;
import java.util.Set;

import unnamed.AppUtils;
import unnamed.ColorResources;
import unnamed.FileMover;
import unnamed.FileUtils;
import unnamed.Analytics;
import unnamed.LocationDetector;
import unnamed.NotificationHelper;

/**
 * Detect auto-start conditions and apply certain action if detected.
 */
public class DetectAutostartService extends Service implements LocationDetector.LocationListener {

	private static final String TAG = DetectAutostartService.class.getSimpleName();

	/**
	 * Created without a Looper argument, so it posts to the looper of the thread that constructs
	 * the service.
	 */
	private final Handler handler = new Handler();
	/**
	 * Time of the latest action-1 start command; ConditionChecker stops the service once
	 * maxRecordingTime milliseconds pass without another one.
	 */
	private long lastActivityTime = 0;
	private FileUtils storage = null;

	/**
	 * Set by onSpeedChanged after a run of fast readings and never cleared, so once true it
	 * satisfies condition "20" for the rest of this service instance.
	 */
	private boolean overspeedDetected = false;

	private Context context;

	private boolean started = false;

	private NotificationHelper notificationHelper;
	private PendingIntent mainActivityPendingIntent;
	private PendingIntent detectServicePendingIntent;

	private LocationDetector locationDetector = null;
	private long lastSpeedTime = 0;
	private int overspeedCount = 0;

	private CountdownTask countdownTask;
	private TextView countdownText = null;
	private Dialog countdownDialog = null;
	/**
	 * 1 for action "3" and 2 for action "4", chosen in startRecording and passed by CountdownTask
	 * as an extra to NoUIActivity.
	 */
	private int autostartAction = 1;

	private BluetoothAdapter bluetoothAdapter;
	private BluetoothA2dp a2dpProfile;
	private BluetoothHeadset headsetProfile;
	/**
	 * Latches to true when a saved device is seen connected; ConditionChecker only recomputes it
	 * while it is false, and resets it only when neither profile proxy is held.
	 */
	private boolean bluetoothConnected = false;

	/**
	 * Receives the A2DP and headset proxies that ConditionChecker requests; the answers arrive
	 * asynchronously, so the proxies usually show up on a later check cycle.
	 */
	private BluetoothProfile.ServiceListener profileListener = new BluetoothProfile.ServiceListener() {
		public void onServiceConnected(int profile, BluetoothProfile proxy) {
			if (profile == BluetoothProfile.A2DP) {
				a2dpProfile = (BluetoothA2dp) proxy;
			} else if (profile == BluetoothProfile.HEADSET) {
				headsetProfile = (BluetoothHeadset) proxy;
			}
		}

		// Closing and nulling the proxy lets the next ConditionChecker pass request a fresh one,
		// since it only asks while both proxies are null.
		public void onServiceDisconnected(int profile) {
			if (profile == BluetoothProfile.A2DP) {
				if (bluetoothAdapter != null && a2dpProfile != null) {
					bluetoothAdapter.closeProfileProxy(BluetoothProfile.A2DP, a2dpProfile);
					a2dpProfile = null;
				}
			} else if (profile == BluetoothProfile.HEADSET) {
				if (bluetoothAdapter != null && headsetProfile != null) {
					bluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, headsetProfile);
					headsetProfile = null;
				}
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();

		// Replaces the default handler for every thread in the process: any uncaught exception is
		// logged and the process exits.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
			AppUtils.log(getApplicationContext(), TAG, "Uncaught exception in DetectAutoStartService", 7);
			e.printStackTrace();
			AppUtils.logException(getApplicationContext(), "1", e);
			System.exit(0);
		});

		notificationHelper = new NotificationHelper(this);
		mainActivityPendingIntent = PendingIntent.getActivity(this, 9, new Intent(this, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
		int requestId = 2;
		Intent detectServiceIntent = new Intent(this, DetectAutostartService.class);
		// Action 2 makes onStartCommand refresh the detection and stop this service; this pending
		// intent is handed to the foreground notification builder.
		detectServiceIntent.putExtra("cz.example.dashcamtravel.intent.detect_autostart", 2);
		detectServicePendingIntent = PendingIntent.getService(this, requestId, detectServiceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// From Android O a service started with startForegroundService must call startForeground
		// promptly after starting.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			startForeground(1,
					notificationHelper.buildDetectAutostartNotification(detectServicePendingIntent, mainActivityPendingIntent));
		}

		context = this;
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		conditionChecker = new ConditionChecker();
		countdownTask = new CountdownTask();

		// If storage cannot be opened, the field stays null and startRecording skips its
		// free-space check.
		try {
			storage = new FileUtils(getApplicationContext());
		} catch (StorageException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			AppUtils.logException(this, "1", e);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		stopLocationDetector();

		if (bluetoothAdapter != null && a2dpProfile != null) {
			bluetoothAdapter.closeProfileProxy(BluetoothProfile.A2DP, a2dpProfile);
		}
		if (bluetoothAdapter != null && headsetProfile != null) {
			bluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, headsetProfile);
		}

		// Removing both callbacks keeps a pending check or countdown tick from running after the
		// service is gone.
		handler.removeCallbacks(conditionChecker);
		handler.removeCallbacks(countdownTask);

		if (countdownDialog != null && countdownDialog.isShowing()) {
			countdownDialog.dismiss();
		}

		if (locationDetector != null) {
			locationDetector.destroy();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, as a START_STICKY restart can deliver, changes nothing.
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				int action = bundle.getInt("cz.example.dashcamtravel.intent.detect_autostart", -1);
				switch (action) {
					case 1:
						// The started flag keeps repeated action-1 commands from posting a second
						// ConditionChecker loop; each one only refreshes lastActivityTime.
						if (!started) {
							if (AppUtils.getStringSetPref(context, "prefAutostartConditions", new HashSet<>())
									.contains("20")) {
								startLocationDetector();
							}
							handler.post(conditionChecker);
							started = true;
						}
						lastActivityTime = System.currentTimeMillis();
						break;

					case 2:
						AppUtils.refreshDetectAutostart(context);
						stopSelf();
						break;
				}

				// Read on every command that has extras, so a command without this extra resets
				// the limit to 30000 ms of inactivity.
				int maxTime = bundle.getInt("cz.example.dashcamtravel.intent.max_during_time", -1);
				if (maxTime > 0) {
					maxRecordingTime = maxTime;
				} else {
					maxRecordingTime = 30000;
				}
			}
		}

		return START_STICKY;
	}

	private void startLocationDetector() {
		if (locationDetector == null) {
			locationDetector = new LocationDetector(this);
		}
	}

	private void stopLocationDetector() {
		if (locationDetector != null) {
			locationDetector.stop();
			locationDetector = null;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public boolean stopService(Intent name) {
		return super.stopService(name);
	}

	@Override
	public void onDetectionEvent(LocationDetector.DetectionEvent detectionEvent) {}

	@Override
	public void onSpeedChanged(float speed, double latitude, double longitude, double altitude) {
		// A reading counts only if it is above 2.8 and arrives within 3000 ms of the previous one;
		// anything else resets the count. With one fast reading per second, the first resets the
		// count because lastSpeedTime starts at 0. The next six raise it to 6, and 6 > 5 sets
		// overspeedDetected on the seventh reading.
		if (speed > 2.8f && (System.currentTimeMillis() - lastSpeedTime) < 3000) {

			overspeedCount++;

			if (overspeedCount > 5) {
				overspeedDetected = true;
			}

		} else {
			overspeedCount = 0;
		}

		lastSpeedTime = System.currentTimeMillis();
	}

	/**
	 * Builds the dialog from the application context, so it needs an overlay window type; callers
	 * check canDrawOverlays first.
	 */
	private void showCountdownDialog() {

		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(getApplicationContext(), R.style.Theme_AppCompat_DayNight_Dialog_Alert);
			builder.setView(R.layout.start_recording_countdown);
			builder.setCancelable(false);
			// The Back key and the cancel button only dismiss. The dismiss listener turns any
			// dismissal into cancel, which stops the countdown and the service. That includes the
			// dismissal CountdownTask makes when the count ends.
			builder.setOnCancelListener(dialogInterface -> {
				handler.removeCallbacks(countdownTask);
				stopSelf();
			});
			builder.setOnDismissListener(DialogInterface::cancel);
			builder.setOnKeyListener((arg0, keyCode, event) -> {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					AppUtils.log(context, TAG, "Auto-start canceled by user.", 7);
					countdownDialog.dismiss();
					return true;
				}
				return false;
			});
			countdownDialog = builder.create();
			Window window = countdownDialog.getWindow();
			// Without a window the type cannot be set, so no dialog is shown, but the countdown
			// the caller posts still runs.
			if (window == null) {
				return;
			}

			// TYPE_APPLICATION_OVERLAY is required for overlay windows from Android O; older
			// releases use TYPE_SYSTEM_ALERT.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
			} else {
				window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			}

			countdownDialog.show();

			// The views are looked up only after show(), which is when the dialog's layout is
			// installed.
			countdownText = countdownDialog.findViewById(R.id.countdown);
			Button cancelButton = countdownDialog.findViewById(R.id.cancel);

			cancelButton.setOnClickListener((view) -> {
				AppUtils.log(context, TAG, "Auto-start canceled by user.", 7);
				countdownDialog.dismiss();
			});
		} catch (Exception e) {
			// Failures are logged, and a dialog already showing is dismissed, which through the
			// dismiss listener also stops the service.
			e.printStackTrace();
			AppUtils.logException(context, "1", e);

			if (countdownDialog != null && countdownDialog.isShowing()) {
				countdownDialog.dismiss();
			}
		}
	}

	/**
	 * Static gate, used by OrdinaryJobService and on each ConditionChecker pass. It is true only
	 * when some condition is selected, RecordService is not running, and storage is defined.
	 * Notifications 3, 14 and 7 must be inactive, and notification 8 inactive unless the action
	 * pref is "1". The Bluetooth and location prerequisites must also hold. For example, {"50"}
	 * with no saved device or with Bluetooth off gives false.
	 */
	public static boolean canAutostart(final Context context,
	                            final NotificationHelper notificationHelper) {

		if (context == null || notificationHelper == null) {
			return false;
		}

		Set<String> autostartConditionsValues = AppUtils.getStringSetPref(context, "prefAutostartConditions", new HashSet<>());
		Set<String> selectedBluetoothDeviceValues = AppUtils.getStringSetPref(context, "prefSelectedBluetoothDevice", new HashSet<>());

		boolean recordingIsRunning = AppUtils.isServiceRunning(RecordService.class, context);
		boolean storageDefined = AppUtils.isStorageDefined();

		boolean noSpaceNotiActive = notificationHelper.isNotificationActive(8);
		boolean lowBatteryNotiActive = notificationHelper.isNotificationActive(3);
		boolean preRecordingErrorNotiActive = notificationHelper.isNotificationActive(14);
		boolean recordingErrorNotiActive = notificationHelper.isNotificationActive(7);

		boolean actionIsNormal = AppUtils.getStringPref(context, "prefAutostartAction", "1").equalsIgnoreCase("1");
		boolean gpsGranted = LocationDetector.hasLocationPermission(context);

		boolean btAdapterAndDevicesOkay;
		// Condition "20" needs location permission; if it is not selected this is true regardless.
		boolean s19_overspeedOkay = gpsGranted || !autostartConditionsValues.contains("20");
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		boolean bluetoothOn = bluetoothAdapter != null && bluetoothAdapter.isEnabled();
		// Condition "50" needs at least one saved device and an enabled adapter; whether a device
		// is actually connected is left to ConditionChecker.
		btAdapterAndDevicesOkay = !autostartConditionsValues.contains("50") || (!selectedBluetoothDeviceValues.isEmpty() && bluetoothOn);

		return !autostartConditionsValues.isEmpty() && !recordingIsRunning && storageDefined
				&& (!noSpaceNotiActive || actionIsNormal)
				&& !lowBatteryNotiActive && !preRecordingErrorNotiActive && !recordingErrorNotiActive
				&& btAdapterAndDevicesOkay && s19_overspeedOkay;
	}

	/**
	 * One pass of the detection loop: it stops the service, starts the chosen action, or reposts
	 * itself 5000 ms later.
	 */
	class ConditionChecker implements Runnable {

		@Override
		public void run() {

			// Requests are made only while no proxy is held and Bluetooth is on, so they are not
			// repeated every cycle once obtained.
			if ((a2dpProfile == null && headsetProfile == null)
					&& bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
				bluetoothAdapter.getProfileProxy(context, profileListener, BluetoothProfile.A2DP);
				bluetoothAdapter.getProfileProxy(context, profileListener, BluetoothProfile.HEADSET);
			}


			long inactiveTime = System.currentTimeMillis() - lastActivityTime;
			// Example: with the default 30000 ms, if no action-1 command has arrived for 30
			// seconds the service stops even though conditions are still unmet.
			if (inactiveTime >= maxRecordingTime) {
				stopSelf();
				return;
			}

			// A prerequisite that fails or throws ends the service instead of polling on.
			try {
				if (!canAutostart(context, notificationHelper)) {
					stopSelf();
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
				AppUtils.logException(context, "1", e);
				stopSelf();
				return;
			}

			boolean powerConnected = AppUtils.isPowerConnected(context);
			boolean connectedToInternet = AppUtils.isConnectedToInternet(context);

			Set<String> autostartConditionsValues = AppUtils.getStringSetPref(getApplicationContext(), "prefAutostartConditions", new HashSet<>());

			if (a2dpProfile == null && headsetProfile == null) {
				bluetoothConnected = false;
			} else {
				Set<String> selectedBluetoothDevices = AppUtils.parseBluetoothAddresses(
						AppUtils.getStringSetPref(context, "prefSelectedBluetoothDevice", new HashSet<>())
				);
				// Matching compares the parsed saved addresses with the connected-device addresses
				// of both profiles; a single match is enough.
				if (!bluetoothConnected && selectedBluetoothDevices.size() != 0) {
					Set<String> connectedBtDevices = new HashSet<>();
					if (a2dpProfile != null) {
						connectedBtDevices.addAll(AppUtils.getAddresses(a2dpProfile.getConnectedDevices()));
					}
					if (headsetProfile != null) {
						connectedBtDevices.addAll(AppUtils.getAddresses(headsetProfile.getConnectedDevices()));
					}
					for (String btDevice : selectedBluetoothDevices) {
						if (connectedBtDevices.contains(btDevice)) {
							bluetoothConnected = true;
							break;
						}
					}
				}
			}

			// Every selected condition must hold and unselected ones are ignored. With
			// {"30","50"}, power must be connected and a saved device seen, while speed and
			// internet do not matter.
			boolean valid_auto_start =
							   !autostartConditionsValues.isEmpty()
							&& (!autostartConditionsValues.contains("20") || overspeedDetected)
							&& (!autostartConditionsValues.contains("30") || powerConnected)
							&& (!autostartConditionsValues.contains("40") || connectedToInternet)
							&& (!autostartConditionsValues.contains("50") || bluetoothConnected);

			if (valid_auto_start) {
				startRecording(autostartConditionsValues, powerConnected, connectedToInternet);
			} else {
				handler.postDelayed(this, 5000);
			}
		}

		/**
		 * Battery and free-space checks come first and end the service with a warning. Otherwise
		 * each met condition is reported, then prefAutostartAction picks what happens.
		 */
		private void startRecording(Set<String> autostartConditionsValues, boolean powerConnected, boolean connectedToInternet) {

			// Example: with the default threshold 4, a battery level of 4 or less blocks the
			// start.
			if (AppUtils.getBatteryLevel(context) <= AppUtils.getIntPref(context, "prefLowBattery", 4)) {
				AppUtils.log(context, TAG, "Not need to start RecordService by (low battery level).",
						1);
				PendingIntent contentIntent = PendingIntent.getActivity(context, 9,
						new Intent(context, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
				notificationHelper.showAutostartWarning(contentIntent, 2);
				stopSelf();
				return;
			}

			if (storage != null && FileMover.getFreeSpace(storage.getStorageDir().getPath()) < 157286400L) {
				AppUtils.log(context, TAG, "Not need to start RecordService by (no free space).",
						1);
				PendingIntent contentIntent = PendingIntent.getActivity(context, 9,
						new Intent(context, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
				notificationHelper.showAutostartWarning(contentIntent, 1);
				stopSelf();
				return;
			}

			Analytics gaManager = new Analytics(context);

			if (autostartConditionsValues.contains("20") && overspeedDetected) {
				gaManager.sendAutostartCondition("Overspeed");
				AppUtils.log(context, TAG, "Auto-start: detected by Overspeed", 7);
			}
			if (autostartConditionsValues.contains("30") && powerConnected) {
				gaManager.sendAutostartCondition("Power connection");
				AppUtils.log(context, TAG, "Auto-start: detected by Power connection", 7);
			}
			if (autostartConditionsValues.contains("40") && connectedToInternet) {
				gaManager.sendAutostartCondition("Internet connection");
				AppUtils.log(context, TAG, "Auto-start: detected by Internet connection", 7);
			}
			if (autostartConditionsValues.contains("50") && bluetoothConnected) {
				gaManager.sendAutostartCondition("Bluetooth");
				AppUtils.log(context, TAG, "Auto-start: detected by Bluetooth", 7);
			}

			String autoStartAction = AppUtils.getStringPref(context, "prefAutostartAction", "1");
			switch (autoStartAction) {
				// Any value other than "2", "3" or "4", including the default "1", only shows the
				// autostart notification.
				default:
					gaManager.sendAutostartAction("Only noti");
					notificationHelper.showAutostartNotification(mainActivityPendingIntent);
					break;

				case "3":
					gaManager.sendAutostartAction("Normal");
					autostartAction = 1;
					// Without overlay permission no dialog appears, but the countdown still runs
					// and CountdownTask falls back to a notification at the end.
					if (AppUtils.canDrawOverlays(context)) {
						showCountdownDialog();
					}
					handler.post(countdownTask);
					break;

				case "4":
					gaManager.sendAutostartAction("Graphics");
					autostartAction = 2;
					if (AppUtils.canDrawOverlays(context)) {
						showCountdownDialog();
					}
					handler.post(countdownTask);
					break;

				case "2":
					gaManager.sendAutostartAction("Background");
					Intent recordServiceIntent = new Intent(DetectAutostartService.this.getApplicationContext(), RecordService.class);
					recordServiceIntent.putExtra("record_service_intent_request", 1);
					ColorResources.startForegroundService(DetectAutostartService.this.getApplicationContext(), recordServiceIntent);
					break;
			}

			// the countdown task takes over for the normal and graphics actions
			if (!autoStartAction.equals("3") && !autoStartAction.equals("4")) {
				stopSelf();
			}
		}
	}

	ConditionChecker conditionChecker;

	/**
	 * Counts down once per second from 5; the single instance is created in onCreate and
	 * secondsLeft is never reset.
	 */
	class CountdownTask implements Runnable {

		private int secondsLeft = 5;

		@Override
		public void run() {
			// Trace: ticks one second apart show 5, 4, 3, 2, 1. The tick after the one showing 1
			// finds secondsLeft at 0, about five seconds after the first, and launches.
			if (secondsLeft <= 0) {
				if (countdownDialog != null) {
					countdownDialog.dismiss();
				}

				if (context == null) {
					return;
				}

				Intent intent = new Intent(context, NoUIActivity.class);
				intent.putExtra("cz.example.dashcamtravel.intent.record_activity_autostart_action", autostartAction);
				// NEW_TASK is required to start an activity from a service context.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

				// Without overlay permission the launch goes through a notification instead, and
				// the service ends here.
				if (!AppUtils.canDrawOverlays(context)) {
					new NotificationHelper(context).showStartRecordingNotification(intent);
					stopSelf();
					return;
				}

				context.startActivity(intent);
			} else {
				if (countdownText != null) {
					countdownText.setText(String.valueOf(secondsLeft));
				}
				secondsLeft--;

				handler.postDelayed(this, 1000);
			}
		}
	}

	/**
	 * Inactivity limit in milliseconds, set in onStartCommand and read by ConditionChecker.
	 */
	private int maxRecordingTime;
}
