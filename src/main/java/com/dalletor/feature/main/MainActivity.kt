/*
 * Hosts the whole app in one Compose tree: the activity turns SEND and PROCESS_TEXT intents into
 * pending text in a shared state holder, and AppRoot consumes that text by scoring it and opening
 * the result screen. Navigation is a plain enum held in remembered state. Everything sits behind
 * onboarding first and then, when the build flag requires it, a license gate. Settings, rules,
 * history and update state are created once per composition and passed to the screens as values
 * and callbacks, with background work moved to Dispatchers.IO.
 */
package com.dalletor.feature.main

import android.Manifest
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.dalletor.BuildConfig
import com.dalletor.core.data.LicenseManager
import com.dalletor.core.data.OsvjeziWorker
import com.dalletor.core.data.Povijest
import com.dalletor.core.data.PravilaRepository
import com.dalletor.core.data.Settings
import com.dalletor.core.data.UpdateInfo
import com.dalletor.core.engine.DetekcijskiMotor
import com.dalletor.core.engine.Nalaz
import com.dalletor.feature.onboarding.OnboardingEkran
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Jedina aktivnost: pokreće se iz launchera ili kad korisnik podijeli tekst (SEND)
 * odnosno označi tekst i odabere "Provjeri" (PROCESS_TEXT).
 */
class MainActivity : ComponentActivity() {
    // Podijeljeni tekst koji čeka provjeru.
    private val podijeljeno = mutableStateOf<String?>(null)

    /**
     * Trial start and worker scheduling run on every creation of the activity. The launching
     * intent's text is stored before setContent so that the first composition already sees it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LicenseManager.ensureTrialStarted(Settings(this))
        OsvjeziWorker.zakazi(this)
        podijeljeno.value = tekstIz(intent)
        setContent { MaterialTheme { AppRoot(podijeljeno) } }
    }

    /**
     * Only non-null text overwrites the pending value, so a launcher intent with no text leaves
     * pending text alone. Because podijeljeno is Compose state, this write restarts the keyed
     * effect in AppRoot.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        tekstIz(intent)?.let { podijeljeno.value = it }
    }

    /**
     * Returns null for any other action and for a null intent. PROCESS_TEXT delivers a
     * CharSequence, which is flattened with toString so both paths yield a String.
     */
    private fun tekstIz(i: Intent?): String? = when (i?.action) {
        Intent.ACTION_SEND -> i.getStringExtra(Intent.EXTRA_TEXT)
        Intent.ACTION_PROCESS_TEXT -> i.getCharSequenceExtra(Intent.EXTRA_PROCESS_TEXT)?.toString()
        else -> null
    }
}

/**
 * Back from LICENCA returns to POSTAVKE, and back from every other screen returns to POCETNI.
 */
private enum class Ekran { POCETNI, REZULTAT, NAUCI, POSTAVKE, LICENCA }

