package unnamed

import android.content.Context
import android.telephony.TelephonyManager
import java.util.Locale

/**
 * Tells the country the device is in, as an ISO 3166 alpha-3 code ("DEU", "CZE", …).
 */
object CountryDetector {

    /**
     * Takes the country of the mobile network, then of the SIM, then of the device locale, and
     * returns the first one that has an alpha-3 code. Returns fallback when none does.
     */
    @JvmStatic
    fun getCountryIso3(ctx: Context, fallback: String): String {
        val candidates = ArrayList<String?>()
        try {
            val telephony = ctx.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
            candidates.add(telephony?.networkCountryIso)
            candidates.add(telephony?.simCountryIso)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        candidates.add(Locale.getDefault().country)

        for (iso2 in candidates) {
            if (iso2.isNullOrBlank()) continue
            try {
                val iso3 = Locale("", iso2.trim().uppercase(Locale.ENGLISH)).isO3Country
                if (iso3.isNotEmpty()) return iso3.uppercase(Locale.ENGLISH)
            } catch (e: Exception) {
                // No alpha-3 code for this one; try the next.
            }
        }
        return fallback
    }
}
