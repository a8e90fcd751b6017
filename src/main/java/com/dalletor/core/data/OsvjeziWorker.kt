/*
 * Runs a daily background job that refreshes the rules cache and sends a notification about a
 * newly active campaign. zakazi schedules it as unique periodic work that needs a network
 * connection. Each run asks the repository to refresh the rules when due and then fetches the
 * campaigns. It notifies about the first active campaign whose id is not yet in the comma-joined
 * list kept in Settings, then adds that id to the list.
 */
package com.dalletor.core.data

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.dalletor.R
import java.util.concurrent.TimeUnit

/**
 * Pozadinska provjera jednom dnevno:
 *  - nova verzija pravila (osvježava keš),
 *  - nove AKTIVNE kampanje prijevara u Hrvatskoj → push obavijest.
 */
class OsvjeziWorker(private val ctx: Context, params: WorkerParameters) : CoroutineWorker(ctx, params) {

    override suspend fun doWork(): Result {
        val repo = PravilaRepository(ctx)
        val settings = Settings(ctx)

        repo.osvjeziAkoTreba()

        val aktivne = repo.dohvatiKampanje().filter { it.aktivna }
        // A null setting gives an empty list, and "a,b" gives [a, b].
        val obavijestene = settings.obavijesteneKampanje?.split(",").orEmpty()
        // At most one campaign is notified per run, so further new ones wait for later runs.
        val nova = aktivne.firstOrNull { it.id !in obavijestene }
        if (nova != null) {
            obavijesti(nova.naslov, nova.opis)
            // The id is stored after obavijesti returns, whichever path it took, so each campaign
            // is handled once.
            settings.obavijesteneKampanje = (obavijestene + nova.id).joinToString(",")
        }
        return Result.success()
    }

    private fun obavijesti(naslov: String, tekst: String) {
        val nm = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channel = NotificationChannel(
            CHANNEL_ID,
            "Upozorenja o prijevarama",
            NotificationManager.IMPORTANCE_DEFAULT,
        ).apply { description = "Obavijesti o aktivnim kampanjama prijevara u Hrvatskoj" }
        // The channel is created before the permission check, and re-creating an existing channel
        // leaves it in place.
        nm.createNotificationChannel(channel)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(ctx, Manifest.permission.POST_NOTIFICATIONS)
            != PackageManager.PERMISSION_GRANTED
        ) return // bez dozvole se tiho preskakuje

        val notif = NotificationCompat.Builder(ctx, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_shield)
            .setContentTitle(naslov)
            .setContentText(tekst)
            .setStyle(NotificationCompat.BigTextStyle().bigText(tekst))
            .setAutoCancel(true)
            .build()
        // Using the title's hash as the id means a later notification with the same title replaces
        // the earlier one.
        NotificationManagerCompat.from(ctx).notify(naslov.hashCode(), notif)
    }

    companion object {
        private const val WORK_NAME = "osvjezi_pravila"
        private const val CHANNEL_ID = "kampanje"

        fun zakazi(context: Context) {
            // A 24-hour period with a 6-hour flex lets each run happen in the last 6 hours of its
            // interval.
            val request = PeriodicWorkRequestBuilder<OsvjeziWorker>(24, TimeUnit.HOURS, 6, TimeUnit.HOURS)
                .setConstraints(
                    Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build()
                )
                .build()
            // KEEP leaves an already scheduled job unchanged, so repeated zakazi calls don't reset
            // its timing.
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                WORK_NAME,
                ExistingPeriodicWorkPolicy.KEEP,
                request,
            )
        }
    }
}
