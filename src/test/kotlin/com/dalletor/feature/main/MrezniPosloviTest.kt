package com.dalletor.feature.main

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.dalletor.Domacin
import com.dalletor.Domacin.cekaj
import com.dalletor.Domacin.klikni
import com.dalletor.StubPravilo
import com.dalletor.core.data.LicenseManager
import com.dalletor.core.data.PravilaRepository
import java.io.File
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Poslovi koji idu na poslužitelj, ovdje na njegovu zamjenu iz stubs/. */
@RunWith(RobolectricTestRunner::class)
class MrezniPosloviTest {
    @get:Rule val compose = createEmptyComposeRule()
    @get:Rule val stub = StubPravilo()

    private fun posluzujPravila(json: String) = File(stub.podaci, "rules.json").writeText(json)
    /**
     * One phrase worth 60 points, so "kupon" alone reaches red (55 and up).
     */
    private fun pravila(verzija: Int) =
        """{"verzija": $verzija, "fraze": [{"uzorak": "kupon", "bodovi": 60, "objasnjenje": "Nagradni kupon."}]}"""

    private fun provjeri(tekst: String) {
        compose.onNodeWithText("Zalijepi ili upiši poruku").performTextInput(tekst)
        klikni(compose, "Provjeri")
    }

    @Test
    fun prijavaSRezultataStizeNaPosluziteljIPonavljaSeKadNemaMreze() {
        Domacin.doPocetnog(compose)
        provjeri(PRIMJERI[2].poruka)
        // With the stub stopped the report fails. The button becomes a retry, and tapping it again
        // resends.
        stub.posluzitelj.zaustavi()
        klikni(compose, "Prijavi potvrđenoj prijevari")
        cekaj(compose, "Nema interneta, pokušaj ponovo")
        stub.posluzitelj.pokreni()
        klikni(compose, "Nema interneta, pokušaj ponovo")
        cekaj(compose, "Hvala, prijava je poslana")
        // The failed attempt never reached the stub, so exactly one report is recorded. It carries
        // the score and the rules version in use.
        val prijava = JSONObject(stub.primljeno("prijave.jsonl").single())
        assertEquals(PRIMJERI[2].poruka, prijava.getString("tekst"))
        assertEquals(100, prijava.getInt("bodovi"))
        assertEquals(1, prijava.getInt("verzija"))
    }

    @Test
    fun startPreuzimaNovijaPravila() {
        posluzujPravila(pravila(5))
        Domacin.doPocetnog(compose)
        compose.onNodeWithContentDescription("Postavke").performClick()
        // Rules are fetched at start, and settings shows the new version.
        cekaj(compose, "Verzija pravila: 5")
    }

    @Test
    fun osvjeziUzimaIspravnaPravilaNajviseJednomDnevno() {
        // The request line as the stub logs it.
        val dohvat = "GET vendor.example/provjeri/api/rules.php"
        posluzujPravila("{neispravno")
        Domacin.doPocetnog(compose)
        // Waits for the startup fetch. Malformed JSON leaves version 1 in place.
        compose.waitUntil(10_000) { dohvat in stub.primljeno("zahtjevi.log") }
        compose.onNodeWithContentDescription("Postavke").performClick()
        compose.onNodeWithText("Verzija pravila: 1").assertExists()
        posluzujPravila(pravila(5))
        // A manual refresh fetches even though a fetch ran today.
        klikni(compose, "Osvježi")
        cekaj(compose, "Verzija pravila: 5")
        posluzujPravila(pravila(6))
        assertFalse(PravilaRepository(Domacin.ctx).osvjeziAkoTreba())
        // The refresh on the line above returned false without a request: start plus Osvježi make
        // exactly 2 fetches.
        assertEquals(2, stub.primljeno("zahtjevi.log").count { it == dohvat })
        compose.onNodeWithContentDescription("Natrag").performClick()
        provjeri("Imam kupon za tebe")
        // The engine uses the downloaded rules.
        compose.onNodeWithText("OVO JE PRIJEVARA").assertExists()
    }

    @Test
    fun neispravnaPravilaNeZamjenjujuSpremljena() {
        val repo = PravilaRepository(Domacin.ctx)
        posluzujPravila(pravila(5))
        assertTrue(repo.osvjeziAkoTreba())
        // Cleared so the next refresh isn't skipped by the last-fetch time.
        Domacin.postavke.zadnjeFetchPravila = 0
        // A phrase without points or explanation makes the whole set invalid. Version 5 stays.
        posluzujPravila("""{"verzija": 7, "fraze": [{"uzorak": "x"}]}""")
        assertFalse(repo.osvjeziAkoTreba())
        assertEquals(5, repo.ucitaj().verzija)
    }

    @Test
    fun aktivacijaKljucemPokazujeOdbijanjeIPrazanSeNeSalje() {
        Domacin.postavke.onboardingDone = true
        Domacin.pokreni()
        // Disabled while the key is empty, so an empty key is never sent.
        compose.onNodeWithText("Aktiviraj licencu").assertIsNotEnabled()
        compose.onNodeWithText("Ključ licence").performTextInput("abcd 1234")
        klikni(compose, "Aktiviraj licencu")
        // The key is uppercased and stripped of spaces before sending, and the rejection shows
        // that form.
        cekaj(compose, "Ključ ABCD1234 nije pronađen.")
        assertFalse(LicenseManager.isLicensed(Domacin.postavke))
        // A rejected key still leaves the running trial usable.
        compose.onNodeWithText("Nastavi probu").assertExists()
    }

    @Test
    fun provjeraPriNastavkuGasiLicencuKojuPosluziteljOdbija() {
        // Expired trial plus an activated key: the check at start clears activation when the stub
        // rejects the key.
        Domacin.postavke.apply {
            onboardingDone = true
            trialStartedAt = System.currentTimeMillis() / 1000 - 30 * 86400L
            licenseKey = "ABCD1234"
            licenseActivated = true
        }
        Domacin.pokreni()
        cekaj(compose, "Probno razdoblje je isteklo", substring = true)
        assertFalse(Domacin.postavke.licenseActivated)
    }
}
