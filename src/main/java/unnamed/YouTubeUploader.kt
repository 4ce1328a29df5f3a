/*
 * Uploads queued video files, and any matching subtitle files, to YouTube through the Google API
 * client, reporting progress and errors to an optional listener. canStartUpload is a cheap gate on
 * network, account and settings; prepareUpload then sets the account on the credential, resolves
 * the paths saved under "prefYTAutoUploadPaths", drops unusable entries and fills
 * videoFilesToUpload; upload walks that list and only sees files prepareUpload added. For each
 * video, prepareUploadVideo builds the title, description and recording date from a ".meta"
 * sidecar file or the video itself and returns a resumable insert request whose progress reaches
 * the listener through onMediaUploadProgress. After a video uploads, its subtitle is sent, its
 * path leaves the saved queue and its metadata file is marked as uploaded; an exception from a
 * video upload stops the whole run.
 */
package unnamed

import android.content.Context
import android.net.ConnectivityManager
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException
import com.google.api.client.googleapis.json.GoogleJsonResponseException
import cz.lannelor.dashcamtravel.DashCamTravel
import cz.lannelor.dashcamtravel.R
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.googleapis.media.MediaHttpUploader
import com.google.api.client.googleapis.media.MediaHttpUploader.UploadState
import com.google.api.client.googleapis.media.MediaHttpUploaderProgressListener
import com.google.api.client.http.InputStreamContent
import com.google.api.client.http.javanet.NetHttpTransport
import com.google.api.client.json.gson.GsonFactory
import com.google.api.client.util.DateTime
import com.google.api.client.util.ExponentialBackOff
import com.google.api.services.youtube.YouTube
import com.google.api.services.youtube.model.Caption
import com.google.api.services.youtube.model.CaptionSnippet
import com.google.api.services.youtube.model.Video
import com.google.api.services.youtube.model.VideoRecordingDetails
import com.google.api.services.youtube.model.VideoSnippet
import com.google.api.services.youtube.model.VideoStatus
import java.io.BufferedInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.net.SocketException
import java.net.UnknownHostException
import java.time.LocalDateTime
import java.time.ZoneId
import java.util.Arrays
import java.util.Locale
import javax.net.ssl.SSLException
import kotlin.math.roundToInt

class YouTubeUploader(private val context: Context) {

    /**
     * Set through setListener; every callback uses a safe call, so without a listener progress and
     * errors are only logged.
     */
    private var listener: UploadListener? = null

    private val appComponent: AppComponent = ComponentLocator.get(DashCamTravel.getInstance(), AppComponent::class.java)
    private val app: DashCamTravel = appComponent.app()
    private val preferences: PreferenceStore = app.preferences

    /**
     * Milliseconds, the same unit as the 15 * 60 * 1000 limit in prepareUpload; with
     * MIN_VIDEO_SECONDS = 6 this is 6000.
     */
    private val minVideoDuration = MIN_VIDEO_SECONDS * 1000L

    private val mimeTypeAll = "*/*"
    private val mimeTypeVideo = "video/*"
    private val defaultVisibility = "private"
    private val categoryId = "2" // YouTube video category ID
    private val headerNotification = AppUtils.capitalize(context.getString(R.string.file))
    private val notifyTextPreparing = context.getString(R.string.notiYTPreparing)
    private val notifyTextCompleted = context.getString(R.string.notiYTCompleted)
    /**
     * Read once when the uploader is built, so later changes to the preference are not seen by
     * this instance; prepareUpload uses it to decide whether to trim the list to one video, while
     * canStartUpload reads the preference afresh.
     */
    private val autoUpload = preferences.getBoolean("prefYTAutoUpload", false)
    private val appName = context.getString(R.string.appName)
    /**
     * Truncation keeps the result at exactly this limit: maxTitleLength - 2 characters plus "..".
     */
    private val maxTitleLength = 100
    private val maxDescriptionLength = 5000

    /**
     * Holds the resolved file handles returned by StorageUtils.resolveUri; prepareUpload appends
     * to it and upload reads it, and it is only cleared when the list is trimmed to its first
     * entry, so a second prepareUpload on the same instance appends again.
     */
    private val videoFilesToUpload = ArrayList<Any>()
    /**
     * Both counters feed the progress header; currentFileIndex is 1-based and set just before a
     * video request executes, giving for example "File 2/5".
     */
    private var totalFileCount = 0
    private var currentFileIndex = 0

