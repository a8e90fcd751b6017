/*
 * ZAMJENA, NE PRAVI POSLUŽITELJ: mali HTTPS poslužitelj (JDK-ov HttpsServer na 127.0.0.1:443) koji
 * glumi proizvođačeve poslužitelje vendor.example i app-server.example, da bi aplikacija ovdje radila.
 * Aplikacija ga nalazi preko postavki JVM-a (-Djdk.net.hosts.file=stubs/hosts i trust store
 * stubs/truststore.p12 sa samopotpisanim certifikatom iz stubs/posluzitelj.p12); njezini URL-ovi ostaju isti.
 *
 *  vendor.example      POST /api/license/verify          uvijek odbija (ok: false, reason, message)
 *                      GET  /provjeri/api/rules.php      podaci/rules.json
 *                      GET  /provjeri/api/campaigns.php  podaci/campaigns.json
 *                      POST /provjeri/api/report.php     sprema prijavu u primljeno/prijave.jsonl (400 ako nije prijava)
 *  app-server.example  POST /provjeri/api/register.php   sprema registraciju u primljeno/registracije.jsonl (400 bez emaila)
 *                      GET  /provjeri/<datoteka>         datoteka iz podaci/ (version.json i APK koji on imenuje)
 * Svaki zahtjev bilježi se u primljeno/zahtjevi.log.
 */
package com.dalletor.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import org.json.JSONObject

class Posluzitelj(
    val podaci: File = File("stubs/podaci"),
    val primljeno: File = File("stubs/primljeno"),
) {
    private var server: HttpsServer? = null

    fun pokreni(): Posluzitelj {
        val lozinka = "provjeri".toCharArray()
        val kljucevi = KeyStore.getInstance("PKCS12")
        File("stubs/posluzitelj.p12").inputStream().use { kljucevi.load(it, lozinka) }
        val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
        kmf.init(kljucevi, lozinka)
        val ssl = SSLContext.getInstance("TLS")
        ssl.init(kmf.keyManagers, null, null)
        primljeno.mkdirs()
        server = HttpsServer.create(InetSocketAddress("127.0.0.1", 443), 0).apply {
            httpsConfigurator = HttpsConfigurator(ssl)
            createContext("/") { ex -> ex.use { obradi(it) } }
            start()
        }
        return this
    }

    fun zaustavi() {
        server?.stop(0)
        server = null
    }

    private fun obradi(ex: HttpExchange) {
        val host = ex.requestHeaders.getFirst("Host").orEmpty().substringBefore(':')
        val put = ex.requestURI.path
        val tijelo = ex.requestBody.readBytes().toString(Charsets.UTF_8)
        File(primljeno, "zahtjevi.log").appendText("${ex.requestMethod} $host$put\n")
        when ("${ex.requestMethod} $host$put") {
            "POST vendor.example/api/license/verify" -> {
                val key = tijelo.split('&').map { it.split('=', limit = 2) }
                    .firstOrNull { it[0] == "key" }?.getOrNull(1)?.let { URLDecoder.decode(it, "UTF-8") }.orEmpty()
                val odgovor = JSONObject().put("ok", false)
                if (key.isBlank()) odgovor.put("reason", "invalid").put("message", "Ključ nije poslan.")
                else odgovor.put("reason", "not_found").put("message", "Ključ $key nije pronađen.")
                posalji(ex, 200, odgovor.toString())
            }
            "GET vendor.example/provjeri/api/rules.php" -> datoteka(ex, "rules.json")
            "GET vendor.example/provjeri/api/campaigns.php" -> datoteka(ex, "campaigns.json")
            "POST vendor.example/provjeri/api/report.php" -> spremi(ex, tijelo, "prijave.jsonl") {
                it.get("tekst") is String && it.get("bodovi") is Int && it.get("verzija") is Int
            }
            "POST app-server.example/provjeri/api/register.php" -> spremi(ex, tijelo, "registracije.jsonl") {
                it.optString("email").isNotBlank()
            }
            else ->
                if (ex.requestMethod == "GET" && host == "app-server.example" && put.startsWith("/provjeri/")) {
                    datoteka(ex, put.substringAfterLast('/'))
                } else posalji(ex, 404, "{}")
        }
    }

    // Sprema ispravno JSON tijelo kao jedan redak; inače 400.
    private fun spremi(ex: HttpExchange, tijelo: String, u: String, ispravno: (JSONObject) -> Boolean) {
        val json = try { JSONObject(tijelo).takeIf(ispravno) } catch (e: Exception) { null }
        if (json == null) return posalji(ex, 400, """{"ok":false}""")
        File(primljeno, u).appendText(json.toString() + "\n")
        posalji(ex, 200, """{"ok":true}""")
    }

    private fun datoteka(ex: HttpExchange, ime: String) {
        val f = File(podaci, ime)
        if (!f.isFile) return posalji(ex, 404, "{}")
        ex.sendResponseHeaders(200, f.length())
        ex.responseBody.use { out -> f.inputStream().use { it.copyTo(out) } }
    }

    private fun posalji(ex: HttpExchange, kod: Int, tijelo: String) {
        val b = tijelo.toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(kod, b.size.toLong())
        ex.responseBody.use { it.write(b) }
    }
}
