/*
 * Holds a pattern with its points and explanation, read from a JSON object.
 */
package com.dalletor.core.engine

import org.json.JSONObject

data class Fraza(val uzorak: String, val bodovi: Int, val objasnjenje: String) {
    companion object {
        /**
         * A missing or unconvertible key makes the org.json getter throw JSONException.
         */
        fun fromJson(o: JSONObject) = Fraza(
            uzorak = o.getString("uzorak"),
            bodovi = o.getInt("bodovi"),
            objasnjenje = o.getString("objasnjenje"),
        )
    }
}
