package unnamed

import android.content.Context
import android.telephony.TelephonyManager

/* Detecting the user's country from SIM, network or locale */
object CountryUtils {
  @JvmField val TAG: String = CountryUtils::class.java.simpleName

  /** @return country of the first locale, or null if unknown or empty */
  fun getCountryByLocale(ctx: Context): String? {
    val country: String? = try {
      val found = ctx.resources.configuration.locales.get(0).country
      AppLog.debug(TAG, "!!!getCountryByLocale: " + found)
      found
    } catch (e: Exception) {
      e.printStackTrace()
      null
    }
    // Empty strings become null so that the ?: chain in getCountry moves on to the next source.
    return if (country != null && country.isEmpty()) null else country
  }

  /** @return country ISO code of the current network, or null if unknown or empty */
  fun getCountryByNetwork(ctx: Context): String? {
    val networkCountryIso: String? = try {
      (ctx.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).networkCountryIso
    } catch (e: Exception) {
      e.printStackTrace()
      null
    }
    return if (networkCountryIso != null && networkCountryIso.isEmpty()) null else networkCountryIso
  }

  /** @return country ISO code of the SIM, or null if unknown or empty */
  fun getCountryBySim(ctx: Context): String? {
    val simCountryIso: String? = try {
      (ctx.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).simCountryIso
    } catch (e: Exception) {
      e.printStackTrace()
      null
    }
    return if (simCountryIso != null && simCountryIso.isEmpty()) null else simCountryIso
  }

  /** SIM first, then network, then locale; [default] when none is known */
  fun getCountry(ctx: Context, default: String): String {
    // The first source with a non-empty code wins.
    return getCountryBySim(ctx) ?: getCountryByNetwork(ctx) ?: getCountryByLocale(ctx) ?: default
  }

  /** @return three-letter country code, or [default] when it cannot be found */
  fun getCountryIso3(ctx: Context, default: String): String {
    try {
      // An empty default lets the length check tell "nothing found" apart from a real code.
      val code = getCountry(ctx, "")
      if (code.length > 0) {
        // When the converter has no match, [default] is returned without trying the locale below.
        return CountryIsoConverter().toIso3(code) ?: default
      }
      // Reached only when SIM, network and locale all gave no two-letter code.
      val iso3Country: String? = ctx.resources.configuration.locales.get(0).getISO3Country()
      if (iso3Country != null && iso3Country.length > 0) {
        return iso3Country
      }
    } catch (e: Exception) {
      e.printStackTrace()
    }
    return default
  }
}
