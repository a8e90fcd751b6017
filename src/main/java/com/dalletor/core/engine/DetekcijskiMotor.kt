/*
 * Scores a message against a Pravila rule set and returns a Nalaz with points, explanations and an
 * optional family name. Links are checked first, then phrase patterns, then pattern families. Two
 * cases return 100 at once: a link to a non-allowed domain that contains an institution string, or
 * a family that reaches its hit threshold. Otherwise points add up and are capped at 99. Patterns
 * are compiled on every call.
 */
package com.dalletor.core.engine

import java.net.URI

/**
 * Deterministički detekcijski motor. Bez mreže, bez umjetne inteligencije:
 * isti ulaz uvijek daje isti ishod.
 */
object DetekcijskiMotor {

    private val URL_REGEX = Regex("""https?://[^\s<>"{}|\\^`\[\]]+""", RegexOption.IGNORE_CASE)

    fun ocijeni(tekst: String, pravila: Pravila): Nalaz {
        if (tekst.isBlank()) return Nalaz(0, emptyList(), null)

        val nalazi = mutableListOf<String>()
        var bodovi = 0
        val donji = tekst.lowercase()

        // 1) Provjera poveznica
        for (m in URL_REGEX.findAll(tekst)) {
            val domena = hostOd(m.value) ?: continue
            // A dot is required before a suffix match: with "gov.hr" allowed, "mup.gov.hr" passes
            // but "lazgov.hr" does not.
            val dopusteni = pravila.dopusteneDomene.any { domena == it || domena.endsWith(".$it") }

            if (!dopusteni && pravila.institucije.any { domena.contains(it) }) {
                return Nalaz(100, listOf("Poveznica vodi na $domena, a to nije službena adresa."), null)
            }
            if (pravila.skracivaci.any { domena.endsWith(it) }) {
                bodovi += 40
                nalazi += "Poveznica je skrivena iza skraćivača ($domena)."
            }
            if (pravila.sumnjiviTld.any { domena.endsWith(it) }) {
                bodovi += 35
                nalazi += "Nastavak domene ($domena) nije uobičajen za domaće institucije."
            }
        }

        // 2) Fraze; neispravan uzorak se preskače
        for (f in pravila.fraze) {
            try {
                if (Regex(f.uzorak, RegexOption.IGNORE_CASE).containsMatchIn(donji)) {
                    bodovi += f.bodovi
                    nalazi += f.objasnjenje
                }
            } catch (e: Exception) {
            }
        }

        // 3) Obitelji lažnih obrazaca
        for (o in pravila.obitelji) {
            val pogodci = o.uvjeti.count { uvjet ->
                try {
                    // The literal condition "URL" counts as a hit when the original text contains
                    // any link.
                    if (uvjet == "URL") URL_REGEX.containsMatchIn(tekst)
                    else Regex(uvjet, RegexOption.IGNORE_CASE).containsMatchIn(donji)
                } catch (e: Exception) {
                    false
                }
            }
            if (pogodci >= o.minPogodaka) {
                // The first family to qualify wins, so the order of obitelji decides which name is
                // reported.
                return Nalaz(100, nalazi + o.savjet, o.naziv)
            }
        }

        // The cap keeps a score of 100 for the early returns alone. For example, three shortened
        // links give 120, which becomes 99.
        return Nalaz(bodovi.coerceAtMost(99), nalazi, null)
    }

    private fun hostOd(url: String): String? = try {
        val host = URI(url).host
        host?.lowercase()?.removePrefix("www.")
    } catch (e: Exception) {
        null
    }
}
