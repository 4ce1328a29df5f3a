/*
 * Accepts a file only when it is non-null and StorageUtils.isPng approves it; an argument that is
 * not a File throws ClassCastException.
 */
package cz.lannelor.dashcamtravel.screen;

import java.io.File;

import unnamed.StorageUtils;

public final class FileAcceptFilter implements StorageUtils.FileFilter {
   @Override
   public boolean accept(final Object file) {
      return file != null ? StorageUtils.isPng((File) file) : false;
   }
}
