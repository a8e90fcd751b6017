/*
 * Holds a record with an id, a name, a string list, an integer threshold and a text, all parsed
 * from one JSON object.
 */
package com.dalletor.core.engine

import org.json.JSONObject

data class Obitelj(
    val id: String,
    val naziv: String,
    val uvjeti: List<String>,
    val minPogodaka: Int,
    val savjet: String,
) {
    companion object {
        fun fromJson(o: JSONObject) = Obitelj(
            id = o.getString("id"),
            naziv = o.getString("naziv"),
            uvjeti = o.getJSONArray("uvjeti").let { arr -> (0 until arr.length()).map { arr.getString(it) } },
            minPogodaka = o.getInt("min_pogodaka"),
            savjet = o.getString("savjet"),
        )
    }
}
