package com.dalletor.feature.main

import android.content.Intent
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.dalletor.Domacin
import com.dalletor.Domacin.klikni
import com.dalletor.StubPravilo
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule val compose = createEmptyComposeRule()
    @get:Rule val stub = StubPravilo()

    @Test
    fun prviStartVodiKrozUvodDoPocetnogIRegistriraKorisnika() {
        // With no stored onboarding, the first start shows the intro.
        val aktivnost = Domacin.pokreni().get()
        compose.onNodeWithText("Zalijepi ili podijeli").assertExists()
        klikni(compose, "Dalje")
        klikni(compose, "Odaberi kontakt")
        Domacin.odaberiKontakt(aktivnost, "Ana")
        compose.onNodeWithText("E-mail adresa").performTextInput("ana@")
        klikni(compose, "Pristajem na primanje", substring = true)
        klikni(compose, "Pročitao/la sam", substring = true)
        // Both consents are ticked, but an incomplete address keeps Dalje disabled.
        compose.onNodeWithText("Dalje").assertIsNotEnabled()
        compose.onNodeWithText("ana@").performTextReplacement("ana@primjer.hr")
        compose.onNodeWithText("Dalje").assertIsEnabled()
        klikni(compose, "Dalje")
        klikni(compose, "Nastavi bez obavijesti")
        klikni(compose, "Nastavi probu")
        compose.onNodeWithText("Je li ovo prijevara?").assertExists()

        val s = Domacin.postavke
        // The stored number is the one the contact picker returned, not typed text.
        assertEquals("Ana" to "+385 91 111 2222", s.dohvatiOsobu())
        assertEquals("ana@primjer.hr", s.email)
        assertTrue(s.onboardingDone && s.marketingConsent)
        // Registration is sent in the background. This waits up to 10 s for the stub to record it.
        compose.waitUntil(10_000) { stub.primljeno("registracije.jsonl").isNotEmpty() }
        val r = JSONObject(stub.primljeno("registracije.jsonl").single())
        assertEquals("ana@primjer.hr", r.getString("email"))
        assertTrue(r.getBoolean("marketing") && r.getBoolean("privatnost"))
    }

    @Test
    fun licencaNaStartuPustaDokProbaTraje() {
        // The intro is skipped, so start shows the licence screen with a fresh trial.
        Domacin.postavke.onboardingDone = true
        Domacin.pokreni()
        compose.onNodeWithText("Probno razdoblje: još 14 dana besplatno.").assertExists()
        klikni(compose, "Nastavi probu")
        compose.onNodeWithText("Je li ovo prijevara?").assertExists()
    }

    @Test
    fun istekomProbeBezLicenceNemaProlaza() {
        Domacin.postavke.onboardingDone = true
        // Seconds: 30 × 86400 = 2 592 000, i.e. 30 days ago, past the 14-day trial.
        Domacin.postavke.trialStartedAt = System.currentTimeMillis() / 1000 - 30 * 86400L
        Domacin.pokreni()
        compose.onNodeWithText("Probno razdoblje je isteklo", substring = true).assertExists()
        // With the trial over and no licence, there is no way on to the main screen.
        compose.onNodeWithText("Nastavi probu").assertDoesNotExist()
        compose.onNodeWithText("Je li ovo prijevara?").assertDoesNotExist()
    }

    @Test
    fun provjeraPorukePokazujePrijevaruZoveOsobuIBrojiPovijest() {
        Domacin.postavke.postaviOsobu("Ana", "0911112222")
        val aktivnost = Domacin.doPocetnog(compose).get()
        compose.onNodeWithText("Provjera u zadnjih 7 dana: 0").assertExists()
        // Provjeri stays disabled while the input is empty.
        compose.onNodeWithText("Provjeri").assertIsNotEnabled()
        compose.onNodeWithText("Zalijepi ili upiši poruku").performTextInput(PRIMJERI[0].poruka)
        klikni(compose, "Provjeri")
        compose.onNodeWithText("OVO JE PRIJEVARA").assertExists()
        compose.onNodeWithText("lažne dostavne službe").assertExists()
        compose.onNodeWithText("• Adresa u poruci ima nastavak koji domaće institucije ne koriste.").assertExists()
        klikni(compose, "Zovi Ana na 0911112222")
        assertEquals("tel:0911112222", shadowOf(aktivnost).nextStartedActivity.dataString)
        compose.onNodeWithContentDescription("Natrag").performClick()
        // The counter covers checks from the last 7 days and rises after this one.
        compose.onNodeWithText("Provjera u zadnjih 7 dana: 1").assertExists()
    }

    @Test
    fun podijeljeniIOznaceniTekstSeOdmahProvjeravaju() {
        val slanje = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, PRIMJERI[1].poruka)
        val oznaceno = Intent(Intent.ACTION_PROCESS_TEXT).setType("text/plain")
            .putExtra(Intent.EXTRA_PROCESS_TEXT, "Bok, stižem za pet minuta.")
        for (i in listOf(slanje, oznaceno)) {
            // The manifest must route both text/plain actions to MainActivity alone.
            val nađene = Domacin.ctx.packageManager.queryIntentActivities(Intent(i.action).setType("text/plain"), 0)
            assertEquals(MainActivity::class.java.name, nađene.single().activityInfo.name)
        }
        val kontroler = Domacin.doPocetnog(compose, slanje)
        compose.onNodeWithText("OVO JE PRIJEVARA").assertExists()
        // A new intent to the running activity checks the new text and replaces the previous
        // result.
        kontroler.newIntent(oznaceno)
        compose.waitForIdle()
        compose.onNodeWithText("NE VIDIM ZNAKOVE PRIJEVARE").assertExists()
    }

    @Test
    fun nauciOtvaraPrimjerNaDodir() {
        Domacin.doPocetnog(compose)
        klikni(compose, "Nauči prepoznati prijevaru")
        // The explanation of an example appears only after it is tapped.
        compose.onNodeWithText("Po čemu se prepoznaje:").assertDoesNotExist()
        klikni(compose, PRIMJERI[0].naslov)
        compose.onNodeWithText("Po čemu se prepoznaje:").assertExists()
        compose.onNodeWithText(PRIMJERI[0].savjet).assertExists()
        compose.onNodeWithContentDescription("Natrag").performClick()
        compose.onNodeWithText("Je li ovo prijevara?").assertExists()
    }

    @Test
    fun postavkePokazujuMijenjajuIBrisuOsobuOdPovjerenja() {
        Domacin.postavke.postaviOsobu("Ana", "0911112222")
        val aktivnost = Domacin.doPocetnog(compose).get()
        compose.onNodeWithContentDescription("Postavke").performClick()
        compose.onNodeWithText("0911112222").assertExists()
        klikni(compose, "Nazovi Ana")
        assertEquals(Intent.ACTION_DIAL, shadowOf(aktivnost).nextStartedActivity.action)
        klikni(compose, "Promijeni")
        Domacin.odaberiKontakt(aktivnost, "Marko")
        compose.onNodeWithText("Marko").assertExists()
        klikni(compose, "Obriši")
        compose.onNodeWithText("Nije postavljena").assertExists()
        assertNull(Domacin.postavke.dohvatiOsobu())
    }

    @Test
    fun postavkePokazujuStanjeLicenceIOtvarajuEkranLicence() {
        val aktivnost = Domacin.doPocetnog(compose).get()
        compose.onNodeWithContentDescription("Postavke").performClick()
        compose.onNodeWithText("Probno razdoblje: još 14 dana.").assertExists()
        klikni(compose, "Upravljaj licencom")
        compose.onNodeWithText("Provjeri — licenca").assertExists()
        // System back on the licence screen returns to settings.
        compose.runOnUiThread { aktivnost.onBackPressedDispatcher.onBackPressed() }
        compose.onNodeWithText("Osoba od povjerenja").assertExists()
    }
}
