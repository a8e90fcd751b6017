/*
 * Keeps the app's persistent state in one private SharedPreferences file: license and trial data,
 * a cached device ID, onboarding, a trusted contact, rules-fetch time, consent and campaign
 * tracking. Nothing is cached in the object: each getter reads prefs with a default (0, false,
 * empty or null), and each setter writes with apply(), so the write happens asynchronously.
 * Renaming a key in the companion object orphans any value already stored under the old name.
 */
package com.dalletor.core.data

import android.content.Context
import android.content.SharedPreferences

import java.util.UUID

/**
 * Wrapper oko SharedPreferences za aplikacijske postavke.
 */
class Settings(context: Context) {

    /**
     * The application context is held instead of the passed one, so an Activity is not kept alive
     * for the device-ID lookup.
     */
    private val appContext = context.applicationContext
    private val prefs: SharedPreferences =
        context.getSharedPreferences("provjeri_settings", Context.MODE_PRIVATE)

    /**
     * Reads 0 until a value has been stored.
     */
    var trialStartedAt: Long
        get() = prefs.getLong(KEY_TRIAL_STARTED_AT, 0L)
        set(v) {
            prefs.edit().putLong(KEY_TRIAL_STARTED_AT, v).apply()
        }

    var licenseKey: String
        get() = prefs.getString(KEY_LICENSE_KEY, "") ?: ""
        set(v) {
            // Keys are stored trimmed and upper-cased, so " abc-1 " is saved and read back as
            // "ABC-1"; the getter turns a missing value into an empty string.
            prefs.edit()
                .putString(KEY_LICENSE_KEY, v.trim().uppercase())
                .apply()
        }

    var licenseActivated: Boolean
        get() = prefs.getBoolean(KEY_LICENSE_ACTIVATED, false)
        set(v) = prefs.edit().putBoolean(KEY_LICENSE_ACTIVATED, v).apply()

    var licenseCheckedAt: Long
        get() = prefs.getLong(KEY_LICENSE_CHECKED_AT, 0L)
        set(v) = prefs.edit().putLong(KEY_LICENSE_CHECKED_AT, v).apply()

    var licenseExpiresAt: Long
        get() = prefs.getLong(KEY_LICENSE_EXPIRES_AT, 0L)
        set(v) = prefs.edit().putLong(KEY_LICENSE_EXPIRES_AT, v).apply()

    /**
     * The ID is computed once and then cached. The first read, or any read after the stored value
     * is empty, calls stableDeviceId() and saves the result; later reads return the saved string.
     */
    val deviceId: String
        get() {
            var id = prefs.getString(KEY_DEVICE_ID, null)
            if (id.isNullOrEmpty()) {
                id = stableDeviceId()
                prefs.edit().putString(KEY_DEVICE_ID, id).apply()
            }
            return id
        }

    /** Device ID — koristi ANDROID_ID kada je dostupan i ispravan,
     *  inače generira UUID. */
    private fun stableDeviceId(): String {
        // 1. Pokušaj ANDROID_ID (odbacuje se poznata neispravna vrijednost)
        @Suppress("HardwareIds")
        val androidId: String? = try { android.provider.Settings.Secure.getString(appContext.contentResolver, android.provider.Settings.Secure.ANDROID_ID) } catch (_: Exception) { null }
        // ANDROID_ID is used only when it is non-blank, at least 8 characters long and not the
        // single rejected constant. After non-alphanumeric characters are dropped it must still
        // have 8, and at most 20 are kept after the "and-" prefix. For example, a 16-hex-digit ID
        // becomes "and-" followed by those 16 digits.
        if (!androidId.isNullOrBlank() && androidId.length >= 8 && androidId != "9774d56d682e549c") {
            val clean = androidId.filter { it.isLetterOrDigit() }
            if (clean.length >= 8) return "and-${clean.take(20)}"
        }
        // 2. Fallback — UUID
        return UUID.randomUUID().toString().substring(0, 12)
    }

    var onboardingDone: Boolean
        get() = prefs.getBoolean(KEY_ONBOARDING_DONE, false)
        set(v) = prefs.edit().putBoolean(KEY_ONBOARDING_DONE, v).apply()

    var povjerljivoIme: String?
        get() = prefs.getString(KEY_TRUST_NAME, null)
        set(v) = prefs.edit().putString(KEY_TRUST_NAME, v).apply()

    var povjerljivoBroj: String?
        get() = prefs.getString(KEY_TRUST_PHONE, null)
        set(v) = prefs.edit().putString(KEY_TRUST_PHONE, v).apply()

    var zadnjeFetchPravila: Long
        get() = prefs.getLong(KEY_LAST_RULES_FETCH, 0L)
        set(v) = prefs.edit().putLong(KEY_LAST_RULES_FETCH, v).apply()

    /** Korisnikov email (ako unio). */
    var email: String?
        get() = prefs.getString(KEY_USER_EMAIL, null)
        set(v) = prefs.edit().putString(KEY_USER_EMAIL, v).apply()

    /** Marketing pristanak — default false. */
    var marketingConsent: Boolean
        get() = prefs.getBoolean(KEY_MARKETING_CONSENT, false)
        set(v) = prefs.edit().putBoolean(KEY_MARKETING_CONSENT, v).apply()

    /** Spremljeni ID-jevi kampanja o kojima je već obaviješteno, odvojeni zarezom; zadnja je na kraju. */
    var obavijesteneKampanje: String?
        get() = prefs.getString(KEY_LAST_CAMPAIGN_ID, null)
        set(v) = prefs.edit().putString(KEY_LAST_CAMPAIGN_ID, v).apply()

    /**
     * Both trusted-contact fields go through one editor, so they are applied together.
     */
    fun postaviOsobu(ime: String, broj: String) {
        prefs.edit()
            .putString(KEY_TRUST_NAME, ime)
            .putString(KEY_TRUST_PHONE, broj)
            .apply()
    }

    fun obrisiOsobu() {
        prefs.edit()
            .remove(KEY_TRUST_NAME)
            .remove(KEY_TRUST_PHONE)
            .apply()
    }

    /**
     * A pair is returned only when both name and phone are present and non-blank; a half-filled or
     * cleared contact gives null.
     */
    fun dohvatiOsobu(): Pair<String, String>? {
        val ime = povjerljivoIme
        val broj = povjerljivoBroj
        return if (!ime.isNullOrBlank() && !broj.isNullOrBlank()) ime to broj else null
    }

    companion object {
        private const val KEY_TRIAL_STARTED_AT = "trial_started_at"
        private const val KEY_LICENSE_KEY = "license_key"
        private const val KEY_LICENSE_ACTIVATED = "license_activated"
        private const val KEY_LICENSE_CHECKED_AT = "license_checked_at"
        private const val KEY_LICENSE_EXPIRES_AT = "license_expires_at"
        private const val KEY_DEVICE_ID = "device_id"
        private const val KEY_ONBOARDING_DONE = "onboarding_done"
        private const val KEY_TRUST_NAME = "trust_name"
        private const val KEY_TRUST_PHONE = "trust_phone"
        private const val KEY_LAST_RULES_FETCH = "last_rules_fetch"
        private const val KEY_USER_EMAIL = "user_email"
        private const val KEY_MARKETING_CONSENT = "marketing_consent"
        private const val KEY_LAST_CAMPAIGN_ID = "last_campaign_id"
    }
}