    /**
     * The account name is set in prepareUpload, so prepareUpload has to run before any request
     * built from youTube is executed.
     */
    private val credential = GoogleAccountCredential
        .usingOAuth2(context, Arrays.asList(*VideoMetadataFormatter.YOUTUBE_SCOPES))
        .setBackOff(ExponentialBackOff())
    private val httpTransport = NetHttpTransport()
    private val jsonFactory = GsonFactory.getDefaultInstance()
    /**
     * The API root can be replaced through the system property "dashcamtravel.youtube.rootUrl";
     * without it the library's default root is used.
     */
    private val youTube = YouTube.Builder(httpTransport, jsonFactory, credential)
        .setApplicationName(appName)
        .setRootUrl(System.getProperty("dashcamtravel.youtube.rootUrl", YouTube.DEFAULT_ROOT_URL))
        .build()

    /**
     * onUploadProgress gets the upload state, a percentage from 0 to 100, a header and an optional
     * text; onUploadError gets the full error text, already ending with the retry notice.
     */
    interface UploadListener {
        fun onUploadProgress(uploadState: UploadState, mCurrentProgress: Int, headerNotification: String, textNotification: String?)
        fun onUploadError(textNotification: String)
    }

    // Updates the notification with the upload percentage
    private fun onMediaUploadProgress(videoFile: Any, uploader: MediaHttpUploader) {
        // The uploader reports a fraction from 0.0 to 1.0; for example 0.456 becomes 45.6 and
        // rounds to 46.
        val mCurrentProgress = (uploader.progress * 100).roundToInt()
        val uploadState = uploader.uploadState
        // Only three states reach the listener: initiation reports 0 with the preparing text,
        // media progress reports the percentage with a "header index/total" line and the file
        // name, and completion reports 100 with the completed text.
        when (uploadState) {
            UploadState.INITIATION_STARTED -> {
                AppUtils.logDebug(TAG, "Upload file: Initiation Started")
                listener?.onUploadProgress(uploadState, 0, notifyTextPreparing, null)
            }
            UploadState.INITIATION_COMPLETE -> {
                AppUtils.logDebug(TAG, "Upload file: Initiation Completed")
            }
            UploadState.MEDIA_IN_PROGRESS -> {
                AppUtils.logDebug(TAG, "Upload file: Upload in mCurrentProgress: $mCurrentProgress")
                // Subtitle uploads go through this branch too and show the subtitle file's name,
                // but with the index of the video they belong to, because currentFileIndex changes
                // only per video.
                listener?.onUploadProgress(uploadState, mCurrentProgress,
                    "$headerNotification $currentFileIndex/$totalFileCount",
                    StorageUtils.getName(videoFile))
            }
            UploadState.MEDIA_COMPLETE -> {
                AppUtils.logDebug(TAG, "Upload file: Upload Completed!")
                listener?.onUploadProgress(uploadState, 100, notifyTextCompleted, null)
            }
            UploadState.NOT_STARTED -> {
                AppUtils.logDebug(TAG, "Upload file: Upload Not Started!")
            }
        }
    }

    /**
     * Returns true only when every check passes: network present, account set, auto-upload
     * enabled, not on a mobile network unless allowed, plugged in when charging is required, and a
     * non-empty saved queue; the queued files themselves are not inspected here.
     */
    fun canStartUpload(): Boolean {
        AppUtils.logDebug(TAG, "canStartUpload()")
        // check network connection
        if (!AppUtils.hasNetwork(context)) {
            AppUtils.logDebug(TAG, "Device is not online")
            return false
        }

        // check settings
        val accountName = preferences.getString("prefYTAccount", "")
        if (accountName.isEmpty()) {
            AppUtils.logDebug(TAG, "accountName or channeId is empty")
            return false
        }
        if (!preferences.getBoolean("prefYTAutoUpload", false)) {
            AppUtils.logDebug(TAG, "autoUpload is disabled")
            return false
        }
        // The network type is only checked when mobile data is not allowed; any non-mobile
        // connection passes.
        if (!preferences.getBoolean("prefYTEnableMobileNetwork", false)
            && AppUtils.getNetworkType(context) == ConnectivityManager.TYPE_MOBILE) {
            AppUtils.logDebug(TAG, "Cannot use mobile network")
            return false
        }
        if (preferences.getBoolean("prefYTUploadOnlyWhenCharging", false)) {
            if (!AppUtils.isPluggedIn(context)) {
                AppUtils.logDebug(TAG, "Auto-upload onlyWhenCharging is false")
                return false
            }
        }
        // Only the number of saved paths matters here; missing or unsuitable files are filtered
        // later in prepareUpload.
        val strPathsToUpload = preferences.getStringList("prefYTAutoUploadPaths", ArrayList())
        AppUtils.logDebug(TAG, "strPathsToUpload: " + strPathsToUpload.size)
        // check videos
        return if (strPathsToUpload.size == 0) false else true
    }

