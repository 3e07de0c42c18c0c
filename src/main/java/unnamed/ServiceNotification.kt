/*
 * Keeps a foreground-service notification that shows live upload and download rates plus a
 * remaining-data figure, and runs a periodic reachability check. Construction registers a screen
 * on/off receiver and calls handleAction with the current interactive state, forcing a first post.
 * On screen-on, the traffic listener is attached, and each trafficUpdated rebuilds the text,
 * re-arms a 60-second timer and reposts through show. The timer task measures latency and either
 * refreshes data usage or counts failures, stopping the service after repeated ones. destroy must
 * be called to cancel the timer, unregister the receiver and listener, and remove notification
 * 100.
 */
package unnamed

import android.app.KeyguardManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.PowerManager
import android.os.SystemClock
import android.text.format.Formatter
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.caltavik.auro.vsdk.AuroVSDK
import com.caltavik.auro.vsdk.Exception.SDKErrorException
import com.caltavik.auro.vsdk.R
import java.util.Timer
import java.util.TimerTask

class ServiceNotification(private val service: BaseService.Interface, profileName: String,
                          channel: String, private val isVisible: Boolean = false) {
    /**
     * On screen-on, an active lock screen keeps the visibility flag false.
     */
    private val keyGuard = ContextCompat.getSystemService(service as Context, KeyguardManager::class.java)!!
    private val nm by lazy {
        (service as Context).getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }
    /**
     * Starts true, so the first updateVisible(false, ...) counts as a change.
     */
    private var visible = true
    /**
     * Counts consecutive failed checks; any successful latency measurement resets it to 0.
     */
    private var failCount = 0

    /**
     * The callback, init and show all mutate this one builder; its channel id must match the
     * channel that show creates.
     */
    private val builder = NotificationCompat.Builder(ServiceController.signUtil.app, "vpn_notification_chanel")
            .setWhen(0)
            .setColor(ContextCompat.getColor(service as Context, R.color.color_FF5155AA))
            .setTicker(ServiceController.signUtil.context.getString(R.string.app_name))
            .setContentTitle(ServiceController.signUtil.context.getString(R.string.app_name))
            .setSmallIcon(R.mipmap.notification_lightning)
            .setPriority(NotificationCompat.PRIORITY_MAX)


    /**
     * Guards unregisterCallback so the binder is asked to unregister only after a registration.
     */
    private var callbackRegistered = false
    /**
     * Every setTimer call replaces this timer.
     */
    private var timer: Timer? = Timer()
    /**
     * Set under the object lock in destroy; setTimer checks it under the same lock and stops
     * re-arming once it is set.
     */
    private var destroyed = false
    private val notificationManager =
            ServiceController.signUtil.app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /**
     * Read once here to set the initial title; show re-reads the title from the store on every
     * post.
     */
    val name = TrafficStore.getInstance(service as Context).getTitle()

    private val callback by lazy {
        object : TrafficMonitor.Listener {
            /**
             * Formats both rates with the speed resource, re-arms the timer, builds the
             * remaining-data text, fills the content format and reposts.
             */
            override fun trafficUpdated(profileId: Long, txRate: Long, rxRate: Long, txTotal: Long, rxTotal: Long) {
                val txRateStr = ServiceController.signUtil.context.getString(R.string.speed, Formatter.formatFileSize(ServiceController.signUtil.app, txRate))
                val rxRateStr = ServiceController.signUtil.context.getString(R.string.speed, Formatter.formatFileSize(ServiceController.signUtil.app, rxRate))
                val uid = TrafficStore.getInstance(service as Context).getDataValue()

                val resetTime = TrafficStore.getInstance(service as Context).getDataTime()
                // Each update cancels the pending check, so the check runs only after 60 seconds
                // pass with no traffic update.
                setTimer()
                Logger.log("BG", "datavalue:" + uid + ",datatime:" + resetTime)

                // If resetTime is already past on the elapsed-realtime clock, the total
                // transferred is subtracted from uid. For example, uid 1000, tx 300 and rx 900
                // give -200, shown as the size of 200 with a leading minus. Otherwise uid is shown
                // unchanged.
                var remainStr: String = if ((resetTime - SystemClock.elapsedRealtime()) < 0) {
                    val remaining = uid - (txTotal + rxTotal)
                    if (remaining > 0) {
                        ServiceController.signUtil.context.getString(R.string.speed1, Formatter.formatFileSize(ServiceController.signUtil.app, remaining))
                    } else {
                        ServiceController.signUtil.context.getString(R.string.speed1, "-" + Formatter.formatFileSize(ServiceController.signUtil.app, -remaining))

                    }


                } else {
                    ServiceController.signUtil.context.getString(R.string.speed1, Formatter.formatFileSize(ServiceController.signUtil.app, uid))

                }

                // The stored format replaces the down_up resource when it is non-empty; its
                // arguments are, in order, rx rate, tx rate and remaining text.
                var result = ServiceController.signUtil.context.resources.getString(R.string.down_up)
                if (TrafficStore.getInstance(service as Context).getContentFormat() != "") {
                    result = TrafficStore.getInstance(service as Context).getContentFormat()
                }
                val s = result
                val string = String.format(s, rxRateStr, txRateStr, remainStr)
                builder.setContentText(string)
                if (ServiceController.signUtil.contentIntent != null) {
                    builder.setContentIntent(ServiceController.signUtil.contentIntent)
                }
                show()
            }

            override fun trafficPersisted(profileId: Long) {

            }

            override fun stateChanged(state: Int, profileName: String, msg: String) = Unit
        }
    }

    /**
     * Forwards only the action; a broadcast with no action fails the non-null assertion.
     */
    private val lockReceiver = broadcastReceiver { _, intent -> handleAction(intent.action!!) }

    init {
        if (name != "") {
            this.builder.setTicker(name).setContentTitle(name)
        }
        if (ServiceController.signUtil.contentIntent != null) {
            builder.setContentIntent(ServiceController.signUtil.contentIntent)
        }

        // Below API 24, adds a stop action that broadcasts the CLOSE intent.
        if (Build.VERSION.SDK_INT < 24)
            builder.addAction(R.drawable.ic_navigation_close, (service as Context).getString(R.string.stop),
                    PendingIntent.getBroadcast(service as Context, 0, Intent("com.caltavik.auro.vsdk.CLOSE"), 0))

        val pm = ContextCompat.getSystemService(service as Context, PowerManager::class.java)!!
        // forceShow skips the profile-state check, so the notification is posted at once whatever
        // the state.
        handleAction(if (pm.isInteractive) Intent.ACTION_SCREEN_ON else Intent.ACTION_SCREEN_OFF, true)
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_SCREEN_ON)
        filter.addAction(Intent.ACTION_SCREEN_OFF)
        // USER_PRESENT is watched only below API 26, and only when isVisible was requested.
        if (Build.VERSION.SDK_INT < 26 && isVisible) filter.addAction(Intent.ACTION_USER_PRESENT)
        (service as Context).registerReceiver(lockReceiver, filter)
    }

    fun unregisterCallback() {
        if (callbackRegistered) {
            service.profile().binder().unregisterCallback(callback)
            callbackRegistered = false
        }

    }

    /**
     * Synchronized because trafficUpdated and the timer thread itself both call this.
     */
    @Synchronized
    private fun setTimer() {
        if (destroyed) return
        timer!!.cancel()
        timer = null
        timer = Timer()
        timer!!.schedule(object : TimerTask() {
            override fun run() {
                Logger.log("BG", "timer.start")
                try {
                    val latencyResult = LatencyTester().measureDelay(service as Context, Prefs.apiHost())
                    Logger.log("BG", "timer:" + latencyResult)
                    // Failures raise failCount from 0 to 3 and re-arm each time; the fourth
                    // consecutive failure sees 3 and stops the service without re-arming.
                    if (latencyResult == -1L) {
                        if (failCount >= 3) {
                            Logger.log("BG", "stop2")
                            ServiceController.signUtil.stopService()
                        } else {
                            failCount++
                            setTimer()
                        }
                    } else {
                        failCount = 0
                        val server = AuroVSDK.getInstance(ServiceController.signUtil.app)

                        server.getDataUsage()
                        setTimer()
                    }

                } catch (e: SDKErrorException) {
                    // After three counted failures, the service stops only if the message contains
                    // either code. Otherwise nothing re-arms, so checks resume only when the next
                    // traffic update calls setTimer.
                    if (failCount >= 3) {
                        if (e.message.orEmpty().contains("108") || e.message.orEmpty().contains("109")) ServiceController.signUtil.stopService()

                    } else {
                        failCount++
                        setTimer()
                    }
                    e.printStackTrace()
                }

            }
        }, 60 * 1000L)
    }

    /**
     * Posts under id 100 through startForeground, titled with the stored title or app_name when
     * that is empty; on API 26+ the channel is created first.
     */
    fun show() {
        if (Build.VERSION.SDK_INT >= 26)
            notificationManager.createNotificationChannel(NotificationChannel("vpn_notification_chanel", "vpn_notification_chanel_name", NotificationManager.IMPORTANCE_LOW))
        if (TrafficStore.getInstance(service as Context).getTitle() == "") (service as Service).startForeground(100, builder.setTicker(ServiceController.signUtil.context.getString(R.string.app_name)).setContentTitle(ServiceController.signUtil.context.getString(R.string.app_name)).build())
        else (service as Service).startForeground(100, builder.setTicker(TrafficStore.getInstance(service as Context).getTitle()).setContentTitle(TrafficStore.getInstance(service as Context).getTitle()).build())
    }

    fun handleAction(action: String, forceShow: Boolean = false) {
        // Actions apply only when forcing or when the profile state equals 2.
        if (forceShow || service.profile().state() == 2) when (action) {
            Intent.ACTION_USER_PRESENT -> updateVisible(true, forceShow)
            Intent.ACTION_SCREEN_ON -> {
                updateVisible(isVisible && !keyGuard.isKeyguardLocked, forceShow)

                // Traffic updates are received only between screen-on and screen-off, so rates and
                // the timer re-arming pause while the screen is off.
                service.profile().binder().registerCallback(callback)
                service.profile().binder().startListening(callback)
                callbackRegistered = true
            }
            Intent.ACTION_SCREEN_OFF -> {
                updateVisible(false, forceShow)
                unregisterCallback()
            }

        }
    }

    /**
     * Reposts only when the flag changes or when forced.
     */
    fun updateVisible(visible: Boolean, forceShow: Boolean) {
        if (this.visible != visible) {
            this.visible = visible

            show()

        } else if (forceShow) {
            show()
        }

    }

    /**
     * Setting destroyed under the lock means a concurrent setTimer cannot schedule a new task
     * after this cancel.
     */
    fun destroy() {
        synchronized(this) {
            destroyed = true
            timer?.cancel()
        }
        (service as Service).unregisterReceiver(lockReceiver)
        unregisterCallback()
        (service as Service).stopForeground(true)
        nm.cancel(100)
    }

    companion object {
    }
}

/**
 * Wraps a lambda as a BroadcastReceiver so callers can pass onReceive as a closure.
 */
fun broadcastReceiver(callback: (Context, Intent) -> Unit): BroadcastReceiver = object : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) = callback(context, intent)
}
