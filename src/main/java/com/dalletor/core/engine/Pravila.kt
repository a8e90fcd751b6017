/*
 * Holds the rule lists used for assessment and builds them from JSON text. fromJson parses one
 * top-level object and maps the "fraze" and "obitelji" arrays element by element through
 * Fraza.fromJson and Obitelj.fromJson. It reads the four string lists through a private extension,
 * and every absent field falls back to the constructor default.
 */
package com.dalletor.core.engine

import org.json.JSONObject

/** Pravila procjene; mogu se učitati iz JSON-a preko [fromJson]. */
data class Pravila(
    val verzija: Int = 1,
    val dopusteneDomene: List<String> = emptyList(),
    val institucije: List<String> = emptyList(),
    val sumnjiviTld: List<String> = emptyList(),
    val skracivaci: List<String> = emptyList(),
    val fraze: List<Fraza> = emptyList(),
    val obitelji: List<Obitelj> = emptyList(),
) {
    companion object {
        fun fromJson(json: String): Pravila {
            // Malformed JSON text makes this constructor throw JSONException, so nothing is
            // returned.
            val obj = JSONObject(json)
            // A missing or non-array field gives an empty list, but an element that is not an
            // object makes getJSONObject throw and aborts the whole parse.
            val fraze = obj.optJSONArray("fraze")?.let { arr ->
                (0 until arr.length()).map { Fraza.fromJson(arr.getJSONObject(it)) }
            } ?: emptyList()
            val obitelji = obj.optJSONArray("obitelji")?.let { arr ->
                (0 until arr.length()).map { Obitelj.fromJson(arr.getJSONObject(it)) }
            } ?: emptyList()
            return Pravila(
                verzija = obj.optInt("verzija", 1),
                dopusteneDomene = obj.jsonStringList("dopustene_domene"),
                institucije = obj.jsonStringList("institucije"),
                sumnjiviTld = obj.jsonStringList("sumnjivi_tld"),
                skracivaci = obj.jsonStringList("skracivaci"),
                fraze = fraze,
                obitelji = obitelji,
            )
        }

        // Polje s nizom stringova; ako ga nema, prazna lista.
        private fun JSONObject.jsonStringList(key: String): List<String> {
            val arr = optJSONArray(key) ?: return emptyList()
            return (0 until arr.length()).map { arr.getString(it) }
        }
    }
}
