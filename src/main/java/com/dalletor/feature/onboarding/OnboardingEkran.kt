/*
 * Runs a four-step onboarding flow in a horizontal pager that moves only when its buttons are
 * pressed, never by swiping. Each page takes its title and text from KORACI and its icon from
 * ikone, both looked up by the same page index. Page 2 is drawn by RegistracijaPage, but its email
 * and checkbox state lives in OnboardingEkran so the bottom button can check it. The button area
 * below the pager switches on the current page: it opens the contact picker, submits the email, or
 * finishes through onTraziObavijesti and onZavrsi, and the parent is told of each outcome only
 * through these callbacks.
 */
package com.dalletor.feature.onboarding

import android.app.Activity
import android.content.Intent
import android.provider.ContactsContract
import android.util.Patterns
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Email
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material.icons.outlined.People
import androidx.compose.material.icons.outlined.Share
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalletor.feature.main.buttonShape
import com.dalletor.feature.main.plavo
import com.dalletor.feature.main.plavoLight
import kotlinx.coroutines.launch

/**
 * The order of the steps is tied to hard-coded indices: ikone, the page == 2 check and the when
 * branches on currentPage all assume this order and these four entries, so reordering or adding a
 * step means updating each of them.
 */
private val KORACI = listOf(
    Korak(
        naslov = "Zalijepi ili podijeli",
        opis = "Kad dobiješ sumnjivu poruku, otvori ovu aplikaciju i zalijepi je.\n\nIli još lakše: u Porukama dugo pritisni poruku → Podijeli → Provjeri"
    ),
    Korak(
        naslov = "Odaberi osobu od povjerenja",
        opis = "Odaberi nekoga tko ti može pomoći — sina, kćer, unuka ili nekoga od povjerenja.\n\nKad aplikacija prepozna prijevaru, ponudit će ti da tu osobu nazoveš jednim dodirom."
    ),
    Korak(
        naslov = "Tvoja e-mail adresa",
        opis = "Upiši svoju e-mail adresu kako bismo te mogli obavijestiti o novim prijevarama i sigurnosnim savjetima."
    ),
    Korak(
        naslov = "Budi obaviješten",
        opis = "Dopusti obavijesti i javit ćemo ti kad se pojavi nova prijevara koja cilja ljude u Hrvatskoj.\n\nŠaljemo samo važna upozorenja, nikad reklame."
    )
)

/**
 * The host passes in four callbacks, and the screen never finishes by itself: only the two buttons
 * on the last page call onZavrsi.
 */
