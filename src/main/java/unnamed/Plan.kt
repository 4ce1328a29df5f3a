/*
 * Pairs a url with a validFrom string, both held as non-null strings.
 */
package unnamed

data class Plan(
	val validFrom: String,

	val url: String
)
