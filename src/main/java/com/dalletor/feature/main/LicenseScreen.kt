/*
 * Shows the license screen, which reads the remaining trial days from LicenseManager through a
 * remembered Settings and picks the status text and the trial button from that number. It offers
 * two paths: buying through the browser, or typing a key, which is launched as AktivirajLicencu on
 * the composition's coroutine scope. The key, busy flag and error are shared between the UI and
 * that launched block through their MutableState holders. While the busy flag is true, the field
 * and the activate button are disabled and the button shows a spinner.
 */
package com.dalletor.feature.main

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalletor.core.data.LicenseManager
import com.dalletor.core.data.Settings
import kotlinx.coroutines.launch

/**
 * The number is shown as written in the help text, and dialled with its spaces removed.
 */
private const val PODRSKA_TEL = "+385 1 555 0199"

/**
 * Ekran s licencom:
 *  • tijekom probnog razdoblja pristup je besplatan,
 *  • nakon isteka probe potrebna je licenca (kupnja preko web-stranice),
 *  • aktivacija ključem iz e-maila kao alternativa.
 * Ako je zadan `onNatrag` i proba još traje, korisnik može nastaviti probu.
 */
@Composable
fun LicenseEkran(onAktivirano: () -> Unit, onNatrag: (() -> Unit)? = null) {
    // This context builds Settings and starts the purchase and dial activities.
    val context = LocalContext.current
    // Wrapping Settings in remember builds it once for this composition instead of on every
    // recomposition.
    val s = remember { Settings(context) }
    val scope = rememberCoroutineScope()
    // These are kept as explicit MutableState holders, not just delegated vars, because the
    // activation block below receives the holders themselves.
    val kljucStanje = remember { mutableStateOf("") }
    val radimStanje = remember { mutableStateOf(false) }
    val greskaStanje = remember { mutableStateOf<String?>(null) }
    var kljuc by kljucStanje
    var radim by radimStanje
    var greska by greskaStanje

    // The value is recomputed on each recomposition and drives both the status message and whether
    // "Nastavi probu" appears.
    val probaDana = LicenseManager.trialDaysLeft(s)

    Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 24.dp, vertical = 28.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            Text("🔒", fontSize = 56.sp)
            Text("Provjeri — licenca", fontSize = 26.sp, fontWeight = FontWeight.ExtraBold,
                textAlign = TextAlign.Center)
            // The text uses singular "dan" for exactly 1 and "dana" for other positive counts, for
            // example 3 gives "još 3 dana". A value of 0 or less selects the expired text.
            val poruka = if (probaDana > 0)
                "Probno razdoblje: još $probaDana ${if (probaDana == 1) "dan" else "dana"} besplatno."
            else
                "Probno razdoblje je isteklo. Za nastavak korištenja potrebna je licenca."
            Card(
                Modifier.fillMaxWidth(),
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.secondaryContainer)
            ) {
                Text(poruka, fontSize = 15.sp, modifier = Modifier.padding(14.dp))
            }
            Text("Jednokratna licenca 19,99 € — trajni pristup, provjera poruka i buduća ažuriranja. Vrijedi za do 3 uređaja.",
                fontSize = 15.sp, color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center)
            Button(
                onClick = { openBuy(context) },
                modifier = Modifier.fillMaxWidth().height(60.dp)
            ) { Text("Kupi licencu", fontSize = 18.sp, fontWeight = FontWeight.Bold) }

            Spacer(Modifier.height(6.dp))
            Text("Imate ključ iz e-maila? Upišite ga:", fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
            OutlinedTextField(
                value = kljuc,
                onValueChange = { kljuc = it.uppercase().also { _ -> greska = null } },
                label = { Text("Ključ licence") },
                singleLine = true,
                textStyle = MaterialTheme.typography.titleLarge.copy(fontFamily = FontFamily.Monospace),
                keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Characters),
                modifier = Modifier.fillMaxWidth(),
                enabled = !radim
            )
            // The error text appears only after something has set greska. Typing or a new
            // activation attempt clears it.
            if (greska != null) {
                Text(greska!!, color = MaterialTheme.colorScheme.error, fontSize = 15.sp,
                    textAlign = TextAlign.Center)
            }
            OutlinedButton(
                onClick = {
                    if (radim) return@OutlinedButton
                    radim = true; greska = null
                    scope.launch(
                        block = AktivirajLicencu(onAktivirano, context, kljucStanje, radimStanje, greskaStanje)
                    )
                },
                enabled = !radim && kljuc.isNotBlank(),
                modifier = Modifier.fillMaxWidth().height(56.dp),
                contentPadding = PaddingValues(vertical = 14.dp)
            ) {
                // While radim is true, the spinner replaces the label.
                if (radim) CircularProgressIndicator(Modifier.size(22.dp), strokeWidth = 3.dp)
                else Text("Aktiviraj licencu", fontSize = 18.sp, fontWeight = FontWeight.Bold)
            }

            // Ugrađen zaslon (na startu): korisnik može dalje i bez plaćanja ako proba traje.
            if (onNatrag != null && probaDana > 0) {
                // Shown only when a back callback exists and at least one trial day remains.
                // Tapping it hands control to that callback without any licence check.
                TextButton(onClick = onNatrag) { Text("Nastavi probu") }
            }
            TextButton(onClick = {
                try {
                    // The spaces are stripped so that "tel:" receives a continuous digit string.
                    // Any exception from starting the dialler is swallowed, so the screen stays
                    // up.
                    context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:${PODRSKA_TEL.replace(" ", "")}")))
                } catch (e: Exception) { /* nema aplikacije za pozivanje */ }
            }) {
                // The help text shows the number with its spaces.
                Text("Trebate pomoć? Pozovite podršku: $PODRSKA_TEL")
            }
        }
    }
}

/** Otvara stranicu za kupnju licence u pregledniku. */
private fun openBuy(context: Context) {
    // This is called only from the buy button. No result or failure is reported back to the
    // screen.
    try {
        context.startActivity(Intent(Intent.ACTION_VIEW,
            Uri.parse("https://store.example/license")))
    } catch (e: Exception) { /* nema preglednika */ }
}