    @Suppress("DEPRECATION")
    fun createProgressListener(videoFile: Any): MediaHttpUploaderProgressListener {
        // The lambda captures the file, so each request's progress carries the name of its own
        // file.
        return MediaHttpUploaderProgressListener { uploader -> onMediaUploadProgress(videoFile, uploader) }
    }

    suspend fun prepareUpload(): Boolean {
        AppUtils.logDebug(TAG, "prepareUpload()")
        try {
            // If no account on the device matches the stored name, selectedAccount stays null and
            // the method stops before touching the queue.
            credential.selectedAccountName = preferences.getString("prefYTAccount", "")
            // check if have mSelectedAccountName
            if (credential.selectedAccount == null) {
                FileLogger.logYouTube(context, "Google account not found. Are you logged in to Android?")
                return false
            }

            // get vars
            val isVerified = preferences.getBoolean("prefYTverified", false)
            val strPathsToUpload = preferences.getStringList("prefYTAutoUploadPaths", ArrayList())
            AppUtils.logDebug(TAG, "Auto-upload: strPathsToUpload: $strPathsToUpload")
            val pathsToRemove = ArrayList<String>()

            // check video
            for (i in strPathsToUpload.indices) {
                // The short delay is a suspension point, so a cancelled coroutine stops here with
                // a CancellationException that the catch below turns into false.
                delay(10)
                val videoToUpload = StorageUtils.resolveUri(context, strPathsToUpload[i])
                // Paths that no longer resolve or whose file is gone are dropped from the saved
                // queue.
                if (videoToUpload == null || !StorageUtils.exists(videoToUpload)) {
                    pathsToRemove.add(strPathsToUpload[i])
                    continue
                }

                if (StorageUtils.isMp4(videoToUpload)) {
                    val duration = MediaFileUtils.getDuration(context, videoToUpload)
                    // Cases are checked in order: for example 4000 ms is dropped as too short, 20
                    // minutes is dropped only when the account is not verified, and a verified
                    // account keeps any length of at least 6000 ms.
                    when {
                        // shorter than the minimum video duration
                        duration < minVideoDuration -> {
                            pathsToRemove.add(strPathsToUpload[i])
                            FileLogger.logYouTube(context, StorageUtils.getName(videoToUpload) + " video length < $MIN_VIDEO_SECONDS" + "s. Skip.")
                        }
                        // max 15 minutes: YouTube limit for unverified accounts
                        (!isVerified && duration >= 15 * 60 * 1000) -> {
                            pathsToRemove.add(strPathsToUpload[i])
                            FileLogger.logYouTube(context, StorageUtils.getName(videoToUpload) + " video length > 15 min. YouTube limit for unverified accounts. Skip.")
                        }
                        else -> {
                            videoFilesToUpload.add(videoToUpload)
                        }
                    }

                } else {
                    // Files that are not MP4 are dropped from the queue without a log entry.
                    pathsToRemove.add(strPathsToUpload[i])
                }
            }

            // remove skipped paths from the list
            pathsToRemove.forEach {
                strPathsToUpload.remove(it)
                AppUtils.logDebug(TAG, "Auto-upload: Remove : $it")
            }

            // The list is written back even when nothing was removed.
            preferences.putStringList("prefYTAutoUploadPaths", strPathsToUpload)
            AppUtils.logDebug(TAG, "Auto-upload final: strPathsToUpload: $strPathsToUpload")

            // With auto-upload on and no premium status only the first valid video is kept; the
            // others stay in the saved queue, so later runs upload them one at a time.
            if (videoFilesToUpload.size == 0) {
                return false
            } else if (autoUpload && !app.isPremium()) {
                // keep only the first video
                val videoToUpload = videoFilesToUpload[0]
                videoFilesToUpload.clear()
                videoFilesToUpload.add(videoToUpload)
            }
            return true

        } catch (e: Exception) {
            e.printStackTrace()
            if (e is CancellationException) return false
            AppUtils.reportError("1", e)
            FileLogger.logYouTube(context, "Auto-upload error: " + e.cause)
            return false
        }
    }

