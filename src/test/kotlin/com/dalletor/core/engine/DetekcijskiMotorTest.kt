package com.dalletor.core.engine

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class DetekcijskiMotorTest {
    private fun ocijeni(tekst: String, pravila: Pravila) = DetekcijskiMotor.ocijeni(tekst, pravila)

    @Test
    fun dopustenaDomenaIPoddomenaProlazeAOponasanjeInstitucijeJeOdmahCrveno() {
        val p = Pravila(dopusteneDomene = listOf("posta.hr"), institucije = listOf("posta"),
            fraze = listOf(Fraza("dostav", 20, "Spominje se dostava.")))
        assertEquals(0, ocijeni("Pošiljka: https://posta.hr/prati", p).bodovi)
        // A subdomain of an allowed domain also scores 0.
        assertEquals(0, ocijeni("Pošiljka: https://www.posiljka.posta.hr/prati", p).bodovi)
        val lazna = ocijeni("Dostava: https://posta-hr.info/dostava", p)
        // A link that names an institution but isn't an allowed domain goes straight to 100. Its
        // explanation replaces the phrase one.
        assertEquals(100, lazna.bodovi)
        assertEquals(listOf("Poveznica vodi na posta-hr.info, a to nije službena adresa."), lazna.objasnjenja)
    }

    @Test
    fun skracivacINeobicanNastavakDodajuBodove() {
        val p = Pravila(skracivaci = listOf("bit.ly"), sumnjiviTld = listOf(".top"))
        assertEquals(40, ocijeni("Pogledaj https://bit.ly/abc", p).bodovi)
        assertEquals(35, ocijeni("Pogledaj https://nagrada.top/x", p).bodovi)
        val oba = ocijeni("https://bit.ly/abc i https://nagrada.top/x", p)
        // 40 + 35 = 75, with one explanation per link.
        assertEquals(75, oba.bodovi)
        assertEquals(2, oba.objasnjenja.size)
    }

    @Test
    fun obiteljSePrepoznajeTekNaMinPogodaka() {
        val o = Obitelj("dostava", "lažne dostave", listOf("paket", "carin", "URL"), 2, "Ne plaćaj carinu preko poveznice.")
        val p = Pravila(obitelji = listOf(o), fraze = listOf(Fraza("paket", 10, "Spominje se paket.")))
        val jedan = ocijeni("Vaš paket stiže sutra.", p)
        assertNull(jedan.obitelj)
        assertEquals(10, jedan.bodovi)
        // Here "URL" counts as a hit when the text has a link. Paket plus link makes 2 hits, which
        // reaches the minimum.
        val dva = ocijeni("Vaš paket čeka: https://primjer.com/platiti", p)
        assertEquals(100, dva.bodovi)
        assertEquals("lažne dostave", dva.obitelj)
        // A recognised family scores 100. Its advice follows the phrase explanations.
        assertEquals(listOf("Spominje se paket.", "Ne plaćaj carinu preko poveznice."), dva.objasnjenja)
    }

    @Test
    fun neispravanUzorakSePreskacePraznoJeNulaAZbrojStajeNa99() {
        val p = Pravila(
            fraze = listOf(Fraza("([", 50, "pokvareno"), Fraza("hitno", 60, "Žurba."), Fraza("uplat", 60, "Uplata.")),
            obitelji = listOf(Obitelj("x", "x", listOf("([", "hitno"), 2, "x")),
        )
        // The invalid "([" is skipped in phrases and in families, so only "hitno" counts. Matching
        // ignores case.
        assertEquals(60, ocijeni("HITNO se javi", p).bodovi)
        // 60 + 60 = 120, but phrases alone stop at 99.
        assertEquals(99, ocijeni("Hitno uplati", p).bodovi)
        // Blank text gives zero points, no explanations and no family.
        assertEquals(Nalaz(0, emptyList(), null), ocijeni("   ", p))
    }

    @Test
    fun razinaNalazaNaGranicama() {
        // Below 25 is green, 25–54 yellow, 55 and up red.
        assertEquals(Razina.ZELENO, Nalaz(24, emptyList(), null).razina)
        assertEquals(Razina.ZUTO, Nalaz(25, emptyList(), null).razina)
        assertEquals(Razina.ZUTO, Nalaz(54, emptyList(), null).razina)
        assertEquals(Razina.CRVENO, Nalaz(55, emptyList(), null).razina)
    }

    @Test
    fun pravilaIzJsonaBezNeobaveznihPopisa() {
        assertEquals(Pravila(verzija = 3), Pravila.fromJson("""{"verzija": 3}"""))
        // Missing lists are empty. A missing "verzija" is 1.
        assertEquals(1, Pravila.fromJson("{}").verzija)
    }
}
