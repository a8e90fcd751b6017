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

// Card content for the detection rules: the active version and a refresh button.
internal class PravilaKartica(
    private val onOsvjezi: () -> Unit,
    private val verzijaP: Int
) : @Composable () -> Unit {
  @Composable
  override fun invoke() {
    Column(Modifier.padding(20.dp)) {
      Text("Verzija pravila: $verzijaP", style = MaterialTheme.typography.titleMedium)
      Spacer(Modifier.height(12.dp))
      OutlinedButton(onClick = onOsvjezi, shape = RoundedCornerShape(12.dp)) { Text("Osvježi") }
    }
  }
}
