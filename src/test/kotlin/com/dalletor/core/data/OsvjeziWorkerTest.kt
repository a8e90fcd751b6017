package com.dalletor.core.data

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import com.dalletor.Domacin
import com.dalletor.R
import com.dalletor.StubPravilo
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OsvjeziWorkerTest {
    @get:Rule val compose = createEmptyComposeRule()
    @get:Rule val stub = StubPravilo()

    private val nm get() = Domacin.ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    private val obavijesti get() = shadowOf(nm).allNotifications

    /**
     * Calls doWork directly. WorkManager's schedule is not involved.
     */
    private fun pokreniRadnika() = runBlocking { TestListenableWorkerBuilder<OsvjeziWorker>(Domacin.ctx).build().doWork() }

    private fun posluzujKampanje() = File(stub.podaci, "campaigns.json").writeText(
        """[{"id": "k1", "naslov": "Lažna pošta", "opis": "Stara kampanja.", "aktivna": false},
            {"id": "k2", "naslov": "Lažni HEP računi", "opis": "Ne plaćaj račun preko poveznice iz SMS-a.", "aktivna": true}]"""
    )

    @Test
    fun dnevnaProvjeraOsvjezavaPravilaIObavjestavaJednomONovojKampanji() {
        Domacin.pokreni()
        // Starting the app enqueues exactly one unique job under this name.
        val posao = WorkManager.getInstance(Domacin.ctx).getWorkInfosForUniqueWork("osvjezi_pravila").get().single()
        assertEquals(WorkInfo.State.ENQUEUED, posao.state)

        File(stub.podaci, "rules.json").writeText("""{"verzija": 4}""")
        // Cleared so the refresh isn't skipped because of the last-fetch time.
        Domacin.postavke.zadnjeFetchPravila = 0
        posluzujKampanje()
        // Without this permission nothing is posted. See
        // bezDozvoleZaObavijestiNistaSeNeObjavljuje.
        shadowOf(Domacin.ctx).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)

        assertEquals(ListenableWorker.Result.success(), pokreniRadnika())
        assertEquals(4, PravilaRepository(Domacin.ctx).ucitaj().verzija)
        val o = obavijesti.single()
        assertEquals("Lažni HEP računi", shadowOf(o).contentTitle)
        assertEquals("Ne plaćaj račun preko poveznice iz SMS-a.", shadowOf(o).contentText)
        assertEquals(R.drawable.ic_shield, o.smallIcon.resId)
        // Only the active campaign is notified. The inactive k1 is ignored.
        assertEquals("k2", Domacin.postavke.obavijesteneKampanje)

        pokreniRadnika()
        // Same campaigns on the next run: no second notification.
        assertEquals(1, obavijesti.size)

        // Dvije aktivne kampanje: svaka se javlja jednom, a ne naizmjence iz dana u dan.
        File(stub.podaci, "campaigns.json").writeText(
            """[{"id": "k2", "naslov": "Lažni HEP računi", "opis": "Ne plaćaj račun preko poveznice iz SMS-a.", "aktivna": true},
                {"id": "k3", "naslov": "Lažna carina", "opis": "Paket ne čeka na carini.", "aktivna": true}]"""
        )
        // Cleared so single() sees only what this run posts.
        nm.cancelAll()
        // k2 was already notified, so only k3 is posted. The following run finds nothing new.
        pokreniRadnika()
        assertEquals("Lažna carina", shadowOf(obavijesti.single()).contentTitle)
        nm.cancelAll()
        pokreniRadnika()
        assertTrue(obavijesti.isEmpty())
    }

    @Test
    fun bezDozvoleZaObavijestiNistaSeNeObjavljuje() {
        posluzujKampanje()
        // The worker still succeeds when it cannot post.
        assertEquals(ListenableWorker.Result.success(), pokreniRadnika())
        assertTrue(obavijesti.isEmpty())
    }

    @Test
    fun kampanjeIzJsona() {
        val k = Kampanja.parseList(
            """[{"id": "k1", "naslov": "Lažni HEP", "opis": "Računi za struju.", "aktivna": true},
               {"id": "k2", "naslov": "Stara", "opis": "Gotovo."}]"""
        )
        // A missing "aktivna" reads as false.
        assertEquals(listOf(Kampanja("k1", "Lažni HEP", "Računi za struju.", true), Kampanja("k2", "Stara", "Gotovo.", false)), k)
        // Malformed JSON throws rather than yielding an empty list.
        assertTrue(runCatching { Kampanja.parseList("{neispravno") }.isFailure)
    }
}
