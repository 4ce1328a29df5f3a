package unnamed

import android.system.Os
import java.io.File
import java.io.FileDescriptor

/**
 * Space of the volume that holds a file or an open descriptor: freeSpace() is what is still
 * free for the app, totalSpace() is the volume's whole size. 0 when the volume can't be read.
 */
class DiskStats private constructor(private val free: Long, private val total: Long) {

	constructor(file: File) : this(file.usableSpace, file.totalSpace)

	constructor(descriptor: FileDescriptor) : this(statFree(descriptor), statTotal(descriptor))

	fun freeSpace(): Long = free

	fun totalSpace(): Long = total

	private companion object {
		fun statFree(descriptor: FileDescriptor): Long = try {
			Os.fstatvfs(descriptor).let { it.f_bavail * it.f_frsize }
		} catch (e: Exception) {
			0L
		}

		fun statTotal(descriptor: FileDescriptor): Long = try {
			Os.fstatvfs(descriptor).let { it.f_blocks * it.f_frsize }
		} catch (e: Exception) {
			0L
		}
	}
}
