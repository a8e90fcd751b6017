package com.dalletor

import android.app.Activity
import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract.CommonDataKinds.Phone
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.work.testing.WorkManagerTestInitHelper
import com.dalletor.core.data.Settings
import com.dalletor.feature.main.MainActivity
import com.dalletor.stubs.Posluzitelj
import java.io.File
import org.junit.rules.ExternalResource
import org.junit.rules.TemporaryFolder
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Ono što Android radi za aplikaciju, a Robolectric ne (WorkManager, imenik), i zajednički koraci testova. */
object Domacin {
    val ctx: Application get() = ApplicationProvider.getApplicationContext()
    val postavke get() = Settings(ctx)

    fun pokreni(intent: Intent = Intent(ctx, MainActivity::class.java)): ActivityController<MainActivity> {
        WorkManagerTestInitHelper.initializeTestWorkManager(ctx)
        Robolectric.setupContentProvider(Imenik::class.java, "com.android.contacts")
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup()
    }

    /** Preskače uvod i prolazi ekran licence s "Nastavi probu" (proba traje). */
    fun doPocetnog(compose: ComposeTestRule, intent: Intent = Intent(ctx, MainActivity::class.java)): ActivityController<MainActivity> {
        postavke.onboardingDone = true
        return pokreni(intent).also { klikni(compose, "Nastavi probu") }
    }

    fun klikni(compose: ComposeTestRule, tekst: String, substring: Boolean = false) {
        compose.onNodeWithText(tekst, substring).performClick()
        compose.waitForIdle()
    }

    fun cekaj(compose: ComposeTestRule, tekst: String, substring: Boolean = false) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(tekst, substring).fetchSemanticsNodes().isNotEmpty() }

    /** Korisnik u imeniku odabire kontakt [ime] s brojem [broj]. */
    fun odaberiKontakt(activity: Activity, ime: String, broj: String = "+385 91 111 2222") {
        val zahtjev = shadowOf(activity).nextStartedActivityForResult
        Imenik.ime = ime
        Imenik.broj = broj
        shadowOf(activity).receiveResult(zahtjev.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://com.android.contacts/data/1")))
    }
}

/** Imenik s jednim kontaktom, kakav vraća birač kontakata. */
class Imenik : ContentProvider() {
    companion object { var ime = "Ana"; var broj = "+385 91 111 2222" }
    override fun onCreate() = true
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
        MatrixCursor(arrayOf(Phone.DISPLAY_NAME, Phone.NUMBER)).apply { addRow(arrayOf(ime, broj)) }
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
}

/** Zamjena poslužitelja iz stubs/ s vlastitom mapom podataka i primljenog za svaki test. */
class StubPravilo : ExternalResource() {
    private val mapa = TemporaryFolder()
    lateinit var posluzitelj: Posluzitelj
    val podaci get() = posluzitelj.podaci
    fun primljeno(ime: String) = File(posluzitelj.primljeno, ime).takeIf { it.exists() }?.readLines().orEmpty()

    override fun before() {
        mapa.create()
        posluzitelj = Posluzitelj(mapa.newFolder("podaci"), mapa.newFolder("primljeno")).pokreni()
    }

    override fun after() {
        posluzitelj.zaustavi()
        mapa.delete()
    }
}
