package cz.lannelor.dashcamtravel;

import android.Manifest;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.media.CamcorderProfile;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Layout;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;

import cz.lannelor.dashcamtravel.exception.StorageException;
import cz.lannelor.dashcamtravel.service.RecordService;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import unnamed.BroadcastManager;
import unnamed.DrawableTarget;
import unnamed.PermissionUtils;
import unnamed.ColorResources;
import unnamed.AppUtils;
import unnamed.FileUtils;
import unnamed.Transition;
import unnamed.GlideManager;
import unnamed.AdBanner;
import unnamed.PreferenceLoader;
import unnamed.PurchaseManager;
import unnamed.RootChecker;
import unnamed.ExpertSetup;
import unnamed.Analytics;
import unnamed.PermissionIntents;
import unnamed.NotificationHelper;

public class MainActivity extends AppCompatActivity implements View.OnLongClickListener {
	
	public Context context;
	public PurchaseManager purchaseManager;
	public String autostartAction = "-1";
	/**
	 * Set by handleAutostart to 1 for actions "2" and "3" and to 2 for "4", then passed to
	 * RecordActivity.
	 */
	public int recordMode = 1;
	public boolean overflowed = false; //Has overflow been reported?
	public boolean notOverflowed = false;
	/**
	 * Open dialogs keyed by DialogId code, so onDestroy can dismiss them all.
	 */
	@SuppressLint("UseSparseArrays")
	public HashMap<Integer,Dialog> dialogs = new HashMap<>();
	public NotificationHelper notifier;
	public Analytics analytics;
	public long lastClickTime = 0;
	public AdBanner adManager;
	public TextView countdownText = null;
	/**
	 * The no-arg Handler binds to the thread creating the activity, the main thread, so
	 * CountdownTask may touch views.
	 */
	public final Handler handler = new Handler();
	public CountdownTask countdownTask;
	public static final String TAG = MainActivity.class.getSimpleName();
	/**
	 * Static and shared by every MainActivity instance. watchTextOverflow uses it to skip layouts
	 * while paused.
	 */
	public static boolean isResumed = false; // Reference to the actual state of Activity.
	public RelativeLayout mainLayout;
	public ImageView logoImage;
	public TextView appNameText;
	public ImageView recordIcon;
	public LinearLayout recordLayout;
	public LinearLayout playLayout;
	public LinearLayout settingsLayout;
	public LinearLayout helpLayout;
	public LinearLayout proLayout;
	public LinearLayout introLayout;
	public TextView settingsText;
	public FrameLayout adContainer;
	public Resources res;
	private ViewTreeObserver.OnGlobalLayoutListener overflowListener;

	/**
	 * Auto-start countdown run on the main handler. Each run shows secondsRemaining and posts
	 * itself again one second later. Starting from 7, the dialog shows 7 down to 1, and the action
	 * fires on the eighth run, about 7 s after the first post.
	 */
	public class CountdownTask implements Runnable {

		public int secondsRemaining = 7;

		@Override public void run() {
			// At zero the task is not posted again, so the countdown ends here whether or not an
			// action matches.
			if (secondsRemaining <= 0) {
				// Dismiss dialog
				Dialog d = dialogs.get(DialogId.AUTOSTART_COUNTDOWN.getCode());
				// The dialog is dismissed before the action so it does not stay on screen over the
				// next activity or after finish().
				if (d != null)
					d.dismiss();
				
				// context is assigned in onCreate; while it is null the action is dropped.
				if (context == null)
					return;
				
				// Get Service or Activity
				switch (autostartAction) {
				
					// "2" records in a foreground RecordService with request 1 and then closes
					// this screen.
					case "2":   // Start recording in background.
						Intent i = new Intent(context.getApplicationContext(), RecordService.class);
						i.putExtra("record_service_intent_request", 1);
						ColorResources.startForegroundService(context.getApplicationContext(), i);
						
						//Finish this activity
						MainActivity.this.finish();
						
						break;
					
					// "3" and "4" open the same activity. They differ only by recordMode, which
					// handleAutostart set to 1 or 2 before posting this task.
					case "3":   //Open record activity - counter is zero, so start recording right now
						i = new Intent(context, RecordActivity.class);
						i.putExtra("cz.exampledev.dashcamtravel.intent.record_activity_autostart_action", recordMode);
						context.startActivity(i);
						
						break;
					
					case "4":   //Open record activity - counter is zero, start recording right now
						i = new Intent(context, RecordActivity.class);
						i.putExtra("cz.exampledev.dashcamtravel.intent.record_activity_autostart_action", recordMode);
						context.startActivity(i);
						
						break;
					
					default:    //do nothing
				}
				
				return;
			}
			
			// Update Dialog Text
			if (countdownText != null)
				countdownText.setText(String.valueOf(secondsRemaining));

			//Tick and post again
			secondsRemaining --;
			// Posting again is what keeps the countdown alive. Removing this task from the handler
			// (dialog cancel, onDestroy) stops the auto-start.
			handler.postDelayed(this, 1000);
		}
	}
	
	@Override public void attachBaseContext(Context newBase) {
		super.attachBaseContext(newBase);
	}
	
	@Override public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		AppUtils.log(this, TAG, "onActivityResult() requestCode: " + requestCode + " resultCode: " + resultCode, 1);
		
