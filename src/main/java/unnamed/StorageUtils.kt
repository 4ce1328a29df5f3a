/*
 * Gives the app one set of storage helpers that take either a java.io File or a SAF document as an
 * untyped value and branch on its runtime type. Most helpers catch exceptions, print them, and
 * return a neutral value: null, false, 0 or "". Creation and opening go through exists, getParent
 * and getName, and the open helpers call ensureFile first. Deletion walks directories through
 * isDirectory and listChildren, deletes leaves before their parent, and reports the paths that
 * were actually removed. The background variants run on Dispatchers.IO inside
 * DashCamTravel.appScope.
 */
package unnamed

import android.content.Context
import android.net.Uri
import android.os.ParcelFileDescriptor
import androidx.core.content.FileProvider
import cz.lannelor.dashcamtravel.DashCamTravel
import java.io.File
import java.io.FileDescriptor
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.util.Locale
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The SAF document type that StorageUtils handles beside File. */
typealias DocumentFilePower = SafDocument

/**
 * A singleton, so the fields below are resolved once, on first access, from the DashCamTravel
 * instance; that instance must already exist when any helper is first used.
 */
object StorageUtils {
	private val TAG = StorageUtils::class.java.simpleName
	private val settings = ComponentLocator.get(
		DashCamTravel.getInstance(),
		AppComponent::class.java
	)
	/**
	 * config supplies currentFileName, which deletion checks, and repository receives
	 * removeShareFlag calls whenever media or srt files are handled during deletion.
	 */
	private val config = settings.app
	private val repository = config.preferences

	/**
	 * Called with each child during listing; the child is a File or a SAF document, depending on
	 * the directory being listed.
	 */
	fun interface FileFilter {
		fun accept(file: Any?): Boolean
	}

	/**
	 * Returns the filesystem path for a File and the full URI string for a document; deletion
	 * compares these strings against the paths it collected.
	 */
	@JvmStatic fun getPathOrNull(fileOrDocument: Any?): String? {
		try {
			if (fileOrDocument is File) {
				return fileOrDocument.path
			} else if (fileOrDocument is DocumentFilePower) {
				return fileOrDocument.uri.toString()
			}
		} catch (e: Exception) {
			e.printStackTrace()
		}

		return null
	}

	/**
	 * Unlike getPathOrNull, this gives only the path part of a document URI, without the scheme or
	 * authority, and it does not catch exceptions.
	 */
	fun getPathString(fileOrDocument: Any?): String? {
		return if (fileOrDocument is File) {
			fileOrDocument.path
		} else if (fileOrDocument is DocumentFilePower) {
			fileOrDocument.uri.path
		} else null
	}

	/**
	 * A document is turned into a filesystem path through ExifWriter.getPathFromUri, so the result
	 * depends on that helper's handling of the URI.
	 */
	@JvmStatic fun getAbsolutePathOrNull(fileOrDocument: Any?): String? {
		try {
			if (fileOrDocument is File) {
				return fileOrDocument.absolutePath
			} else if (fileOrDocument is DocumentFilePower) {
				return ExifWriter.getPathFromUri(fileOrDocument.uri)
			}
		} catch (e: Exception) {
			e.printStackTrace()
		}

		return null
	}

	/**
	 * Returns the total size in bytes of the volume that holds the entry; this is 0 when the entry
	 * is missing, of another type, or has no descriptor.
	 */
	fun getTotalSpace(ctx: Context, fileOrDocument: Any?): Long {
		try {
			if (!exists(fileOrDocument)) return 0L
			val stats: DiskStats? = if (fileOrDocument is File) {
				val file = fileOrDocument as File
				DiskStats(file)
			} else if (fileOrDocument is DocumentFilePower) {
				// The descriptor is opened read-only and is closed by use once DiskStats has been
				// built from it; openFileDescriptor may create the entry, but exists was checked
				// above.
				val descriptor = openFileDescriptor(ctx, fileOrDocument, "r")
				descriptor.use {
					val fileDescriptor: FileDescriptor? = descriptor?.fileDescriptor
					if (fileDescriptor != null) {
						DiskStats(fileDescriptor)
					} else {
						null
					}
				}
			} else {
				null
			}
			return stats?.totalSpace() ?: 0
		} catch (e: Exception) {
			e.printStackTrace()
		}
		return 0L
	}

