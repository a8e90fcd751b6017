package com.dalletor.core.data

import org.json.JSONArray

/** Kampanja prijevara u Hrvatskoj, kako je šalje campaigns.php; samo se aktivne javljaju obaviješću. */
data class Kampanja(val id: String, val naslov: String, val opis: String, val aktivna: Boolean) {
    companion object {
        /** JSON niz kampanja; neispravan JSON baca iznimku. */
        fun parseList(json: String): List<Kampanja> {
            val arr = JSONArray(json)
            return (0 until arr.length()).map {
                val o = arr.getJSONObject(it)
                Kampanja(
                    id = o.getString("id"),
                    naslov = o.getString("naslov"),
                    opis = o.getString("opis"),
                    aktivna = o.optBoolean("aktivna", false),
                )
            }
        }
    }
}
