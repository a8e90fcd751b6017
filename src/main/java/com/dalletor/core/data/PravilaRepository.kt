package com.dalletor.core.data

import android.content.Context
import com.dalletor.R
import com.dalletor.core.engine.Pravila
import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Pravila se izvršavaju na uređaju (offline). Ovaj se repozitorij brine o tome da budu
 * svježa: dohvaća se s poslužitelja najviše 1× dnevno. Ako nema mreže — koristi se
 * zadnja spremljena verzija, a na instalaciji uvijek postoji ugrađeni skup pravila.
 */
class PravilaRepository(private val ctx: Context) {
    /**
     * Timeouts make a stalled connection fail, so background work does not hang.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        .build()
    private val settings = Settings(ctx)

    /** Vraća pravila za provjeru: najnoviji keš ako postoji, inače ugrađena. */
    fun ucitaj(): Pravila {
        val cached = File(ctx.filesDir, CACHED_RULES)
        return if (cached.exists()) {
            // A corrupt cache falls back to the bundled rules. The file stays, so every load
            // parses it again.
            try {
                Pravila.fromJson(cached.readText())
            } catch (e: Exception) {
                ucitajUgradjeno()
            }
        } else {
            ucitajUgradjeno()
        }
    }

    private fun ucitajUgradjeno(): Pravila =
        Pravila.fromJson(
            ctx.resources.openRawResource(R.raw.rules).bufferedReader().use { it.readText() }
        )

    /** Dohvati novija pravila ako je prošlo više od 24h. Vraća true ako su osvježena. */
    fun osvjeziAkoTreba(): Boolean {
        // The timestamp is set only after a successful save, so a failed fetch is retried on the
        // next call. If the clock moves back, the difference is negative and fetching waits.
        if (System.currentTimeMillis() - settings.zadnjeFetchPravila < FETCH_INTERVAL) return false
        return try {
            val req = Request.Builder().url(RULES_URL).build()
            val resp = client.newCall(req).execute()
            if (resp.isSuccessful) {
                val json = resp.body?.string() ?: return false
                // Parsing first means an invalid body never overwrites a working cache.
                Pravila.fromJson(json) // sprema se tek kad je JSON ispravan
                File(ctx.filesDir, CACHED_RULES).writeText(json)
                settings.zadnjeFetchPravila = System.currentTimeMillis()
                true
            } else { resp.close(); false }
        } catch (e: Exception) {
            false
        }
    }

    fun dohvatiKampanje(): List<Kampanja> {
        return try {
            val req = Request.Builder().url(CAMPAIGNS_URL).build()
            val resp = client.newCall(req).execute()
            // Any failure yields an empty list, which callers see as no campaigns.
            resp.use { if (resp.isSuccessful) resp.body?.string()?.let { Kampanja.parseList(it) } ?: emptyList() else emptyList() }
        } catch (e: Exception) {
            emptyList()
        }
    }

    companion object {
        const val RULES_URL = "https://vendor.example/provjeri/api/rules.php"
        const val CAMPAIGNS_URL = "https://vendor.example/provjeri/api/campaigns.php"
        private const val CACHED_RULES = "rules_cached.json"
        /**
         * 24 × 60 × 60 × 1000 = 86,400,000 ms.
         */
        private const val FETCH_INTERVAL = 24 * 60 * 60 * 1000L
    }
}