	/**
	 * Returns an empty string for a missing entry, so callers can tell "unknown" from a formatted
	 * size of 0.
	 */
	@JvmStatic fun getTotalSpaceText(ctx: Context, fileOrDocument: Any?): String {
		try {
			if (!exists(fileOrDocument)) return ""
			val totalSpace = getTotalSpace(ctx, fileOrDocument)
			return AppUtils.formatFileSize(totalSpace)
		} catch (e: Exception) {
			e.printStackTrace()
		}

		return ""
	}

	/**
	 * For a File, the authority is the package name plus ".provider", which must match a
	 * FileProvider declared by the app. A document's own content URI is returned as it is.
	 */
	@JvmStatic fun getShareUri(ctx: Context, fileOrDocument: Any?): Uri? {
		try {
			if (!exists(fileOrDocument)) return null
			if (fileOrDocument is File) {
				val file = fileOrDocument as File
				return FileProvider.getUriForFile(ctx, ctx.packageName + ".provider", file)
			} else if (fileOrDocument is DocumentFilePower) {
				val document = fileOrDocument
				return document.uri
			}
		} catch (e: Exception) {
			e.printStackTrace()
		}
		return null
	}

	/**
	 * Returns false for a missing entry, so callers cannot tell "missing" from "a regular file".
	 */
	@JvmStatic fun isDirectory(fileOrDocument: Any?): Boolean {
		try {
			if (exists(fileOrDocument)) {
				if (fileOrDocument is File) {
					return fileOrDocument.isDirectory
				} else if (fileOrDocument is DocumentFilePower) {
					return fileOrDocument.isDirectory
				}
			}
		} catch (e: Exception) {
			e.printStackTrace()
		}
		return false
	}

	fun isRegularFile(fileOrDocument: Any?): Boolean {
		try {
			if (exists(fileOrDocument)) {
				if (fileOrDocument is File) {
					return fileOrDocument.isFile
				} else if (fileOrDocument is DocumentFilePower) {
					return fileOrDocument.isFile
				}
			}
		} catch (e: Exception) {
			e.printStackTrace()
		}
		return false
	}

	/**
	 * The extension test is case-insensitive: "CLIP.JPG" and "a.Jpeg" both match. A document whose
	 * name is null counts as not a JPEG.
	 */
	@JvmStatic fun isJpeg(fileOrDocument: Any?): Boolean {
		val locale = Locale.getDefault()
		try {
			if (fileOrDocument is File) {
				return fileOrDocument.name.lowercase(locale).endsWith(".jpg") ||
						fileOrDocument.name.lowercase(locale).endsWith(".jpeg")
			} else if (fileOrDocument is DocumentFilePower) {
				val name = fileOrDocument.name ?: return false
				return name.lowercase(locale).endsWith(".jpg") ||
						name.lowercase(locale).endsWith(".jpeg")
			}
		} catch (e: Exception) {
			e.printStackTrace()
		}

		return false
	}

	fun isMetaFile(fileOrDocument: Any?): Boolean {
		val locale = Locale.getDefault()
		try {
			if (fileOrDocument is File) {
				return fileOrDocument.name.lowercase(locale).endsWith(".meta")
			} else if (fileOrDocument is DocumentFilePower) {
				val name = fileOrDocument.name ?: return false
				return name.lowercase(locale).endsWith(".meta")
			}
		} catch (e: Exception) {
			e.printStackTrace()
		}

		return false
	}

	@JvmStatic fun isPng(fileOrDocument: Any?): Boolean {
		val locale = Locale.getDefault()
		try {
			if (fileOrDocument is File) {
				return fileOrDocument.name.lowercase(locale).endsWith(".png")
			} else if (fileOrDocument is DocumentFilePower) {
				val name = fileOrDocument.name ?: return false
				return name.lowercase(locale).endsWith(".png")
			}
		} catch (e: Exception) {
			e.printStackTrace()
		}

		return false
	}

