package unnamed

/**
 * The form of the .meta sidecar text: a fixed prefix that marks the text as written by this
 * version, followed by the JSON itself. VideoMeta.fromJson decodes only text with the prefix.
 */
object PayloadCodec {
    const val PREFIX = "@#encjsn@#/"

    @JvmStatic
    fun encode(json: String): String = PREFIX + json

    /** Null when the text does not start with the prefix. */
    @JvmStatic
    fun decode(text: String): String? = if (text.startsWith(PREFIX)) text.substring(PREFIX.length) else null
}
