/*
 * Draws a scrolling settings screen with cards for the trusted person, the detection-rule version,
 * the app update state and, when a status is given, the licence. It keeps no state of its own.
 * Every value arrives as a parameter and every change leaves through a callback, so the caller
 * must pass updated values back in for the screen to change. Choosing a person opens the system
 * contact picker for phone entries. The returned row is read through the content resolver and
 * reported through onPromijeniOsobu.
 */
package com.dalletor.feature.main

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.ContactsContract
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.dalletor.core.data.UpdateInfo

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PostavkeEkran(
    onNatrag: () -> Unit,
    osoba: Pair<String, String>?,
    onPromijeniOsobu: (ime: String, broj: String) -> Unit,
    onObrisiOsobu: () -> Unit,
    verzijaP: Int,
    onOsvjezi: () -> Unit,
    updateInfo: UpdateInfo? = null,
    updateWorking: Boolean = false,
    updateMsg: String? = null,
    onAzuriraj: () -> Unit = {},
    licencaStatus: String = "",
    onLicenca: () -> Unit = {}
) {
    // The context is captured so the launcher callback can reach the content resolver. It is also
    // passed to OsobaKartica.
    val context = LocalContext.current
    // Reads the picked contact's name and phone number and passes them on when both are present
    val launcher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // A cancelled pick or a result with no data Uri ends the callback quietly, and the
            // stored person stays unchanged.
            val contactUri: Uri = result.data?.data ?: return@rememberLauncherForActivityResult
            // The projection order fixes the column indexes: index 0 is the display name and index
            // 1 the number, which the getString calls below depend on. If the query returns a null
            // cursor, nothing happens. use closes the cursor even when reading throws.
            context.contentResolver.query(contactUri, arrayOf(
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER
            ), null, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    // Null columns become empty strings so the blank check rejects them. For
                    // example, a row with a name but a null number triggers no callback.
                    val ime = cursor.getString(0) ?: ""
                    val broj = cursor.getString(1) ?: ""
                    if (ime.isNotBlank() && broj.isNotBlank()) onPromijeniOsobu(ime, broj)
                }
            }
        }
    }
    // Setting the type to the phone content type limits the picker to phone-number entries. The
    // returned Uri then points at a phone data row that has the NUMBER column the query reads.
    val pickContact: () -> Unit = {
        val intent = Intent(Intent.ACTION_PICK)
        intent.type = ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE
        launcher.launch(intent)
    }

    // padding(pad) comes before verticalScroll so the content stays clear of the top bar. The
    // later 24.dp padding sits inside the scroll area and scrolls with the content.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Postavke") },
                navigationIcon = { NatragGumb(onNatrag)() }
            )
        }
    ) { pad ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(pad)
                .verticalScroll(rememberScrollState())
                .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Text("Osoba od povjerenja", style = MaterialTheme.typography.titleLarge)
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = cardShape,
                color = MaterialTheme.colorScheme.surfaceVariant
            ) {
                OsobaKartica(osoba, context, pickContact, onObrisiOsobu)()
            }

            HorizontalDivider(modifier = Modifier.padding(vertical = 8.dp))
            Text("Pravila detekcije", style = MaterialTheme.typography.titleLarge)
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = cardShape,
                color = MaterialTheme.colorScheme.surfaceVariant
            ) {
                PravilaKartica(onOsvjezi, verzijaP)()
            }

            HorizontalDivider(modifier = Modifier.padding(vertical = 8.dp))
            Text("Aplikacija", style = MaterialTheme.typography.titleLarge)
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = cardShape,
                color = MaterialTheme.colorScheme.surfaceVariant
            ) {
                AplikacijaKartica(updateInfo, updateWorking, onAzuriraj, updateMsg)()
            }

            // With the default empty status, the whole licence section, including its divider and
            // heading, is left out.
            if (licencaStatus.isNotBlank()) {
                HorizontalDivider(modifier = Modifier.padding(vertical = 8.dp))
                Text("Licenca", style = MaterialTheme.typography.titleLarge)
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = cardShape,
                    color = MaterialTheme.colorScheme.surfaceVariant
                ) {
                    LicencaKartica(licencaStatus, onLicenca)()
                }
            }

            HorizontalDivider(modifier = Modifier.padding(vertical = 8.dp))
            Text("O aplikaciji", style = MaterialTheme.typography.titleLarge)
            Text(
                "Provjeri pomože prepoznati sumnjive poruke. Poruke se obrađuju isključivo na tvom uređaju i nikada ne napuštaju telefon osim ako sam odlučiš prijaviti sumnjivi sadržaj.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium
            )
            // The trailing spacer leaves extra room below the last text once the scroll reaches
            // the end.
            Spacer(modifier = Modifier.height(24.dp))
        }
    }
}