	@JvmStatic fun isMp4(fileOrDocument: Any?): Boolean {
		val locale = Locale.getDefault()
		try {
			if (fileOrDocument is File) {
				return fileOrDocument.name.lowercase(locale).endsWith(".mp4")
			} else if (fileOrDocument is DocumentFilePower) {
				val name = fileOrDocument.name ?: return false
				return name.lowercase(locale).endsWith(".mp4")
			}
		} catch (e: Exception) {
			e.printStackTrace()
		}

		return false
	}

	/**
	 * Returns 0 for null or for an unsupported type, the same value File.lastModified gives for a
	 * missing file.
	 */
	fun getLastModified(fileOrDocument: Any?): Long {
		try {
			if (fileOrDocument is File) {
				return fileOrDocument.lastModified()
			} else if (fileOrDocument is DocumentFilePower) {
				return fileOrDocument.lastModified()
			}
		} catch (e: Exception) {
			e.printStackTrace()
		}

		return 0L
	}

	/**
	 * Returns an empty list for a non-directory, or when listFiles returns null. The filter
	 * applies only when it is non-null, and for documents it is passed on to the document's own
	 * listing.
	 */
	@JvmStatic fun listChildren(fileOrDocument: Any?, filter: FileFilter? = null): List<Any?> {
		val children: MutableList<Any?> = ArrayList()

		if (!isDirectory(fileOrDocument)) return children

		try {
			if (fileOrDocument is File) {
				val files = fileOrDocument.listFiles()

				if (files == null) {
					return children
				} else {
					for (child: File in files) {
						if (filter == null || filter.accept(child))
							children.add(child)
					}
				}

				return children
			} else if (fileOrDocument is DocumentFilePower) {
				return fileOrDocument.listFiles(filter)
			}
		} catch (e: Exception) {
			e.printStackTrace()
		}

		return children
	}

	/**
	 * A File is moved into the target directory under its own name with renameTo, so "a/x.mp4"
	 * into "b" becomes "b/x.mp4". Mixed File/document pairs return false.
	 */
	@JvmStatic fun moveTo(source: Any?, target: Any?): Boolean {
		if (target == null) {
			return false
		}

		try {
			if (source is File && target is File) {
				val dest = File(target, source.name)
				return source.renameTo(dest)
			} else if (source is DocumentFilePower && target is DocumentFilePower) {
				return source.moveTo(target)
			}
		} catch (e: Exception) {
			e.printStackTrace()
		}
		return false
	}

	/**
	 * Returns the entire text content of the entry, read at once, or null if reading fails.
	 */
	@JvmStatic fun getChecksum(fileOrDocument: Any?): String? {
		try {
			if (fileOrDocument is File) {
				return fileOrDocument.readText()
			} else if (fileOrDocument is DocumentFilePower) {
				return fileOrDocument.readText()
			}
		} catch (e: Exception) {
			e.printStackTrace()
		}
		return null
	}

	/**
	 * A File keeps its parent directory and only its last name component changes.
	 */
	fun rename(fileOrDocument: Any?, name: String?): Boolean {
		if (name == null) return false

		try {
			if (fileOrDocument is File) {
				return fileOrDocument.renameTo(File(
					fileOrDocument.parentFile,
					name
				))
			} else if (fileOrDocument is DocumentFilePower) {
				return fileOrDocument.rename(name)
			}
		} catch (e: Exception) {
			e.printStackTrace()
		}

		return false
	}

	/**
	 * Sorts by name in descending order; the first element decides the type. A mixed list throws a
	 * ClassCastException inside the comparator, which is caught, and the input list is returned
	 * unsorted. compareValues puts null first, so with the arguments swapped, documents with null
	 * names end up last.
	 */
	@JvmStatic fun sortFiles(list: List<Any?>): List<Any?> {
		try {
			if (list.isNotEmpty()) {
				if (list[0] is File) {
					return list.sortedWith { o1: Any?, o2: Any? ->
						compareValues(
							(o2 as File).name, (o1 as File).name
						)
					}
				} else if (list[0] is DocumentFilePower) {
					return list.sortedWith { o1: Any?, o2: Any? ->
						compareValues(
							(o2 as DocumentFilePower).name, (o1 as DocumentFilePower).name
						)
					}
				}
			}
		} catch (e: Exception) {
			e.printStackTrace()
		}

		return list
	}

