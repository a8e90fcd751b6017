/*
 * Home screen: a text field collects the message and a button hands it to the caller for checking,
 * with the check counter and the learning button below. No checking happens here; the text goes
 * out through onProvjeri, and the shown count comes from the caller.
 */
package com.dalletor.feature.main

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Početni ekran: poruka se zalijepi ili upiše i provjeri; odavde se ide na učenje i postavke. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PocetniEkran(
    brojProvjera: Int,
    onProvjeri: (tekst: String) -> Unit,
    onNauci: () -> Unit,
    onPostavke: () -> Unit,
) {
    // rememberSaveable keeps the typed message across configuration changes while this screen
    // stays composed.
    var tekst by rememberSaveable { mutableStateOf("") }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Je li ovo prijevara?") },
                actions = {
                    IconButton(onClick = onPostavke) {
                        // The content description gives this icon-only button a spoken label for
                        // screen readers.
                        Icon(Icons.Filled.Settings, contentDescription = "Postavke")
                    }
                }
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
            // The minimum height of 160dp leaves room for a pasted message, and the field can grow
            // taller with its content.
            OutlinedTextField(
                value = tekst,
                onValueChange = { tekst = it },
                label = { Text("Zalijepi ili upiši poruku") },
                modifier = Modifier.fillMaxWidth().heightIn(min = 160.dp)
            )
            // Disabled for empty or whitespace-only text, so onProvjeri never gets blank input
            // from here. The text is passed untrimmed.
            Button(
                onClick = { onProvjeri(tekst) },
                enabled = tekst.isNotBlank(),
                shape = buttonShape,
                modifier = Modifier.fillMaxWidth().height(56.dp)
            ) { Text("Provjeri") }
            // Shows the number the caller supplies; the seven-day window is computed by the
            // caller.
            Text(
                "Provjera u zadnjih 7 dana: $brojProvjera",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium
            )
            // Opens the learning screen through the caller's callback.
            OutlinedButton(
                onClick = onNauci,
                shape = buttonShape,
                modifier = Modifier.fillMaxWidth().height(56.dp)
            ) { Text("Nauči prepoznati prijevaru") }
        }
    }
}
