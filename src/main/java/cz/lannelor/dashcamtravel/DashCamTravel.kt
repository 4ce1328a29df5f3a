/*
 * Holds the process-wide state of the app: levels bought or unlocked by remote promotion, warning
 * flags and remote-config switches. These live in companion fields, so static callers can read
 * them. attachBaseContext stores the instance and builds the preferences first. onCreate then
 * installs a crash handler that reopens the main screen and exits, creates billing and analytics,
 * applies the theme, checks promotion expiry, registers the purchase listener and starts the
 * remote-config fetch. Fetched values change promotion flags, switches and social-site plans, and
 * each change is announced with a local broadcast. Level checks combine purchase flags, promotion
 * flags and, for CX, LicenseChecker, while level reports purchases only.
 */
package cz.lannelor.dashcamtravel

import android.app.Application
import android.content.Context
import android.content.Intent
import android.database.sqlite.SQLiteFullException
import android.os.Build
import androidx.appcompat.app.AppCompatDelegate
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.preference.PreferenceManager
import androidx.work.Configuration
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.google.gson.Gson
import cz.lannelor.dashcamtravel.exception.CouldContinueException
import unnamed.AppUtils
import cz.lannelor.dashcamtravel.helpers.BillingHelper
import cz.lannelor.dashcamtravel.helpers.LicenseChecker
import cz.lannelor.dashcamtravel.screen.ActivityMain
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlin.system.exitProcess
import unnamed.CrashLogger
import unnamed.Plan as Level
import unnamed.PreferenceStore
import unnamed.PriceReporter
import unnamed.PromotionsList
import unnamed.AnalyticsTracker
import unnamed.MixpanelClient
import unnamed.LogStorage

/**
 * The Application of the process and its WorkManager configuration provider; the companion's app
 * points to this one instance.
 */
class DashCamTravel: Application(), Configuration.Provider {

    /**
     * Created in onCreate just before its listener is registered, so nothing may use it earlier.
     */
    private lateinit var billing: BillingHelper

    /** The app's settings, ready as soon as the app has its context. */
    lateinit var preferences: PreferenceStore

    /**
     * Set in onCreate and copied into the companion's analytics; reading it before onCreate throws
     * UninitializedPropertyAccessException.
     */
    lateinit var analyticsTracker: AnalyticsTracker

    /** Where the video list was scrolled to, so it reopens there; -1 when not kept. */
    @JvmField
    var scrollPosition = -1
    /**
     * Kept together with scrollPosition; -1 likewise means nothing is kept.
     */
    @JvmField
    var scrollOffset = -1

    /** Name of the file being recorded now, left out of the lists; null when none. */
    @JvmField
    var currentFileName: String? = null

    fun getAnalytics(): AnalyticsTracker = analyticsTracker

    /**
     * Built on first call through Kotlin's default synchronized lazy, so every caller gets the
     * same LogStorage.
     */
    private val logStorage by lazy { LogStorage(this) }

    /** The app's own log file, written by FileLogger. */
    fun logStorage(): LogStorage = logStorage

    /** The reported level (purchases only), see the companion's level. */
    val level: AppLevel
        get() = Companion.level

    /** The highest active warning, see the companion's warning. */
    val warn: Warning
        get() = warning

    /** Any level, bought or promoted. */
    fun isPremium(): Boolean = hasAnyLevel()

    /**
     * Same answer as isPremium: any bought or promoted level, or the CX unlock from
     * LicenseChecker.
     */
    val isPro: Boolean
        get() = hasAnyLevel()

    fun hasProLicense(): Boolean = hasAnyLevel()

    /**
     * Reads only the promotion flags, so it stays false for a user who has only bought a level.
     */
    fun hasPromoLicense(): Boolean =
        c1Promotion || c2Promotion || c2OverlayPromotion || c3Promotion || cxPromotion

    /** The levels are one-time purchases; the app sells no subscription. */
    fun hasSubscription(): Boolean = false

    /** A level bought once and kept for good. */
    fun hasLifetimeLicense(): Boolean = level != AppLevel.FREE

    /** The free version, with its trial limits. */
    fun hasTrialLicense(): Boolean = !hasAnyLevel()