	/**
	 * When append is false, the File branch overwrites the file and creates it if needed. Failures
	 * are only printed.
	 */
	fun writeText(fileOrDocument: Any?, str: String, append: Boolean) {
		try {
			if (fileOrDocument is File) {
				if (append) fileOrDocument.appendText(str) else fileOrDocument.writeText(str)
			} else if (fileOrDocument is DocumentFilePower) {
				fileOrDocument.writeText(str, append)
			}
		} catch (e: Exception) {
			e.printStackTrace()
		}
	}

	/**
	 * Runs in the background and returns at once. Dispatchers.IO runs several coroutines in
	 * parallel, so two writes launched one after the other may finish in either order.
	 */
	fun writeTextAsync(
		fileOrDocument: Any?, str: String, append: Boolean
	) {
		DashCamTravel.appScope.launch(
			Dispatchers.IO + CoroutineName("writeAsync()")) {
				writeText(fileOrDocument, str, append)
		}
	}

	fun isWritable(fileOrDocument: Any?): Boolean {
		try {
			if (fileOrDocument is File) {
				return fileOrDocument.canWrite()
			} else if (fileOrDocument is DocumentFilePower) {
				return fileOrDocument.canWrite()
			}
		} catch (e: Exception) {
			e.printStackTrace()
		}
		return false
	}

	/**
	 * An existing entry with the same name is recursively deleted first, so the directory is
	 * always created fresh. The result is null if mkdirs fails.
	 */
	fun createDirectory(parent: Any?, name: String?): Any? {
		if (name == null) return null

		try {
			if (parent is File) {
				val child = File(parent, name)
				deletePath(child)

				if (child.mkdirs()) {
					return child
				}
			} else if (parent is DocumentFilePower) {
				return parent.createDirectory(name)
			}
		} catch (e: Exception) {
			e.printStackTrace()
		}

		return null
	}

	/**
	 * Creates a missing directory under its parent and returns it only if it then exists. For
	 * example, "/data/rec" is created as "rec" inside "/data".
	 */
	@JvmStatic fun ensureDirectory(fileOrDocument: Any?): Any? {
		if (exists(fileOrDocument)) {
			return fileOrDocument
		} else {
			val dir = createDirectory(
				getParent(fileOrDocument), getName(fileOrDocument)
			)
			if (dir != null && exists(dir)) {
				return dir
			}
		}
		return null
	}

	/**
	 * A File child with the same name is deleted first, so createNewFile yields an empty new file
	 * and never keeps old content. A non-empty directory there makes delete fail, and then
	 * createNewFile returns false.
	 */
	fun createFile(parent: Any?, name: String?): Any? {
		if (name == null) return null

		try {
			if (parent is File) {
				val child = File(parent, name)

				//noinspection ResultOfMethodCallIgnored
				child.delete()
				if (child.createNewFile()) {
					return child
				}
			} else if (parent is DocumentFilePower) {
				return parent.createFile(name)
			}
		} catch (e: Exception) {
			e.printStackTrace()
		}
		return null
	}

	/**
	 * Same pattern as ensureDirectory, but makes an empty regular file; returns null when the
	 * parent is null or creation fails.
	 */
	fun ensureFile(fileOrDocument: Any?): Any? {
		if (exists(fileOrDocument)) {
			return fileOrDocument
		} else {
			val file = createFile(getParent(fileOrDocument), getName(fileOrDocument))
			if (file != null && exists(file)) {
				return file
			}
		}

		return null
	}

	fun deleteFile(fileOrDocument: Any?): Boolean {
		try {
			if (fileOrDocument is File) {
				return fileOrDocument.delete()
			} else if (fileOrDocument is DocumentFilePower) {
				return fileOrDocument.delete()
			}
		} catch (e: Exception) {
			e.printStackTrace()
		}
		return false
	}

