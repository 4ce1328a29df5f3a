package unnamed

/**
 * Callbacks of the file jobs in StorageUtils.
 */
object FileOperations {

	/** Told on the main thread which paths a delete job removed. */
	fun interface DeleteCallback {
		fun onDeleted(paths: ArrayList<String?>)
	}
}
