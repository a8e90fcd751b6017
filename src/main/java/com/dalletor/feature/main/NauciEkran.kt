/*
 * Shows a scrollable teaching screen of example scam messages, each drawn as a card that expands
 * when tapped. PRIMJERI is a fixed list of Primjer entries, and NauciEkran renders it inside a
 * Scaffold whose back button calls onNatrag. Inside, a LazyColumn shows a header, then one
 * PrimjerKartica per entry in list order, then a trailing spacer. Each card keeps its own expanded
 * flag, so opening one card leaves the others as they are. A card always shows the sample message,
 * and shows the explanation and advice only while expanded.
 */
package com.dalletor.feature.main

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

// Primjeri koje korisnik može prepoznati u praksi
val PRIMJERI = listOf(
    Primjer(
        naslov = "Lažna dostava paketa",
        poruka = "\"Poštovani, vaša pošiljka se ne može dostaviti zbog netočne adrese. " +
                "Molimo ažurirajte podatke na: posta-hr.info/dostava\"",
        objasnjenje = "Prava adresa Hrvatske pošte je posta.hr, ne posta-hr.info. " +
                "Pošta nikada ne šalje SMS s poveznicom za plaćanje.",
        savjet = "Obriši poruku. Ako čekaš paket, provjeri ga na posiljka.posta.hr s brojem pošiljke."
    ),
    Primjer(
        naslov = "Lažna blokada računa",
        poruka = "\"HITNO: Vaš račun u Zagrebačkoj banci je blokiran zbog sumnjive aktivnosti. " +
                "Reaktivirajte ga na: zaba-sigurnost.net\"",
        objasnjenje = "Prava adresa ZABA-e je zaba.hr. Banka nikada ne šalje SMS s poveznicom " +
                "za \"reaktivaciju\".",
        savjet = "Nazovi banku na broj sa stražnje strane kartice."
    ),
    Primjer(
        naslov = "Lažni član obitelji",
        poruka = "\"Mama, ovo mi je novi broj. Stari telefon mi se slomio. " +
                "Možeš li mi hitno poslati 200€ na HR1234567890123456789? Vratim sutra.\"",
        objasnjenje = "Prevarant se predstavlja kao član obitelji s \"novog broja\" " +
                "i traži hitnu uplatu. IBAN u poruci je račun prevaranta.",
        savjet = "Nazovi tu osobu na STARI broj koji imaš u imeniku."
    ),
    Primjer(
        naslov = "Lažni povrat poreza",
        poruka = "\"Porezna uprava: imate pravo na povrat od 127,50€. " +
                "Unesite podatke za isplatu: porezna-uprava.info/povrat\"",
        objasnjenje = "Prava adresa je porezna-uprava.hr. Porezna uprava povrate " +
                "isplaćuje automatski.",
        savjet = "Ignoriraj poruku. Povrate možeš provjeriti na sustavu ePorezna."
    ),
    Primjer(
        naslov = "Lažna prometna kazna",
        poruka = "\"MUP: Imate neplaćenu prometnu kaznu. Platite online u roku 48 sati " +
                "ili slijede dodatne naknade. Plaćanje: mup-kazne.online\"",
        objasnjenje = "Policija kazne dostavlja poštom, ne SMS-om. " +
                "Rok od \"48 sati\" je pritisak.",
        savjet = "Kazne se plaćaju samo preko službenih kanala. Provjeri na policija.hr."
    ),
    Primjer(
        naslov = "Investicijska prijevara",
        poruka = "\"Zarađujte 5000€ mjesečno! HANFA preporuča novu platformu. " +
                "Registrirajte se: crypto-hr.top\"",
        objasnjenje = "HANFA nikada ne preporuča investicijske platforme porukom. " +
                "Obećanje velikih zarada bez rizika ne postoji.",
        savjet = "Na stranicama HANFA-e provjeri je li platforma regulirana."
    )
)

/**
 * NauciEkran - Edukativni ekran
 *
 * Namijenjen da korisnik nauči prepoznati prijevaru
 * BEZ da je zapravo nasjedne.
 *
 * Sadrži:
 * - Konkretne primjere s objašnjenjem
 * - Savjete što napraviti
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NauciEkran(onNatrag: () -> Unit) {
    // The Scaffold passes paddingValues sized to the top bar. Applying them to the LazyColumn
    // before the background keeps the first item from sitting under the bar.
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        text = "Kako se prepoznaje prijevara?",
                        fontWeight = FontWeight.Bold
                    )
                },
                navigationIcon = {
                    IconButton(onClick = onNatrag) {
                        // The AutoMirrored arrow flips in right-to-left layouts. The "Natrag"
                        // description is what accessibility services read for this button.
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Natrag")
                    }
                }
            )
        }
    ) { paddingValues ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .background(BgLight),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // Primjeri
            item {
                // The header is its own lazy item, so it scrolls away with the cards instead of
                // staying pinned.
                Text(
                    text = "Česte prijevare - s primjerima",
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.Bold,
                    color = TextPrimary
                )
            }

            // No key is given, so each card is identified by its position in PRIMJERI. Because the
            // list is a fixed val, a card's remembered state always stays with the same entry.
            items(PRIMJERI) { primjer ->
                PrimjerKartica(primjer = primjer)
            }

            // Below the last card the gaps add up: 16dp from spacedBy, 8dp from this spacer and
            // 16dp of bottom contentPadding, 40dp in all.
            item { Spacer(modifier = Modifier.height(8.dp)) }
        }
    }
}

/**
 * Jedan primjer prijevare
 * Prikazuje se kao kartica koja se može proširiti
 */
