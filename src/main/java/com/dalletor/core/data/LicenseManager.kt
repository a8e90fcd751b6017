/*
 * Decides whether features are unlocked, from a stored license or a 14-day trial, and checks keys
 * against a remote verify endpoint. activate and revalidate both go through the private call,
 * which posts the key and device id and turns the JSON reply or any failure into a Result. Their
 * outcomes are written to Settings, which isLicensed, trialDaysLeft and allowed then read. Expiry
 * and trial start are kept in epoch seconds, the check time in milliseconds. activate and
 * revalidate block the calling thread on the network request.
 */
package com.dalletor.core.data

import android.content.Context
import java.util.concurrent.TimeUnit
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/**
 * Licenciranje: pozivamo verify API i pamtimo rezultat na uređaju.
 */
object LicenseManager {
    const val BUY_URL = "https://vendor.example/provjeri"
    const val TRIAL_DAYS = 14

    /** Licenca je aktivirana i nije istekla (0 = bez isteka). */
    fun isLicensed(s: Settings): Boolean =
        s.licenseActivated && (s.licenseExpiresAt == 0L || s.licenseExpiresAt * 1000 > System.currentTimeMillis())

    /** Bilježi početak probnog razdoblja ako još nije zabilježen. */
    fun ensureTrialStarted(s: Settings) {
        // Zero or negative means unset, so a start already recorded is never moved; the value is
        // stored in seconds.
        if (s.trialStartedAt <= 0) s.trialStartedAt = System.currentTimeMillis() / 1000
    }

    /**
     * Returns whole days left, rounded up: 1 second remaining gives (1 + 86399) / 86400 = 1, 86401
     * seconds gives 2. An unstarted trial reports the full TRIAL_DAYS, an elapsed one 0.
     */
    fun trialDaysLeft(s: Settings): Int {
        if (s.trialStartedAt <= 0) return TRIAL_DAYS
        val left = s.trialStartedAt + TRIAL_DAYS * 24 * 3600 - System.currentTimeMillis() / 1000
        return if (left <= 0) 0 else ((left + 86399) / 86400).toInt()
    }

    /** Smije li korisnik koristiti funkcije (licenca ili probni rok traje). */
    fun allowed(s: Settings): Boolean = isLicensed(s) || trialDaysLeft(s) > 0

    /**
     * reason holds the server's code, or "empty" and "network" set locally; expiresAt is in
     * seconds, 0 when absent.
     */
    data class Result(val ok: Boolean, val message: String, val reason: String = "", val expiresAt: Long = 0)

    /**
     * callTimeout caps the whole request, including connecting and reading the body, at 20
     * seconds.
     */
    private val client = OkHttpClient.Builder()
        .callTimeout(20, TimeUnit.SECONDS)
        .build()

    /** Aktivacija novog ključa. */
    fun activate(context: Context, key: String): Result {
        val settings = Settings(context)
        /**
         * Normalises the key, so "ab-12 cd " becomes "AB-12CD".
         */
        val k = key.trim().uppercase().replace(" ", "")
        if (k.isEmpty()) return Result(false, "Upišite licencni ključ.", "empty")
        val res = call(k, settings.deviceId)
        /**
         * Settings change only on success, so a rejected or failed attempt leaves an earlier
         * activation intact.
         */
        if (res.ok) {
            settings.licenseKey = k
            settings.licenseActivated = true
            settings.licenseExpiresAt = res.expiresAt
            settings.licenseCheckedAt = System.currentTimeMillis()
        }
        return res
    }

    /** Tiha provjera valjanosti zapamćenog ključa. */
    fun revalidate(context: Context) {
        val settings = Settings(context)
        if (!settings.licenseActivated || settings.licenseKey.isEmpty()) return
        val res = call(settings.licenseKey, settings.deviceId)
        // The check time is recorded even when the call fails.
        settings.licenseCheckedAt = System.currentTimeMillis()
        // A network failure or any unlisted reason matches no branch, so the stored license stays
        // active while offline.
        when {
            res.ok -> settings.licenseExpiresAt = res.expiresAt
            res.reason == "revoked" || res.reason == "not_found" -> {
                settings.licenseActivated = false
            }
            res.reason == "expired" -> {
                settings.licenseActivated = false
                if (res.expiresAt > 0) settings.licenseExpiresAt = res.expiresAt
            }
        }
    }

    private fun call(key: String, device: String): Result {
        return try {
            val body = FormBody.Builder().add("key", key).add("device", device).build()
            val req = Request.Builder()
                .url("https://vendor.example/api/license/verify")
                .post(body)
                .build()
            client.newCall(req).execute().use { resp ->
                val text = resp.body?.string().orEmpty()
                // An empty body is reported like a network failure, not a rejection.
                if (text.isBlank()) return Result(false, "Nema odgovora poslužitelja. Provjerite internet.", "network")
                // Malformed JSON throws here and ends in the catch below.
                val j = JSONObject(text)
                val ok = j.optBoolean("ok", false)
                Result(
                    ok,
                    j.optString("message", if (ok) "Licenca je važeća." else "Ključ nije prihvaćen."),
                    j.optString("reason", ""),
                    j.optLong("expiresAt", 0),
                )
            }
        } catch (e: Exception) {
            // Every exception, including timeouts and parse errors, maps to reason "network".
            Result(false, "Ne mogu provjeriti ključ (nema interneta?). Pokušajte ponovno.", "network")
        }
    }
}
