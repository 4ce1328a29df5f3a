package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import cz.lannelor.dashcamtravel.DashCamTravel
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/* Downloading images from the internet into device */
class ActMainImageSync(ctx: Context) {
  companion object {
    @JvmField val DEBUG = false

    // image list endpoint; in DEBUG it points at a local test server
    @JvmField val IMAGES_URL = if (DEBUG) "http://203.0.113.109/dash/api/actMainCarImages/zzgetListOfImages.php" else "https://roadvideo.example/api/actMainCarImages/images"
    @JvmField val USER_AGENT = String.format("RoadVideo %s (build:%s; Android: %s)", "2.2.3 (0227)", "235", Build.VERSION.RELEASE)
  }

  private val tag = ActMainImageSync::class.java.simpleName
  private val imageDir = ctx.filesDir

  //////////////////////////////////////////////////////////////////////////////////////////////////
  // SAVING IMAGES FROM THE INTERNET TO DEVICE
  //////////////////////////////////////////////////////////////////////////////////////////////////
  /**
   * Start saving images from the web
   * @param progress number of downloaded images, max, % part
   * @param finished downloaded images count
   */
  fun downloadAllImages(progress: ((Int, Int, Int) -> Unit)? = null, finished: (Int) -> Unit) {
    // Runs on the app-wide scope, so it continues after the caller goes away; both callbacks are
    // switched to the main thread.
    DashCamTravel.appScope.launch(CoroutineName("SaveActMainImagesFromWebsite")) {
      val savedList = loadImageList()
      var count = 0
      for (image in savedList) {
        // The file name is the URL's last path segment, so two URLs ending in the same name write
        // to the same file.
        val name = image.substringAfterLast("/")
        val bitmap = downloadBitmap(image)
        if (bitmap != null &&
            saveBitmap(bitmap, name)) {
          // Only images that were both decoded and saved are counted; failures are skipped without
          // a progress call.
          count++
          val percent = count.toFloat() / (if (savedList.isEmpty()) 1 else savedList.size) * 100
          withContext(Dispatchers.Main) {
            progress?.invoke(count, savedList.size, percent.roundToInt())
          }
        }
      }
      withContext(Dispatchers.Main) {
        // Always called, with 0 when the list is empty or could not be loaded.
        finished.invoke(count)
      }
    }
  }

  /** Download image file list
   * @return list of urls to images as Strings */
  suspend fun loadImageList() : List<String> {
    val out:MutableList<String> = ArrayList()
    // On a read error the lines read so far are kept and returned.
    withContext(Dispatchers.IO) {
      var io = openUrlStream(IMAGES_URL)
      var br: java.io.BufferedReader? = null
      try {
        if (io != null) {
          br = java.io.BufferedReader(java.io.InputStreamReader(io))
          // The response holds one image URL per line; a null line means end of stream.
          while (true) { out.add(br.readLine()?: break) }
        }
      } catch (e:Exception) {
        e.printStackTrace()
      } finally {
        io?.close()
        br?.close()
      }
    }
    return out
  }

  /**
   * Open stream to selected imagesUrl and return Bitmap
   * @param imageUrl imageUrl to download
   * @return Bitmap, or null when it could not be downloaded or is empty
   */
  suspend fun downloadBitmap(imageUrl: String) = withContext(Dispatchers.IO) {
    var input: InputStream? = null
    var bis: BufferedInputStream? = null
    var out: Bitmap? = null
    try {
      input = openUrlStream(imageUrl)
      if (input != null) {
        bis = BufferedInputStream(input)
        out = BitmapFactory.decodeStream(bis)
        // A decoded bitmap with zero width or height is treated as a failed download.
        if (out?.width == 0) {
          out = null
        } else if (out?.height == 0) {
          out = null
        }
      }
    } catch (e: Exception) {
      e.printStackTrace()
    } finally {
      input?.close()
      bis?.close()
    }
    return@withContext out
  }

  /**
   * Save Bitmap to the ActMainCarImages folder
   * @param bitmap
   * @param filename
   * @return true if success, else false
   */
  fun saveBitmap(bitmap: Bitmap?, filename: String): Boolean {
    var fos : FileOutputStream? = null
    try {
      val destDir = File(imageDir, "ActMainCarImages")
      if (!destDir.exists()) { destDir.mkdir() }
      val outFile = File(destDir, filename)
      // An existing file of the same name is overwritten.
      fos = FileOutputStream(outFile)
      // save bitmap with 85% quality
      bitmap?.compress(Bitmap.CompressFormat.PNG, 85, fos)
    } catch (e: Exception) {
      e.printStackTrace()
      return false
    } finally {
      fos?.close()
    }
    return true
  }

  //////////////////////////////////////////////////////////////////////////////////////////////////
  // UTILS
  //////////////////////////////////////////////////////////////////////////////////////////////////
  /**
   * Open connection as HttpsURLConnection and return inputstream
   * @param link url to desired imagesUrl of car
   * @return input stream, or null on failure */
  private fun openUrlStream(link: String) : InputStream? {
    try {
      val url = URL(link)
      // The DEBUG URL is plain http, so only that branch can use HttpURLConnection; an http link
      // in release fails the cast and yields null.
      var con = if (DEBUG) {
        FirebasePerfUrlConnection.instrument(url.openConnection()) as HttpURLConnection
      } else {
        FirebasePerfUrlConnection.instrument(url.openConnection()) as HttpsURLConnection
      }
      // set nice user-agent
      con.apply {
        setRequestProperty("X-App-Token", "YOUR_APP_TOKEN")
        setRequestProperty("User-Agent", USER_AGENT)
      }
      con.connect()
      // Error status codes make inputStream throw, which also ends in null.
      return con.inputStream
    } catch (e:Exception) { e.printStackTrace() }
    return null
  }
}
