package com.dalletor.feature.main

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Card content for the licence: its status and a button to the licence screen.
internal class LicencaKartica(
    private val licencaStatus: String,
    private val onLicenca: () -> Unit
) : @Composable () -> Unit {
  @Composable
  override fun invoke() {
    Column(Modifier.padding(20.dp)) {
      Text(licencaStatus, style = MaterialTheme.typography.bodyLarge)
      Spacer(Modifier.height(12.dp))
      OutlinedButton(onClick = onLicenca, shape = RoundedCornerShape(12.dp)) { Text("Upravljaj licencom") }
    }
  }
}