		// Request codes: 1 returns from overlay settings, 2 from app settings (permissions are
		// asked again), 3 from the protected-apps screen.
		if (requestCode == 1) {
			
			if (!AppUtils.canDrawOverlays(this)) {
				AppUtils.showToast(this, 1, String.format(res.getString(R.string.thisPermissionNotAllowed), "Draw overlay"), 1);
				
				finish();
				return;
			}
			
			// Continue - pass permission.
			allPermissionsGranted2();
			
		} else if (requestCode == 2) {  //Returned from application settings.
			requestAllPermissions2();
			
		} else if (requestCode == 3) {    //Protected app.
			protectedAppDone2();
		}
	}
	
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// handleIntent runs before the layout is set. Its finish() does not end onCreate, which
		// still runs to the end.
		AppUtils.log(this, TAG, "onCreate()", 7);
		
		//Handle extras of the launching intent.
		handleIntent(getIntent());
		
		//Set flag isBilled to false.
		DashCamTravel.setBilled(false);
		
		//Setup billing system.
		purchaseManager = new PurchaseManager(this, TAG);
		
		//Set layout
		setContentView(R.layout.activity_main);
		
		//Setup analytics
		analytics = new Analytics(this);
		
		//Setup single banner view
		adContainer = findViewById(R.id.adViewContainer);
		if (AppUtils.areAdsEnabled(this))
			adManager = new AdBanner(this, adContainer, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", analytics);
		
		//Get actual context
		context = this;
		
		//Get resources
        res = this.getResources();
        
        //Setup countdown Task
        countdownTask = new CountdownTask();
        
        logoImage = findViewById(R.id.imageLogo);
        appNameText = findViewById(R.id.textDashCam);
        mainLayout = findViewById(R.id.main);
        recordIcon = findViewById(R.id.recordIcon);
        recordLayout = findViewById(R.id.recordLayout);
        playLayout = findViewById(R.id.playLayout);
        settingsLayout = findViewById(R.id.settingsLayout);
        helpLayout = findViewById(R.id.helpLayout);
        proLayout = findViewById(R.id.proLayout);
        introLayout = findViewById(R.id.introLayout);
        settingsText = findViewById(R.id.settingsText);
        
        //Load app background
		GlideManager.with(this).load(getDrawable(R.drawable.act_background)).into(new DrawableTarget<Drawable>() {
			@Override public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {
				introLayout.setBackground(drawable);
				mainLayout.setBackground(drawable);
			}
			
			@Override public void onLoadCleared(Drawable placeholder) {
			
			}
		});
		
		//Set callbacks
		recordLayout.setOnLongClickListener(this);

		//Load default preferences
		PreferenceLoader.setDefaultValues(this, R.xml.preferences_main, false);
		PreferenceLoader.setDefaultValues(this, R.xml.preferences_others, false);
		
		//Create Notification helper.
		notifier = new NotificationHelper(this);

		//Log line to separate sessions.
		AppUtils.logSessionStart(this);
		
		//Are we on rooted device?
		RootChecker.INSTANCE.checkRooted(result -> {
			AppUtils.log(this, TAG, "Rooted: " + result, 7);
		});
		
		//Print name of version.
		AppUtils.log(this, TAG, "VersionName: 1.8.0 (0125) VersionCode: 130", 7);

		// Is special action needed?
		if (AppUtils.getBooleanPref(context, "prefFirstRun", true)) {
			setDefaultVideoResolution();
			setDefaultVideoScreenResolution();
			showTermsDialog();
			reportScreenDensity();
			AppUtils.initFirstRun(this);
			
			//Store new version code
			AppUtils.putIntPref(context, "prefVersionCode", 130);
			
			//Report version info to analytics.
			analytics.setFirstVersion(AppUtils.getVersionInfo(this));
			
		} else if (AppUtils.getIntPref(context, "prefVersionCode", 0) != 130 &&
				   !AppUtils.getBooleanPref(context, "prefFirstRun", true)) {
			
			//Apply intro, allow permissions if lower than current version.
			playIntroAnimation();

			// Each migration has its own try, so a failure is reported and startup continues.
			// prefVersionCode is set to 130 afterwards either way.
			try {
				
				//First time allow graphic activity.
				if (AppUtils.getIntPref(context, "prefVersionCode", 999) <= 122) {
					// For stored versions up to 122, "9" is added to prefDisplayGraphics. The
					// default 999 keeps a missing key from triggering it. Example: stored 110 runs
					// both steps, 120 runs only this one, 125 runs neither.
					HashSet<String> display = (HashSet<String>) AppUtils.getStringSetPref(this, "prefDisplayGraphics", new HashSet<String>());
					display.add("9");
					AppUtils.putStringSetPref(this, "prefDisplayGraphics", display);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				AppUtils.reportException(this, "1b", e);
			}
			
			try {
				
				// Stored versions up to 112 are asked for READ_PHONE_STATE under request code 1.
				if (AppUtils.getIntPref(context, "prefVersionCode", 999) <= 112) {
					requestNewPermission2(Manifest.permission.READ_PHONE_STATE);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				AppUtils.reportException(this, "6", e);
			}
			
			//Store new version code
			AppUtils.putIntPref(context, "prefVersionCode", 130);

		} else if (savedInstanceState == null) {
			
			//Normal startup
			playIntroAnimation();
			
		} else { //This is probably recreation of activity after phone rotation
			
			// Hide intro layout
			if (introLayout != null)
				introLayout.setVisibility(View.GONE);
		}
		
		//Load advertising ID.
		String aaid = AppUtils.getAdvertisingId(this);
		if (aaid != null) {
			
			//Set flag that advertising ID is known
			DashCamTravel.setHasAdvertisingId(true);
			
			//Store to analytics
			analytics.setAdvertisingId(aaid);

		}
		
		//Report all essential info on startup
		reportDeviceInfo();
		
		//Enable boot receiver if needed
		AppUtils.enableBootReceiver(getApplicationContext());
		
		//Get app ready to automatically start recording
		handleAutostart();
	}
	
	/**
	 * Removing the callbacks keeps a pending auto-start from launching a service or activity after
	 * this screen is gone.
	 */
	@Override public void onDestroy() {
		super.onDestroy();
		
		AppUtils.log(this, TAG, "onDestroy()", 7);
		
		// Destroy ad manager.
		if (adManager != null)
			adManager.destroy();
		
		//Release purchase manager
		purchaseManager.destroy();
		
		//Destroy all dialogs to prevent window leaks.
		dismissAllDialogs();
		
		//Stop Handler
		handler.removeCallbacks(countdownTask);
		
	}
	
	@Override public boolean onLongClick(View v) {
	
		AppUtils.log(this, TAG, "onLongClick()", 7);
		
		// Ignore clicks within 150 ms of the previous one.
		if (System.currentTimeMillis() - lastClickTime < 150L) {
			return true;
		} else {
			// lastClickTime is shared by all button handlers, so any tap blocks every button for
			// 150 ms.
			lastClickTime = System.currentTimeMillis();
		}
		
		if (v == recordLayout) {
		
			
			//Check if RecordService is running
			boolean isServiceRunning = AppUtils.isServiceRunning(RecordService.class, this);
			AppUtils.log(this, TAG, "Running RecordService class? " + isServiceRunning, 1);
			
			// A long click only acts while background recording runs; otherwise it is swallowed.
			if (isServiceRunning) {
				
				// Vibrate briefly.
				AppUtils.vibrate(this, 150);
				
				//Display progress bar
				AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this.context);
				builder.setView(R.layout.progressbar);
				AlertDialog progressDialog = builder.create();
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setCancelable(false);
				try {
					progressDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
					AppUtils.reportException(this, "1", e);
				}
				// The progress dialog is not cancelable. It closes on the
				// stoppedBackgroundRecording broadcast (statusReceiver case 1), which is only
				// received between onResume and onPause.
				dialogs.put(DialogId.PROGRESS_BAR.getCode(), progressDialog);
				
				// Send request to the running RecordService via Intent.
				Intent i = new Intent(this, RecordService.class);
				// Request 1000 goes to the running RecordService. The stop broadcast that follows
				// clears the dialog.
				i.putExtra("record_service_intent_request", 1000);
				startService(i);
				
			}
		}
		
		// Always consumes the long click, so the click handler of the same view does not also
		// fire.
		return true;
	}
	
	@Override public void onNewIntent(Intent intent) {
		AppUtils.log(this, TAG, "onNewIntent()", 1);
		super.onNewIntent(intent);
		
		//Handle extras of the new intent.
		handleIntent(intent);
	}
	
	@Override public void onPause() {
		super.onPause();
		
		AppUtils.log(this, TAG, "onPause()", 7);
		
		//Set flag
		isResumed = false;
		
		//Pause ad view.
		if (adManager != null)
			adManager.pause();
		
		// Stop local broadcast receiver.
		BroadcastManager.getInstance(this).unregisterReceiver(statusReceiver);
	}
	
	@Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		
		AppUtils.log(this, TAG, "onRequestPermissionsResult()", 1);
		
		//List of names.
		StringBuilder s = new StringBuilder();
		
		// Only request code 0 from requestAllPermissions2 is handled. Results for code 1 from
		// requestNewPermission2 end here with no further step.
		switch (requestCode) {
			
			case 0: {
				
				//Check permissions.
				for (int i = 0; i < permissions.length; i++) {
					AppUtils.log(this, TAG, "permission: " + permissions[i] + " granted: " + grantResults[i], 3);
					
					// Select what is not granted.
					String permission = permissions[i];
					
					// Only camera and storage denials are listed. Any other denied permission is
					// passed over, and the chain moves on to the overlay check.
					switch (permission) {
						
						case Manifest.permission.CAMERA:
							if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
								s.append(getString(R.string.permCamera));
							}
							break;
						
						case Manifest.permission.WRITE_EXTERNAL_STORAGE:
							if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
								s.append(getString(R.string.permWriteExternalStorage));
							}
							break;
					}
				}
				
				// An empty list means nothing listed was denied.
				if (!s.toString().isEmpty()) {
					
					//Show error to user.
					try {
						String title = getString(R.string.permissionRequired);
						
						AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(title).setMessage(s.toString()).setCancelable(false).
								setPositiveButton(R.string.retry, (dialog, which) -> requestAllPermissions2()).
								setNeutralButton(R.string.settings, (dialog, which) -> startActivityForResult(new PermissionIntents(context).getAppSettingsIntent(), 2));

						// The dialog is not cancelable, so Back is caught here and closes both the
						// dialog and the activity. Returning false lets the key go on to the
						// dialog.
						builder.setOnKeyListener((dialog, keyCode, event) -> {
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								Dialog d = dialogs.get(DialogId.PERMISSION.getCode());
								if (d != null)
									d.dismiss();
								
								MainActivity.this.finish();
							}
							return false;
						});
						
						final Dialog dialog = builder.create();
						dialog.show();
						dialogs.put(DialogId.PERMISSION.getCode(), dialog);
						
					} catch (Exception e) {
						e.printStackTrace();
						AppUtils.reportException(this, "1", e);
					}
					
				} else {
					
					//Move on.
					checkDrawOverlayPermission2();
				}
				
				break;
			}
		}
	}
	
	@Override public void onRestart() {
		super.onRestart();
	}
	
	@Override public void onResume() {
		super.onResume();
		
		AppUtils.log(this, TAG, "onResume()", 7);
		
		// Reset number of camera restarts.
		RecordActivity.restartCount = 0;
		
		//Watch offset and potentially set smaller font of settings text view
		watchTextOverflow();
		
		//Clear all animations from layouts
		recordLayout.clearAnimation(); recordLayout.setAlpha(1);
        playLayout.clearAnimation(); playLayout.setAlpha(1);
        settingsLayout.clearAnimation(); settingsLayout.setAlpha(1);
        helpLayout.clearAnimation(); helpLayout.setAlpha(1);
        proLayout.clearAnimation(); proLayout.setAlpha(1);
        
        //if RecordService is already running, leave icon on record blocked.
        boolean recordServiceIsAlreadyRunning = AppUtils.isServiceRunning(RecordService.class, this);
		// The icon state is read from the service here because start and stop broadcasts sent
		// while paused are missed.
		if (recordServiceIsAlreadyRunning) {
			recordIcon.setImageDrawable(getDrawable(R.drawable.act_record_btn_start_rec_background_disabled));
		} else {
			recordIcon.setImageDrawable(getDrawable(R.drawable.act_main_record));
		}
		
		//Re-read Purchase
        purchaseManager.queryPurchases(levels -> {
        	
        	//Apply the received levels
        	ProActivity.restoreLevels(MainActivity.this, levels, analytics);
        	
        	//Run update
            setLevelsUi();
        });

        // Set levels UI.
        setLevelsUi();
        
        //Resume ad view.
        if (adManager != null)
        	adManager.resume();
        
        //Register local broadcast receiver.
		IntentFilter filter = new IntentFilter();
		filter.addAction("cz.exampledev.dashcamtravel.broadcastAction.startedBackgroundRecording");
		filter.addAction("cz.exampledev.dashcamtravel.broadcastAction.stoppedBackgroundRecording");
		filter.addAction("cz.exampledev.dashcamtravel.broadcastAction.promotionschanged");
		filter.addAction("cz.exampledev.dashcamtravel.broadcastAction.levelsinitialized");
        // Registered here and unregistered in onPause, so the receiver only listens while resumed.
        // Broadcasts sent while paused are missed.
        BroadcastManager.getInstance(this).registerReceiver(statusReceiver, filter);
        
        // Report current screen to analytics.
        analytics.setCurrentScreen(this);
		
		// Set flag
		isResumed = true;
		
		//If app has expired, show popup message
		if (DashCamTravel.isDemoExpired() || DashCamTravel.isPromotionExpired()) {
			AppUtils.showToast(this, 1, this.res.getString(R.string.appExpired), 1);
		}
	}
	
	@Override public void onStart() {
		super.onStart();
	}
	
	@Override public void onStop() {
		super.onStop();
		
		AppUtils.log(this, TAG, "onStop()", 7);
	}
	
	public void onBtnHelp(View view) {
		AppUtils.log(this, TAG, "onBtnHelp()", 7);

		// Ignore clicks within 150 ms of the previous one.
		if (System.currentTimeMillis() - lastClickTime < 150L) {
			return;
		} else {
			lastClickTime = System.currentTimeMillis();
		}

		//Activity is not ready to work properly, return.
		if (!AppUtils.isActivityReady(this, true, dialogs, 9000))
            return;

        //Did user grant all permissions ?
        if (!PermissionUtils.hasPermissions(this, PermissionUtils.REQUIRED_PERMISSIONS)) {
            AppUtils.showToast(this, 1, res.getString(R.string.checkAllPermissionsInSettings), 1);
            return;
        }

        // The listener is set after startAnimation and still gets onAnimationEnd, because the
        // animation only starts at the next draw.
        Animation animation = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.main_activity_on_click);
		helpLayout.startAnimation(animation);
		
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override public void onAnimationStart(Animation animation) {
			
			}
			
			// The button stays at alpha 0 while the next screen opens. onResume clears the
			// animation and sets alpha back to 1.
			@Override public void onAnimationEnd(Animation animation) {
				
				//But remove image content!
				MainActivity.this.helpLayout.setAlpha(0);
				
				Intent i = new Intent(MainActivity.this.getApplicationContext(), HelpActivity.class);
				MainActivity.this.startActivity(i);
			}
			
			@Override public void onAnimationRepeat(Animation animation) {
				
			}
		});
	}
	
	public void onBtnPlay(View view) {
		AppUtils.log(this, TAG, "onBtnPlay()", 7);
		
		// Ignore clicks within 150 ms of the previous one.
		if (System.currentTimeMillis() - lastClickTime < 150L) {
			return;
		} else {
			lastClickTime = System.currentTimeMillis();
		}

		//Activity is not ready to work properly, return.
		if (!AppUtils.isActivityReady(this, true, dialogs, 9000))
            return;

        //Did user grant all permissions ?
        if (!PermissionUtils.hasPermissions(this, PermissionUtils.REQUIRED_PERMISSIONS)) {
            AppUtils.showToast(this, 1, res.getString(R.string.checkAllPermissionsInSettings), 1);
            return;
        }

        Animation animation = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.main_activity_on_click);
		playLayout.startAnimation(animation);
		
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override public void onAnimationStart(Animation animation) {
				
			}
			
			@Override public void onAnimationEnd(Animation animation) {
				
				//But remove image content!
				MainActivity.this.playLayout.setAlpha(0);
				
				Intent i = new Intent(MainActivity.this.getApplicationContext(), PlayDirActivity.class);
				MainActivity.this.startActivity(i);
			}
			
			@Override public void onAnimationRepeat(Animation animation) {
				
			}
		});
	}
	
	public void onBtnPro(View view) {
		AppUtils.log(this, TAG, "onBtnPro()", 7);
		
		// Ignore clicks within 150 ms of the previous one.
		if (System.currentTimeMillis() - lastClickTime < 150L) {
			return;
		} else {
			lastClickTime = System.currentTimeMillis();
		}

		//Activity is not ready to work properly, return.
		if (!AppUtils.isActivityReady(this, true, dialogs, 9000))
            return;

        //Did user grant all permissions ?
        if (!PermissionUtils.hasPermissions(this, PermissionUtils.REQUIRED_PERMISSIONS)) {
            AppUtils.showToast(this, 1, res.getString(R.string.checkAllPermissionsInSettings), 1);
            return;
        }

        Animation animation = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.main_activity_on_click);
		proLayout.startAnimation(animation);
		
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override public void onAnimationStart(Animation animation) {
				
			}
			
			@Override public void onAnimationEnd(Animation animation) {
				
				//But remove image content!
				MainActivity.this.proLayout.setAlpha(0);
				
				Intent i = new Intent(MainActivity.this.getApplicationContext(), ProActivity.class);
				MainActivity.this.startActivity(i);
			}
			
			@Override public void onAnimationRepeat(Animation animation) {
				
			}
		});
	}
	
	public void onBtnRecord(View view) {
		AppUtils.log(this, TAG, "onBtnRecord()", 7);
		
		// Ignore clicks within 150 ms of the previous one.
		if (System.currentTimeMillis() - lastClickTime < 150L) {
			return;
		} else {
			lastClickTime = System.currentTimeMillis();
		}
		
        //Activity is not ready to work properly, return.
		if (!AppUtils.isActivityReady(this, true, dialogs, 9000))
			return;
		
		//Did user grant all permissions ?
		if (!PermissionUtils.hasPermissions(this, PermissionUtils.REQUIRED_PERMISSIONS)) {
			AppUtils.showToast(this, 1, res.getString(R.string.checkAllPermissionsInSettings), 1);
			return;
		}
		
		Animation animation = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.main_activity_on_click);
		
		//Check if RecordService is running.
		boolean isServiceRunning = AppUtils.isServiceRunning(RecordService.class, this);
		AppUtils.log(this, TAG, "Running RecordService class? " + isServiceRunning, 1);
		
		//Service is not running, open RecordActivity.
		if (!isServiceRunning) {
			
			//Clear all background notifications
			notifier.clearAll();
			
			// Start animation that launch RecordActivity
			recordLayout.startAnimation(animation);
			
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override public void onAnimationStart(Animation animation) {
					
				}
				
				@Override public void onAnimationEnd(Animation animation) {
					
					//But remove image content!
					MainActivity.this.recordLayout.setAlpha(0);
					
					Intent i = new Intent(MainActivity.this.getApplicationContext(), RecordActivity.class);
					MainActivity.this.startActivity(i);
				}
				
				@Override public void onAnimationRepeat(Animation animation) {
					
				}
			});
			
			
		} else {
			AppUtils.showToast(context, 1, getString(R.string.backgroundRecordingAlreadyRunning), 1);
		}
	}
	
	public void onBtnSettings(View view) {
		AppUtils.log(this, TAG, "onBtnSettings()", 7);
		
		// Ignore clicks within 150 ms of the previous one.
		if (System.currentTimeMillis() - lastClickTime < 150L) {
			return;
		} else {
			lastClickTime = System.currentTimeMillis();
		}

		//Activity is not ready to work properly, return.
		if (!AppUtils.isActivityReady(this, true, dialogs, 9000))
            return;

        //Did user grant all permissions ?
        if (!PermissionUtils.hasPermissions(this, PermissionUtils.REQUIRED_PERMISSIONS)) {
            AppUtils.showToast(this, 1, res.getString(R.string.checkAllPermissionsInSettings), 1);
            return;
        }

        Animation animation = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.main_activity_on_click);
		settingsLayout.startAnimation(animation);
		
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override public void onAnimationStart(Animation animation) {
				
			}
			
			@Override public void onAnimationEnd(Animation animation) {
				
				//But remove image content!
				MainActivity.this.settingsLayout.setAlpha(0);
				
				Intent i = new Intent(MainActivity.this.getApplicationContext(), PreferencesActivity.class);
				MainActivity.this.startActivity(i);
			}
			
			@Override public void onAnimationRepeat(Animation animation) {
				
			}
		});
	}
	
	public final BroadcastReceiver statusReceiver = new BroadcastReceiver() {
		@Override public void onReceive(final Context context, final Intent intent) {
			AppUtils.log(MainActivity.this.context, TAG, "BroadcastReceiver onReceive(): " + intent.getAction(), 1);
			
			// Unknown actions keep -1 and match no case below.
			int result = -1;
			
			String action = intent.getAction();
			if (action == null)
				return;
			
			switch (action) {
			
				case "cz.exampledev.dashcamtravel.broadcastAction.startedBackgroundRecording":
					result = 0;
					break;

				case "cz.exampledev.dashcamtravel.broadcastAction.stoppedBackgroundRecording":
					result = 1;
					break;
				
				case "cz.exampledev.dashcamtravel.broadcastAction.promotionschanged":
					result = 2;
					break;
				
				case "cz.exampledev.dashcamtravel.broadcastAction.levelsinitialized":
					result = 3;
					break;

			}
			
			switch (result) {
				
				case 0:
					
					if (recordIcon != null)
						recordIcon.setImageDrawable(getDrawable(R.drawable.act_record_btn_start_rec_background_disabled));
					
					break;
				
				// Besides the icon, this closes the progress dialog opened by a long click on
				// record.
				case 1:
					
					if (recordIcon != null)
						recordIcon.setImageDrawable(getDrawable(R.drawable.act_main_record));
					
					//Dismiss progress dialog
					dismissDialog(DialogId.PROGRESS_BAR);
					
					break;
				
				case 2:
				case 3:
					setLevelsUi();
					
					break;
				
			}
			
		}
	};
	
	/**
	 * Show a message dialog.
	 */
	public final void showErrorDialog(String error) {
		
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this).
					setMessage(error).setCancelable(true).
					setPositiveButton(R.string.ok, (dialog, which) -> {});

			AlertDialog dialog = builder.create();
			dialog.show();
			dialogs.put(DialogId.ERROR.getCode(), dialog);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Report actual screen density to analytics.
	 */
	public final void reportScreenDensity() {
		if (analytics == null)
			return;

		try {
			// densityDpi is mapped to a bucket name: 213 (TV) counts as HDPI, 280 as XHDPI, 360,
			// 400 and 420 as XXHDPI, and 560 as XXXHDPI. Any other value, such as 440, gives
			// "Unknown". Exceptions are dropped.
			switch (res.getDisplayMetrics().densityDpi) {
				
				case DisplayMetrics.DENSITY_LOW:
					analytics.setScreenDensity("LDPI");
					break;
				case DisplayMetrics.DENSITY_MEDIUM:
					analytics.setScreenDensity("MDPI");
					break;
				
				case DisplayMetrics.DENSITY_HIGH:
				case DisplayMetrics.DENSITY_TV:
					analytics.setScreenDensity("HDPI");
					break;
				
				case DisplayMetrics.DENSITY_XHIGH:
				case 280:
					analytics.setScreenDensity("XHDPI");
					break;
				
				case DisplayMetrics.DENSITY_XXHIGH:
				case 360:
				case DisplayMetrics.DENSITY_400:
				case DisplayMetrics.DENSITY_420:
					analytics.setScreenDensity("XXHDPI");
					break;
				
				case DisplayMetrics.DENSITY_560:
				case DisplayMetrics.DENSITY_XXXHIGH:
					analytics.setScreenDensity("XXXHDPI");
					break;
				
				default:
					analytics.setScreenDensity("Unknown");
			}

		} catch (Exception e) {}
	}

    /**
     * Dismiss all dialogs from HashMap "dialogs" and clear it.
     */
    public final void dismissAllDialogs() {

        try {
            // Entries are removed through the iterator, because calling dialogs.remove inside this
            // loop would throw ConcurrentModificationException.
            for (Iterator<Integer> it = dialogs.keySet().iterator() ; it.hasNext();) {

                Integer code = it.next();
				Dialog d = dialogs.get(code);
				if (d != null)
                	d.dismiss();
                
                it.remove();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	/**
	 * Report device info and few more params to analytics.
	 */
	public final void reportDeviceInfo() {
		
		// Each block below has its own try and report code, so one failure does not skip the rest.
		if (analytics == null) {
			return;
		}
		
		//Report the local path where we store our recording
		try {
            
            //Set screen name
            analytics.setScreenName(TAG);
            
            //Set VideoQuality
            analytics.setVideoQuality(TAG, AppUtils.getVideoQuality(this));
            
            //Store path
            String dir = AppUtils.getStringPref(this, "prefStorePath", "");
            if (!dir.isEmpty()) {
            	analytics.setStorePath(dir);
            }
            
		} catch (Exception e) {
			e.printStackTrace();
			AppUtils.reportException(this, "1", e);
		}
		
		//Report screen if we are on phone (or tablet)
		try {
			
			if (AppUtils.isTablet(this)) {
				AppUtils.log(this, TAG, "isTablet: true", 1);
				analytics.setDeviceType("tablet");
			} else {
				AppUtils.log(this, TAG, "isTablet: false", 1);
				analytics.setDeviceType("phone");
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			AppUtils.reportException(this, "2", e);
		}

		//Report device brand and model
		try {
			String brand = Build.BRAND;
			analytics.setBrand(brand);

			String model = Build.MODEL;

			// Example: brand "foo" with model "foo_Bar 2" becomes "FOO_BAR 2", then "_BAR 2", then
			// "BAR 2".
			model = model.toUpperCase();
			model = model.replace(brand.toUpperCase(), "");

			model = model.replace("_", "");
			model = model.trim();
			analytics.setModel(model);
			
			
		} catch (Exception e) {
			e.printStackTrace();
			AppUtils.reportException(this, "3", e);
		}
		
		//Report actual SDK version
		try {
			analytics.setSdkVersion(String.valueOf(Build.VERSION.SDK_INT));
		} catch (Exception e) {
			e.printStackTrace();
			AppUtils.reportException(this, "4", e);
		}
	}
	
	/**
	 * Adds a layout listener that shrinks settingsText by 1 px per layout pass while it wraps to
	 * more than one line. For example, a 40 px text on two lines goes 40, 39, 38 and so on until
	 * it fits on one. Each onResume replaces the previous listener, and a listener removes itself
	 * once the text is under 5 px.
	 */
	public final void watchTextOverflow() {
		//Watch if text overflow screen.
		
		if (overflowListener != null)
			settingsText.getViewTreeObserver().removeOnGlobalLayoutListener(overflowListener);
		
		overflowListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override public void onGlobalLayout() {
				
				//First check - is activity resumed?
				if (!isResumed) {
					// Layout passes while paused are ignored.
					return;
				}
				
				//Check...
				boolean isOverflow = false;
				
				Layout l = settingsText.getLayout();
				if (l != null) {
					int lines = l.getLineCount();
					if (lines > 1) {
						isOverflow = true;
					}
				}
				
				// Changing the size causes another layout pass that calls this listener again, and
				// that keeps the shrinking going.
				if (isOverflow) {
					//Set new size. In px.
					settingsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settingsText.getTextSize() - 1);
				}
				
				//Log results to analytics.
				if (!overflowed && isOverflow) {
					// Each flag lets its report go to analytics at most once per activity
					// instance.
					overflowed = true;
					analytics.reportTextOverflow("Overflow");
					
				} else if (!notOverflowed && !isOverflow) {
					notOverflowed = true;
					analytics.reportTextOverflow("Not overflow");
				}
				
				//Text is too small.
				if (settingsText.getTextSize() < 5) {
					//Remove listener
					settingsText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
			}
		};
		settingsText.getViewTreeObserver().addOnGlobalLayoutListener(overflowListener);
	}
	
	public final void playIntroAnimation() {
		
		ColorMatrix matrix = new ColorMatrix();
		
		Animation animLogoAndText = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.intro_in);
		Animation animBgrdHide = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.intro_out);
		Animation animLogoRotate = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.intro_rotate);
		animLogoRotate.setDuration(1000);
		
		if (appNameText != null && logoImage != null) {
			
			//Set animations
			AnimationSet animLogoAndTextSet = new AnimationSet(true);
			// AnimationSet(true) shares its interpolator, so the one set below replaces those of
			// both child animations.
			animLogoAndTextSet.addAnimation(animLogoAndText);
			animLogoAndTextSet.addAnimation(animLogoRotate);
			animLogoAndTextSet.setInterpolator(new AnticipateOvershootInterpolator(.01f));
			
			//Play animations
			appNameText.startAnimation(animLogoAndText);
			logoImage.startAnimation(animLogoAndTextSet);
			introLayout.startAnimation(animBgrdHide);

			//Set color filter (grayscale)
			matrix.setSaturation(0f);
			ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
			logoImage.setColorFilter(filter);
			appNameText.setTextColor(Color.GRAY);

			//Animate colors
			ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
			animator.setDuration(500);
			animator.setStartDelay(500);
			animator.setInterpolator(new LinearInterpolator());
			// A new ColorMatrixColorFilter is built per frame because the filter copies the matrix
			// when constructed, and changing the matrix alone does not update the logo. Saturation
			// goes from 0 to 1 over 500 ms after a 500 ms delay, so full colour arrives at about 1
			// s.
			animator.addUpdateListener(animation -> {
				matrix.setSaturation((Float) animation.getAnimatedFraction());
				ColorMatrixColorFilter filter1 = new ColorMatrixColorFilter(matrix);
				logoImage.setColorFilter(filter1);
			});
			animator.start();

			//Animate 'DashCam' to color
			Integer color = ColorResources.getColor(this, R.color.dashcamBlue);
			// The title fades from gray to dashcamBlue with the same delay and duration as the
			// logo.
			ValueAnimator animator2 = ValueAnimator.ofObject(new ArgbEvaluator(), Color.GRAY, color);
			animator2.setDuration(500);
			animator2.setStartDelay(500);
			animator2.setInterpolator(new LinearInterpolator());
			animator2.addUpdateListener(animation -> appNameText.setTextColor((Integer) animation.getAnimatedValue()));
			animator2.start();
			
			// Set animation listener - hide background image.
			animBgrdHide.setAnimationListener(new Animation.AnimationListener() {
				@Override public void onAnimationStart(Animation animation) {
				
				}
				
				// Permissions are requested only after the intro ends, so the permission dialogs
				// do not appear over it.
				@Override public void onAnimationEnd(Animation animation) {
					
					// Hide it so player layout will catch focus.
					MainActivity.this.introLayout.setVisibility(View.GONE);
					
					// Request permissions...
					requestAllPermissions2();
				}
				
				@Override public void onAnimationRepeat(Animation animation) {
				
				}
			});
		} else {
			// Hide it so player layout will catch focus.
			if (introLayout != null)
				introLayout.setVisibility(View.GONE);

			// Without the intro views, the permission chain starts at once.
			requestAllPermissions2();
		}
	}
	
	/*
	 * Called when the protected apps check is finished.
	 */
	public final void protectedAppDone2() {
		// End of the permission chain; it only logs.
		AppUtils.log(this, TAG, "protectedAppDone()", 1);
	}
	
	/*
	 * Request all permissions from the user for the device where real recording is done.
	 */
	public final void requestAllPermissions2() {
		AppUtils.log(this, TAG, "requestAllPermissions()", 1);
		
		// Start of the permission chain: runtime permissions (code 0), then overlay permission
		// (code 1), then allPermissionsGranted2, then the protected-apps check. When the required
		// permissions are already held, it goes straight to the overlay step.
		if (!PermissionUtils.hasPermissions(this, PermissionUtils.REQUIRED_PERMISSIONS)) {
			// No explanation needed; request the permission
			requestPermissions(PermissionUtils.ALL_PERMISSIONS, 0);
		} else {
			checkDrawOverlayPermission2();
		}
	}
	
	/**
	 * Requests a single permission from the user.
	 */
	public final void requestNewPermission2(String permission) {
		AppUtils.log(this, TAG, "requestNewPermission()", 1);
		
		//Is permission missing? If so make sure the user can grant it.
		if (!PermissionUtils.hasPermission(this, permission)) {

			String[] permissions = new String[] {permission};

            // No explanation needed; request the permission
            requestPermissions(permissions, 1);
        }
	}

	/**
	 * Called when all permissions are granted.
	 */
	public final void allPermissionsGranted2() {
		AppUtils.log(this, TAG, "allPermissionsGranted()", 1);
		
		try {
			// ExpertSetup runs only while no "expert" file exists in the storage dir. Storage and
			// IO failures are only printed, and any other exception is reported. The
			// protected-apps check runs in every case.
			File expertFile = new File(new FileUtils(this).getStorageDir(), "expert");
			if (!expertFile.exists()) {
				ExpertSetup.setup(this);
			}
			
		} catch (StorageException | IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			AppUtils.reportException(this, "1", e);
		}
		
		// Check protected apps if needed.
		checkProtectedApp2(MainActivity.this);
	}
	
	/**
	 * Checks the draw overlay permission and asks the user for it if needed.
	 */
	@SuppressLint ("WrongConstant") public final void checkDrawOverlayPermission2() {
		AppUtils.log(this, TAG, "checkDrawOverlayPermission()", 1);
		
		//Check if SYSTEM_ALERT_WINDOW is granted?
		boolean drawOverlay = AppUtils.canDrawOverlays(this);
		
		if (!drawOverlay) {
			
			try {
				// The answer comes back in onActivityResult with code 1.
				startActivityForResult(new PermissionIntents(this).getOverlayPermissionIntent(), 1);
				
			} catch (ActivityNotFoundException e) {
				try {
					e.printStackTrace();
					// Fallback for when the first intent has no handler. If this one fails too,
					// the user is told and the chain continues with allPermissionsGranted2.
					Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:cz.exampledev.dashcamtravel"));
					startActivityForResult(intent, 1);
					
				} catch (Exception e2) {
					e2.printStackTrace();
					AppUtils.reportException(this, "1", e2);
					AppUtils.showToast(this, 1, String.format(res.getString(R.string.thisPermissionNotAllowed), "Draw overlay"), 1);
					allPermissionsGranted2();
				}
			}
		} else {
			//Continue to the next step.
			allPermissionsGranted2();
		}
	}
	
	/**
	 * Check protected apps unless the user skipped it.
	 */
	public final void checkProtectedApp2(Context context) {
		checkProtectedAppIfNeeded(context, false);
	}
	
	/**
	 * Show protected apps dialog if needed or forced.
	 */
	public final void checkProtectedAppIfNeeded(Context context, boolean force) {
		AppUtils.log(this, TAG, "checkProtectedApp()", 1);
		
		int protectedIsOpen = 0;
		boolean skipCheck = AppUtils.getBooleanPref(context, "prefSkipCheckProtectedApp", false);

		try {
		
			// Once skipped, by the checkbox or because no intent resolved, the dialog is not shown
			// again unless forced.
			if (skipCheck && !force) {     // We don't check this again.
				protectedAppDone2();
				return;
			}
			
			// Check each protected apps intent.
			for (Intent intent : AppUtils.PROTECTED_APP_INTENTS) {
				
				// Check. Is application protected?
				if (AppUtils.isIntentAvailable(context, intent) || force) {
					
					// Only the first intent that resolves gets a dialog, since the loop breaks
					// after it. With force, the first intent in the list is used.
					final AppCompatCheckBox checkBox = new AppCompatCheckBox(context);
					LinearLayout layout = new LinearLayout(this);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					int margin = (int) getResources().getDimension(R.dimen.alertiDialogViewMargin);
					lp.setMargins(margin, margin, 0, 0);   //left, top, right, bottom
					layout.addView(checkBox, lp);
					
					checkBox.setText(R.string.doNotShowAgain);
					checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> AppUtils.putBooleanPref(context, "prefSkipCheckProtectedApp", isChecked));
					
					AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(R.string.alertAndroidSettings).setMessage(getString(R.string.alertAndroidSettingsPwrMan)).
							setView(layout).
							setCancelable(false).
							setPositiveButton(R.string.check, (dialog, id) -> {
								// Unforced, the protected-apps screen opens with code 3 and
								// onActivityResult ends the step. Forced, the dialog only informs
								// and ends the step at once.
								if (!force) {
									try {
										startActivityForResult(intent, 3);
										
									} catch (Exception e) {
										e.printStackTrace();
									}
								} else {
									protectedAppDone2();
								}
							}).
							setNegativeButton(R.string.cancel, (dialog, id) -> {
								protectedAppDone2();
							});
					
					Dialog dialog = builder.create();
					dialog.show();
					dialogs.put(DialogId.PROTECTED_APPS.getCode(), dialog);
					
					protectedIsOpen = 1;
					
					break;
				}
			}
			
			// No intent resolved, so this is remembered and the loop does not run on later
			// launches.
			if (protectedIsOpen == 0) {
				AppUtils.putBooleanPref(context, "prefSkipCheckProtectedApp", true);
				
				protectedAppDone2();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			AppUtils.reportException(this, "1", e);
			protectedAppDone2();
		}
	}
	
	/**
	 * Show dialog for app purposes and enforce user agrees with them.
	 */
	public final void showTermsDialog() {
		
		try {

			Dialog dialog;
			String title = getString(R.string.tofTitle);
			String message = getString(R.string.tofMessage);

			AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(title).setMessage(message).setCancelable(false).
					setPositiveButton(R.string.agree, (dialog1, which) -> {
							// Only accepting clears prefFirstRun. Back finishes the activity, and
							// the terms show again on the next launch.
							AppUtils.putBooleanPref(context, "prefFirstRun", false);
							
							playIntroAnimation();
					});

			builder.setOnKeyListener((dialog12, keyCode, event) -> {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					Dialog d = dialogs.get(DialogId.LEGAL_NOTICES.getCode());
					if (d != null)
						d.dismiss();

					finish();
				}

				return false;
			});
			dialog = builder.create();
			dialog.show();
			dialogs.put(DialogId.LEGAL_NOTICES.getCode(), dialog);

		} catch (Exception e) {
			e.printStackTrace();
			AppUtils.reportException(this, "1", e);

			// If the dialog cannot be shown, the intro still runs but prefFirstRun stays true, so
			// the terms are offered again on the next start.
			playIntroAnimation();
		}
	}
	
	/**
	 * Set default video resolution of Camera if none is set yet.
	 */
	public final void setDefaultVideoResolution() {

		// Returns while prefFirstRun is stored as true. An absent key reads as false here, the
		// opposite of the default used in onCreate.
		if (AppUtils.getBooleanPref(context, "prefFirstRun", false))
			return;
		
		// Set only when is in default state.
		if (AppUtils.getStringPref(this, "prefVideoResolution", "-1").equals("-1")) {
			
			// The first match wins: 720p on camera 0, then 480p, then HIGH, then LOW. The
			// preference holds the CamcorderProfile constant as a string.
			if (CamcorderProfile.hasProfile(0, CamcorderProfile.QUALITY_720P)) {
				AppUtils.putStringPref(this, "prefVideoResolution", String.valueOf(CamcorderProfile.QUALITY_720P));
				AppUtils.log(this, TAG, "setDefaultPreferenceVideoResolution(): " + CamcorderProfile.QUALITY_720P, 7);
				analytics.setVideoResolution(String.valueOf(CamcorderProfile.QUALITY_720P));
				
			} else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P)) {
				AppUtils.putStringPref(this, "prefVideoResolution", String.valueOf(CamcorderProfile.QUALITY_480P));
				AppUtils.log(this, TAG, "setDefaultPreferenceVideoResolution(): " + CamcorderProfile.QUALITY_480P, 7);
				analytics.setVideoResolution(String.valueOf(CamcorderProfile.QUALITY_480P));
				
			} else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_HIGH)) {
				AppUtils.putStringPref(this, "prefVideoResolution", String.valueOf(CamcorderProfile.QUALITY_HIGH));
				AppUtils.log(this, TAG, "setDefaultPreferenceVideoResolution(): " + CamcorderProfile.QUALITY_HIGH, 7);
				analytics.setVideoResolution(String.valueOf(CamcorderProfile.QUALITY_HIGH));
				
			} else {
				AppUtils.putStringPref(this, "prefVideoResolution", String.valueOf(CamcorderProfile.QUALITY_LOW));
				AppUtils.log(this, TAG, "setDefaultPreferenceVideoResolution(): " + CamcorderProfile.QUALITY_LOW, 7);
				analytics.setVideoResolution(String.valueOf(CamcorderProfile.QUALITY_LOW));
			}
		}
	}
	
	/**
	 * Set default screen resolution of video preference if none is set yet.
	 */
	public final void setDefaultVideoScreenResolution() {

		// Same prefFirstRun rule as setDefaultVideoResolution.
		if (AppUtils.getBooleanPref(context, "prefFirstRun", false))
			return;
		
		// Set only when is in default state.
		if (AppUtils.getStringPref(this, "prefVideoScreenResolution", "-1").equals("-1")) {
			
			double[] screenRes = AppUtils.getScreenResolution(this);
			
			// The doubles are truncated, so 1080.0 by 2340.0 is stored as "1080x2340".
			int width = (int) screenRes[0];
			int height = (int) screenRes[1];
			
			AppUtils.putStringPref(this, "prefVideoScreenResolution", width + "x" + height);
			AppUtils.log(this, TAG, "setDefaultPreferenceVideoScreenResolution(): " + width + "x" + height, 7);
			analytics.setVideoScreenResolution(String.valueOf(width) + "x" + String.valueOf(height));
		}
	}
	
	/**
	 * Set actual UI according to levels.
	 */
	public final void setLevelsUi() {
		AppUtils.log(this, TAG, "setLevelsUI()", 1);

        // Runs on every resume, after the purchase query answers, and on promotion and level
        // broadcasts, so repeated calls must give the same result. adManager is null when ads are
        // disabled.
        if (DashCamTravel.isPro()) {
            //Pro: hide ads.
        	if (adManager != null) {
				adManager.pause();
				adManager.destroy();
			}
        	
        	if (adContainer != null)
				adContainer.setVisibility(View.GONE);
            
        } else {
			//Free: show ads.
			if (adManager != null) {
				adManager.load();
				adManager.resume();
			}
			
			if (adContainer != null)
				adContainer.setVisibility(View.VISIBLE);
        }
	}
	
	/**
	 * Show a countdown to inform the user that the camera will be opened after the set period of time.
	 */
	public final void showCountdownDialog() {
		
		try {

			Window window;
			// Built on the application context rather than the activity, so the window type below
			// must be an overlay type. handleAutostart only calls this when overlay drawing is
			// allowed.
			AlertDialog.Builder builder = new AlertDialog.Builder(this.getApplicationContext(), R.style.Theme_AppCompat_DayNight_Dialog_Alert);
			builder.setView(R.layout.start_recording_countdown);
			builder.setCancelable(false);
			// Cancelling removes the pending tick, so a cancelled dialog also cancels the
			// auto-start.
			builder.setOnCancelListener(dialog -> {
				//Cancel handler
				handler.removeCallbacks(countdownTask);
			});
			// Every dismiss goes through cancel(), so the listener above always clears the
			// handler. That covers Back, the Cancel button and the dismiss at zero.
			builder.setOnDismissListener(dialog -> {
				//Cancel dialog, which cancels handler
				dialog.cancel();
			});

			builder.setOnKeyListener((dialog, keyCode, event) -> {
				// Back is consumed and dismisses the dialog, which through the listeners stops the
				// countdown.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					Dialog d = dialogs.get(DialogId.AUTOSTART_COUNTDOWN.getCode());
					if (d != null) {
						AppUtils.log(context, TAG, "Auto-start canceled by user.", 7);
						d.dismiss();
					}

					return true;
				}

				return false;
			});

			AlertDialog alertDialog = builder.create();
			
			window = alertDialog.getWindow();
			if (window == null)
				return;
			
			// TYPE_APPLICATION_OVERLAY is required from Android O on, and older releases take
			// TYPE_SYSTEM_ALERT. The type has to be set before show().
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
			} else {
				window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			}
			
			alertDialog.show();
			
			//Set UI
			countdownText = alertDialog.findViewById(R.id.countdown);
			// Views given by setView can only be found after show(), so they are looked up here.
			// If this method fails earlier, countdownText stays null and the task still counts
			// down without text.
			Button cancel = alertDialog.findViewById(R.id.cancel);
			cancel.setOnClickListener(view -> {
				
				Dialog d = dialogs.get(DialogId.AUTOSTART_COUNTDOWN.getCode());
				if (d != null) {
					AppUtils.log(context, TAG, "Auto-start canceled by user.", 7);
					d.dismiss();
				}
			});
			
			dialogs.put(DialogId.AUTOSTART_COUNTDOWN.getCode(), alertDialog);
			
		} catch (Exception e) {
			e.printStackTrace();
			AppUtils.reportException(context, "1", e);
			dismissAllDialogs();
		}
	}
	
	/**
	 * Dismiss the dialog with the given id and remove it from "dialogs".
	 */
	public final void dismissDialog(DialogId id) {
		try {
			// Dismisses and then removes, so the id is free for the next dialog. Putting a dialog
			// under an id already in the map replaces the entry, and the earlier dialog is no
			// longer reached by these methods.
			Dialog d = dialogs.get(id.getCode());
			if (d != null)
				d.dismiss();
			dialogs.remove(id.getCode());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Action depending on intent extras.
	 */
	public final void handleIntent(Intent i) {
		// Extras come from the launching intent in onCreate and from each later launch of this
		// instance in onNewIntent.
		Bundle b = i.getExtras();
		if (b == null) {
			return;
		}
		
		// Contains an exit boolean?
		if (b.getBoolean("main_activity_intent_exit")) {
			finish();
			return;
		}

		// Show dialog?
		String msg = b.getString("main_activity_intent_show_dialog_msg");
		if (msg != null) {
			showErrorDialog(msg);
		}
	}
	
	/**
	 * An enum for every dialog in this activity.
	 */
	public enum DialogId {
		/**
		 * These codes are the keys of dialogs and must stay distinct.
		 */
		PERMISSION(0),
		PLAY_SERVICES(1),
		PROGRESS_BAR(2),
		LEGAL_NOTICES(3),
		ERROR(4),
		PROTECTED_APPS(5),
		AUTOSTART_COUNTDOWN(6);
		
		public final int code;
		
		DialogId(int i) {
			code = i;
		}
		
		public int getCode() {
			return code;
		}
	}

	/**
	 * Do all things according the user settings.
	 */
	public final void handleAutostart() {
		
		//Did user grant all permissions ?
		if (!PermissionUtils.hasPermissions(this, PermissionUtils.REQUIRED_PERMISSIONS)) {
			return;
		}
		
		// Auto-start on app open runs only when all required permissions are held and "10" is
		// among the chosen conditions.
		Set<String> autostart = AppUtils.getStringSetPref(this, "prefAutostartIndependentConditions", new HashSet<String>());
		if (!autostart.contains("10")) {
			return;
		}
		
		// Report that code.
		analytics.reportAutostartCondition("OpenApp");
		
		// Start recording already.
		autostartAction = AppUtils.getStringPref(this, "prefAutostartAction", "-1");
		// The action is kept in autostartAction because CountdownTask reads it at zero. The
		// default "-1" falls to the notification branch. The countdown is posted even when no
		// dialog could be shown.
		switch (autostartAction) {
			
			case "2":   //Start recording in a background (this activity should automatically close after start recording)
				
				//Check if RecordService is running
				boolean isServiceRunning = AppUtils.isServiceRunning(RecordService.class, this);
				
				// A background start is skipped while RecordService already runs. The other
				// actions post the countdown regardless.
				if (!isServiceRunning) {
					
					analytics.reportAutostartAction("Background");
					
					//Set mode
					recordMode = 1;
					
					//Show countdown dialog if overlays can be drawn.
					if (AppUtils.canDrawOverlays(context))
						showCountdownDialog();
					
					//Run countdown and automatic start recording
					handler.post(countdownTask);
				}
				
				break;
			
			case "3":   //Record immediately the regular videos introduced in the RecordActivity
				
				analytics.reportAutostartAction("Normal");
				
				//Set mode
				recordMode = 1;
				
				//Show countdown dialog if overlays can be drawn.
				if (AppUtils.canDrawOverlays(context))
					showCountdownDialog();
				
				//Run countdown and then start camera
				handler.post(countdownTask);
				
				break;
			
			case "4":    //Record immediately the graphics videos introduced by the user in the RecordActivity
				
				analytics.reportAutostartAction("Graphics");
				
				//Set mode
				recordMode = 2;
				
				//Show countdown dialog if overlays can be drawn.
				if (AppUtils.canDrawOverlays(context))
					showCountdownDialog();
				
				//Run countdown and then start camera
				handler.post(countdownTask);
				
				break;
			
			default:    //Only show a notification.
				
				analytics.reportAutostartAction("Only noti");
				
				PendingIntent pi;
				
				//return to normal main activity.
				Intent intent = new Intent(this, MainActivity.class);
				// Request code 9 with FLAG_UPDATE_CURRENT reuses one PendingIntent for this
				// notification and refreshes its extras on each call.
				pi = PendingIntent.getActivity(this, 9, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				
				//Show notification
				notifier.show(pi);
		}
		
	}
}