@Composable
fun OnboardingEkran(
    onZavrsi: () -> Unit,
    onOdaberiKontakt: (ime: String, broj: String) -> Unit,
    onTraziObavijesti: () -> Unit,
    onRegistracija: (email: String, prihvacaNewsletter: Boolean) -> Unit,
) {
    // The page count is read from KORACI through a lambda, which gives 4 pages here (indices 0 to
    // 3).
    val pagerState = rememberPagerState(pageCount = { KORACI.size })
    val scope = rememberCoroutineScope()
    val context = LocalContext.current

    // Parallel to KORACI by index, so Share belongs to step 0 and Notifications to step 3; a
    // shorter list would make ikone[page] throw.
    val ikone = listOf(Icons.Outlined.Share, Icons.Outlined.People, Icons.Outlined.Email, Icons.Outlined.Notifications)

    // The launcher is registered once for the composition, and its callback runs whenever the
    // picker returns, even after the pager has moved on.
    val kontaktLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // The returned intent's data is the content URI of the chosen phone row; a cancelled
            // pick or a missing URI leaves this block without calling onOdaberiKontakt.
            result.data?.data?.let { uri ->
                context.contentResolver.query(
                    uri,
                    arrayOf(
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER
                    ),
                    null, null, null
                )?.use { cursor ->
                    if (cursor.moveToFirst()) {
                        // Columns are read by position, so index 0 and 1 must match the order of
                        // the projection above; a null column turns into an empty string.
                        val ime = cursor.getString(0) ?: ""
                        val broj = cursor.getString(1) ?: ""
                        // The contact is passed on only if both values are non-blank, so a contact
                        // with a name but no number is dropped without notice.
                        if (ime.isNotBlank() && broj.isNotBlank()) {
                            onOdaberiKontakt(ime, broj)
                        }
                    }
                }
            }
        }
    }

    // Registration state
    var email by remember { mutableStateOf("") }
    // Optional-looking newsletter consent; it is still required by canSubmit and is passed on to
    // onRegistracija.
    var marketingChecked by remember { mutableStateOf(false) }
    // Privacy consent only gates the submit button and is never passed to the callback.
    var privatnostChecked by remember { mutableStateOf(false) }
    val emailValid = Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches()
    // Submit is enabled only when the address is valid and both checkboxes are ticked; any one
    // missing keeps the button disabled.
    val canSubmit = emailValid && marketingChecked && privatnostChecked

    Column(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background).padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally) {

        Spacer(Modifier.height(48.dp))

        // weight(1f) gives the pager all the height left after the indicators and buttons, and
        // userScrollEnabled = false makes the buttons the only way to change page.
        HorizontalPager(state = pagerState, modifier = Modifier.weight(1f), userScrollEnabled = false) { page ->
            val korak = KORACI[page]

            // Index 2 is the registration step, which gets the hoisted state and its callbacks
            // instead of the plain layout.
            if (page == 2) {
                // Registration page — scrollable to fit keyboard
                RegistracijaPage(
                    korak = korak,
                    vector = ikone[page],
                    email = email,
                    onEmailChange = { email = it },
                    marketingChecked = marketingChecked,
                    onMarketingChange = { marketingChecked = it },
                    privatnostChecked = privatnostChecked,
                    onPrivatnostChange = { privatnostChecked = it },
                )
            } else {
                Column(Modifier.fillMaxSize().padding(horizontal = 16.dp),
                    horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center) {
                    Box(Modifier.size(100.dp).clip(CircleShape).background(plavoLight), contentAlignment = Alignment.Center) {
                        Icon(ikone[page], contentDescription = null, modifier = Modifier.size(48.dp), tint = plavo)
                    }
                    Spacer(Modifier.height(32.dp))
                    Text(korak.naslov, style = MaterialTheme.typography.headlineMedium, textAlign = TextAlign.Center)
                    Spacer(Modifier.height(16.dp))
                    // The explicit 26.sp overrides the font size from bodyLarge while keeping the
                    // rest of that style.
                    Text(korak.opis, style = MaterialTheme.typography.bodyLarge,
                        textAlign = TextAlign.Center, color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 26.sp)
                }
            }
        }

        // Page indicators
        Row(Modifier.padding(vertical = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // One dot per step; the current page's dot is drawn larger (12dp against 8dp) and in
            // plavo, and the others in a faint outline colour.
            repeat(KORACI.size) { i ->
                Box(Modifier.size(if (pagerState.currentPage == i) 12.dp else 8.dp).clip(CircleShape)
                    .background(if (pagerState.currentPage == i) plavo else MaterialTheme.colorScheme.outline.copy(alpha = 0.3f)))
            }
        }

        Spacer(Modifier.height(16.dp))

        // Pages outside 0 to 3 match no branch, so they would show no button.
        when (pagerState.currentPage) {
            0 -> {
                // animateScrollToPage is a suspend function, so it runs in the composition scope;
                // currentPage + 1 moves from 0 to 1 here.
                Button(onClick = { scope.launch { pagerState.animateScrollToPage(pagerState.currentPage + 1) } },
                    modifier = Modifier.fillMaxWidth().height(56.dp),
                    shape = buttonShape,
                    colors = ButtonDefaults.buttonColors(containerColor = plavo)) {
                    Text("Dalje", style = MaterialTheme.typography.labelLarge)
                }
            }
            1 -> {
                // Filtering by Phone.CONTENT_TYPE makes the picker return a phone data row, which
                // is what lets the callback query NUMBER from that URI.
                Button(onClick = {
                    val i = Intent(Intent.ACTION_PICK).apply { type = ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE }
                    kontaktLauncher.launch(i)
                    scope.launch { pagerState.animateScrollToPage(pagerState.currentPage + 1) }
                }, modifier = Modifier.fillMaxWidth().height(56.dp),
                    shape = buttonShape,
                    colors = ButtonDefaults.buttonColors(containerColor = plavo)) {
                    Text("Odaberi kontakt", style = MaterialTheme.typography.labelLarge)
                }
                Spacer(Modifier.height(8.dp))
                // Skips to step 2 without any contact; onOdaberiKontakt is then never called.
                TextButton(onClick = { scope.launch { pagerState.animateScrollToPage(pagerState.currentPage + 1) } }) {
                    Text("Nastavi bez odabira", color = plavo)
                }
            }
            // The address is sent trimmed together with the newsletter flag, and the pager then
            // moves to the notifications step.
            2 -> {
                // Registration page — button enabled only when all fields valid
                Button(
                    onClick = {
                        onRegistracija(email.trim(), marketingChecked)
                        scope.launch { pagerState.animateScrollToPage(pagerState.currentPage + 1) }
                    },
                    modifier = Modifier.fillMaxWidth().height(56.dp),
                    enabled = canSubmit,
                    shape = buttonShape,
                    colors = ButtonDefaults.buttonColors(containerColor = plavo)
                ) {
                    Text("Dalje", style = MaterialTheme.typography.labelLarge)
                }
            }
            3 -> {
                // The notification request is made first and onZavrsi right after, in the same
                // click; the pager is not advanced because this is the last step.
                Button(onClick = { onTraziObavijesti(); onZavrsi() },
                    modifier = Modifier.fillMaxWidth().height(56.dp),
                    shape = buttonShape,
                    colors = ButtonDefaults.buttonColors(containerColor = plavo)) {
                    Text("Uključi obavijesti", style = MaterialTheme.typography.labelLarge)
                }
                Spacer(Modifier.height(8.dp))
                // Finishes without asking for notifications, so onTraziObavijesti is never called
                // on this path.
                TextButton(onClick = onZavrsi) { Text("Nastavi bez obavijesti", color = plavo) }
            }
        }
        Spacer(Modifier.height(24.dp))
    }
}

