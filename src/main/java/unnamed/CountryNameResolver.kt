package unnamed

import java.util.Locale

/** Country names, in the device language, for ISO 3166 two-letter codes. */
class CountryNameResolver {
    class Info(private val name: String) {
        fun name(): String? = name
    }

    /** Null for a null, empty or unknown code. */
    fun resolve(code: String?): Info? {
        if (code.isNullOrEmpty()) return null
        val name = Locale("", code).getDisplayCountry(Locale.getDefault())
        if (name.isEmpty() || name.equals(code, ignoreCase = true)) return null
        return Info(name)
    }
}