    /**
     * Sends a bare intent carrying only the action, and only inside this process. Errors are
     * printed, not thrown, so the remote-config callback can go on to its next key.
     */
    fun sendLocalBroadcast(action: String) {
        try {
            LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(Intent(action))
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The longer window is tested first. Once it has passed, only the long warning is set;
     * otherwise the short warning is set if AppUtils reports expiry. Neither branch clears a flag
     * that is already set.
     */
    fun checkPromotionExpiry() {
        try {
            // 30 days in milliseconds
            if (AppUtils.isAfterExpiration(2592000000L)) {
                markDdLongWarning(true)
            } else {
                if (AppUtils.isExpired()) {
                    markDdWarning(true)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            AppUtils.reportError("1", e)
        }
    }

    /**
     * Does nothing without a network. Each remote key is read in its own try block, so a bad value
     * only loses that one setting. The listener runs later, on fetch completion.
     */
    fun fetchRemoteConfig() {
        if (AppUtils.hasNetwork(this)) {
            // The device id is the code matched against the remote promotion list.
            val promotionCode = AppUtils.getDeviceId(this)
            val firebaseRemoteConfig: FirebaseRemoteConfig
            try {
                firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
                val configSettings = FirebaseRemoteConfigSettings.Builder().build()
                // Not awaited; the fetch below starts right after.
                firebaseRemoteConfig.setConfigSettingsAsync(configSettings)
            } catch (e: Exception) {
                e.printStackTrace()
                AppUtils.reportError("1", e)
                return
            }
            try {
                firebaseRemoteConfig.fetch().addOnCompleteListener { task ->
                    task.addOnFailureListener { e -> e.printStackTrace() }
                    // A failed fetch leaves every flag and plan as it was.
                    if (!task.isSuccessful) return@addOnCompleteListener
                    try {
                        // Entries are compared exactly, without trimming. For the list "a; b" the
                        // entries are "a" and " b", so a device id "b" does not match.
                        val promoList = firebaseRemoteConfig.getString("promotion").split(";")
                        var set = false
                        for (promo in promoList) {
                            if (promotionCode == promo) {
                                set = true
                                break
                            }
                        }
                        if (set) {
                            // Turns on all five promotion levels at once, then tells listeners.
                            // Nothing in this class turns them off again.
                            unlockPromotionLevels()
                            sendLocalBroadcast("com.example.broadcastAction.promotionschanged")
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        AppUtils.reportError("1", e)
                    }
                    try {
                        // String.toBoolean is true only for "true" in any case, so any other text
                        // makes this false.
                        orderIdAllowed = firebaseRemoteConfig.getString("checkOrderIDAllowed").toBoolean()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        AppUtils.reportError("2", e)
                    }
                    try {
                        mixPanelEnabled = firebaseRemoteConfig.getString("analyticsMixPanel").toBoolean()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        AppUtils.reportError("3", e)
                    }
                    try {
                        // The broadcast goes out after every successful read, even if the value
                        // did not change.
                        socialSiteShowIcons = firebaseRemoteConfig.getString("socialSiteShowIcons").toBoolean()
                        sendLocalBroadcast("com.example.broadcastAction.socialSiteShowIconsChanged")
                    } catch (e: Exception) {
                        e.printStackTrace()
                        AppUtils.reportError("4", e)
                    }
                    try {
                        // Gson fills PromotionsList from the JSON text. A null result or a missing
                        // site entry throws a NullPointerException, which is reported as a
                        // CouldContinueException. Plans assigned before the failing one keep their
                        // new values. For example, if instagram is missing, facebookPlan is
                        // already updated.
                        val websitePlanning = Gson().fromJson<PromotionsList>(firebaseRemoteConfig.getString("websitePlanning"), PromotionsList::class.java)
                        facebookPlan = websitePlanning.facebook.plan
                        instagramPlan = websitePlanning.instagram.plan
                        // rumblePlan is filled from the youtube entry.
                        rumblePlan = websitePlanning.youtube.plan
                        sendLocalBroadcast("com.example.broadcastAction.socialSiteIconsNotiChanged")
                    } catch (e: Exception) {
                        e.printStackTrace()
                        AppUtils.reportError("5", CouldContinueException(e))
                    }
                    try {
                        // Read with getBoolean, unlike the string-parsed switches above.
                        level0TitleActive = firebaseRemoteConfig.getBoolean("abTestingActivityProTitleUnlockFeatures")
                    } catch (e: Exception) {
                        e.printStackTrace()
                        AppUtils.reportError("7", e)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // Shares its code "4" with the social-icons catch above.
                AppUtils.reportError("4", e)
            }
        }
    }

    /** WorkManager starts with its defaults when first asked for, also where no start-up provider ran. */
    override fun getWorkManagerConfiguration(): Configuration = Configuration.Builder().build()

    /** The app is known from here on: the receivers the system makes may come before onCreate. */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Set here because receivers the system creates may run before onCreate and reach the app
        // through getInstance.
        app = this
        // The preferences need only the context, so they are built here too, ready before onCreate
        // reads prefTheme.
        preferences = PreferenceStore(this, PreferenceManager.getDefaultSharedPreferences(this), Gson())
    }

    override fun onCreate() {
        super.onCreate()
        AppUtils.writeLogFile(TAG, "onCreate()", 7)

        // Turns on kotlinx.coroutines debug mode, so the CoroutineName values given below show up
        // in thread names while those coroutines run.
        System.setProperty("kotlinx.coroutines.debug", "on")

        // Must exist before the setUserId call below and before any level setter reports to
        // Crashlytics.
        crashLogger = CrashLogger(this)

        // Replaces the default handler for every thread without calling the previous one. It
        // reports the error, reopens the main screen on a new task and ends the process with code
        // 0.
        Thread.setDefaultUncaughtExceptionHandler { _, e ->
            AppUtils.writeLogFile(TAG, "Uncaught exception", 7)
            e.printStackTrace()
            AppUtils.reportError("0", e)

            val intent = Intent(applicationContext, ActivityMain::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
            // Only a SQLiteFullException thrown directly, or as the immediate cause, adds the exit
            // extra for the main screen.
            if (e is SQLiteFullException || e.cause is SQLiteFullException) {
                intent.putExtra("main_activity_intent_exit", true)
            }

            startActivity(intent)
            exitProcess(0)
        }

        try {
            // The safe calls skip the call while crashLogger or its crashlytics is null; a thrown
            // error is reported under "2".
            crashLogger?.crashlytics?.setUserId(AppUtils.getDeviceId(this))
        } catch (e: Exception) {
            e.printStackTrace()
            AppUtils.reportError("2", e)
        }

        billing = BillingHelper(this, TAG)
        analyticsTracker = AnalyticsTracker(this, MixpanelClient(this))
        // The companion copy lets the static level and warning setters report without an instance.
        analytics = analyticsTracker

        // "2" forces light mode and "3" forces dark mode. The default "1", and any other value,
        // follows the system on Android 10 and later, and the time of day below it.
        when (preferences.getString("prefTheme", "1")) {
            "2" -> {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
            }
            "3" -> {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
            }
            else -> {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_AUTO_TIME)
                } else {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
                }
            }
        }

        // Runs on appScope with the IO dispatcher. A failure is only printed, and the
        // SupervisorJob keeps it from cancelling other app coroutines.
        appScope.launch(CoroutineName("Facebook.appOnCreateInit()") + Dispatchers.IO) {
            try {
                PriceReporter.fetchPrices()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        AppUtils.writeLogFile(TAG, "VersionName: 2.0.7 (0228) VersionCode: 197 SDK: " + Build.VERSION.SDK_INT + " / Release: " + Build.VERSION.RELEASE, 7)

        // Runs on every start, before the remote config can change any promotion.
        checkPromotionExpiry()

        // For each purchase update: process the purchases, broadcast that levels are ready, then
        // query purchases. The broadcast comes after process, so receivers see whatever process
        // changed. refreshPurchases runs only when the query reports success.
        billing.setListener(object : BillingHelper.PurchasesListener {
            override fun onPurchasesUpdated(billingResult: BillingResult, purchasesList: MutableList<out Purchase>) {
                BillingHelper.processor.process(this@DashCamTravel, TAG, billingResult, purchasesList, analytics)
                sendLocalBroadcast("com.example.broadcastAction.levelsinitialized")
                billing.queryPurchases(billingResult, purchasesList, object : BillingHelper.ResultCallback {
                    override fun onResult(success: Boolean) {
                        if (success) {
                            billing.refreshPurchases()
                        }
                    }
                })
            }
        })

        // The result arrives asynchronously, so promotion flags may change after screens are
        // already open; the broadcasts exist for that.
        fetchRemoteConfig()
        appScope.launch(CoroutineName("FireAnalytics.setUserPropertiesAndKeys()") + Dispatchers.IO) {
            // analytics was set earlier in this method, so the safe call only guards its type.
            analytics?.sendAppStartInfo(this@DashCamTravel)
        }
    }

    override fun onLowMemory() {
        super.onLowMemory()
        AppUtils.writeLogFile(TAG, "onLowMemory()", 7)
    }

    /**
     * Android calls onTerminate only in emulated process environments, never on production
     * devices, so this log line rarely appears.
     */
    override fun onTerminate() {
        super.onTerminate()
        AppUtils.writeLogFile(TAG, "onTerminate()", 7)
    }

    companion object {
        private val TAG = DashCamTravel::class.java.simpleName
        /**
         * Null until onCreate. Setters called before then still change their flags but report
         * nothing.
         */
        private var analytics: AnalyticsTracker? = null
        private var crashLogger: CrashLogger? = null
        /**
         * Lives for the whole process and is never cancelled here. Children run on Default unless
         * a launch names another dispatcher.
         */
        val appScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

        /**
         * getInstance and instance throw UninitializedPropertyAccessException if called before
         * attachBaseContext.
         */
        private lateinit var app: DashCamTravel

        @JvmStatic
        fun getInstance(): DashCamTravel = app

        val instance: DashCamTravel
            @JvmName("instance") get() = app

        @JvmStatic
        fun getAppContext(): Context = app.applicationContext

        val applicationScope: CoroutineScope
            get() = appScope

        /**
         * Starts true in each process; nothing in this class sets it to false.
         */
        @JvmStatic
        var firstStart = true

        /**
         * True until the main screen has started in this process; other screens opened first go
         * to it.
         */
        @JvmStatic
        fun needsMainActivity(): Boolean = firstStart

        /** Ads are shown only in the free version. */
        @JvmStatic
        fun isAdFree(): Boolean = hasAnyLevel()

        // Levels bought by the user
        private var c1Purchased = false
        private var c2Purchased = false
        private var c2OverlayPurchased = false
        private var c3Purchased = false
        private var cxPurchased = false

        // Levels unlocked by a remote promotion
        private var c1Promotion = false
        private var c2Promotion = false
        private var c2OverlayPromotion = false
        private var c3Promotion = false
        private var cxPromotion = false

        /**
         * Stays true until a successful fetch; after that, any value other than "true" makes it
         * false.
         */
        @JvmStatic
        var orderIdAllowed = true
            private set
        var mixPanelEnabled = false
            private set
        @JvmStatic
        var socialSiteShowIcons = true
            private set
        @JvmStatic
        var facebookPlan: List<Level> = ArrayList()
            private set
        @JvmStatic
        var instagramPlan: List<Level> = ArrayList()
            private set
        @JvmStatic
        var rumblePlan: List<Level> = ArrayList()
            private set
        /**
         * Writable from anywhere; this class never sets the links.
         */
        @JvmStatic
        var facebookLink: String? = null
        @JvmStatic
        var instagramLink: String? = null
        @JvmStatic
        var rumbleLink: String? = null
        @JvmStatic
        var level0TitleActive = false
            private set

        private var ddWarningActive = false
        private var ddLongWarningActive = false

        @JvmStatic
        var arPromotion = false
            set(value) {
                field = value
                if (value) {
                    analytics?.setFirebaseUserProperty("Warn", warning.toString())
                }
            }

        @JvmStatic
        var krekPromotion = false
            set(value) {
                field = value
                if (value) {
                    analytics?.setFirebaseUserProperty("Warn", warning.toString())
                }
            }

        @JvmField
        var pendingMessage: String? = null
        /**
         * -1 means nothing is selected, here and in selectedSubIndex.
         */
        @JvmField
        var selectedIndex = -1
        @JvmField
        var selectedSubIndex = -1

        /**
         * Read as promotion OR purchase, but the setter writes only the purchase flag. While
         * c1Promotion is on, the getter returns true whatever is set.
         */
        @JvmStatic
        var levelC1: Boolean
            get() = c1Promotion || c1Purchased
            set(value) {
                c1Purchased = value
                try {
                    if (value) {
                        analytics?.setFirebaseUserProperty("Level", AppLevel.C1.toString())
                    }
                    crashLogger?.crashlytics?.setCustomKey("Level", AppLevel.C1.toString())
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

        @JvmStatic
        var levelC2: Boolean
            get() = c2Promotion || c2Purchased
            set(value) {
                c2Purchased = value
                try {
                    if (value) {
                        analytics?.setFirebaseUserProperty("Level", AppLevel.C2.toString())
                    }
                    crashLogger?.crashlytics?.setCustomKey("Level", AppLevel.C2.toString())
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

        @JvmStatic
        var levelC2Overlay: Boolean
            get() = c2OverlayPromotion || c2OverlayPurchased
            set(value) {
                c2OverlayPurchased = value
                try {
                    if (value) {
                        analytics?.setFirebaseUserProperty("Level", AppLevel.C2Overlay.toString())
                    }
                    crashLogger?.crashlytics?.setCustomKey("Level", AppLevel.C2Overlay.toString())
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

        @JvmStatic
        var levelC3: Boolean
            get() = c3Promotion || c3Purchased
            set(value) {
                c3Purchased = value
                try {
                    if (value) {
                        analytics?.setFirebaseUserProperty("Level", AppLevel.C3.toString())
                    }
                    crashLogger?.crashlytics?.setCustomKey("Level", AppLevel.C3.toString())
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

        /**
         * Also true whenever LicenseChecker.isUnlocked() is true, without any purchase or
         * promotion.
         */
        @JvmStatic
        var levelCX: Boolean
            get() = LicenseChecker.isUnlocked() || cxPromotion || cxPurchased
            set(value) {
                cxPurchased = value
                try {
                    if (value) {
                        analytics?.setFirebaseUserProperty("Level", AppLevel.CX.toString())
                    }
                    crashLogger?.crashlytics?.setCustomKey("Level", AppLevel.CX.toString())
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

        @JvmStatic
        var ddWarning: Boolean
            get() = ddWarningActive
            set(value) {
                ddWarningActive = value
                if (value) {
                    analytics?.setFirebaseUserProperty("Warn", "DDByGPS")
                }
            }

        @JvmStatic
        var ddLongWarning: Boolean
            get() = ddLongWarningActive
            set(value) {
                ddLongWarningActive = value
                if (value) {
                    analytics?.setFirebaseUserProperty("Warn", "DDLongByGPS")
                }
            }

        /**
         * Reports the highest active warning after the change. With only this flag on that is
         * "DD"; with arPromotion also on it is "AR".
         */
        fun markDdWarning(active: Boolean) {
            ddWarningActive = active
            if (active) {
                analytics?.setFirebaseUserProperty("Warn", warning.toString())
            }
        }

        fun markDdLongWarning(active: Boolean) {
            ddLongWarningActive = active
            if (active) {
                analytics?.setFirebaseUserProperty("Warn", warning.toString())
            }
        }

        /**
         * Counts purchases only, highest first. Promotions and LicenseChecker are ignored, so a
         * promoted user reads FREE. With cxPurchased and c1Purchased both set, the result is CX.
         */
        val level: AppLevel
            get() {
                if (cxPurchased) {
                    return AppLevel.CX
                }
                if (c3Purchased) {
                    return AppLevel.C3
                }
                if (c2OverlayPurchased) {
                    return AppLevel.C2Overlay
                }
                if (c2Purchased) {
                    return AppLevel.C2
                }
                if (c1Purchased) {
                    return AppLevel.C1
                }
                return AppLevel.FREE
            }

        /**
         * Priority order is Krek, AR, DDLong, DD, then OK. With ddWarning and ddLongWarning both
         * on, the result is DDLong.
         */
        val warning: Warning
            get() {
                if (krekPromotion) {
                    return Warning.Krek
                }
                if (arPromotion) {
                    return Warning.AR
                }
                if (ddLongWarningActive) {
                    return Warning.DDLong
                }
                if (ddWarningActive) {
                    return Warning.DD
                }
                return Warning.OK
            }

        /**
         * Goes through the combined getters, so promotions and the CX unlock count.
         */
        @JvmStatic
        fun hasAnyLevel(): Boolean {
            return levelC1 || levelC2 || levelC2Overlay || levelC3 || levelCX
        }

        /**
         * The tiers rise C1, C2, C2Overlay, C3, CX. A user with only levelC1 gets false here but
         * true from hasAnyLevel.
         */
        @JvmStatic
        fun hasC2OrHigher(): Boolean {
            return levelC2 || levelC2Overlay || levelC3 || levelCX
        }

        @JvmStatic
        fun hasC2OverlayOrHigher(): Boolean {
            return levelC2Overlay || levelC3 || levelCX
        }

        @JvmStatic
        fun hasC3OrHigher(): Boolean {
            return levelC3 || levelCX
        }

        /**
         * Sets the FREE level in both analytics and Crashlytics. Unlike the level setters, it
         * never looks at a flag.
         */
        fun reportFreeLevel() {
            try {
                analytics?.setFirebaseUserProperty("Level", AppLevel.FREE.toString())
                crashLogger?.crashlytics?.setCustomKey("Level", AppLevel.FREE.toString())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Only fetchRemoteConfig calls this, and there is no matching reset.
         */
        private fun unlockPromotionLevels() {
            c1Promotion = true
            c2Promotion = true
            c2OverlayPromotion = true
            c3Promotion = true
            cxPromotion = true
        }

        /**
         * Declared lowest to highest; the level getter checks them from CX downward.
         */
        enum class AppLevel {
            FREE,
            C1,
            C2,
            C2Overlay,
            C3,
            CX
        }

        /**
         * The toString of each name is the value reported as the "Warn" user property.
         */
        enum class Warning {
            OK,
            DD,
            DDLong,
            AR,
            Krek
        }
    }
}
