/*
 * Shows the GPS track recorded with a video on a Google map, read from a .geojson file derived
 * from the video path passed in the launching intent. onCreate checks prerequisites and requests
 * the map asynchronously. onMapReady configures the map and registers onMapLoaded, which starts a
 * background RouteLoaderTask. That task parses the file once into fields shared with the activity
 * and builds either one plain route with start, end and max-speed markers (mode 0) or many
 * speed-coloured segments (mode 1); it posts map drawing to the UI thread and finally signals the
 * handler, which fits the camera to the route. Map clicks near the route then cycle through
 * marking a start point, showing time, distance and average speed to a second point, and clearing.
 */
package cz.lannelor.dashcamtravel.screen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import cz.lannelor.dashcamtravel.DashCamTravel;
import cz.lannelor.dashcamtravel.R;
import cz.lannelor.dashcamtravel.exception.NotWriteException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivityGoogleMapsBinding;
import unnamed.AppUtils;
import unnamed.BannerAdManager;
import unnamed.BaseActivity;
import unnamed.DialogBuilder;
import unnamed.StorageUtils;

/**
 * Implements both map callbacks itself; onMapReady has to run first, because it is what registers
 * this activity as the load callback that starts the first route load.
 */
public class ActivityGoogleMaps extends BaseActivity<ActivityGoogleMapsBinding> implements OnMapReadyCallback, GoogleMap.OnMapLoadedCallback {
    private static final String TAG = ActivityGoogleMaps.class.getSimpleName();
    /**
     * Kept so onPause and the speed-layer toggle can dismiss the indefinite-length tip.
     */
    private Snackbar tipSnackbar = null;

    @SuppressLint("UseSparseArrays")
    private HashMap<Integer, Dialog> dialogs = new HashMap<>();

    /**
     * Static, so it is shared by all instances: true from onResume until onPause.
     */
    public static boolean isVisible = false;
    /**
     * Null until onMapReady; the draw helpers return early while it is null.
     */
    private GoogleMap map = null;

    private MapView mapView = null;
    /**
     * Set at the end of onMapReady, after the listeners are registered; the speed-layer button
     * does nothing until then.
     */
    private boolean isMapReady = false;
    private Context context;

    /**
     * An empty object means the file has not been parsed yet; doInBackground parses only in that
     * case, so later loads reuse the cached coordinates, timestamps and end points.
     */
    private JSONObject geoJson = new JSONObject();                  // geoJSON object with cached file
    private JSONArray coordinates = new JSONArray();                // coordinates from geoJSON file
    private int coordinatesCount = 0;                               // size of coordinates
    /**
     * Stays (0, 0) when the file has no maxSpeed block; the marker is drawn only when maxSpeed is
     * above zero.
     */
    private LatLng maxSpeedLatLng = new LatLng(0, 0);               // coordinates of max speed
    private JSONArray timestamps = new JSONArray();                 // timestamps from geoJSON file
    private int timestampCount = 0;                                 // size of timestamps
    private double[] startPoint = new double[]{0d, 0d};             // start point coordinates
    private double[] endPoint = new double[]{0d, 0d};               // end point coordinates
    private int maxSpeed = 0;                                       // max speed
    private LatLngBounds bounds = null;                             // bounds of route polyline
    /**
     * Segment options for mode 1, built off the UI thread and replaced at the start of every load.
     */
    private ArrayList<PolylineOptions> speedPolylines = new ArrayList<>();
    /**
     * Handles of the speed segments actually added to the map, kept so unchecking the speed layer
     * can remove each of them.
     */
    private ArrayList<Polyline> routePolylines = new ArrayList<>();
    /**
     * The single mode-0 polyline, removed when the speed layer is switched on.
     */
    private Polyline routePolyline = null;
    private PolylineOptions routePolylineOptions;                   // route polyline options
    /**
     * Never reset, so each reload includes the same points again; the bounds it builds stay the
     * same.
     */
    private LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
    /**
     * Replaced as a whole after each load's loop; onMapClicked searches this list for the nearest
     * point.
     */
    private ArrayList<LatLng> routePoints = new ArrayList<>();      // stored all coordinates from route
    private int pointCount = 0;                                     // routePoints.size()
    /**
     * Cycles 1, 2 and back to 0 in onMapClicked; any click farther than 500 m from the route
     * resets it.
     */
    private int clickCount = 0;                                     // map click counter
    /**
     * Index of the point marked on the odd click; the even click measures from here.
     */
    private int lastStopIndex = 0;                                  // routePoints stop index
    /**
     * Last timestamp minus first; stays 0 when the file has no usable timestamp block.
     */
    private int totalDuration = 0;                                  // total route duration in ms
    private float totalDistance = 0F;                               // total route distance in m
    // Marker with duration and distance of the selected section
    private Marker distanceMarker;
    // Point marker when clicked to map in route
    private Marker pointMarker;
    // Start, end and max-speed markers of the spot route
    private Marker startMarker;
    private Marker endMarker;
    private Marker maxSpeedMarker;
    private CheckBox speedLayerCheckBox;
    private RelativeLayout rootLayout;
    private BannerAdManager adManager;
    private FrameLayout adContainer;

