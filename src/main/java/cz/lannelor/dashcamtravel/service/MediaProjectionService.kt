/*
 * Runs an unbound foreground service of media-projection type that otherwise does no work of its
 * own. On creation it gets a notification from NotificationHelper, enters the foreground with it
 * and then broadcasts that it is running.
 */
package cz.lannelor.dashcamtravel.service

import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.IBinder
import unnamed.AppUtils
import unnamed.BroadcastManager
import unnamed.NotificationHelper

class MediaProjectionService : Service() {

    @JvmField
    val tag = MediaProjectionService::class.java.simpleName
    lateinit var notificationHelper: NotificationHelper

    companion object {
        const val NOTIFICATION_ID = 15
    }

    /**
     * Only onCreate calls this, so listeners get the running action once per service instance, not
     * on each start command.
     */
    fun sendRunningBroadcast(){
        val mIntent = Intent("cz.lannelor.dashcamtravel.broadcastAction.mediaProjectionServiceRunning")
        val broadcastManager = BroadcastManager.getInstance(applicationContext)
        broadcastManager.sendBroadcast(mIntent)
    }

    override fun onCreate() {
        super.onCreate()
        AppUtils.log(this, tag, "onCreate()", 7)

        notificationHelper = NotificationHelper(this)
        val notification = notificationHelper.mediaProjection
        // This three-argument startForeground overload needs API 29 or later, and the manifest
        // must declare the mediaProjection foreground service type.
        startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION)

        sendRunningBroadcast()
    }

    override fun onDestroy() {
        super.onDestroy()
        AppUtils.log(this, tag, "onDestroy()", 1)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        AppUtils.log(this, tag, "onStartCommand()", 7)

        // START_STICKY lets the system recreate the service after it is killed, and then the
        // intent may be null, which this method never reads.
        return START_STICKY
    }

    override fun stopService(name: Intent?): Boolean {
        AppUtils.log(this, tag, "stopService()", 1)
        return super.stopService(name)
    }

    /**
     * Returning null makes binding unsupported, so the service can only be started.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }
}
