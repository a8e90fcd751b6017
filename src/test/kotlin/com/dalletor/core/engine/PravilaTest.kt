package com.dalletor.core.engine

import androidx.test.core.app.ApplicationProvider
import com.dalletor.core.data.PravilaRepository
import com.dalletor.feature.main.PRIMJERI
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PravilaTest {
    @Test
    fun ugradjenaPravilaPrepoznajuPrimjereAPrijateljskuPorukuPustaju() {
        // Nothing is fetched here, so ucitaj returns the rules the app starts with. Every example
        // must be red and the friendly message green.
        val pravila = PravilaRepository(ApplicationProvider.getApplicationContext()).ucitaj()
        for (p in PRIMJERI) {
            assertEquals(p.naslov, Razina.CRVENO, DetekcijskiMotor.ocijeni(p.poruka, pravila).razina)
        }
        assertEquals(Razina.ZELENO, DetekcijskiMotor.ocijeni("Bok, vidimo se sutra u 18 sati na kavi. Javi ako kasniš!", pravila).razina)
    }
}