    /**
     * Builds, but does not execute, a caption insert for the given video id, with the device's
     * default language tag such as "en-US" and the name "SRT"; the stream length is set so
     * progress can be computed, and disabling direct upload makes the library use a resumable
     * upload. The caller executes it and closes the stream if that fails.
     */
    private suspend fun prepareUploadSubtitle(videoId: String, subtitleFile: Any): YouTube.Captions.Insert {
        AppUtils.logDebug(TAG, "prepareUploadSubtitle()")
        delay(10)
        val language = Locale.getDefault().toLanguageTag()
        val captionSnippet = CaptionSnippet()
        captionSnippet.videoId = videoId
        captionSnippet.language = language
        captionSnippet.name = "SRT"
        val caption = Caption()
        caption.snippet = captionSnippet
        val subtitle = StorageUtils.openInputStream(context, subtitleFile)
        val uploadData = InputStreamContent(mimeTypeAll, BufferedInputStream(subtitle))
        uploadData.length = StorageUtils.getLength(subtitleFile)
        val uploader = youTube.captions().insert(listOf("snippet"), caption, uploadData)
        @Suppress("DEPRECATION")
        val mediaHttpUploader = uploader.mediaHttpUploader
        mediaHttpUploader.isDirectUploadEnabled = false
        mediaHttpUploader.setProgressListener(createProgressListener(subtitleFile))
        return uploader
    }

