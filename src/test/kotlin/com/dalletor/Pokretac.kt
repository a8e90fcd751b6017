package com.dalletor

import android.app.Application
import android.app.NotificationManager
import android.content.ContentProvider
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import com.dalletor.core.data.OsvjeziWorker
import com.dalletor.feature.main.MainActivity
import com.dalletor.stubs.Posluzitelj
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * Pokretač aplikacije iz README-a, ne test: MainActivity pod Robolectricom, uz zamjenu poslužitelja iz stubs/.
 * Domaćin čini ono što Android čini za aplikaciju (pokreće providere iz manifesta, pamti podatke uređaja
 * u target/uredjaj između pokretanja, korisnik odobrava zatražena dopuštenja) i ništa više.
 *   -Dtekst="…"                 tekst koji se dijeli aplikaciji (Podijeli → Provjeri)
 *   -Dkoraci="Dalje;Oznaka=upis" dodiri po tekstu ili opisu elementa, odnosno upis u polje s tom oznakom;
 *                               do elementa kojeg nema na zaslonu popis se pomiče, a onemogućeni element se preskače
 *   -Dkontakt="Ime=broj"        kontakt koji korisnik odabire kad aplikacija otvori birač kontakata
 *   -DdnevnaProvjera            na kraju jedan krug dnevne provjere (OsvjeziWorker), kao kad sustav dođe do nje
 * Zaslon se sprema u target/zaslon.png, a ispisuju se tekstovi na njemu, obavijesti i otvorene aktivnosti (birač, instalacija).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Pokretac {
    /**
     * The activity is built by Robolectric rather than by this rule. The rule only finds the
     * composition it shows and waits on it.
     */
    @get:Rule val compose = createEmptyComposeRule()
    private val ctx: Application get() = ApplicationProvider.getApplicationContext()
    /**
     * Device data kept between runs: it is copied into the app's data dir before start and copied
     * back in finally.
     */
    private val uredjaj = File("target/uredjaj")

    @Test
    fun pokreni() {
        // Restore preferences and files before any provider or activity starts, so the app sees
        // the state the last run left. Existing files are overwritten.
        for (mapa in listOf("shared_prefs", "files")) File(uredjaj, mapa).takeIf { it.exists() }?.copyRecursively(File(ctx.dataDir, mapa), true)
        // Created empty on the first run so readLines returns an empty list instead of throwing.
        val dozvole = File(uredjaj, "dozvole").apply { parentFile.mkdirs(); createNewFile() }
        dozvole.readLines().forEach { shadowOf(ctx).grantPermissions(it) }
        val stub = Posluzitelj().pokreni()
        try {
            val paket = ctx.packageManager.getPackageInfo(ctx.packageName, PackageManager.GET_PROVIDERS or PackageManager.GET_META_DATA)
            // Manifest providers are created before the activity, as Android does at process
            // start. providers is null when there are none, hence orEmpty.
            @Suppress("UNCHECKED_CAST")
            paket.providers.orEmpty().forEach { Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it) }
            val tekst = System.getProperty("tekst").orEmpty()
            // A missing or blank -Dtekst opens the app as the launcher would. Otherwise the text
            // arrives as a share.
            val intent = if (tekst.isBlank()) Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            else Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, tekst)
            // Imenik odgovara biraču kontakata kao aplikacija kontakata: kontakt iz -Dkontakt="Ime=broj".
            val kontakt = System.getProperty("kontakt")?.split('=', limit = 2)?.takeIf { it.size == 2 }
            // Registered before the activity starts, so contact queries it makes resolve to
            // Imenik.
            Robolectric.setupContentProvider(Imenik::class.java, "com.android.contacts")
            val aktivnost = Robolectric.buildActivity(MainActivity::class.java, intent.setClass(ctx, MainActivity::class.java)).setup().get()
            pricekaj()
            for (korak in System.getProperty("koraci").orEmpty().split(';').filter { it.isNotBlank() }) {
                println("> $korak")
                // Only the first '=' splits, so typed text may contain '='. Without '=' the step
                // is a tap.
                val (oznaka, upis) = korak.split('=', limit = 2).let { it[0] to it.getOrNull(1) }
                // Tried in this order: exact text, content description, then substring. The first
                // matcher with any node wins, and its first node is used.
                val trazeno = listOf(hasText(oznaka), hasContentDescription(oznaka), hasText(oznaka, substring = true))
                fun nadji() = trazeno.map { compose.onAllNodes(it) }.firstOrNull { it.fetchSemanticsNodes().isNotEmpty() }?.onFirst()
                val cvor = nadji() ?: run {
                    // Kao kad korisnik povlači popis: svaki popis na zaslonu pomiče se do traženog, ako ga ima.
                    val popisi = compose.onAllNodes(hasScrollToNodeAction())
                    // Each scrollable is tried in turn. runCatching skips the ones that don't hold
                    // the target, since scrolling to a missing node throws.
                    popisi.fetchSemanticsNodes().indices.forEach { runCatching { popisi[it].performScrollToNode(trazeno.reduce { a, b -> a or b }) } }
                    pricekaj()
                    nadji()
                } ?: error("Na zaslonu nema \"$oznaka\"")
                // A disabled element is reported and skipped rather than ending the run.
                if (SemanticsProperties.Disabled in cvor.fetchSemanticsNode().config) {
                    println("\"$oznaka\" nije omogućeno")
                    continue
                }
                if (upis == null) cvor.performSemanticsAction(SemanticsActions.OnClick) else cvor.performTextInput(upis)
                pricekaj()
                // Answered only when -Dkontakt is set and the step started ACTION_PICK. Peeking
                // leaves the intent queued, so it still appears under "Otvoreno".
                if (kontakt != null && shadowOf(aktivnost).peekNextStartedActivityForResult()?.intent?.action == Intent.ACTION_PICK) {
                    println("Birač kontakata: odabran ${kontakt[0]}, ${kontakt[1]}")
                    Domacin.odaberiKontakt(aktivnost, kontakt[0], kontakt[1])
                    pricekaj()
                }
                // Requested permissions are granted as if the user allowed them. Each is written
                // to dozvole once, so later runs start with it.
                shadowOf(aktivnost).lastRequestedPermission?.requestedPermissions?.forEach {
                    shadowOf(ctx).grantPermissions(it)
                    if (it !in dozvole.readLines()) dozvole.appendText("$it\n")
                }
            }

            // Printed with or without -DdnevnaProvjera. An empty list means the app enqueued no
            // unique work under this name.
            val posao = WorkManager.getInstance(ctx).getWorkInfosForUniqueWork("osvjezi_pravila").get()
            println("Dnevna provjera: ${posao.map { it.state }}")
            if (System.getProperty("dnevnaProvjera") != null) {
                // Robolectric ne pokreće zakazane poslove: domaćin pokreće jedan dnevni krug, kao sustav kad dođe vrijeme.
                println("Dnevna provjera: ${runBlocking { TestListenableWorkerBuilder<OsvjeziWorker>(ctx).build().doWork() }}")
            }
            println("Na zaslonu:")
            // The unmerged tree prints each child's text on its own line.
            ispisi(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode())
            // nextStartedActivity returns null once the queue is empty, which ends the sequence.
            generateSequence { shadowOf(aktivnost).nextStartedActivity }.forEach { println("Otvoreno: $it") }
            val nm = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            shadowOf(nm).allNotifications.forEach { println("Obavijest: ${shadowOf(it).contentTitle} — ${shadowOf(it).contentText}") }
            val v = aktivnost.window.decorView
            val slika = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
            v.draw(Canvas(slika))
            val png = File("target/zaslon.png")
            // PNG is lossless, so the quality argument has no effect.
            png.outputStream().use { slika.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Zaslon: ${png.absolutePath}")
        } finally {
            // In finally so the stub stops and device data is saved even when a step fails.
            stub.zaustavi()
            for (mapa in listOf("shared_prefs", "files")) File(ctx.dataDir, mapa).takeIf { it.exists() }?.copyRecursively(File(uredjaj, mapa), true)
        }
    }

    // Aplikacija radi i na drugim dretvama (mreža): daje joj se malo vremena.
    private fun pricekaj() = repeat(15) {
        // 15 rounds of idle plus 100 ms give background work at least 1.5 s.
        compose.waitForIdle()
        Thread.sleep(100)
    }

    private fun ispisi(n: SemanticsNode) {
        // Editable text is shown in [], plain text as is, and descriptions in (). Nodes are
        // visited depth-first.
        n.config.getOrNull(SemanticsProperties.EditableText)?.let { println("  [${it.text}]") }
        n.config.getOrNull(SemanticsProperties.Text)?.forEach { println("  ${it.text}") }
        n.config.getOrNull(SemanticsProperties.ContentDescription)?.forEach { println("  ($it)") }
        n.children.forEach { ispisi(it) }
    }
}
