/*
 * Serves as a base for preference screens: it wires shared app services and manages an optional
 * banner ad and snackbar across the fragment lifecycle. onAttach reads the application object,
 * preference store and an ExifWriter from the context. onCreatePreferences then fills analytics,
 * resources, the root view and theme color, so those fields are only usable after it runs.
 * onCreateView appends a banner container when the host activity is not ad-free. Resume, pause and
 * destroy forward to adManager when one is set.
 */
package unnamed

import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.preference.PreferenceFragmentCompat

import com.google.android.material.snackbar.Snackbar

import cz.lannelor.dashcamtravel.DashCamTravel

abstract class BaseSettingsFragment : PreferenceFragmentCompat() {

    internal lateinit var app: DashCamTravel
    internal lateinit var sharedPref: PreferenceStore
    internal lateinit var preferences: PreferenceStore
    internal lateinit var storage: ExifWriter
    internal lateinit var analytics: AnalyticsTracker
    internal lateinit var colored: ThemeColor
    internal lateinit var appResources: Resources
    internal lateinit var rootView: View
    internal lateinit var contentView: View
    @JvmField var snackbar: Snackbar? = null
    @JvmField var banner: AdLayoutBinding? = null
    @JvmField var adManager: BannerAdManager? = null

    private val tag: String = BaseSettingsFragment::class.java.simpleName

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException if the application context is not DashCamTravel.
        app = context.applicationContext as DashCamTravel
        sharedPref = app.preferences
        preferences = sharedPref
        storage = ExifWriter(context, sharedPref)
    }

    override fun onResume() {
        super.onResume()
        adManager?.resume()
    }

    override fun onPause() {
        super.onPause()
        adManager?.pause()
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        AppUtils.logDebug(tag, "onCreate()")
        analytics = app.analyticsTracker
        appResources = resources
        // requireActivity throws when the fragment is detached, and the non-null assertion throws
        // if the activity has no content view.
        rootView = requireActivity().findViewById<View>(android.R.id.content)!!
        contentView = rootView
        // A missing stored color falls back to ThemeColor.DEFAULT.
        colored = sharedPref.findByPrefKey(
            "prefAppThemeColoredDark", ThemeColor::class.java) as ThemeColor?
            ?: ThemeColor.DEFAULT
    }

    fun dismissSnackbar() {
        if (snackbar != null) {
            snackbar!!.dismiss()
            snackbar = null
        }
    }

    /**
     * Non-premium calls change nothing.
     */
    @Synchronized
    fun updateAdUi() {
        AppUtils.logDebug(tag, "updateAdUi()")
        if (app.isPremium()) {
            adManager?.resume()
            adManager?.destroy()
            adManager?.hide()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View
 {
        AppUtils.logDebug(tag, "onCreateView()");
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // Assumes the preference layout root is a LinearLayout, so the banner is added after the
        // list.
        val mainLinearLayout = view as LinearLayout
        val hostActivity = activity
        if (hostActivity != null) {
            if (!ActivityState.isAdFree(hostActivity)) {
                banner = AdLayoutBinding.inflate(inflater, container, false)
                // Any addView failure is swallowed, and the layout is returned without the banner.
                runCatching { mainLinearLayout.addView(banner!!.adContainer) }
            }
        }
        return mainLinearLayout
    }

    override fun onDestroyView() {
        adManager?.destroy()
        dismissSnackbar()
        super.onDestroyView()
    }

}
