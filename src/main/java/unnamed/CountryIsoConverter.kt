package unnamed

import java.util.Locale
import java.util.MissingResourceException

/** Turns ISO 3166 two-letter country codes into three-letter ones. */
class CountryIsoConverter {

    /** "CZ" -> "CZE"; null for a code with no three-letter form. */
    fun toIso3(code: String): String? {
        return try {
            val iso3 = Locale("", code.trim().uppercase(Locale.ENGLISH)).isO3Country
            if (iso3.isEmpty()) null else iso3
        } catch (e: MissingResourceException) {
            null
        }
    }
}