	/**
	 * Works out the sibling name for the given extension with convertName, and removes that
	 * sibling (including directory contents) when the entry is a regular file and the sibling
	 * exists.
	 */
	fun convertFile(ctx: Context, fileOrDocument: Any?, extension: String) {
		try {
			if (isRegularFile(fileOrDocument)) {
				val tmpFile = convertName(ctx, fileOrDocument, extension)

				if (exists(tmpFile)) {
					deletePath(tmpFile)
				}
			}
		} catch (e: Exception) {
			e.printStackTrace()
			AppUtils.reportError("1", e)
		}
	}

	/**
	 * A File goes through the recursive collector with type -1. The result is true only when the
	 * entry's own path was among those deleted, so a directory still holding a kept file reports
	 * false.
	 */
	fun deletePath(fileOrDocument: Any?): Boolean {
		try {
			if (fileOrDocument is File) {
				val pathsToDelete: List<String?> =
					collectPathsToDelete(fileOrDocument, 0, -1)
				return pathsToDelete.contains(getPathOrNull(fileOrDocument))
			} else if (fileOrDocument is DocumentFilePower) {
				return fileOrDocument.delete()
			}
		} catch (e: Exception) {
			e.printStackTrace()
		}

		return false
	}

	/**
	 * Fire-and-forget deletion on IO; the result is discarded.
	 */
	fun deleteInBackground(fileOrDocument: Any?) {
		DashCamTravel.appScope.launch(
			Dispatchers.IO + CoroutineName("deleteFastAsync()")) {
				deletePath(fileOrDocument)
		}
	}

	fun listPathsToDelete(fileOrDocument: Any?, type: Int): ArrayList<String?> {
		return collectPathsToDelete(fileOrDocument, 0, type)
	}

	/**
	 * When stack is 0, directories are deleted after their children. With any other value,
	 * directories stay and only files are considered. The value passes unchanged down the tree.
	 * type 1 makes srt files kept, with their share flag cleared.
	 */
	fun collectPathsToDelete(
		fileOrDocument: Any?,
		stack: Int = 0,
		type: Int = -1
	): ArrayList<String?> {
		val collector = ArrayList<String?>()

		// Null and missing entries add nothing, so repeated calls on the same tree return an empty
		// list after the first one.
		if (fileOrDocument == null || !exists(fileOrDocument)) return collector

		if (isDirectory(fileOrDocument)) {
			val children: List<Any?> = listChildren(fileOrDocument)

			for (child in children) {
				collector.addAll(collectPathsToDelete(child, stack, type))
			}

			if (stack == 0 && deleteFile(fileOrDocument)) {
				val path: String? = getPathOrNull(fileOrDocument)
				if (path != null) {
					collector.add(path)
				}
			}
		} else {
			// A regular file whose name equals config.currentFileName is never deleted.
			val currentFileName = config.currentFileName
			var keep = (currentFileName != null) && currentFileName == getName(
				fileOrDocument
			)

			if (CameraUtils.isSrtFile(getName(fileOrDocument)) && type == 1) {
				repository.removeShareFlag(getName(fileOrDocument))

				keep = true
			}

			// A .nomedia file is kept only when stack is 1; with stack 0 it is deleted like any
			// other file.
			if ((!CameraUtils.isNoMediaFile(getName(fileOrDocument)) || stack != 1) && !keep) {
				if (deleteFile(fileOrDocument)) {
					val path: String? = getPathOrNull(fileOrDocument)
					if (path != null) {
						collector.add(path)
					}

					// Share flags are cleared only for mp4 and jpeg files that were actually
					// deleted.
					if (CameraUtils.isMp4File(getName(fileOrDocument)) || CameraUtils.isJpegFile(getName(
							fileOrDocument
						))) {
						repository.removeShareFlag(getName(fileOrDocument))
					}
				}
			}
		}
		return collector
	}