@Composable
private fun PrimjerKartica(primjer: Primjer) {
    // The flag starts collapsed and lives only while this card is composed. A card scrolled far
    // enough off screen to leave the lazy composition comes back collapsed, because plain remember
    // does not survive that.
    var prosireno by remember { mutableStateOf(false) }

    // animateContentSize animates the height change when the if block below adds or removes the
    // explanation and advice. Without it the card would jump between sizes.
    Surface(
        color = MaterialTheme.colorScheme.surface,
        shape = cardShape,
        tonalElevation = 1.dp,
        modifier = Modifier
            .fillMaxWidth()
            .animateContentSize()
    ) {
        // clickable comes before padding, so the whole card, including its 20dp inner margin,
        // responds to taps. With the two swapped, taps on that margin would do nothing.
        Column(
            modifier = Modifier
                .clickable { prosireno = !prosireno }
                .padding(20.dp)
        ) {
            // Naslov s ikonom širenja
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Mala crvena točka
                Box(
                    modifier = Modifier
                        .size(8.dp)
                        .background(Crveno, RoundedCornerShape(50))
                )
                // The 12dp gap separates the 8dp dot, which is made round by the 50 percent corner
                // shape, from the title.
                Spacer(modifier = Modifier.width(12.dp))
                // weight(1f) gives the title all width left after the dot and chevron. A long
                // title then wraps instead of pushing the chevron off the right edge.
                Text(
                    text = primjer.naslov,
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.titleMedium
                )
                // The chevron points up when expanded and down when collapsed, so it reflects the
                // current prosireno value. It has a null description because it is decorative and
                // the whole column is the tap target.
                Icon(
                    imageVector = if (prosireno) Icons.Filled.ExpandLess else Icons.Filled.ExpandMore,
                    contentDescription = null,
                    tint = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }

            // This 12dp spacer sits between the title row and the message box, which shows in both
            // states.
            Spacer(modifier = Modifier.height(12.dp))

            // Primjer poruke - uvijek vidljiv
            Surface(
                color = CrvenoLight,
                shape = RoundedCornerShape(12.dp)
            ) {
                // The 16dp padding sits inside the tinted Surface, so the red background reaches
                // the box edges around the text.
                Column(modifier = Modifier.padding(16.dp)) {
                    // This label marks the text below as a sample of a scam message, as opposed to
                    // advice.
                    Text(
                        text = "📩 Primjer poruke:",
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.labelLarge,
                        color = CrvenoDark
                    )
                    Spacer(modifier = Modifier.height(6.dp))
                    // poruka already holds its own quotation marks, so none are added here.
                    Text(
                        text = primjer.poruka,
                        style = MaterialTheme.typography.bodyMedium,
                        color = TextPrimary
                    )
                }
            }

            // Objašnjenje i savjet - samo kad je prošireno
            if (prosireno) {
                // This spacer and everything after it exist only while prosireno is true.
                // Collapsing the card removes them from composition entirely rather than hiding
                // them.
                Spacer(modifier = Modifier.height(16.dp))
                Text(
                    text = "Po čemu se prepoznaje:",
                    style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.SemiBold)
                )
                Spacer(modifier = Modifier.height(8.dp))
                // Alpha 0.85 on onSurface makes the explanation slightly lighter than the heading
                // above it, while still following the theme's colour.
                Text(
                    text = primjer.objasnjenje,
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.85f),
                    style = MaterialTheme.typography.bodyLarge
                )
                Spacer(modifier = Modifier.height(16.dp))
                // The advice box mirrors the message box, with the same 12dp rounded shape and
                // 16dp padding, but uses the green colours to set advice apart from the red
                // sample.
                Surface(
                    color = ZelenoLight,
                    shape = RoundedCornerShape(12.dp)
                ) {
                    Column(modifier = Modifier.padding(16.dp)) {
                        Text(
                            text = "✓ Što napraviti:",
                            fontWeight = FontWeight.SemiBold,
                            style = MaterialTheme.typography.labelLarge,
                            color = Zeleno
                        )
                        Spacer(modifier = Modifier.height(6.dp))
                        // savjet is shown as given. Nothing here shortens or formats it, so long
                        // advice makes the expanded card taller.
                        Text(
                            text = primjer.savjet,
                            style = MaterialTheme.typography.bodyMedium,
                            color = TextPrimary
                        )
                    }
                }
            }
        }
    }
}
