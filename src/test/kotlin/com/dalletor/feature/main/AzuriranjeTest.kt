package com.dalletor.feature.main

import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import com.dalletor.Domacin
import com.dalletor.Domacin.cekaj
import com.dalletor.Domacin.klikni
import com.dalletor.StubPravilo
import com.dalletor.core.data.UpdateChecker
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AzuriranjeTest {
    @get:Rule val compose = createEmptyComposeRule()
    @get:Rule val stub = StubPravilo()
    /**
     * The served file is compared byte for byte with the download.
     */
    private val apk = "PK-provjeri-1.1".toByteArray()

    /**
     * The file is always written under the same name. Another apkIme changes only the URL, which
     * then points at nothing.
     */
    private fun posluzujVerziju(kod: Int, apkIme: String = "provjeri-1.1.apk") {
        File(stub.podaci, "version.json").writeText(
            """{"versionCode": $kod, "versionName": "1.1", "apkUrl": "https://app-server.example/provjeri/$apkIme", "changelog": "Nova pravila."}"""
        )
        File(stub.podaci, "provjeri-1.1.apk").writeBytes(apk)
    }

    /**
     * Opening settings runs the update check. This waits until the offer is shown.
     */
    private fun doPostavki() = Domacin.doPocetnog(compose).get().also {
        compose.onNodeWithContentDescription("Postavke").performClick()
        cekaj(compose, "Dostupna je nova verzija 1.1")
    }

    @Test
    fun novaVerzijaSePreuzimaIOtvaraInstalacijskiProgram() {
        posluzujVerziju(2)
        val aktivnost = doPostavki()
        klikni(compose, "Ažuriraj")
        cekaj(compose, "Preuzeta je verzija 1.1. Potvrdi instalaciju.")
        val i = shadowOf(aktivnost).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, i.action)
        assertEquals("application/vnd.android.package-archive", i.type)
        // Saved as cache/azuriranja/provjeri.apk whatever the served name, and handed out through
        // the file provider.
        assertEquals("content://com.dalletor.fileprovider/azuriranja/provjeri.apk", i.dataString)
        // Without the read grant the installer could not open the content URI.
        assertTrue(i.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        assertArrayEquals(apk, File(Domacin.ctx.cacheDir, "azuriranja/provjeri.apk").readBytes())
    }

    @Test
    fun neuspjeloPreuzimanjeJavljaPorukuBezInstalacije() {
        posluzujVerziju(2, apkIme = "nema.apk")
        val aktivnost = doPostavki()
        klikni(compose, "Ažuriraj")
        cekaj(compose, "Preuzimanje nije uspjelo", substring = true)
        assertNull(shadowOf(aktivnost).nextStartedActivity)
    }

    @Test
    fun istaVerzijaSeNeNudi() {
        // versionCode 1 is not offered, 2 is. An offer needs a code above the installed one.
        posluzujVerziju(1)
        assertNull(UpdateChecker(Domacin.ctx).provjeri())
        posluzujVerziju(2)
        assertEquals(2, UpdateChecker(Domacin.ctx).provjeri()?.versionCode)
        // Instalirana je već verzija 2: ista se ne nudi.
        shadowOf(Domacin.ctx.packageManager).getInternalMutablePackageInfo(Domacin.ctx.packageName).longVersionCode = 2
        assertNull(UpdateChecker(Domacin.ctx).provjeri())
    }
}
