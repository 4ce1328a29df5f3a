/*
 * Accepts a file only when it is a directory whose name passes the date check in
 * AppUtils.validateFileName, which the auto-delete pass uses to list day folders.
 */
package cz.lannelor.dashcamtravel.service

import unnamed.AppUtils
import java.io.File
import java.io.FileFilter

object DateDirectoryFilter : FileFilter {

    // Accepts only directories whose names parse as a date
    override fun accept(fileDir: File): Boolean {
        return fileDir.isDirectory &&
                try {
                    // Any exception thrown by the validation counts as a rejection, so a name that
                    // does not match the pattern yields false instead of propagating.
                    AppUtils.validateFileName("yyyy-MM-dd", fileDir.name)
                    true
                } catch (ex: Exception) {
                    false
                }

    }
}