	/**
	 * An entry named "temporaryRecords" is processed with stack 1, which empties it of files but
	 * leaves its directories and any .nomedia file. The callback runs on the main thread from
	 * finally, so it also fires after an error, with the paths gathered so far.
	 */
	@JvmStatic fun deleteBatch(toDeleteList: ArrayList<Any>, callback: FileOperations.DeleteCallback?) {
		DashCamTravel.appScope.launch(
			Dispatchers.IO + CoroutineName("deleteSmartAsync()")) {
			val pathsToDelete = ArrayList<String?>()

			try {
				for (file: Any? in toDeleteList) {
					if (getName(file) == "temporaryRecords") {
						pathsToDelete.addAll(collectPathsToDelete(file, 1))
					} else {
						pathsToDelete.addAll(collectPathsToDelete(file, 0))
					}
				}
			} catch (e: Exception) {
				e.printStackTrace()
				AppUtils.reportError("1", e)
			} finally {
				withContext(Dispatchers.Main) {
					callback?.onDeleted(pathsToDelete)
				}
			}
		}
	}

	@JvmStatic fun exists(fileOrDocument: Any?): Boolean {
		try {
			if (fileOrDocument is File) {
				return fileOrDocument.exists()
			} else if (fileOrDocument is DocumentFilePower) {
				return fileOrDocument.exists()
			}
		} catch (e: Exception) {
			e.printStackTrace()
		}
		return false
	}

	/**
	 * Only builds a reference; a File child is not checked for existence here, and callers use
	 * exists or ensureFile for that.
	 */
	@JvmStatic fun getChild(ctx: Context, fileOrDocument: Any?, name: String?): Any? {
		if (fileOrDocument == null || name == null) return null

		try {
			if (fileOrDocument is File) {
				return File(fileOrDocument, name)
			} else if (fileOrDocument is DocumentFilePower) {
				return SafDocument.fromChildName(ctx, fileOrDocument, name)
			}
		} catch (e: Exception) {
			e.printStackTrace()
		}

		return null
	}

	/**
	 * Returns "" for null, for unsupported types, and for documents without a name; the deletion
	 * and ensure helpers pass this value on as it is.
	 */
	@JvmStatic fun getName(fileOrDocument: Any?): String {
		try {
			if (fileOrDocument is File) {
				return fileOrDocument.name
			} else if (fileOrDocument is DocumentFilePower) {
				val name = fileOrDocument.name
				if (name != null) {
					return name
				}
			}
		} catch (e: Exception) {
			e.printStackTrace()
		}
		return ""
	}

	/**
	 * Swaps ".mp4" in the name for the extension, so "clip.mp4" with ".srt" gives "clip.srt". With
	 * ".geojson" a dot is prefixed, giving ".clip.geojson". The new name replaces every occurrence
	 * of the old name in the full path or URI string.
	 */
	@JvmStatic fun convertName(ctx: Context, fileOrUri: Any?, extension: String): Any? {
		try {
			if (fileOrUri is File) {
				val name = fileOrUri.name
				if (name.isNotEmpty()) {
					var convert = name.replace(".mp4", extension)
					if (extension == ".geojson") {
						convert = ".$convert"
					}

					val replace = fileOrUri.absolutePath
						.replace(name, convert)

					return File(replace)
				}
			} else if (fileOrUri is DocumentFilePower) {
				val name = fileOrUri.name
				if (name != null && name.isNotEmpty()) {
					var convert = name.replace(".mp4", extension)
					if (extension == ".geojson") {
						convert = ".$convert"
					}

					val replace = fileOrUri.uri.toString()
						.replace(name, convert)
					return SafDocument.fromUriString(ctx, replace, convert)
				}
			}
		} catch (e: Exception) {
			e.printStackTrace()
		}

		return null
	}

	@JvmStatic fun resolveUri(ctx: Context, uri: String?): Any? {
		try {
			if (uri != null) {
				if (uri.startsWith("/")) {
					return File(uri)
				} else if (uri.startsWith("content://")) {
					return SafDocument.fromUriString(ctx, uri)
				}
			}
		} catch (e: Exception) {
			e.printStackTrace()
		}

		return null
	}

	/**
	 * Returns 0 for a missing File, as File.length does, and also when an exception occurs.
	 */
	@JvmStatic fun getLength(fileOrDocument: Any?): Long {
		try {
			if (fileOrDocument is File) {
				return fileOrDocument.length()
			} else if (fileOrDocument is DocumentFilePower) {
				return fileOrDocument.size
			}
		} catch (e: Exception) {
			e.printStackTrace()
		}

		return 0L
	}

