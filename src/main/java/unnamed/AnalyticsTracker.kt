/*
 * Forwards app usage, settings and device facts to analytics services: Firebase Analytics events
 * and user properties, Crashlytics custom keys, and a MixpanelClient. Most public methods are thin
 * wrappers that pass one fixed event name and a value to both logEvent and mixPanel.trackEvent.
 * Numeric measurements such as distance, speed, altitude and ratios are first turned into range
 * labels, so reports group similar values. sendSettingsSnapshot and sendBeforeRecordStart read
 * many stored preferences at once and fan them out through those wrappers, and sendAppStartInfo
 * records per-install facts as user properties and crash keys. The analyticsEnabled flag gates the
 * Firebase paths and, during construction, can switch off both Firebase collection and Mixpanel.
 */
package unnamed

import android.os.Build
import android.os.Bundle
import android.provider.Settings
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import cz.lannelor.dashcamtravel.DashCamTravel
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File
import java.time.LocalDateTime
import java.util.Locale

/**
 * Built with the application object, used for its context and its preferences, and the Mixpanel
 * wrapper that receives a copy of nearly every event; the class keeps no per-event state, so its
 * methods can be called in any order.
 */
class AnalyticsTracker(
    private val app: DashCamTravel,
    private val mixPanel: MixpanelClient
) {
    /**
     * Simple class name, used as the log tag when the speed-limit ratio methods write debug output
     * through AppUtils.logDebug.
     */
    private val className = AnalyticsTracker::class.java.simpleName
    /**
     * Application context rather than an Activity context, so the Firebase instances, country
     * lookup and settings reads below do not depend on the lifetime of any screen.
     */
    private val appContext = app.applicationContext
    /**
     * Checked by logEvent, setFirebaseUserProperty, sendSettingsSnapshot, sendBeforeRecordStart,
     * sendAddToCart and sendAppStartInfo; when false these return without sending anything to
     * Firebase.
     */
    private var analyticsEnabled = true

    /**
     * Kotlin runs initializers in declaration order, so this block must stay above
     * firebaseAnalytics: it makes sure a default FirebaseApp exists before any Firebase
     * getInstance call below needs it, and skips initialization when an app is already registered.
     */
    init {
        if (FirebaseApp.getApps(appContext).isEmpty()) {
            FirebaseApp.initializeApp(appContext)
        }
    }

    /**
     * Created after the first init block has ensured FirebaseApp is set up; every Firebase event
     * and user property in this class goes through this one instance.
     */
    private val firebaseAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(appContext)
    /**
     * Public handle to the Remote Config singleton; nothing in this class reads from it.
     */
    val remoteConfig = FirebaseRemoteConfig.getInstance()
    /**
     * Holds the Crashlytics instance; sendAppStartInfo writes its custom keys through this field.
     */
    val userProperties = FirebaseCrashlytics.getInstance()

    /**
     * Placed after firebaseAnalytics so that property already holds a value when this block runs;
     * with the flag false it turns off Firebase collection and disables the Mixpanel client as
     * well.
     */
    init {
        if (!analyticsEnabled) {
            firebaseAnalytics.setAnalyticsCollectionEnabled(false)
            mixPanel.setEnabled(false)
        }
    }

    /**
     * Returns at once and sends on DashCamTravel.applicationScope, so callers on the main thread
     * do not wait on Firebase. A null eventName or a disabled flag sends nothing. Example:
     * logEvent("Camera", true) sends event "Camera" with ITEM_ID "true" and customValue "true".
     */
    fun logEvent(eventName: String?, eventValue: Any?, funValues: Map<String, Any?>? = null) {
        if (analyticsEnabled && eventName != null) {
            DashCamTravel.applicationScope.launch {
                try {
                    val bundle = Bundle()
                    // The same value is written under two keys; a null eventValue puts null
                    // strings in both rather than skipping them.
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, eventValue?.toString())
                    bundle.putString("customValue", eventValue?.toString())

                    // Extra values are stored as strings after the two fixed keys, so an entry
                    // named customValue or the ITEM_ID key replaces the value written above.
                    funValues?.forEach { (key, value) ->
                        bundle.putString(key, value?.toString())
                    }

                    // Any exception from building or sending the bundle is caught just below and
                    // only printed, so a failed event never reaches the caller.
                    firebaseAnalytics.logEvent(eventName, bundle)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Writes a Firebase user property only when the flag is on and both name and value are
     * non-empty; an empty value therefore leaves any earlier value in place instead of clearing
     * it.
     */
    fun setFirebaseUserProperty(categoryName: String?, value: String?) {
        if (analyticsEnabled && !categoryName.isNullOrEmpty() && !value.isNullOrEmpty()) {
            firebaseAnalytics.setUserProperty(categoryName, value)
        }
    }

    /**
     * Accepts a value and discards it; no other method in this class calls it.
     */
    fun ignoreString(value: String?) {
        // Do Nothing
    }

    /**
     * Discards its argument; sendBeforeRecordStart passes the low-battery setting here, so that
     * setting is read but not reported.
     */
    fun ignoreInt(value: Int) {
        // Do Nothing
    }

    /**
     * Pattern shared by the wrappers below: the same name and value go to logEvent, which sends
     * later on a coroutine, and to Mixpanel directly from the caller's thread.
     */
    fun sendCamera(value: String?) {
        logEvent("Camera", value)
        mixPanel.trackEvent("Camera", value)
    }

    fun sendCamResolution(value: String?) {
        logEvent("CamResolution", value)
        mixPanel.trackEvent("CamResolution", value)
    }

    fun sendCamScene(value: String?) {
        logEvent("CamScene", value)
        mixPanel.trackEvent("CamScene", value)
    }

    fun sendListOfPrefCamResolutions(value: String?) {
        logEvent("ListOfPrefCamResolutions", value)
        mixPanel.trackEvent("ListOfPrefCamResolutions", value)
    }

    fun sendTypeOfVideoRecording(value: String?) {
        logEvent("TypeOfVideoRecording", value)
        mixPanel.trackEvent("TypeOfVideoRecording", value)
    }

    /**
     * Booleans reach Firebase as the strings "true" or "false" through toString in logEvent, while
     * Mixpanel receives the Boolean itself.
     */
    fun sendYTAutoUpload(value: Boolean) {
        logEvent("YTAutoUpload", value)
        mixPanel.trackEvent("YTAutoUpload", value)
    }

    fun sendYTDeleteAfterUpload(value: Boolean) {
        logEvent("YTDeleteAfterUpload", value)
        mixPanel.trackEvent("YTDeleteAfterUpload", value)
    }

    fun sendYTUploadOnlyWhenCharging(value: Boolean) {
        logEvent("YTUploadOnlyWhenCharging", value)
        mixPanel.trackEvent("YTUploadOnlyWhenCharging", value)
    }

    fun sendYTEnableMobileNetwork(value: Boolean) {
        logEvent("YTEnableMobileNetwork", value)
        mixPanel.trackEvent("YTEnableMobileNetwork", value)
    }

    fun sendYTVideoVisibility(value: String?) {
        logEvent("YTVideoVisibility", value)
        mixPanel.trackEvent("YTVideoVisibility", value)
    }

    fun sendIsTmpRecordSaved(value: String?) {
        logEvent("IsTmpRecordSaved", value)
        mixPanel.trackEvent("IsTmpRecordSaved", value)
    }

    /**
     * Reports a recording length as a coarse label, treating value as seconds. Math.round rounds
     * half up: 150 gives 2.5 and so "3 min", 89 gives 1.48 and so "1 min". Anything under 60,
     * including zero and negatives, becomes "< 1 minute".
     */
    fun sendTimeOfRecording(value: Int) {
        // Float division keeps the fraction so rounding is to the nearest minute; integer division
        // would always round down.
        val sd = "${Math.round(value.toFloat() / 60)} min"

        val calcValue = if (value < 60) "< 1 minute" else sd

        logEvent("TimeOfRecording", calcValue)
        mixPanel.trackEvent("TimeOfRecording", calcValue)
    }

    /**
     * Maps a whole-kilometre distance to a fixed bucket, e.g. 7 becomes "6..10km" and 150 becomes
     * "101..200km". Negative values and anything above 5000 fall to "unknown". The when takes the
     * first range that matches, so the ranges must not overlap.
     */
    fun sendTotalDistanceRange(value: Int) { //in KM
        val resultKpiDistance = when (value) {
            in 0..1 -> "0..1km"
            in 2..3 -> "2..3km"
            in 4..5 -> "4..5km"
            in 6..10 -> "6..10km"
            in 11..20 -> "11..20km"
            in 21..30 -> "21..30km"
            in 31..40 -> "31..40km"
            in 41..50 -> "41..50km"
            in 51..100 -> "51..100km"
            in 101..200 -> "101..200km"
            in 201..300 -> "201..300km"
            in 301..400 -> "301..400km"
            in 401..500 -> "401..500km"
            in 501..700 -> "501..700 km"
            in 701..1000 -> "701..1000km"
            in 1001..2000 -> "1001..2000km"
            in 2001..5000 -> "2001..5000km"
            else -> "unknown"
        }

        logEvent("TotalDistanceRange", resultKpiDistance)
        mixPanel.trackEvent("TotalDistanceRange", resultKpiDistance)
    }

    /**
     * Multiplies metres per second by 3.6 to get km/h and rounds to an Int before bucketing: 10
     * m/s gives 36 and "31..40km/h", 3 m/s gives 10.8, rounded to 11, and so "11..20km/h". Only
     * negative input reaches "unknown", because every rounded value from 0 up fits a range.
     */
    fun sendAvgSpeedRange(value: Int) { //always in m/s. Convert to KM/H
        // Math.round on a float clamps to Int.MAX_VALUE, so even an extreme input stays inside the
        // last open range and reports "301+ km/h".
        val rangeResultKpiSpeed = when (Math.round(value * 3.6f)) {
            in 0..0 -> "0km/h"
            in 1..10 -> "1..10km/h"
            in 11..20 -> "11..20km/h"
            in 21..30 -> "21..30km/h"
            in 31..40 -> "31..40km/h"
            in 41..50 -> "41..50km/h"
            in 51..60 -> "51..60km/h"
            in 61..70 -> "61..70km/h"
            in 71..80 -> "71..80km/h"
            in 81..90 -> "81..90km/h"
            in 91..100 -> "91..100km/h"
            in 101..120 -> "101..120km/h"
            in 121..140 -> "121..140km/h"
            in 141..160 -> "141..160km/h"
            in 161..180 -> "161..180km/h"
            in 181..200 -> "181..200km/h"
            in 201..250 -> "201..250km/h"
            in 251..300 -> "251..300km/h"
            in 301..Int.MAX_VALUE -> "301+ km/h"
            else -> "unknown"
        }

        logEvent("AvgSpeedRange", rangeResultKpiSpeed)
        mixPanel.trackEvent("AvgSpeedRange", rangeResultKpiSpeed)
    }

    /**
     * Same km/h conversion and buckets as sendAvgSpeedRange, sent under a separate event name; a
     * change to the ranges in one method does not reach the other.
     */
    fun sendMaxSpeedRange(value: Int) { //always in m/s. Convert to KM/H
        val rangeResultKpiSpeed = when (Math.round(value * 3.6f)) {
            in 0..0 -> "0km/h"
            in 1..10 -> "1..10km/h"
            in 11..20 -> "11..20km/h"
            in 21..30 -> "21..30km/h"
            in 31..40 -> "31..40km/h"
            in 41..50 -> "41..50km/h"
            in 51..60 -> "51..60km/h"
            in 61..70 -> "61..70km/h"
            in 71..80 -> "71..80km/h"
            in 81..90 -> "81..90km/h"
            in 91..100 -> "91..100km/h"
            in 101..120 -> "101..120km/h"
            in 121..140 -> "121..140km/h"
            in 141..160 -> "141..160km/h"
            in 161..180 -> "161..180km/h"
            in 181..200 -> "181..200km/h"
            in 201..250 -> "201..250km/h"
            in 251..300 -> "251..300km/h"
            in 301..Int.MAX_VALUE -> "301+ km/h"
            else -> "unknown"
        }

        logEvent("MaxSpeedRange", rangeResultKpiSpeed)
        mixPanel.trackEvent("MaxSpeedRange", rangeResultKpiSpeed)
    }

    /**
     * Buckets an altitude in whole metres: 1234 gives "1001..1500m", 50 gives "0..50m". Values
     * below zero or above 10000 report "unknown".
     */
    fun sendMaxAltitudeRange(value: Int) {
        val rangeResultKpiAltitude = when (value) {
            in 0..50 -> "0..50m"
            in 51..100 -> "51..100m"
            in 101..200 -> "101..200m"
            in 201..300 -> "201..300m"
            in 301..400 -> "301..400m"
            in 401..500 -> "401..500m"
            in 501..600 -> "501..600m"
            in 601..700 -> "601..700m"
            in 701..800 -> "701..800m"
            in 801..900 -> "801..900m"
            in 901..1000 -> "901..1000m"
            in 1001..1500 -> "1001..1500m"
            in 1501..2000 -> "1501..2000m"
            in 2001..2500 -> "2001..2500m"
            in 2501..3000 -> "2501..3000m"
            in 3001..4000 -> "3001..4000m"
            in 4001..5000 -> "4001..5000m"
            in 5001..6000 -> "5001..6000m"
            in 6001..7000 -> "6001..7000m"
            in 7001..8000 -> "7001..8000m"
            in 8001..9000 -> "8001..9000m"
            in 9001..10000 -> "9001..10000m"
            else -> "unknown"
        }

        logEvent("MaxAltitudeRange", rangeResultKpiAltitude)
        mixPanel.trackEvent("MaxAltitudeRange", rangeResultKpiAltitude)
    }

    /**
     * Same buckets as sendMaxAltitudeRange, kept as a separate copy; altitudes below zero also
     * land in "unknown" here.
     */
    fun sendMinAltitudeRange(value: Int) {
        val rangeResultKpiAltitude = when (value) {
            in 0..50 -> "0..50m"
            in 51..100 -> "51..100m"
            in 101..200 -> "101..200m"
            in 201..300 -> "201..300m"
            in 301..400 -> "301..400m"
            in 401..500 -> "401..500m"
            in 501..600 -> "501..600m"
            in 601..700 -> "601..700m"
            in 701..800 -> "701..800m"
            in 801..900 -> "801..900m"
            in 901..1000 -> "901..1000m"
            in 1001..1500 -> "1001..1500m"
            in 1501..2000 -> "1501..2000m"
            in 2001..2500 -> "2001..2500m"
            in 2501..3000 -> "2501..3000m"
            in 3001..4000 -> "3001..4000m"
            in 4001..5000 -> "4001..5000m"
            in 5001..6000 -> "5001..6000m"
            in 6001..7000 -> "6001..7000m"
            in 7001..8000 -> "7001..8000m"
            in 8001..9000 -> "8001..9000m"
            in 9001..10000 -> "9001..10000m"
            else -> "unknown"
        }

        logEvent("MinAltitudeRange", rangeResultKpiAltitude)
        mixPanel.trackEvent("MinAltitudeRange", rangeResultKpiAltitude)
    }

    /**
     * Runs on the calling thread and sends one event per display option, each true or false
     * depending on whether the stored display-graphics value contains that option's code. Returns
     * early when the flag is off, so neither Firebase nor Mixpanel gets these events.
     */
    fun sendSettingsSnapshot(sharedPref: PreferenceStore, camDefaultOrientation: Int?) {
        if (!analyticsEnabled) return

        /** SETTINGS :"Record Mode" */
        val recordMode = sharedPref.getDisplayGraphics()
        // Every option is reported on each snapshot, so an option that is off still sends false
        // instead of being left out.
        sendDisplayGraphicsScreenLock(recordMode.contains("9"))
        sendDisplayGraphicsScreenOff(recordMode.contains("3"))
        sendDisplayGraphicsChangeCamera(recordMode.contains("18"))
        sendDisplayGraphicsTakePicture(recordMode.contains("4"))
        sendDisplayGraphicsLabelColor(recordMode.contains("20"))
        sendDisplayGraphicsSave(recordMode.contains("7"))

        /** SETTINGS :"Display Option" */
        sendDisplayGraphicsBattery(recordMode.contains("10"))
        sendDisplayGraphicsBatteryCurrent(recordMode.contains("14"))
        sendDisplayGraphicsCpuTemperature(recordMode.contains("16"))
        sendDisplayGraphicsThermal(recordMode.contains("19"))
        sendDisplayGraphicsSpeed(recordMode.contains("5"))
        sendDisplayGraphicsSpeedLimit(recordMode.contains("21"))
        sendDisplayGraphicsAltitude(recordMode.contains("12"))
        sendDisplayGraphicsFreeSpace(recordMode.contains("6"))
        sendDisplayGraphicsGoogleMaps(recordMode.contains("1"))
        sendDisplayGraphicsGeolocationName(recordMode.contains("2"))
        sendDisplayGraphicsGeolocationCoords(recordMode.contains("15"))
        sendDisplayGraphicsCustomText(recordMode.contains("13"))
        // Read from app.preferences instead of the sharedPref argument, so this one value always
        // comes from the application's store.
        sendDisplayGraphicsSportModeSizeMax(app.preferences.isSportModeSizeMax())

        /** SETTINGS : "Cam default orientation" */
        if (camDefaultOrientation != null) sendCamDefaultOrientation(camDefaultOrientation)

        /** SETTINGS - Accelerometer dialog */
        sendDisplayGraphicsAngle(recordMode.contains("8"))
        sendDisplayGraphicsAngleCar(recordMode.contains("11"))

        // Each snapshot ends with a fixed "Started" value and the background-recording setting, so
        // every call sends the same set of event names.
        sendRecordActivityRestarted("Started")
        sendStartBackgroundRecWhenSystemMinimizeAppEnabled(
            sharedPref.isStartBackgroundRecWhenSystemMinimizeApp()
        )
    }

    /**
     * Reports camera and recording settings before recording begins. The work runs on
     * Dispatchers.IO because reading camera characteristics and preferences can block. If a
     * CameraRecorder is given it wins and the CameraX events are sent; otherwise a
     * CameraController sends the plain camera events; with neither, only the shared settings after
     * the branch are sent.
     */
    fun sendBeforeRecordStart(
        cameraController: CameraController?,
        cameraRecorder: CameraRecorder?,
        sharedPref: PreferenceStore
    ) {
        if (!analyticsEnabled) return

        // The coroutine name shows up in coroutine debugging; the method returns before any event
        // is sent.
        DashCamTravel.applicationScope.launch(CoroutineName("FireAnalytics.sendByActivityAndServiceBeforeStartRecord()") + Dispatchers.IO) {
            try {
                if (cameraRecorder != null) {
                    // The camera id is read once and used as the key for every per-camera
                    // preference, so all CameraX events describe the same camera.
                    val camID = cameraRecorder.getCameraId()

                    sendCamXId(camID)
                    sendCamXFocus(cameraRecorder.mapFocus(sharedPref.getCameraXFocus(camID)))
                    sendCamXFps60(sharedPref.isCameraXFps60(camID))
                    sendCamXStabilization(sharedPref.isCameraXStabilization(camID))
                    sendCamXResolution(sharedPref.getCameraXVideoResolution(camID))
                    sendCamXScreenResolution(sharedPref.getCameraXVideoScreenResolution(camID))
                    // Focus and scene are stored as codes and turned into names by the recorder
                    // before they are sent.
                    sendCamXScene(cameraRecorder.getSceneName(sharedPref.getCameraXScene(camID)))

                    // The hardware-level label comes from a chain: characteristics for the camera
                    // id, then a format derived by CameraFormats, then a readable description of
                    // that format.
                    val cameraCharacteristicsReader = CameraCharacteristicsReader(appContext)
                    val cameraCharacteristics = cameraCharacteristicsReader.getCharacteristics(camID)
                    val cameraFormat = CameraFormats.format(cameraCharacteristics)
                    val cameraFormatDescription = cameraCharacteristicsReader.describe(cameraFormat)
                    sendCamHwLevel(cameraFormatDescription)
                } else if (cameraController != null) {
                    // A stored camera type of "2", compared ignoring case, is reported as "Front";
                    // any other value, including an unexpected one, is reported as "Back".
                    if (sharedPref.getCameraType().equals("2", ignoreCase = true)) {
                        sendCamType("Front")
                    } else {
                        sendCamType("Back")
                    }

                    sendCamFocus(sharedPref.getCameraFocus())
                    sendCamResolution(sharedPref.getCameraVideoResolution())
                    sendCamScreenResolution(sharedPref.getCameraVideoScreenResolution())
                    sendCamScene(sharedPref.getScene())

                    val cameraCharacteristicsReader = CameraCharacteristicsReader(appContext)
                    val cameraCharacteristics =
                        cameraCharacteristicsReader.getCharacteristics(cameraController.cameraId)
                    val cameraFormat = CameraFormats.format(cameraCharacteristics)
                    val cameraFormatDescription =
                        cameraCharacteristicsReader.describe(cameraFormat)
                    sendCamHwLevel(cameraFormatDescription)
                }

                // The low-battery value is read and then discarded through ignoreInt, while split
                // length and the maximum number of records are sent as plain Ints.
                ignoreInt(sharedPref.getLowBattery())
                sendSplitVideo(sharedPref.getSplitVideo())
                sendMaxOfVideos(sharedPref.getMaxNumberOfRecords())

                /** SETTINGS : Autostart OPTIONS */
                val autostartConditions = sharedPref.getAutostartConditions()
                // An empty set of conditions sends one "Disabled" event. Otherwise one event is
                // sent for each known code it contains, so two active conditions produce two
                // events, and a set containing only unknown codes sends nothing.
                if (autostartConditions.isEmpty()) {
                    sendAutostartConditions("Disabled")
                } else {
                    if (autostartConditions.contains("70")) {
                        sendAutostartConditions("InVehicle")
                    }
                    if (autostartConditions.contains("20")) {
                        sendAutostartConditions("Overspeed")
                    }
                    if (autostartConditions.contains("30")) {
                        sendAutostartConditions("Power Connection")
                    }
                    if (autostartConditions.contains("40")) {
                        sendAutostartConditions("Internet Connection")
                    }
                    if (autostartConditions.contains("60")) {
                        sendAutostartConditions("AUX Connection")
                    }
                    if (autostartConditions.contains("50")) {
                        sendAutostartConditions("Bluetooth")
                    }
                }

                /** SETTINGS : AUTOSTOP OPTIONS */
                val autostopConditions = sharedPref.getAutostopConditions()
                // Same scheme as autostart, with codes shared between the two lists but labelled
                // as the matching stop condition.
                if (autostopConditions.isEmpty()) {
                    sendAutostopConditions("Disabled")
                } else {
                    if (autostopConditions.contains("70")) {
                        sendAutostopConditions("OutsideVehicle")
                    }
                    if (autostopConditions.contains("20")) {
                        sendAutostopConditions("Zerospeed")
                    }
                    if (autostopConditions.contains("30")) {
                        sendAutostopConditions("Power disconnected")
                    }
                    if (autostopConditions.contains("40")) {
                        sendAutostopConditions("Internet disconnected")
                    }
                    if (autostopConditions.contains("60")) {
                        sendAutostopConditions("AUX disconnected")
                    }
                    if (autostopConditions.contains("50")) {
                        sendAutostopConditions("Bluetooth disconnected")
                    }
                }
            } catch (e: Exception) {
                // Failures are printed and also passed to AppUtils.reportError with a fixed tag,
                // unlike most methods here, which only print.
                e.printStackTrace()
                AppUtils.reportError("1", e)
            }
        }
    }

    /** A screen was opened; value is its name. */
    fun logScreen(value: String?) {
        logEvent("Screen", value)
        mixPanel.trackEvent("Screen", value)
    }

    fun sendGoogleMapsDrawType(value: String?) {
        logEvent("GoogleMapsDrawType", value)
        mixPanel.trackEvent("GoogleMapsDrawType", value)
    }

    fun sendBillKrek(value: String?) {
        logEvent("BillKrek", value)
        mixPanel.trackEvent("BillKrek", value)
    }

    fun sendShare(value: String?) {
        logEvent("Share", value)
        mixPanel.trackEvent("Share", value)
    }

    fun sendNotiRating(value: String?) {
        logEvent("NotiRating", value)
        mixPanel.trackEvent("NotiRating", value)
    }

    fun sendRating(value: String?) {
        logEvent("Rating", value)
        mixPanel.trackEvent("Rating", value)
    }

    fun sendAppThemeColored(id: String) {
        logEvent("AppThemeColored", id)
        mixPanel.trackEvent("AppThemeColored", id)
    }

    fun sendAd(value: String?) {
        logEvent("Ad", value)
        mixPanel.trackEvent("Ad", value)
    }

    fun sendPurchaseByWebUser(id: String) {
        logEvent("PurchaseByWebUser", id)
        mixPanel.trackEvent("PurchaseByWebUser", id)
    }

    /**
     * Joins caller and state into one value, e.g. "Main:true" for calledFrom "Main" and a
     * connected state.
     */
    fun sendInternetStatus(calledFrom: String, isConnected: Boolean) {
        logEvent("Internet", "$calledFrom:$isConnected")
        mixPanel.trackEvent("Internet", "$calledFrom:$isConnected")
    }

    /**
     * Click-only events carry a fixed "Clicked" value so every record of the event looks the same.
     */
    fun sendLogDetection() {
        logEvent("LogDetection", "Clicked")
        mixPanel.trackEvent("LogDetection", "Clicked")
    }

    fun sendLogYT() {
        logEvent("LogYT", "Clicked")
        mixPanel.trackEvent("LogYT", "Clicked")
    }

    fun sendGoToDashCamWebsite(placementID: String) {
        logEvent("GoToDashCamWebsite", placementID)
        mixPanel.trackEvent("GoToDashCamWebsite", placementID)
    }

    /**
     * Turns a percentage into a country-tagged bucket. With country "DEU" and 55, the value is
     * "DEU:41..60%"; a failed country lookup uses "Unknown", and values outside 0..100 give
     * "unknown".
     */
    fun sendSpeedLimitRequestResultRatio(speedLimitRequestResultRatio: Int) {
        try {
            val cr = CountryDetector.getCountryIso3(appContext, "Unknown")

            val currResultKpi = when (speedLimitRequestResultRatio) {
                in 0..0 -> "0"
                in 1..20 -> "1..20"
                in 21..40 -> "21..40"
                in 41..60 -> "41..60"
                in 61..80 -> "61..80"
                in 81..100 -> "81..100"
                else -> "unknown"
            }

            // This local value shadows the Int parameter of the same name, so from here on the
            // name refers to the formatted string.
            val speedLimitRequestResultRatio = "$cr:$currResultKpi%"

            AppUtils.logDebug(className, "speedLimitRequestResultRatio: $speedLimitRequestResultRatio")

            logEvent("speedLimitRequestResultRatioRange", speedLimitRequestResultRatio)
            mixPanel.trackEvent("speedLimitRequestResultRatioRange", speedLimitRequestResultRatio)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Same bucketing and "country:bucket%" format as the request-result ratio, for a different
     * event; e.g. 0 with "Unknown" gives "Unknown:0%".
     */
    fun sendSpeedLimitTagSuccessRatio(speedLimitTagSuccessRatio: Int) {
        try {
            val cr = CountryDetector.getCountryIso3(appContext, "Unknown")

            val currResultKpi = when (speedLimitTagSuccessRatio) {
                in 0..0 -> "0"
                in 1..20 -> "1..20"
                in 21..40 -> "21..40"
                in 41..60 -> "41..60"
                in 61..80 -> "61..80"
                in 81..100 -> "81..100"
                else -> "unknown"
            }

            val speedLimitTagSuccessRatio = "$cr:$currResultKpi%"

            AppUtils.logDebug(className,"speedLimitTagSuccessRatio: $speedLimitTagSuccessRatio")

            logEvent("speedLimitTagSuccessRatioRange", speedLimitTagSuccessRatio)
            mixPanel.trackEvent("speedLimitTagSuccessRatioRange", speedLimitTagSuccessRatio)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun sendLanguageUsed(languageUsed: String) {
        logEvent("LanguageUsed", languageUsed)
        mixPanel.trackEvent("LanguageUsed", languageUsed)
    }

    fun sendLabelColor(labelColor: String) {
        logEvent("LabelColor", labelColor)
        mixPanel.trackEvent("LabelColor", labelColor)
    }

    fun sendChangeCamera(id: String) {
        logEvent("ChangeCamera", id)
        mixPanel.trackEvent("ChangeCamera", id)
    }

    /**
     * The event name uses capital FPS, so it differs from the method name; queries must use the
     * string sent here.
     */
    fun sendCamXFps60(value: Boolean) {
        logEvent("CamXFPS60", value)
        mixPanel.trackEvent("CamXFPS60", value)
    }

    fun sendCamXFocus(value: String?) {
        logEvent("CamXFocus", value)
        mixPanel.trackEvent("CamXFocus", value)
    }

    fun sendCamXResolution(value: String?) {
        logEvent("CamXResolution", value)
        mixPanel.trackEvent("CamXResolution", value)
    }

    fun sendCamScreenResolution(value: String?) {
        logEvent("CamScreenResolution", value)
        mixPanel.trackEvent("CamScreenResolution", value)
    }

    fun sendCamXScreenResolution(value: String?) {
        logEvent("CamXScreenResolution", value)
        mixPanel.trackEvent("CamXScreenResolution", value)
    }

    fun sendCamXScene(value: String?) {
        logEvent("CamXScene", value)
        mixPanel.trackEvent("CamXScene", value)
    }

    fun sendCamType(camType: String?) {
        logEvent("CamType", camType)
        mixPanel.trackEvent("CamType", camType)
    }

    fun sendCamFocus(camFocus: String?) {
        logEvent("CamFocus", camFocus)
        mixPanel.trackEvent("CamFocus", camFocus)
    }

    fun sendDisplayGraphicsScreenLock(value: Boolean) {
        logEvent("DisplayGraphicsScreenLock", value)
        mixPanel.trackEvent("DisplayGraphicsScreenLock", value)
    }

    fun sendDisplayGraphicsScreenOff(value: Boolean) {
        logEvent("DisplayGraphicsScreenOff", value)
        mixPanel.trackEvent("DisplayGraphicsScreenOff", value)
    }

    fun sendDisplayGraphicsChangeCamera(value: Boolean) {
        logEvent("DisplayGraphicsChangeCamera", value)
        mixPanel.trackEvent("DisplayGraphicsChangeCamera", value)
    }

    fun sendDisplayGraphicsTakePicture(value: Boolean) {
        logEvent("DisplayGraphicsTakePicture", value)
        mixPanel.trackEvent("DisplayGraphicsTakePicture", value)
    }

    fun sendDisplayGraphicsLabelColor(value: Boolean) {
        logEvent("DisplayGraphicsLabelColor", value)
        mixPanel.trackEvent("DisplayGraphicsLabelColor", value)
    }

    fun sendDisplayGraphicsSave(value: Boolean) {
        logEvent("DisplayGraphicsSave", value)
        mixPanel.trackEvent("DisplayGraphicsSave", value)
    }

    fun sendDisplayGraphicsBatteryCurrent(value: Boolean) {
        logEvent("DisplayGraphicsBatteryCurrent", value)
        mixPanel.trackEvent("DisplayGraphicsBatteryCurrent", value)
    }

    fun sendDisplayGraphicsCpuTemperature(value: Boolean) {
        logEvent("DisplayGraphicsCPUTemperature", value)
        mixPanel.trackEvent("DisplayGraphicsCPUTemperature", value)
    }

    /**
     * On devices below Android 10 (API 29) this returns before sending, so neither service gets a
     * thermal event there.
     */
    fun sendDisplayGraphicsThermal(value: Boolean) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return

        logEvent("DisplayGraphicsThermal", value)
        mixPanel.trackEvent("DisplayGraphicsThermal", value)
    }

    fun sendDisplayGraphicsBattery(value: Boolean) {
        logEvent("DisplayGraphicsBattery", value)
        mixPanel.trackEvent("DisplayGraphicsBattery", value)
    }

    fun sendDisplayGraphicsSpeed(value: Boolean) {
        logEvent("DisplayGraphicsSpeed", value)
        mixPanel.trackEvent("DisplayGraphicsSpeed", value)
    }

    fun sendDisplayGraphicsAltitude(value: Boolean) {
        logEvent("DisplayGraphicsAltitude", value)
        mixPanel.trackEvent("DisplayGraphicsAltitude", value)
    }

    fun sendDisplayGraphicsSpeedLimit(value: Boolean) {
        logEvent("DisplayGraphicsSpeedLimit", value)
        mixPanel.trackEvent("DisplayGraphicsSpeedLimit", value)
    }

    fun sendDisplayGraphicsGoogleMaps(value: Boolean) { //DisplayGraphicsGoogleMaps
        logEvent("DisplayGraphicsGoogleMaps", value)
        mixPanel.trackEvent("DisplayGraphicsGoogleMaps", value)
    }

    fun sendDisplayGraphicsGeolocationName(value: Boolean) {
        logEvent("DisplayGraphicsGeolocationName", value)
        mixPanel.trackEvent("DisplayGraphicsGeolocationName", value)
    }

    fun sendDisplayGraphicsGeolocationCoords(value: Boolean) {
        logEvent("DisplayGraphicsGeolocationCoords", value)
        mixPanel.trackEvent("DisplayGraphicsGeolocationCoords", value)
    }

    fun sendDisplayGraphicsFreeSpace(value: Boolean) { //DisplayGraphicsFreeSpace
        logEvent("DisplayGraphicsFreeSpace", value)
        mixPanel.trackEvent("DisplayGraphicsFreeSpace", value)
    }

    fun sendDisplayGraphicsCustomText(value: Boolean) { //DisplayGraphicsCustomText
        logEvent("DisplayGraphicsCustomText", value)
        mixPanel.trackEvent("DisplayGraphicsCustomText", value)
    }

    fun sendDisplayGraphicsSportModeSizeMax(value: Boolean) {
        logEvent("DisplayGraphicsSportModeSizeMax", value)
        mixPanel.trackEvent("DisplayGraphicsSportModeSizeMax", value)
    }

    fun sendAutostartDetectedBy(value: String?) {
        logEvent("AutostartDetectedBy", value)
        mixPanel.trackEvent("AutostartDetectedBy", value)
    }

    fun sendAutostopDetectedBy(value: String?) {
        logEvent("AutostopDetectedBy", value)
        mixPanel.trackEvent("AutostopDetectedBy", value)
    }

    /**
     * sendSettingsSnapshot calls this with "Started" on every snapshot.
     */
    fun sendRecordActivityRestarted(value: String?) {
        logEvent("RecordActivityRestarted", value)
        mixPanel.trackEvent("RecordActivityRestarted", value)
    }

    fun sendRecordServiceRestarted(value: String?) {
        logEvent("RecordServiceRestarted", value)
        mixPanel.trackEvent("RecordServiceRestarted", value)
    }

    /**
     * The orientation Int reaches Firebase as its decimal string, e.g. 90 becomes "90".
     */
    fun sendCamDefaultOrientation(value: Int) {
        logEvent("CamDefaultOrientation", value)
        mixPanel.trackEvent("CamDefaultOrientation", value)
    }

    fun sendDisplayGraphicsAngle(value: Boolean) {
        logEvent("DisplayGraphicsAngle", value)
        mixPanel.trackEvent("DisplayGraphicsAngle", value)
    }

    fun sendDisplayGraphicsAngleCar(value: Boolean) {
        logEvent("DisplayGraphicsAngleCar", value)
        mixPanel.trackEvent("DisplayGraphicsAngleCar", value)
    }

    fun sendStartBackgroundRecWhenSystemMinimizeAppEnabled(value: Boolean) {
        logEvent("StartBackgroundRecWhenSystemMinimizeAppEnabled", value)
        mixPanel.trackEvent("StartBackgroundRecWhenSystemMinimizeAppEnabled", value)
    }

    /**
     * The Int from the stored setting is sent unchanged; Firebase gets its string form through
     * logEvent.
     */
    fun sendMaxOfVideos(value: Int) {
        logEvent("MaxOfVideos", value)
        mixPanel.trackEvent("MaxOfVideos", value)
    }

    fun sendSplitVideo(value: Int) {
        logEvent("SplitVideo", value)
        mixPanel.trackEvent("SplitVideo", value)
    }

    fun sendBackgroundRecSubtitles(value: Boolean) {
        logEvent("BackgroundRecSubtitles", value)
        mixPanel.trackEvent("BackgroundRecSubtitles", value)
    }

    fun sendStartRecordWithSport(value: Boolean) {
        logEvent("StartRecordWithSport", value)
        mixPanel.trackEvent("StartRecordWithSport", value)
    }

    fun sendRecordGraphicsSuperBitrate(value: Boolean) {
        logEvent("RecordGraphicsSuperBitrate", value)
        mixPanel.trackEvent("RecordGraphicsSuperBitrate", value)
    }

    fun sendExpertVideoBitrate(value: Int) {
        logEvent("ExpertVideoBitrate", value)
        mixPanel.trackEvent("ExpertVideoBitrate", value)
    }

    fun sendExpertVideoScreenBitrate(value: Int) {
        logEvent("ExpertVideoScreenBitrate", value)
        mixPanel.trackEvent("ExpertVideoScreenBitrate", value)
    }

    fun sendExpertMinCountOfMinG(value: Int) {
        logEvent("ExpertMinCountOfMinG", value)
        mixPanel.trackEvent("ExpertMinCountOfMinG", value)
    }

    fun sendExpertMinAvgG(value: Int) {
        logEvent("ExpertMinAvgG", value)
        mixPanel.trackEvent("ExpertMinAvgG", value)
    }

    fun sendExpertForcedVideoRecordingRotation(value: Int) {
        logEvent("ExpertForcedVideoRecordingRotation", value)
        mixPanel.trackEvent("ExpertForcedVideoRecordingRotation", value)
    }

    fun sendExpertForcedCameraSensorOrientation(value: Int) {
        logEvent("ExpertForcedCameraSensorOrientation", value)
        mixPanel.trackEvent("ExpertForcedCameraSensorOrientation", value)
    }

    fun sendExpertVideoResolution(value: String?) {
        logEvent("ExpertVideoResolution", value)
        mixPanel.trackEvent("ExpertVideoResolution", value)
    }

    fun sendExpertVideoScreenResolution(value: String?) {
        logEvent("ExpertVideoScreenResolution", value)
        mixPanel.trackEvent("ExpertVideoScreenResolution", value)
    }

    /**
     * Firebase receives the caller's string, while Mixpanel always receives "Clicked", so the two
     * services hold different values for this event.
     */
    fun sendPrivacyPolicy(privacyPolicy: String) {
        logEvent("PrivacyPolicy", privacyPolicy)
        mixPanel.trackEvent("PrivacyPolicy", "Clicked")
    }

    /**
     * As with the privacy policy, the argument goes only to Firebase and Mixpanel gets "Clicked";
     * the event name contains spaces and an ampersand.
     */
    fun sendTermsAndCondition(termsAndCondition: String) {
        logEvent("Terms & Condition", termsAndCondition)
        mixPanel.trackEvent("Terms & Condition", "Clicked")
    }

    /**
     * sendBeforeRecordStart may call this several times in one run, once per active condition.
     */
    fun sendAutostartConditions(value: String?) {
        logEvent("AutostartConditions", value)
        mixPanel.trackEvent("AutostartConditions", value)
    }

    fun sendAutostopConditions(value: String?) {
        logEvent("AutostopConditions", value)
        mixPanel.trackEvent("AutostopConditions", value)
    }

    fun sendDisplayDensity(value: String?) {
        logEvent("DisplayDensity", value)
        mixPanel.trackEvent("DisplayDensity", value)
    }

    fun sendStoragePath(value: String?) {
        logEvent("StoragePath", value)
        mixPanel.trackEvent("StoragePath", value)
    }

    /**
     * The CamX flag only selects the event name, "CamXRecordingSuccessfulV2" or
     * "CamRecordingSuccessfulV2"; the value is passed unchanged.
     */
    fun sendCamRecordingResult(isCamX: Boolean, value: String?) {
        val eventName = if (isCamX) "CamXRecordingSuccessfulV2" else "CamRecordingSuccessfulV2"
        logEvent(eventName, value)
        mixPanel.trackEvent(eventName, value)
    }

    /**
     * Tag and picture name are joined with a colon, e.g. "Auto:img1" for tag "Auto" and name
     * "img1"; a null name appears as "null".
     */
    fun sendCamPictureResult(isCamX: Boolean, tag: String, pictureName: String?) {
        val eventName = if (isCamX) "CamXPictureSuccessful" else "CamPictureSuccessful"
        logEvent(eventName, "$tag:$pictureName")
        mixPanel.trackEvent(eventName, "$tag:$pictureName")
    }

    fun sendDeviceType(deviceType: String?) {
        logEvent("DeviceType", deviceType)
        mixPanel.trackEvent("DeviceType", deviceType)
    }

    /**
     * The event name carries the country, e.g. "PurchaseDEU", or "PurchaseOther" when the lookup
     * falls back; the product id is the value. Lookup or send failures are printed and swallowed.
     */
    fun sendPurchase(gplayBillingProductId: String) {
        try {
            val eventName = "Purchase" + CountryDetector.getCountryIso3(appContext, "Other")

            logEvent(eventName, gplayBillingProductId)
            mixPanel.trackEvent(eventName, gplayBillingProductId)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Uppercasing with Locale.ENGLISH keeps results stable across device languages; a Turkish
     * default locale would map "i" to a dotted capital instead.
     */
    fun sendDeviceBrand(value: String) {
        logEvent("DeviceBrand", value.uppercase(Locale.ENGLISH))
        mixPanel.trackEvent("DeviceBrand", value.uppercase(Locale.ENGLISH))
    }

    fun sendDeviceModel(value: String) {
        logEvent("DeviceModel", value.uppercase(Locale.ENGLISH))
        mixPanel.trackEvent("DeviceModel", value.uppercase(Locale.ENGLISH))
    }

    fun sendDeviceSdk(value: String) {
        logEvent("DeviceSDK", value.uppercase(Locale.ENGLISH))
        mixPanel.trackEvent("DeviceSDK", value.uppercase(Locale.ENGLISH))
    }

    fun sendSaveTmpRecordBy(value: String?) {
        logEvent("SaveTmpRecordBy", value)
        mixPanel.trackEvent("SaveTmpRecordBy", value)
    }

    fun sendStartRecordActivityBy(value: String?) {
        logEvent("StartRecordActivityBy", value)
        mixPanel.trackEvent("StartRecordActivityBy", value)
    }

    fun sendStartRecordServiceBy(value: String?) {
        logEvent("StartRecordServiceBy", value)
        mixPanel.trackEvent("StartRecordServiceBy", value)
    }

    /**
     * Appends a file extension before sending, e.g. "red" becomes "red.png".
     */
    fun sendActMainCar(value: String) {
        val filName = value + ".png"

        logEvent("ActMainCar", filName)
        mixPanel.trackEvent("ActMainCar", filName)
    }

    fun sendResetActMainCar(value: Boolean) {
        logEvent("ResetActMainCar", value)
        mixPanel.trackEvent("ResetActMainCar", value)
    }

    fun sendResetTips(value: Boolean) {
        logEvent("ResetTips", value)
        mixPanel.trackEvent("ResetTips", value)
    }

    fun sendScreenOff(value: String?) {
        logEvent("ScreenOff", value)
        mixPanel.trackEvent("ScreenOff", value)
    }

    fun sendTheme(themeName: String) {
        logEvent("Theme", themeName)
        mixPanel.trackEvent("Theme", themeName)
    }

    fun sendGoToFacebook() {
        logEvent("GoToFacebook", "Clicked")
        mixPanel.trackEvent("GoToFacebook", "Clicked")
    }

    fun sendGoToYouTube() {
        logEvent("GoToYouTube", "Clicked")
        mixPanel.trackEvent("GoToYouTube", "Clicked")
    }

    fun sendGoToInstagram() {
        logEvent("GoToInstagram", "Clicked")
        mixPanel.trackEvent("GoToInstagram", "Clicked")
    }

    fun sendSendToFriend() {
        logEvent("SendToFriend", "Sent")
        mixPanel.trackEvent("SendToFriend", "Sent")
    }

    fun sendTranslate() {
        logEvent("Translate", "Clicked")
        mixPanel.trackEvent("Translate", "Clicked")
    }

    fun sendRules() {
        logEvent("Rules", "Clicked")
        mixPanel.trackEvent("Rules", "Clicked")
    }

    fun sendAutostartDialog(value: String?) {
        logEvent("AutostartDialog", value)
        mixPanel.trackEvent("AutostartDialog", value)
    }

    fun sendAutostartAction(value: String?) {
        logEvent("AutostartAction", value)
        mixPanel.trackEvent("AutostartAction", value)
    }

    fun sendHelpCheckPermission() {
        logEvent("HelpCheckPermission", "Clicked")
        mixPanel.trackEvent("HelpCheckPermission", "Clicked")
    }

    fun sendHelpGoToFaq() {
        logEvent("HelpGoToFAQ", "Clicked")
        mixPanel.trackEvent("HelpGoToFAQ", "Clicked")
    }

    fun sendDefaultCamResolution(value: String?) {
        logEvent("DefaultCamResolution", value)
        mixPanel.trackEvent("DefaultCamResolution", value)
    }

    fun sendDefaultCamScreenResolution(value: String?) {
        logEvent("DefaultCamScreenResolution", value)
        mixPanel.trackEvent("DefaultCamScreenResolution", value)
    }

    fun sendListOfPrefCamXResolutions(value: String?) {
        logEvent("ListOfPrefCamXResolutions", value)
        mixPanel.trackEvent("ListOfPrefCamXResolutions", value)
    }

    fun sendCamXReqVsResVideoResolution(value: String?) {
        logEvent("CamXReqVsResVideoResolution", value)
        mixPanel.trackEvent("CamXReqVsResVideoResolution", value)
    }

    fun sendCamReqVsResVideoResolution(value: String?) {
        logEvent("CamReqVsResVideoResolution", value)
        mixPanel.trackEvent("CamReqVsResVideoResolution", value)
    }

    fun sendListOfPrefCamScreenResolutions(value: String?) {
        logEvent("ListOfPrefCamScreenResolutions", value)
        mixPanel.trackEvent("ListOfPrefCamScreenResolutions", value)
    }

    fun sendListOfPrefCamXScreenResolutions(value: String?) {
        logEvent("ListOfPrefCamXScreenResolutions", value)
        mixPanel.trackEvent("ListOfPrefCamXScreenResolutions", value)
    }

    fun sendCamXId(value: String?) {
        logEvent("CamXId", value)
        mixPanel.trackEvent("CamXId", value)
    }

    fun sendHelpHowToYT() {
        logEvent("HelpHowToYT", "Clicked")
        mixPanel.trackEvent("HelpHowToYT", "Clicked")
    }

    fun sendHelpGoToDontKillMyApp() {
        logEvent("HelpGoToDontKillMyApp", "Clicked")
        mixPanel.trackEvent("HelpGoToDontKillMyApp", "Clicked")
    }

    fun sendCamHwLevel(value: String?) {
        logEvent("CamHWLevel", value)
        mixPanel.trackEvent("CamHWLevel", value)
    }

    fun sendPromotionDialog(value: String) {
        logEvent("PromotionDialog", value)
        mixPanel.trackEvent("PromotionDialog", value)
    }

    fun sendPromotionState(value: String) {
        logEvent("PromotionState", value)
        mixPanel.trackEvent("PromotionState", value)
    }

    fun sendPromotionFirstOpenState(value: String) {
        logEvent("PromotionFirstOpenState", value)
        mixPanel.trackEvent("PromotionFirstOpenState", value)
    }

    fun sendWarnAR(value: String?) {
        logEvent("WarnAR", value)
        mixPanel.trackEvent("WarnAR", value)
    }

    fun sendWarnKrek(value: String?) {
        logEvent("WarnKrek", value)
        mixPanel.trackEvent("WarnKrek", value)
    }

    /**
     * Sends Firebase's standard add-to-cart event on the calling thread, bypassing logEvent;
     * Mixpanel receives nothing. Currency is passed exactly as given, and price is stored as a
     * Double under VALUE.
     */
    fun sendAddToCart(firebaseFeatureItemId: String?, currencyISO3_Lowercase: String?, price: Double) {
        if (!analyticsEnabled) return

        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, firebaseFeatureItemId)
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, currencyISO3_Lowercase)
        bundle.putDouble(FirebaseAnalytics.Param.VALUE, price)

        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.ADD_TO_CART, bundle)
    }

    /**
     * Records per-install facts once per call: Firebase user properties first, then Crashlytics
     * custom keys. The parameter shadows the class's app field, so the preferences read here come
     * from the passed object. Any exception in the try is printed and swallowed, leaving later
     * properties unset.
     */
    fun sendAppStartInfo(app: DashCamTravel) {
        if (!analyticsEnabled) return

        try {
            val firstRunValue = app.preferences.getBoolean("prefFirstRun", true)
            setFirebaseUserProperty("FirstRun", firstRunValue.toString())

            // Returns -1 when the setting cannot be read, so the property is "-1" rather than
            // missing.
            val autoTimeValue = Settings.Global.getInt(appContext.contentResolver, Settings.Global.AUTO_TIME, -1)
            setFirebaseUserProperty("AutoTimeEnabled", autoTimeValue.toString())

            val isExpertEnabled = app.preferences.getBoolean("prefEnableExpertSettings", false)
            setFirebaseUserProperty("ExpertEnabled", isExpertEnabled.toString())

            // A units value of "2", also the default when unset, maps to KPH and "1" maps to MPH;
            // any other value leaves MPH_KPH unchanged.
            if(app.preferences.getString("prefUnits","2") == "2") {
                setFirebaseUserProperty("MPH_KPH", "KPH")
            } else if(app.preferences.getString("prefUnits","2") == "1") {
                setFirebaseUserProperty("MPH_KPH", "MPH")
            }

            // Computed once and reused, so the user property and the Crashlytics key report the
            // same whitelist state.
            val background = AppUtils.isIgnoringBatteryOptimizations(appContext)
            setFirebaseUserProperty("IsInBatteryWhitelist", background.toString())
            setFirebaseUserProperty("Location", CountryDetector.getCountryIso3(appContext, "Other"))
            setFirebaseUserProperty("Manufacturer", DeviceHelper.DeviceInfo.getDeviceName())

            // The storage type is set inside a callback passed to UiHelper.runOnFinish, so it may
            // be recorded after this method returns. A File is reported as "File", a SafDocument
            // as "SAF", and any other result sets nothing.
            UiHelper.runOnFinish {
                val electedStorage = ExifWriter(appContext, app.preferences).getPathRawDir()

                if (electedStorage is File) {
                    setFirebaseUserProperty("Storage", "File")
                } else if (electedStorage is SafDocument) {
                    setFirebaseUserProperty("Storage", "SAF")
                }
            }

            val promotState = app.preferences.getString("PromotionState", "no promoCode")
            setFirebaseUserProperty("PromotionPromoCodeState", promotState)

            // The date is the moment of this call, not the moment the promotion state was saved.
            val promotStateDate = LocalDateTime.now()
            val formattedPromoStateDate: String = promotStateDate.format(AppUtils.dateFormatter)
            setFirebaseUserProperty("PromotionPromoCodeStateDate", formattedPromoStateDate)

            setFirebaseUserProperty("BuildDebug", "false")

            val appResources = appContext.resources

            // The density name is derived from the dpi value and both appear in one key, e.g. a
            // name followed by the dpi in parentheses.
            val androidDisplayDensityDpi = DeviceHelper.DeviceInfo.getDensityDpi(appResources)
            val densityName = DeviceHelper.DeviceInfo.densityName(androidDisplayDensityDpi)

            // Inside run, setCustomKey calls go to the Crashlytics instance; several values set as
            // user properties above are repeated here with their original types instead of
            // strings.
            userProperties.run {
                setCustomKey("FirstRun", firstRunValue)
                setCustomKey("DeadlineDemo", AppUtils.getPlaceholder())
                setCustomKey("Lang", Locale.getDefault().toString())
                setCustomKey("Level", app.level.toString())
                setCustomKey("AutoTimeEnabled", autoTimeValue)
                setCustomKey("ExpertEnabled", isExpertEnabled)

                val googleMapsPkgExists = AppUtils.isGoogleMapsInstalled(appContext)
                setCustomKey("GoogleMapsPackageInstalled", googleMapsPkgExists)
                setCustomKey("Warn", app.warn.toString())

                val canDrawOverlays = AppUtils.canDrawOverlay(appContext)
                setCustomKey("DrawOverlay", canDrawOverlays)

                setCustomKey("IsInBatteryWhitelist", background)

                setCustomKey("TotalRecordedTime", app.preferences.getInt("prefStatTotalTime", 0))

                setCustomKey("DisplayDensity", "$densityName ($androidDisplayDensityDpi)")

                // Joins the permission list without the "android.permission." prefix and with " |
                // " between items: CAMERA and RECORD_AUDIO become "CAMERA | RECORD_AUDIO". An
                // empty list gives an empty string.
                val permissionText = java.lang.StringBuilder()
                val permissions: ArrayList<String> = PermissionHelper.getPermissions()
                val permissionsCount = permissions.size
                var i = 0

                for (permission in permissions) {
                    permissionText.append(
                        permission.replace("android.permission.", "")
                    )

                    //if is not last permission then add delimiter ' | '
                    if (i != permissionsCount - 1) {
                        permissionText.append(" | ")
                    }

                    i++
                }

                setCustomKey("Permissions", permissionText.toString())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Called from sendBeforeRecordStart with the stabilization setting of the active camera id.
     */
    fun sendCamXStabilization(value: Boolean) {
        logEvent("CamXStabilization", value)
        mixPanel.trackEvent("CamXStabilization", value)
    }

    /**
     * The event name starts with a lowercase letter, unlike most names here.
     */
    fun sendIsVideoSnapshotSupported(value: Boolean) {
        logEvent("isVideoSnapshotSupported", value)
        mixPanel.trackEvent("isVideoSnapshotSupported", value)
    }

    /**
     * Firebase Performance, for timing traces around slow work.
     */
    fun getPerformance(): FirebasePerformance = FirebasePerformance.getInstance()

    companion object
}