    /**
     * Returns an unexecuted video insert request, or null when a FileNotFoundException or
     * IOException occurs while reading files or building the request; other exceptions reach
     * upload's catch and end the run.
     */
    @Suppress("DEPRECATION")
    private suspend fun prepareUploadVideo(videoFile: Any): YouTube.Videos.Insert? {
        AppUtils.logDebug(TAG, "prepareUploadVideo()")
        delay(10)
        try {
            val privacyStatus = preferences.getString("prefYTVisibility", defaultVisibility)
            // Only the stored value "1" selects metric units; the default "2" gives the other unit
            // set.
            val isUnitKm = preferences.getString("prefUnits", "2") == "1"

            // 1. Video metadata
            val videoTitleDateTime = MediaFileUtils.extractDateTime(StorageUtils.getName(videoFile))
            // The recording date starts as the current time and is replaced only when a date can
            // be extracted from the file name and parsed in the system time zone; a parse failure
            // keeps the current time.
            var recordingDate = DateTime(System.currentTimeMillis())
            if (videoTitleDateTime.isNotEmpty())
                try {
                    val recordingDateInMillis = LocalDateTime.parse(videoTitleDateTime, ExifWriter.fileNameFormatter())
                        .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
                    recordingDate = DateTime(recordingDateInMillis)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            val video = Video()
            try {
                val locationDetails = VideoRecordingDetails()
                locationDetails.recordingDate = recordingDate // Date and time that the video was recorded
                video.recordingDetails = locationDetails
            } catch (e: Exception) {
                e.printStackTrace()
            }
            val status = VideoStatus()
            status.privacyStatus = privacyStatus
            video.status = status
            val snippet = VideoSnippet()
            // This default VideoMeta stays in use when the ".meta" file is missing or unreadable,
            // so the route and address values used below then come from its defaults.
            var videoInfo = VideoMeta()

            // 2. Message
            var videoResolution = ""
            var strFileSize = ""
            var strDistance = ""
            var strMaxSpeed = ""
            var strAvgSpeed = ""
            var strMaxAlt = ""
            var strMinAlt = ""
            // Any exception in this block leaves the remaining strings empty; the title and
            // description are still built from whatever was filled in.
            try {
                val videoInfoFile = StorageUtils.convertName(context, videoFile, ".meta")
                val km = context.getString(R.string.km)
                val mi = context.getString(R.string.mi)
                val kmH = context.getString(R.string.km_h)
                val mph = context.getString(R.string.mph)
                val meters = context.getString(R.string.meters)
                val feet = context.getString(R.string.feet)
                var hasVideoInfo = false
                if (StorageUtils.exists(videoInfoFile)) {
                    try {
                        videoInfo = VideoMeta.readFile(videoInfoFile)
                        videoResolution = videoInfo.video.resolution
                        hasVideoInfo = true
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                // without a readable metadata file the resolution is read from the video
                if (!hasVideoInfo) videoResolution = MediaFileUtils.getResolution(context, videoFile) ?: ""

                // The file size is always taken from the video file, whether or not metadata was
                // read.
                strFileSize = AppUtils.formatFileSize(StorageUtils.getLength(videoFile))
                strDistance = AppUtils.formatDistance(
                    videoInfo.route.distance.roundToInt(),
                    isUnitKm, km, mi
                )
                strMaxSpeed = AppUtils.formatSpeed(
                    videoInfo.route.maxSpeed.speed,
                    isUnitKm, kmH, mph
                )
                strAvgSpeed = AppUtils.formatSpeed(
                    videoInfo.route.avgSpeed,
                    isUnitKm, kmH, mph
                )
                // Int.MIN_VALUE for the maximum and Int.MAX_VALUE for the minimum are treated as
                // "no altitude", giving an empty string.
                strMaxAlt =
                    if (videoInfo.route.maxAlt.alt != Int.MIN_VALUE) AppUtils.formatAltitude(
                        videoInfo.route.maxAlt.alt,
                        isUnitKm, meters, feet
                    ) else ""
                val minAlt = videoInfo.route.minAlt.alt
                if (minAlt != Int.MAX_VALUE)
                    strMinAlt = AppUtils.formatAltitude(minAlt, isUnitKm, meters, feet)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // 3. Set snippet.title
            val strCustomTitle = preferences.getString("prefYTCustomNaming", "")
            // recordingDate.value is epoch milliseconds, so the title reflects the date parsed
            // from the file name or, failing that, the current time.
            var strTitle = VideoMetadataFormatter.formatTemplate(appName, recordingDate.value, strCustomTitle, strFileSize, videoResolution,
                strDistance, strMaxSpeed, strAvgSpeed, strMaxAlt, strMinAlt,
                    videoInfo.route.start.address, videoInfo.route.stop.address)
            // For example a 130-character title becomes its first 98 characters plus "..", 100 in
            // total.
            if (strTitle.length > maxTitleLength) {
                // Exceeded YouTube restriction. Truncate.
                strTitle = strTitle.substring(0, maxTitleLength - 2) + ".."
                FileLogger.logYouTube(context, "Title truncated (YouTube restriction):\n$strTitle")
            }
            snippet.title = strTitle


            // 4. Set snippet.description
            var videoDescription = preferences.getString("prefYTDescription", "")
            // A description made only of whitespace falls back to the generated default; any other
            // stored description is used as it is, untrimmed.
            if (videoDescription.trim().isEmpty())
                videoDescription = VideoMetadataFormatter.getDefaultDescriptionWithData(context, strFileSize, videoResolution, strDistance, strMaxSpeed, strAvgSpeed, strMaxAlt, strMinAlt,
                    videoInfo.route.start.address, videoInfo.route.stop.address,
                   appName, videoInfo.video.typeOfRec)

            // Same truncation as the title: a 6000-character description becomes 4998 characters
            // plus "..".
            if (videoDescription.isNotEmpty()) {
                if (videoDescription.length > maxDescriptionLength)
                    snippet.description = videoDescription.substring(0, maxDescriptionLength - 2) + ".."
                else
                    snippet.description = videoDescription
            }

            // 5. snippet.tags
            snippet.tags = listOf(
                "DashCamTravel, CarCamera, DashCam, DashCams, DashCamera, DashCameras, DashcamVideo, DashcamVideos, " +
                    "Dashboard, DashCamApp, TravelByCar, Trucker, Driving, Driver, DriveSafe, Android, Road video recorder"
            )
            // 6. snippet.categoryId
            snippet.categoryId = categoryId
            video.snippet = snippet

            // The stream belongs to the returned request once it is built; if building the request
            // fails it is closed here and the exception is rethrown to the outer catches.
            val videoInputStream = StorageUtils.openInputStream(context, videoFile)
            try {
                val uploadData = InputStreamContent(mimeTypeVideo, BufferedInputStream(videoInputStream))
                uploadData.length = StorageUtils.getLength(videoFile)
                preferences.putString("prefYTLastVideoName", privacyStatus)

                val uploader = youTube.videos()
                    .insert(listOf("snippet,statistics,status,recordingDetails"), video, uploadData)
                @Suppress("DEPRECATION")
                val mediaHttpUploader = uploader.mediaHttpUploader
                mediaHttpUploader.isDirectUploadEnabled = false
                mediaHttpUploader.setProgressListener(createProgressListener(videoFile))
                return uploader
            } catch (e: Exception) {
                runCatching { videoInputStream?.close() }
                throw e
            }

        } catch (e: FileNotFoundException) {
            AppUtils.logDebug(TAG, "File not found: " + e.message)
            AppUtils.reportError("1", e)
        } catch (e: IOException) {
            AppUtils.logDebug(TAG, "IOException: " + e.message)
            AppUtils.reportError("2", e)
        }
        return null
    }

    fun setListener(listener: UploadListener) {this.listener = listener}

    suspend fun upload(): Boolean {
        AppUtils.logDebug(TAG, "upload()")
        val previousValueDeleteAfterUpload = preferences.getBoolean("prefYTDeleteAfterUpload", false)
        val previousValueEnableMobileNetw = preferences.getBoolean("prefYTEnableMobileNetwork", false)
        val previousValUploadOnlyWhenCh = preferences.getBoolean("prefYTUploadOnlyWhenCharging", false)


        // The count is fixed when the run starts; loop index i becomes currentFileIndex i + 1 for
        // the progress header.
        totalFileCount = videoFilesToUpload.size
        AppUtils.logDebug(TAG, "videoFilesToUpload.size: " + videoFilesToUpload.size)

        try {
            // upload all videos
            for (i in 0 until totalFileCount) {
                delay(10)

                val currentVideoFile = videoFilesToUpload[i]
                // A file deleted since prepareUpload is skipped silently, and its path stays in
                // the saved queue until a later prepareUpload drops it as missing.
                if (!StorageUtils.exists(currentVideoFile)) continue
                val currentVideoName = StorageUtils.getName(currentVideoFile)

                FileLogger.logYouTube(context, currentVideoName + " start upload.")

                // A null request means this video is skipped: its index is not shown and its path
                // stays queued.
                val videoObjectDefiningMetadata = prepareUploadVideo(currentVideoFile)
                if (videoObjectDefiningMetadata != null) {
                    currentFileIndex = i + 1
                    val returnedVideo = try {
                        // execute performs the whole resumable upload and returns the created
                        // video with its id; on failure the stream is closed and the exception is
                        // rethrown, ending the loop and skipping all later files.
                        videoObjectDefiningMetadata.execute()
                    } catch (e: Exception) {
                        runCatching { (videoObjectDefiningMetadata.mediaHttpUploader.mediaContent as InputStreamContent).inputStream.close() }
                        throw e
                    }

                    FileLogger.logYouTube(context, "$currentVideoName finish upload. Video id: ${returnedVideo.id}")
                    AppUtils.logDebug(TAG, "$currentVideoName finish upload. Video id: ${returnedVideo.id}")

                    // -1 when no subtitle failed, 1 when the subtitle upload failed
                    var subtitleResult = -1
                    // Subtitle failures do not stop the run; they are caught here and recorded in
                    // subtitleResult, which is later passed to listPathsToDelete.
                    try {
                        // check if exist subtitle for video
                        val subtitleFile = StorageUtils.convertName(context, currentVideoFile, ".srt")
                        if (subtitleFile != null && StorageUtils.exists(subtitleFile)) {
                            FileLogger.logYouTube(context, StorageUtils.getName(subtitleFile) + " start upload.")
                            val videoObjectDefiningMetadata1 = prepareUploadSubtitle(returnedVideo.id, subtitleFile)
                            try {
                                videoObjectDefiningMetadata1.execute()
                            } catch (e: Exception) {
                                runCatching { (videoObjectDefiningMetadata1.mediaHttpUploader.mediaContent as InputStreamContent).inputStream.close() }
                                throw e
                            }
                            FileLogger.logYouTube(context, StorageUtils.getName(subtitleFile) + " finish upload.")
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        subtitleResult = 1
                    }


                    // remove the preference stored under the video name
                    preferences.remove(currentVideoName)

                    // mark the video as uploaded in its metadata file
                    val videoInfoFile = StorageUtils.convertName(context, currentVideoFile, ".meta")
                    if (StorageUtils.exists(videoInfoFile)) {
                        try {
                            // update file
                            val videoInfo = VideoMeta.readFile(videoInfoFile)
                            val youTubeInfo = videoInfo.youtube
                            // The upload time is the current local time formatted with
                            // AppUtils.dateTimeFormatter, and the write runs asynchronously; a
                            // failure to read or update the file is ignored.
                            youTubeInfo.uploaded = LocalDateTime.now().format(AppUtils.dateTimeFormatter)
                            youTubeInfo.uploadedBy = UploadedBy.AUTO_UPLOAD
                            VideoMeta.writeFileAsync(videoInfoFile, videoInfo)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    // remove from Auto-upload
                    val strPathsToUpload = preferences.getStringList("prefYTAutoUploadPaths", ArrayList())
                    val strPath = StorageUtils.getPathOrNull(currentVideoFile)
                    if (strPathsToUpload.remove(strPath)) {
                        AppUtils.logDebug(TAG, "Remove from Auto-upload: $currentVideoName")
                        preferences.putStringList("prefYTAutoUploadPaths", strPathsToUpload)
                        FileLogger.logYouTube(context, "$currentVideoName remove from Auto-upload.")
                    }

                    // Uses the setting captured when upload started, not the current preference
                    // value.
                    if (previousValueDeleteAfterUpload) {
                        val pathsToDelete = StorageUtils.listPathsToDelete(currentVideoFile, subtitleResult)
                        if (pathsToDelete.isNotEmpty()) {
                            FileLogger.logYouTube(context, "$currentVideoName delete by enabled: Delete after upload.")
                        }
                    }

                    // After each uploaded video the three settings are written back to the values
                    // read at the start of upload, replacing any change made during the run.
                    preferences.putBoolean("prefYTDeleteAfterUpload", previousValueDeleteAfterUpload)
                    preferences.putBoolean("prefYTEnableMobileNetwork", previousValueEnableMobileNetw)
                    preferences.putBoolean("prefYTUploadOnlyWhenCharging", previousValUploadOnlyWhenCh)
                }
            }
            // True once the loop ends, even when some files were skipped or produced no request.
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            AppUtils.writeLogFile(TAG, "Exception in upload() method: " + e.message, 7)
            if (e is CancellationException) return false
            var error = ""
            // Builds the text shown to the user by exception type; for example a
            // GoogleJsonResponseException with code 403 and reason "forbidden" yields "Code: 403.
            // Reason: forbidden.".
            when (e) {
                is GoogleJsonResponseException -> {
                    val details = e.details
                    if (details != null) {
                        error = "Code: " + details.code + "."
                        val errorArray = details.errors
                        if (errorArray != null && errorArray.size > 0) {
                            val reason = errorArray[0].reason
                            AppUtils.writeLogFile(TAG, "YouTube error. Code: " + details.code + ", Reason:" + reason, 7)
                            error += " Reason: $reason."
                        }
                    }
                }
                is SocketException, is SSLException, is UnknownHostException -> {
                    error = context.getString(R.string.internetConnectionLost)
                }
                is UserRecoverableAuthIOException -> {
                    error = context.getString(R.string.YTAuthorization)
                }
                else -> {
                    // When the message and cause are absent this gives "null. Cause: null".
                    error = e.message + ". Cause: " + e.cause
                }
            }

            // error stays empty only for a GoogleJsonResponseException without details; in that
            // case nothing is logged to the YouTube log and the listener is not told.
            if (error.isNotEmpty()) {
                // show error on notification and log file
                val errorText = error + " " + context.getString(R.string.willTryAgainLater)
                FileLogger.logYouTube(context, "Upload error: $errorText")
                listener?.onUploadError(errorText)
            }
            return false
        }
    }

    companion object {
        private val TAG = YouTubeUploader::class.java.simpleName
        /**
         * Used both for minVideoDuration and in the log message for videos that are too short.
         */
        const val MIN_VIDEO_SECONDS = 6
    }
}