	/**
	 * Bytes still free for the app on the volume that holds the entry (0 when unknown).
	 */
	@JvmStatic fun getFreeSpace(ctx: Context, fileOrDocument: Any?): Long {
		try {
			if (!exists(fileOrDocument)) return 0L

			val stats: DiskStats? = if (fileOrDocument is File) {
				val file = fileOrDocument as File
				DiskStats(file)
			} else if (fileOrDocument is DocumentFilePower) {
				val descriptor = openFileDescriptor(ctx, fileOrDocument, "r")
				descriptor.use {
					val fileDescriptor: FileDescriptor? = descriptor?.fileDescriptor

					if (fileDescriptor != null) {
						DiskStats(fileDescriptor)
					} else {
						null
					}
				}
			} else {
				null
			}
			return stats?.freeSpace() ?: 0
		} catch (e: Exception) {
			e.printStackTrace()
		}
		return 0L
	}

	/**
	 * Uses the same empty-string rule as getTotalSpaceText.
	 */
	@JvmStatic fun getFreeSpaceText(ctx: Context, fileOrDocument: Any?): String {
		try {
			if (!exists(fileOrDocument)) return ""
			val freeSpace = getFreeSpace(ctx, fileOrDocument)
			return AppUtils.formatFileSize(freeSpace)
		} catch (e: Exception) {
			e.printStackTrace()
		}

		return ""
	}

	/**
	 * A missing entry is first created empty through ensureFile, so reading a nonexistent path
	 * yields an empty stream rather than null.
	 */
	fun openInputStream(ctx: Context, fileOrDocument: Any?): InputStream? {
		try {
			val file = ensureFile(fileOrDocument)
			if (file != null && exists(file)) {
				if (file is File) {
					return FileInputStream(file)
				} else if (file is DocumentFilePower) {
					return ctx.contentResolver.openInputStream(file.uri)
				}
			}
		} catch (e: Exception) {
			e.printStackTrace()
		}
		return null
	}

	/**
	 * Same as openInputStream: a missing entry is created before it is opened. For a File the
	 * mode is ignored and the stream always truncates.
	 */
	fun openOutputStream(ctx: Context, fileOrDocument: Any?, mode: String): OutputStream? {
		try {
			val file = ensureFile(fileOrDocument)
			if (file != null && exists(file)) {
				if (file is File) {
					return FileOutputStream(file)
				} else if (file is DocumentFilePower) {
					return ctx.contentResolver.openOutputStream(file.uri, mode)
				}
			}
		} catch (e: Exception) {
			e.printStackTrace()
		}
		return null
	}

	/**
	 * Opens in mode "rw", creating the entry first if it is missing.
	 */
	fun openReadWriteDescriptor(ctx: Context, fileOrDocument: Any?): ParcelFileDescriptor? {
		return openFileDescriptor(ctx, fileOrDocument, "rw")
	}

	@JvmStatic fun openFileDescriptor(
		ctx: Context, fileOrDocument: Any?, mode: String
	): ParcelFileDescriptor? {
		try {
			val file = ensureFile(fileOrDocument)
			if (file != null && exists(file)) {
				if (file is File) {
					return ctx.contentResolver.openFileDescriptor(Uri.fromFile(file), mode)
				} else if (file is DocumentFilePower) {
					return ctx.contentResolver.openFileDescriptor(file.uri, mode)
				}
			}
		} catch (e: Exception) {
			e.printStackTrace()
		}
		return null
	}

	/**
	 * Returns the File parent, or the document's own parentFile. That value is null for a root,
	 * which makes ensureFile and ensureDirectory return null.
	 */
	@JvmStatic fun getParent(fileOrDocument: Any?): Any? {
		try {
			if (fileOrDocument is File) {
				return fileOrDocument.parentFile
			} else if (fileOrDocument is DocumentFilePower) {
				return fileOrDocument.parentFile
			}
		} catch (e: Exception) {
			e.printStackTrace()
		}

		return null
	}
}
