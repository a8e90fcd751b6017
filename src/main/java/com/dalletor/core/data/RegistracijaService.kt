/*
 * Sends a registration with an email and two consent flags as a JSON POST and turns the result
 * into a Boolean. It returns true only when the server answers with a success status, and false on
 * an error status or any thrown exception.
 */
package com.dalletor.core.data

import java.util.concurrent.TimeUnit

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

object RegistracijaService {

    private const val URL = "https://app-server.example/provjeri/api/register.php"
    /**
     * One client is reused by every call, and its 10-second connect and read timeouts limit how
     * long a stalled server holds the calling thread.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        .build()

    fun registriraj(email: String, marketing: Boolean, privatnost: Boolean): Boolean {
        return try {
            val json = JSONObject().apply {
                put("email", email)
                put("marketing", marketing)
                put("privatnost", privatnost)
                put("verzija", "1.0")
            }.toString()

            val request = Request.Builder()
                .url(URL)
                .post(json.toRequestBody("application/json".toMediaType()))
                .build()

            // execute() is synchronous, so callers must stay off the main thread; use closes the
            // response after its status is read.
            val response = client.newCall(request).execute()
            response.use { it.isSuccessful }
        } catch (_: Exception) { false }
    }
}