/**
 * Stateless: it only shows the values it receives and reports edits back through the callbacks, so
 * the caller's state stays the single source.
 */
@Composable
private fun RegistracijaPage(
    korak: Korak,
    vector: ImageVector,
    email: String,
    onEmailChange: (String) -> Unit,
    marketingChecked: Boolean,
    onMarketingChange: (Boolean) -> Unit,
    privatnostChecked: Boolean,
    onPrivatnostChange: (Boolean) -> Unit,
) {
    val focusManager = LocalFocusManager.current
    val uriHandler = LocalUriHandler.current

    // verticalScroll lets the text field and checkboxes scroll into view when the keyboard takes
    // up space.
    Column(
        Modifier.fillMaxSize().padding(horizontal = 16.dp).verticalScroll(rememberScrollState()),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        Spacer(Modifier.height(24.dp))

        // Icon
        Box(Modifier.size(80.dp).clip(CircleShape).background(plavoLight), contentAlignment = Alignment.Center) {
            Icon(vector, contentDescription = null, modifier = Modifier.size(40.dp), tint = plavo)
        }

        Spacer(Modifier.height(24.dp))

        // Title and description
        Text(korak.naslov, style = MaterialTheme.typography.headlineMedium, textAlign = TextAlign.Center)
        Spacer(Modifier.height(12.dp))
        Text(korak.opis, style = MaterialTheme.typography.bodyLarge, textAlign = TextAlign.Center,
            color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 24.sp)

        Spacer(Modifier.height(24.dp))

        // Email input
        OutlinedTextField(
            value = email,
            onValueChange = onEmailChange,
            label = { Text("E-mail adresa") },
            placeholder = { Text("tvoja.adresa@email.com") },
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Email,
                imeAction = ImeAction.Done
            ),
            keyboardActions = KeyboardActions(onDone = { focusManager.clearFocus() }),
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
            shape = RoundedCornerShape(12.dp)
        )

        Spacer(Modifier.height(20.dp))

        // Marketing consent
        Row(
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Start,
            modifier = Modifier
                .fillMaxWidth()
                .clickable { onMarketingChange(!marketingChecked) }
                .padding(vertical = 4.dp)
        ) {
            // The checkbox reports its new value directly, so the row click and the checkbox click
            // both end up in onMarketingChange.
            Checkbox(
                checked = marketingChecked,
                onCheckedChange = onMarketingChange
            )
            Spacer(Modifier.width(8.dp))
            Text(
                "Pristajem na primanje obavijesti o novim prijevarama, sigurnosnih savjeta i informacija o aplikaciji na svoju e-mail adresu.",
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier.padding(top = 12.dp)
            )
        }

        Spacer(Modifier.height(4.dp))

        // Privacy consent (required)
        Row(
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Start,
            modifier = Modifier
                .fillMaxWidth()
                .clickable { onPrivatnostChange(!privatnostChecked) }
                .padding(vertical = 4.dp)
        ) {
            Checkbox(
                checked = privatnostChecked,
                onCheckedChange = onPrivatnostChange
            )
            Spacer(Modifier.width(8.dp))
            // The two texts are stacked in a column, so the link sits on its own line under the
            // lead-in sentence and not inline with it.
            Column(
                horizontalAlignment = Alignment.Start,
                modifier = Modifier.padding(top = 12.dp)
            ) {
                Text("Pročitao/la sam i prihvaćam ", style = MaterialTheme.typography.bodyMedium)
                // The link has its own clickable, so a tap on it opens the page rather than
                // toggling the row's checkbox.
                Text(
                    "politiku privatnosti",
                    style = MaterialTheme.typography.bodyMedium.copy(
                        color = plavo,
                        textDecoration = TextDecoration.Underline
                    ),
                    modifier = Modifier.clickable {
                        // The policy opens through the platform URI handler, which hands the
                        // address to an external app such as a browser.
                        uriHandler.openUri("https://privacy-policy.example/privatnost.html")
                    }
                )
            }
        }

        // Bottom spacing so the last row is not flush with the edge when the column is scrolled to
        // its end.
        Spacer(Modifier.height(16.dp))
    }
}