@Composable
private fun AppRoot(podijeljeno: MutableState<String?>) {
    val ctx = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val scope = rememberCoroutineScope()
    val settings = remember { Settings(ctx) }
    val repo = remember { PravilaRepository(ctx) }
    val povijest = remember { Povijest(ctx) }

    var ekran by remember { mutableStateOf(Ekran.POCETNI) }
    // Rules are loaded synchronously on first composition so checks work at once. The holder
    // itself, not its value, is handed to the refresh and report tasks below.
    val pravilaState = remember { mutableStateOf(repo.ucitaj()) }
    // Keeps the last checked text so the report action on the result screen can send it.
    val zadnjiTekstState = remember { mutableStateOf("") }
    var nalaz by remember { mutableStateOf<Nalaz?>(null) }
    val updateInfoState = remember { mutableStateOf<UpdateInfo?>(null) }
    var updateWorking by remember { mutableStateOf(false) }
    var updateMsg by remember { mutableStateOf<String?>(null) }
    // Computed once at first composition; afterwards only the resume effect and the gate's
    // onAktivirano write it.
    val licenseOkState = remember { mutableStateOf(LicenseManager.allowed(settings)) }
    // Session-only flag: after activating or pressing back on the gate, an unlicensed trial user
    // is let through until AppRoot leaves composition.
    var probaPrihvacena by remember { mutableStateOf(false) }
    var onboardingGotov by remember { mutableStateOf(settings.onboardingDone) }
    var osoba by remember { mutableStateOf(settings.dohvatiOsobu()) }
    // Cached seven-day count; provjeri refreshes it after each new history entry.
    var brojProvjera by remember { mutableIntStateOf(povijest.brojZadnjih7Dana()) }
    // The result is ignored, so the app continues whether the permission is granted or denied.
    val dozvolaObavijesti = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {}

    // Keyed on Unit, so the rules refresh starts once per entry into composition, runs on IO, and
    // is cancelled if AppRoot leaves composition.
    LaunchedEffect(Unit) {
        launch(Dispatchers.IO, block = OsvjeziPravila(repo, pravilaState))
    }
    // Keyed on the lifecycle owner; the effect receives the coroutine scope and the update and
    // license holders, so it can write them.
    DisposableEffect(
        lifecycleOwner,
        effect = ProvjeraPriNastavku(lifecycleOwner, settings, scope, ctx, updateInfoState, licenseOkState)
    )

    // Scores the text and writes history on the caller's thread. The text is stored first so a
    // later report uses it, and nalaz is set before switching to REZULTAT so that branch finds a
    // result.
    fun provjeri(tekst: String) {
        zadnjiTekstState.value = tekst
        val n = DetekcijskiMotor.ocijeni(tekst, pravilaState.value)
        povijest.dodaj(tekst, n.razina, n.bodovi)
        brojProvjera = povijest.brojZadnjih7Dana()
        nalaz = n
        ekran = Ekran.REZULTAT
    }
    // Re-reads the person from settings instead of using the arguments, so the UI shows what
    // settings stored.
    fun postaviOsobu(ime: String, broj: String) {
        settings.postaviOsobu(ime, broj)
        osoba = settings.dohvatiOsobu()
    }
    // Each new pending value restarts this effect, which checks the text and then clears it.
    // Clearing retriggers the effect once with null, which let skips, and lets the same text
    // shared twice in a row be checked again. The check runs even behind onboarding or the gate.
    LaunchedEffect(podijeljeno.value) {
        podijeljeno.value?.let { provjeri(it) }
        podijeljeno.value = null
    }

    when {
        // Branches are tried in order. With REQUIRE_LICENSE set, the gate shows when allowed() was
        // false, or when the user is unlicensed and has not dismissed it this session. For
        // example, a trial user sees it once, presses back and continues.
        !onboardingGotov -> OnboardingEkran(
            onZavrsi = { settings.onboardingDone = true; onboardingGotov = true },
            onOdaberiKontakt = ::postaviOsobu,
            onTraziObavijesti = {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // The runtime permission exists only from API 33 (TIRAMISU); on older versions
                    // nothing is requested.
                    dozvolaObavijesti.launch(Manifest.permission.POST_NOTIFICATIONS)
                }
            },
            onRegistracija = { mail, marketing ->
                settings.email = mail
                settings.marketingConsent = marketing
                scope.launch(Dispatchers.IO, block = PosaljiRegistraciju(mail, marketing))
            },
        )

        // Bez licence: tijekom probe može se nastaviti, nakon nje ne.
        BuildConfig.REQUIRE_LICENSE &&
            (!licenseOkState.value || (!LicenseManager.isLicensed(settings) && !probaPrihvacena)) -> LicenseEkran(
            onAktivirano = { licenseOkState.value = LicenseManager.allowed(settings); probaPrihvacena = true },
            onNatrag = { probaPrihvacena = true },
        )

        else -> {
            // Back is intercepted only away from the home screen; on POCETNI the system default
            // applies.
            BackHandler(enabled = ekran != Ekran.POCETNI) {
                ekran = if (ekran == Ekran.LICENCA) Ekran.POSTAVKE else Ekran.POCETNI
            }
            when (ekran) {
                Ekran.POCETNI -> PocetniEkran(
                    brojProvjera = brojProvjera,
                    onProvjeri = ::provjeri,
                    onNauci = { ekran = Ekran.NAUCI },
                    onPostavke = { ekran = Ekran.POSTAVKE },
                )

                // Renders nothing if nalaz is null. n is captured so the report refers to the
                // shown result, while text and rules come from their holders.
                Ekran.REZULTAT -> nalaz?.let { n ->
                    RezultatEkran(
                        nalaz = n,
                        povjerljivaOsoba = osoba,
                        onNatrag = { ekran = Ekran.POCETNI },
                        onPrijavi = {
                            withContext(Dispatchers.IO, PosaljiPrijavu(n, zadnjiTekstState, pravilaState))
                        },
                    )
                }

                Ekran.NAUCI -> NauciEkran(onNatrag = { ekran = Ekran.POCETNI })

                Ekran.POSTAVKE -> PostavkeEkran(
                    onNatrag = { ekran = Ekran.POCETNI },
                    osoba = osoba,
                    onPromijeniOsobu = ::postaviOsobu,
                    onObrisiOsobu = { settings.obrisiOsobu(); osoba = null },
                    verzijaP = pravilaState.value.verzija,
                    onOsvjezi = { scope.launch(Dispatchers.IO, block = OsvjeziIUcitajPravila(repo, pravilaState)) },
                    updateInfo = updateInfoState.value,
                    updateWorking = updateWorking,
                    updateMsg = updateMsg,
                    onAzuriraj = {
                        val info = updateInfoState.value
                        if (info != null) {
                            // Progress is set and the old message cleared before launching, so the
                            // screen shows neither a stale result nor a second start.
                            updateWorking = true
                            updateMsg = null
                            // Runs in the composition scope, switching to IO only for download and
                            // install, so the state writes happen on the main thread.
                            scope.launch {
                                updateMsg = try {
                                    val apk = withContext(Dispatchers.IO, PreuzmiAzuriranje(ctx, info))
                                    // false means the installer could not be started; true means
                                    // the download is in place and the user must confirm.
                                    if (withContext(Dispatchers.IO, InstalirajAzuriranje(ctx, apk))) {
                                        "Preuzeta je verzija ${info.versionName}. Potvrdi instalaciju."
                                    } else "Instalacija se nije mogla pokrenuti."
                                } catch (e: Exception) {
                                    "Preuzimanje nije uspjelo. Provjeri internet i pokušaj ponovo."
                                }
                                // Reached after the try expression either succeeded or caught an
                                // exception.
                                updateWorking = false
                            }
                        }
                    },
                    licencaStatus = when {
                        // Checked in order, so a license wins over any remaining trial days. For
                        // example, 3 days left gives "još 3 dana", while 0 falls through to the
                        // expired text.
                        LicenseManager.isLicensed(settings) -> "Licenca je aktivna."
                        LicenseManager.trialDaysLeft(settings) > 0 ->
                            "Probno razdoblje: još ${LicenseManager.trialDaysLeft(settings)} dana."
                        else -> "Probno razdoblje je isteklo."
                    },
                    onLicenca = { ekran = Ekran.LICENCA },
                )

                // Both callbacks return to settings; license state is not re-read here, unlike in
                // the gate's onAktivirano.
                Ekran.LICENCA -> LicenseEkran(
                    onAktivirano = { ekran = Ekran.POSTAVKE },
                    onNatrag = { ekran = Ekran.POSTAVKE },
                )
            }
        }
    }
}