    /**
     * Unit names for distance and speed
     * are initialized in onCreate()
     */
    private String kmUnit = null;
    private String miUnit = null;
    private String kphUnit = null;
    private String mphUnit = null;
    private String maxLabel = null;
    private String avgLabel = null;

    private boolean useMph = false;
    /**
     * Incremented by both draw methods, so only the first two draws of any kind send draw-type
     * telemetry.
     */
    private int drawStepCount = 0;                                // how much times draw method was called
    /**
     * Holds only the night bits of the configuration; NIGHT_YES selects the dark background and
     * the night map style.
     */
    private int uiMode = Configuration.UI_MODE_NIGHT_NO;
    /**
     * Held as whatever StorageUtils.resolveUri returns and only passed back into StorageUtils.
     */
    private Object videoFile = null;
    private Object geoJsonFile = null;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {

            switch (msg.what) {
                case 0:
                    showRouteCompleted();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public ActivityGoogleMapsBinding inflateBinding(LayoutInflater inflater) {
        return ActivityGoogleMapsBinding.inflate(inflater);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        AppUtils.writeLogFile(TAG, "onCreate()", 7);

        context = this;

        // Redirects to the main activity and stops setup before any view, receiver or map is
        // touched.
        if (DashCamTravel.needsMainActivity()) {
            Intent intent = new Intent(getApplicationContext(), ActivityMain.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return;
        }

        adContainer = findViewById(R.id.adViewContainer);
        // Ad-free users get no banner; adManager then stays null, and every later use checks for
        // that.
        if (!DashCamTravel.isAdFree()) {
            adManager = new BannerAdManager(this, adContainer,
                    "ca-app-pub-0000000000000000/0000000000", state -> null);
        }

        tracker.logScreen(TAG);

        rootLayout = findViewById(R.id.fullLayout);
        speedLayerCheckBox = findViewById(R.id.speedLayer);
        // Masking keeps only the night-mode bits, so the comparison below ignores the other UI
        // mode flags.
        uiMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;

        if (uiMode == Configuration.UI_MODE_NIGHT_YES) {
            rootLayout.setBackgroundColor(ContextCompat.getColor(this,
                    R.color.googleMapsBackgroundNightColor));
        }

        /**
         * Init units for speed and distance
         */

        Resources res = context.getResources();
        kmUnit = res.getString(R.string.km);
        miUnit = res.getString(R.string.mi);
        kphUnit = res.getString(R.string.kph);
        mphUnit = res.getString(R.string.mph);
        maxLabel = res.getString(R.string.max);
        avgLabel = res.getString(R.string.avgChar);
        // Units preference "1" means miles and mph; every formatter call passes this flag with
        // both unit strings.
        useMph = preferences.getUnits().equals("1");

        // Without Google Maps the dialog is stored under MISSING_GOOGLE_MAPS so onDestroy can
        // dismiss it; returning here leaves mapView null, so the lifecycle forwarding below is
        // skipped.
        if (!AppUtils.isGoogleMapsInstalled(this)) {
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setMessage(R.string.googleMapsNotAvailable)
                    .setPositiveButton(R.string.ok, (d, which) -> finish())
                    .create();
            dialog.show();
            dialogs.put(DialogKind.MISSING_GOOGLE_MAPS.getCode(), dialog);
            return;
        }

        /** Get video file path from intent extras */
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String path = bundle.getString("pathToVideoFile");
            // A missing or empty path gives nothing to locate the track from, so the screen closes
            // at once.
            if (path == null || path.isEmpty()) {
                AppUtils.showToast(getApplicationContext(),
                        getString(R.string.geoJSONFileNotAvailable), Toast.LENGTH_LONG);
                finish();
                return;
            } else {
                videoFile = StorageUtils.resolveUri(this, path);
            }
        }

        /** Check if geoJSON file exists */
        geoJsonFile = StorageUtils.convertName(this, videoFile, ".geojson");
        if (!StorageUtils.exists(geoJsonFile)) {
            AppUtils.showToast(getApplicationContext(),
                    getString(R.string.geoJSONFileNotAvailable), Toast.LENGTH_LONG);
            finish();
            return;
        }

        /**
         * Register receivers
         */
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.broadcastAction.levelsinitialized");
        LocalBroadcastManager.getInstance(this).registerReceiver(levelsReceiver, intentFilter);

        mapView = findViewById(R.id.googleMap);
        // MapView needs the activity's lifecycle calls forwarded, starting with this one;
        // getMapAsync later delivers onMapReady on the main thread.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);

        // With no network, on Android Q and later the connectivity panel opens if some activity
        // can handle it, otherwise a toast is shown; no progress dialog is created here, so
        // RouteLoaderTask.onPreExecute adds one later.
        if (!AppUtils.hasNetwork(this)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Only for Android Q+
                Intent intent = new Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY);
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                } else {
                    AppUtils.showToast(getApplicationContext(),
                            getString(R.string.noInternetConnection), Toast.LENGTH_LONG);
                }
            } else {
                AppUtils.showToast(getApplicationContext(),
                        getString(R.string.noInternetConnection), Toast.LENGTH_LONG);
            }
        } else {
            // Back can cancel this progress dialog but a touch outside cannot; it is stored under
            // PROGRESS_BAR so the first load reuses it instead of showing another.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setView(R.layout.progressbar);
            Dialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(true);

            try {
                // If show throws, the error is reported and setup continues without a stored
                // progress dialog.
                dialog.show();
                dialogs.put(DialogKind.PROGRESS_BAR.getCode(), dialog);
            } catch (Exception ex) {
                ex.printStackTrace();
                AppUtils.reportError("2", ex);
            }
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
        AppUtils.writeLogFile(TAG, "onResume()", 7);

        // Runs on every resume so ad-free changes made elsewhere take effect when the user
        // returns.
        setLevelsUI();

        if (adManager != null) {
            adManager.resume();
        }
        if (mapView != null) {
            mapView.onResume();
        }
        isVisible = true;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        AppUtils.writeLogFile(TAG, "onPause()", 7);
        isVisible = false;

        if (mapView != null) {
            // Pause order mirrors onResume: map, then ads, then the indefinite tip snackbar is
            // dismissed so it does not outlive the visible screen.
            mapView.onPause();
        }

        if (adManager != null) {
            adManager.pause();
        }

        if (tipSnackbar != null) {
            tipSnackbar.dismiss();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        AppUtils.writeLogFile(TAG, "onStop()", 7);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppUtils.writeLogFile(TAG, "onDestroy()", 7);

        if (mapView != null) {
            mapView.onDestroy();
        }
        if (adManager != null) {
            adManager.destroy();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(levelsReceiver);
        // Closes any dialog still open, such as a progress dialog left by a load still running.
        dismissDialogs();
    }

    @Override
    public void onMapLoaded() {
        // The first load always draws the plain route; the speed layer is loaded only when its
        // checkbox is toggled.
        RouteLoaderTask routeLoaderTask = new RouteLoaderTask(this, 0);
        routeLoaderTask.execute();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        //You can not manipulate the map until it has been initialized.
        AppUtils.writeLogFile(TAG, "onMapReady()", 7);

        map = googleMap;

        if (map == null) {
            return;
        }

        // Night mode swaps in a style loaded from a raw resource so the map matches the dark
        // background set in onCreate.
        if (uiMode == Configuration.UI_MODE_NIGHT_YES) {
            MapStyleOptions styleOptions = MapStyleOptions.loadRawResourceStyle(getApplicationContext(),
                    R.raw.google_maps_night_style);
            map.setMapStyle(styleOptions);
        }

        UiSettings uiSettings = map.getUiSettings();

        // Configure map controls and gestures
        uiSettings.setCompassEnabled(true);
        uiSettings.setMapToolbarEnabled(false);
        uiSettings.setZoomControlsEnabled(true);
        uiSettings.setRotateGesturesEnabled(true);
        uiSettings.setScrollGesturesEnabled(true);

        map.setTrafficEnabled(false);
        map.setIndoorEnabled(false);
        map.setBuildingsEnabled(false);
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        // Registered only here, so the route load cannot start before the map is configured.
        map.setOnMapLoadedCallback(this);
        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(@NonNull LatLng latLng) {
                onMapClicked(latLng);
            }
        });

        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(@NonNull Marker marker) {
                // On the first click of a measurement the marker tap is handled fully and returns
                // true, suppressing the default marker behaviour so the new measurement marker's
                // info window stays shown; otherwise the default behaviour follows.
                if (clickCount == 1) { // display duration and distance
                    onMapClicked(marker.getPosition());
                    return true;
                }
                onMapClicked(marker.getPosition());

                // Default behaviour
                return false;
            }
        });

        isMapReady = true;
    }

    /**
     * Loads and draws the route off the UI thread, reading and writing many outer fields, so each
     * run overwrites the last run's results; map calls are posted with runOnUiThread. Mode 0 draws
     * the plain route with markers, mode 1 the speed-coloured segments.
     */
    public class RouteLoaderTask extends AsyncTask<Void, Void, Void> {

        private final String tag = RouteLoaderTask.class.getSimpleName();
        private int mode; //0-spot route | 1-speed route
        private Context context;

        RouteLoaderTask(Context context, int mode) {
            this.mode = mode;
            this.context = context;
            // Each task logs a request event when it is constructed, before it executes.
            tracker.logEvent("GoogleMapsStatus", "Request", null);
        }

        @Override
        protected void onPreExecute() {
            AppUtils.writeLogFile(tag, "onPreExecute()", 7);
            // Reuses the progress dialog from onCreate when one is stored; toggles and
            // network-less starts get a new one here.
            if (dialogs.get(DialogKind.PROGRESS_BAR.getCode()) == null) {
                Dialog progress = DialogBuilder.createProgressDialog(context, true, false);
                progress.show();
                dialogs.put(DialogKind.PROGRESS_BAR.getCode(), progress);
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            AppUtils.writeLogFile(tag, "onPostExecute()", 7);
            try {
                dismissDialog(DialogKind.PROGRESS_BAR);
            } catch (Exception ex) {
                ex.printStackTrace();
                AppUtils.reportError("1", ex);
            }
            // Once the progress dialog is gone, the handler runs showRouteCompleted, which fits
            // the camera and shows the tip.
            handler.sendEmptyMessage(0);
        }

        @Override
        protected Void doInBackground(Void... params) {
            AppUtils.writeLogFile(tag, "doInBackground()", 7);
            double latitude = 0;
            double longitude = 0;
            // Per-run outputs are reset so a reload does not add to the previous run's segments or
            // distance.
            speedPolylines = new ArrayList<>();
            routePolylineOptions = createSpeedPolylineOptions(ContextCompat
                    .getColor(context, R.color.dashcamBlue));
            totalDistance = 0F;
            try {
                Trace loadGeoJSONTrace = FirebasePerformance.getInstance()
                        .newTrace("LoadGeoJSONDataAndAddLayerDuration");
                loadGeoJSONTrace.start();
                long startTime = System.currentTimeMillis();

                // The string StorageUtils.getChecksum returns for the file is what is parsed as
                // the geoJSON text; it is fetched on every run even though it is parsed only on
                // the first.
                String geoJsonRawData = StorageUtils.getChecksum(geoJsonFile);
                // Parsing of geoJSON
                if (geoJson.length() == 0) {
                    geoJson = new JSONObject(geoJsonRawData);
                    JSONObject geometry = geoJson.getJSONObject("geometry");
                    // Each coordinate is a two-element array whose element 0 is read as latitude
                    // and element 1 as longitude throughout this class.
                    coordinates = geometry.getJSONArray("coordinates");
                    coordinatesCount = coordinates.length();

                    // Get max speed values
                    try {
                        JSONObject maxSpeedJSON = geoJson.getJSONObject("maxSpeed");
                        JSONArray maxSpeedLatLngJSON = maxSpeedJSON.getJSONArray("coordinates");
                        maxSpeedLatLng = new LatLng(maxSpeedLatLngJSON.getDouble(0), maxSpeedLatLngJSON.getDouble(1));
                        maxSpeed = maxSpeedJSON.getInt("value");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // Get timestamps
                    try {
                        JSONObject timestampJSON = geoJson.getJSONObject("timestamp");
                        timestamps = timestampJSON.getJSONArray("times");
                        timestampCount = timestamps.length();
                        totalDuration = timestamps.getInt(timestampCount - 1) -
                                timestamps.getInt(0);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // Check if there is a route
                    if (coordinatesCount == 0) {
                        throw new NotWriteException(context.getString(R.string.geoJSONFileNotAvailable));
                    }

                    // Get first and last point
                    startPoint[0] = coordinates.getJSONArray(0).getDouble(0);
                    startPoint[1] = coordinates.getJSONArray(0).getDouble(1);
                    endPoint[0] = coordinates.getJSONArray(coordinatesCount - 1).getDouble(0);
                    endPoint[1] = coordinates.getJSONArray(coordinatesCount - 1).getDouble(1);
                }

                // Reset counters for refresh of maps
                ArrayList<LatLng> loadedPoints = new ArrayList<>();
                JSONArray tmpPoint;
                int step = 1;
                LatLng latlng1;
                LatLng latlng2;
                // Mode 1 thins the track to about 200 segments: 1000 points give step round(5.0) =
                // 5, so segments run 0-5, 5-10 and so on; 150 points give round(0.75) = 1, and
                // anything rounding to 0 is forced to 1.
                if (mode == 1) { // Speed route for Maps V2 API
                    step = Math.round((float) coordinatesCount / 200F);
                    if (step < 1)
                        step = 1;
                }
                float[] results;
                int i;
                for (i = 0; i < coordinatesCount; i++) {
                    tmpPoint = coordinates.getJSONArray(i);
                    latitude = tmpPoint.getDouble(0);
                    longitude = tmpPoint.getDouble(1);
                    latlng1 = new LatLng(latitude, longitude);
                    // Store all coordinates for onMapClick event
                    loadedPoints.add(latlng1);
                    // For zoom out after drawing the route
                    boundsBuilder.include(latlng1);

                    // Every point goes into loadedPoints and the bounds, but only every step-th
                    // point starts a segment.
                    if (i % step != 0)
                        continue;

                    // Draw actual route on the map
                    if (coordinatesCount < 2) {
                        drawStartMarker();
                        return null;
                    }
                    /**
                     * Create next latLng and draw new segment in route
                     */
                    if (i + step < coordinatesCount) {
                        int speed = -1;
                        tmpPoint = coordinates.getJSONArray(i + step);
                        latitude = tmpPoint.getDouble(0);
                        longitude = tmpPoint.getDouble(1);
                        latlng2 = new LatLng(latitude, longitude);
                        // results is distance from latlng1 to latlng2
                        results = new float[1];
                        // Compute delta distance
                        Location.distanceBetween(latlng1.latitude, latlng1.longitude,
                                latlng2.latitude, latlng2.longitude, results);
                        // Sum distance
                        totalDistance += results[0];
                        try {
                            // Speed uses the timestamps at the same indices as the points, for
                            // example 250 m between stamps 10000 ms apart gives 10 s and
                            // round(25.0) = 25 m/s; speed stays -1 when no stamp exists or the
                            // time difference is not positive.
                            if (i + step < timestampCount) {
                                int timeFrom = timestamps.getInt(i);
                                int timeTo = timestamps.getInt(i + step);
                                // Compute speed in meters per second
                                float duration = (timeTo - timeFrom) / 1000F;
                                // Round speed to int
                                if (duration > 0)
                                    speed = Math.round(results[0] / duration);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        if (mode == 1) {
                            // Scales speed by 1/32: 16 m/s gives 0.5 and hue 60; an unknown speed
                            // of -1 gives a negative ratio, which speedToHue treats as 1.
                            double speedRatio = speed * 0.03125F;
                            PolylineOptions segmentOptions;
                            segmentOptions = createSpeedPolylineOptions(
                                    speedToHue(speedRatio));

                            segmentOptions.add(latlng1);
                            segmentOptions.add(latlng2);
                            speedPolylines.add(segmentOptions);
                        }
                    }
                }
                routePoints = loadedPoints;
                pointCount = routePoints.size();

                if (mode == 1) { // Speed route for Maps V2 API
                    drawSpeedRoute();
                } else { // Spot route for Maps V2 API
                    // Mode 0 draws every loaded point as one polyline, regardless of step.
                    routePolylineOptions.addAll(routePoints);
                    drawRoute();
                }

                loadGeoJSONTrace.stop();
                long actualTime = System.currentTimeMillis();
                // Elapsed milliseconds converted to seconds and rounded to one decimal for the log
                // and telemetry.
                float duration = (float) AppUtils.roundDouble((actualTime - startTime) / 1000F, 1);
                AppUtils.writeLogFile(tag, "CoordinatesLen:" + coordinatesCount + ", iteration: " + i +
                        ", duration: " + duration + " s.", 7);
                tracker.logEvent("GoogleMapsDetails", "CoordinatesLen: " + coordinatesCount + ", iteration: " + i +
                        ", duration: " + duration + " s.", null);
                tracker.logEvent("GoogleMapsStepSize", step, null);
            } catch (JSONException | NotWriteException jsonException) {
                jsonException.printStackTrace();
                tracker.logEvent("GoogleMapsStatus", "Exception", null);
                ActivityGoogleMaps.this.runOnUiThread(() -> AppUtils.showToast(context,
                        getString(R.string.geoJSONFileNotAvailable), Toast.LENGTH_LONG));
                ((Activity) context).finish();
            } catch (Exception ex) {
                ex.printStackTrace();
                tracker.logEvent("GoogleMapsStatus", "Exception", null);
                AppUtils.reportError("1", ex);
                ActivityGoogleMaps.this.runOnUiThread(() -> AppUtils.showToast(context,
                        getString(R.string.geoJSONFileNotAvailable), Toast.LENGTH_LONG));
                ((Activity) context).finish();
            }
            return null;
        }

        private void drawStartMarker() {
            if (map == null) return;
            // Map objects must be changed on the UI thread, so the marker add is posted there.
            ActivityGoogleMaps.this.runOnUiThread(() -> {
                // Draw only start point
                map.addMarker(new MarkerOptions()
                        .position(new LatLng(startPoint[0], startPoint[1]))
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
            });
        }

        private void drawRoute() {
            if (map == null) return;
            // Create options before run step because performance bottleneck
            final MarkerOptions startMarkerOptions = buildStartMarkerOptions();
            final MarkerOptions endMarkerOptions = buildEndMarkerOptions();
            final MarkerOptions maxSpeedMarkerOptions = buildMaxSpeedMarkerOptions();

            ActivityGoogleMaps.this.runOnUiThread(() -> {
                long actualTime;
                long startTime = System.currentTimeMillis();
                Trace drawRouteTrace = FirebasePerformance.getInstance().newTrace("GoogleMapsDrawRouteDuration");
                drawRouteTrace.start();

                // Earlier markers are removed first, so reloading the plain route after a
                // speed-layer toggle does not leave duplicates.
                clearMarker(startMarker);
                clearMarker(endMarker);
                clearMarker(maxSpeedMarker);
                startMarker = map.addMarker(startMarkerOptions);
                endMarker = map.addMarker(endMarkerOptions);
                // The end marker opens its info window at once, showing total duration as title
                // and distance as snippet.
                endMarker.showInfoWindow();

                if (maxSpeed > 0) {
                    maxSpeedMarker = map.addMarker(maxSpeedMarkerOptions);
                    maxSpeedMarker.hideInfoWindow();
                }
                // Kept so switching the speed layer on can remove this polyline.
                routePolyline = map.addPolyline(routePolylineOptions);

                drawRouteTrace.stop();
                actualTime = System.currentTimeMillis();
                float duration = (float) AppUtils.roundDouble((actualTime - startTime) / 1000F, 1);
                AppUtils.writeLogFile(tag, "Route duration: " + duration + " s", 7);
            });

            // Counted on the background thread right after posting, whether or not the posted
            // drawing has run yet.
            drawStepCount++;
            if (drawStepCount <= 2) {
                tracker.sendGoogleMapsDrawType("Route");
            }
        }

        private void drawSpeedRoute() {
            if (map == null) return;
            // Adds each prepared segment and keeps its handle in routePolylines; start, end and
            // max-speed markers are left in place.
            ActivityGoogleMaps.this.runOnUiThread(() -> {
                Trace drawSpeedRouteTrace = FirebasePerformance.getInstance()
                        .newTrace("GoogleMapsDrawSpeedRouteDuration");
                drawSpeedRouteTrace.start();
                long startTime = System.currentTimeMillis();

                int i;
                int polylineCount = speedPolylines.size();
                for (i = 0; i < polylineCount; i++) {
                    routePolylines.add(map.addPolyline(speedPolylines.get(i)));
                }

                drawSpeedRouteTrace.stop();
                long actualTime = System.currentTimeMillis();
                float duration = (float) AppUtils.roundDouble((actualTime - startTime) / 1000F, 1);
                AppUtils.writeLogFile(tag, "SpeedRoute polylines: " + i +
                        ", duration: " + duration + " s.", 7);
            });

            drawStepCount++;
            if (drawStepCount <= 2) {
                tracker.sendGoogleMapsDrawType("SpeedRoute");
            }
        }

        private MarkerOptions buildStartMarkerOptions() {
            return new MarkerOptions()
                    .position(new LatLng(startPoint[0], startPoint[1]))
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
        }

        private MarkerOptions buildEndMarkerOptions() {
            String duration = AppUtils.formatHoursMinutesSeconds(totalDuration);
            // Distance is rounded to whole metres before formatting in the unit chosen by useMph.
            String distance = AppUtils.formatDistance(Math.round(totalDistance), useMph, kmUnit, miUnit);
            return new MarkerOptions()
                    .position(new LatLng(endPoint[0], endPoint[1]))
                    .title(duration)
                    .snippet(distance)
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
        }

        /**
         * Label is the max caption followed by the formatted speed; the marker uses hue 180 to
         * stand apart from the green start and red end.
         */
        private MarkerOptions buildMaxSpeedMarkerOptions() {
            String label = maxLabel + " " +
                    AppUtils.formatSpeed(maxSpeed, useMph, kphUnit, mphUnit);
            return new MarkerOptions()
                    .position(maxSpeedLatLng)
                    .title(label)
                    .icon(BitmapDescriptorFactory.defaultMarker(180F));
        }

        /**
         * @param speedRatio - number in range 0-1
         * @return color of the route segment for the given speed ratio
         */
        private int speedToHue(double speedRatio) {
            // Values outside 0 to 1, including the negative ratio for an unknown speed, are
            // treated as 1; for example 0.25 maps to hue 30.
            if (speedRatio < 0 || speedRatio > 1) {
                speedRatio = 1f;
            }
            float hue = ((float) speedRatio) * 120F; // В градусах, красный - 0, зелёный - 120
            float sat = 1f;
            float val = 1f;
            float hsv[] = {hue, sat, val};
            // Full saturation and value; Color.HSVToColor returns an opaque ARGB int used directly
            // as the polyline colour.
            return Color.HSVToColor(hsv);
        }

        // Polyline options with width 15 and the given color
        private PolylineOptions createSpeedPolylineOptions(int color) {
            // Geodesic segments follow the earth's curvature; non-clickable lines leave taps to
            // the map click listener.
            PolylineOptions polylineOptions = new PolylineOptions()
                    .clickable(false)
                    .geodesic(true)
                    .width(15F)
                    .color(color).visible(true);
            return polylineOptions;
        }
    }

    /**
     * Remove marker from map if marker != null
     * @param marker - Marker to be removed
     */
    private void clearMarker(Marker marker) {
        if (marker != null) {
            marker.remove();
        }
    }

    /**
     * Dismiss all opened dialogs
     */
    private void dismissDialogs() {
        try {
            Dialog dialogToDismiss;
            // Removing through the iterator allows deleting entries while iterating without a
            // ConcurrentModificationException; an exception is only printed.
            Iterator it = dialogs.keySet().iterator();

            while (it.hasNext()) {
                Integer key = (Integer) it.next();
                dialogToDismiss = dialogs.get(key);
                if (dialogToDismiss != null)
                    dialogToDismiss.dismiss();
                it.remove();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Dismiss dialog
     *
     * @param kind - kind of the dialog DialogKind enum
     */
    private void dismissDialog(DialogKind kind) {
        try {
            // The entry is removed even when no dialog is stored, so calling this twice, as
            // onPostExecute and showRouteCompleted do, is harmless.
            Dialog dialog = dialogs.get(kind.getCode());
            if (dialog != null)
                dialog.dismiss();
            dialogs.remove(kind.getCode());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs on the main thread after every load, including toggles, through the handler's message
     * 0.
     */
    private void showRouteCompleted() {

        dismissDialog(DialogKind.PROGRESS_BAR);
        // With fewer than two points there are no segments to colour, so the speed layer checkbox
        // is hidden.
        if (coordinatesCount < 2) {
            speedLayerCheckBox.setVisibility(View.GONE);
        } else {
            // Display onboarding tip message
            int tipSpeedRouteMapShowedCount = preferences.getInt
                    ("prefTipSpeedRouteMapShowed", 0);
            boolean prefTipSpeedRouteMap = preferences.getBoolean
                    ("prefTipSpeedRouteMap", true);

            // The tip shows while its shown count is below 5, so at most five times, and stops for
            // good once the user toggles the speed layer.
            if (tipSpeedRouteMapShowedCount < 5) {
                if (prefTipSpeedRouteMap) {
                    preferences.putInt("prefTipSpeedRouteMapShowed",
                            tipSpeedRouteMapShowedCount + 1);
                    tipSnackbar = Snackbar
                            .make(rootLayout, ActivityGoogleMaps.this.getString(R.string.tipSpeedRouteMap),
                                    Snackbar.LENGTH_INDEFINITE);
                    try {
                        tipSnackbar.show();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        AppUtils.reportError("1", ex);
                    }
                }
            }
        }

        try {
            // build throws when no point was ever included, for example when a load failed; then
            // the camera stays put and no Completed event is logged.
            bounds = boundsBuilder.build();
        } catch (Exception ex) {
            return;
        }

        // Margin from borders
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, 100);
        map.moveCamera(cameraUpdate);
        tracker.logEvent("GoogleMapsStatus", "Completed", null);
    }

    /**
     * Finds the route point nearest the tapped position and advances the measurement cycle: the
     * first click marks a start point, the second shows time, distance and average speed from it,
     * and the third clears both markers.
     */
    private void onMapClicked(LatLng latLng) {
        AppUtils.writeLogFile(TAG, "clickedToMap: lat:" + latLng.latitude +
                " lon:" + latLng.longitude, 1);
        // Measuring needs at least two points and two timestamps.
        if (coordinatesCount < 2 || timestampCount < 2) return;

        float distance = Float.MAX_VALUE;
        float[] tmpDistance;
        int foundPointIndex = 0;
        double pointLatitude;
        double pointLongitude;

        try {
            // Linear scan over every route point; on equal distances the earlier index is kept.
            for (int i = 0; i < pointCount; i++) {
                //Get LatLng of point from my Arraylist
                pointLatitude = routePoints.get(i).latitude;
                pointLongitude = routePoints.get(i).longitude;
                tmpDistance = new float[1];
                Location.distanceBetween(latLng.latitude, latLng.longitude,
                        pointLatitude, pointLongitude, tmpDistance);
                if (tmpDistance[0] < distance) {
                    distance = tmpDistance[0];
                    foundPointIndex = i;
                }
            }

            // Taps more than 500 m from the nearest route point clear the markers and restart the
            // cycle.
            if (distance > 500) {
                clearMarker(pointMarker);
                clearMarker(distanceMarker);
                clickCount = 0;
                return;
            }

            clickCount++;
            // clickCount 3 wraps back to 0, clearing the measurement.
            if (clickCount % 3 == 0) { // Reset to the first status
                clearMarker(pointMarker);
                clearMarker(distanceMarker);
                clickCount = 0;
                return;
            }

            if (clickCount % 2 == 0) { // Display duration and distance
                // Timestamp indices match route point indices; an index beyond the timestamps
                // array throws a JSONException, which the catch below reports.
                int durationFrom = timestamps.getInt(lastStopIndex);
                int durationTo = timestamps.getInt(foundPointIndex);
                float distanceMeters = 0;
                LatLng previousPoint = new LatLng(
                        routePoints.get(lastStopIndex).latitude,
                        routePoints.get(lastStopIndex).longitude);
                LatLng currentPoint;
                // Distance is summed along the route between the two points, not as a straight
                // line; if the second point comes before the first, the loop adds nothing.
                for (int i = lastStopIndex + 1; i <= foundPointIndex; i++) {
                    currentPoint = routePoints.get(i);
                    float[] delta = new float[1];
                    Location.distanceBetween(previousPoint.latitude, previousPoint.longitude,
                            currentPoint.latitude, currentPoint.longitude, delta);
                    distanceMeters += delta[0];
                    previousPoint = currentPoint;
                }

                int timeMilliSec = durationTo - durationFrom;
                // A second point at or before the first in time gives no positive duration, so the
                // cycle resets instead of dividing by zero.
                if (timeMilliSec <= 0) {
                    clearMarker(pointMarker);
                    clearMarker(distanceMarker);
                    clickCount = 0;
                    return;
                }

                // Average speed over the selected section
                float timeSec = timeMilliSec / 1000F;
                // Average speed in m/s: 1200 m over 60000 ms is 60 s, giving round(20.0) = 20.
                int speed = Math.round(distanceMeters / timeSec);
                String duration = AppUtils.formatHoursMinutesSeconds(timeMilliSec);
                String distanceStr = AppUtils.formatDistance(Math.round(distanceMeters), useMph, kmUnit, miUnit);
                distanceMarker = map.addMarker(new MarkerOptions()
                        .position(new LatLng(routePoints.get(foundPointIndex).latitude,
                                routePoints.get(foundPointIndex).longitude))
                        .title(duration)
                        .snippet(distanceStr + ", " + avgLabel + " " +
                                AppUtils.formatSpeed(speed, useMph, kphUnit, mphUnit))
                        .icon(BitmapDescriptorFactory.defaultMarker(210F)));
                distanceMarker.showInfoWindow();
            } else { // Mark the start point of the measured section
                // Odd clicks record the start index and replace any earlier measurement markers
                // with one start marker.
                lastStopIndex = foundPointIndex;
                clearMarker(pointMarker);
                clearMarker(distanceMarker);
                pointMarker = map.addMarker(new MarkerOptions()
                        .position(new LatLng(routePoints.get(foundPointIndex).latitude,
                                routePoints.get(foundPointIndex).longitude))
                        .icon(BitmapDescriptorFactory.defaultMarker(210F))); // (lat, lon)
            }
        } catch (Exception ex) {
            // Any failure is reported and its message shown as a toast; the click state stays as
            // it was.
            ex.printStackTrace();
            AppUtils.reportError("1", ex);
            AppUtils.showToast(this, ex.getMessage(), Toast.LENGTH_LONG);
        }
    }

    /**
     * Toggling the layer clears any measurement in progress before reloading the route in the
     * chosen mode.
     */
    public void onBtnSpeedLayer(View view) {
        if (!isMapReady) return;

        clearMarker(pointMarker);
        clearMarker(distanceMarker);
        clickCount = 0;

        if (speedLayerCheckBox.isChecked()) {
            // The speed layer replaces the plain polyline; the start, end and max-speed markers
            // stay.
            if (routePolyline != null) {
                routePolyline.remove();
            }
            RouteLoaderTask speedTask = new RouteLoaderTask(this, 1);
            speedTask.execute();
        } else {
            // Turning the layer off removes every speed segment, then the plain route and its
            // markers are redrawn.
            int size = routePolylines.size();
            for (int i = 0; i < size; i++) {
                routePolylines.get(i).remove();
            }
            routePolylines.clear();
            RouteLoaderTask routeTask = new RouteLoaderTask(this, 0);
            routeTask.execute();
        }

        // Any toggle turns the tip off for good and hides it if it is showing.
        preferences.putBoolean("prefTipSpeedRouteMap", false);
        if (tipSnackbar != null && tipSnackbar.isShown()) {
            tipSnackbar.dismiss();
        }
    }

    /**
     * Its codes are the keys of the dialogs map.
     */
    public enum DialogKind {
        PROGRESS_BAR(0),
        MISSING_GOOGLE_MAPS(1);

        private final int code;

        DialogKind(int code) {
            this.code = code;
        }

        public int getCode() {
            return this.code;
        }
    }

    /**
     * Reacts only to the levels-initialized action by re-applying ad visibility; other or null
     * actions are ignored.
     */
    private final BroadcastReceiver levelsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppUtils.writeLogFile(TAG, "BroadcastReceiver onReceive(): " + intent.getAction(), 1);
            String action = intent.getAction();
            if (action == null) return;
            switch (action) {
                case "com.example.broadcastAction.levelsinitialized":
                    setLevelsUI();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Shows the banner and starts the ad manager, or pauses and destroys it and hides its
     * container, depending on the app's current ad-free state.
     */
    private void setLevelsUI() {
        AppUtils.writeLogFile(TAG, "setLevelsUI()", 1);
        // Show or hide ads
        if (DashCamTravel.isAdFree()) {
            if (adManager != null) {
                adManager.pause();
                adManager.destroy();
            }
            if (adContainer != null) {
                adContainer.setVisibility(View.GONE);
            }
        } else {
            if (adManager != null) {
                adManager.start();
                adManager.resume();
            }
            if (adContainer != null) {
                adContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    public void onBtnDevNull(View view) {
    }
}
