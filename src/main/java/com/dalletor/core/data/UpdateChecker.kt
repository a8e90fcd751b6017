/*
 * Fetches a JSON version manifest and compares its versionCode with the installed package's long
 * version code, building an UpdateInfo only when the remote value is larger. versionCode,
 * versionName and apkUrl are required, while changelog defaults to empty. A missing field,
 * malformed JSON, an HTTP error or a network failure all end in null.
 */
package com.dalletor.core.data

import android.content.Context
import androidx.core.content.pm.PackageInfoCompat

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.Request

import org.json.JSONObject

/**
 * Provjera novih verzija aplikacije preko version.json.
 * Vraca UpdateInfo ako postoji nova verzija, null inace.
 * Hvata iznimke i tada vraca null.
 */
class UpdateChecker(private val ctx: Context) {

    private val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        .build()

    /**
     * Blocks on execute(), so call it off the main thread.
     */
    fun provjeri(): UpdateInfo? = try {
        val req = Request.Builder().url(VERSION_URL).build()
        val res = client.newCall(req).execute()
        if (res.isSuccessful) {
            val json  = JSONObject(res.body!!.string())
            val nova  = json.getInt("versionCode")
            // The Int from the JSON widens to Long for the comparison: remote 42 against installed
            // 41 reports an update, while 42 against 42 does not.
            val instalirana = PackageInfoCompat.getLongVersionCode(ctx.packageManager.getPackageInfo(ctx.packageName, 0))
            if (nova > instalirana) {
                UpdateInfo(
                    versionCode = nova,
                    versionName = json.getString("versionName"),
                    apkUrl      = json.getString("apkUrl"),
                    changelog   = json.optString("changelog", "")
                )
            } else null
        } else { res.close(); null }
    } catch (_: Exception) { null }

    companion object {
        const val VERSION_URL = "https://app-server.example/provjeri/version.json"
    }
}
