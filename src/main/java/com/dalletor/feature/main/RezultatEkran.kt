/*
 * Shows the outcome of a message check as a full screen. The risk level in nalaz picks the
 * colours, icon, headline and one-sentence summary, and it also decides which extra cards and
 * buttons appear. The explanations and the matched scam family come straight from nalaz. The call
 * button appears only for non-green results that have a trusted contact. The report button moves a
 * small four-state counter through the suspend onPrijavi callback, and InfoRow draws the bulleted
 * advice lines inside the red and yellow cards.
 */
package com.dalletor.feature.main

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.Shield
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalletor.core.engine.Nalaz
import com.dalletor.core.engine.Razina
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RezultatEkran(
    nalaz: Nalaz,
    povjerljivaOsoba: Pair<String, String>?,
    onNatrag: () -> Unit,
    onPrijavi: suspend () -> Boolean,
) {
    // context is needed only by the dial click handler, to start the dialer activity.
    val context = LocalContext.current
    // The scope is tied to this composition, so a report still in progress is cancelled if the
    // screen leaves composition. prijavaStanje below uses plain remember, so it is not kept across
    // activity recreation and starts again at 0.
    val scope = rememberCoroutineScope()
    // 0 = nije poslan, 1 = saljem, 2 = uspjeh, 3 = nema interneta
    var prijavaStanje by remember { mutableIntStateOf(0) }

    // None of these when expressions has an else branch, so every Razina value must be matched.
    // Adding a level breaks compilation here until each mapping gets its branch. pozadina paints
    // both the top bar and the content, so they read as one surface.
    val pozadina = when (nalaz.razina) {
        Razina.CRVENO -> CrvenoLight
        Razina.ZUTO -> ZutoLight
        Razina.ZELENO -> ZelenoLight
    }
    // akcentna fills the icon circle, tints the family card and colours the call button.
    val akcentna = when (nalaz.razina) {
        Razina.CRVENO -> Crveno
        Razina.ZUTO -> Zuto
        Razina.ZELENO -> Zeleno
    }
    // tamna colours all the text. Lighter variants further down come from copy(alpha = ...) on
    // this same colour.
    val tamna = when (nalaz.razina) {
        Razina.CRVENO -> CrvenoDark
        Razina.ZUTO -> ZutoDark
        Razina.ZELENO -> ZelenoDark
    }
    val ikona = when (nalaz.razina) {
        Razina.CRVENO -> Icons.Filled.Warning
        Razina.ZUTO -> Icons.Outlined.Shield
        Razina.ZELENO -> Icons.Outlined.CheckCircle
    }
    val naslov = when (nalaz.razina) {
        Razina.CRVENO -> "OVO JE PRIJEVARA"
        Razina.ZUTO -> "OPREZ"
        Razina.ZELENO -> "NE VIDIM ZNAKOVE PRIJEVARE"
    }
    val opis = when (nalaz.razina) {
        Razina.CRVENO -> "Nemoj otvarati poveznicu i nemoj nikome slati podatke."
        Razina.ZUTO -> "Nisam siguran. Ima znakova prijevare, ali i pravih poruka koje izgledaju slično."
        Razina.ZELENO -> "Ne vidim ništa sumnjivo, ali nijedna provjera nije 100%."
    }

    // In the Column below, padding(pad) comes before background, so the colour starts under the
    // top bar. verticalScroll comes before padding(24.dp), so the inner margin scrolls with the
    // content instead of staying fixed.
    Scaffold(
        topBar = {
            TopAppBar(
                title = {},
                navigationIcon = { NatragGumb(onNatrag)() },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = pozadina),
            )
        },
    ) { pad ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(pad)
                .background(pozadina)
                .verticalScroll(rememberScrollState())
                .padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Spacer(Modifier.height(16.dp))
            Box(
                contentAlignment = Alignment.Center,
                modifier = Modifier.size(80.dp).clip(CircleShape).background(akcentna),
            ) {
                // The icon is decorative, so screen readers skip it. The headline text below
                // carries the meaning.
                Icon(imageVector = ikona, contentDescription = null, tint = Color.White, modifier = Modifier.size(48.dp))
            }
            Spacer(Modifier.height(24.dp))

            // Jedan veliki naslov koji odmah govori korisniku sto da misli.
            Text(
                text = naslov,
                style = MaterialTheme.typography.headlineMedium.copy(fontSize = 26.sp),
                fontWeight = FontWeight.Bold,
                color = tamna,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(12.dp))

            // Jedna jasna recenica o tome sto to znaci.
            Text(
                text = opis,
                style = MaterialTheme.typography.bodyLarge,
                color = tamna.copy(alpha = 0.8f),
                textAlign = TextAlign.Center,
            )

            // Ako je poruka prepoznata, prikazuje se kojoj obitelji prijevara pripada.
            nalaz.obitelj?.let { o ->
                Spacer(Modifier.height(12.dp))
                // This card is drawn only when nalaz.obitelj is non-null. The family name o is
                // shown in bold under a fixed lead-in line, on the accent colour at 15% alpha.
                Surface(
                    shape = RoundedCornerShape(12.dp),
                    color = akcentna.copy(alpha = 0.15f),
                ) {
                    Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.Center) {
                        Text("Ovo liči na poruku od", style = MaterialTheme.typography.labelLarge, color = tamna.copy(alpha = 0.7f))
                        Text(o, style = MaterialTheme.typography.titleMedium, color = tamna, fontWeight = FontWeight.Bold)
                    }
                }
            }

            // Razlozi zbog kojih je nalaz takav.
            if (nalaz.objasnjenja.isNotEmpty()) {
                // When there are no explanations the whole card is skipped, so no empty heading
                // ever shows.
                Spacer(Modifier.height(24.dp))
                Surface(
                    color = Color.White.copy(alpha = 0.7f),
                    shape = cardShape,
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.Center) {
                        Text(
                            "Zašto mislim tako",
                            style = MaterialTheme.typography.titleSmall,
                            fontWeight = FontWeight.SemiBold,
                            color = tamna,
                        )
                        Spacer(Modifier.height(8.dp))
                        // Each explanation becomes one bullet line, in list order. For example,
                        // two entries give two lines, each starting with "• ".
                        nalaz.objasnjenja.forEach { o ->
                            Text(
                                text = "• $o",
                                style = MaterialTheme.typography.bodySmall,
                                color = tamna.copy(alpha = 0.9f),
                            )
                        }
                    }
                }
            }

            // This card of fixed advice appears only for red. Yellow gets its own three lines
            // below, and green gets neither card.
            if (nalaz.razina == Razina.CRVENO) {
                Spacer(Modifier.height(24.dp))
                Surface(
                    color = Color.White.copy(alpha = 0.7f),
                    shape = cardShape,
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.Center) {
                        InfoRow(text = "Banka ili debitna kartica nikad ne traže PIN ili jednokratni kod u poruci ni na poveznici.")
                        InfoRow(text = "Ako si već nešto upisala: odmah zovi svoju banku i odjavi se sa svih uređaja.")
                        InfoRow(text = "Sačuvaj poruku kao dokaz. Ne briši je dokle god ne razgovaraš s bankom.")
                    }
                }
            }

            if (nalaz.razina == Razina.ZUTO) {
                Spacer(Modifier.height(24.dp))
                Surface(
                    color = Color.White.copy(alpha = 0.7f),
                    shape = cardShape,
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.Center) {
                        InfoRow(text = "Ne otvaraj poveznicu dok ne potvrdiš s pošiljateljem.")
                        InfoRow(text = "Bolji je sat vremena stanke nego grižnja savjesti.")
                        InfoRow(text = "Ako tražiš hitno reagiranje, to je gotovo uvijek znak prijevare.")
                    }
                }
            }

            Spacer(Modifier.height(24.dp))
            // The call button needs both conditions: a non-green result and a non-null trusted
            // contact. Its first value is the name shown on the button, and its second is the
            // number put into the tel: URI.
            if (nalaz.razina != Razina.ZELENO) {
                // ACTION_DIAL opens the dialer with the number filled in and needs no call
                // permission. The user still has to press call.
                povjerljivaOsoba?.let { para ->
                    Button(
                        onClick = {
                            context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:${para.second}")))
                        },
                        shape = buttonShape,
                        modifier = Modifier.fillMaxWidth().height(56.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = akcentna),
                    ) {
                        Text("Zovi ${para.first} na ${para.second}")
                    }
                    Spacer(Modifier.height(12.dp))
                }
            }

            // The button is enabled only in state 0 (not sent) and state 3 (failed), so a failed
            // report can be retried while states 1 and 2 lock it. For example: 0, tap, 1,
            // onPrijavi returns false, 3, enabled again.
            val moze = prijavaStanje == 0 || prijavaStanje == 3
            OutlinedButton(
                onClick = {
                    scope.launch {
                        // The state is set to 1 before suspending, so the button disables at once
                        // and a second tap cannot start a parallel report.
                        prijavaStanje = 1
                        val ok = onPrijavi()
                        // Any false result, whatever its cause, shows the no-internet retry label.
                        prijavaStanje = if (ok) 2 else 3
                    }
                },
                shape = buttonShape,
                modifier = Modifier.fillMaxWidth().height(56.dp),
                enabled = moze,
            ) {
                // The label follows prijavaStanje. State 0, and any value outside 1 to 3, falls
                // into the else label.
                Text(
                    when (prijavaStanje) {
                        1 -> "Šaljem..."
                        2 -> "Hvala, prijava je poslana"
                        3 -> "Nema interneta, pokušaj ponovo"
                        else -> "Prijavi potvrđenoj prijevari"
                    },
                )
            }

            // Green results get this closing caution in place of the advice cards and the call
            // button.
            if (nalaz.razina == Razina.ZELENO) {
                Spacer(Modifier.height(16.dp))
                Text(
                    text = "Nijedna automatska provjera nije savršena. Ako nešto i dalje djeluje sumnjivo, provjeri s nekim od povjerenja.",
                    style = MaterialTheme.typography.bodyMedium,
                    color = tamna.copy(alpha = 0.7f),
                    textAlign = TextAlign.Center,
                )
            }

            Spacer(Modifier.height(32.dp))
        }
    }
}

/** Redak savjeta s točkom ispred. */
@Composable
private fun InfoRow(text: String) {
    // The bullet prefix matches the explanation lines, and the vertical padding spaces out
    // consecutive advice rows.
    Text(
        text = "• $text",
        style = MaterialTheme.typography.bodyMedium,
        modifier = Modifier.padding(vertical = 4.dp),
    )
}
