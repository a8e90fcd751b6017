/*
 * Keeps a short history of analysed texts as a JSON array file in the app's private files
 * directory, newest first. dodaj reads the whole file through ucitaj, prepends one record and
 * writes the full list back through spremi, so each call rewrites the file.
 */
package com.dalletor.core.data

import android.content.Context
import com.dalletor.core.engine.Razina
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

/**
 * Privatna povijest SAMO na uređaju — spremaju se skraćeni isječak (do 200 znakova),
 * razina, bodovi i vrijeme. Čuva se najviše 50 zapisa.
 */
class Povijest(private val ctx: Context) {
    /**
     * Time is stored as formatted text, so records cannot be compared by time without parsing it
     * back.
     */
    private val fmt = SimpleDateFormat("dd.MM.yyyy. HH:mm", Locale("hr"))
    private val file: File
        get() = File(ctx.filesDir, "povijest.json")

    fun dodaj(tekst: String, razina: Razina, bodovi: Int) {
        val arr = ucitaj().toMutableList()
        val o = JSONObject().apply {
            put("tekst", tekst.take(200))
            put("razina", razina.name)
            put("bodovi", bodovi)
            put("vrijeme", fmt.format(Date()))
        }
        arr.add(0, o)
        // Only one record is added per call, so dropping the last one keeps the list at 50.
        if (arr.size > 50) arr.removeAt(arr.lastIndex)
        spremi(arr)
    }

    /**
     * Counts all stored records, capped at 99.
     */
    fun brojZadnjih7Dana(): Int = ucitaj().size.coerceAtMost(99)

    private fun ucitaj(): List<JSONObject> = try {
        if (file.exists()) {
            val a = JSONArray(file.readText())
            (0 until a.length()).map { a.getJSONObject(it) }
        } else emptyList()
    } catch (e: Exception) {
        // A missing or unreadable file yields an empty list, so the next dodaj starts over and
        // overwrites it.
        emptyList()
    }

    private fun spremi(list: List<JSONObject>) {
        val a = JSONArray()
        list.forEach { a.put(it) }
        file.writeText(a.toString())
    }
}
