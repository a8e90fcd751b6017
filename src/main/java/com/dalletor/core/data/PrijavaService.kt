package com.dalletor.core.data

import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Prijava sumnjive poruke na pregled: šalje se tekst poruke (do 1000 znakova),
 * broj bodova i verzija kao JSON.
 */
object PrijavaService {
    private val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        .build()

    private const val URL = "https://vendor.example/provjeri/api/report.php"

    /** Šalje tekst poruke na pregled. true = poslužitelj je primio prijavu. */
    fun prijavi(tekst: String, bodovi: Int, verzija: Int): Boolean {
        return try {
            val json = JSONObject().apply {
                // take counts UTF-16 units, so at most 1000 units are sent.
                put("tekst", tekst.take(1000))
                put("bodovi", bodovi)
                put("verzija", verzija)
            }.toString()
            val body = json.toRequestBody("application/json".toMediaType())
            val resp = client.newCall(Request.Builder().url(URL).post(body).build()).execute()
            // use closes the response. Only a 2xx status counts as received.
            resp.use { it.isSuccessful }
        } catch (e: Exception) {
            false
        }
    }
}
