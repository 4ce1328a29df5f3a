package unnamed

import android.app.Activity
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.firebase.perf.metrics.Trace
import cz.lannelor.dashcamtravel.DashCamTravel
import java.security.MessageDigest
import kotlin.math.roundToInt

/**
 * Shows an adaptive banner in the container. It reports HIDE_DEFAULT to the callback once an ad
 * loads, and FALLBACK when there is no network, the request can't be built, loading throws, or a
 * load fails with certain error codes.
 */
class BannerAdManager(
    private val act: Activity,
    private val adViewContainer: ViewGroup,
    private val adUnitId: String,
    private val callback: (Any?) -> Any?
) {

    private val tag = BannerAdManager::class.java.simpleName
    private val appComponent: AppComponent = ComponentLocator.get(
        act,
        AppComponent::class.java
    )
    private val analytics: AnalyticsTracker = appComponent.analyticsTracker()

    private var adView = AdView(act)
    private var adRequest: AdRequest? = null

    private var loadTrace: Trace? = null

    private var loadStartTime: Long = 0

    private var destroyed: Boolean = false

    /**
     * For screens whose banner container is also the app's own default banner: while no ad is
     * shown (FALLBACK), tapping the container runs onClick (the screens open the Pro screen); once
     * an ad is shown (HIDE_DEFAULT), the container no longer takes the tap. The placement names
     * the banner's place in the app in the debug log.
     */
    constructor(
        act: Activity,
        adViewContainer: ViewGroup,
        onClick: () -> Unit,
        adUnitId: String,
        placement: String
    ) : this(act, adViewContainer, adUnitId, { state ->
        AppUtils.logDebug(BannerAdManager::class.java.simpleName, "$placement: $state")
        if (state == AdState.FALLBACK) {
            adViewContainer.setOnClickListener { onClick() }
        } else {
            adViewContainer.setOnClickListener(null)
        }
        null
    })

    fun start() {
        AppUtils.logDebug(tag, "start()")

        // Without a network, the fallback is reported before the view is added to the container.
        if (!AppUtils.hasNetwork(act)) {
            callback.invoke(AdState.FALLBACK)
            return
        }

        // The view isn't attached while the activity is finishing, but setup and loading still go
        // ahead. A repeated start() (screens call it again on resume) keeps the view where it is.
        if (!act.isFinishing && adView.parent == null) {
            adViewContainer.addView(adView)
        }

        adView.adUnitId = adUnitId

        val adSize = getAdSize()
        adView.setAdSize(adSize)

        if (buildAdRequest()) {
            setupAdListener()
            loadAd()
        } else {
            finishAndFallback()
        }
    }

    fun resume() {
        if (destroyed) return
        AppUtils.logDebug(tag, "resume()")
        adView.resume()
    }

    fun pause() {
        AppUtils.logDebug(tag, "pause()")
        adView.pause()
    }

    fun destroy() {
        AppUtils.logDebug(tag, "destroy()")
        // The flag is set only after the queued block runs, so a resume() that comes earlier still
        // reaches the view.
        ThreadUtils.runOnMain {
            adView.removeAllViews()
            adView.destroy()
            destroyed = true
        }
    }

    /**
     * Hides the banner's container, for when the app has become ad-free.
     */
    fun hide() {
        AppUtils.logDebug(tag, "hide()")
        adViewContainer.visibility = View.GONE
    }

    /**
     * The id under which this device gets test ads (the MD5 of its ANDROID_ID, in upper-case hex),
     * or null when the ads SDK does not treat this device as a test device.
     */
    fun getTestDeviceId(): String? {
        try {
            if (!AdRequest.Builder().build().isTestDevice(act)) return null
            val androidId = Settings.Secure.getString(act.contentResolver, Settings.Secure.ANDROID_ID)
                ?: return null
            val digest = MessageDigest.getInstance("MD5").digest(androidId.toByteArray())
            return digest.joinToString("") { "%02X".format(it) }
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    private fun finishAndFallback() {
        AppUtils.logDebug(tag, "finishAndFallback()")
        pause()
        destroy()
        callback.invoke(AdState.FALLBACK)
    }

    private fun getAdSize(): AdSize {
        var widthPx: Float = adViewContainer.width.toFloat()
        // The container has no width before layout, so the screen width is used instead
        if (widthPx == 0f) {
            widthPx = UiHelper.getScreenSize(act).width.toFloat()
        }
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerSize(act, UnitConverter.pxToDp(widthPx).roundToInt())
    }

    private fun buildAdRequest(): Boolean {
        try {
            adRequest = AdRequest.Builder().build()
        } catch (e: Exception) {
            e.printStackTrace()
            AppUtils.reportError("1", e)
            return false
        }
        return true
    }

    private fun loadAd() {
        AppUtils.logDebug(tag, "loadAd()")
        if (adRequest == null) {
            finishAndFallback()
            return
        }

        // This skips a second load while one is running, which would otherwise replace the running
        // load trace.
        if (adView.isLoading()) return

        loadTrace = analytics.getPerformance().newTrace("LoadAd").apply { this?.start() }
        loadStartTime = System.currentTimeMillis()
        try {
            adView.loadAd(adRequest!!)
        } catch (e: IllegalStateException) {
            e.printStackTrace()
            finishAndFallback()
        } catch (e: Exception) {
            e.printStackTrace()
            finishAndFallback()
        }
    }

    private fun setupAdListener() {
        // The listener is installed only once, so calling start() again keeps the first listener.
        if (adView.getAdListener() == null) {
            adView.setAdListener(object : AdListener() {
                override fun onAdLoaded() {
                    AppUtils.logDebug(tag, "onAdLoaded() in: ${System.currentTimeMillis() - loadStartTime} ms")
                    callback.invoke(AdState.HIDE_DEFAULT)
                    // The trace is cleared after it is stopped, so a later load event won't stop
                    // it twice.
                    loadTrace?.stop()
                    loadTrace = null
                    analytics.sendAd("onAdLoaded")
                }

                override fun onAdOpened() {
                    AppUtils.writeLogFile(tag, "onAdOpened()", 7)
                    analytics.sendAd("onAdOpened")
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    AppUtils.logDebug(tag, "onAdFailedToLoad():\nCode: ${loadAdError.code}\nMessage: ${loadAdError.message}\nCause: ${loadAdError.cause}\nDomain: ${loadAdError.domain}")
                    // Codes without a case here are not logged.
                    when (loadAdError.code) {
                        0 -> analytics.sendAd("onAdFailedToLoad: internal error")
                        1 -> analytics.sendAd("onAdFailedToLoad: invalid request")
                        2 -> analytics.sendAd("onAdFailedToLoad: network error")
                        3 -> analytics.sendAd("onAdFailedToLoad: no fill")
                        9 -> analytics.sendAd("onAdFailedToLoad: meditation no fill")

                        else -> {}
                    }
                    // Error codes after which the banner is given up in favour of the fallback
                    when (loadAdError.code) {
                        // Any other code, such as 0 or 2, keeps the banner and reports nothing.
                        1, 3, 8, 9, 10, 11 -> finishAndFallback()
                        else -> return
                    }
                }
            })
        }
    }
}
